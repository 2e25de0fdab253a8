/* Stand-in for Pixelmon's BooleanInputType: a yes/no input with its two labels. */
package com.pixelmonmod.pixelmon.api.ui.type;

public record BooleanInputType(String yes, String no) {
    public static BooleanInputType of() {
        return new BooleanInputType("True", "False");
    }
}
