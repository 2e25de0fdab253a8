/*
 * Base class storing an expression's source text, which stays null until the setter is called,
 * and the node's own attributes.
 */
package com.quanefen.molang;

import java.util.HashMap;
import java.util.Map;

public abstract class StringHolder {
    String originalString = null;
    private final Map<String, Object> attributes = new HashMap<>();
    
    public void setOriginalString(String string) {
        originalString = string;
    }
    
    public String getOriginalString() {
        return originalString;
    }

    public Map<String, Object> getAttributes() {
        return attributes;
    }
}
