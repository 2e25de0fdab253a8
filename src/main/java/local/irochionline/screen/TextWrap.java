/*
 * Splits a message into lines whose measured width stays within maxLinePps, using the caller's
 * width function. Section-sign formatting codes are kept together with their code character. Each
 * wrapped line is prefixed with the codes still active from the earlier lines of the same
 * paragraph, which codes() tracks, so color and style carry across breaks.
 */
package local.irochionline.screen;

import java.util.ArrayList;
import java.util.List;
import java.util.function.ToDoubleFunction;

public final class TextWrap {
    private TextWrap() {
    }

    public static List<String> wrap(String message, float maxLinePps, ToDoubleFunction<String> width) {
        var output = new ArrayList<String>();
        var input = message == null ? "" : message;
        // A limit of -1 keeps trailing empty paragraphs, so "a\n" yields "a" followed by an empty
        // line.
        for (String paragraph : input.split("\\R", -1)) {
            var remaining = paragraph.strip();
            if (remaining.isEmpty()) {
                output.add("");
                continue;
            }
            // formatting codes still active at the start of the next wrapped line
            String prefix = "";
            while (!remaining.isEmpty()) {
                int cursor = 0;
                int lastBreak = -1;
                while (cursor < remaining.length()) {
                    int nextCursor = remaining.offsetByCodePoints(cursor, 1);
                    // keep a section sign together with the code character that follows it
                    if (remaining.charAt(cursor) == '\u00A7' && nextCursor < remaining.length()) {
                        nextCursor = remaining.offsetByCodePoints(nextCursor, 1);
                    }
                    // The prefix is measured too, because it is prepended to the emitted line.
                    if (width.applyAsDouble(prefix + remaining.substring(0, nextCursor)) > maxLinePps) {
                        break;
                    }
                    if (Character.isWhitespace(remaining.charAt(cursor))) {
                        lastBreak = cursor;
                    }
                    cursor = nextCursor;
                }
                // nothing visible fits: force at least one visible character onto the line
                if (remaining.substring(0, cursor).replaceAll("\u00A7.", "").isEmpty()) {
                    while (cursor + 1 < remaining.length() && remaining.charAt(cursor) == '\u00A7') {
                        cursor += 2;
                    }
                    if (cursor < remaining.length()) cursor = remaining.offsetByCodePoints(cursor, 1);
                }
                // Backs up to the last whitespace only when the line was cut short; for "ab cd"
                // with room for four characters, cursor 4 becomes lastBreak 2, giving "ab".
                if (cursor < remaining.length() && lastBreak > 0) cursor = lastBreak;
                String line = remaining.substring(0, cursor).stripTrailing();
                output.add(prefix + line);
                prefix = codes(prefix, line);
                remaining = remaining.substring(cursor).stripLeading();
            }
        }
        return output;
    }

    /**
     * A color code replaces all state, r clears it, and k to o styles are appended once; "§l"
     * followed by "§c" leaves "§c".
     */
    static String codes(String current, String text) {
        String result = current;
        for (int index = 0; index + 1 < text.length(); index++) {
            if (text.charAt(index) != '\u00A7') continue;
            // The pre-increment consumes the code character so it is not rescanned.
            char code = Character.toLowerCase(text.charAt(++index));
            if (code == 'r') {
                result = "";
            } else if ((code >= '0' && code <= '9') || (code >= 'a' && code <= 'f')) {
                result = "\u00A7" + code;
            } else if (code >= 'k' && code <= 'o' && result.indexOf("\u00A7" + code) < 0) {
                result += "\u00A7" + code;
            }
        }
        return result;
    }
}
