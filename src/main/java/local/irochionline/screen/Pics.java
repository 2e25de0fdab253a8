package local.irochionline.screen;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.TagParser;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomModelData;

/**
 * Parsing and drawing of picture spec strings.
 *
 * <p>Spec grammar: {@code sprite:<dex>[:<form>][:<variant>][:shiny]}, {@code <item-id>[#modelData]},
 * or {@code nbt:<encoded stack>}.
 */
final class Pics {

    private Pics() {}

    /** Parsed spec: a species sprite ({@code sprite} set) or an item ({@code stack}); {@code dim} darkens it. */
    record Pic(ResourceLocation sprite, ItemStack stack, boolean dim) {}

    /** Parsed-spec cache, access-ordered, holding at most 4096 entries. */
    private static final Map<String, Pic> PARSED = new LinkedHashMap<>(256, 0.75f, true) {
        @Override protected boolean removeEldestEntry(Map.Entry<String, Pic> eldest) { return size() > 4096; }
    };

    static Pic parse(String spec) {
        spec = spec == null ? "" : spec;
        var hit = PARSED.get(spec);
        if (hit != null) return hit;
        ClientLevel level = Minecraft.getInstance().level;
        Pic pic;
        if (spec.startsWith("sprite:")) {
            var sprite = sprite(spec);
            if (sprite != null) pic = new Pic(sprite, ItemStack.EMPTY, false); // the species sprite
            else {
                // No sprite found: a dimmed poke ball stands in.
                pic = new Pic(null, new ItemStack(item("pixelmon:poke_ball")), true);
            }
        }
        else if (spec.startsWith("nbt:")) {
            if (level == null) return new Pic(null, new ItemStack(Items.PAPER), false);
            ItemStack stack;
            try {
                stack = ItemStack.OPTIONAL_CODEC.parse(
                        RegistryOps.create(NbtOps.INSTANCE, level.registryAccess()),
                        TagParser.parseTag(spec.substring(4))).getOrThrow();
            } catch (Exception e) {
                stack = new ItemStack(Items.PAPER);
            }
            pic = new Pic(null, stack, false);
        }
        else {
            int h = spec.indexOf('#');
            var item = new ItemStack(item(h > 0 ? spec.substring(0, h) : spec));
            if (h > 0) try { item.set(DataComponents.CUSTOM_MODEL_DATA, new CustomModelData(Integer.parseInt(spec.substring(h + 1)))); }
                catch (NumberFormatException ignored) {}
            pic = new Pic(null, item, false);
        }
        PARSED.put(spec, pic);
        return pic;
    }

    private static Item item(String id) {
        var loc = ResourceLocation.tryParse(id);
        return loc == null ? Items.PAPER : BuiltInRegistries.ITEM.getOptional(loc).orElse(Items.PAPER);
    }

    /** Draws the spec as a {@code size} square at ({@code x}, {@code y}); {@code alpha} scales its brightness
     *  (further darkened for dimmed pics). */
    static void draw(GuiGraphics g, String spec, float x, float y, float size, float alpha) {
        var pic = parse(spec);
        float d = pic.dim() ? alpha * 0.45f : alpha;
        g.flush(); // flush first so the tint does not reach what is already queued
        RenderSystem.setShaderColor(d, d, d, 1f);
        try {
            if (pic.sprite() != null) TabbedScreen.texture(g, pic.sprite().toString(), x, y, size, size, true);
            else if (!pic.stack().isEmpty()) GoUi.item(g, pic.stack(), x, y, size);
            g.flush(); // don't leak the tint onto whatever draws next
        } finally {
            RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        }
    }

    /** Sprite lookup built once from pixelmon's textures/pokemon/.../sprite.png resources. */
    private static Map<String, ResourceLocation> spriteIndex;

    static ResourceLocation sprite(String spec) {
        if (spriteIndex == null) {
            spriteIndex = new HashMap<>();
            var spritePaths = new ArrayList<>(Minecraft.getInstance().getResourceManager()
                    .listResources("textures/pokemon", loc -> loc.getNamespace().equals("pixelmon")
                    && loc.getPath().endsWith("/sprite.png")).keySet());
            spritePaths.sort(Comparator.comparing(ResourceLocation::toString));
            for (var id : spritePaths) {
                var segments = id.getPath().split("/");
                if (segments.length < 7) continue;
                var head = segments[2].split("_", 2);
                if (head.length != 2) continue;
                // Keyed by name and by dex number, each followed by ":<form>" and ":<variant>" unless it is "none".
                String suffix = ":" + segments[4] + (segments[5].equals("none") ? "" : ":" + segments[5]);
                spriteIndex.putIfAbsent(head[1] + suffix, id);
                try { spriteIndex.putIfAbsent(Integer.parseInt(head[0]) + suffix, id); } catch (NumberFormatException ignored) {}
            }
        }
        var lower = spec.substring(7).toLowerCase(Locale.ROOT);
        var parts = lower.split(":");
        var form = parts.length > 1 && !parts[1].equals("shiny") ? parts[1] : "base";
        var shiny = lower.endsWith(":shiny");
        var hex = parts.length > 2 && !shiny ? parts[2] : "";
        try { parts[0] = "" + Integer.parseInt(parts[0]); } catch (NumberFormatException ignored) {}
        var id = hex.isEmpty() ? null : spriteIndex.get(parts[0] + ":" + form + ":" + hex);
        if (id == null) id = spriteIndex.get(parts[0] + ":" + form + (shiny ? ":shiny" : ""));
        if (id == null) id = spriteIndex.get(parts[0] + ":base" + (shiny ? ":shiny" : ""));
        return id;
    }
}
