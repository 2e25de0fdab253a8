/*
 * Defines the text tag that places an image in a chat line, the three network payloads that move
 * image bytes, and their handler registration. A tag is a literal `<id>:<w>x<h>` rendered in
 * IMAGE_FONT; marker builds it and find reads it back through parse. Uploaded parts and fetch
 * requests are passed to whatever Server is in the static field, and Image payloads go to
 * ChatImageRows on the client.
 */
package local.irochionline.screen;

import java.util.Optional;

import local.irochionline.client.ChatImageRows;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Chat images. A Component styled with {@link #IMAGE_FONT} carries the image id and size;
 *  uploads reach the server in parts and images are sent back to clients whole. */
@EventBusSubscriber(modid = "irochionline")
public final class ChatImages {
  private ChatImages() {}

  /**
   * Read by the network handlers on the server's main thread; volatile so a handler sees a handler
   * installed or cleared from another thread.
   */
  public static volatile Server server;

  /** Server-side handler for uploaded parts and fetch requests; null until one is installed. */
  public interface Server {
    void part(ServerPlayer sender, Part part);
    void fetch(ServerPlayer requester, String id);
  }

  /** Font of the image tag {@code <id>:<w>x<h>}; a Style carrying it marks the tag. */
  public static final ResourceLocation IMAGE_FONT =
      ResourceLocation.fromNamespaceAndPath("irochionline", "chatimg");

  public static final int ROWS = 4;

  /** Bytes per uploaded part, maximum part count and maximum image size in bytes. */
  public static final int PART = 30_000;
  public static final int MAX_PARTS = 64;
  public static final int MAX_FILE = 1_000_000;

  /** The tag Component for an image. */
  public static Component marker(Ref ref) {
    return Component.literal(ref.id() + ":" + ref.width() + "x" + ref.height())
        .withStyle(s -> s.withFont(IMAGE_FONT));
  }

  /** The first image tag anywhere in a line ({@code FormattedText} walk), or null. */
  public static Ref find(FormattedText text) {
    // visit stops at the first non-empty Optional, so a styled run that fails to parse yields
    // empty and the walk goes on to later runs.
    return text.visit((style, content) ->
        IMAGE_FONT.equals(style.getFont()) ? Optional.ofNullable(parse(content)) : Optional.empty(),
        Style.EMPTY).orElse(null);
  }

  /**
   * Example: 32 hex chars then ":64x32" gives Ref(id, 64, 32). "id:64x" fails because parseInt("")
   * throws, and "id:0x5" or a negative size gives null. When there is no colon, indexOf searches
   * from 0, but the colon < 0 test still rejects it.
   */
  private static Ref parse(String content) {
    int colon = content.indexOf(':');
    int x = content.indexOf('x', colon + 1);
    if (colon < 0 || x < 0) return null;
    String id = content.substring(0, colon);
    if (!Ref.validId(id)) return null;
    try {
      int w = Integer.parseInt(content.substring(colon + 1, x));
      int h = Integer.parseInt(content.substring(x + 1));
      return w > 0 && h > 0 ? new Ref(id, w, h) : null;
    } catch (NumberFormatException e) {
      return null;
    }
  }

  /** Parsed tag. */
  public record Ref(String id, int width, int height) {
    /**
     * Needs exactly 32 characters, each a lowercase hex digit, so uppercase hex is rejected. Fetch
     * and Image cap their id strings at the same 32 characters.
     */
    public static boolean validId(String id) {
      return id != null && id.length() == 32
          && id.chars().allMatch(c -> c >= '0' && c <= '9' || c >= 'a' && c <= 'f');
    }
  }

  /**
   * One upload part: data is capped at PART bytes and text at 256 characters by the codec. Part
   * and count are handed to Server.part unchecked.
   */
  public record Part(int upload, int index, int count, String text, byte[] data) implements CustomPacketPayload {
    public static final Type<Part> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath("irochionline", "chat_image_part"));
    public static final StreamCodec<RegistryFriendlyByteBuf, Part> CODEC = StreamCodec.composite(
        ByteBufCodecs.VAR_INT, Part::upload, ByteBufCodecs.VAR_INT, Part::index,
        ByteBufCodecs.VAR_INT, Part::count, ByteBufCodecs.stringUtf8(256), Part::text,
        ByteBufCodecs.byteArray(PART), Part::data, Part::new);
    @Override public Type<Part> type() { return TYPE; }
  }

  /**
   * Asks the server for the bytes of one image id.
   */
  public record Fetch(String id) implements CustomPacketPayload {
    public static final Type<Fetch> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath("irochionline", "chat_image_fetch"));
    public static final StreamCodec<RegistryFriendlyByteBuf, Fetch> CODEC = StreamCodec.composite(
        ByteBufCodecs.stringUtf8(32), Fetch::id, Fetch::new);
    @Override public Type<Fetch> type() { return TYPE; }
  }

  /**
   * A whole image sent to a client; the codec refuses data longer than MAX_FILE bytes.
   */
  public record Image(String id, byte[] data) implements CustomPacketPayload {
    public static final Type<Image> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath("irochionline", "chat_image"));
    public static final StreamCodec<RegistryFriendlyByteBuf, Image> CODEC = StreamCodec.composite(
        ByteBufCodecs.stringUtf8(32), Image::id,
        ByteBufCodecs.byteArray(MAX_FILE), Image::data, Image::new);
    @Override public Type<Image> type() { return TYPE; }
  }

  /**
   * All three payloads are registered as optional, so a peer without them can still connect.
   */
  @SubscribeEvent
  public static void register(RegisterPayloadHandlersEvent event) {
    event.registrar("psc-ui-16").optional()
        .playToServer(Part.TYPE, Part.CODEC, (p, ctx) -> ctx.enqueueWork(() -> {
          Server s = server;
          if (s != null && ctx.player() instanceof ServerPlayer sp) s.part(sp, p);
        }));
    event.registrar("psc-ui-16").optional()
        .playToServer(Fetch.TYPE, Fetch.CODEC, (p, ctx) -> ctx.enqueueWork(() -> {
          Server s = server;
          if (s != null && ctx.player() instanceof ServerPlayer sp) s.fetch(sp, p.id());
        }));
    // The payload handler itself runs on the network thread, and only the received call is
    // deferred to the main thread.
    event.registrar("psc-ui-16").optional()
        .playToClient(Image.TYPE, Image.CODEC, (p, ctx) -> {
          // Only hand the image to the client-side rows when running on the client.
          if (FMLEnvironment.dist == Dist.CLIENT)
            ctx.enqueueWork(() -> ChatImageRows.received(p.id(), p.data()));
        });
  }
}
