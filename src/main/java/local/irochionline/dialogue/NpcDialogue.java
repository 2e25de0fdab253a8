/*
 * Runs a server-side action once a player finishes a dialogue shown on their client. open stores
 * one pending token and action per player and sends Open, with the pages joined by a separator
 * character. The client splits the text back into pages and shows the screen; its Complete reply
 * runs the action only if its token matches that player's pending token. Each new open replaces
 * the player's earlier pending entry, and cancel drops it.
 */
package local.irochionline.dialogue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import local.irochionline.dialogue.client.NpcDialogueScreen;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

public final class NpcDialogue {
  private static final char PAGE_SEPARATOR = 30;
  // The longest title and joined pages that Open carries.
  private static final int TITLE_MAX = 160;
  private static final int PAGES_MAX = 4096;
  /**
   * Starting from nanoTime makes tokens begin at a different value on each run, and
   * incrementAndGet gives each open a new one.
   */
  private static final AtomicLong TOKENS = new AtomicLong(System.nanoTime());
  private static final Map<UUID, Pending> PENDING = new HashMap<>();

  private static String clean(String text) {
    // A null text becomes empty, and separator characters turn into spaces, so page text cannot
    // add page breaks.
    return text == null ? "" : text.replace(PAGE_SEPARATOR, ' ').strip();
  }

  private static String limit(String text, int max) {
    return text.length() > max ? text.substring(0, max) : text;
  }

  private static List<String> split(String text) {
    // The -1 limit keeps trailing empty pages, so "a", separator, separator splits into ["a", "",
    // ""].
    return List.of(text.split(String.valueOf(PAGE_SEPARATOR), -1));
  }

  public static void register(RegisterPayloadHandlersEvent event) {
    var registrar = event.registrar("psc-ui-12");
    registrar.playToClient(Open.TYPE, Open.CODEC, (payload, context) -> {
      if (FMLEnvironment.dist == Dist.CLIENT)
        context.enqueueWork(() ->
            NpcDialogueScreen.open(payload.token(), payload.title(), split(payload.pages())));
    });
    registrar.playToServer(Complete.TYPE, Complete.CODEC, (payload, context) -> context.enqueueWork(() -> {
      if (!(context.player() instanceof ServerPlayer player) || player.hasDisconnected()
          || !player.isAlive())
        return;
      var pending = PENDING.get(player.getUUID());
      // A token from an earlier or cancelled dialogue does not match and is ignored.
      if (pending == null || pending.token() != payload.token())
        return;
      // The entry is removed before the action runs, so an action that opens a new dialogue keeps
      // its own pending entry.
      PENDING.remove(player.getUUID(), pending);
      pending.action().run();
    }));
  }

  public static void open(ServerPlayer player, String title, List<String> pages, Runnable action) {
    if (player == null || player.hasDisconnected() || pages == null || pages.isEmpty()
        || action == null)
      return;
    long token = TOKENS.incrementAndGet();
    // Replaces any earlier pending dialogue for this player, so that dialogue's Complete no longer
    // matches.
    PENDING.put(player.getUUID(), new Pending(token, action));
    PacketDistributor.sendToPlayer(player, new Open(
        token,
        limit(clean(title), TITLE_MAX),
        limit(String.join(String.valueOf(PAGE_SEPARATOR), pages.stream().map(NpcDialogue::clean).toList()), PAGES_MAX)));
  }

  /**
   * After this, a Complete from the player's open dialogue finds no pending entry and does
   * nothing.
   */
  public static void cancel(UUID player) {
    if (player != null)
      PENDING.remove(player);
  }

  public static void cancel(ServerPlayer player) {
    if (player != null)
      cancel(player.getUUID());
  }

  private record Pending(long token, Runnable action) {
  }

  private NpcDialogue() {
  }

  public record Open(long token, String title, String pages) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<Open> TYPE =
        new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("irochionline", "challenge_dialogue_open"));
    public static final StreamCodec<RegistryFriendlyByteBuf, Open> CODEC = new StreamCodec<>() {
      public Open decode(RegistryFriendlyByteBuf buf) {
        // These caps match the limits applied in open, and the read fails on a longer string.
        return new Open(buf.readVarLong(), buf.readUtf(TITLE_MAX), buf.readUtf(PAGES_MAX));
      }
      public void encode(RegistryFriendlyByteBuf buf, Open message) {
        buf.writeVarLong(message.token());
        buf.writeUtf(message.title(), TITLE_MAX);
        buf.writeUtf(message.pages(), PAGES_MAX);
      }
    };

    @Override
    public CustomPacketPayload.Type<Open> type() {
      return TYPE;
    }
  }

  public record Complete(long token) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<Complete> TYPE =
        new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("irochionline", "challenge_dialogue_complete"));
    public static final StreamCodec<RegistryFriendlyByteBuf, Complete> CODEC = new StreamCodec<>() {
      public Complete decode(RegistryFriendlyByteBuf buf) {
        return new Complete(buf.readVarLong());
      }
      public void encode(RegistryFriendlyByteBuf buf, Complete message) {
        buf.writeVarLong(message.token());
      }
    };

    @Override
    public CustomPacketPayload.Type<Complete> type() {
      return TYPE;
    }
  }

}
