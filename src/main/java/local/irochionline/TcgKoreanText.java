/*
 * Translates English card-game text to Korean for display, using two UTF-8 JSON maps loaded once
 * when the class initializes. translate works one line at a time. It sets aside leading colour
 * codes and tries the regex templates in translateDynamic first. It then looks up whole-line
 * entries, and last replaces known labels inside the line. stringify resolves translatable
 * components against the card-game language map. applyArguments fills in their placeholders and
 * calls stringify again for each argument, so nested components are translated too.
 */
package local.irochionline;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;

public final class TcgKoreanText {
    private static final String RESOURCE = "/assets/irochionline/tcg_hardcoded_ko_kr.json";
    private static final String TCG_LANGUAGE_RESOURCE = "/assets/tcg/lang/ko_kr.json";
    /**
     * Matches a section sign and whatever single character follows it, so removing its matches
     * strips every legacy format code.
     */
    private static final Pattern LEGACY_FORMAT = Pattern.compile("§.");
    /**
     * Group 1 holds the optional 1-based position in "%2$s"; a bare "%s" leaves it null and takes
     * the next sequential argument.
     */
    private static final Pattern TRANSLATION_ARGUMENT = Pattern.compile("%(?:(\\d+)\\$)?s");
    /**
     * Both maps load during class initialization, so a missing, empty or malformed resource fails
     * the first use of this class.
     */
    private static final Map<String, String> TEXT = loadTranslations(RESOURCE);
    private static final Map<String, String> TCG_LANGUAGE = loadTranslations(TCG_LANGUAGE_RESOURCE);
    private static final List<String> FRAGMENTS = List.of(
            "Deck size: ", "Prize count: ", "Turn time limit: ", "Elo requirement: ",
            "Starting command: ", "Ending command: ", "Starting message: ",
            "Ending message: ", "Cards: ", "Artist: ");

    private TcgKoreanText() {
    }

    public static String translate(String text) {
        // Null and empty input come back unchanged.
        if (text == null || text.isEmpty()) return text;
        // Splitting with limit -1 keeps trailing empty lines, so the rebuilt text has the same
        // number of newlines as the input.
        if (text.indexOf('\n') >= 0) {
            var parts = text.split("\\n", -1);
            var builder = new StringBuilder(text.length());
            for (int i = 0; i < parts.length; i++) {
                if (i > 0) builder.append('\n');
                builder.append(translate(parts[i]));
            }
            return builder.toString();
        }
        // Counts leading code pairs, so "§a§lDeck size: 60" gives prefix 4. The length check stops
        // a lone trailing section sign from being taken as a pair.
        int prefix = 0;
        while (prefix + 1 < text.length() && text.charAt(prefix) == '§') prefix += 2;
        var colorPrefix = text.substring(0, prefix);
        var body = text.substring(prefix);
        var logicalText = LEGACY_FORMAT.matcher(body).replaceAll("");
        var dynamic = translateDynamic(logicalText);
        // translateDynamic returns its input unchanged when no template matches, so any difference
        // means a template applied. Codes inside the body are dropped in that case.
        if (!dynamic.equals(logicalText)) return colorPrefix + dynamic;
        // The exact body, with inner codes, is tried before the stripped text, so entries can be
        // keyed either way.
        var translated = TEXT.get(body);
        if (translated == null && !logicalText.equals(body)) translated = TEXT.get(logicalText);
        if (translated != null) return colorPrefix + translated;

        var result = body;
        // Each known label is replaced where it occurs, so "Deck size: 60" keeps its value and
        // translates only the label.
        for (var fragment : FRAGMENTS) {
            if (result.contains(fragment)) result = result.replace(fragment, TEXT.get(fragment));
        }
        return colorPrefix + result;
    }

    public static String stringify(Object value) {
        if (value instanceof Component component) {
            if (component.getContents() instanceof TranslatableContents contents) {
                // Only keys found in the card-game map are formatted here; anything else falls
                // back to the component's own rendered string.
                var format = TCG_LANGUAGE.get(contents.getKey());
                if (format != null) return applyArguments(format, contents.getArgs());
            }
            return component.getString();
        }
        // Non-component values use String.valueOf, so null becomes "null".
        return String.valueOf(value);
    }

    public static String translateKey(String key) {
        return TCG_LANGUAGE.getOrDefault(key, key);
    }

