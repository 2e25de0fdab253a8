/*
 * Builds a creative tab whose contents are a list of item stacks sent by the server. The Catalog
 * payload carries that list to the client, where its handler passes the stacks to the client
 * class, which stores them here through received. The tab's icon and display callbacks read the
 * shared volatile field each time they run.
 */
package local.irochionline.creative;

import java.util.List;

import local.irochionline.creative.client.ServerItemsClient;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackLinkedSet;
import net.minecraft.world.item.Items;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

@EventBusSubscriber(modid = "irochionline")
public final class ServerItems {
  /**
   * Cap on the number of Catalog entries, applied by the list codec.
   */
  public static final int MAX = 4096;
  private static final DeferredRegister<CreativeModeTab> TABS = DeferredRegister
      .create(Registries.CREATIVE_MODE_TAB, "irochionline");
  /**
   * Swapped as a whole rather than changed in place, so a reader sees either the old list or the
   * new one; volatile makes the new list visible to other threads.
   */
  private static volatile List<ItemStack> received = List.of();
  public static final DeferredHolder<CreativeModeTab, CreativeModeTab> TAB = TABS.register(
      "server_items",
      () -> CreativeModeTab.builder()
          .title(Component.translatable("itemGroup.irochionline.server_items"))
          .icon(() -> received.isEmpty() ? new ItemStack(Items.PAPER) : received.get(0).copyWithCount(1))
          .displayItems((parameters, output) -> {
            // Duplicates are judged by item type and components, so received [stone, stone, dirt]
            // shows stone and then dirt, each with count 1; empty stacks are skipped.
            var seen = ItemStackLinkedSet.createTypeAndComponentsSet();
            for (var stack : received)
              if (!stack.isEmpty() && seen.add(stack))
                output.accept(stack.copyWithCount(1));
          }).build());

  public static void register(IEventBus bus) { TABS.register(bus); }
  /**
   * List.copyOf keeps later changes to the caller's list out of the tab and throws on a null list
   * or null elements.
   */
  public static void received(List<ItemStack> list) { received = List.copyOf(list); }

  public record Catalog(List<ItemStack> stacks) implements CustomPacketPayload {
    public static final Type<Catalog> TYPE =
        new Type<>(ResourceLocation.fromNamespaceAndPath("irochionline", "server_items"));
    public static final StreamCodec<RegistryFriendlyByteBuf, Catalog> CODEC =
        ItemStack.STREAM_CODEC.apply(ByteBufCodecs.list(MAX)).map(Catalog::new, Catalog::stacks);
    @Override public Type<Catalog> type() { return TYPE; }
  }

  @SubscribeEvent
  public static void payloads(RegisterPayloadHandlersEvent event) {
    // The handler runs client code only on the client dist, and enqueueWork moves it onto the main
    // thread.
    event.registrar("psc-ui-12").optional().playToClient(Catalog.TYPE, Catalog.CODEC,
        (payload, context) -> {
          if (FMLEnvironment.dist == Dist.CLIENT)
            context.enqueueWork(() -> ServerItemsClient.accept(payload.stacks()));
        });
  }

  private ServerItems() {
  }
}
