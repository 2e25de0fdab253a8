package local.irochionline.client;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import local.irochionline.screen.ChatImages;
import local.irochionline.screen.UiImages;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.FormattedCharSink;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** 채팅 메시지 아래에 첨부 사진을 그리는 빈 행들 */
@EventBusSubscriber(modid = "irochionline", value = Dist.CLIENT)
public final class ChatImageRows {
    private static final Logger LOG = LoggerFactory.getLogger("irochionline/chat-image");

    private static final int KEEP = 40;
    private static final long RETRY = 15_000L;
    private static final float RADIUS = 2f;
    private static final int WAITING = 351_860_207, RING = 955_839_983;
    /** 대기 칸에 깔 견본, 사진이 올 때까지 비지 않게 한다 */
    private static final ResourceLocation WAITING_ID = ResourceLocation.fromNamespaceAndPath("irochionline", "chat_image/waiting");
    private static final Map<String, Picture> PICTURES = new LinkedHashMap<>(16, 0.75f, true);
    private static boolean waitingMade;
    /** 사진판 이름이 겹치지 않도록 매다는 번호 */
    private static int serial;

    private ChatImageRows(){}

    /** 클릭한 자리의 사진을 찾는다 */
    public interface Lines { ChatImages.Ref irochi$pictureAt(double mx, double my); }

    /** 사진이 차지하는 빈 채팅 줄, index 는 사진 안의 몇째 줄인지 */
    public record Row(ChatImages.Ref ref, int index) implements FormattedCharSequence {
        @Override public boolean accept(FormattedCharSink sink) { return true; }
    }

    private static final class Picture {
        long asked;
        boolean failed, building;
        byte[] jpeg;
        ResourceLocation thumb;
        /** 만든 썸네일의 치수, 달라지면 새로 만든다 */
        int thumbWidth, thumbHeight;
    }

    /** 사진이 그려질 자리 */
    private record Place(float left, float top, float width, float height) {}

    /** 줄 목록 뒤에 사진이 차지할 빈 줄 넷을 붙인다 */
    public static List<FormattedCharSequence> add(List<FormattedCharSequence> wrapped, ChatImages.Ref ref) {
        List<FormattedCharSequence> out = new ArrayList<>(wrapped);
        for (int i = 0; i < 4; i++) out.add(new Row(ref, i));
        return out;
    }

    /** 사진 한 장의 자리, 네 줄 높이에 맞추고 너무 넓으면 maxWidth 로 줄여 세로 가운데에 둔다 */
    private static Place place(ChatImages.Ref ref, float left, float top, int row, float maxWidth, double inset) {
        /* 위아래 여백은 채팅 배율을 되돌려 화면에서 한 칸이 되게 한다 */
        float gap = (float) (1 / Math.max(0.05, inset));
        float box = row * 4 - gap * 2;
        float aspect = ref.width() / (float) ref.height();
        float width = box * aspect;
        if (width > maxWidth) {
            width = Math.max(1, maxWidth);
            float height = width / aspect;
            return new Place(left, top + gap + (box - height) / 2f, width, height);
        }
        return new Place(left, top + gap, width, box);
    }

    /** 사진이 차지하는 너비 */
    public static float width(ChatImages.Ref ref, int row, float maxWidth, double inset) {
        return place(ref, 0, 0, row, maxWidth, inset).width();
    }

    public static void draw(GuiGraphics g, Row line, int left, int bottom, int scrollY, int row,
            float maxWidth, double inset, int argb) {
        int a = argb >>> 24;
        if (a <= 3) return;
        float floor = bottom - scrollY, ceil = floor - row;
        float top = ceil - line.index() * row;
        Place p = place(line.ref(), left, top, row, maxWidth, inset);
        float clipTop = Math.max(p.top(), ceil), clipBottom = Math.min(p.top() + p.height(), floor);
        if (clipBottom <= clipTop) return;

        Picture picture = picture(line.ref());
        double scale = inset * Minecraft.getInstance().getWindow().getGuiScale();
        int tw = Math.max(1, Math.round((float) (p.width() * scale))), th = Math.max(1, Math.round((float) (p.height() * scale)));
        /* 화면에서의 크기가 달라지면 썸네일을 그 치수로 다시 만든다 */
        if (picture.jpeg != null && !picture.building && !picture.failed && (picture.thumb == null
                || picture.thumbWidth != tw || picture.thumbHeight != th)) build(line.ref().id(), picture, tw, th);

        paint(g, picture.thumb, p.left(), p.top(), p.width(), p.height(), RADIUS, clipTop, clipBottom, a);
    }

