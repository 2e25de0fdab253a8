/*
 * Draws client-side floating labels over visible Pixelmon entities, plus one larger plate for the
 * wild Pokémon the player is aiming at. Each client tick, tick() rebuilds the per-entity Tag map
 * through tags() and picks the aimed entity id. It takes CaptureTarget's held target first, then a
 * wild entity recently hit (recorded by struck()), then the crosshair, and keeps the old target
 * for a short grace period. level() stores the camera matrices after the world renders, and
 * render() uses them to project each entity's name-tag point into GUI space. render() then fades
 * and draws the small tags from far to near, followed by the aimed plate with a health bar and a
 * capture gauge when CaptureTarget has odds. Shared static state (target, shown, inAt, outAt,
 * plate) links tick and render, and logout() resets it.
 */
package local.irochionline.capture;

import com.pixelmonmod.pixelmon.api.config.GraphicsConfig;
import com.pixelmonmod.pixelmon.api.config.PixelmonConfigProxy;
import com.pixelmonmod.pixelmon.api.config.PixelmonServerConfig;
import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;
import com.pixelmonmod.pixelmon.api.pokemon.boss.BossTier;
import com.pixelmonmod.pixelmon.api.pokemon.species.gender.Gender;
import com.pixelmonmod.pixelmon.api.pokemon.type.Type;
import com.pixelmonmod.pixelmon.client.ClientProxy;
import com.pixelmonmod.pixelmon.client.gui.Resources;
import com.pixelmonmod.pixelmon.client.gui.battles.ClientBattleManager;
import com.pixelmonmod.pixelmon.entities.pixelmon.PixelmonEntity;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import local.irochionline.hud.HudNotices;
import local.irochionline.screen.GoUi;
import local.irochionline.screen.PokemonCardTooltip;
import local.irochionline.screen.Theme;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityAttachment;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

/**
 * Registered on the client event bus only, so every handler below runs on the client and reads
 * Minecraft.getInstance() directly.
 */
@EventBusSubscriber(modid = "irochionline", value = Dist.CLIENT)
public final class PokemonTags {
    /** Debug kill switch (-Dirochi.tags=false). */
    public static final boolean ON = !"false".equalsIgnoreCase(System.getProperty("irochi.tags"));

    // Plate layout in units of u.
    //   small = 야생 태그, aimed = 조준 명판(타입 + 이름 + 레벨 / 체력 바 / 우측 포획 게이지).
    private static final float R = 56f;
    /**
     * GAP·u is subtracted from the projected y, so text sits above the name-tag point; EDGE·u is
     * the screen margin that the aimed plate is clamped inside.
     */
    private static final float GAP = 0.19f;         // 월드 앵커 → 좌하단
    private static final float EDGE = GAP + 0.10f;
    private static final float S_ICON = 0.21f;
    private static final float S_GAP = 0.07f, S_LV_GAP = 0.09f, S_NUM_GAP = 0.036f;
    private static final float S_ABOVE_UP = 0.215f, S_MIDDLE = 0.13f;
    private static final float ICON = 0.34f, ICON_GAP = 0.09f, SYMBOL_GAP = 0.07f;
    private static final float LV_LEAD = 0.14f, LV_GAP = 0.036f;
    private static final float ROW = 0.36f, BAR_GAP = 0.085f, BAR = 0.115f, RIM = 0.016f;
    /**
     * Lower bound on the aimed panel width in u, so a short name still gets a health bar of usable
     * length.
     */
    private static final float MIN_W = 2.1f;
    private static final float ABOVE_UP = 0.32f, RING_LEAD = 0.26f;
    private static final float RING = 0.56f, RING_W = 0.095f, RING_DOWN = 0.02f;
    private static final float BALL = 0.21f, RING_GAP = 0.12f, UNIT_GAP = 0.036f;
    private static final float ODDS_UP = 0.1f, BLOCKED_UP = 0.1f, NOTE_DOWN = 0.22f;
    /**
     * IN and OUT are the aimed plate's fade-in and fade-out times in seconds; OPEN is the time for
     * the gauge to open fully; FOLLOW is the time constant of the health bar's exponential
     * catch-up.
     */
    private static final float IN = 0.14f, OUT = 0.16f, OPEN = 0.2f, FOLLOW = 0.12f;

    // Wild tag fade-in/out time, seconds.
    private static final float FADE = 0.12f;
    // 대상 이탈 후 재조준 유예(태그 깜빡임 방지). 프레임이 아니라 틱 기준.
    private static final int HOLD = 8;
    /**
     * Blocks over which a tag fades out before the draw range ends; for example, with draw 16 and
     * distance 15.7, range = (16 − 15.7) / 0.6 = 0.5.
     */
    private static final float RANGE_FADE = 0.60f;

    private static final int INK = 0xeb141614;       // text halo/panel ink, alpha 92%
    private static final int WHITE = 0xffffffff;     // primary text
    private static final int SOFT = 0xdcffffff;      // secondary text
    private static final int SHINY = 0xffffc568;     // shiny name colour
    private static final int TRACK = 0xff26282a;     // health bar track
    private static final int DISC = 0xff181a1a;      // dark gauge bezel and ball band
    private static final int RING_TRACK = 0xff4a4e52;
    private static final int GREY = 0xffa8acb2;
    private static final int BALL_RED = 0xffec4a42;  // ball upper half
    private static final int BALL_WHITE = 0xfff6f6f6;
    /**
     * The HP and gender colours carry no alpha byte, so their users OR in 0xff000000 first; fade()
     * only scales the existing alpha, which would otherwise stay zero.
     */
    private static final int GREEN = 0x58e07b;       // HP high
    private static final int YELLOW = 0xf6c945;      // HP medium
    private static final int RED = 0xf05a4f;         // HP low
    private static final int MALE = 0x6fb4ff;        // gender blue
    private static final int FEMALE = 0xff8fb8;      // gender pink

    // Capture notes, indexed by Odds.note().
    private static final String[] NOTES = {
        "흔들림없는부적 보너스!", "레벨 부족", "보스", "배틀 중", "주인 있음", "독점권"
    };

