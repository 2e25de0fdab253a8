/*
 * Client side of field battles: it registers the command-wheel key, a particle provider and tick,
 * render and logout listeners, then reacts to server packets (moves, hits, areas, state, partner)
 * by starting effects through MoveEffects, placing short-lived marker entities and updating the
 * HUD. Shared static state (on, boss, partner, order, SPOTS) is set by those packets and read each
 * client tick and each HUD frame. On every tick it also checks the player's own flying arrows
 * against enemy models and reports hits to the server. All of it runs on the client thread, so the
 * static fields carry no locking.
 */
package local.irochibattle.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;
import com.pixelmonmod.pixelmon.api.storage.PlayerPartyStorage;
import com.pixelmonmod.pixelmon.client.gui.battles.PixelmonClientData;
import com.pixelmonmod.pixelmon.client.storage.ClientStorageManager;
import com.pixelmonmod.pixelmon.entities.pixelmon.AbstractClientEntity;
import com.pixelmonmod.pixelmon.entities.pixelmon.PixelmonEntity;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import local.irochibattle.EffectParticle;
import local.irochibattle.IrochiBattle;
import local.irochibattle.action.MoveEffectAction;
import local.irochibattle.client.fx.Fx;
import local.irochibattle.field.Field;
import local.irochibattle.mixin.AbstractArrowAccessor;
import local.irochibattle.net.Net;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Marker;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;
import org.lwjgl.glfw.GLFW;

/**
 * 필드 전투의 클라이언트 쪽. 명령 휠 키, HUD, 기술 이펙트와 표식, 화살 피격 판정을 다룬다.
 *
 * 휠 키 T 는 바닐라 채팅 키(T) 와 겹치므로, 첫 틱에 채팅 키가 T 면 Enter 로 옮긴다.
 * 설정 폴더의 플래그 파일로 재실행 시 반복하지 않는다.
 */
public final class FieldView {
    static final KeyMapping COMMAND = new KeyMapping("key.irochibattle.command",
            InputConstants.Type.KEYSYM, InputConstants.KEY_T, "key.categories.irochibattle.field");
    private static final Path CHAT_MOVED = FMLPaths.CONFIGDIR.get().resolve("irochibattle-chat-enter");
    /**
     * True between a fighting state(true, …) and the next state(false) or logout; it gates the
     * wheel key and the HUD.
     */
    private static boolean on;
    /**
     * Set on the first tick that has options, so the chat-key move is tried at most once per game
     * run.
     */
    private static boolean chatChecked;
    /**
     * Entity id of the field boss, or -1 when no field fight is running.
     */
    private static int boss = -1;
    private static int partner = -1;
    /**
     * Last command chosen on the wheel; passed to CommandWheel so it reopens on that choice.
     */
    private static int order;
    public static final double REACH_OUT = 12.0;
    private static final double ARROW_MARGIN = 0.3;

    private FieldView() {}

    public static void register(IEventBus bus) {
        bus.addListener(RegisterKeyMappingsEvent.class, event -> event.register(COMMAND));
        // The provider plays the packet's effect through Fx at the particle's position and
        // velocity, then hands no particle back to the engine.
        bus.addListener(RegisterParticleProvidersEvent.class, event -> event.registerSpecial(
                (ParticleType) EffectParticle.TYPE.get(), (particle, level, x, y, z, dx, dy, dz) -> {
                    Fx.at(((EffectParticle) particle).effect(), level, new Vec3(x, y, z), new Vec3(dx, dy, dz));
                    return null;
                }));
        NeoForge.EVENT_BUS.addListener(FieldView::onClientTick);
        NeoForge.EVENT_BUS.addListener(GroundMarks::render);
        // Logout clears every piece of field state so nothing carries over into the next world or
        // server; order is kept.
        NeoForge.EVENT_BUS.addListener((ClientPlayerNetworkEvent.LoggingOut event) -> {
            on = false;
            boss = -1;
            partner = -1;
            GroundMarks.clear();
            SPOTS.clear();
        });
    }

