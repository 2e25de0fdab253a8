/*
 * The game server's map hand-in (MapSourceSync.Server), as the host plays it: each asked chunk of
 * the host's level is answered with its surface packed as map colours (one byte a column: colour
 * id × 4 + the flat shade), settled, as "b64:" data; an ask for another world gets no answer.
 */
package example;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import host.Host;
import local.irochionline.client.MapSourceSync;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.MapColor;

public final class MapServer implements MapSourceSync.Server {
    @Override
    public MapSourceSync.Answer ask(ServerPlayer from, MapSourceSync.Ask ask) {
        ServerLevel level = from.serverLevel();
        if (!level.dimension().location().toString().equals(ask.world())) {
            return null;
        }
        List<MapSourceSync.Picture> pictures = new ArrayList<>();
        for (long key : ask.chunks()) {
            ChunkPos chunk = new ChunkPos(key);
            byte[] packed = new byte[256];
            for (int index = 0; index < 256; index++) {
                int x = chunk.x * 16 + (index & 15), z = chunk.z * 16 + (index >> 4);
                BlockState top = level.getBlockState(new BlockPos(x, level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z) - 1, z));
                MapColor color = top.is(Blocks.GRASS_BLOCK) ? MapColor.GRASS : top.is(Blocks.OAK_LEAVES) ? MapColor.PLANT : MapColor.STONE;
                packed[index] = (byte) (color.id << 2 | 1);
            }
            pictures.add(new MapSourceSync.Picture(key, "b64:" + Base64.getEncoder().encodeToString(packed), true));
        }
        Host.log("[server] map: " + pictures.size() + " chunks of " + ask.world() + " for " + from.getScoreboardName());
        return new MapSourceSync.Answer(ask.world(), pictures);
    }
}
