/*
 * Loads, once at class initialisation, a per-species table of action clips from a bundled JSON
 * resource, each clip giving a length and a hit tick in fixed ticks. pack and packKey turn a
 * species and form into a table key, and find uses that key to pick one action's clip. hold turns
 * a clip's numbers into a damage delay. The table is filled once and only read afterwards. If
 * loading fails, it keeps whatever entries were read before the failure, so lookups for the rest
 * return null.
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
import java.util.function.Function;

/**
 * 내장 동작 클립 색인. {@code /assets/irochibattle/battlefx/index.json} 에서 종별 클립의
 * 길이(틱)와 히트 틱을 읽는다.
 * <p>
 * 조회 키는 {@code "<종>"} 또는 {@code "<종>.<폼>"} 형식이다. 폼 키가 색인에 없으면 종 이름 키로
 * 떨어지되, 그 종의 기본 폼과 요청한 폼이 같을 때만 쓴다.
 */
public final class ClipIndex {

    /** 클립의 길이와 히트 틱(고정 틱). */
    public record Info(float lengthTicks, float hitTick) {
        /** 데미지 적용 유예(고정 틱) — {@link ClipIndex#hold(float, float)} 참고. */
        public int hold() {
            // Delegates to the static formula so a record and raw numbers held elsewhere give the
            // same delay.
            return ClipIndex.hold(lengthTicks, hitTick);
        }
    }

    /** 유예 산식 — 히트 틱이 있으면 그대로, 음수면 길이의 40% 지점. 4~45 틱으로 자른다. */
    public static int hold(float lengthTicks, float hitTick) {
        // A negative hitTick means the clip has no hit tick. Examples: hit 12.6 rounds to 13; hit
        // -1 with length 50 gives 20; length 200 gives 80, which is capped at 45; length 5 gives
        // 2, which is raised to 4.
        return Math.max(4, Math.min(45, Math.round(hitTick >= 0f ? hitTick : lengthTicks * 0.4f)));
    }

    /** 종 하나의 클립표와 기본 폼 이름. */
    private record Entry(String form, Map<String, Info> clips) {}

    private static final Map<String, Entry> SPECIES = load();

    private ClipIndex() {}

    /** 색인 키 — 폼 키가 색인에 있으면 폼까지, 아니면 종 이름. 맞는 키가 없으면 null. */
    public static String pack(String species, String form) {
        // The resolver returns the default form stored on the entry for a key, or null when the
        // key is absent, so packKey can both test that a key exists and check the form.
        return packKey(k -> { Entry e = SPECIES.get(k); return e == null ? null : e.form; },
                species, form);
    }

    /** {@link #pack} 의 조회면을 바꾼 것 — {@code resolve} 는 키를 기본 폼 이름으로 옮기고, 없는 키면 null 을 준다. */
    public static String packKey(Function<String, String> resolve, String species, String form) {
        if (species == null) return null;
        String base = species.toLowerCase(Locale.ROOT);
        if (form != null) {
            String k = base + "." + form.toLowerCase(Locale.ROOT);
            // A dotted form key wins whenever it exists, even if the species key also exists.
            if (resolve.apply(k) != null) return k;
        }
        String c = resolve.apply(base);
        // Example: species "Abc" with form "X" tries "abc.x" first. If that is absent, it accepts
        // "abc" only when that entry's default form is "x", ignoring case. With a null form, "abc"
        // is accepted whenever it exists.
        return c != null && (form == null || c.equalsIgnoreCase(form)) ? base : null;
    }

    /** 종의 지정 동작 클립. 색인에 없으면(클립 없는 동작·모르는 종) null. */
    public static Info find(String species, String form, String action) {
        String key = action == null ? null : pack(species, form);
        // The get cannot return null here, because pack only returns a key after the resolver
        // found its entry in the same map.
        return key == null ? null : SPECIES.get(key).clips.get(action);
    }

    /** 적재된 종 수. */
    public static int size() {
        return SPECIES.size();
    }

    private static Map<String, Entry> load() {
        Map<String, Entry> out = new HashMap<>();
        try (var in = ClipIndex.class.getResourceAsStream("/assets/irochibattle/battlefx/index.json")) {
            // 색인 리소스가 없으면 빈 맵.
            if (in == null) return out;
            try (var r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                // Expected shape: a root "species" object whose entries each hold a "form" string
                // and a "clips" object that maps an action name to a [length, hitTick] array.
                JsonObject species = JsonParser.parseReader(r).getAsJsonObject().getAsJsonObject("species");
                for (var en : species.entrySet()) {
                    JsonObject s = en.getValue().getAsJsonObject();
                    Map<String, Info> clips = new HashMap<>();
                    for (var c : s.getAsJsonObject("clips").entrySet()) {
                        JsonArray a = c.getValue().getAsJsonArray();
                        clips.put(c.getKey(), new Info(a.get(0).getAsFloat(), a.get(1).getAsFloat()));
                    }
                    // Species keys are stored as written in the JSON, while pack lowercases its
                    // keys, so only lowercase keys in the JSON can ever be found.
                    out.put(en.getKey(), new Entry(s.get("form").getAsString(), clips));
                }
            }
        } catch (Exception e) {
            IrochiBattle.LOGGER.error("동작 클립 목록을 읽지 못했습니다", e);
        }
        return out;
    }
}
