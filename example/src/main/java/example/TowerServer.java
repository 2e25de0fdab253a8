/*
 * The game server's part in the tower: tower mobs beside Dev (Mobs.spawn, the client gets a copy of each),
 * Pixelmon's move data the essences' skills and the mobs' moves are cast with, duels (Duel.pair) with another player,
 * and Minecraft's /effect for Dev.
 */
package example;

import java.awt.Color;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.MapCodec;

import com.pixelmonmod.pixelmon.api.battles.AttackCategory;
import com.pixelmonmod.pixelmon.api.battles.attack.AttackRegistry;
import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;
import com.pixelmonmod.pixelmon.api.pokemon.PokemonFactory;
import com.pixelmonmod.pixelmon.api.pokemon.type.Type;
import com.pixelmonmod.pixelmon.battles.attacks.ImmutableAttack;
import com.pixelmonmod.pixelmon.entities.pixelmon.PixelmonEntity;

import host.Host;
import local.irochibattle.epicfight.api.animation.types.AttackAnimation;
import local.irochibattle.epicfight.api.event.EpicFightEventHooks;
import local.irochibattle.epicfight.api.event.types.animation.AttackPhaseEndEvent;
import local.irochibattle.epicfight.world.capabilities.EpicFightCapabilities;
import local.irochibattle.epicfight.world.capabilities.entitypatch.LivingEntityPatch;
import local.irochibattle.field.Duel;
import local.irochibattle.field.Mobs;
import local.irochibattle.field.Tower;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.ConditionalEffect;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.item.enchantment.effects.EnchantmentEntityEffect;
import net.minecraft.world.phys.Vec3;

public final class TowerServer {
    private TowerServer() {
    }

    /** The player Dev duels, once `duel <name>` brought one. */
    private static ServerPlayer rival;

