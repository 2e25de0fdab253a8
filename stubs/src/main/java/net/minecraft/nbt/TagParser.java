/*
 * Stand-in for Minecraft's TagParser: reads SNBT ({key:value,...}) into a CompoundTag. Values are quoted or bare
 * strings, true/false, numbers with an optional b/s/l/f/d suffix (plain whole numbers are ints, plain decimals
 * doubles), compounds, lists [a,b] and arrays [B;...], [I;...], [L;...].
 */
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.List;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class TagParser {
    private final String text;
    private int at;

    private TagParser(String text) {
        this.text = text;
    }

    public static CompoundTag parseTag(String text) throws CommandSyntaxException {
        TagParser parser = new TagParser(text);
        CompoundTag tag = parser.compound();
        parser.skip();
        if (parser.at < text.length()) {
            throw parser.error("Trailing data");
        }
        return tag;
    }

    private CompoundTag compound() throws CommandSyntaxException {
        expect('{');
        CompoundTag tag = new CompoundTag();
        if (!peek('}')) {
            do {
                String key = string();
                expect(':');
                tag.values.put(key, value());
            } while (next(','));
        }
        expect('}');
        return tag;
    }

    private Object value() throws CommandSyntaxException {
        if (peek('{')) {
            return compound();
        }
        if (peek('[')) {
            return list();
        }
        boolean quoted = peek('"') || peek('\'');
        String word = string();
        return quoted ? word : scalar(word);
    }

    private Object list() throws CommandSyntaxException {
        expect('[');
        char kind = at + 1 < text.length() && text.charAt(at + 1) == ';' ? text.charAt(at) : 0;
        if (kind != 0) {
            at += 2;
        }
        List<Object> items = new ArrayList<>();
        if (!peek(']')) {
            do {
                // Mixed element types are kept; Minecraft refuses a list of mixed types.
                items.add(value());
            } while (next(','));
        }
        expect(']');
        return switch (kind) {
            case 'B' -> {
                byte[] bytes = new byte[items.size()];
                for (int i = 0; i < bytes.length; i++) {
                    bytes[i] = ((Number) items.get(i)).byteValue();
                }
                yield bytes;
            }
            case 'I' -> items.stream().mapToInt(item -> ((Number) item).intValue()).toArray();
            case 'L' -> items.stream().mapToLong(item -> ((Number) item).longValue()).toArray();
            case 0 -> items;
            default -> throw error("Invalid array type '" + kind + "'");
        };
    }

    private static Object scalar(String word) {
        if (word.equals("true") || word.equals("false")) {
            // These become Booleans here; Minecraft stores true and false as bytes 1 and 0.
            return Boolean.parseBoolean(word);
        }
        try {
            char suffix = Character.toLowerCase(word.charAt(word.length() - 1));
            String number = word.substring(0, word.length() - 1);
            return switch (suffix) {
                case 'b' -> Byte.parseByte(number);
                case 's' -> Short.parseShort(number);
                case 'l' -> Long.parseLong(number);
                case 'f' -> Float.parseFloat(number);
                case 'd' -> Double.parseDouble(number);
                // A word Java reads as a double, like 1e5 or Infinity, becomes one; Minecraft
                // needs a decimal point and keeps such words as strings.
                default -> word.matches("[-+]?\\d+") ? (Object) Integer.parseInt(word) : (Object) Double.parseDouble(word);
            };
        } catch (RuntimeException notNumber) {
            return word;
        }
    }

    private String string() throws CommandSyntaxException {
        skip();
        if (at >= text.length()) {
            throw error("Expected value");
        }
        char quote = text.charAt(at);
        StringBuilder out = new StringBuilder();
        if (quote == '"' || quote == '\'') {
            at++;
            while (at < text.length() && text.charAt(at) != quote) {
                char c = text.charAt(at++);
                // Any escaped character is kept; Minecraft allows escaping only a quote or
                // backslash.
                out.append(c == '\\' && at < text.length() ? text.charAt(at++) : c);
            }
            expect(quote);
            return out.toString();
        }
        // Any Unicode letter or digit fits here; Minecraft allows only ASCII ones.
        while (at < text.length() && (Character.isLetterOrDigit(text.charAt(at)) || "_-.+".indexOf(text.charAt(at)) >= 0)) {
            out.append(text.charAt(at++));
        }
        if (out.isEmpty()) {
            throw error("Expected value");
        }
        return out.toString();
    }

    private void skip() {
        while (at < text.length() && Character.isWhitespace(text.charAt(at))) {
            at++;
        }
    }

    private boolean peek(char c) {
        skip();
        return at < text.length() && text.charAt(at) == c;
    }

    private boolean next(char c) {
        if (peek(c)) {
            at++;
            return true;
        }
        return false;
    }

    private void expect(char c) throws CommandSyntaxException {
        if (!next(c)) {
            throw error("Expected '" + c + "'");
        }
    }

    private CommandSyntaxException error(String message) {
        return new CommandSyntaxException(message + " at position " + at + ": " + text);
    }
}