    /** 둥근 모서리 사진 하나를 clipTop 과 clipBottom 사이만 그린다 */
    static void paint(GuiGraphics g, ResourceLocation thumb, float left, float top, float width, float height,
            float radius, float clipTop, float clipBottom, int alpha) {
        if (width <= 0 || height <= 0 || clipBottom <= clipTop) return;

        UiImages.round(g, left, top, width, height, radius, RING);
        try {
            UiImages.part(g, thumb == null ? waiting() : thumb,
                    left, clipTop, width, clipBottom - clipTop, 0, (clipTop - top) / height, 1, (clipBottom - top) / height, alpha << 24 | 0xFFFFFF);
        } finally { UiImages.unround(); }
    }

    private static ResourceLocation waiting() {
        if (!waitingMade) { UiImages.put(WAITING_ID, new int[] {351_270_392}, 1, 1); waitingMade = true; }
        return WAITING_ID;
    }

    /** 캐시의 사진을 준다, 아직 받지 못했으면 RETRY 간격으로 서버에 요청한다 */
    private static Picture picture(ChatImages.Ref ref) {
        Picture picture = PICTURES.get(ref.id());
        if (picture == null) { picture = new Picture(); PICTURES.put(ref.id(), picture); forgetOld(); }
        long now = Util.getMillis();
        if (picture.jpeg == null && !picture.failed && now - picture.asked > RETRY
                && Minecraft.getInstance().getConnection() != null) {
            picture.asked = now;
            PacketDistributor.sendToServer(new ChatImages.Fetch(ref.id()));
        }
        return picture;
    }

    private static void forgetOld() {
        var it = PICTURES.entrySet().iterator();
        while (PICTURES.size() > KEEP && it.hasNext()) { release(it.next().getValue()); it.remove(); }
    }

    /** 썸네일 텍스처를 놓는다 */
    private static void release(Picture picture) {
        if (picture.thumb != null) UiImages.forget(picture.thumb);
        picture.thumb = null;
    }

    /** 받은 사진을 담는다, 빈 사진은 실패로 둔다, 한 번 실패한 것을 두 번 묻지 않게 */
    public static void received(String id, byte[] jpeg) {
        Picture picture = PICTURES.get(id);
        if (picture == null) return;
        if (jpeg.length == 0) picture.failed = true;
        else picture.jpeg = jpeg;
    }

    /** 썸네일을 만든다, 디코딩과 축소는 백그라운드에서, 텍스처 등록은 렌더 스레드에서 */
    private static void build(String id, Picture picture, int width, int height) {
        picture.building = true;
        byte[] jpeg = picture.jpeg;
        Util.backgroundExecutor().execute(() -> {
            UiImages.Decoded p = UiImages.decode(jpeg);
            int[] grid = p == null ? null : UiImages.resample(p.pixels(), p.w(), p.h(), width, height);
            Minecraft.getInstance().execute(() -> {
                picture.building = false;
                if (grid == null) { LOG.warn("채팅 사진 {} 을 읽지 못했습니다", id); picture.failed = true; return; }
                if (PICTURES.get(id) != picture) return;
                if (picture.thumb == null) picture.thumb = ResourceLocation.fromNamespaceAndPath("irochionline", "chat_image/" + ++serial);
                UiImages.put(picture.thumb, grid, width, height);
                picture.thumbWidth = width;
                picture.thumbHeight = height;
            });
        });
    }

    /** 받아 둔 사진을 원래 크기로 디코딩해 넘긴다 */
    public static void open(ChatImages.Ref ref, Consumer<UiImages.Decoded> onReady) {
        /* 이미 받아 둔 것만 연다 */
        Picture picture = PICTURES.get(ref.id());
        if (picture == null || picture.jpeg == null) return;
        byte[] jpeg = picture.jpeg;
        Util.backgroundExecutor().execute(() -> {
            UiImages.Decoded p = UiImages.decode(jpeg);
            if (p == null) { LOG.warn("채팅 사진 {} 을 열지 못했습니다", ref.id()); return; }
            Minecraft.getInstance().execute(() -> onReady.accept(p));
        });
    }

    @SubscribeEvent
    public static void leave(ClientPlayerNetworkEvent.LoggingOut e) {
        /* clear 만 부르면 텍스처가 남으니 먼저 놓는다 */
        for (Picture picture : PICTURES.values()) release(picture);
        PICTURES.clear();
    }
}
