/*
 * Draws field combat effects by sending particles only to the players the chunk map lists for the
 * chunk at each effect's position, using the long-distance flag. trail picks a particle from the
 * species or model name and spaces it along a line. burrow scatters dirt around a point, and fall
 * stacks falling stone layers.
 */
package local.irochibattle.field;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

/** 코드로 그리는 공격과 이동의 잔상 파티클. */
final class FieldFx {
    private FieldFx() {
    }

    static void trail(ServerLevel level, String species, String model, Vec3 from, Vec3 to) {
        ParticleOptions particle = particle(species, model);
        List<ServerPlayer> near = near(level, from);
        Vec3 delta = to.subtract(from);
        // Spacing is about 0.35 blocks; a 2-block line gives ceil(5.71) = 6 steps and 7 particles,
        // counting both ends. A zero-length line still gets one step and two particles.
        int steps = Math.max(1, (int) Math.ceil(delta.length() / 0.35D));
        for (int i = 0; i <= steps; i++) {
            send(level, near, particle, from.add(delta.scale(i / (double) steps)), 1, 0.04D, 0.04D, 0.04D, 0.0D);
        }
    }

    /** 흙 파티클을 주변에 흩뿌린다. */
    static void burrow(ServerLevel level, Vec3 at, double radius) {
        send(level, near(level, at),
                new BlockParticleOption(ParticleTypes.BLOCK, Blocks.DIRT.defaultBlockState()),
                at.add(0.0D, 0.2D, 0.0D), 24, Math.max(0.3D, radius), 0.15D, Math.max(0.3D, radius), 0.1D);
    }

    /** 위에서 아래로 돌 파티클을 여러 층 뿌린다. */
    static void fall(ServerLevel level, Vec3 target, double radius) {
        BlockParticleOption stone = new BlockParticleOption(ParticleTypes.BLOCK, Blocks.STONE.defaultBlockState());
        List<ServerPlayer> near = near(level, target);
        // Six layers run from 3.0 down to 0.5 blocks above the target, in steps of 0.5, with the
        // spread tied to the radius.
        for (int i = 0; i < 6; i++) {
            send(level, near, stone, target.add(0.0D, 3.0D - i * 0.5D, 0.0D),
                    4, radius * 0.4D, 0.1D, radius * 0.4D, 0.0D);
        }
    }

    private static List<ServerPlayer> near(ServerLevel level, Vec3 at) {
        // Players are chosen by the chunk holding the point, so a long trail is seen by the
        // players at its start.
        return level.getChunkSource().chunkMap.getPlayers(new ChunkPos(BlockPos.containing(at)), false);
    }

    private static void send(ServerLevel level, List<ServerPlayer> players, ParticleOptions particle, Vec3 at,
                             int count, double spreadX, double spreadY, double spreadZ, double speed) {
        for (ServerPlayer player : players) {
            level.sendParticles(player, particle, true, at.x, at.y, at.z, count, spreadX, spreadY, spreadZ, speed);
        }
    }

    private static ParticleOptions particle(String species, String model) {
        // The species name is matched without regard to case and overrides the model.
        if ("Will-O-Wisp".equalsIgnoreCase(species)) {
            return ParticleTypes.SOUL_FIRE_FLAME;
        }
        // A null model counts as normal and, like any unlisted model, falls back to crit
        // particles.
        return switch (model == null ? "normal" : model) {
            case "fire" -> ParticleTypes.FLAME;
            case "flying" -> ParticleTypes.CLOUD;
            case "ground" -> new BlockParticleOption(ParticleTypes.BLOCK, Blocks.MUD.defaultBlockState());
            case "rock" -> new BlockParticleOption(ParticleTypes.BLOCK, Blocks.STONE.defaultBlockState());
            case "ice" -> ParticleTypes.SNOWFLAKE;
            case "water" -> ParticleTypes.SPLASH;
            case "ghost" -> ParticleTypes.SOUL;
            case "poison" -> ParticleTypes.WITCH;
            case "dragon" -> ParticleTypes.DRAGON_BREATH;
            case "bug" -> ParticleTypes.SPORE_BLOSSOM_AIR;
            default -> ParticleTypes.CRIT;
        };
    }
}
