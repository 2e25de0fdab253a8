/* Stand-in for Minecraft's Component: chat text. */
package net.minecraft.network.chat;

public interface Component {
    String getString();

    static Component literal(String text) {
        return () -> text;
    }
}
