/* Stand-in for Pixelmon's Type: an elemental type in its registry, with its colour and icon. */
package com.pixelmonmod.pixelmon.api.pokemon.type;

import java.awt.Color;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.pixelmonmod.pixelmon.api.texture.TextureProvider;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class Type {
    public static final ResourceKey<Type> FIRE = ResourceKey.create(
            ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath("pixelmon", "type")),
            ResourceLocation.fromNamespaceAndPath("pixelmon", "fire"));
    public static final ResourceKey<Type> NORMAL = key("normal");
    public static final ResourceKey<Type> WATER = key("water");
    public static final ResourceKey<Type> GRASS = key("grass");
    public static final ResourceKey<Type> ELECTRIC = key("electric");
    public static final ResourceKey<Type> ICE = key("ice");
    public static final ResourceKey<Type> FIGHTING = key("fighting");
    public static final ResourceKey<Type> POISON = key("poison");
    public static final ResourceKey<Type> GROUND = key("ground");
    public static final ResourceKey<Type> FLYING = key("flying");
    public static final ResourceKey<Type> PSYCHIC = key("psychic");
    public static final ResourceKey<Type> BUG = key("bug");
    public static final ResourceKey<Type> ROCK = key("rock");
    public static final ResourceKey<Type> GHOST = key("ghost");
    public static final ResourceKey<Type> DRAGON = key("dragon");
    public static final ResourceKey<Type> DARK = key("dark");
    public static final ResourceKey<Type> STEEL = key("steel");
    public static final ResourceKey<Type> FAIRY = key("fairy");

    /** The type chart: for each attacking type, the defending types it hits twice as hard, half as hard, and not at all. */
    private static final Map<String, String[]> CHART = Map.ofEntries(
            Map.entry("normal", new String[] {"", "rock steel", "ghost"}),
            Map.entry("fire", new String[] {"grass ice bug steel", "fire water rock dragon", ""}),
            Map.entry("water", new String[] {"fire ground rock", "water grass dragon", ""}),
            Map.entry("grass", new String[] {"water ground rock", "fire grass poison flying bug dragon steel", ""}),
            Map.entry("electric", new String[] {"water flying", "grass electric dragon", "ground"}),
            Map.entry("ice", new String[] {"grass ground flying dragon", "fire water ice steel", ""}),
            Map.entry("fighting", new String[] {"normal ice rock dark steel", "poison flying psychic bug fairy", "ghost"}),
            Map.entry("poison", new String[] {"grass fairy", "poison ground rock ghost", "steel"}),
            Map.entry("ground", new String[] {"fire electric poison rock steel", "grass bug", "flying"}),
            Map.entry("flying", new String[] {"grass fighting bug", "electric rock steel", ""}),
            Map.entry("psychic", new String[] {"fighting poison", "psychic steel", "dark"}),
            Map.entry("bug", new String[] {"grass psychic dark", "fire fighting poison flying ghost steel fairy", ""}),
            Map.entry("rock", new String[] {"fire ice flying bug", "fighting ground steel", ""}),
            Map.entry("ghost", new String[] {"psychic ghost", "dark", "normal"}),
            Map.entry("dragon", new String[] {"dragon", "steel", "fairy"}),
            Map.entry("dark", new String[] {"psychic ghost", "fighting dark fairy", ""}),
            Map.entry("steel", new String[] {"ice rock fairy", "fire water electric steel", ""}),
            Map.entry("fairy", new String[] {"fighting dragon dark", "fire poison steel", ""}));

    private final String name;
    private final Color color;

    public Type(String name, Color color) {
        this.name = name;
        this.color = color;
    }

    private static ResourceKey<Type> key(String name) {
        return ResourceKey.create(ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath("pixelmon", "type")),
                ResourceLocation.fromNamespaceAndPath("pixelmon", name));
    }

    /** The key of the type with this name, or null for a name no type has. */
    public static ResourceKey<Type> parseOrNull(String name) {
        String path = name.toLowerCase(Locale.ROOT);
        if (path.startsWith("pixelmon:")) path = path.substring("pixelmon:".length());
        return CHART.containsKey(path) ? key(path) : null;
    }

    /** How hard this type hits one defending type (inverse battles swap weak and strong). */
    public double getEffectivenessAgainst(Holder<Type> defender, boolean inverse) {
        String[] row = CHART.get(name);
        String other = defender.value().name;
        double factor = row == null ? 1
                : List.of(row[2].split(" ")).contains(other) ? 0
                : List.of(row[0].split(" ")).contains(other) ? 2
                : List.of(row[1].split(" ")).contains(other) ? 0.5 : 1;
        return inverse ? (factor == 1 ? 1 : factor == 2 ? 0.5 : 2) : factor;
    }

    /** How hard this type hits a Pokémon of these types. */
    public double getTotalEffectiveness(List<Holder<Type>> defender) {
        double total = 1;
        for (Holder<Type> type : defender) total *= getEffectivenessAgainst(type, false);
        return total;
    }

    /** How hard the attacking type hits a Pokémon of these types. */
    public static double getTotalEffectiveness(List<Holder<Type>> defender, Holder<Type> attacker, boolean inverse) {
        double total = 1;
        for (Holder<Type> type : defender) total *= attacker.value().getEffectivenessAgainst(type, inverse);
        return total;
    }

    /** The type's icon texture. */
    public TextureProvider icon() {
        return () -> ResourceLocation.fromNamespaceAndPath("pixelmon", "textures/gui/types/" + name + ".png");
    }

    public Color color() {
        return color;
    }

    /** Draws the background, then the type's icon over it, in the box x, y, width × height. */
    public void renderIcon(GuiGraphics graphics, float x, float y, float width, float height, ResourceLocation background,
            Color backgroundColor, Color iconColor, float rotation) {
        int w = Math.round(width), h = Math.round(height);
        graphics.setColor(backgroundColor.getRed() / 255F, backgroundColor.getGreen() / 255F, backgroundColor.getBlue() / 255F,
                backgroundColor.getAlpha() / 255F);
        graphics.blit(background, Math.round(x), Math.round(y), 0, 0, w, h, w, h);
        graphics.setColor(iconColor.getRed() / 255F, iconColor.getGreen() / 255F, iconColor.getBlue() / 255F, iconColor.getAlpha() / 255F);
        graphics.blit(ResourceLocation.fromNamespaceAndPath("pixelmon", "textures/gui/types/" + name + ".png"), Math.round(x), Math.round(y),
                0, 0, w, h, w, h);
    }
}
