/* Stand-in for Pixelmon's StringHelper: text casing. */
package com.pixelmonmod.pixelmon.api.util.helpers;

public final class StringHelper {
    private StringHelper() {
    }

    public static String capitalizeString(String input) {
        return input.isEmpty() ? input : Character.toUpperCase(input.charAt(0)) + input.substring(1).toLowerCase();
    }
}
