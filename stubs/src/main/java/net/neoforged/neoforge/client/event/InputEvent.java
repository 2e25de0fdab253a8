/* Stand-in for NeoForge's InputEvent: raw key and mouse input before the game handles it. */
package net.neoforged.neoforge.client.event;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class InputEvent extends Event {
    public abstract static class MouseButton extends InputEvent {
        private final int button;
        private final int action;
        private final int modifiers;

        protected MouseButton(int button, int action, int modifiers) {
            this.button = button;
            this.action = action;
            this.modifiers = modifiers;
        }

        public int getButton() {
            return button;
        }

        public int getAction() {
            return action;
        }

        public int getModifiers() {
            return modifiers;
        }

        public static class Pre extends MouseButton implements ICancellableEvent {
            public Pre(int button, int action, int modifiers) {
                super(button, action, modifiers);
            }
        }

        public static class Post extends MouseButton {
            public Post(int button, int action, int modifiers) {
                super(button, action, modifiers);
            }
        }
    }

    /**
     * Carries no scan code, unlike NeoForge's Key, which also gives getScanCode.
     */
    public static class Key extends InputEvent {
        private final int key;
        private final int action;
        private final int modifiers;

        public Key(int key, int action, int modifiers) {
            this.key = key;
            this.action = action;
            this.modifiers = modifiers;
        }

        public int getKey() {
            return key;
        }

        public int getAction() {
            return action;
        }

        public int getModifiers() {
            return modifiers;
        }
    }

    /** A use, attack or pick-block key pressed in the world; cancelled, the game does not act on it. */
    public static class InteractionKeyMappingTriggered extends InputEvent implements ICancellableEvent {
        private final int button;
        private final KeyMapping keyMapping;
        /**
         * Stored, but nothing here reads it back, where NeoForge's event offers shouldSwingHand;
         * this stub also lacks the hand, isAttack and isPickBlock that NeoForge gives.
         */
        private boolean swingHand = true;

        public InteractionKeyMappingTriggered(int button, KeyMapping keyMapping) {
            this.button = button;
            this.keyMapping = keyMapping;
        }

        public boolean isUseItem() {
            return keyMapping == Minecraft.getInstance().options.keyUse;
        }

        public void setSwingHand(boolean swingHand) {
            this.swingHand = swingHand;
        }
    }
}
