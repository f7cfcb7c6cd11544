/*
 * Defines a radio-button input whose value and icon live as attributes on the prototype XMap. Its
 * init puts the prompt, layout, binding, value and validation settings inherited from InputField
 * into the ViewContext for rendering.
 */
package com.zennomex.hap.core.web.view.ui;

import com.zennomex.hap.core.web.view.UITag;
import com.zennomex.hap.core.web.view.ViewContext;
import com.zennomex.hap.core.web.view.XMap;

/**
 * 单选按钮组件
 * 
 */
@UITag
public class HlsRadioButton extends InputField implements HlsComponent {

    public static final String PROPERTITY_HLSRADIOBUTTON = "hlsRadioButton";
    public static final String PROPERTITY_VALUE = "value";
    public static final String PROPERTITY_ICON = "icon";

    public void setValue(Object value) {
        setPropertity(PROPERTITY_VALUE, value);
    }

    public void setIcon(Object value) {
        setPropertity(PROPERTITY_ICON, value);
    }

    /**
     * The setters accept any Object, but both getters read back through getString under the same
     * key.
     */
    public Object getValue() throws Exception {
        return getPrototype().getString(PROPERTITY_VALUE);
    }

    public Object getIcon() throws Exception {
        return getPrototype().getString(PROPERTITY_ICON);
    }

    public static HlsRadioButton createInstance() {
        XMap view = new XMap("h", "http://www.hand-china.com/hap",
                PROPERTITY_HLSRADIOBUTTON);
        HlsRadioButton hlsRadioButton = new HlsRadioButton();
        hlsRadioButton.initPrototype(view);

        return hlsRadioButton;
    }

    @Override
    public void init(XMap view, ViewContext context) throws Exception {
        // After base initialisation, each entry goes under a fixed string key for the template:
        // bindModel comes from getHlsBindModel, and the two data-field entries are looked up by
        // name through getDataField.
        super.init(view, context);
        context.put("promptColspan", this.getPromptColspan());
        context.put("prompt", this.getPrompt());
        context.put("hlsClassName", this.getHlsClassName());
        context.put("promptClassName", this.getPromptClassName());
        context.put("promptImage", this.getPromptImage());
        context.put("bindModel", this.getHlsBindModel());
        context.put("colspan", this.getColSpan());
        context.put(PROPERTITY_VALUE, this.getValue());
        context.put("validationMessage", this.getValidationMessage());
        context.put("datamodelname", this.getDataField("datamodelname"));
        context.put("datafieldname", this.getDataField("datafieldname"));
    }

    /**
     * Implements HlsComponent by forwarding straight to the inherited setPropertity, so values set
     * this way land in the same prototype attributes the getters read.
     */
    @Override
    public void hlsSetPropertity(Object name, Object value) {
        super.setPropertity(name, value);
    }

}
