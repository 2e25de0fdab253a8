/*
 * While the local player is inside a tower (TowerView.mapRadius() is not negative), this
 * JourneyMap client plugin hides map content outside a circle around the player. onTick runs each
 * client tick and detects entry and exit. On entry it saves JourneyMap global settings through
 * reflection, keeps them switched off while inside, and restores them on exit. It also redraws a
 * fully covering mask polygon per tower dimension, with a circular hole only on the player's
 * current floor and only when something changed. The other handlers read the state onTick
 * publishes (before, level, centre, radius) to fit minimap and fullscreen zoom, block waypoint
 * screens and popup menus, drop the coordinate info slot and disable radar entities outside the
 * circle. Logout removes the overlays and restores any saved settings.
 */
package local.irochibattle.client;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import journeymap.api.v2.client.IClientAPI;
import journeymap.api.v2.client.IClientPlugin;
import journeymap.api.v2.client.display.Context;
import journeymap.api.v2.client.display.PolygonOverlay;
import journeymap.api.v2.client.entity.WrappedEntity;
import journeymap.api.v2.client.event.EntityRadarUpdateEvent;
import journeymap.api.v2.client.event.FullscreenRenderEvent;
import journeymap.api.v2.client.event.InfoSlotDisplayEvent;
import journeymap.api.v2.client.event.PopupMenuEvent;
import journeymap.api.v2.client.fullscreen.IFullscreen;
import journeymap.api.v2.client.model.MapPolygon;
import journeymap.api.v2.client.model.MapPolygonWithHoles;
import journeymap.api.v2.client.model.ShapeProperties;
import journeymap.api.v2.client.util.UIState;
import journeymap.api.v2.common.JourneyMapPlugin;
import journeymap.api.v2.common.event.ClientEventRegistry;
import journeymap.api.v2.common.event.CommonEventRegistry;
import journeymap.api.v2.common.event.FullscreenEventRegistry;
import journeymap.api.v2.common.event.MinimapEventRegistry;
import journeymap.api.v2.common.event.common.DeathWaypointEvent;

import local.irochibattle.IrochiBattle;
import local.irochibattle.field.Tower;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderFrameEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

/** 탑 지도: 플레이어 주변 원만 보이도록 나머지를 가린다. */
@JourneyMapPlugin(apiVersion = "2.0.0")
public final class TowerMap implements IClientPlugin {

    // 가림 사각형의 반변 길이이자 최대 배율.
    private static final int HULL = 16384;
    /**
     * Fill colour given to ShapeProperties in show; the mask is drawn with full fill opacity and
     * no stroke.
     */
    private static final int FILL = 0;
    /**
     * Fraction of the map display's short side that the visible circle's diameter should span in
     * fit.
     */
    private static final double FILL_SHARE = 0.94;
    // 차원별 가림 다각형.
    private final Map<ResourceKey<Level>, PolygonOverlay> masks = new HashMap<>();

    // 탑 접속 때만 임시 변경하고 퇴장 때 그대로 되돌리는 JourneyMap 전역 설정.
    private static final List<String> HIDE = List.of(
            "getWaypointProperties.renderWaypoints",  // 지도에 웨이포인트 표시
            "getFullMapProperties.showPlayerLoc",     // 전체화면 지도 현재 위치 좌표 표시
            "getFullMapProperties.showMouseLoc");     // 전체화면 지도 마우스 커서 좌표 표시
    // 미니맵 좌표 정보칸의 키. 탑 안에서는 이 칸을 지워 좌표를 숨긴다.
    private static final String LOCATION_SLOT = "jm.theme.labelsource.location";
    /**
     * Class-name prefix; while inside, onScreen cancels any opening screen whose class name starts
     * with it.
     */
    private static final String WAYPOINT_SCREENS = "journeymap.client.ui.waypointmanager.";

    /**
     * Set in initialize and used by every handler that shows overlays or toggles the minimap.
     */
    private IClientAPI api;
    /** 마지막으로 가림막에 구멍을 뚫어 보인 차원·위치·반지름. */
    private ResourceKey<Level> shownLevel;
    private BlockPos shownAt;
    /**
     * -1 means no hole is currently shown; onTick compares these three values against the current
     * ones to skip redraws.
     */
    private double shownRadius = -1;

    /** onTick 이 쓰고 다른 스레드에서도 읽는 값. */
    private volatile ResourceKey<Level> level;
    private volatile Vec3 centre = Vec3.ZERO;
    /**
     * -1 while outside; onRadar never reads it then because level is null.
     */
    private volatile double radius = -1;

