/* Stand-in for Minecraft's ChatFormatting: the named text colours. */
package net.minecraft;

public enum ChatFormatting {
    RED(0xFF5555),
    GRAY(0xAAAAAA),
    YELLOW(0xFFFF55),
    LIGHT_PURPLE(0xFF55FF);

    private final Integer color;

    ChatFormatting(Integer color) {
        this.color = color;
    }

    /** The colour as 0xRRGGBB. */
    public Integer getColor() {
        return color;
    }
}