    @SuppressWarnings("unchecked")
    public static void register(Host host) {
        // Dev charges with an item (a spear): charge <item> <ticks> <blocks a tick>.
        host.calls.put("charge", rest -> {
            String[] f = rest.strip().split("\\s+");
            Host.log("[server] Dev charged with " + charge(host, f[0], Integer.parseInt(f[1]), Double.parseDouble(f[2])));
        });
        // The game server's duels: duel <name> (another player six blocks ahead of Dev, paired with Dev), duel hit (they hit Dev), duel health, duel end (the rival leaves).
        host.calls.put("duel", rest -> {
            ServerPlayer dev = host.server.player;
            switch (rest.strip()) {
                case "health" -> Host.log("[server] " + rival.getScoreboardName() + " health " + rival.getHealth());
                case "hit" -> {
                    boolean harms = rival.canHarmPlayer(dev) && dev.hurt(dev.level().damageSources().mobAttack(rival), 2f);
                    Host.log("[server] " + rival.getScoreboardName() + " hits Dev: " + (harms ? "health " + dev.getHealth() + " of " + dev.getMaxHealth()
                            + String.format(Locale.ROOT, ", knocked back %.2f", dev.getDeltaMovement().horizontalDistance()) : "no harm"));
                }
                case "end" -> {
                    Duel.clear(dev);
                    Duel.clear(rival);
                    // The rival leaves the server.
                    host.server.getPlayerList().players.remove(rival);
                    rival.discard();
                    Host.log("[server] duel ended: Dev may harm " + rival.getScoreboardName() + " " + dev.canHarmPlayer(rival));
                }
                default -> {
                    rival = new ServerPlayer(dev.serverLevel(), UUID.nameUUIDFromBytes(rest.strip().getBytes()), rest.strip());
                    rival.server = host.server;
                    // Every server player has a connection: the rival's, as NeoForge's fake players' does, drops what it is sent.
                    new net.minecraft.server.network.ServerGamePacketListenerImpl(host.server, rival) {
                        @Override
                        public void send(net.minecraft.network.protocol.Packet<?> packet, net.minecraft.network.PacketSendListener listener) {
                        }
                    };
                    rival.moveTo(dev.getX(), dev.getY(), dev.getZ() + 6);
                    dev.level().addFreshEntity(rival);
                    host.server.getPlayerList().players.add(rival);
                    // Dev's client sees him: it makes his copy (another player's, same id) as his tracker sends him.
                    RemotePlayer copy = new RemotePlayer(host.minecraft.level, new GameProfile(rival.getUUID(), rival.getScoreboardName()));
                    copy.setId(rival.getId());
                    copy.moveTo(rival.getX(), rival.getY(), rival.getZ());
                    host.minecraft.level.addEntity(copy);
                    dev.serverLevel().getChunkSource().chunkMap.serverEntity(rival).addPairing(dev);
                    Duel.pair(dev, rival);
                    Host.log("[server] duel Dev and " + rival.getScoreboardName() + ": Dev fights " + Tower.fights(dev)
                            + ", may harm " + dev.canHarmPlayer(rival));
                }
            }
        });
        // Dev raises a shield in his off hand (the use key: the server's use of it), or lowers it: guard, guard none.
        host.calls.put("guard", rest -> {
            ServerPlayer dev = host.server.player;
            if (rest.strip().equals("none")) {
                dev.stopUsingItem();
            } else {
                dev.setItemSlot(EquipmentSlot.OFFHAND, new ItemStack(Items.SHIELD));
                Items.SHIELD.use(dev.level(), dev, InteractionHand.OFF_HAND);
            }
            Host.log("[server] Dev " + (dev.isUsingItem() ? "raised" : "lowered") + " his shield");
        });
        // Minecraft's /effect give <target> <effect> [seconds] [amplifier] and /effect clear <target> <effect>, for Dev (by name) or an
        // entity (by id) as /kill takes them: the effect is an id in the effect registry.
        host.server.commands.put("effect", (player, line) -> {
            String[] f = line.split(" ");
            LivingEntity target = f[2].equals(player.getScoreboardName()) ? player : (LivingEntity) player.level().getEntity(Integer.parseInt(f[2]));
            Holder<MobEffect> effect = BuiltInRegistries.MOB_EFFECT.getHolder(ResourceKey.create(Registries.MOB_EFFECT, ResourceLocation.parse(f[3])))
                    .orElseThrow(() -> new IllegalArgumentException("unknown effect " + f[3]));
            if (f[1].equals("clear")) {
                Host.log(target.removeEffect(effect) ? "[server] Removed effect " + effect.value() + " from " + f[2]
                        : "[server] Unable to remove effect (target doesn't have the effect)");
                return;
            }
            target.addEffect(new MobEffectInstance(effect, f.length > 4 ? Integer.parseInt(f[4]) * 20 : 600, f.length > 5 ? Integer.parseInt(f[5]) : 0, false, true, true));
            Host.log("[server] Applied effect " + effect.value() + " to " + f[2] + ": absorption " + target.absorptionAmount);
        });
        // A mob blows itself up where it stands (a self-destruct): explode <entity> <radius>; then Dev's health.
        host.calls.put("explode", rest -> {
            String[] f = rest.strip().split("\\s+");
            ServerPlayer dev = host.server.player;
            net.minecraft.world.entity.Entity mob = dev.level().getEntity(Integer.parseInt(f[0]));
            dev.level().explode(mob, mob.getX(), mob.getY(), mob.getZ(), Float.parseFloat(f[1]));
            Host.log("[server] entity " + f[0] + " exploded: Dev's health " + dev.getHealth() + " of " + dev.getMaxHealth());
        });
        // Dev's food: food [level] (the server sets his food level, then logs it), eat <nutrition> <saturation> (he eats a cod of those values).
        host.calls.put("food", rest -> {
            FoodData food = host.server.player.getFoodData();
            if (!rest.isBlank()) food.setFoodLevel(Integer.parseInt(rest.strip()));
            Host.log(String.format("[server] Dev food %d saturation %.1f exhaustion %.3f", food.getFoodLevel(), food.getSaturationLevel(), food.getExhaustionLevel()));
        });
        host.calls.put("eat", rest -> {
            String[] f = rest.strip().split("\\s+");
            ServerPlayer dev = host.server.player;
            ItemStack cod = new ItemStack(Items.COD);
            cod.set(DataComponents.FOOD, new FoodProperties(Integer.parseInt(f[0]), Float.parseFloat(f[1]), false, 1.6F, Optional.empty(), List.of()));
            dev.eat(dev.level(), cod, cod.get(DataComponents.FOOD));
            host.calls.get("food").accept("");
        });
        registerSpears(host);
    }

