/*
 * Stand-in for JourneyMap's client: at the start it makes each @JourneyMapPlugin class found on the class path and
 * initialises it with this API; it keeps the minimap switch and the overlays the plugins show, by mod.
 */
package host;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import journeymap.api.v2.client.IClientAPI;
import journeymap.api.v2.client.IClientPlugin;
import journeymap.api.v2.client.display.Context;
import journeymap.api.v2.client.display.PolygonOverlay;
import journeymap.api.v2.client.util.UIState;

public final class JourneyMap implements IClientAPI {
    /** The @JourneyMapPlugin classes the boot found. */
    public final List<Class<?>> pluginClasses = new ArrayList<>();
    public final List<IClientPlugin> plugins = new ArrayList<>();
    /** The overlays shown, by the mod that showed them. */
    public final Map<String, List<PolygonOverlay>> overlays = new LinkedHashMap<>();
    public boolean minimap;

    /** Makes and initialises each plugin, as JourneyMap does once the client is up. */
    public void start() {
        for (Class<?> type : pluginClasses) {
            try {
                var constructor = type.getDeclaredConstructor();
                constructor.setAccessible(true);
                IClientPlugin plugin = (IClientPlugin) constructor.newInstance();
                plugin.initialize(this);
                plugins.add(plugin);
                Host.log("[journeymap] plugin " + plugin.getModId() + " (" + type.getName() + ") initialised");
            } catch (ReflectiveOperationException error) {
                throw new IllegalStateException(error);
            }
        }
    }

    @Override
    public boolean minimapEnabled() {
        return minimap;
    }

    @Override
    public void toggleMinimap(boolean enabled) {
        minimap = enabled;
        Host.log("[journeymap] minimap " + (enabled ? "on" : "off"));
    }

    /** No map UI is drawn in the host. */
    @Override
    public UIState getUIState(Context.UI ui) {
        return null;
    }

    @Override
    public void show(PolygonOverlay overlay) {
        List<PolygonOverlay> shown = overlays.computeIfAbsent(overlayMod(overlay), mod -> new ArrayList<>());
        // A new overlay, or one whose shape changed, is drawn again (logged once each time).
        if (!shown.contains(overlay) || overlay.needsRerender) {
            if (!shown.contains(overlay)) {
                shown.add(overlay);
            }
            overlay.needsRerender = false;
            Host.log("[journeymap] shows " + overlay);
        }
    }

    @Override
    public void removeAll(String modId) {
        overlays.remove(modId);
    }

    private static String overlayMod(PolygonOverlay overlay) {
        return overlay.toString().split(" ", 2)[0];
    }
}
