/*
 * Pixelmon's server and the vanilla game mode in the example host: fill the client's copy of Dev's
 * party and PC (as Pixelmon's storage sync would), open the PC with Pixelmon's OpenScreenPacket,
 * set the mega items Dev has unlocked; and vanilla's part: give an item, /gamemode survival|creative.
 */
package example;

import java.awt.Color;
import java.math.BigDecimal;
import java.util.Arrays;

import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;
import com.pixelmonmod.pixelmon.storage.ClientData;
import com.pixelmonmod.pixelmon.api.storage.charms.CharmState;
import com.pixelmonmod.pixelmon.api.pokemon.PokemonFactory;
import com.pixelmonmod.pixelmon.api.pokemon.type.Type;
import com.pixelmonmod.pixelmon.api.storage.PlayerPartyStorage;
import com.pixelmonmod.pixelmon.api.storage.StoragePosition;
import com.pixelmonmod.pixelmon.client.gui.pc.PCScreen;
import com.pixelmonmod.pixelmon.client.storage.ClientStorageManager;
import com.pixelmonmod.pixelmon.comm.packetHandlers.OpenScreenPacket;
import com.pixelmonmod.pixelmon.enums.EnumGuiScreen;
import com.pixelmonmod.pixelmon.enums.EnumMegaItemsUnlocked;
import com.pixelmonmod.pixelmon.listener.EntityPlayerExtension;

import host.Host;
import io.netty.buffer.Unpooled;
import local.irochionline.mixin.PixelmonOpenScreenAccess;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public final class PixelmonServer {
    private PixelmonServer() {
    }

    public static void register(Host host) {
        // party <slot> <key:value...>: the Pokémon in Dev's party slot (keys as for hover, and health), or "none".
        host.calls.put("party", rest -> {
            String[] parts = rest.split("\\s+");
            int slot = Integer.parseInt(parts[0]);
            Pokemon pokemon = pokemon(host, Arrays.copyOfRange(parts, 1, parts.length));
            // Pixelmon's server keeps the party (its storage makes Dev the owner); its storage sync gives the client its copy.
            PlayerPartyStorage.of(host.server.player).set(new StoragePosition(-1, slot), pokemon);
            ClientStorageManager.party().set(new StoragePosition(-1, slot), pokemon);
            Host.log("[net] S->C pixelmon party " + slot + " " + String.join(" ", Arrays.copyOfRange(parts, 1, parts.length)));
        });
        // pc <box> <slot> <key:value...> fills a PC slot; pc open [box] opens the PC on that box.
        host.calls.put("pc", rest -> {
            String[] parts = rest.split("\\s+");
            if (parts[0].equals("open")) {
                open(host, parts.length > 1 ? Integer.parseInt(parts[1]) : 0);
                return;
            }
            StoragePosition position = new StoragePosition(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]));
            ClientStorageManager.openPC().set(position, pokemon(host, Arrays.copyOfRange(parts, 2, parts.length)));
            Host.log("[net] S->C pixelmon pc " + position + " " + String.join(" ", Arrays.copyOfRange(parts, 2, parts.length)));
        });
        // megaitems <None|Mega|Dynamax|Terastallize|All>: what Pixelmon has unlocked for Dev.
        host.calls.put("megaitems", rest -> EntityPlayerExtension.MEGA_ITEMS_UNLOCKED.put(host.server.player.getUUID(),
                EnumMegaItemsUnlocked.valueOf(rest.strip())));
        // charm <shiny|exp|catching|oval|mark> <AVAILABLE|ACTIVE|UNAVAILABLE>: Pixelmon's server gives Dev a charm (switched on, or
        // taken away), as its charm command does, and tells his client.
        host.calls.put("charm", rest -> {
            String[] parts = rest.strip().split("\\s+");
            EntityPlayerExtension.CHARMS.computeIfAbsent(host.server.player.getUUID(), id -> new java.util.HashMap<>())
                    .put(parts[0], CharmState.valueOf(parts[1]));
            Host.log("[net] S->C pixelmon charm " + parts[0] + " " + parts[1]);
        });
        // money <amount>: Pixelmon's server tells Dev's client his balance.
        host.calls.put("money", rest -> {
            ClientData.playerMoney = new BigDecimal(rest.strip());
            Host.log("[net] S->C pixelmon money " + ClientData.playerMoney);
        });
        // give <slot> <item> [count]: the server puts the item into Dev's inventory slot (0-8 the hotbar).
        host.calls.put("give", rest -> {
            String[] parts = rest.split("\\s+");
            ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(parts[1])), parts.length > 2 ? Integer.parseInt(parts[2]) : 1);
            host.server.player.getInventory().setItem(Integer.parseInt(parts[0]), stack.copy());
            host.minecraft.player.getInventory().setItem(Integer.parseInt(parts[0]), stack);
        });
        host.server.commands.put("gamemode", (player, line) -> {
            boolean creative = line.endsWith("creative");
            player.instabuild = creative;
            host.minecraft.player.instabuild = creative;
            Host.log("[server] " + player.getScoreboardName() + " is in " + (creative ? "creative" : "survival") + " mode");
        });
    }

    /** The Pokémon the pairs describe; the types it names join the client's synced type registry. */
    static Pokemon pokemon(Host host, String... pairs) {
        if (pairs.length == 0 || pairs[0].equals("none")) {
            return null;
        }
        RegistryAccess registries = host.minecraft.level.registryAccess();
        for (String pair : pairs) {
            if (pair.startsWith("types:")) {
                for (String type : pair.substring(6).split(",")) {
                    ResourceKey<Type> key = ResourceKey.create(Type.FIRE.registryKey(), ResourceLocation.fromNamespaceAndPath("pixelmon", type));
                    if (registries.holder(key).isEmpty()) {
                        registries.register(key, new Type(type, Color.GRAY));
                    }
                }
            }
        }
        return PokemonFactory.create(Host.stack("pokemon", pairs).get(DataComponents.CUSTOM_DATA).copyTag().getCompound("Pokemon"), registries);
    }

    /** Pixelmon's server opens the PC: the packet crosses as bytes and the client opens the screen it names. */
    private static void open(Host host, int box) {
        FriendlyByteBuf buffer = new FriendlyByteBuf(Unpooled.buffer());
        new OpenScreenPacket(EnumGuiScreen.PC, box).encode(buffer);
        OpenScreenPacket packet = new OpenScreenPacket();
        packet.decode(buffer);
        PixelmonOpenScreenAccess access = (PixelmonOpenScreenAccess) packet;
        Host.log("[net] S->C pixelmon OpenScreenPacket " + access.ui$gui() + " " + Arrays.toString(access.ui$data()));
        if (access.ui$gui() == EnumGuiScreen.PC) {
            host.minecraft.setScreen(new PCScreen(new StoragePosition(access.ui$data()[0], 0)));
        }
    }
}
