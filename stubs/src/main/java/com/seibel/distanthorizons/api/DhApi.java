/* Stand-in for Distant Horizons' DhApi: its delayed config, with the graphics category's rendering switch (on). */
package com.seibel.distanthorizons.api;

import host.Host;

public final class DhApi {
    public static final class Delayed {
        public static Configs configs = new Configs();
    }

    public static final class Configs {
        private final Graphics graphics = new Graphics();

        public Graphics graphics() {
            return graphics;
        }
    }

    public static final class Graphics {
        private final ConfigValue<Boolean> renderingEnabled = new ConfigValue<>("renderingEnabled", true);

        public ConfigValue<Boolean> renderingEnabled() {
            return renderingEnabled;
        }
    }

    public static final class ConfigValue<T> {
        private final String name;
        private T value;

        ConfigValue(String name, T value) {
            this.name = name;
            this.value = value;
        }

        public T getValue() {
            return value;
        }

        public void setValue(T value, String caller) {
            this.value = value;
            Host.log("[dh] " + name + " " + value + " (" + caller + ")");
        }

        /** Drops a value the API set over the config's; the host's DH holds none. */
        public void clearValue() {
        }
    }
}
