/*
 * Translates fixed Pixelmon interface strings into Korean by trying, in order, the TCG translator,
 * an exact-match table, five anchored numeric patterns and two prefixes. It returns the input
 * unchanged when none applies.
 */
package local.irochionline;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class PixelmonKoreanText {
  /**
   * Lookups are case-sensitive, which is why both "Ok" and "OK" have entries.
   */
  private static final Map<String, String> EXACT = Map.ofEntries(
    Map.entry("Ok", "확인"),
    Map.entry("OK", "확인"),
    Map.entry("Egg", "알"),
    Map.entry("HP", "체력"),
    Map.entry("Atk", "공격"),
    Map.entry("Def", "방어"),
    Map.entry("SpA", "특공"),
    Map.entry("SpD", "특방"),
    Map.entry("Spe", "스피드"),
    Map.entry("Palette", "색상"),
    Map.entry("Sort by", "정렬 기준"),
    Map.entry("Dex", "도감 번호"),
    Map.entry("Shiny", "색이 다른 포켓몬"),
    Map.entry("True", "예"),
    Map.entry("False", "아니요"),
    Map.entry("Default Mode", "한 마리 선택"),
    Map.entry("Multi-Select Mode", "여러 마리 선택"),
    Map.entry("Held Item Mode", "지닌 도구 선택")
  );

  /**
   * Each pattern accepts only digits in its group, so "Lv 25" becomes "레벨 25" while "Lv 25a" falls
   * through unchanged.
   */
  private static final Pattern POKEMON_COUNT = Pattern.compile("^(\\d+) Pokémon$");
  private static final Pattern NUMBER = Pattern.compile("^No\\. (\\d+)$");
  private static final Pattern LEVEL = Pattern.compile("^Lv (\\d+)$");
  private static final Pattern TECHNICAL_MACHINE = Pattern.compile("^TM (\\d+)$");
  private static final Pattern TECHNICAL_RECORD = Pattern.compile("^TR (\\d+)$");

  private PixelmonKoreanText() {
  }

  public static String translate(String source) {
    if (source == null || source.isEmpty()) {
      return source;
    }
    // The TCG translator runs first, so any text it changes wins over the table and patterns
    // below.
    String translatedTcg = TcgKoreanText.translate(source);
    if (!translatedTcg.equals(source)) {
      return translatedTcg;
    }
    String exact = EXACT.get(source);
    if (exact != null) {
      return exact;
    }

    Matcher matcher = POKEMON_COUNT.matcher(source);
    if (matcher.matches()) {
      // Example: "3 Pokémon" yields "포켓몬 3마리".
      return "포켓몬 " + matcher.group(1) + "마리";
    }

    matcher = NUMBER.matcher(source);
    if (matcher.matches()) {
      return "번호 " + matcher.group(1);
    }

    matcher = LEVEL.matcher(source);
    if (matcher.matches()) {
      return "레벨 " + matcher.group(1);
    }

    matcher = TECHNICAL_MACHINE.matcher(source);
    if (matcher.matches()) {
      return "기술머신 " + matcher.group(1);
    }

    matcher = TECHNICAL_RECORD.matcher(source);
    if (matcher.matches()) {
      return "기술레코드 " + matcher.group(1);
    }

    if (source.startsWith("UUID: ")) {
      // Only the prefix is translated; the remainder, such as the identifier itself, is copied
      // verbatim.
      return "고유 번호: " + source.substring("UUID: ".length());
    }
    if (source.startsWith("Weight: ")) {
      return "가중치: " + source.substring("Weight: ".length());
    }
    return source;
  }
}
