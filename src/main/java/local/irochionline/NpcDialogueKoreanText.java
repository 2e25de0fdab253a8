/*
 * Translates NPC speaker titles, names and dialogue lines into Korean using tables read once from
 * a bundled JSON resource when the class initializes. Each public method picks a table and a
 * fallback, then goes through translateString. That method returns the table entry if there is
 * one. It leaves the text alone when it already holds Hangul or has no run of two Latin letters,
 * and otherwise logs the miss once and returns the fallback. Component variants unwrap the text,
 * translate it and rewrap it.
 */
package local.irochionline;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import net.minecraft.network.chat.Component;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class NpcDialogueKoreanText {
  private static final Logger LOGGER = LoggerFactory.getLogger("이로치 온라인 NPC 한글화");
  private static final String RESOURCE = "/assets/irochionline/npc_dialogue_ko_kr.json";

  private static final Pattern LATIN_WORD = Pattern.compile("(?i).*[a-z]{2,}.*");
  private static final Pattern KOREAN = Pattern.compile(".*[가-힣].*");
  /**
   * Keys combine kind and source, so the same untranslated text is logged once per kind; add()
   * returns false on repeats, which suppresses further warnings.
   */
  private static final Set<String> REPORTED = Collections.synchronizedSet(new HashSet<>());

  /**
   * Declared after LOGGER because static fields initialize in order and load() logs; a load
   * failure leaves empty tables, so every lookup misses.
   */
  private static final Data DATA = load();

  private NpcDialogueKoreanText() {}

  public static Component translateTitle(Component source) {
    return translateComponent(source, DATA.speakers(), "제목", "주민");
  }

  public static Component translateMessage(Component source) {
    return translateComponent(source, DATA.messages(), "대사", "이 대사는 현재 다듬는 중입니다.");
  }

  public static String translateTitle(String source) {
    return translateString(source, DATA.speakers(), "제목", "주민");
  }

  public static String translateMessage(String source) {
    return translateString(source, DATA.messages(), "대사", "이 대사는 현재 다듬는 중입니다.");
  }

  public static List<String> translateMessages(List<String> sources) {
    return sources.stream().map(NpcDialogueKoreanText::translateMessage).toList();
  }

  public static Component translateName(Component source) {
    return translateComponent(source, DATA.names(), "이름", "주민");
  }

  private static Component translateComponent(
      Component source, Map<String, String> table, String kind, String fallback
  ) {
    if (source == null) return null;
    String original = source.getString();
    String translated = translateString(original, table, kind, fallback);
    // Returning the same instance when nothing changed keeps child components and their styles; a
    // translated result is a single literal carrying only the root style.
    return original.equals(translated) ? source : Component.literal(translated).withStyle(source.getStyle());
  }

  private static String translateString(
      String source, Map<String, String> table, String kind, String fallback
  ) {
    if (source == null || source.isBlank()) return source;

    String translated = table.get(source);
    if (translated != null) return translated;
    // Example: "Lv 5" has the Latin run "Lv" and no Hangul, so without a table entry it falls
    // through to the warning, while "123" or "A1" has no two-letter run and passes through
    // unchanged.
    if (KOREAN.matcher(source).matches() || !LATIN_WORD.matcher(source).matches()) {
      // 이미 한글이 있거나 라틴 단어가 없는 문자열은 그대로 둔다.
      return source;
    }

    reportMissing(kind, source);
    return fallback;
  }

  private static void reportMissing(String kind, String source) {
    String key = kind + "\0" + source;
    if (REPORTED.add(key)) {
      LOGGER.warn("[NPC 한글화 누락] 종류={} 원문={}", kind, source.replace('\n', ' '));
    }
  }

  private static Data load() {
    try (InputStream input = NpcDialogueKoreanText.class.getResourceAsStream(RESOURCE)) {
      if (input == null) {
        throw new IllegalStateException("NPC 대사 파일을 찾을 수 없습니다: " + RESOURCE);
      }

      JsonObject root = new Gson().fromJson(
          new InputStreamReader(input, StandardCharsets.UTF_8), JsonObject.class
      );
      Type mapType = new TypeToken<Map<String, String>>() { }.getType();
      Map<String, String> titles = new Gson().fromJson(root.getAsJsonObject("titles"), mapType);
      Map<String, String> messages = new Gson().fromJson(root.getAsJsonObject("messages"), mapType);
      Map<String, String> names = new Gson().fromJson(root.getAsJsonObject("names"), mapType);
      // Names go in first and titles overwrite them, so a key present in both resolves to its
      // title text in the speakers table.
      Map<String, String> speakers = new HashMap<>(names);
      speakers.putAll(titles);
      LOGGER.info(
          "검수된 NPC 한글화 자료를 불러왔습니다: 제목 {}개, 대사 {}개, 이름 {}개",
          titles.size(), messages.size(), names.size()
      );
      return new Data(
          Map.copyOf(titles), Map.copyOf(messages), Map.copyOf(names), Map.copyOf(speakers)
      );
    } catch (Exception error) {
      LOGGER.error("NPC 한글화 자료를 불러오지 못했습니다.", error);
      // Any failure above, including a missing resource or malformed JSON, is logged and replaced
      // by empty maps instead of failing class initialization.
      return new Data(Map.of(), Map.of(), Map.of(), Map.of());
    }
  }

  private record Data(
      Map<String, String> titles,
      Map<String, String> messages,
      Map<String, String> names,
      Map<String, String> speakers
  ) { }
}
