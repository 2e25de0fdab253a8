/*
 * The game server's chat picture hand-in (ChatImages.Server), as the host plays it: the parts of
 * an upload are kept in memory until all have come, then the picture is stored under the hex MD5
 * of its bytes and the sender's line comes back on the global channel with the picture's tag; a
 * fetch is answered with the stored bytes, or none for an unknown id.
 */
package example;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;

import host.Host;
import local.irochionline.screen.ChatChannelState;
import local.irochionline.screen.ChatImages;
import local.irochionline.screen.UiImages;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

public final class ChatImageServer implements ChatImages.Server {
    /** Uploads under way by player and upload number: the parts so far and the text of the first. */
    private final Map<String, byte[][]> uploads = new HashMap<>();
    private final Map<String, String> texts = new HashMap<>();
    public final Map<String, byte[]> pictures = new HashMap<>();

    @Override
    public void part(ServerPlayer sender, ChatImages.Part part) {
        // Parts come unchecked: a count or index out of range drops the part.
        if (part.count() < 1 || part.count() > ChatImages.MAX_PARTS || part.index() < 0 || part.index() >= part.count()) {
            Host.log("[server] dropped picture part " + part.index() + "/" + part.count() + " from " + sender.getScoreboardName());
            return;
        }
        String key = sender.getUUID() + "/" + part.upload();
        byte[][] parts = uploads.computeIfAbsent(key, k -> new byte[part.count()][]);
        if (parts.length != part.count()) {
            return;
        }
        parts[part.index()] = part.data();
        if (part.index() == 0) {
            texts.put(key, part.text());
        }
        ByteArrayOutputStream whole = new ByteArrayOutputStream();
        for (byte[] piece : parts) {
            if (piece == null) {
                return;
            }
            whole.writeBytes(piece);
        }
        uploads.remove(key);
        byte[] bytes = whole.toByteArray();
        UiImages.Decoded decoded = UiImages.decode(bytes);
        if (decoded == null) {
            Host.log("[server] " + sender.getScoreboardName() + " sent no picture");
            return;
        }
        String id = md5(bytes);
        pictures.put(id, bytes);
        Host.log("[server] " + sender.getScoreboardName() + " sent picture " + id + " (" + bytes.length + " bytes)");
        String text = texts.remove(key);
        PacketDistributor.sendToPlayer(sender, new ChatChannelState.Line("global",
                Component.literal("<" + sender.getScoreboardName() + "> " + text)
                        .append(ChatImages.marker(new ChatImages.Ref(id, decoded.w(), decoded.h())))));
    }

    @Override
    public void fetch(ServerPlayer requester, String id) {
        byte[] bytes = pictures.getOrDefault(id, new byte[0]);
        Host.log("[server] " + requester.getScoreboardName() + " fetches picture " + id + " (" + bytes.length + " bytes)");
        PacketDistributor.sendToPlayer(requester, new ChatImages.Image(id, bytes));
    }

    private static String md5(byte[] bytes) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(bytes));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
