/*
 * Maps normalised move keys, optionally with a suffix, to timing rows read once from a bundled
 * JSON resource. Each row holds a hit tick, a motion start, a motion length, a stomp flag and an
 * optional list of per-hit ticks. Callers build keys with key, and the charge, landing and trail
 * helpers add suffixes. hits looks up a suffixed row first and falls back to the plain move row. A
 * failed load keeps only the rows read before the failure.
 */
package local.irochibattle;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 기술 연출 색인 — 키(기술 이름, 접미사 포함 가능) → {@code [히트 틱, 동작 시작, 동작 길이,
 * 발구르기 여부, 타수 히트 틱들]}. {@code /assets/irochibattle/battlefx/fx/index.json} 에서 읽는다.
 */
public final class EffectIndex {

    private EffectIndex() {}

    /** 한 기술의 색인 행. hits 는 없는 행도 있다. */
    public record Info(int hitTick, int motionAt, int motionTicks, boolean stomp, int[] hits) {}

    /** 범용 기술 연출 키. */
    public static final String GENERIC = "generic_move";

    /** 기술의 충전 연출 키. */
    public static String charge(String move) { return move + "_charge"; }
    /** 기술의 착탄 연출 키. */
    public static String landing(String move) { return move + "_hit"; }

    /** 기술의 궤적 연출 키. */
    public static String trail(String move) { return move + "_trail"; }

    private static final Map<String, Info> EFFECTS = load();

    /** 이름 정규화 — 영문 소문자와 숫자만 남긴다. */
    public static String key(String s) {
        // Example: "Thunder Bolt!" becomes "thunderbolt". Underscores are removed too, so a suffix
        // must be added after normalising, as hits does.
        return s == null ? "" : s.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]", "");
    }

    public static Info find(String key) {
        // The key is not normalised here, so it must match the JSON key exactly.
        return key == null ? null : EFFECTS.get(key);
    }

    /** 타수 히트 틱(고정 틱) — 기술+접미사 행을 먼저, 없으면 기술 행을 본다. 행이나 타수가 없으면 null. */
    public static int[] hits(String suffix, String move) {
        // Example: suffix "hit" with move "Fire Punch" tries "firepunch_hit" and then "firepunch".
        Info e = find(key(move) + "_" + suffix);
        if (e == null) e = find(key(move));
        // The array held by the row is returned as is, so callers share it with the index.
        return e == null ? null : e.hits();
    }

    private static Map<String, Info> load() {
        Map<String, Info> out = new HashMap<>();
        try (var in = EffectIndex.class.getResourceAsStream("/assets/irochibattle/battlefx/fx/index.json")) {
            if (in == null) return out;
            try (var r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                JsonObject obj = JsonParser.parseReader(r).getAsJsonObject();
                for (var en : obj.entrySet()) {
                    JsonArray a = en.getValue().getAsJsonArray();
                    // 다섯 번째 요소(있으면) = 타수 히트 틱 배열.
                    int[] hits = null;
                    // Rows with four or fewer elements keep hits as null, which hits() passes on
                    // to callers.
                    if (a.size() > 4) {
                        JsonArray h = a.get(4).getAsJsonArray();
                        hits = new int[h.size()];
                        for (int i = 0; i < hits.length; i++) hits[i] = h.get(i).getAsInt();
                    }
                    out.put(en.getKey(), new Info(a.get(0).getAsInt(), a.get(1).getAsInt(),
                            a.get(2).getAsInt(), a.size() > 3 && a.get(3).getAsInt() != 0, hits));
                }
            }
        } catch (Exception e) {
            IrochiBattle.LOGGER.error("기술 연출 목록을 읽지 못했습니다", e);
        }
        return out;
    }
}
