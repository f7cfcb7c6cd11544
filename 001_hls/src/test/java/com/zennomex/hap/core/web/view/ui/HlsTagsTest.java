/*
 * Checks that two view tags copy their configured values into the ViewContext during init. Each
 * test fills an XMap element with attributes and sets any value that does not come from the
 * element. It then calls init and reads every value back from the context.
 */
package com.zennomex.hap.core.web.view.ui;

import static org.junit.Assert.assertEquals;

import com.zennomex.hap.core.web.view.ViewContext;
import com.zennomex.hap.core.web.view.XMap;

import org.junit.Test;

public class HlsTagsTest {

    /**
     * Namespace URI given to every XMap built here.
     */
    private static final String NAMESPACE = "http://www.hand-china.com/hap";

    @Test
    public void overDueChartPutsTheTagsValuesInTheViewContext() throws Exception {
        HlsOverDueChart chart = HlsOverDueChart.createInstance();
        XMap view = new XMap("h", NAMESPACE, HlsOverDueChart.PROPERTITY_HLSOVERDUECHART);
        view.put("title", "Overdue");
        view.put("total", "12");
        view.put("today", "2");
        view.put("yestoday", "3");
        view.put("week", "7");
        view.put("style", "width:200px");
        view.put("url", "/overdue/detail");
        // sysData is set on the chart rather than as an attribute, yet the test expects it in the
        // context under PROPERTITY_SYSDATA like the attribute values.
        chart.setSysData("{\"a\":1}");
        ViewContext context = new ViewContext();
        chart.init(view, context);

        // Values are looked up through the chart's PROPERTITY_ constants, so each constant must
        // match the key that init writes.
        assertEquals("Overdue", context.get(HlsOverDueChart.PROPERTITY_TITLE));
        assertEquals("12", context.get(HlsOverDueChart.PROPERTITY_TOTAL));
        assertEquals("2", context.get(HlsOverDueChart.PROPERTITY_TODAY));
        assertEquals("3", context.get(HlsOverDueChart.PROPERTITY_YESTODAY));
        assertEquals("7", context.get(HlsOverDueChart.PROPERTITY_WEEK));
        assertEquals("width:200px", context.get(HlsOverDueChart.PROPERTITY_STYLE));
        assertEquals("/overdue/detail", context.get(HlsOverDueChart.PROPERTITY_URL));
        assertEquals("{\"a\":1}", context.get(HlsOverDueChart.PROPERTITY_SYSDATA));
    }

    @Test
    public void radioButtonPutsTheTagsValuesInTheViewContext() throws Exception {
        HlsRadioButton radio = HlsRadioButton.createInstance();
        // The value is set on the radio before init and must reach the context under
        // PROPERTITY_VALUE, alongside the element's attributes.
        radio.hlsSetPropertity(HlsRadioButton.PROPERTITY_VALUE, "Y");
        XMap view = new XMap("h", NAMESPACE, HlsRadioButton.PROPERTITY_HLSRADIOBUTTON);
        view.put("prompt", "Enabled");
        view.put("promptColspan", "1");
        view.put("hlsClassName", "radio");
        view.put("promptClassName", "radio-prompt");
        view.put("promptImage", "star.png");
        view.put("bindModel", "contract");
        view.put("colspan", "2");
        view.put("validationMessage", "required");
        view.put("datamodelname", "contractDs");
        view.put("datafieldname", "enabledFlag");
        ViewContext context = new ViewContext();
        radio.init(view, context);

        // Unlike the chart test, these keys are the plain attribute names, so init must store them
        // unchanged.
        assertEquals("Enabled", context.get("prompt"));
        assertEquals("1", context.get("promptColspan"));
        assertEquals("radio", context.get("hlsClassName"));
        assertEquals("radio-prompt", context.get("promptClassName"));
        assertEquals("star.png", context.get("promptImage"));
        assertEquals("contract", context.get("bindModel"));
        assertEquals("2", context.get("colspan"));
        assertEquals("Y", context.get(HlsRadioButton.PROPERTITY_VALUE));
        assertEquals("required", context.get("validationMessage"));
        assertEquals("contractDs", context.get("datamodelname"));
        assertEquals("enabledFlag", context.get("datafieldname"));
    }
}
