/*
 * The game server's painting hand-in (PaintNet.Server), as the host plays it: it opens easel
 * sessions, keeps the parts of an upload until all have come, inflates them and stores the picture
 * in memory under the hex MD5 of its pixels, answers with the result (a finished picture also goes
 * into Dev's hand as a picture item), lets every picture be hung and broken, and answers fetches
 * with the stored pixels.
 */
package example;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

import host.Host;
import local.irochionline.paint.PaintNet;
import local.irochionline.paint.PictureData;
import local.irochionline.paint.PictureEntity;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.neoforged.neoforge.network.PacketDistributor;

public final class PaintServer implements PaintNet.Server {
    /** Open sessions by number: the easel's size in blocks. */
    private final Map<Integer, int[]> sessions = new HashMap<>();
    /** Uploads under way by session: the parts so far. */
    private final Map<Integer, byte[][]> uploads = new HashMap<>();
    public final Map<String, PaintNet.Pixels> pictures = new HashMap<>();
    private int next;

    /** Opens a blank easel session of width × height blocks for the player. */
    public void open(ServerPlayer player, int width, int height) {
        sessions.put(++next, new int[] {width, height});
        Host.log("[server] " + player.getScoreboardName() + " opens easel session " + next + " (" + width + "×" + height + ")");
        PacketDistributor.sendToPlayer(player, new PaintNet.Open(next, width, height, 0, 0, new byte[0], List.of(), 0, "이젤"));
    }

    @Override
    public InteractionResult use(ServerPlayer player, PictureEntity picture, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    @Override
    public boolean hang(ServerPlayer player, PictureEntity picture) {
        Host.log("[server] " + player.getScoreboardName() + " hangs picture " + picture.pictureId() + " at "
                + picture.getPos().getX() + "," + picture.getPos().getY() + "," + picture.getPos().getZ() + " facing " + picture.getDirection());
        picture.version(1);
        return true;
    }

    @Override
    public boolean mayBreak(PictureEntity picture, DamageSource source) {
        return true;
    }

    @Override
    public void upload(ServerPlayer player, PaintNet.Upload part) {
        int[] size = sessions.get(part.session());
        // Parts come unchecked: an unknown session, or a count or index out of range, drops the part.
        if (size == null || part.count() < 1 || part.count() > PaintNet.MAX_PARTS || part.index() < 0 || part.index() >= part.count()) {
            Host.log("[server] dropped paint part " + part.index() + "/" + part.count() + " of session " + part.session());
            return;
        }
        byte[][] parts = uploads.computeIfAbsent(part.session(), k -> new byte[part.count()][]);
        if (parts.length != part.count()) {
            return;
        }
        parts[part.index()] = part.data();
        for (byte[] piece : parts) {
            if (piece == null) {
                return;
            }
        }
        uploads.remove(part.session());
        // A picture is made at one of the easel's resolution steps; any other size is not read.
        if (!PictureData.blank(size[0], size[1]).madeAt(part.pixelsWide(), part.pixelsHigh())) {
            PacketDistributor.sendToPlayer(player, new PaintNet.Result(part.session(), false, "그림을 읽지 못했어요"));
            return;
        }
        byte[] pixels = new byte[part.pixelsWide() * part.pixelsHigh()];
        Inflater inflater = new Inflater();
        int read = 0;
        try {
            for (byte[] piece : parts) {
                inflater.setInput(piece);
                read += inflater.inflate(pixels, read, pixels.length - read);
            }
        } catch (DataFormatException e) {
            read = -1;
        } finally {
            inflater.end();
        }
        if (read != pixels.length) {
            PacketDistributor.sendToPlayer(player, new PaintNet.Result(part.session(), false, "그림을 읽지 못했어요"));
            return;
        }
        String id = md5(pixels);
        pictures.put(id, new PaintNet.Pixels(id, 1, part.pixelsWide(), part.pixelsHigh(), pixels));
        Host.log("[server] " + player.getScoreboardName() + " uploaded picture " + id + " (" + part.pixelsWide() + "×" + part.pixelsHigh()
                + ", " + parts.length + " part(s), mode " + part.mode() + ")");
        if (part.mode() != PaintNet.SAVE) {
            var data = new PictureData(id, size[0], size[1], true, part.mode() == PaintNet.FINISH_SEALED ? player.getScoreboardName() : "");
            player.setItemInHand(InteractionHand.MAIN_HAND, PictureData.stack(data));
            Host.log("[server] " + player.getScoreboardName() + " gets the picture " + id);
        }
        PacketDistributor.sendToPlayer(player, new PaintNet.Result(part.session(), true, part.mode() == PaintNet.SAVE ? "저장했어요" : ""));
    }

    @Override
    public void close(ServerPlayer player, int session) {
        sessions.remove(session);
        uploads.remove(session);
        Host.log("[server] " + player.getScoreboardName() + " closed easel session " + session);
    }

    @Override
    public void fetch(ServerPlayer player, String id) {
        PaintNet.Pixels pixels = pictures.get(id);
        Host.log("[server] " + player.getScoreboardName() + " fetches picture " + id + (pixels == null ? " (unknown)" : ""));
        if (pixels != null) {
            PacketDistributor.sendToPlayer(player, pixels);
        }
    }

    private static String md5(byte[] bytes) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(bytes));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