    /**
     * Multiplied by the outline size in outlined(); the eight halo copies are drawn before the
     * text body.
     */
    private static final float[][] AROUND = {   // halo directions (1 gui-px steps)
        {-1, 0}, {1, 0}, {0, -1}, {0, 1}, {-1, -1}, {1, -1}, {-1, 1}, {1, 1}
    };

    /**
     * Per-entity state for a small tag: tags() refreshes it each tick and render() animates and
     * draws it.
     */
    private static final class Tag {
        /**
         * Set by tags() only for entities that qualified this tick; when it is false, render()
         * fades the tag out.
         */
        boolean wanted;
        /**
         * Animated opacity from 0 to 1, stepped by frame time over FADE seconds.
         */
        float alpha;
        float range = 1f;
        /**
         * Camera distance, used only to sort tags so that nearer ones draw on top.
         */
        double distance;
        String name = "", above;
        /**
         * A level of −1 means no level text; above is null when there is no secondary line.
         */
        int level = -1, nameColor = WHITE, aboveColor = SOFT;
        Holder<Type> type;
    }

    /**
     * Keyed by entity id. Entries are created in tags() and removed in render() once faded out or
     * once the entity is gone; they are also cleared on logout or when there is no world.
     */
    private static final Map<Integer, Tag> TAGS = new HashMap<>();
    /**
     * Entity id chosen this tick, or −1. shown is the id of the plate being drawn, which can
     * outlive target while it fades out.
     */
    private static int target = -1;

    // Aimed plate state. Only one aimed plate is shown so crowds remain readable.
    private static int shown = -1;
    /**
     * Counts only while the old target still passes wild(); past HOLD the grace ends and the
     * target is dropped.
     */
    private static int lost;                 // ticks since target last held (grace)
    /**
     * Last Pixelmon entity hit by the player or one of their Pokémon; tick() clears it once it
     * dies or leaves the current level.
     */
    private static LivingEntity struck;
    /**
     * inAt marks when the plate (re)appeared, for the fade-in. outAt is −1 while not fading out,
     * otherwise the start of the fade-out. frameAt is the previous render time, used for frame
     * delta.
     */
    private static long inAt, outAt = -1L, frameAt;
    /**
     * Snapshot of the shown entity's text, refreshed each frame while it is live and kept during
     * fade-out, so the plate can still draw after the entity is gone.
     */
    private static String name = "", level = "", above;
    private static int gender;
    private static int nameColor = WHITE, aboveColor = SOFT;
    private static Holder<Type> type;
    /**
     * health is the true ratio and bar the eased fill actually drawn. headX and headBottom are the
     * projected anchor. open (0..1) is the gauge openness. plate is last frame's aimed-plate
     * opacity, used to dim the matching small tag.
     */
    private static float health = 1f, bar = 1f, headX, headBottom, open, plate;
    /**
     * False until the first live frame after the shown entity changes; render() draws no plate
     * before then.
     */
    private static boolean placed;
    /**
     * Last non-null odds, kept when CaptureTarget briefly returns null so the gauge can close with
     * its contents still drawn.
     */
    private static CaptureAim.Odds odds;

    /**
     * Projection × model-view matrix, camera position, partial tick and capture time, all recorded
     * at AFTER_LEVEL for use in render().
     */
    private static final Matrix4f CAMERA = new Matrix4f();
    private static Vec3 eye = Vec3.ZERO;
    private static float partial = 1f;
    private static long cameraAt;
    /**
     * Flag prefix; grade() parses the digits that follow it.
     */
    private static final String GRADE_FLAG = "irochi_grade_";

    private PokemonTags() {}

    /**
     * Builds a one-line status string; tags with alpha above 0.01 are listed as id:name:level,
     * with :above appended when present.
     */
    public static String debug() {
        StringBuilder visible = new StringBuilder();
        for (var entry : TAGS.entrySet()) {
            if (entry.getValue().alpha > 0.01f)
                visible.append(' ').append(entry.getKey()).append(':')
                        .append(entry.getValue().name).append(':')
                        .append(entry.getValue().level)
                        .append(entry.getValue().above == null ? "" : ":" + entry.getValue().above);
        }
        // The plate fields appear only while a plate is shown (shown ≥ 0).
        return "target=" + target + " shown=" + shown
                + " struck=" + (struck == null ? -1 : struck.getId())
                + (shown < 0 ? "" : " fading=" + (outAt >= 0)
                + " name=" + name + " level=" + level
                + (above == null ? "" : " above=" + above)
                + " gender=" + gender
                + " health=" + String.format(Locale.ROOT, "%.3f", health)
                + " headX=" + Math.round(headX)
                + " headBottom=" + Math.round(headBottom)
                + " open=" + String.format(Locale.ROOT, "%.2f", open))
                + " tags=" + visible.toString().trim();
    }