    /** Dev, holding the item, runs ahead at the speed (blocks a tick) for that many ticks with the use key down, as the server ticks it. */
    static String charge(Host host, String item, int ticks, double speed) {
        ServerPlayer dev = host.server.player;
        ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(item)));
        dev.setItemInHand(InteractionHand.MAIN_HAND, stack);
        stack.getItem().use(dev.level(), dev, InteractionHand.MAIN_HAND);
        Vec3 run = dev.getLookAngle().multiply(1, 0, 1).normalize().scale(speed);
        for (int tick = 0; tick < ticks && dev.isUsingItem(); tick++) {
            // His client's step, which the server takes (and knows the movement by).
            dev.connection.handleMovePlayer(new net.minecraft.network.protocol.game.ServerboundMovePlayerPacket(dev.getX() + run.x, dev.getY(), dev.getZ() + run.z, true));
            host.tick(1);
            stack.getItem().onUseTick(dev.level(), dev, stack, stack.getUseDuration(dev) - tick - 1);
        }
        stack.getItem().onStopUsing(stack, dev, 0);
        dev.stopUsingItem();
        dev.setDeltaMovement(Vec3.ZERO);
        return BuiltInRegistries.ITEM.getKey(stack.getItem()) + " at " + String.format("%.1f %.1f %.1f", dev.getX(), dev.getY(), dev.getZ());
    }

    /** A tower mob of the species that many blocks ahead of Dev, in Dev's level; its entity id (-1: none). */
    static int mob(Host host, String species, int level, double ahead) {
        ServerPlayer dev = host.server.player;
        Pokemon pokemon = PokemonFactory.create(Host.stack("pokemon", "species:" + species, "level:" + level)
                .get(DataComponents.CUSTOM_DATA).copyTag().getCompound("Pokemon"), dev.level().registryAccess());
        int id = Mobs.spawn(dev.serverLevel(), dev.getX(), dev.getY(), dev.getZ() + ahead, 180f, pokemon, species, false, 1);
        if (id >= 0 && dev.level().getEntity(id) instanceof PixelmonEntity body) {
            FieldServer.mirror(host, body);
        }
        return id;
    }

    /** Pixelmon's data for a move: move <Name_With_Underscores> <type> <physical|special|status> <power> [contact]. */
    static String move(Host host, String[] f) {
        ResourceKey<Type> key = ResourceKey.create(Type.FIRE.registryKey(), ResourceLocation.fromNamespaceAndPath("pixelmon", f[2]));
        Holder<Type> type = null;
        // The type registry is synced: the server's and the client's registries both hold it.
        for (RegistryAccess access : new RegistryAccess[] {host.minecraft.level.registryAccess(), host.server.registryAccess()}) {
            type = access.holder(key).orElseGet(() -> access.register(key, new Type(f[2], Color.GRAY)));
            ResourceKey<Registry<Type>> root = ResourceKey.createRegistryKey(key.registry());
            Registry<Type> types = access.registry(root).orElseGet(Registry::new);
            access.registries.put(root, types);
            if (types.get(key.location()) == null) {
                types.register(key, type.value());
            }
        }
        String name = f[1].replace('_', ' ');
        AttackRegistry.MOVES.put(name.toLowerCase(Locale.ROOT), new ImmutableAttack(name, type,
                AttackCategory.valueOf(f[3].toUpperCase(Locale.ROOT)), Integer.parseInt(f[4]), 100, 10, f.length > 5));
        return name;
    }

    /** Spears' extras: enchant <enchantment> <level> (from its data file) on Dev's held item; jab (an Epic Fight attack phase with it ends). */
    @SuppressWarnings("unchecked")
    static void registerSpears(Host host) {
        host.calls.put("enchant", rest -> {
            String[] f = rest.strip().split("\\s+");
            ServerPlayer dev = host.server.player;
            ResourceLocation id = ResourceLocation.parse(f[0]);
            JsonObject json;
            try (InputStream in = TowerServer.class.getClassLoader().getResourceAsStream("data/" + id.getNamespace() + "/enchantment/" + id.getPath() + ".json")) {
                json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            Set<EquipmentSlot> slots = EnumSet.noneOf(EquipmentSlot.class);
            json.getAsJsonArray("slots").forEach(slot -> slots.add(EquipmentSlot.valueOf(slot.getAsString().toUpperCase(Locale.ROOT))));
            Enchantment enchantment = new Enchantment(slots);
            // Each effect component lists conditional effects; an effect's type names its codec in the registry.
            for (Map.Entry<String, JsonElement> component : json.getAsJsonObject("effects").entrySet()) {
                List<ConditionalEffect<EnchantmentEntityEffect>> list = new ArrayList<>();
                for (JsonElement entry : component.getValue().getAsJsonArray()) {
                    JsonObject effect = entry.getAsJsonObject().getAsJsonObject("effect");
                    MapCodec<? extends EnchantmentEntityEffect> codec = (MapCodec<? extends EnchantmentEntityEffect>) host.registries
                            .get(Registries.ENCHANTMENT_ENTITY_EFFECT_TYPE.location()).get(ResourceLocation.parse(effect.get("type").getAsString()));
                    list.add(new ConditionalEffect<>(codec.codec().parse(JsonOps.INSTANCE, effect).getOrThrow(), Optional.empty()));
                }
                enchantment.setEffects((DataComponentType<List<ConditionalEffect<EnchantmentEntityEffect>>>) host.registries
                        .get(Registries.ENCHANTMENT_EFFECT_COMPONENT_TYPE.location()).get(ResourceLocation.parse(component.getKey())), list);
            }
            ItemStack stack = dev.getMainHandItem();
            stack.set(DataComponents.ENCHANTMENTS, new ItemEnchantments(Map.of(Holder.direct(enchantment), Integer.parseInt(f[1]))));
            Host.log("[server] " + BuiltInRegistries.ITEM.getKey(stack.getItem()) + " enchanted with " + id + " " + f[1]);
        });
        host.calls.put("raise", rest -> raise(host, rest.strip()));
        host.calls.put("jab", rest -> {
            ServerPlayer dev = host.server.player;
            Vec3 from = dev.position();
            // Epic Fight: phase 0 of Dev's attack animation with the held item ends.
            EpicFightEventHooks.Animation.ATTACK_PHASE_END.post(new AttackPhaseEndEvent(
                    EpicFightCapabilities.getEntityPatch(dev, LivingEntityPatch.class), JAB, 0));
            Vec3 motion = dev.getDeltaMovement();
            dev.moveTo(dev.getX() + motion.x, dev.getY() + motion.y, dev.getZ() + motion.z);
            dev.setDeltaMovement(Vec3.ZERO);
            Host.log(String.format("[server] Dev jabbed and moved %.2f blocks", dev.position().distanceTo(from)));
        });
    }

    /** Dev holds the item (the server's inventory and his client's) and his client keeps its use key down (raise <item>), or lets go (raise none). */
    static void raise(Host host, String item) {
        LocalPlayer player = host.minecraft.player;
        if (item.equals("none")) {
            player.stopUsingItem();
            return;
        }
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(item))));
        // The server's inventory holds it too, or its next sync would take it from the client.
        host.server.player.setItemInHand(InteractionHand.MAIN_HAND, player.getMainHandItem().copy());
        player.getMainHandItem().getItem().use(host.minecraft.level, player, InteractionHand.MAIN_HAND);
    }

    /** The Epic Fight attack animation of a jab (one phase). */
    private static final AttackAnimation JAB = new AttackAnimation("biped/combat/spear_auto1", 1);
}
