/* Stand-in for Minecraft's Options: the key mappings the mods registered. */
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.platform.InputConstants;

public class Options {
    public final KeyMapping keyChat = new KeyMapping("key.chat", InputConstants.Type.KEYSYM, 84, "key.categories.multiplayer");
    public final KeyMapping keyPlayerList = new KeyMapping("key.playerlist", InputConstants.Type.KEYSYM, 258, "key.categories.multiplayer");
    public final KeyMapping keyAttack = new KeyMapping("key.attack", InputConstants.Type.MOUSE, 0, "key.categories.gameplay");
    public final KeyMapping keyUse = new KeyMapping("key.use", InputConstants.Type.MOUSE, 1, "key.categories.gameplay");
    public final List<KeyMapping> keyMappings = new ArrayList<>(List.of(keyAttack, keyUse, keyChat, keyPlayerList));
    public boolean hideGui;
    private final OptionInstance<Double> chatScale = chat("options.chat.scale", 1.0);
    private final OptionInstance<Double> chatLineSpacing = chat("options.chat.line_spacing", 0.0);
    private final OptionInstance<Double> chatWidth = chat("options.chat.width", 1.0);
    private final OptionInstance<Double> chatHeightFocused = chat("options.chat.height.focused", 1.0);
    private final OptionInstance<Double> chatHeightUnfocused = chat("options.chat.height.unfocused", 0.5);

    private static OptionInstance<Double> chat(String caption, double initial) {
        return new OptionInstance<>(caption, OptionInstance.noTooltip(), (text, value) -> text, OptionInstance.UnitDouble.INSTANCE, initial, value -> {});
    }

    public OptionInstance<Double> chatScale() {
        return chatScale;
    }

    public OptionInstance<Double> chatLineSpacing() {
        return chatLineSpacing;
    }

    public OptionInstance<Double> chatWidth() {
        return chatWidth;
    }

    public OptionInstance<Double> chatHeightFocused() {
        return chatHeightFocused;
    }

    public OptionInstance<Double> chatHeightUnfocused() {
        return chatHeightUnfocused;
    }
}
