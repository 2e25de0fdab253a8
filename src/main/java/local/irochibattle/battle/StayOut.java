/*
 * remember queues a party Pokémon with the player's dimension, a spot and a yaw. Each tick, newly
 * spawned Pokémon in SETTLING are first held in place with zero velocity until their countdown
 * runs out or they enter a battle, and then their earlier no-AI flag is restored. Next, each
 * PENDING entry is dropped, kept waiting, or spawned exactly once. It is dropped if the player is
 * offline, has changed dimension, or the Pokémon is missing or fainted. It waits while the player
 * is in a battle or the Pokémon is already out.
 */
package local.irochibattle.battle;

import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;
import com.pixelmonmod.pixelmon.api.storage.StorageProxy;
import com.pixelmonmod.pixelmon.battles.BattleRegistry;
import com.pixelmonmod.pixelmon.entities.pixelmon.PixelmonEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * 전투가 끝난 뒤, 기억해 둔 자리에 파티 포켓몬을 다시 내보냅니다.
 *
 * <p>내보낸 포켓몬은 잠시 AI를 멈추고 제자리에 붙잡아 두어 안정시킵니다.
 */
public final class StayOut {
    /** 내보낼 수 있을 때까지 기다리는 최대 틱 수입니다. */
    private static final int GIVE_UP_TICKS = 100;
    /** 내보낸 포켓몬의 AI를 멈춰 두는 틱 수입니다. */
    private static final int SETTLE_TICKS = 100;

    /**
     * waited counts the ticks this entry has spent blocked by a battle or by the Pokémon already
     * being out.
     */
    private static final class Pending {
        final UUID player;
        final UUID pokemon;
        final ResourceKey<Level> dimension;
        final Vec3 spot;
        final float yaw;
        int waited;

        Pending(UUID player, UUID pokemon, ResourceKey<Level> dimension, Vec3 spot, float yaw) {
            this.player = player;
            this.pokemon = pokemon;
            this.dimension = dimension;
            this.spot = spot;
            this.yaw = yaw;
        }
    }

    /**
     * hadNoAi holds the no-AI flag from before spawning, so releasing the entity puts it back as
     * it was.
     */
    private static final class Settling {
        final PixelmonEntity entity;
        final boolean hadNoAi;
        int left = SETTLE_TICKS;

        Settling(PixelmonEntity entity, boolean hadNoAi) {
            this.entity = entity;
            this.hadNoAi = hadNoAi;
        }
    }

    private static final List<Pending> PENDING = new ArrayList<>();
    private static final List<Settling> SETTLING = new ArrayList<>();

    private StayOut() {
    }

    static void remember(ServerPlayer player, UUID pokemon, Vec3 spot, float yaw) {
        PENDING.add(new Pending(player.getUUID(), pokemon, player.level().dimension(), spot, yaw));
    }

    /** 안정 중인 포켓몬을 붙잡아 두고, 기다리는 포켓몬을 내보냅니다. */
    static void tick(MinecraftServer server) {
        for (var iterator = SETTLING.iterator(); iterator.hasNext(); ) {
            Settling settling = iterator.next();
            PixelmonEntity pokemon = settling.entity;
            // A removed entity is dropped without restoring its flag, because nothing is left to
            // restore it on.
            if (pokemon.isRemoved()) {
                iterator.remove();
                continue;
            }
            // left is decremented before the check, so from 100 the entity is held on 99 calls and
            // released on the 100th, or sooner if it joins a battle.
            if (--settling.left <= 0 || pokemon.battleController != null) {
                iterator.remove();
                pokemon.setNoAi(settling.hadNoAi);
                continue;
            }
            pokemon.setDeltaMovement(Vec3.ZERO);
            pokemon.setOnGround(true);
        }

        if (PENDING.isEmpty()) return;
        for (var iterator = PENDING.iterator(); iterator.hasNext(); ) {
            Pending pending = iterator.next();
            ServerPlayer player = server.getPlayerList().getPlayer(pending.player);
            // A player who has gone offline or moved to another dimension cancels the spawn for
            // good instead of having it wait.
            if (player == null || player.level().dimension() != pending.dimension) {
                iterator.remove();
                continue;
            }
            Pokemon pokemon = StorageProxy.getPartyNow(player).find(pending.pokemon);
            if (pokemon == null || pokemon.getHealth() <= 0) {
                iterator.remove(); // 파티에 없거나 기절한 포켓몬은 내보내지 않습니다.
                continue;
            }
            // The check runs before waited is increased, so an entry blocked every tick is dropped
            // on its 101st blocked tick.
            if (BattleRegistry.getBattle(player) != null || pokemon.getPixelmonEntity().isPresent()) {
                // 전투 중이거나 이미 나와 있으면 기다리다가 시간이 지나면 포기합니다.
                if (++pending.waited > GIVE_UP_TICKS) iterator.remove();
                continue;
            }
            // 내보내기는 한 번만 시도합니다.
            iterator.remove();

            PixelmonEntity entity = pokemon.getOrCreatePixelmon(player.level(),
                    pending.spot.x, pending.spot.y, pending.spot.z, pending.yaw, 0.0F);
            if (entity == null) continue;
            // The flag is read before setNoAi(true), so the value saved is the entity's own.
            boolean hadNoAi = entity.isNoAi();
            entity.setYBodyRot(pending.yaw);
            entity.setYHeadRot(pending.yaw);
            entity.setNoAi(true);
            entity.setOnGround(true);
            BattleStaging.quiet(entity);
            // Only an entity the level accepted is tracked for settling.
            if (player.level().addFreshEntity(entity)) {
                SETTLING.add(new Settling(entity, hadNoAi));
            }
        }
    }
}
