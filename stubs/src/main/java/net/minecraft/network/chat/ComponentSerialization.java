/*
 * Stand-in for Minecraft's ComponentSerialization: a component crosses as its JSON text ("text" or
 * "translate" with "with", "font", "color" as #RRGGBB, "bold", "insertion", "extra"); a bare JSON string is a literal.
 */
package net.minecraft.network.chat;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;

public final class ComponentSerialization {
    /**
     * Minecraft sends components as NBT, not as a string.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, Component> TRUSTED_STREAM_CODEC = StreamCodec.of(
            (buffer, component) -> FriendlyByteBuf.writeUtf(buffer, json(component).toString()),
            buffer -> component(JsonParser.parseString(FriendlyByteBuf.readUtf(buffer))));

    private ComponentSerialization() {
    }

    private static JsonElement json(Component component) {
        JsonObject out = new JsonObject();
        if (component.getContents() instanceof TranslatableContents translatable) {
            out.addProperty("translate", translatable.getKey());
            JsonArray with = new JsonArray();
            for (Object arg : translatable.getArgs()) {
                // Other arguments go as strings, so a number returns as text; Minecraft keeps
                // numbers and booleans.
                with.add(arg instanceof Component part ? json(part) : new JsonPrimitive(String.valueOf(arg)));
            }
            out.add("with", with);
        } else {
            // A keybind goes as the text it shows now; Minecraft keeps it as a keybind.
            out.addProperty("text", component.getContents().text());
        }
        Style style = component.getStyle();
        if (!style.getFont().equals(Style.DEFAULT_FONT)) {
            out.addProperty("font", style.getFont().toString());
        }
        if (style.getColor() != null) {
            out.addProperty("color", String.format("#%06X", style.getColor().getValue()));
        }
        if (style.isBold()) {
            out.addProperty("bold", true);
        }
        if (style.getInsertion() != null) {
            out.addProperty("insertion", style.getInsertion());
        }
        if (component instanceof MutableComponent mutable && !mutable.getSiblings().isEmpty()) {
            JsonArray extra = new JsonArray();
            mutable.getSiblings().forEach(sibling -> extra.add(json(sibling)));
            out.add("extra", extra);
        }
        return out;
    }

    private static Component component(JsonElement json) {
        if (!json.isJsonObject()) {
            return Component.literal(json.getAsString());
        }
        JsonObject in = json.getAsJsonObject();
        MutableComponent out;
        if (in.has("translate")) {
            JsonArray with = in.has("with") ? in.getAsJsonArray("with") : new JsonArray();
            Object[] args = new Object[with.size()];
            for (int index = 0; index < args.length; index++) {
                JsonElement arg = with.get(index);
                args[index] = arg.isJsonPrimitive() ? arg.getAsString() : component(arg);
            }
            out = Component.translatable(in.get("translate").getAsString(), args);
        } else {
            out = Component.literal(in.has("text") ? in.get("text").getAsString() : "");
        }
        Style style = Style.EMPTY;
        if (in.has("font")) {
            style = style.withFont(ResourceLocation.parse(in.get("font").getAsString()));
        }
        if (in.has("color")) {
            style = style.withColor(TextColor.fromRgb(Integer.parseInt(in.get("color").getAsString().substring(1), 16)));
        }
        if (in.has("bold")) {
            style = style.withBold(in.get("bold").getAsBoolean());
        }
        if (in.has("insertion")) {
            style = style.withInsertion(in.get("insertion").getAsString());
        }
        out.setStyle(style);
        if (in.has("extra")) {
            in.getAsJsonArray("extra").forEach(part -> out.append(component(part)));
        }
        return out;
    }
}
