/* Stand-in for NeoForge's EffectCure: a named way of curing mob effects (milk, totem...); effects list the cures that remove them. */
package net.neoforged.neoforge.common;

public final class EffectCure {
    private final String name;

    public EffectCure(String name) {
        this.name = name;
    }

    public String name() {
        return name;
    }
}
