/*
 * Base class storing an expression's source text, which stays null until the setter is called.
 */
package com.quanefen.molang;

public abstract class StringHolder {
    String originalString = null;
    
    public void setOriginalString(String string) {
        originalString = string;
    }
    
    public String getOriginalString() {
        return originalString;
    }
}