    /**
     * Non-null exactly while inside a tower, so onFrame, onScreen, onPopup and onFullscreen use it
     * as the inside flag.
     */
    private Saved before;
    /**
     * Set by onScreen when a fullscreen map opens, cleared once its zoom is fitted or in leave.
     */
    private boolean fitFullscreen;

    /** 켜기 전 전역 설정값. */
    private record Saved(boolean minimap, int zoom, boolean reducedDebug, Map<String, Object> fields) {
    }

    @Override
    public String getModId() {
        // The same id is the subscriber key in initialize and the overlay owner that onLoggingOut
        // removes.
        return "irochibattle";
    }

    @Override
    public void initialize(IClientAPI api) {
        this.api = api;
        // JourneyMap events are subscribed here, and NeoForge client events are added below; all
        // of them go to methods of this one instance.
        ClientEventRegistry.ENTITY_RADAR_UPDATE_EVENT.subscribe("irochibattle", this::onRadar);
        CommonEventRegistry.DEATH_WAYPOINT_EVENT.subscribe("irochibattle", this::onDeath);
        MinimapEventRegistry.INFO_SLOT_DISPLAY_EVENT.subscribe("irochibattle", this::onInfoSlots);
        FullscreenEventRegistry.FULLSCREEN_POPUP_MENU_EVENT.subscribe("irochibattle", this::onPopup);
        FullscreenEventRegistry.WAYPOINT_POPUP_MENU_EVENT.subscribe("irochibattle", this::onPopup);
        FullscreenEventRegistry.FULLSCREEN_RENDER_EVENT.subscribe("irochibattle", this::onFullscreen);
        NeoForge.EVENT_BUS.addListener(this::onTick);
        NeoForge.EVENT_BUS.addListener(this::onFrame);
        NeoForge.EVENT_BUS.addListener(this::onScreen);
        NeoForge.EVENT_BUS.addListener(this::onLoggingOut);
    }

    private void onTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        ClientPacketListener connection = mc.getConnection();
        // No player or connection means no world is loaded yet, so there is nothing to track.
        if (player == null || connection == null) {
            return;
        }

        double radius = TowerView.mapRadius();
        // A negative radius means the player is outside; zero or more means inside.
        boolean inside = radius >= 0;
        // 바깥에서 탑 안으로: 나가며 되돌릴 저장값을 먼저 잡고 켠다.
        if (inside && before == null) {
            enter(player);
        } else if (!inside && before != null) {
            // 바깥에서는 탑 지도를 강제하지 않고 저장한 원래 전역 설정을 되돌린다.
            leave(player);
        }

        var dimension = player.level().dimension();
        // 안이면 플레이어 차원, 바깥이면 null.
        level = inside ? dimension : null;
        centre = player.position();
        this.radius = radius;
        if (inside) {
            // 탑 안에 있는 동안 숨긴 설정과 축소 디버그 정보를 계속 유지한다.
            hold(player);
        }