    private static String applyArguments(String format, Object[] arguments) {
        // With no arguments the format is returned as is, placeholders included.
        if (arguments.length == 0) return format;
        var matcher = TRANSLATION_ARGUMENT.matcher(format);
        var builder = new StringBuffer(format.length());
        int sequentialIndex = 0;
        while (matcher.find()) {
            // For "%2$s vs %s" with arguments [A, B], the first match uses index 1 (B) and the
            // second uses sequential index 0 (A).
            int index = matcher.group(1) == null ? sequentialIndex++ : Integer.parseInt(matcher.group(1)) - 1;
            // An index outside the arguments leaves the placeholder text unchanged.
            // quoteReplacement keeps any "$" or backslash in argument text literal.
            matcher.appendReplacement(builder,
                    Matcher.quoteReplacement(index >= 0 && index < arguments.length
                            ? stringify(arguments[index]) : matcher.group()));
        }
        matcher.appendTail(builder);
        return builder.toString();
    }

    private static String translateDynamic(String text) {
        // Templates are tried in order and the first full match wins, so "45s" becomes seconds and
        // "120HP" becomes a health label.
        var match = Pattern.compile("^(.+) has no Pokemon cards left on the board!$").matcher(text);
        if (match.matches()) return match.group(1) + "님의 필드에 남은 포켓몬 카드가 없어 대전이 끝났습니다.";

        match = Pattern.compile("^(.+) has won all prize cards!$").matcher(text);
        if (match.matches()) return match.group(1) + "님이 프라이즈 카드를 모두 가져갔습니다.";

        match = Pattern.compile("^(.+) ran out of card to draw!$").matcher(text);
        if (match.matches()) return match.group(1) + "님의 덱에 뽑을 카드가 없어 대전이 끝났습니다.";

        match = Pattern.compile("^Your (.+) has fainted!$").matcher(text);
        if (match.matches()) return "내 포켓몬이 기절했습니다: " + match.group(1);
        match = Pattern.compile("^You have knocked out (.+)!$").matcher(text);
        if (match.matches()) return "상대 포켓몬을 기절시켰습니다: " + match.group(1);
        match = Pattern.compile("^\\[TCG] (.+) just tied with (.+)!$").matcher(text);
        if (match.matches()) {
            return "[카드 대전] " + match.group(1) + "님과 " + match.group(2) + "님의 대전이 무승부로 끝났습니다.";
        }
        match = Pattern.compile("^\\[TCG] (.+) just won against (.+)!$").matcher(text);
        if (match.matches()) {
            return "[카드 대전] " + match.group(1) + "님이 " + match.group(2) + "님과의 대전에서 승리했습니다!";
        }

        match = Pattern.compile("^(.+) is flipping coins$").matcher(text);
        if (match.matches()) return match.group(1) + "님이 동전을 던지는 중입니다";
        match = Pattern.compile("^(.+) just played$").matcher(text);
        if (match.matches()) return match.group(1) + "님이 사용한 카드";
        match = Pattern.compile("^(.+) is asleep!?$").matcher(text);
        if (match.matches()) return "잠들어 있어 행동할 수 없습니다: " + match.group(1);
        match = Pattern.compile("^(.+) is paralyzed!?$").matcher(text);
        if (match.matches()) return "마비되어 행동할 수 없습니다: " + match.group(1);

        match = Pattern.compile("^You need to have (\\d+) cards in the deck!$").matcher(text);
        if (match.matches()) return "덱에 카드가 정확히 " + match.group(1) + "장 있어야 합니다.";
        match = Pattern.compile("^You have more than (\\d+) '(.+)' card!$").matcher(text);
        if (match.matches()) return "같은 이름의 카드는 " + match.group(1) + "장까지만 넣을 수 있습니다: " + match.group(2);
        match = Pattern.compile("^You got an extra (.+) card!$").matcher(text);
        if (match.matches()) return "추가 카드를 획득했습니다: " + match.group(1);

        match = Pattern.compile("^(\\d+)s$").matcher(text);
        if (match.matches()) return match.group(1) + "초";
        match = Pattern.compile("^(\\d+)HP$").matcher(text);
        if (match.matches()) return "체력 " + match.group(1);
        return text;
    }

    private static Map<String, String> loadTranslations(String resourcePath) {
        try (var input = TcgKoreanText.class.getResourceAsStream(resourcePath)) {
            if (input == null) throw new IllegalStateException("TCG 한국어 문구 자료를 찾지 못했습니다: " + resourcePath);
            Map<String, String> translations = new Gson().fromJson(new InputStreamReader(input, StandardCharsets.UTF_8),
                    new TypeToken<Map<String, String>>() {
                    }.getType());
            if (translations == null || translations.isEmpty())
                throw new IllegalStateException("TCG 한국어 문구 자료가 비어 있습니다: " + resourcePath);
            // The result is an immutable copy. Every failure, including the two checks above, is
            // rethrown wrapped in one IllegalStateException.
            return Map.copyOf(translations);
        } catch (Exception exception) {
            throw new IllegalStateException("TCG 한국어 문구 자료를 읽지 못했습니다.", exception);
        }
    }
}
