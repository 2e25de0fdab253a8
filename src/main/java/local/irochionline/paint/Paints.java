/*
 * Builds the fixed palette of paintable colors and packs a color plus a shade level into one pixel
 * byte. The static block numbers 16 dye colors (0–15), then 16 terracotta colors (16–31), then the
 * map colors in table order, so each Paint's index equals its position in all(). code packs an
 * index and a level into a byte, paintOf and levelOf unpack it, and argb turns any byte into a
 * display color, with 0 meaning an empty cell drawn in the paper color.
 */
package local.irochionline.paint;

import java.util.ArrayList;
import java.util.List;

/** 칠할 수 있는 색의 명부 — 16 염료, 16 테라코타, 지도 색 순서로 번호가 붙는다.
 *  광물 지도 색만 MINERAL 등급이다. */
public final class Paints {

    private Paints() {}

    public enum Tier { BASIC, MINERAL }

    public record Paint(int index, String key, String name, Tier tier, int rgb) {
        /** 그림자 단계를 적용한 32비트 ARGB. */
        public int shade(int level) {
            // The level is clamped to 0..BASE_LEVEL and each channel is scaled by m/255. At level
            // 0 a channel of 255 becomes 255*135/255 = 135, while level 3 leaves every channel
            // unchanged.
            int m = MULTIPLIERS[Math.max(0, Math.min(BASE_LEVEL, level))];
            return 0xFF000000
                    | (((rgb >> 16 & 0xFF) * m / 255) << 16)
                    | (((rgb >> 8 & 0xFF) * m / 255) << 8)
                    | ((rgb & 0xFF) * m / 255);
        }
    }

    /** 그림자 단계의 밝기 배율 — 어두운 순서대로. */
    public static final int[] MULTIPLIERS = {135, 180, 220, 255};
    public static final int LEVELS = MULTIPLIERS.length;
    /** 기본 단계 = 가장 밝은 단계. */
    public static final int BASE_LEVEL = LEVELS - 1;

    /**
     * Code 0 is reserved for an unpainted cell, so real paint codes start at 1.
     */
    public static final byte EMPTY = 0;
    /** 빈 캔버스의 종이 색. */
    public static final int CANVAS = 0xFFEFE9DC;

    // 염료 16색 — 순서는 DyeColor 와 같다.
    private static final String[] DYE_NAMES = {
            "하양", "주황", "자홍", "하늘", "노랑", "연두", "분홍", "회색",
            "밝은 회색", "청록", "보라", "파랑", "갈색", "초록", "빨강", "검정"};
    private static final String[] DYE_KEYS = {
            "white", "orange", "magenta", "light_blue", "yellow", "lime", "pink", "gray",
            "light_gray", "cyan", "purple", "blue", "brown", "green", "red", "black"};
    private static final int[] DYE_RGB = {
            0xFFFFFF, 0xD87F33, 0xB24CD8, 0x6699D8, 0xE5E533, 0x7FCC19, 0xF27FA5, 0x4C4C4C,
            0x999999, 0x4C7F99, 0x7F3FB2, 0x334CB2, 0x664C33, 0x667F33, 0x993333, 0x191919};
    private static final int[] TERRACOTTA_RGB = {
            0xD1B1A1, 0x9F5224, 0x95576C, 0x706C8A, 0xBA8524, 0x677535, 0xA04D4E, 0x392923,
            0x876B62, 0x575C5C, 0x7A4958, 0x4C3E5C, 0x4C3223, 0x4C522A, 0x8E3C2E, 0x251610};

