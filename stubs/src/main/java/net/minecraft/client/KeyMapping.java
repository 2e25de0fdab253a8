/* Stand-in for Minecraft's KeyMapping: a named key binding that counts its presses. */
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;

import net.neoforged.neoforge.client.settings.IKeyConflictContext;
import net.neoforged.neoforge.client.settings.KeyConflictContext;

public class KeyMapping {
    /** Every mapping made, by name. */
    private static final Map<String, KeyMapping> ALL = new HashMap<>();
    private final String name;
    private InputConstants.Type type;
    private int key;
    private final String category;
    private int clickCount;
    private boolean down;
    private final IKeyConflictContext keyConflictContext;

    public KeyMapping(String name, InputConstants.Type type, int key, String category) {
        this(name, KeyConflictContext.UNIVERSAL, type, key, category);
    }

    /** A binding active only in the given context (NeoForge's extra constructor). */
    public KeyMapping(String name, IKeyConflictContext keyConflictContext, InputConstants.Type type, int key, String category) {
        this.name = name;
        this.type = type;
        this.key = key;
        this.category = category;
        this.keyConflictContext = keyConflictContext;
        ALL.put(name, this);
    }

    /** The name of the key bound to the named mapping, as it is when read (the name's translation where no mapping has it). */
    public static Supplier<Component> createNameSupplier(String name) {
        return () -> ALL.containsKey(name) ? ALL.get(name).getTranslatedKeyMessage() : Component.translatable(name);
    }

    public String getName() {
        return name;
    }

    public String getCategory() {
        return category;
    }

    public InputConstants.Key getKey() {
        return type.getOrCreate(key);
    }

    /** The bound key's name as the controls show it. */
    public Component getTranslatedKeyMessage() {
        return getKey().getDisplayName();
    }

    public void setKey(InputConstants.Key key) {
        this.type = key.type();
        this.key = key.value();
    }

    /** A key press matches a binding to that key (by key code, or by scan code when bound to one). */
    public boolean matches(int keyCode, int scanCode) {
        return type == InputConstants.Type.KEYSYM ? key == keyCode : type == InputConstants.Type.SCANCODE && key == scanCode;
    }

    public boolean matchesMouse(int button) {
        return type == InputConstants.Type.MOUSE && key == button;
    }

    public boolean isDown() {
        return down;
    }

    /** The host's input: a press counts one click and holds the key down until released. */
    public void setDown(boolean down) {
        if (down && !this.down) {
            clickCount++;
        }
        this.down = down;
    }

    /** Key lookups here scan the mappings, so there is no table to rebuild. */
    public static void resetMapping() {
    }

    public boolean consumeClick() {
        if (clickCount == 0) {
            return false;
        }
        clickCount--;
        return true;
    }
}
