/*
 * Gates the UI click sound on an enabled flag sent by the server and tied to the connection it
 * arrived on. Each entry point first compares the stored connection with the client's current one
 * and forgets the flag on any change. A new or dropped connection therefore stays silent until its
 * own state arrives.
 */
package local.irochionline.screen.client;

import local.irochionline.screen.UiAudio;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.Connection;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

public final class UiAudioClient {
    private UiAudioClient() {
    }

    private static final SoundEvent CLICK =
            SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("irochionline", "ui.click"));
    private static Connection connection;
    private static boolean enabled;

    private static void syncConnection() {
        ClientPacketListener listener = Minecraft.getInstance().getConnection();
        Connection current = listener == null ? null : listener.getConnection();
        if (current != connection) {
            connection = current;
            enabled = false;
        }
    }

    public static void accept(UiAudio.State state, Connection connection) {
        syncConnection();
        // State that arrives on a connection other than the current one, or while there is no
        // connection, is ignored.
        if (connection == UiAudioClient.connection && UiAudioClient.connection != null) {
            enabled = state.enabled();
        }
    }

    public static void click() {
        syncConnection();
        if (enabled && connection != null && connection.isConnected()) {
            // Plays the click as a UI sound at pitch 1.0 and volume 0.6.
            Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(CLICK, 1.0F, 0.6F));
        }
    }
}
