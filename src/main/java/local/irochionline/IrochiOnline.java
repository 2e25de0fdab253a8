/*
 * Mod entry point: the constructor wires dialogue, warp-transition and HUD listeners onto the mod
 * event bus and registers blocks, paints and server items with it, while static fields expose
 * identifiers, including a build fingerprint read once from a packaged properties resource when
 * the class loads.
 */
package local.irochionline;

import java.io.InputStream;
import java.util.Properties;

import local.irochionline.block.ModBlocks;
import local.irochionline.client.WarpTransitionSync;
import local.irochionline.creative.ServerItems;
import local.irochionline.dialogue.NpcDialogue;
import local.irochionline.hud.HudBanner;
import local.irochionline.paint.PaintRegistry;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;

@Mod(IrochiOnline.MOD_ID)
public final class IrochiOnline {
    public static final String MOD_ID = "irochionline";
    public static final String VERSION = "1.2.109";
    public static final String BUILD_FINGERPRINT = buildFingerprint();
    /**
     * The sync classes pass this string to their payload registrars, so every custom packet in
     * them is registered under one protocol label.
     */
    public static final String NETWORK_VERSION = "psc-ui-16";

    public IrochiOnline(IEventBus modBus) {
        modBus.addListener(NpcDialogue::register);
        modBus.addListener(WarpTransitionSync::register);
        modBus.addListener(HudBanner::register);
        ModBlocks.register(modBus);
        PaintRegistry.register(modBus);
        ServerItems.register(modBus);
    }

    private static String buildFingerprint() {
        // A null stream means the properties resource is not on the classpath, so the result is
        // "unpackaged" rather than "invalid".
        try (InputStream in = IrochiOnline.class.getResourceAsStream("/irochionline-build.properties")) {
            if (in == null) return "unpackaged";
            var properties = new Properties();
            properties.load(in);
            var value = properties.getProperty("fingerprint", "").trim();
            // Only exactly 24 lowercase hex characters pass; uppercase, 23 characters or a missing
            // key all yield "invalid", as does any read failure below.
            return value.matches("[0-9a-f]{24}") ? value : "invalid";
        } catch (Exception e) {
            return "invalid";
        }
    }
}
