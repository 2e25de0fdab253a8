/*
 * Keeps one GPU texture per picture id on the client, built from palette-indexed pixels the server
 * sends. Each texture() call records use and may send a Fetch, returning the blank texture until
 * received() uploads a Pixels reply. The shared byte total rises on upload and falls in release().
 * trim() and sweep() then drop entries by recency, and logout clears everything.
 */
package local.irochionline.paint.client;

import com.mojang.blaze3d.platform.NativeImage;

import java.util.HashMap;
import java.util.Map;

import local.irochionline.paint.PaintNet;
import local.irochionline.paint.Paints;
import local.irochionline.paint.PictureEntity;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/** 絵のテクスチャをサーバから取り寄せて保持し、使われなくなったものを手放す。 */
@EventBusSubscriber(modid = "irochionline", value = Dist.CLIENT)
public final class PictureTextures {
	private PictureTextures() {}

	/**
	 * Minimum gap in milliseconds between Fetch requests for one id, so a lost reply is retried
	 * without sending one per frame.
	 */
	private static final long RETRY = 10_000;
	private static final long IDLE = 5 * 60_000;

	/** GPUへ持ち上げた絵の総量の上限。超えたら最も長く使われていない絵から手放す。 */
	private static final long BUDGET_BYTES = 192 * 1024 * 1024;

	/**
	 * version is the last uploaded version (-1 before any), wanted the highest version any entity
	 * has shown, asked the time of the last Fetch and used the last texture() call.
	 */
	private static final class Entry {
		DynamicTexture texture;
		ResourceLocation id;
		long bytes;
		int version = -1;
		int wanted = -1;
		long asked;
		long used;
	}

	private static final Map<String, Entry> TEXTURES = new HashMap<>();
	private static ResourceLocation blank;
	private static long swept;
	private static long bytes;

	/** 絵が無いかまだ届いていなければ白紙を返し、手元の版が古ければサーバへ取り寄せる。 */
	public static ResourceLocation texture(PictureEntity entity) {
		long now = Util.getMillis();
		sweep(now);
		String id = entity.pictureId();
		if (id.isEmpty()) return blank();
		Entry entry = TEXTURES.computeIfAbsent(id, k -> new Entry());
		entry.used = now;
		entry.wanted = Math.max(entry.wanted, entity.version());
		// Because asked starts at 0, the first request for a new id goes out at once; later ones
		// wait RETRY.
		if (entry.version < entity.version() && now - entry.asked > RETRY) {
			entry.asked = now;
			PacketDistributor.sendToServer(new PaintNet.Fetch(id));
		}
		return entry.id != null ? entry.id : blank();
	}

	public static void received(PaintNet.Pixels pixels) {
		Entry entry = TEXTURES.get(pixels.id());
		// Replies for ids no longer tracked, or whose pixel count differs from width times height,
		// are dropped.
		if (entry == null || pixels.pixels().length != pixels.width() * pixels.height()) return;
		if (pixels.version() < entry.version) return;
		NativeImage image = image(pixels.width(), pixels.height(), pixels.pixels());
		release(entry);
		entry.texture = new DynamicTexture(image);
		entry.texture.setFilter(false, false);
		entry.id = ResourceLocation.fromNamespaceAndPath("irochionline",
				"picture/" + pixels.id() + "/" + pixels.version());
		Minecraft.getInstance().getTextureManager().register(entry.id, entry.texture);
		// Four bytes per pixel, so a 128 by 128 picture counts 65,536.
		entry.bytes = 4L * pixels.width() * pixels.height();
		bytes += entry.bytes;
		entry.version = pixels.version();
		trim(entry);
		// If an entity already showed a newer version than this reply, clearing asked lets the
		// next texture() call fetch it without waiting RETRY.
		if (entry.wanted > entry.version) entry.asked = 0;
	}

	/** パレット番号の並びを画像にする。 */
	static NativeImage image(int width, int height, byte[] pixels) {
		NativeImage image = new NativeImage(width, height, false);
		for (int y = 0; y < height; y++)
			for (int x = 0; x < width; x++)
				image.setPixelRGBA(x, y, abgr(Paints.argb(pixels[y * width + x])));
		return image;
	}

	/**
	 * Swaps the lowest byte with bits 16 to 23 and keeps alpha and green, so 0xFF112233 becomes
	 * 0xFF332211, the layout setPixelRGBA takes.
	 */
	static int abgr(int color) {
		return (color & 0xff00ff00) | ((color & 0xff) << 16) | ((color >> 16) & 0xff);
	}

	private static ResourceLocation blank() {
		if (blank == null) {
			NativeImage image = new NativeImage(1, 1, false);
			image.setPixelRGBA(0, 0, abgr(-1054244));
			blank = ResourceLocation.fromNamespaceAndPath("irochionline", "picture/blank");
			Minecraft.getInstance().getTextureManager().register(blank, new DynamicTexture(image));
		}
		return blank;
	}

	private static void sweep(long now) {
		if (now - swept < 30_000) return;
		swept = now;
		var it = TEXTURES.values().iterator();
		while (it.hasNext()) {
			Entry entry = it.next();
			if (now - entry.used <= IDLE) continue;
			release(entry);
			it.remove();
		}
	}

	private static void trim(Entry keep) {
		long now = Util.getMillis();
		while (bytes > BUDGET_BYTES) {
			Map.Entry<String, Entry> coldest = null;
			// Picks the least recently used entry that still has a texture, is not the one just
			// uploaded and was not used in the last two seconds.
			for (var candidate : TEXTURES.entrySet())
				if (candidate.getValue() != keep && candidate.getValue().id != null
						&& now - candidate.getValue().used > 2_000
						&& (coldest == null || candidate.getValue().used < coldest.getValue().used))
					coldest = candidate;
			// When every texture is that recent, the loop stops and the total can stay above the
			// budget.
			if (coldest == null) return;
			release(coldest.getValue());
			TEXTURES.remove(coldest.getKey());
		}
	}

	private static void release(Entry entry) {
		if (entry.id != null) Minecraft.getInstance().getTextureManager().release(entry.id);
		// Zeroing bytes afterwards means a second release of the same entry leaves the total
		// unchanged.
		bytes -= entry.bytes;
		entry.bytes = 0;
		entry.id = null;
		entry.texture = null;
	}

	@SubscribeEvent
	public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
		for (Entry entry : TEXTURES.values()) release(entry);
		TEXTURES.clear();
		bytes = 0;
	}
}
