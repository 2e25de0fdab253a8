package local.irochibattle.client;

import com.mojang.blaze3d.platform.Window;

import java.awt.geom.Point2D;
import java.lang.reflect.Method;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.neoforged.fml.ModList;

/**
 * Reports the screen elements IrochiBattle shares the edges with: the server HUD
 * and its chat window (reached by reflection, never linked) and the JourneyMap
 * minimap. Each reflective path is latched off after its first failure.
 */
final class Surroundings {
    private static final boolean SERVER_HUD = ModList.get().isLoaded("irochionline");

    private static boolean mapFailed;
    private static boolean chatFailed;
    private static Method chatLayout;
    private static Method chatLeft;
    private static Boolean dockable;

    private Surroundings() {
    }

    /**
     * The bottom of the right column's standing content in gui coordinates: below
     * the minimap, and with the server HUD also below its entries. 0 without the
     * server HUD and without a minimap.
     */
    static float rightColumnBottom(int width, int height) {
        float[] map = minimap();
        float bottom = map == null ? 0 : map[1] + map[3];
        if (!SERVER_HUD) {
            return map == null ? 0 : bottom + 14;
        }
        float scale = Math.min(1F, Math.min(width / 640F, height / 360F));
        return (map == null ? 48 : bottom + 2 + 8 * scale) + 92 * scale;
    }

    /**
     * Probed once: hands the supplier to the server HUD as its replacement and
     * reports whether that worked. Always true without the server HUD.
     */
    static boolean dockable(Supplier<float[]> slots) {
        if (dockable != null) {
            return dockable;
        }
        if (!SERVER_HUD) {
            return dockable = true;
        }
        try {
            Class.forName("local.irochionline.hud.ServerHud").getField("replacement").set(null, slots);
            return dockable = true;
        } catch (ReflectiveOperationException | RuntimeException | LinkageError failure) {
            return dockable = false;
        }
    }

    /**
     * Where the right column starts: just below the minimap's bottom-right corner in
     * gui coordinates, else the default top-right corner.
     */
    static float[] columnAnchor(int width, int height) {
        float[] box = minimap();
        if (box == null) {
            return new float[]{width - 8F, 48};
        }
        float scale = Math.min(1F, Math.min(width / 640F, height / 360F));
        return new float[]{box[0] + box[2] - 4, box[1] + box[3] + 2 + 8 * scale};
    }

    /**
     * The left edge reported by the server HUD's chat window layout; 0 when the
     * server HUD is absent or the lookup failed.
     */
    static int chatLeft() {
        if (SERVER_HUD && !chatFailed) {
            try {
                if (chatLayout == null) {
                    chatLayout = Class.forName("local.irochionline.client.ChatWindow").getMethod("layout");
                }
                Object layout = chatLayout.invoke(null);
                if (chatLeft == null) {
                    chatLeft = layout.getClass().getMethod("left");
                }
                return (Integer) chatLeft.invoke(layout);
            } catch (ReflectiveOperationException | RuntimeException | LinkageError failure) {
                chatFailed = true;
                return 0;
            }
        }
        return 0;
    }

    private static float[] minimap() {
        if (mapFailed) {
            return null;
        }
        try {
            Class<?> uiManager = Class.forName("journeymap.client.ui.UIManager");
            Object manager = uiManager.getField("INSTANCE").get(null);
            Object map = uiManager.getMethod("getMiniMap").invoke(manager);
            Object vars = map == null ? null : map.getClass().getMethod("getDisplayVars").invoke(map);
            if (vars == null) {
                // No minimap shown.
                return null;
            }
            // Size and center in screen pixels, converted to gui coordinates below.
            int width = vars.getClass().getField("minimapWidth").getInt(vars);
            int height = vars.getClass().getField("minimapHeight").getInt(vars);
            Point2D.Double center = (Point2D.Double) vars.getClass().getField("centerPoint").get(vars);
            if (width <= 0 || height <= 0 || center == null) {
                return null;
            }
            Window window = Minecraft.getInstance().getWindow();
            float fitScaleX = (float) window.getGuiScaledWidth() / Math.max(1, window.getScreenWidth());
            float fitScaleY = (float) window.getGuiScaledHeight() / Math.max(1, window.getScreenHeight());
            return new float[]{
                    (float) (center.x - width / 2.0) * fitScaleX,
                    (float) (center.y - height / 2.0) * fitScaleY,
                    width * fitScaleX, height * fitScaleY};
        } catch (ClassNotFoundException | NoClassDefFoundError absent) {
            // JourneyMap not installed.
            mapFailed = true;
            return null;
        } catch (ReflectiveOperationException | RuntimeException | LinkageError renamed) {
            // Its internals differ from what is expected: stop trying.
            mapFailed = true;
            return null;
        }
    }
}
