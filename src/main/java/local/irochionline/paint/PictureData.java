/*
 * Immutable record of one picture: its image id, its size in blocks, a finished flag and a signer,
 * plus the math that maps block sizes to pixel resolutions. The compact constructor normalizes
 * every instance. save/load and of/stack move the record in and out of NBT and item custom data
 * under the "picture" key, so an entity and an item carry the same record.
 */
package local.irochionline.paint;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

/** 그림 한 점의 장부 — 이미지 id, 블록 단위 크기, 완성 여부, 서명. */
public record PictureData(String id, int width, int height, boolean done, String signer) {

    /** 한 변의 최대 블록 수. */
    public static final int MAX_SIDE = 7;
    /** 긴 변의 이미지 해상도 단계. */
    public static final int[] QUALITIES = {128, 256, 512, 1024};
    /** 기본 해상도. */
    public static final int DEFAULT_QUALITY = 512;
    public static final int MAX_QUALITY = 1024;
    /** 블록 한 칸이 품는 픽셀 한 변. */
    public static final int BASE_PIXELS_PER_BLOCK = 32;

    public PictureData {
        // Any id that is not 32 lowercase hex characters becomes empty, which painted() reads as
        // not yet painted. The signer is cut to 16 characters and each side is clamped to 1..7.
        id = validId(id) ? id : "";
        signer = signer == null ? "" : signer.length() > 16 ? signer.substring(0, 16) : signer;
        width = clamp(width);
        height = clamp(height);
    }

    /** 32자리 소문자 16진수만 id 로 받는다. */
    public static boolean validId(String id) {
        return id != null && id.length() == 32
                && id.chars().allMatch(c -> (c >= '0' && c <= '9') || (c >= 'a' && c <= 'f'));
    }

    public static int clamp(int side) {
        return Math.max(1, Math.min(MAX_SIDE, side));
    }

    /** id 없는 빈 캔버스. */
    public static PictureData blank(int width, int height) {
        return new PictureData("", width, height, false, "");
    }

    public boolean painted() {
        return !id.isEmpty();
    }

    /** 해상도 q 에서의 [가로,세로] px — 긴 변이 q, 나머지 변은 같은 비율. */
    public int[] pixels(int q) {
        // The longer side gets q and the other is scaled, rounded and never below 1. A 3×2 picture
        // at q 512 gives 512 × round(341.33) = 512 × 341.
        int big = Math.max(width, height);
        return new int[]{
                Math.max(1, Math.round((float) q * width / big)),
                Math.max(1, Math.round((float) q * height / big))};
    }

    /** 이미지 크기가 해상도 단계 가운데 하나와 맞는가. */
    public boolean madeAt(int pixelWidth, int pixelHeight) {
        for (int q : QUALITIES) {
            int[] px = pixels(q);
            if (px[0] == pixelWidth && px[1] == pixelHeight)
                return true;
        }
        return false;
    }

    /** 블록당 기본 픽셀 수에 대한 배율 — 반올림, 최소 1. */
    public int scale(int count) {
        // Divides by 32 px per block of width and rounds: a 2-wide picture with a count of 256
        // gives 256 / 64 = 4.
        return Math.max(1, Math.round((float) count / (width * BASE_PIXELS_PER_BLOCK)));
    }

    /** px × py 이미지의 픽셀 수를 블록당 32px 기준 면적으로 환산한다. */
    public long baseArea(long basePixels, int px, int py) {
        // Rescales a pixel count from a px×py image to a 32 px-per-block image. For a 2×1 picture,
        // 1000 pixels of a 512×256 image become 1000 × 64 × 32 / 131072 ≈ 15.6, rounded to 16.
        return Math.round((double) basePixels * (width * 32) * (height * 32) / ((double) px * py));
    }

    public PictureData withId(String newId) {
        return new PictureData(newId, width, height, done, signer);
    }

    public PictureData finished(String byPlayer) {
        return new PictureData(id, width, height, true, byPlayer);
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putString("id", id);
        tag.putInt("w", width);
        tag.putInt("h", height);
        tag.putBoolean("done", done);
        if (!signer.isEmpty()) {
            tag.putString("signer", signer);
        }
        return tag;
    }

    public static PictureData load(CompoundTag tag) {
        // Missing sizes default to 1. Missing strings are read as empty and then pass through the
        // constructor's normalization.
        int w = tag.contains("w") ? tag.getInt("w") : 1;
        int h = tag.contains("h") ? tag.getInt("h") : 1;
        return new PictureData(tag.getString("id"), w, h, tag.getBoolean("done"), tag.getString("signer"));
    }

    public static PictureData of(ItemStack stack) {
        if (!(stack.getItem() instanceof PictureItem item)) {
            return null;
        }
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY)
                .copyTag().getCompound("picture");
        // 장부가 없는 아이템은 1×1 빈 캔버스로 본다.
        PictureData data = tag.isEmpty() ? blank(1, 1) : load(tag);
        // The finished flag follows the item kind, overriding the stored done value whenever the
        // two disagree.
        return item.finished() == data.done() ? data
                : new PictureData(data.id(), data.width(), data.height(), item.finished(), data.signer());
    }

    public static ItemStack stack(PictureData data) {
        ItemStack stack = new ItemStack(data.done() ? PaintRegistry.PICTURE.get() : PaintRegistry.CANVAS.get());
        // Written under "picture", the same key that of reads.
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.put("picture", data.save()));
        return stack;
    }
}