    /** 지도 색 — {키, 이름, 등급, RGB}. */
    private static final Object[][] MAP_COLORS = {
            {"grass", "풀", Tier.BASIC, 0x7FB238}, {"plant", "잎", Tier.BASIC, 0x007C00},
            {"sand", "모래", Tier.BASIC, 0xF7E9A3}, {"dirt", "흙", Tier.BASIC, 0x976D4D},
            {"podzol", "회백토", Tier.BASIC, 0x815631}, {"wood", "나무", Tier.BASIC, 0x8F7748},
            {"stone", "돌", Tier.BASIC, 0x707070}, {"deepslate", "심층암", Tier.BASIC, 0x646464},
            {"clay", "점토", Tier.BASIC, 0xA4A8B8}, {"wool", "양털", Tier.BASIC, 0xC7C7C7},
            {"ice", "얼음", Tier.BASIC, 0xA0A0FF}, {"water", "물", Tier.BASIC, 0x4040FF},
            {"glow_lichen", "발광 이끼", Tier.BASIC, 0x7FA796}, {"nether", "네더랙", Tier.BASIC, 0x700200},
            {"crimson_nylium", "진홍빛 나일리움", Tier.BASIC, 0xBD3031},
            {"crimson_stem", "진홍빛 자루", Tier.BASIC, 0x943F61},
            {"crimson_hyphae", "진홍빛 균사", Tier.BASIC, 0x5C191D},
            {"warped_nylium", "뒤틀린 나일리움", Tier.BASIC, 0x167E86},
            {"warped_stem", "뒤틀린 자루", Tier.BASIC, 0x3A8E8C},
            {"warped_hyphae", "뒤틀린 균사", Tier.BASIC, 0x562C3E},
            {"warped_wart_block", "뒤틀린 사마귀 블록", Tier.BASIC, 0x14B485},

            {"gold", "금", Tier.MINERAL, 0xFAEE4D}, {"lapis", "청금석", Tier.MINERAL, 0x4A80FF},
            {"redstone", "레드스톤", Tier.MINERAL, 0xFF0000}, {"quartz", "석영", Tier.MINERAL, 0xFFFCF5},
            {"metal", "철", Tier.MINERAL, 0xA7A7A7}, {"raw_iron", "철 원석", Tier.MINERAL, 0xD8AF93},
            {"diamond", "다이아몬드", Tier.MINERAL, 0x5CDBD5}, {"emerald", "에메랄드", Tier.MINERAL, 0x00D93A},
    };

    private static final List<Paint> ALL;
    static {
        List<Paint> list = new ArrayList<>();
        // The index is taken from list.size() rather than i, so it stays equal to the list
        // position across all three loops.
        for (int i = 0; i < 16; i++)
            list.add(new Paint(list.size(), "dye_" + DYE_KEYS[i], DYE_NAMES[i], Tier.BASIC, DYE_RGB[i]));
        for (int i = 0; i < 16; i++)
            list.add(new Paint(list.size(), "terracotta_" + DYE_KEYS[i], "테라코타 " + DYE_NAMES[i], Tier.BASIC, TERRACOTTA_RGB[i]));
        for (Object[] m : MAP_COLORS)
            list.add(new Paint(list.size(), (String) m[0], (String) m[1], (Tier) m[2], (int) m[3]));
        // An unmodifiable copy, so all() can hand out the same list without callers changing the
        // palette.
        ALL = List.copyOf(list);
    }

    public static List<Paint> all() {
        return ALL;
    }

    public static int count() {
        return ALL.size();
    }

    public static Paint get(int index) {
        // Throws for an index outside 0..count()-1 rather than returning null.
        return ALL.get(index);
    }

    /** 색 번호와 그림자 단계를 픽셀 바이트로. 0(empty)는 빈 칸이라 1부터 쓴다. */
    public static byte code(int index, int level) {
        // Each paint takes four codes: paint 2 at level 1 gives 1 + 8 + 1 = 10. With 61 paints the
        // largest code is 1 + 60*4 + 3 = 244, which uses the unsigned byte range, so the Java byte
        // is negative above 127. No range check is made here; callers must pass a valid index and
        // a level in 0..3.
        return (byte) (1 + index * LEVELS + level);
    }

    public static int paintOf(byte code) {
        // Masking with 0xFF reads the byte back as 0..255, undoing the negative values code
        // produces. Code 10 gives idx 9 and 9 / 4 = paint 2; anything past the last paint's codes
        // returns -1.
        int idx = (code & 0xFF) - 1;
        return idx < 0 || idx >= ALL.size() * LEVELS ? -1 : idx / LEVELS;
    }

    public static int levelOf(byte code) {
        int idx = (code & 0xFF) - 1;
        // Code 10 gives 9 % 4 = level 1. Only the empty code is rejected; it does not check that
        // the byte belongs to a real paint.
        return idx < 0 ? -1 : idx % LEVELS;
    }

    public static boolean valid(byte code) {
        return code == EMPTY || paintOf(code) >= 0;
    }

    /** 픽셀 한 칸의 ARGB — 빈 칸은 종이 색. */
    public static int argb(byte code) {
        int p = paintOf(code);
        // Empty and out-of-range bytes both get the paper color, because paintOf returns -1 for
        // each.
        return p < 0 ? CANVAS : ALL.get(p).shade(levelOf(code));
    }
}
