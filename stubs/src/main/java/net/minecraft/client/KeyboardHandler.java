/* Stand-in for Minecraft's KeyboardHandler: the system clipboard's text, kept in memory by the host. */
package net.minecraft.client;

public class KeyboardHandler {
    private String clipboard = "";

    public String getClipboard() {
        return clipboard;
    }

    public void setClipboard(String text) {
        clipboard = text;
    }
}
