/*
 * Stand-in for the HAP web framework (outside code that is not available): only the
 * members that the HLS code calls.
 */
package com.zennomex.hap.core.web.view.ui;

/**
 * An input component: its prompt, layout, binding and validation attributes.
 */
public class InputField extends Component {

    public String getPromptColspan() {
        return getPrototype().getString("promptColspan");
    }

    public String getPrompt() {
        return getPrototype().getString("prompt");
    }

    public String getHlsClassName() {
        return getPrototype().getString("hlsClassName");
    }

    public String getPromptClassName() {
        return getPrototype().getString("promptClassName");
    }

    public String getPromptImage() {
        return getPrototype().getString("promptImage");
    }

    public String getHlsBindModel() {
        return getPrototype().getString("bindModel");
    }

    public String getColSpan() {
        return getPrototype().getString("colspan");
    }

    public String getValidationMessage() {
        return getPrototype().getString("validationMessage");
    }

    public String getDataField(String name) {
        return getPrototype().getString(name);
    }
}
