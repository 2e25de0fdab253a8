/*
 * Runs client-side particle effects: definitions are read lazily from one JSON resource, parsed
 * once and cached by name, and each started effect becomes a Storm. spawn and at resolve a
 * definition, work out facing and scale, and queue the Storm through add into ADDED. tick moves
 * queued storms into STORMS, ticks each one, and drops those that are done or belong to another
 * level. locate and still turn named points such as head or mouth into world positions, and storms
 * read them through the lambdas given at creation. All state is static and shared, and clearCache
 * must run before changed definitions are read again.
 */
package local.irochibattle.client.fx;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pixelmonmod.pixelmon.entities.pixelmon.AbstractClientEntity;

import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import local.irochibattle.IrochiBattle;
import local.irochibattle.client.Locators;
import local.irochibattle.client.Visuals;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public final class Fx {
    private Fx() {}

    /**
     * The cap counts running and queued storms together; add silently ignores requests beyond it.
     */
    private static final int MAX_STORMS = 600;
    /**
     * Budget shared by running storms: room subtracts their live particle counts, so three storms
     * holding 2000 each leave 0.
     */
    private static final int MAX_PARTICLES = 6000;

    /**
     * Also holds null for names that are missing or failed to parse, so a broken effect is not
     * parsed or reported again until clearCache.
     */
    private static final Map<String, ParticleDef> DEFINITIONS = new HashMap<>();
    /**
     * Raw JSON per effect name, read on the first lookup that misses the cache; null until then
     * and again after clearCache.
     */
    private static Map<String, JsonObject> sources;
    private static final List<Storm> STORMS = new ArrayList<>();
    /**
     * Storms started since the last tick; add never touches STORMS, and these join it at the start
     * of the next tick.
     */
    private static final List<Storm> ADDED = new ArrayList<>();

    /** Counters for debugging. */
    static int started;
    static int spawned;
    /**
     * Capped at 500 entries by problem; FxDebug slices off the entries added while one effect
     * plays.
     */
    static final List<String> PROBLEMS = new ArrayList<>();

    /** Drops the loaded sources and parsed definitions so they are read again. */
    public static void clearCache() {
        sources = null;
        DEFINITIONS.clear();
        Timeline.clearCache();
    }

    /**
     * Looks up by ParticleDef.plain(name); a read failure is reported and cached as null like a
     * missing name.
     */
    static ParticleDef definition(String name) {
        String resource = ParticleDef.plain(name);
        ParticleDef definition = DEFINITIONS.get(resource);
        // containsKey separates a cached null from a name never looked up.
        if (definition != null || DEFINITIONS.containsKey(resource)) return definition;
        if (sources == null) sources = load();
        JsonObject json = sources.get(resource);
        try {
            definition = json == null ? null : ParticleDef.read(json);
        } catch (RuntimeException e) {
            problem(resource + ": " + e);
        }
        DEFINITIONS.put(resource, definition);
        return definition;
    }

    /**
     * Expects one JSON object mapping effect names to definition objects; a missing resource gives
     * an empty map, and a non-object value stops the loop, keeping the entries read before it.
     */
    private static Map<String, JsonObject> load() {
        Map<String, JsonObject> defs = new HashMap<>();
        ResourceLocation location = ResourceLocation.fromNamespaceAndPath("irochibattle", "battlefx/fx/particles.json");
        Optional<Resource> resource = Minecraft.getInstance().getResourceManager().getResource(location);
        if (resource.isEmpty()) return defs;
        try (Reader reader = resource.get().openAsReader()) {
            for (Map.Entry<String, JsonElement> entry :
                    JsonParser.parseReader(reader).getAsJsonObject().entrySet()) {
                defs.put(entry.getKey(), entry.getValue().getAsJsonObject());
            }
        } catch (Exception e) {
            IrochiBattle.LOGGER.error("파티클 효과 묶음 {} 을(를) 읽지 못했습니다", location, e);
        }
        return defs;
    }

    static void problem(String message) {
        IrochiBattle.LOGGER.warn("파티클 효과 오류 {}", message);
        if (PROBLEMS.size() < 500) PROBLEMS.add(message);
    }

    static int active() {
        return STORMS.size() + ADDED.size();
    }

    static void add(Storm storm) {
        if (STORMS.size() + ADDED.size() >= MAX_STORMS) return;
        ADDED.add(storm);
        started++;
    }

    public static boolean streaming(Entity user) {
        // Queued storms are checked too, so an effect started this tick already counts as
        // streaming.
        for (Storm storm : STORMS) if (storm.streams(user)) return true;
        for (Storm storm : ADDED) if (storm.streams(user)) return true;
        return false;
    }

    /** Stops every storm started by the given user. */
    public static void stop(Entity user) {
        // Storms added since the last tick are still in ADDED.
        List<Storm> all = new ArrayList<>(STORMS);
        all.addAll(ADDED);
        // Matches by identity on a snapshot of both lists.
        for (Storm storm : all) {
            if (storm.user == user) storm.stop();
        }
    }

    /**
     * Only running storms count; storms still in ADDED use none of the budget yet.
     */
    static int room() {
        int live = 0;
        for (Storm storm : STORMS) live += storm.particles;
        return Math.max(0, MAX_PARTICLES - live);
    }

    public static void tick() {
        // Screen effects tick even when no storms exist, before the early return below.
        ScreenFx.tick();
        // Storms added since the last tick join the running ones here.
        if (!ADDED.isEmpty()) {
            STORMS.addAll(ADDED);
            ADDED.clear();
        }
        if (STORMS.isEmpty()) return;
        ClientLevel level = Minecraft.getInstance().level;
        // Nothing ticks while paused or without a level; leaving the level drops every storm.
        if (level == null || Minecraft.getInstance().isPaused()) {
            if (level == null) STORMS.clear();
            return;
        }
        // A storm that throws is marked failed; finished storms and those of another level are dropped.
        for (Storm storm : STORMS) {
            try {
                storm.tick();
            } catch (RuntimeException e) {
                problem(storm.def.id + ": " + e);
                storm.failed = true;
            }
        }
        // The level identity check drops storms left from a previous level after a level change.
        STORMS.removeIf(storm -> storm.done() || storm.level != level);
    }

    public static void spawn(String effectId, Entity user, List<String> spawnPoint,
                             Entity target, List<String> targetPoint, Entity slotUser) {
        ParticleDef definition = definition(effectId);
        if (definition == null) {
            if (!effectId.isEmpty()) problem(effectId + ": no such effect");
            return;
        }
        // Without a user in a client level nothing plays and no problem is recorded.
        if (user == null || !(user.level() instanceof ClientLevel level)) return;
        float yaw = user instanceof LivingEntity living ? living.yBodyRot : user.getYRot();
        // Bounding height times Pixelmon size over 1.2, clamped to 0.4..4: height 1.8 and size 1
        // give 1.5; height 0.6 and size 0.5 give 0.25, raised to 0.4.
        double scale = Math.max(0.4, Math.min(4.0, user.getBbHeight() * grown(user) / 1.2));
        try {
            // Positions are passed as lambdas, so each call reads the entity's current placement;
            // a target without points uses "target", and the storm's user counts as present until
            // removed.
            add(new Storm(definition, level, user, slotUser, yaw, scale,
                    () -> locate(user, spawnPoint),
                    target == null ? null : () -> locate(target,
                            targetPoint != null && !targetPoint.isEmpty() ? targetPoint : List.of("target")),
                    () -> !user.isRemoved()));
        } catch (RuntimeException e) {
            problem(effectId + ": " + e);
        }
    }

    /**
     * Plays an effect pinned at a world point, with no entity. A moving point faces along its
     * velocity and takes the point one velocity step ahead as its target.
     */
    public static void at(String effectId, ClientLevel level, Vec3 position, Vec3 velocity) {
        ParticleDef definition = definition(effectId);
        if (definition == null) {
            if (!effectId.isEmpty()) problem(effectId + ": no such effect");
            return;
        }
        // Speeds under 1e-4 per step count as still; otherwise velocity (1, 0, 0) gives atan2(-1,
        // 0) = -90 degrees, facing +X.
        boolean still = velocity.lengthSqr() < 1.0E-8;
        // Entity yaw: 0 faces +Z and 90 faces -X.
        float yaw = still ? 0 : (float) Math.toDegrees(Math.atan2(-velocity.x, velocity.z));
        Vec3 target = position.add(velocity);
        try {
            // Scale is fixed at 1 and the presence check always passes; a still point gets no
            // target.
            add(new Storm(definition, level, null, null, yaw, 1.0, () -> position,
                    still ? null : () -> target, () -> true));
        } catch (RuntimeException e) {
            problem(effectId + ": " + e);
        }
    }

    /** Plays a mod sound locally at the given position. */
    public static void sound(String id, double x, double y, double z) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null || id == null || id.isEmpty()) return;
        // The id is reduced by ParticleDef.plain, lower-cased and placed in the irochibattle
        // namespace, and a variable-range event is built on the spot.
        level.playLocalSound(x, y, z, SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath(
                "irochibattle", ParticleDef.plain(id).toLowerCase(Locale.ROOT))),
                SoundSource.NEUTRAL, 1.0F, 1.0F, false);
    }

    /** Size multiplier of a Pixelmon; 1 for other entities. */
    static double grown(Entity entity) {
        // Clamped to at least 0.2 so tiny scale values do not collapse derived sizes.
        return entity instanceof AbstractClientEntity pixelmon
                ? Math.max(0.2, pixelmon.getScaleFactor() * pixelmon.getPixelmonScale()) : 1.0;
    }

    /**
     * Sized like the entity's bounding box but anchored at the origin, not at the entity's world
     * position.
     */
    static AABB body(Entity entity) {
        return new AABB(0, 0, 0, entity.getBbWidth(), entity.getBbHeight(), entity.getBbWidth());
    }

    /** World position of the first usable point on the entity, following the model's current placement. */
    public static Vec3 locate(Entity entity, List<String> points) {
        Vec3 still = still(entity, points);
        // Only Pixelmon models get the placement transform; other entities use the untransformed
        // point.
        if (!(entity instanceof AbstractClientEntity pixelmon)) return still;
        // The offset from the entity origin is transformed by the model's placement.
        Vec3 origin = entity.position();
        // Placement is taken at partial tick 1.
        Vector3f turned = Visuals.placement(pixelmon, 1).transformPosition(new Vector3f(
                (float) (still.x - origin.x), (float) (still.y - origin.y), (float) (still.z - origin.z)));
        return origin.add(turned.x, turned.y, turned.z);
    }

    /**
     * Pixelmon first try model locators, mapping point aliases to one of five bone names;
     * otherwise the point is estimated from the bounding box.
     */
    private static Vec3 still(Entity entity, List<String> points) {
        if (entity instanceof AbstractClientEntity pixelmon) {
            String species = pixelmon.getSpecies().getName().toLowerCase(Locale.ROOT);
            for (String key : points) {
                // Aliases map to head or mouth bones, target, middle and top pass through, and
                // anything else is unknown.
                String bone = switch (key) {
                    case "hat", "eye", "head" -> "head";
                    case "face", "jaw_lower", "mouth", "special", "special_attack" -> "mouth";
                    case "target", "middle", "top" -> key;
                    default -> null;
                };
                Locators.Anchor found = bone == null ? null : Locators.resolve(pixelmon, species, bone, 1);
                if (found != null) return found.position();
                // Unknown names try the next point; a known point that does not resolve, or root,
                // falls back to the bounding box.
                if (bone != null || key.equals("root")) break;
            }
        }
        // Entities that are not living always use their origin, whatever point is asked for.
        if (!(entity instanceof LivingEntity)) return entity.position();
        // Only the first point drives the fallback; an empty list means middle.
        String point = points.isEmpty() ? "middle" : points.get(0);
        double height = entity.getBbHeight() * grown(entity);
        if (point.equals("root")) return entity.position();
        if (point.equals("top") || point.equals("head") || point.equals("eye") || point.equals("hat")) {
            return entity.position().add(0, height, 0);
        }
        if (point.equals("middle")) return entity.position().add(0, height / 2, 0);
        // Other points (mouth, face, unknown names) use the front of the body at mid height.
        Vec3 forward = Vec3.directionFromRotation(0, entity instanceof LivingEntity living
                ? living.yBodyRot : entity.getYRot()).scale(entity.getBbWidth() * grown(entity) * 0.6);
        return entity.position().add(forward.x, height / 2, forward.z);
    }
}