    public static void move(Net.FieldMove move) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) {
            return;
        }
        Entity user = level.getEntity(move.user());
        if (user == null) {
            return;
        }
        // 0 이상은 엔티티 대상, -3 은 대상 없음, 그 밖은 표식을 만든다
        Entity target = move.target() >= 0 ? level.getEntity(move.target())
                : move.target() == -3 ? null : spot(level, user, move);
        MoveEffects.field(user, target, new MoveEffectAction(move.animation(), move.effect(),
                move.duration(), move.delay()), move.hit());
    }

    /**
     * 본체가 없는 위치기에 붙일 표식 (클라 전용, 월드에 안 넣는다). 지정 좌표에 두거나
     * 시전자를 따라가다 정해진 틱 뒤 사라진다.
     */
    private static final EntityDimensions SPOT = EntityDimensions.fixed(4.0f, 1.8f);
    private static final java.util.List<Spot> SPOTS = new java.util.ArrayList<>();
    private static final int SPOT_TICKS = 120;

    /**
     * 표식을 만들어 이펙트의 대상으로 돌려준다. 대상이 -2 면 시전자 기준 (전방, 위, 옆) 오프셋을
     * 따라가고, 아니면 (x, y, z) 좌표에 둔다.
     */
    private static Entity spot(ClientLevel level, Entity user, Net.FieldMove move) {
        // A 4 x 1.8 box gives area effects a body to aim at, and refreshDimensions rebuilds the
        // bounding box from the overridden size.
        Entity mark = new Marker(EntityType.MARKER, level) {
            @Override
            public EntityDimensions getDimensions(Pose pose) {
                return SPOT;
            }
        };
        mark.refreshDimensions();
        boolean follow = move.target() == -2;
        // The marker lives SPOT_TICKS (120) ticks on the FreeView clock; onClientTick drops it
        // after that, or earlier if the caster is removed.
        var s = new Spot(mark, user, follow, move.x(), move.y(), move.z(), FreeView.ticks() + SPOT_TICKS);
        // For a follower, x, y and z are read as ahead, up and side, not as world coordinates.
        if (follow) s.place(); else mark.setPos(move.x(), move.y(), move.z());
        SPOTS.add(s);
        return mark;
    }

    /** 표식 하나. follow 면 시전자의 전방 ahead, 위 up, 옆 side 만큼 떨어진 곳에 놓인다. */
    private record Spot(Entity marker, Entity user, boolean follow, double ahead, double up,
                        double side, long until) {
        void place() {
            // Both vectors come from yaw alone with pitch 0, so looking up or down never moves the
            // marker. For example, ahead 2, up 1 and side 0 put it 2 blocks in front of the
            // caster, 1 block above its feet.
            Vec3 fwd = Vec3.directionFromRotation(0.0f, user.getYRot());
            Vec3 right = Vec3.directionFromRotation(0.0f, user.getYRot() + 90.0f);
            marker.setPos(user.getX() + fwd.x * ahead + right.x * side, user.getY() + up,
                    user.getZ() + fwd.z * ahead + right.z * side);
        }
    }

    public static void hit(Net.FieldHit hit) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) {
            return;
        }
        // react is a bit set. Bit 1 clears the entity's effects before any lookup, so it still
        // works when the entity is no longer loaded. Bit 4 plays a fall on a Pixelmon entity, and
        // bit 2 plays a hit reaction otherwise. For example, react 5 clears effects and then
        // falls, and react 6 on a non-Pixelmon entity plays the reaction.
        if ((hit.react() & 1) != 0) {
            cut(hit.entity());
        }
        if (!(level.getEntity(hit.entity()) instanceof AbstractClientEntity d)) return;
        Entity atk = hit.attacker() >= 0 ? level.getEntity(hit.attacker()) : null;
        if ((hit.react() & 4) != 0 && d instanceof PixelmonEntity pm) {
            HitTiming.fall(pm);
        } else if ((hit.react() & 2) != 0) {
            // With no attacker id (negative) or an unloaded attacker, the entity is passed as its
            // own source.
            MoveEffects.react(d, atk == null ? d : atk);
        }
    }

    /** 엔티티에 딸린 이펙트, 범위 표시, 표식을 걷는다. */
    private static void cut(int entity) {
        MoveEffects.cut(entity);
        GroundMarks.cut(entity);
        SPOTS.removeIf(s -> s.user().getId() == entity);
    }

    /** 범위 표시를 더한다. 그리기는 GroundMarks 가 한다. */
    public static void area(Net.FieldArea area) {
        GroundMarks.add(area);
    }

    public static void state(boolean fighting, int boss) {
        on = fighting;
        FieldView.boss = fighting ? boss : -1;
        // Whether fighting starts or stops, the partner id is reset; a later partner packet sets
        // it again.
        partner = -1; // 새 필드마다 비워 둔다
        BattleHud.reset();
        if (fighting) {
            order = 0;
        } else {
            GroundMarks.clear();
        }
    }

    /** 파트너 엔티티 id 를 정한다 (HUD 에 쓰인다). */
    public static void partner(int id) {
        partner = id;
    }

    public static void say(Component text) {
        BattleHud.say(text, FreeView.ticks());
    }

    static boolean hud() {
        return on && Minecraft.getInstance().screen == null;
    }

    static void renderHud(GuiGraphics gfx, long ticks, float partial) {
        var mc = Minecraft.getInstance();
        // The partner's Pokémon is found through its entity on this client. If the entity is
        // missing or not a PixelmonEntity, no party slot is marked active.
        Pokemon active = mc.level != null && partner >= 0 && mc.level.getEntity(partner) instanceof PixelmonEntity pe
                ? pe.getPokemon() : null;
        PixelmonClientData activeData = null;
        java.util.List<PixelmonClientData> party = new java.util.ArrayList<>();
        PlayerPartyStorage storage = ClientStorageManager.party();
        if (storage != null) {
            for (Pokemon p : storage.getAll()) {
                // Empty party slots stay in the list as null so slot positions line up in the HUD.
                // The active slot is matched by UUID because a new PixelmonClientData is built
                // every frame.
                PixelmonClientData data = p == null ? null : new PixelmonClientData(p);
                party.add(data);
                if (data != null && active != null && p.getUUID().equals(active.getUUID())) activeData = data;
            }
        }
        BattleHud.renderField(gfx, activeData, party, ticks, partial);
    }

    /** 공격 가능한 적 엔티티인가 — 클라 쪽에서 필드의 보스, 또는 타워의 몹. */
    public static boolean enemy(Entity target) {
        // Only client-side entities count, so the same predicate returns false on the server.
        return target.level().isClientSide() &&
                ((boss >= 0 && target.getId() == boss) || TowerView.mob(target));
    }

    /**
     * 선분 [a, b] 주변의 적 가운데, 넓힌 판정 박스(Field.cover)가 a 를 품거나 선분과 만나는 것들.
     */
    private static java.util.List<AbstractClientEntity> enemies(Level level, Entity axis, Vec3 a, Vec3 b) {
        java.util.List<AbstractClientEntity> out = new java.util.ArrayList<>();
        // A first coarse query widens the segment's box by 12 blocks, and then each enemy is
        // checked exactly against its Field.cover box. Containing a counts as well, so a segment
        // that starts inside an enemy still finds it.
        for (Entity e : level.getEntities(axis, new AABB(a, b).inflate(12.0), FieldView::enemy)) {
            AABB box = Field.cover(e.getBoundingBox());
            if (e instanceof AbstractClientEntity c
                    && (box.contains(a) || box.clip(a, b).isPresent())) out.add(c);
        }
        return out;
    }

    /**
     * 선분 from→to 가 test 를 통과하는 적 모델과 만나는 가장 가까운 지점. closest 가 있으면
     * 그보다 가까울 때만, 없으면 range(제곱 거리) 안일 때만 바꾼다.
     */
    public static EntityHitResult ray(Entity self, Vec3 from, Vec3 to,
                                      Predicate<Entity> test, double range, EntityHitResult closest) {
        float partial = Minecraft.getInstance().getTimer().getGameTimeDeltaPartialTick(true);
        // range is compared with squared distances, so a caller wanting 12 blocks passes 144. When
        // closest is given, its distance replaces range as the limit.
        double bestDist = closest != null ? closest.getLocation().distanceToSqr(from) : range;
        EntityHitResult best = closest;
        for (AbstractClientEntity c : enemies(self.level(), self, from, to)) {
            if (!test.test(c)) continue;
            // The model is posed at the current partial tick so the hit matches what is drawn. The
            // strict < keeps the earlier result when distances are equal.
            Vec3 hit = ModelBox.hit(c, partial, from, to, 0.0);
            if (hit == null) continue;
            if (hit.distanceToSqr(from) < bestDist) {
                bestDist = hit.distanceToSqr(from);
                best = new EntityHitResult(c, hit);
            }
        }
        return best;
    }

    static void order(int command) {
        // Command 3 leaves the remembered choice as it is but is still sent to the server.
        order = command == 3 ? order : command;
        // 채널이 없으면 로컬 상태만 바꾸고 보내진 않는다
        if (Minecraft.getInstance().getConnection() != null
                && Minecraft.getInstance().getConnection().hasChannel(Net.FieldOrder.TYPE))
            PacketDistributor.sendToServer(new Net.FieldOrder(command));
    }

    /** 내 화살이 이번 틱에 지난 선분이 적 모델에 닿으면 서버에 알리고 화살을 지운다. */
    private static void shots(Minecraft mc) {
        // Without the FieldShot channel the server can't take the report, so arrows are left to
        // vanilla collision.
        if (mc.level == null || mc.player == null || mc.getConnection() == null
                || !mc.getConnection().hasChannel(Net.FieldShot.TYPE)) return;
        // Arrows are gathered first, so the discards below never happen while the level's entity
        // list is being walked. Arrows stuck in the ground are skipped.
        java.util.List<AbstractArrow> mine = new java.util.ArrayList<>();
        for (Entity e : mc.level.entitiesForRendering())
            if (e instanceof AbstractArrow a && a.getOwner() == mc.player
                    && !((AbstractArrowAccessor) a).irochibattle$inGround()) mine.add(a);
        for (AbstractArrow a : mine) {
            // The tested segment runs from last tick's position to the current one, with a 0.3
            // margin around the model, and the nearest hit wins.
            Vec3 from = new Vec3(a.xo, a.yo, a.zo);
            Vec3 to = a.position();
            Vec3 best = null;
            AbstractClientEntity who = null;
            for (AbstractClientEntity c : enemies(mc.level, a, from, to)) {
                Vec3 hit = ModelBox.hit(c, 1.0f, from, to, ARROW_MARGIN);
                if (hit == null || (best != null && hit.distanceToSqr(from) >= best.distanceToSqr(from)))
                    continue;
                best = hit;
                who = c;
            }
            if (best == null) continue;
            Vec3 vel = a.getDeltaMovement();
            PacketDistributor.sendToServer(new Net.FieldShot(a.getId(), who.getId(),
                    (float) best.x, (float) best.y, (float) best.z,
                    (float) vel.x, (float) vel.y, (float) vel.z));
            // The arrow is removed at once on this client so it doesn't keep flying through the
            // model until the server replies.
            a.discard();
        }
    }

    private static void onClientTick(ClientTickEvent.Post event) {
        var mc = Minecraft.getInstance();
        moveChatKey(mc);
        GroundMarks.tick();
        // Markers are pruned before followers are repositioned, so a marker whose caster is gone
        // is never moved.
        SPOTS.removeIf(s -> s.user().isRemoved() || FreeView.ticks() > s.until());
        for (var s : SPOTS) if (s.follow()) s.place();
        shots(mc);
        // Clicks are always drained, even when the wheel can't open, so presses made outside a
        // fight don't queue up and open it later.
        while (COMMAND.consumeClick()) {
            if (!on || mc.screen != null || mc.player == null) {
                continue;
            }
            mc.setScreen(new CommandWheel(COMMAND, order));
        }
    }

    /**
     * 채팅 키가 T 면 한 번만 Enter 로 옮긴다. 끝나면 플래그 파일을 남겨 다시 하지 않는다.
     */
    private static void moveChatKey(Minecraft mc) {
        if (chatChecked || mc.options == null) return;
        // Set before the file check and the try, so a failure is logged once and not retried every
        // tick.
        chatChecked = true;
        if (Files.exists(CHAT_MOVED)) return;
        try {
            KeyMapping chat = mc.options.keyChat;
            if (chat.getKey().equals(InputConstants.Type.KEYSYM.getOrCreate(InputConstants.KEY_T))) {
                chat.setKey(InputConstants.Type.KEYSYM.getOrCreate(InputConstants.KEY_ENTER));
                // The key lookup table is rebuilt so the new binding takes effect at once;
                // options.save keeps it across restarts.
                KeyMapping.resetMapping();
                mc.options.save();
            }
            // The flag is written even when chat was not on T, so a player who later binds chat to
            // T is left alone.
            Files.createDirectories(CHAT_MOVED.getParent());
            Files.writeString(CHAT_MOVED, "chat key moved from T to Enter\n");
        } catch (Exception e) {
            IrochiBattle.LOGGER.warn("채팅 키를 옮기지 못했습니다", e);
        }
    }

    /** 화면이 없을 때 채팅 키의 반복 입력이면 삼킨다. */
    static boolean swallow(int key, int action) {
        // Returns true only for a held-key repeat with no screen open whose keysym equals the chat
        // key's; presses, releases and mouse bindings return false.
        if (action != GLFW.GLFW_REPEAT || Minecraft.getInstance().screen != null) return false;
        var chat = Minecraft.getInstance().options.keyChat;
        return chat.getKey().getType() == InputConstants.Type.KEYSYM
                && chat.getKey().getValue() == key;
    }

}