        // 탑 차원마다 가림막을 둔다. 현재 층에만 플레이어 주변 구멍을 뚫고, 바뀐 경우에만 다시 그린다.
        BlockPos at = player.blockPosition();
        for (var key : connection.levels()) {
            if (!local.irochibattle.field.Tower.tower(key)) {
                continue;
            }
            // Only the floor the player stands on gets a hole; other tower floors stay fully
            // covered.
            boolean mine = inside && key.equals(dimension);
            // 층·반지름·위치 가운데 하나라도 바뀌었는지.
            boolean moved = !(key.equals(shownLevel) && radius == shownRadius && at.equals(shownAt));
            // An existing mask is redrawn only when it is the current floor and something moved,
            // or when it held the last hole but is no longer current. Example: going from floor A
            // to B redraws A without a hole and B with one. A dimension with no mask yet always
            // gets one.
            if (masks.containsKey(key) && !(mine && moved) && !(!mine && key.equals(shownLevel))) {
                continue;
            }
            // Other floors get a null position and radius 0, which show turns into a mask without
            // holes.
            show(key, mine ? at : null, mine ? radius : 0);
        }
        // Recorded after the loop so the next tick's moved test compares against what was actually
        // drawn.
        shownLevel = inside ? dimension : null;
        shownAt = inside ? at : null;
        shownRadius = inside ? radius : -1;
    }

    /** 바깥 → 탑: 현재 설정을 저장하고 미니맵을 켠다. */
    private void enter(LocalPlayer player) {
        // Insertion order follows HIDE, so leave restores in the same order. A field that fails to
        // read is left out, so hold and leave never touch it.
        Map<String, Object> saved = new LinkedHashMap<>();
        for (String field : HIDE) {
            try {
                saved.put(field, config(field, "get"));
            } catch (ReflectiveOperationException | RuntimeException e) {
                IrochiBattle.LOGGER.warn("탑 지도: 저니맵 설정 칸을 읽지 못했습니다: {}", field, e);
            }
        }

        // Captured before toggleMinimap so leave can put back the pre-entry minimap state, zoom
        // and debug flag.
        before = new Saved(api.minimapEnabled(), zoom(), player.isReducedDebugInfo(), saved);
        api.toggleMinimap(true);
        // Set before refreshInfoSlots so onInfoSlots, which tests level, already treats the player
        // as inside.
        level = player.level().dimension();
        refreshInfoSlots();
    }

    /** 탑 안에서 숨길 설정을 끈 상태로 유지하고 미니맵 배율을 맞춘다. */
    private void hold(LocalPlayer player) {
        // Only fields saved successfully in enter are forced off.
        for (String field : before.fields().keySet()) {
            try {
                // Writes only when the value is not already false, so a setting that stays off is
                // not set again every tick.
                if (!Boolean.FALSE.equals(config(field, "get"))) {
                    config(field, "set", false);
                }
            } catch (ReflectiveOperationException | RuntimeException e) {
                IrochiBattle.LOGGER.warn("탑 지도: 저니맵 설정 칸을 바꾸지 못했습니다: {}", field, e);
            }
        }
        if (!player.isReducedDebugInfo()) {
            player.setReducedDebugInfo(true);
        }
        // Runs every tick as well as every frame, so zoom changes made by the user are undone.
        fitMinimap();
    }

    /** 탑 → 바깥: 저장해 둔 저니맵 설정과 미니맵 상태를 그대로 돌려놓는다. */
    private void leave(LocalPlayer player) {
        Saved before = this.before;
        // The field is cleared first so every before-based handler stops acting as inside; the
        // local copy still holds the values to restore.
        this.before = null;
        level = null;
        fitFullscreen = false;
        for (var entry : before.fields().entrySet()) {
            try {
                config(entry.getKey(), "set", entry.getValue());
            } catch (ReflectiveOperationException | RuntimeException e) {
                IrochiBattle.LOGGER.warn("탑 지도: 저니맵 설정 칸을 되돌리지 못했습니다: {}", entry.getKey(), e);
            }
        }
        // The player can be null when this is reached from onLoggingOut.
        if (player != null) {
            player.setReducedDebugInfo(before.reducedDebug());
        }
        // A saved zoom of 0 means zoom() failed on entry, so no restore is attempted.
        if (before.zoom() > 0) {
            setZoom(before.zoom());
        }
        api.toggleMinimap(before.minimap());
        refreshInfoSlots();
    }

    /** 탑 안에 있는 동안 매 프레임 미니맵 배율을 맞춘다. */
    private void onFrame(RenderFrameEvent.Pre event) {
        if (before != null) {
            fitMinimap();
        }
    }

    private void fitMinimap() {
        int current = zoom();
        // Zero means the minimap state could not be read through reflection.
        if (current <= 0) {
            return;
        }
        // Minimap zoom never goes below 256.
        int zoom = fit(api.getUIState(Context.UI.Minimap), 256);
        if (zoom > 0 && zoom != current) {
            setZoom(zoom);
        }
    }

    /**
     * Returns 0 when the display size is unknown, HULL when the radius is below 1, otherwise a
     * zoom limited to [floor, HULL]. Example: short side 200 and radius 50 give diameter 100, and
     * floor(200·0.94·512/100) = floor(962.56) = 962.
     */
    private static int fit(UIState state, int floor) {
        if (state == null || state.displayBounds == null) {
            return 0;
        }
        double short_ = Math.min(state.displayBounds.getWidth(), state.displayBounds.getHeight());
        if (short_ <= 0) {
            return 0;
        }
        double radius = TowerView.mapRadius();
        if (radius < 1) {
            // Outside a tower (negative radius) or with a radius below 1 block, the largest zoom
            // is used.
            return HULL;
        }
        double diameter = 2 * radius;
        // 짧은 변에 지름이 FILL_SHARE 만큼 차도록 배율을 고르고, floor 와 HULL 사이로 제한한다.
        double _512 = 512;
        return (int) Math.max(floor, Math.min(HULL, Math.floor(short_ * FILL_SHARE * _512 / diameter)));
    }

    /** 전체화면 지도가 열리면 플레이어를 가운데 두고 배율을 맞춘다. */
    private void onFullscreen(FullscreenRenderEvent event) {
        if (!fitFullscreen || before == null) {
            return;
        }
        var fullscreen = event.getFullscreen();
        // Read once, because onTick may replace it from another thread.
        Vec3 centre = this.centre;
        fullscreen.centerOn(centre.x, centre.z);
        UIState state = fullscreen.getUiState();
        // A missing UI state counts as zoom 0, but fit then returns 0 and nothing is changed.
        int current = state == null ? 0 : state.zoom;
        int target = fit(state, 2);
        if (target <= 0) {
            return;
        }
        // 배율을 직접 정할 수 없어 프레임마다 한 단계씩 확대·축소한다.
        if (current * 2 <= target) {
            fullscreen.zoomIn();
        } else if (current > target) {
            fullscreen.zoomOut();
        } else {
            // 원하는 배율에 닿았으므로 더 맞추지 않는다.
            fitFullscreen = false;
        }
    }

    /** 탑 안에서는 웨이포인트 관리 화면을 막고, 전체화면 지도가 열리면 배율을 다시 맞춘다. */
    private void onScreen(ScreenEvent.Opening event) {
        if (before == null || event.getNewScreen() == null) {
            return;
        }
        // Screens are matched by class name only, so every screen class under the waypoint manager
        // package is blocked.
        if (event.getNewScreen().getClass().getName().startsWith(WAYPOINT_SCREENS)) {
            event.setCanceled(true);
        } else if (event.getNewScreen() instanceof IFullscreen) {
            fitFullscreen = true;
        }
    }

    /** 탑 안에서는 지도 팝업 메뉴를 막는다. */
    private void onPopup(PopupMenuEvent event) {
        if (before != null) {
            event.cancel();
        }
    }

    /** 탑 차원에서는 죽음 웨이포인트를 만들지 않는다. */
    private void onDeath(DeathWaypointEvent event) {
        // Applies in any tower dimension, whether or not the player is currently inside.
        if (event.getDimension() != null && Tower.tower(event.getDimension())) {
            event.cancel();
        }
    }

    /** 탑 안에서는 미니맵 좌표 칸을 숨긴다. */
    private void onInfoSlots(InfoSlotDisplayEvent event) {
        // level is non-null only while inside, so outside the slot map is left as is.
        if (level != null) {
            event.getInfoSlotMap().remove(LOCATION_SLOT);
        }
    }

    /** 정보칸 변경이 바로 반영되도록 저니맵 내부 미니맵을 리플렉션으로 갱신한다. */
    private static void refreshInfoSlots() {
        try {
            // Reaches a static INSTANCE field reflectively; any failure along the chain is logged
            // and the refresh is skipped.
            Object manager = Class.forName("journeymap.client.ui.UIManager").getField("INSTANCE").get(null);
            Object miniMap = manager.getClass().getMethod("getMiniMap").invoke(manager);
            if (miniMap != null) {
                miniMap.getClass().getMethod("updateDisplayVars", boolean.class).invoke(miniMap, true);
            }
        } catch (ReflectiveOperationException | RuntimeException e) {
            IrochiBattle.LOGGER.warn("탑 지도: 미니맵 줄을 다시 만들지 못했습니다", e);
        }
    }

    /** "그룹메서드.필드" 경로의 저니맵 설정 필드에서 get/set 을 리플렉션으로 호출한다. */
    private static Object config(String path, String method, Object... args) throws ReflectiveOperationException {
        // Example: "getFullMapProperties.showPlayerLoc" calls getFullMapProperties() and then
        // reads its public showPlayerLoc field. A path without a dot makes substring throw, which
        // callers catch as RuntimeException.
        int split = path.indexOf('.');
        Object config = Class.forName("journeymap.client.JourneymapClient").getMethod("getInstance").invoke(null);
        Object group = config.getClass().getMethod(path.substring(0, split)).invoke(config);
        Object field = group.getClass().getField(path.substring(split + 1)).get(group);
        // With no args the named method is called without arguments (get); otherwise the overload
        // taking one Object gets args[0].
        return args.length == 0
                ? field.getClass().getMethod(method).invoke(field)
                : field.getClass().getMethod(method, Object.class).invoke(field, args[0]);
    }

    /**
     * Returns 0 on any failure; callers treat values ≤ 0 as unknown.
     */
    private static int zoom() {
        try {
            Object state = Class.forName("journeymap.client.ui.minimap.MiniMap").getMethod("state").invoke(null);
            return (int) state.getClass().getMethod("getZoom").invoke(state);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return 0;
        }
    }

    private static void setZoom(int zoom) {
        try {
            Object state = Class.forName("journeymap.client.ui.minimap.MiniMap").getMethod("state").invoke(null);
            state.getClass().getMethod("setZoom", int.class).invoke(state, zoom);
        } catch (ReflectiveOperationException | RuntimeException e) {
            IrochiBattle.LOGGER.warn("탑 지도: 미니맵 배율을 바꾸지 못했습니다: {}", zoom, e);
        }
    }

    /** 차원의 가림막을 만들거나 갱신한다. at 이 있으면 그 주변 반지름 원을 구멍으로 뺀다. */
    private void show(ResourceKey<Level> level, BlockPos at, double visible) {
        // Without a position the square is centred on the origin, which still spans ±HULL blocks.
        BlockPos centre = at == null ? BlockPos.ZERO : at;
        int y = centre.getY();
        var outer = new MapPolygon(new BlockPos[]{
                new BlockPos(centre.getX() - HULL, y, centre.getZ() - HULL),
                new BlockPos(centre.getX() + HULL, y, centre.getZ() - HULL),
                new BlockPos(centre.getX() + HULL, y, centre.getZ() + HULL),
                new BlockPos(centre.getX() - HULL, y, centre.getZ() + HULL)
        });
        // 구멍이 없으면 층 전체를 가린다.
        var holes = at != null && visible >= 1 ? List.of(circle(at, visible)) : List.<MapPolygon>of();
        // Each dimension gets one overlay that is created once and then updated in place.
        var old = masks.get(level);
        if (old == null) {
            var properties = new ShapeProperties()
                    .setFillColor(FILL)
                    .setFillOpacity(1f)
                    .setStrokeOpacity(0f)
                    .setStrokeWidth(0);
            old = new PolygonOverlay("irochibattle", level, properties, new MapPolygonWithHoles(outer, holes));
            old.setActiveUIs(new Context.UI[]{Context.UI.Minimap, Context.UI.Fullscreen})
                    .setActiveMapTypes(Context.MapType.all())
                    .setMinZoom(0)
                    .setMaxZoom(HULL)
                    .setDisplayOrder(Integer.MAX_VALUE);
            masks.put(level, old);
        } else {
            old.setPolygonWithHoles(new MapPolygonWithHoles(outer, holes));
            old.flagForRerender();
        }
        try {
            // A failed show is only logged; the overlay stays in masks and is shown again on the
            // next redraw.
            api.show(old);
        } catch (Exception e) {
            IrochiBattle.LOGGER.warn("탑 미니맵 가림막을 놓지 못했습니다: {}", level.location(), e);
        }
    }

    /** 원 둘레를 24~96개 점으로 근사한다. */
    private static MapPolygon circle(BlockPos centre, double visible) {
        // The count is ceil(π·visible), clamped to 24..96. Example: radius 20 gives ceil(62.83) =
        // 63 points; radius 5 gives 16, which is raised to 24.
        int count = Math.max(24, Math.min(96, (int) Math.ceil(Math.PI * 2 * visible / 2)));
        var points = new ArrayList<BlockPos>(count);
        for (int i = 0; i < count; i++) {
            double angle = Math.PI * 2 * i / count;
            points.add(new BlockPos(
                    (int) Math.round(centre.getX() + 0.5 + visible * Math.cos(angle)),
                    centre.getY(),
                    (int) Math.round(centre.getZ() + 0.5 + visible * Math.sin(angle))));
        }
        return new MapPolygon(points);
    }

    /** 현재 탑 층에서 보이는 원 밖의 엔티티를 지도에서 감춘다. */
    private void onRadar(EntityRadarUpdateEvent event) {
        WrappedEntity entity = event.getWrappedEntity();
        var level = this.level;
        // Only entities in the dimension the player stands in are judged; outside a tower level is
        // null and nothing is changed.
        if (entity == null || level == null || !level.equals(entity.getDimension())) {
            return;
        }
        Vec3 at = entity.getPosition();
        Vec3 center = centre;
        if (at == null) {
            return;
        }
        // onTick 과 겹칠 수 있어 공유 값을 한 번씩만 읽는다.
        double dx = at.x - center.x;
        double dz = at.z - center.z;
        double radius = this.radius;
        // Compares squared horizontal distance with the squared radius, ignoring height. Example:
        // dx 3, dz 4 gives 25, so the entity is hidden when the radius is below 5.
        entity.setDisable(dx * dx + dz * dz > radius * radius);
    }

    private void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        // Removes every overlay registered under this mod id. masks is then cleared so new
        // overlays are built in the next world.
        api.removeAll("irochibattle");
        masks.clear();
        shownLevel = null;
        shownAt = null;
        shownRadius = -1;
        // Restores the saved settings if the player logs out while still inside.
        if (before != null) {
            leave(event.getPlayer());
        }
        level = null;
    }
}