    /**
     * placed and inAt are not reset here; tick() resets placed whenever shown changes, and it does
     * change because shown becomes −1.
     */
    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
        target = -1;
        shown = -1;
        outAt = -1L;
        lost = 0;
        struck = null;
        odds = null;
        open = 0f;
        plate = 0f;
        TAGS.clear();
    }

    /**
     * Runs after each client tick. tags() refreshes the small labels, then the aimed target is
     * chosen and the plate's fade-in or fade-out is started.
     */
    @SubscribeEvent
    public static void tick(ClientTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        // With tags turned off or no world loaded, the tags and the target are dropped; render()
        // also returns early in these cases.
        if (!ON || minecraft.player == null || minecraft.level == null) {
            TAGS.clear();
            target = -1;
            struck = null;
            return;
        }
        // A stale struck entity would otherwise be re-aimed through wild(struck) below.
        if (struck != null && (!struck.isAlive() || struck.level() != minecraft.level))
            struck = null;
        tags(minecraft);

        int aimed = -1;
        ClientBattleManager battle = ClientProxy.battleManager;
        // Aiming only happens with no screen open, outside spectator mode and with no running
        // Pixelmon battle; otherwise aimed stays −1 and the plate fades out.
        if (minecraft.screen == null && !minecraft.player.isSpectator()
                && (battle == null || battle.battleEnded)) {
            // Priority: CaptureTarget's held id, then a wild entity the player hit, then whatever
            // the crosshair points at.
            aimed = CaptureTarget.held();
            if (aimed < 0 && wild(struck)) aimed = struck.getId();
            if (aimed < 0 && CaptureTarget.aimed(minecraft, minecraft.player) instanceof PixelmonEntity pixelmon)
                aimed = pixelmon.getId();
            // Whichever source gave the id, the entity must still pass wild(), or the candidate is
            // discarded.
            if (aimed >= 0 && !wild(minecraft.level.getEntity(aimed))) aimed = -1;
            // With no fresh aim, the previous target is kept for up to HOLD ticks: lost runs 1..8
            // and keeps it, and on the 9th tick it drops.
            if (aimed >= 0) lost = 0;
            else if (target >= 0 && ++lost <= HOLD && wild(minecraft.level.getEntity(target))) aimed = target;
        }

        // Starts the fade-out only once, so outAt keeps the time of the first lost tick.
        if (aimed < 0) {
            target = -1;
            lost = 0;
            if (shown >= 0 && outAt < 0) outAt = System.nanoTime();
            return;
        }
        // Restarts the fade-in for a new target, or when a fading plate is reacquired. Reacquiring
        // the same entity keeps placed, so the bar keeps its eased value.
        if (aimed != target || shown != aimed || outAt >= 0) {
            // For a different entity, placed is cleared so the next render snaps the bar and gauge
            // instead of easing them over from the old entity.
            if (shown != aimed) {
                placed = false;
                open = 0f;
                odds = null;
            }
            target = aimed;
            shown = aimed;
            inAt = System.nanoTime();
            outAt = -1;
        }
    }

    /**
     * Called with each damage event on a living entity; it records the entity when the damage came
     * from the local player or from a Pokémon that player owns.
     */
    public static void struck(LivingEntity entity, DamageSource source) {
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null || !(entity instanceof PixelmonEntity)) return;
        Entity attacker = source.getEntity();
        if (attacker == player || attacker instanceof PixelmonEntity pokemon && player.getUUID().equals(pokemon.getOwnerUUID()))
            struck = entity;
    }

    /**
     * Wild means visible, with no owner on either the entity or its Pokémon data, and no
     * HudNotices bar under its display name.
     */
    private static boolean wild(Entity entity) {
        return entity instanceof PixelmonEntity p && visible(p)
                && p.getOwnerUUID() == null && p.getPokemon() != null
                && p.getPokemon().getOwnerPlayerUUID() == null
                && !HudNotices.hasBar(p.getPokemon().getDisplayName().getString());
    }

    /**
     * Shared by wild() and tags(), so hidden or dead entities get neither a tag nor a plate.
     */
    private static boolean visible(PixelmonEntity entity) {
        return entity.isAlive() && !entity.isDisableNametag() && !entity.isInvisible();
    }

    /** Pixelmon's name plate range plus a smooth far-edge fade. */
    private static void tags(Minecraft minecraft) {
        // Clearing every flag first means any entity not re-marked below fades out in render().
        for (Tag tag : TAGS.values()) tag.wanted = false;
        GraphicsConfig config = PixelmonConfigProxy.getGraphics();
        // Pixelmon's plate range setting clamped to 1..3, giving 8 to 24 blocks.
        double range = 8.0 * Mth.clamp(config.getNamePlateRange(), 1, 3);
        Vec3 camera = minecraft.gameRenderer.getMainCamera().getPosition();
        for (Entity entity : minecraft.level.entitiesForRendering()) {
            // Sneaking Pokémon get no tag.
            if (!(entity instanceof PixelmonEntity pokemonEntity) || !visible(pokemonEntity)
                    || pokemonEntity.isShiftKeyDown()) continue;
            Pokemon pokemon = pokemonEntity.getPokemon();
            // A Pokémon the player is riding gets no tag.
            if (pokemon == null || pokemonEntity.getControllingPassenger() == minecraft.player) continue;
            // The entity's owner is preferred; otherwise the Pokémon data's owner player is used.
            UUID owner = pokemonEntity.getOwnerUUID() != null
                    ? pokemonEntity.getOwnerUUID() : pokemon.getOwnerPlayerUUID();
            boolean mine = minecraft.player.getUUID().equals(owner);
            BossTier boss = pokemonEntity.getBossTier();
            boolean bossTagged = boss != null && boss.isBoss();
            double distance = Math.sqrt(pokemonEntity.distanceToSqr(camera));
            // Bosses can be seen 8 blocks further than the normal range.
            double draw = bossTagged ? range + 8.0 : range;
            // The player's own Pokémon ignore distance. Every tag needs either CaptureTarget's
            // line of sight or a clear block ray from the camera to the crown point.
            if ((mine || distance <= draw)
                    && (CaptureTarget.inSight(minecraft, minecraft.player, pokemonEntity)
                    || clear(minecraft, camera, crown(pokemonEntity, 1f)))) {
                // computeIfAbsent keeps the existing Tag, so its alpha carries over between ticks.
                Tag tag = TAGS.computeIfAbsent(pokemonEntity.getId(), ignored -> new Tag());
                List<Holder<Type>> types = pokemon.getForm().getTypes();
                tag.type = types == null || types.isEmpty() ? null : types.get(0);
                // Reset every tick so an old level or above line does not linger once its
                // condition stops holding.
                tag.above = null;
                tag.level = -1;
                tag.nameColor = pokemon.isShiny() ? SHINY : WHITE;
                // Owned Pokémon always show name and level. The owner's name goes above, except
                // for the player's own Pokémon or an owner not loaded in this level.
                if (owner != null) {
                    tag.name = pokemon.getDisplayNameWithRibbon().getString();
                    tag.level = pokemon.getPokemonLevel();
                    Player player = mine ? null : minecraft.level.getPlayerByUUID(owner);
                    if (player != null) {
                        tag.above = player.getName().getString();
                        tag.aboveColor = SOFT;
                    }
                } else {
                    // Wild name may be blank when the config hides it. The line above uses grade
                    // first, then boss tier, and the level shows only when neither applies and the
                    // server config renders wild levels.
                    tag.name = config.isShowWildNames() ? pokemon.getDisplayName().getString() : "";
                    int flagged = grade(pokemon);
                    if (flagged > 0) {
                        tag.above = flagged + "등급";
                        tag.aboveColor = SOFT;
                    } else if (bossTagged) {
                        tag.above = bossLine(boss);
                        // The boss colour's RGB is used with alpha forced to full.
                        tag.aboveColor = 0xff000000 | (boss.getColor().getRGB() & 0x00ffffff);
                    } else if (PixelmonServerConfig.renderWildLevels) {
                        tag.level = pokemon.getPokemonLevel();
                    }
                    // Nothing to show, so wanted stays false and the tag fades out.
                    if (tag.name.isEmpty() && tag.above == null && tag.level < 0) continue;
                }
                tag.wanted = true;
                tag.distance = distance;
                // Own Pokémon stay fully opaque; others fade linearly over the last RANGE_FADE
                // blocks before draw.
                tag.range = mine ? 1f : (float) Mth.clamp((draw - distance) / RANGE_FADE, 0.0, 1.0);
            }
        }
    }

    /**
     * Uses the first flag with the prefix; "irochi_grade_3" gives 3. A non-numeric suffix gives 0,
     * and 0 is treated as no grade.
     */
    private static int grade(Pokemon pokemon) {
        for (String flag : pokemon.getFlags()) {
            if (!flag.startsWith(GRADE_FLAG)) continue;
            try { return Integer.parseInt(flag.substring(GRADE_FLAG.length())); }
            catch (NumberFormatException ignored) { return 0; }
        }
        return 0;
    }

    /**
     * Localised boss label followed by the translated tier name.
     */
    private static String bossLine(BossTier tier) {
        return I18n.get("gui.boss.text") + " " + Component.translatable(tier.getName()).getString();
    }

    /**
     * Ray from the camera to the point against block colliders, ignoring fluids; true only when
     * nothing is hit.
     */
    private static boolean clear(Minecraft minecraft, Vec3 from, Vec3 to) {
        return minecraft.level.clip(new ClipContext(from, to,
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, minecraft.player))
                .getType() == HitResult.Type.MISS;
    }

    /**
     * Runs at every level render stage but only records at AFTER_LEVEL, once per frame.
     */
    @SubscribeEvent
    public static void level(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_LEVEL) return;
        // Positions passed through this matrix are camera-relative; project() subtracts eye first.
        CAMERA.set(event.getProjectionMatrix()).mul(event.getModelViewMatrix());
        eye = event.getCamera().getPosition();
        // This partial tick is later used to interpolate crown positions so tags track the
        // rendered models.
        partial = event.getPartialTick().getGameTimeDeltaPartialTick(true);
        cameraAt = System.nanoTime();
    }

    /** Projects a world point to GUI coordinates; null when it is behind the camera. */
    private static float[] project(Minecraft minecraft, Vec3 world, float w, float h) {
        // Matrices count as fresh only if they were captured within the last 250 ms.
        if (System.nanoTime() - cameraAt < 250_000_000L) {
            Vector4f clip = new Vector4f((float) (world.x - eye.x), (float) (world.y - eye.y),
                    (float) (world.z - eye.z), 1f).mul(CAMERA);
            // A w near zero or negative means the point is at or behind the camera plane.
            if (clip.w <= 0.05f) return null;
            // NDC to GUI coordinates with y flipped; for example, x/w = 0 gives w/2, and y/w = 1
            // gives the top edge (0).
            return new float[]{(clip.x / clip.w * 0.5f + 0.5f) * w,
                    (0.5f - clip.y / clip.w * 0.5f) * h};
        }
        // No recent level matrices: fall back to the main camera's vectors and FOV.
        Camera camera = minecraft.gameRenderer.getMainCamera();
        // Manual projection from the camera's look, up and left vectors: depth is the distance
        // along the look vector.
        Vec3 delta = world.subtract(camera.getPosition());
        Vector3f look = camera.getLookVector(), up = camera.getUpVector(), left = camera.getLeftVector();
        double depth = delta.x * look.x() + delta.y * look.y() + delta.z * look.z();
        if (depth <= 0.05) return null;
        // Tangent of half the vertical FOV; the horizontal one is scaled by the aspect ratio w/h.
        double vertical = Math.tan(Math.toRadians(CaptureTarget.fov()) / 2.0);
        double horizontal = vertical * w / h;
        // The left vector is negated so that positive ndcX means right of centre.
        double ndcX = -(delta.x * left.x() + delta.y * left.y() + delta.z * left.z())
                / (depth * horizontal);
        double ndcY = (delta.x * up.x() + delta.y * up.y() + delta.z * up.z()) / (depth * vertical);
        return new float[]{(float) (ndcX * 0.5 + 0.5) * w, (float) (0.5 - ndcY * 0.5) * h};
    }

    /** World point of the NAME_TAG attachment, scaled like the model; head height when it is missing. */
    private static Vec3 crown(PixelmonEntity entity, float partial) {
        // Interpolated feet position; the attachment offset is added on top.
        Vec3 feet = entity.getPosition(partial);
        Vec3 tag = entity.getAttachments().getNullable(EntityAttachment.NAME_TAG, 0,
                entity.getViewYRot(partial));
        // No NAME_TAG attachment, so the top of the bounding box is used.
        if (tag == null) return feet.add(0, entity.getBbHeight(), 0);

        // Only the vertical offset is scaled, by Pixelmon's model scale and an extra 1.3 when the
        // scale-up config is on.
        float scale = (PixelmonConfigProxy.getGraphics().isScaleModelsUp() ? 1.3f : 1f)
                * entity.getPixelmonScale() * entity.getScaleFactor();
        return feet.add(tag.x, tag.y * scale, tag.z);
    }

    /**
     * Runs after the GUI renders. It advances the fade timers, draws the small tags, then
     * refreshes and draws the aimed plate.
     */
    @SubscribeEvent
    public static void render(RenderGuiEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        if (!ON || minecraft.level == null || minecraft.player == null) return;
        long now = System.nanoTime();
        // Frame time in seconds, clamped to 0..0.1, so a long pause or the first frame (frameAt 0)
        // cannot jump the animations.
        float delta = Mth.clamp((now - frameAt) / 1e9f, 0f, 0.1f);
        frameAt = now;

        // Fade-out progress 0→1 over OUT seconds; it stays 0 while not fading.
        float fade = outAt < 0 ? 0f : ((now - outAt) / 1e9f) / OUT;
        // Finished fade-out clears the plate. This runs before the hideGui check, so the fade
        // still completes while the GUI is hidden.
        if (shown >= 0 && fade >= 1f) { shown = -1; outAt = -1L; plate = 0f; }
        if (minecraft.options.hideGui) return;

        GuiGraphics graphics = event.getGuiGraphics();
        float w = graphics.guiWidth(), h = graphics.guiHeight();
        float scale = (float) minecraft.getWindow().getGuiScale();
        // pixel converts screen dots to GUI units. At a 1080-high window with GUI scale 3, dot is
        // 2, pixel is 0.667 and u = 56 × 0.667 ≈ 37.3.
        float pixel = dot(minecraft.getWindow().getHeight()) / scale;
        float u = R * pixel;
        // Uses the partial tick from the level pass while it is fresh; otherwise the timer's own
        // value.
        float camera = now - cameraAt < 250_000_000L ? partial
                : minecraft.getTimer().getGameTimeDeltaPartialTick(true);
        Font font = minecraft.font;

        // Sorts far to near over a copy, so nearer tags draw on top and entries can be removed
        // from TAGS inside the loop.
        List<Map.Entry<Integer, Tag>> order = new ArrayList<>(TAGS.entrySet());
        order.sort(Comparator.comparingDouble(
                (Map.Entry<Integer, Tag> entry) -> entry.getValue().distance).reversed());
        for (var entry : order) {
            Tag tag = entry.getValue();
            PixelmonEntity pokemon = minecraft.level.getEntity(entry.getKey()) instanceof PixelmonEntity live
                    ? live : null;
            boolean present = tag.wanted && pokemon != null;
            // With FADE 0.12 and a 16 ms frame, alpha moves about 0.133 per frame, so a full fade
            // takes about 8 frames.
            tag.alpha = present ? Math.min(1f, tag.alpha + delta / FADE)
                    : Math.max(0f, tag.alpha - delta / FADE);
            // A tag is dropped once faded out or when its entity no longer exists client-side.
            if ((!present && tag.alpha <= 0f) || pokemon == null) {
                TAGS.remove(entry.getKey());
                continue;
            }
            // The shown entity's small tag is dimmed by last frame's plate opacity, so the two
            // cross-fade.
            float alpha = tag.alpha * tag.range
                    * (entry.getKey() == shown ? (1f - plate) : 1f);
            if (alpha <= 0.004f) continue;
            float[] point = project(minecraft, crown(pokemon, camera), w, h);
            // Culls points behind the camera or off-screen; two u of horizontal slack and one u
            // below let text near the edges still show.
            if (point == null || point[0] < -2 * u || point[0] > w + 2 * u
                    || point[1] < 0 || point[1] > h + u) continue;
            small(graphics, font, tag, point[0], point[1] - GAP * u, u, pixel, scale, alpha);
        }

        // Cleared here and set again only if the plate is drawn, so the small tag reappears when
        // the plate is not drawn.
        plate = 0f;
        if (shown < 0) return;
        float safe = EDGE * u;
        // Keeps the plate 4 GUI units below any HudNotices bars, but never closer to the top than
        // the normal margin.
        float notice = HudNotices.barsBottom(h);
        float safeTop = notice == 0f ? safe : Math.max(safe, notice + 4f);
        // Data is refreshed only while not fading out and while the entity exists; otherwise the
        // last snapshot is drawn.
        boolean live = outAt < 0 && minecraft.level.getEntity(shown) instanceof PixelmonEntity;
        if (live) {
            PixelmonEntity pokemon = (PixelmonEntity) minecraft.level.getEntity(shown);
            Pokemon data = pokemon.getPokemon();
            BossTier boss = pokemon.getBossTier();
            boolean bossTagged = boss != null && boss.isBoss();
            name = data.getDisplayName().getString();
            nameColor = data.isShiny() ? SHINY : WHITE;
            int flagged = grade(data);
            // Bosses and graded Pokémon show no level. The line above shows the grade first, else
            // the boss label.
            level = bossTagged || flagged > 0 ? "" : Integer.toString(data.getPokemonLevel());
            above = flagged > 0 ? flagged + "등급" : (bossTagged ? bossLine(boss) : null);
            aboveColor = bossTagged && flagged <= 0
                    ? (0xff000000 | (boss.getColor().getRGB() & 0x00ffffff)) : SOFT;
            // 0 = no symbol, 1 = male, 2 = female; graded Pokémon show no symbol.
            gender = flagged > 0 ? 0 : data.getGender() == Gender.MALE ? 1 : data.getGender() == Gender.FEMALE ? 2 : 0;
            List<Holder<Type>> types = data.getForm().getTypes();
            type = types == null || types.isEmpty() ? null : types.get(0);
            // Health ratio clamped to 0..1; a max health of 0 gives 0, which hides the fill.
            health = pokemon.getMaxHealth() > 0 ? Mth.clamp(pokemon.getHealth() / pokemon.getMaxHealth(), 0f, 1f) : 0f;

            float[] point = project(minecraft, crown(pokemon, camera), w, h);
            // Behind the camera the anchor becomes top-centre, and the y clamp in aimed() then
            // pushes the plate down to the top margin.
            headX = point == null ? w / 2f : point[0];
            headBottom = point == null ? 0f : point[1] - GAP * u;
            CaptureAim.Odds data2 = CaptureTarget.odds(shown);
            if (data2 != null) odds = data2;
            // Gauge target: open while CaptureTarget currently has odds, closed otherwise.
            float openTarget = data2 != null ? 1 : 0;
            // First live frame: bar and open snap straight to their targets.
            if (!placed) { placed = true; bar = health; open = openTarget; }
            else {
                // Exponential approach: each frame closes 1 − exp(−delta/0.12) of the gap, about
                // 12.5% at 16 ms.
                bar += (health - bar) * (1f - (float) Math.exp(-delta / FOLLOW));
                // Linear move toward the target at 1/OPEN per second, so a full open or close
                // takes 0.2 s.
                open = openTarget > open ? Math.min(openTarget, open + delta / OPEN)
                        : Math.max(openTarget, open - delta / OPEN);
            }
        }
        // A plate that never had a live frame (entity gone before the first render) is not drawn.
        if (!placed) return;

        // Fade-in ramp over IN seconds multiplied by the remaining fade-out.
        float opacity = Mth.clamp(((now - inAt) / 1e9f) / IN, 0f, 1f)
                * (1f - Mth.clamp(fade, 0f, 1f));
        // Read by the small-tag loop on the next frame.
        plate = opacity;
        if (opacity <= 0.004f) return;
        aimed(graphics, font, w, h, u, pixel, scale, safe, safeTop, opacity);
        // Flushes the batched geometry now, so the plate is not held back behind later GUI
        // drawing.
        graphics.flush();
    }

    // ================= aimed plate (top name, bottom bar) =================

    /** dot: max(1, round(screenHeight / 1080)) × 2 — keeps native glyphs integer-scaled. */
    private static int dot(int screenHeight) {
        // For example, a 1440-high window rounds 1.33 to 1 and gives 2, and a 2160-high window
        // gives 4.
        return 2 * Math.max(1, Math.round(screenHeight / 1080f));
    }

    /** Snap a coordinate to the nearest screen pixel. */
    private static float snap(float value, float scale) {
        // For example, 10.4 at scale 3 gives round(31.2) = 31, which is 10.333.
        return Math.round(value * scale) / (float) scale;
    }

    /** Single line width without Minecraft's trailing advance pixel. */
    private static float width(Font font, String text, float scale) {
        // An empty string has no trailing pixel to remove, so it is 0.
        return text.isEmpty() ? 0f : (font.width(text) - 1) * scale;
    }

    /** Wild tag: type circle (with a 1-dot dark margin) + name/level outlined text
     * on one shared row, with an optional secondary player/rank line above. */
    private static void small(GuiGraphics graphics, Font font, Tag tag, float ax, float ay, float u,
                              float scale, float guiScale, float alpha) {
        // Here scale is the text scale (pixel from render) and guiScale is the window's GUI scale;
        // with no type, both the icon and its gap collapse to zero.
        float icon = tag.type == null ? 0f : snap(S_ICON * u, guiScale);
        float gap = tag.type == null ? 0f : snap(S_GAP * u, guiScale);
        float nameWidth = width(font, tag.name, scale);
        String level = tag.level < 0 ? "" : Integer.toString(tag.level);
        // The gap before the level appears only when both a name and a level are drawn.
        float margin = level.isEmpty() || nameWidth <= 0 ? 0 : snap(S_LV_GAP * u, guiScale);
        float levelWidth = level.isEmpty() ? 0 : width(font, "Lv", scale);
        float digitGap = snap(S_NUM_GAP * u, guiScale);
        float levelTotal = level.isEmpty() ? 0 : margin + levelWidth + digitGap + width(font, level, scale);
        float total = icon + gap + nameWidth + levelTotal;
        // The whole row is centred horizontally on the anchor.
        float left = snap(ax - total / 2f, guiScale);
        // The row's vertical centre sits S_MIDDLE·u above the anchor; the line above goes a
        // further S_ABOVE_UP·u up.
        float middle = snap(ay - S_MIDDLE * u, guiScale);

        if (tag.type != null) badge(graphics, tag.type, left + icon / 2f, middle, icon, scale, alpha);
        float x = left + icon + gap;
        if (tag.above != null) outlined(graphics, font, tag.above, x,
                middle - snap(S_ABOVE_UP * u, guiScale), scale, tag.aboveColor, scale, alpha);
        // Name is omitted, not replaced, when wild names are hidden.
        if (nameWidth > 0) outlined(graphics, font, tag.name, x, middle, scale, tag.nameColor, scale,
                alpha);
        if (!level.isEmpty()) {
            // The level follows the name, or starts right after the icon when there is no name.
            float lvX = x + nameWidth + margin;
            outlined(graphics, font, "Lv", lvX, middle, scale, SOFT, scale, alpha);
            outlined(graphics, font, level, lvX + levelWidth + digitGap, middle, scale, WHITE, scale,
                    alpha);
        }
    }

    /**
     * Lays out the plate bottom-up from the clamped anchor: the bar first, then the text row above
     * it, with the gauge to the right of the panel.
     */
    private static void aimed(GuiGraphics graphics, Font font, float w, float h, float u,
                              float scale, float guiScale, float safe, float safeTop, float alpha) {
        // Name, gender symbol and level number use double the text scale; "Lv" and the line above
        // use the base scale.
        float nameScale = 2 * scale;                        // native glyph → u-size
        float icon = type == null ? 0 : snap(ICON * u, guiScale);
        float gap = type == null ? 0 : snap(ICON_GAP * u, guiScale);
        float nameW = width(font, name, nameScale);
        String symbol = gender == 1 ? "♂" : gender == 2 ? "♀" : "";
        float symbolGap = snap(SYMBOL_GAP * u, guiScale);
        float symbolW = symbol.isEmpty() ? 0 : symbolGap + width(font, symbol, nameScale);
        float numW = level.isEmpty() ? 0 : width(font, level, nameScale);
        float lvW = level.isEmpty() ? 0 : width(font, "Lv", scale);
        float digitGap = snap(LV_GAP * u, guiScale);
        // Space taken by the right-aligned level block: lead gap, "Lv", digit gap and the number.
        float levelGap = level.isEmpty() ? 0 : snap(LV_LEAD * u, guiScale) + lvW + digitGap + numW;
        // Eases the linear open value so the gauge width starts and stops smoothly.
        float ease = open * open * (3 - 2 * open); // smoothstep(open)
        float minPanel = snap(MIN_W * u, guiScale);
        // The panel fits the icon, name, symbol and level, but is never narrower than MIN_W·u.
        float panel = Math.max(icon + gap + nameW + symbolW + levelGap, minPanel);
        // The gauge's width grows with ease, so the clamp below moves the panel as the gauge
        // opens.
        float gauge = odds == null ? 0f : oddsWidth(font, u, scale) * ease;
        float ring = RING * u;
        // Extra headroom that the line above needs over the name row, used to push the plate's
        // lowest allowed position down.
        float aboveH = above == null ? 0f
                : ABOVE_UP * u + 5f * scale - ROW * u / 2f;
        // Keeps the panel plus the gauge inside the margins; Math.max stops the range from
        // inverting on a narrow screen, which pins x to safe.
        float x = snap(Mth.clamp(headX - panel / 2f, safe, Math.max(safe, w - safe - panel - gauge)),
                guiScale);
        // y is the bottom of the health bar, clamped so the name row, the line above and the ring
        // stay below safeTop and the bar stays above the bottom margin.
        float y = snap(Mth.clamp(headBottom, safeTop + aboveH + ring, Math.max(safeTop + aboveH + ring, h - safe)),
                guiScale);
        float right = x + panel;

        float barH = snap(BAR * u, guiScale);
        // middle is the top of the bar, and the text row is centred BAR_GAP + ROW/2 u above it.
        float middle = y - barH;
        float textY = snap(middle - (BAR_GAP + ROW / 2f) * u, guiScale);
        if (type != null) badge(graphics, type, x + icon / 2f, textY, icon, scale, alpha);
        float textX = x + icon + gap;
        if (above != null) outlined(graphics, font, above, textX,
                textY - snap(ABOVE_UP * u, guiScale), scale, aboveColor, scale, alpha);
        outlined(graphics, font, name, textX, textY, nameScale, nameColor, scale, alpha);
        if (!symbol.isEmpty()) outlined(graphics, font, symbol, textX + nameW + symbolGap, textY,
                nameScale, 0xff000000 | (gender == 1 ? MALE : FEMALE), scale, alpha);
        if (!level.isEmpty()) {
            // The level is right-aligned to the panel. The shift of 3.5·(nameScale − scale) makes
            // the small "Lv" end 7 scaled units below its draw origin, the same line as the large
            // number.
            outlined(graphics, font, level, right - numW, textY, nameScale, WHITE, scale, alpha);
            outlined(graphics, font, "Lv", right - numW - digitGap - lvW,
                    textY + 3.5f * (nameScale - scale), scale, SOFT, scale, alpha);
        }

        // Health bar: dark rim, track, then fill coloured by health bucket.
        float stroke = Math.max(1, Math.round(RIM * u * guiScale)) / guiScale;
        // The rim is at least one screen pixel wide, and its alpha is squared so it fades faster
        // than the fill.
        GoUi.roundRaw(graphics, x - stroke, middle - stroke, panel + 2 * stroke, barH + 2 * stroke,
                stroke * 1.6f, fade(INK, alpha * alpha));
        GoUi.rectRaw(graphics, x, middle, panel, barH, fade(TRACK, alpha));
        if (health > 0) {
            // Drawn from the eased bar but at least barH wide, so low health still shows a sliver.
            // Colour comes from the true health: above 0.5 green, above 0.2 yellow, otherwise red.
            float fill = Math.max(barH, Math.round(panel * Mth.clamp(bar, 0f, 1f) * guiScale) / guiScale);
            int colour = health > 0.5f ? GREEN : health > 0.2f ? YELLOW : RED;
            GoUi.rectRaw(graphics, x, middle, fill, barH, fade(0xff000000 | colour, alpha));
        }
        // The ring is centred halfway between the top of the text row and the bottom of the bar,
        // nudged down by RING_DOWN·u.
        if (odds != null && ease > 0.004f)
            odds(graphics, font, right + stroke, (textY - ROW * u / 2f + y) / 2f + RING_DOWN * u,
                    u, scale, guiScale, alpha * ease);
    }

    /**
     * Maps odds.note() to a label; an index outside NOTES, such as a negative one, means no note.
     */
    private static String note() {
        return odds.note() >= 0 && odds.note() < NOTES.length ? NOTES[odds.note()] : null;
    }

    /**
     * 0.94u is the ring block: RING_LEAD 0.26 + diameter 0.56 + RING_GAP 0.12. Finite odds reserve
     * the width of "100" so the panel does not shift as the number changes.
     */
    private static float oddsWidth(Font font, float u, float scale) {
        boolean finite = odds.kind() == 1;
        float text = finite ? width(font, "100", 2 * scale) + UNIT_GAP * u + width(font, "%", scale)
                : width(font, "포획 불가", 2 * scale);
        String note = note();
        if (note != null) text = Math.max(text, width(font, note, scale));
        return 0.94f * u + text;
    }

    /**
     * Draws a dark disc. Finite odds (kind 1) get a progress ring and value text; other odds get a
     * slashed grey ring and the fixed label. An optional note goes below.
     */
    private static void odds(GuiGraphics graphics, Font font, float left, float centre,
                             float u, float scale, float guiScale, float alpha) {
        boolean finite = odds.kind() == 1;
        float radius = u * 0.28f;
        float stroke = RING_W * u;
        float inner = radius - stroke;
        float middle = left + RING_LEAD * u + radius;
        float rim = Math.max(1, Math.round(RIM * u * guiScale)) / guiScale;
        GoUi.roundRaw(graphics, middle - radius - rim, centre - radius - rim,
                2 * (radius + rim), 2 * (radius + rim), radius + rim, fade(DISC, alpha));
        if (finite) {
            // The gauge is 0..100 and sweeps from the top; for example, 25 covers π/2. Values at
            // or below 0.05 draw only the track.
            float value = Mth.clamp(CaptureTarget.gauge(), 0f, 100f);
            double top = -Math.PI / 2;
            GoUi.sector(graphics, middle, centre, inner, radius, 0.0, Math.PI * 2,
                    fade(RING_TRACK, alpha));
            if (value > 0.05f) GoUi.sector(graphics, middle, centre, inner, radius, top,
                    top + Math.PI * 2 * value / 100.0, fade(0xff000000 | CaptureTarget.tone(value), alpha));
            // The ball sits inside the ring when odds.captured() is true.
            if (odds.captured()) ball(graphics, middle, centre, BALL * u, alpha);
        } else {
            // Non-finite odds: a thin grey ring plus a diagonal slash; 0.7071 places the slash
            // ends on the 45° points of the ring's centre line.
            float mark = stroke * 0.55f;
            GoUi.sector(graphics, middle, centre, radius - mark, radius, 0.0, Math.PI * 2, fade(GREY, alpha));
            float offset = (radius - mark / 2f) * 0.7071f;
            GoUi.line(graphics, middle - offset, centre + offset, middle + offset, centre - offset,
                    mark, fade(GREY, alpha));
        }

        String note = note();
        float textX = snap(middle + radius + rim + RING_GAP * u, guiScale);
        float line = 2 * scale;
        float textY = snap(centre, guiScale);
        if (finite) {
            // The shown number comes from CaptureTarget.number(), not from the gauge value that
            // drives the ring.
            String value = Integer.toString(CaptureTarget.number());
            // With a note, the main text moves up so both lines fit around the ring's centre.
            float topY = textY - (note == null ? 0 : snap(ODDS_UP * u, guiScale));
            outlined(graphics, font, value, textX, topY, line, WHITE, scale, alpha);
            float percentX = textX + width(font, value, line) + snap(UNIT_GAP * u, guiScale);
            outlined(graphics, font, "%", percentX, topY + 3.5f * (line - scale), scale, SOFT, scale, alpha);
        } else {
            outlined(graphics, font, "포획 불가", textX, textY - (note == null ? 0 : snap(BLOCKED_UP * u, guiScale)), line, WHITE, scale, alpha);
        }
        if (note != null) outlined(graphics, font, note, textX,
                textY + snap(NOTE_DOWN * u, guiScale), scale, SOFT, scale, alpha);
    }

    /** Quick-capture ball: red/white halves, dark band, white seal. */
    private static void ball(GuiGraphics graphics, float x, float y, float size, float alpha) {
        // All parts are fractions of size: band 7%, seal 17%, inner white dot 8.5%.
        float radius = size / 2f, band = size * 0.07f, seal = size * 0.17f, eye = size * 0.085f;
        // Red over π..2π and white over 0..π; the dark band and nested discs are then drawn over
        // the join.
        GoUi.sector(graphics, x, y, 0.0, radius, Math.PI, Math.PI * 2, fade(BALL_RED, alpha));
        GoUi.sector(graphics, x, y, 0.0, radius, 0.0, Math.PI, fade(BALL_WHITE, alpha));
        GoUi.rectRaw(graphics, x - radius, y - band, size, 2 * band, fade(DISC, alpha));
        GoUi.roundRaw(graphics, x - seal, y - seal, 2 * seal, 2 * seal, seal, fade(DISC, alpha));
        GoUi.roundRaw(graphics, x - eye, y - eye, 2 * eye, 2 * eye, eye, fade(BALL_WHITE, alpha));
    }

    /**
     * Scales only the existing alpha byte; for example, 0xeb (235) at alpha 0.5 becomes
     * round(117.5) = 118.
     */
    private static int fade(int colour, float alpha) {
        int base = colour >>> 24;
        return Math.round(base * Mth.clamp(alpha, 0f, 1f)) << 24 | (colour & 0x00ffffff);
    }

    /** Text with an 8-direction dark halo, vertically centred on the given y. */
    private static void outlined(GuiGraphics graphics, Font font, String text, float cx, float top,
                                 float textScale, int colour, float outline, float alpha) {
        // Draw origin is 3.5 scaled units above top, which centres the text on it.
        float y = top - 3.5f * textScale;
        int halo = fade(INK, alpha * alpha);
        int body = fade(colour, alpha);
        // Passes 0–7 draw the halo at each AROUND offset and pass 8 draws the text body, so the
        // body ends on top.
        for (int pass = 0; pass <= AROUND.length; pass++) {
            int argb = pass < AROUND.length ? halo : body;
            // Passes whose alpha is nearly zero are skipped entirely.
            if (argb >>> 24 < 4) continue;
            float dx = pass < AROUND.length ? AROUND[pass][0] * outline : 0f;
            float dy = pass < AROUND.length ? AROUND[pass][1] * outline : 0f;
            graphics.pose().pushPose();
            graphics.pose().translate(cx + dx, y + dy, 0);
            graphics.pose().scale(textScale, textScale, 1);
            graphics.drawString(font, text, 0, 0, argb, false);
            graphics.pose().popPose();
        }
    }

    // Dex: resolve an arbitrary flat type key to the shared type circle.
    public static void typeBadge(GuiGraphics graphics, String key, float x, float y, float size) {
        // Looks up the key in the client's Type registry (Type.FIRE only supplies the registry
        // key) and draws it with no outline at full opacity; an unparsable or unknown key draws
        // nothing.
        ClientLevel level = Minecraft.getInstance().level;
        ResourceLocation id = ResourceLocation.tryParse(key);
        if (level == null || id == null) return;
        ResourceKey<Type> typeKey = ResourceKey.create(Type.FIRE.registryKey(), id);
        level.registryAccess().holder(typeKey).ifPresent(type -> badge(graphics, type, x, y, size, 0, 1f));
    }

    /** One shared type badge — tags and the dex header must not diverge. */
    private static void badge(GuiGraphics graphics, Holder<Type> type, float x, float y, float size,
                              float outline, float alpha) {
        // The disc and optional dark margin are drawn under Theme.direct(), which
        // try-with-resources closes before the icon is drawn.
        try (Theme.Direct accent = Theme.direct()) {
            if (outline > 0) GoUi.roundRaw(graphics, x - size / 2f - outline, y - size / 2f - outline,
                    size + 2 * outline, size + 2 * outline, size / 2f + outline, fade(INK, alpha * alpha));
            GoUi.roundRaw(graphics, x - size / 2f, y - size / 2f, size, size, size / 2f,
                    fade(0xff000000 | PokemonCardTooltip.typeColor(type), alpha));
        }
        // Type icon drawn over the disc, scaled from its 64-unit source size.
        graphics.flush();
        // Icon opacity from alpha, passed as the tint's alpha with a transparent background
        // colour.
        int iconAlpha = Mth.clamp(Math.round(alpha * 255), 0, 255);
        graphics.pose().pushPose();
        graphics.pose().translate(x - size / 2f, y - size / 2f, 0);
        graphics.pose().scale(size / 64f, size / 64f, 1f);
        // The pose scales the 64-unit icon down to size.
        type.value().renderIcon(graphics, 0, 0, 64f, 64f, Resources.TYPE_BACKGROUND_CIRCLE,
                new Color(0, 0, 0, 0), new Color(255, 255, 255, iconAlpha), 0f);
        graphics.pose().popPose();
        // Resets the shader colour so later GUI drawing is not tinted.
        graphics.setColor(1f, 1f, 1f, 1f);
    }
}
