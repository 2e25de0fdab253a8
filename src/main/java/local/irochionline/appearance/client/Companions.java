/*
 * Mirrors server-chosen companion Pokémon and disguises on this client. accept stores each
 * player's wanted species and disguise NBT. The client tick reconciles that against live Pet and
 * Disguise objects, creating, ticking or dropping them. A disguise replaces the player's own
 * render in RenderPlayerEvent.Pre, and its name tag is redrawn at the disguise's height through
 * reflection. A pet is a client-only PetEntity added to the ClientLevel under a negative id and
 * moved on each entity tick by a spring that follows the owner's trail. While the Iris API reports
 * a shadow pass, both are drawn as a plain ellipsoid of matching size; all state sits in static
 * maps cleared on logout or world change.
 */
package local.irochionline.appearance.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.pixelmonmod.api.registry.RegistryValue;
import com.pixelmonmod.pixelmon.api.config.PixelmonConfigProxy;
import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;
import com.pixelmonmod.pixelmon.api.pokemon.PokemonBase;
import com.pixelmonmod.pixelmon.api.pokemon.PokemonFactory;
import com.pixelmonmod.pixelmon.api.registries.PixelmonSpecies;
import com.pixelmonmod.pixelmon.entities.pixelmon.StatueEntity;
import com.pixelmonmod.pixelmon.enums.EnumBoundingBoxMode;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import local.irochionline.appearance.AppearanceSync;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderArmEvent;
import net.neoforged.neoforge.client.event.RenderNameTagEvent;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** 서버가 붙인 포켓몬 동반자와 변신 모습을 이 클라이언트에서 그린다. */
@EventBusSubscriber(modid = "irochionline", value = Dist.CLIENT)
public final class Companions {
  private static final Logger LOG = LoggerFactory.getLogger(Companions.class);
  /** 동반자가 플레이어 뒤에서 따라붙는 거리 */
  private static final double FOLLOW = 1.6;
  /** 멈춘 틱을 이만큼 세어야 자리를 잡고 앉는다 */
  private static final int SETTLE = 8;
  /** 플레이어 몸의 너비. 이보다 넓은 변신 모습은 그 차이만큼 동반자를 밀어낸다 */
  private static final double HUMAN_WIDTH = 0.6;

  /**
   * Degrees-to-radians factor: yaw values are multiplied by it before sin/cos, and atan2 results
   * are divided by it to get degrees back.
   */
  private static final float DEG = 0.017453292f;

  /** 서버가 붙이라고 보낸 내용 */
  private record Want(String pet, String disguise) {}

  /**
   * Keyed by player UUID and filled only by accept; tick treats it as the target state, and a
   * blank half of a Want means that part is not worn.
   */
  private static final Map<UUID, Want> WANTED = new HashMap<>();
  /**
   * Each entity here has also been added to the client level, so entries must be removed through
   * Pet.leave, not just dropped from the map.
   */
  private static final Map<UUID, Pet> PETS = new HashMap<>();
  /**
   * Entries stay while present is false or broken is true, so every render path checks both flags
   * before drawing.
   */
  private static final Map<UUID, Disguise> DISGUISES = new HashMap<>();
  /** 만들지도 띄우지도 못한 것 — 매 틱 다시 시도해 로그를 쏟지 않게 잠깐 기억한다 */
  private static final Map<String, Long> FAILED = new HashMap<>();
  /**
   * After this window failedRecently allows a retry, but fail still returns false because the key
   * is kept, so a repeat failure is not logged again until logout clears FAILED.
   */
  private static final long RETRY_MS = 10_000;
  /** 이름표를 반사로 그리지 못하면 켜고, 그 뒤로는 이름표를 옮겨 그리지 않는다 */
  private static boolean nameTagBroken;

  /**
   * Example: a failure stored at 1000 ms blocks retries until 11000 ms.
   */
  private static boolean failedRecently(String key) {
    Long at = FAILED.get(key);
    return at != null && System.currentTimeMillis() - at < RETRY_MS;
  }

  /** 새로 실패한 것만 true를 돌려 로그를 한 번만 남긴다 */
  private static boolean fail(String key) {
    // Map.put returns the previous value, so only the first failure for a key yields true.
    return FAILED.put(key, System.currentTimeMillis()) == null;
  }

  /**
   * Shared scratch position that ground resets before every block lookup; callers must not keep it
   * across calls.
   */
  private static final BlockPos.MutableBlockPos POS = new BlockPos.MutableBlockPos();
  /** 목표 좌표(x, y, z, 옆)를 넘기는 자리. 매번 새 배열을 만들지 않게 재활용한다 */
  private static final double[] T = new double[4];
  /**
   * Last level seen by tick; tick compares it by reference with the current level to notice a
   * world change, and null means no world.
   */
  private static Level level;

  /** 이름표를 그리는 EntityRenderer의 보호된 메서드들. 처음 쓸 때 반사로 찾는다 */
  private static Method shouldShowName;
  /**
   * A null renderNameTag means the lookup has not run yet; both methods are set in the same block.
   */
  private static Method renderNameTag;
  /** 음수에서 시작해 실제 엔티티 id와 겹치지 않게 한다 */
  private static int nextId = -1_577_058_304;
  /** Iris의 그림자 패스 판별 핸들. null이면 Iris가 없거나 쓸 수 없는 것이다 */
  private static MethodHandle shadowPassCheck;
  /**
   * Makes the Iris lookup run only once; afterwards a null shadowPassCheck permanently means no
   * shadow-pass handling.
   */
  private static boolean shadowPassLooked;

  /** 그림자 패스에서 모습 대신 그리는 타원체의 텍스처 */
  private static final ResourceLocation CASTER_SPRITE = ResourceLocation.withDefaultNamespace("block/white_concrete");
  /** 타원체의 위도 방향 나눔 수 */
  private static final int CASTER_RINGS = 4;
  /** 타원체의 경도 방향 나눔 수 */
  private static final int CASTER_SEGMENTS = 8;
  /** 동반자 렌더러를 부르는 중인지 — 다시 들어오면 원래 경로로 그리게 한다 */
  private static boolean renderingPet;

  private Companions() {}

  /** 서버가 보낸 장착 상태를 모은다. 둘 다 비었으면 지운다 */
  public static void accept(AppearanceSync.Equipment data) {
    // A malformed player string makes UUID.fromString throw before any state changes.
    var player = UUID.fromString(data.player());
    // A Want with only one non-blank half is kept; tick skips the blank half.
    if (data.pet().isBlank() && data.disguise().isBlank()) WANTED.remove(player);
    else WANTED.put(player, new Want(data.pet(), data.disguise()));
  }

  @SubscribeEvent
  public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
    // Failure memory and the name-tag switch are reset, so the next server gets fresh retries.
    WANTED.clear();
    FAILED.clear();
    nameTagBroken = false;
    // Passing null sets level to null, so the first tick in a loaded world sees a change and
    // starts from empty maps.
    forget(null);
  }

  private static void forget(Level next) {
    // Pets are live entities in the old level and must leave it. Disguise statues are never added
    // to a level, so clearing the map is enough for them.
    for (var pet : PETS.values()) pet.leave();
    PETS.clear();
    DISGUISES.clear();
    Wearables.forgetLevel();
    level = next;
  }

  /** 플레이어가 지금 변신 모습으로 그려지는지 */
  static boolean disguised(Player player) {
    var disguise = DISGUISES.get(player.getUUID());
    // Matches the checks in player() and arm(); an invisible player is drawn normally.
    return disguise != null && disguise.present && !disguise.broken && !player.isInvisible();
  }

  public record Shape(String key, float height, float width) {}

  /** 엔티티가 그려지는 몸의 키와 크기. 변신 중이면 변신 모습의 것을 준다 */
  public static Shape shape(LivingEntity target) {
    if (target instanceof Player player && disguised(player)) {
      var disguise = DISGUISES.get(player.getUUID());
      // The key uses the NBT's hash and length, so players with identical disguise NBT get equal
      // keys, while an undisguised body is keyed by its UUID.
      return new Shape("disguise:" + disguise.nbt.hashCode() + ":" + disguise.nbt.length(), disguise.height, disguise.width);
    }
    return new Shape("body:" + target.getUUID(), target.getBbHeight(), target.getBbWidth());
  }

  /** 변신 모습이 플레이어 몸보다 넓은 만큼의 절반 — 동반자가 그만큼 더 떨어져야 한다 */
  private static double reach(UUID player) {
    var disguise = DISGUISES.get(player);
    // Example: disguise width 1.4 gives (1.4 − 0.6) × 0.5 = 0.4. Any width up to 0.6 gives 0
    // because of the max.
    return disguise == null || !disguise.present || disguise.broken
        ? 0 : Math.max(0, (disguise.width - HUMAN_WIDTH) * 0.5);
  }

  /** 월드가 바뀌면 모두 잊고, 바라는 상태에 맞게 변신과 동반자를 만들고 치운다 */
  @SubscribeEvent
  public static void tick(ClientTickEvent.Post event) {
    var mc = Minecraft.getInstance();
    // Any new level object, including null, discards every pet and disguise.
    if (mc.level != level) forget(mc.level);
    // While paused nothing is created or ticked, so disguises and pets hold their last pose.
    if (level == null || mc.isPaused()) return;

    // A disguise whose wanted NBT changed is dropped here and rebuilt from the new NBT in the loop
    // below during the same tick.
    DISGUISES.entrySet().removeIf(entry -> {
      var want = WANTED.get(entry.getKey());
      return want == null || !want.disguise.equals(entry.getValue().nbt);
    });
    // A pet is also dropped when its owner is not in this level; it is rebuilt once the owner can
    // be found again.
    PETS.entrySet().removeIf(entry -> {
      var want = WANTED.get(entry.getKey());
      var pet = entry.getValue();
      var gone = want == null
          || !want.pet.equals(pet.species)
          || pet.entity.isRemoved()
          || level.getPlayerByUUID(entry.getKey()) == null;
      if (gone) pet.leave();
      return gone;
    });

    for (var entry : WANTED.entrySet()) {
      var owner = entry.getKey();
      var want = entry.getValue();
      var player = level.getPlayerByUUID(owner);
      if (!want.disguise.isBlank()) {
        var disguise = DISGUISES.get(owner);
        // A disguise is only created while its player is loaded. An existing one still ticks with
        // a null player, which marks it not present.
        if (disguise == null && player != null && (disguise = Disguise.create(want.disguise, level)) != null) {
          DISGUISES.put(owner, disguise);
        }
        if (disguise != null) disguise.tick(player);
      }
      // The ClientLevel check is needed because Pet.join adds the entity through ClientLevel.
      if (!want.pet.isBlank() && player != null && !PETS.containsKey(owner)
          && level instanceof ClientLevel live) {
        var pet = Pet.create(want.pet, owner, live);
        // If join fails the entity never enters the map. create then refuses the same species for
        // ten seconds because join records its failure under the same key.
        if (pet != null && pet.join(live, player)) PETS.put(owner, pet);
      }
    }
  }

  /** 변신 중이면 플레이어 대신 포켓몬 모습을 그리고 원래 렌더를 취소한다 */
  @SubscribeEvent
  public static void player(RenderPlayerEvent.Pre event) {
    // These are the same visibility rules that disguised applies.
    if (!(event.getEntity() instanceof AbstractClientPlayer player) || player.isInvisible()) return;
    var disguise = DISGUISES.get(player.getUUID());
    if (disguise == null || !disguise.present || disguise.broken) return;

    var ticks = event.getPartialTick();
    var poses = event.getPoseStack();
    var renderer = event.getRenderer();
    // The renderer's offset for this player is subtracted so the statue or shadow caster sits at
    // the player's position.
    var vec = renderer.getRenderOffset(player, ticks);

    /* 그림자 패스에선 모습 대신 같은 크기의 타원체로 그림자만 드리운다 */
    if (shadowPass()) {
      // Canceling keeps the real player model out of the shadow map; only the ellipsoid casts.
      event.setCanceled(true);
      caster(poses, event.getMultiBufferSource(), -vec.x, -vec.y, -vec.z, disguise.width, disguise.height);
      return;
    }

    var statue = disguise.entity;
    // Both previous and current body yaw are copied so the statue renderer interpolates by the
    // partial tick the same way the player would.
    statue.yBodyRotO = player.yBodyRotO;
    statue.yBodyRot = player.yBodyRot;
    statue.yRotO = player.yBodyRotO;
    statue.setYRot(player.yBodyRot);

    // The captured pose lets finally unwind any pushes, including ones left by a renderer that
    // threw.
    var base = poses.last();
    poses.pushPose();
    poses.translate(-vec.x, -vec.y, -vec.z);
    try {
      try {
        ((EntityRenderer)Minecraft.getInstance()
            .getEntityRenderDispatcher().getRenderer(statue))
            .render(statue, player.yBodyRot, ticks, poses, event.getMultiBufferSource(), event.getPackedLight());
      } catch (RuntimeException failure) {
        /* 그리지 못하면 이 변신은 접고 원래 모습으로 그리게 둔다 */
        disguise.broken = true;
        LOG.error("변신 모습을 그리지 못해 원래 모습으로 그립니다", failure);
        // Returning without canceling lets the normal player render run this frame. broken stays
        // set, so the disguise is skipped until a new NBT replaces it.
        return;
      }
      // Canceling also stops the player renderer's own name tag, so it is drawn here at the
      // disguise's height.
      event.setCanceled(true);
      nameTag(renderer, player, disguise.height, poses, event.getMultiBufferSource(), event.getPackedLight(), ticks);
    } finally {
      while (poses.last() != base) poses.popPose();
    }
  }

  /** 변신 중엔 1인칭 팔을 그리지 않는다 */
  @SubscribeEvent
  public static void arm(RenderArmEvent event) {
    // Uses the same condition as disguised, so the first-person arm hides exactly when the body is
    // replaced.
    var disguise = DISGUISES.get(event.getPlayer().getUUID());
    if (disguise != null && disguise.present && !disguise.broken && !event.getPlayer().isInvisible()) {
      event.setCanceled(true);
    }
  }

  /** 취소된 플레이어 렌더 대신 이름표를 변신 모습의 키에 맞춰 그린다 */
  private static void nameTag(EntityRenderer<?> renderer, Player player, float height, PoseStack poses,
      MultiBufferSource buffers, int light, float tickDelta) {
    if (nameTagBroken) return;
    // The event is posted so other listeners can change the text or decide visibility, as they
    // could for the canceled player render.
    var event = NeoForge.EVENT_BUS.post(new RenderNameTagEvent(
        player, player.getDisplayName(), renderer, poses, buffers, light, tickDelta));
    // A false result hides the tag; a true result is passed on as always, which skips
    // shouldShowName.
    if (event.canRender().isFalse()) return;
    // Example: disguise height 0.8 with a 1.8-tall player gives drop −1.0, lowering the tag one
    // block. The 0.3 floor stops a tiny form from pulling the tag to the ground.
    drawNameTag(renderer, player, event.getContent(), event.canRender().isTrue(),
        Math.max(0.3f, height) - player.getBbHeight(), poses, buffers, light, tickDelta);
  }

  /** 이름표를 drop만큼 옮겨 그린다. 반사로 찾지 못하면 false를 돌려 원래 이름표에 맡긴다 */
  static boolean drawNameTag(EntityRenderer<?> renderer, Entity statue, Component text, boolean always, double drop,
      PoseStack poses, MultiBufferSource buffers, int light, float tickDelta) {
    // Once lookup has failed, the caller is told to use the normal name tag.
    if (nameTagBroken) return false;
    var base = poses.last();
    try {
      // Looked up on first use by declared name. If either method cannot be found, the
      // ReflectiveOperationException branch turns the feature off.
      if (renderNameTag == null) {
        shouldShowName = EntityRenderer.class.getDeclaredMethod("shouldShowName", Entity.class);
        shouldShowName.setAccessible(true);
        renderNameTag = EntityRenderer.class.getDeclaredMethod("renderNameTag",
            Entity.class, Component.class, PoseStack.class, MultiBufferSource.class, int.class, float.class);
        renderNameTag.setAccessible(true);
      }
      // Returns true even when the tag is hidden, because the decision has been made and no
      // fallback should draw one.
      if (!always && !(boolean)shouldShowName.invoke(renderer, statue)) return true;
      poses.pushPose();
      poses.translate(0, drop, 0);
      renderNameTag.invoke(renderer, statue, text, poses, buffers, light, tickDelta);
      return true;
    } catch (InvocationTargetException failure) {
      // Exceptions thrown inside the renderer are rethrown unwrapped and do not set nameTagBroken,
      // so later frames still try.
      var cause = failure.getCause();
      if (cause instanceof RuntimeException e) throw e;
      if (cause instanceof Error e) throw e;
      throw new IllegalStateException("이름표를 그리지 못했습니다", cause);
    } catch (ReflectiveOperationException failure) {
      // Stays set until logout, so the lookup is not retried for the rest of the session.
      nameTagBroken = true;
      LOG.error("이름표를 옮겨 그리지 못해 바닐라 이름표로 돌아갑니다", failure);
      return false;
    } finally {
      while (poses.last() != base) poses.popPose();
    }
  }

  /** 동반자 엔티티를 그린다. 동반자가 아니거나 이미 그리는 중이면 false를 돌려 원래 경로에 맡긴다 */
  public static boolean renderPet(Entity entity, EntityRenderer<?> renderer, float yaw, float tickDelta,
      PoseStack poses, MultiBufferSource buffers, int light) {
    // renderingPet is set during the nested render call; if that call comes back here, false lets
    // the normal entity path draw the model.
    if (renderingPet || !(entity instanceof PetEntity self) || self.pet == null) return false;
    var pet = self.pet;
    /* 그림자 패스에선 모습 대신 타원체로 그림자만 드리운다 */
    if (shadowPass()) {
      // A hidden or broken pet casts nothing, but true is still returned so the real model is not
      // drawn into the shadow map.
      if (pet.present && !pet.broken) {
        caster(poses, buffers, 0, 0, 0, pet.width, pet.height);
      }
      return true;
    }
    var base = poses.last();
    renderingPet = true;
    try {
      ((EntityRenderer)renderer).render(self, yaw, tickDelta, poses, buffers, light);
    } catch (RuntimeException failure) {
      // Clearing present makes PetEntity.isInvisible true, and broken also stops step, so the pet
      // stays hidden until it is replaced.
      pet.broken = true;
      pet.present = false;
      LOG.error("산책 포켓몬을 그리지 못해 숨깁니다: {}", pet.species, failure);
    } finally {
      renderingPet = false;
      while (poses.last() != base) poses.popPose();
    }
    return true;
  }

  /** Iris가 그림자 패스를 그리는 중인지. Iris가 없으면 언제나 false다 */
  static boolean shadowPass() {
    // The class lookup happens at most once per run. A missing Iris class is silent; any other
    // linkage problem is logged once.
    if (!shadowPassLooked) {
      shadowPassLooked = true;
      try {
        var api = Class.forName("net.irisshaders.iris.api.v0.IrisApi");
        // The handle is bound to the API instance, so its type is ()boolean and invokeExact with a
        // boolean cast needs no arguments.
        shadowPassCheck = MethodHandles.publicLookup()
            .findVirtual(api, "isRenderingShadowPass", MethodType.methodType(boolean.class))
            .bindTo(api.getMethod("getInstance").invoke(null));
      } catch (ClassNotFoundException absent) {
        shadowPassCheck = null;
      } catch (Throwable linkFailure) {
        shadowPassCheck = null;
        LOG.warn("Iris 그림자 패스를 알 수 없어 산책 포켓몬 · 변신 그림자 대역을 그리지 않습니다", linkFailure);
      }
    }
    if (shadowPassCheck == null) return false;
    try {
      return (boolean)shadowPassCheck.invokeExact();
    } catch (Throwable failure) {
      // Any failure during a check disables shadow handling for good, because shadowPassLooked
      // stays true.
      shadowPassCheck = null;
      LOG.warn("Iris 그림자 패스 확인이 실패해 그림자 대역을 끕니다", failure);
      return false;
    }
  }

  /** 모습 크기에 맞춘 타원체를 그려 그림자를 드리운다. top은 발밑 높이다 */
  private static void caster(PoseStack poses, MultiBufferSource buffers, double x, double top, double z,
      float width, float height) {
    // The sprite centre's UV is used for every vertex, so the ellipsoid is one flat colour from
    // the block atlas.
    var sprite = Minecraft.getInstance().getTextureAtlas(InventoryMenu.BLOCK_ATLAS).apply(CASTER_SPRITE);
    var consumer = buffers.getBuffer(RenderType.entityCutoutNoCull(InventoryMenu.BLOCK_ATLAS));
    var last = poses.last();
    var us = (sprite.getU0() + sprite.getU1()) * 0.5f;
    var vs = (sprite.getV0() + sprite.getV1()) * 0.5f;
    // Example: width 1.0 and height 2.0 give hr 0.4 and vr 0.9, centred at top + 1.0. Both radii
    // are at least 0.08.
    float hr = Math.max(0.08f, width * 0.4f), vr = Math.max(0.08f, height * 0.45f);
    float cy = (float)top + height * 0.5f;
    // Four rings by eight segments give 32 quads, each emitted as four corners.
    for (int ring = 0; ring < CASTER_RINGS; ring++) {
      for (int seg = 0; seg < CASTER_SEGMENTS; seg++) {
        corner(consumer, last, x, cy, z, hr, vr, ring, seg, us, vs);
        corner(consumer, last, x, cy, z, hr, vr, ring + 1, seg, us, vs);
        corner(consumer, last, x, cy, z, hr, vr, ring + 1, seg + 1, us, vs);
        corner(consumer, last, x, cy, z, hr, vr, ring, seg + 1, us, vs);
      }
    }
  }

  private static void corner(VertexConsumer consumer, PoseStack.Pose last, double x, float cy, double z,
      float hr, float vr, int ring, int seg, float u, float v) {
    // Latitude runs from −π/2 at ring 0 to +π/2 at ring 4. Segment 8 lands on the same longitude
    // as segment 0, which closes the surface.
    double lat = Math.PI * ring / CASTER_RINGS - Math.PI * 0.5;
    double lon = 2.0 * Math.PI * seg / CASTER_SEGMENTS;
    // The unit direction is scaled by the radii for the position and also serves as the vertex
    // normal.
    float nx = (float)(Math.cos(lat) * Math.cos(lon));
    float ny = (float)Math.sin(lat);
    float nz = (float)(Math.cos(lat) * Math.sin(lon));
    // Opaque white, no overlay, and packed light 0xF000F0, which is full block and sky light.
    consumer.addVertex(last, (float)x + hr * nx, cy + vr * ny, (float)z + hr * nz)
        .setColor(0xFF_FF_FF_FF).setUv(u, v)
        .setOverlay(OverlayTexture.NO_OVERLAY).setLight(0xF0_00_F0)
        .setNormal(last, nx, ny, nz);
  }

  /** 동반자 포켓몬 엔티티. 클라이언트에만 있고, 움직임은 {@link Pet#step}이 스스로 굴린다 */
  static final class PetEntity extends StatueEntity {
    /**
     * Null until the Pet constructor links it. While null, the entity is invisible and tick does
     * nothing.
     */
    private Pet pet;

    PetEntity(Level level) { super(level); }

    /**
     * super.tick is not called, so movement comes only from Pet.step; step calls baseTick itself.
     */
    @Override
    public void tick() {
      if (pet != null) pet.step();
    }

    /**
     * Hidden whenever its Pet is missing, not yet placed, or broken.
     */
    @Override public boolean isInvisible() { return pet == null || !pet.present || pet.broken || super.isInvisible(); }
    @Override public boolean isAlwaysTicking() { return true; }
    /* 저장하지 않는다 */
    @Override public boolean shouldBeSaved() { return false; }
    @Override public boolean save(CompoundTag tag) { return false; }
    @Override public boolean saveAsPassenger(CompoundTag tag) { return false; }

    /* 맞지도 밀리지도 상호작용하지도 않는다 */
    @Override public boolean isPickable() { return false; }
    @Override public boolean isAttackable() { return false; }
    @Override public boolean skipAttackInteraction(Entity attacker) { return true; }
    @Override public boolean canBeHitByProjectile() { return false; }
    @Override public boolean isPushable() { return false; }
    @Override public boolean isPushedByFluid() { return false; }
    @Override public boolean canBeCollidedWith() { return false; }
    @Override public boolean canCollideWith(Entity other) { return false; }
    @Override public void push(Entity other) {}
    @Override public void push(Vec3 vec) {}
    @Override public void push(double x, double y, double z) {}
    @Override public boolean canBeLeashed() { return false; }
    @Override public InteractionResult mobInteract(Player player, InteractionHand hand) { return InteractionResult.PASS; }
    @Override public InteractionResult interactAt(Player player, Vec3 vec, InteractionHand hand) { return InteractionResult.PASS; }
    @Override public boolean hurt(DamageSource source, float amount) { return false; }

    @Override
    public boolean shouldRenderAtSqrDistance(double distSqr) {
      // Example: view scale 1.0 renders the pet while the squared distance is below 9216, that is
      // within 96 blocks.
      double range = 96.0 * getViewScale();
      return distSqr < range * range;
    }

    @Override
    public EnumBoundingBoxMode getBoundingMode() {
      return EnumBoundingBoxMode.Pushout;
    }

    /* 모습 크기에 맞춘 컬링 상자 */
    @Override
    public AABB getBoundingBoxForCulling() {
      // Example: pet width 1.0 gives a half-extent of 0.6, and the box rises pet height + 0.3.
      // Before linking, a 1 × 1 box is used.
      float horizontal = pet == null ? 0.5f : Math.max(0.3f, pet.width * 0.6f);
      float vertical = pet == null ? 1.0f : pet.height + 0.3f;
      return new AABB(getX() - horizontal, getY(), getZ() - horizontal,
          getX() + horizontal, getY() + vertical, getZ() + horizontal);
    }
  }

  /** 포켓몬 한 마리의 상태 — 표시·팔로우·애니메이션이 전부다 */
  private static final class Pet {
    /** 기억하는 플레이어 발자취 점의 수 */
    private static final int TRAIL = 48;

    final String species;
    final UUID owner;
    final PetEntity entity;
    /** 플레이어의 어느 옆에 붙을지, +1 또는 -1 */
    final int side;
    /** 개체마다 다른 위상 — 여러 마리가 같은 박자로 움직이지 않게 한다 */
    final int phase;

    /**
     * Ring buffer of xyz triples. trailHead is the next write slot, so the newest point is at
     * trailHead − 1.
     */
    private final double[] trail = new double[TRAIL * 3];
    private int trailHead;
    private int trailSize;

    /** 수평 스프링 속도 */
    private double vx, vz;
    /** 떨어지는 속도 */
    private double vy;
    /** 플레이어 이동 방향을 부드럽게 따른 값 */
    private double fvx, fvz;
    /** 플레이어가 멈췄을 때 앉을 자리 */
    private double anchorX = Double.NaN, anchorY, anchorZ;
    /** 앉을 자리를 정할 때의 reach */
    private double anchorReach;
    /** 변신 모습 때문에 더 떨어져야 하는 거리 */
    private double reach;
    /**
     * Set from spot's T[3]: ±1 for a side spot, 0 for directly behind. It also tilts the idle
     * facing in face.
     */
    private int anchorSide;

    /**
     * still counts ticks the owner is nearly stopped, slow counts slow ticks before walking ends,
     * and idle counts ticks without moving to turn.
     */
    private int still, slow, idle;
    private int age;
    /** 플레이어가 발 디딜 곳 없이 공중에 있는 틱 수 */
    private int air;
    /** 다음 반짝임까지 남은 틱 */
    private int sparkleIn;

    private float yaw, head, pitch;
    private float height = 0.5f;
    private float width = 0.5f;
    private String anim = "idle";

    boolean present;
    boolean broken;

    private Pet(String species, UUID owner, PetEntity entity, int seed) {
      this.species = species;
      this.owner = owner;
      this.entity = entity;
      // Example: seed 6 gives side +1, phase 3 from bits 1–7 (range 0–127), and a first sparkle
      // delay of 50 + 3 % 21 = 53 ticks.
      this.side = (seed & 1) == 0 ? 1 : -1;
      this.phase = (seed >>> 1) & 0x7F;
      this.age = this.phase;
      this.sparkleIn = 50 + this.phase % 21;
      entity.pet = this;
    }

    static Pet create(String species, UUID owner, Level level) {
      // This key is shared with join failures, so either failure blocks the species for ten
      // seconds.
      if (failedRecently("pet:" + species)) return null;
      try {
        // An unknown species name throws inside the try and ends up as a logged null.
        var resource = PixelmonSpecies.get(species)
            .flatMap(RegistryValue::getValue)
            .orElseThrow(() -> new IllegalArgumentException("알 수 없는 종"));
        var statue = statue(new PetEntity(level), new PokemonBase(resource).toPokemon());
        statue.setSize(resource.getDefaultForm().getGrowthData().mean());
        /* 종마다 따로 맞춘 표시 배율 */
        float scale;
        // Matched by exact, case-sensitive species name; any other species uses 0.62.
        switch (species) {
          case "Eevee" -> scale = 0.66f;
          case "Sylveon" -> scale = 0.59f;
          case "Flareon" -> scale = 0.61f;
          case "Glaceon" -> scale = 0.62f;
          case "Umbreon" -> scale = 0.63f;
          case "Jolteon" -> scale = 0.61f;
          default -> scale = 0.62f;
        }
        statue.setPixelmonScale(scale);
        var scaleAttr = statue.getAttribute(Attributes.SCALE);
        // The SCALE attribute gets the square of the display scale, for example 0.66² = 0.4356.
        if (scaleAttr != null) scaleAttr.setBaseValue(scale * scale);
        statue.setSilent(true);
        // Seeding with the owner's hash gives a recreated pet the same side and phase as before.
        return new Pet(species, owner, statue, owner.hashCode());
      } catch (RuntimeException failure) {
        if (fail("pet:" + species)) LOG.error("산책 포켓몬을 만들지 못해 그리지 않습니다: {}", species, failure);
        return null;
      }
    }

    /** 비어 있는 음수 id를 골라 레벨에 넣는다 */
    boolean join(ClientLevel level, Player player) {
      int id;
      // Skips any id already in use, so the pet never replaces an existing entity.
      do { id = nextId--; } while (level.getEntity(id) != null);
      entity.setId(id);
      // reach and position are set before addEntity so the entity enters the level already in
      // place.
      reach = Companions.reach(owner);
      place(player, level);
      level.addEntity(entity);
      // The lookup by id confirms that addEntity actually registered this entity.
      if (level.getEntity(id) == entity) return true;
      if (fail("pet:" + species)) LOG.error("산책 포켓몬을 레벨에 넣지 못해 그리지 않습니다: {}", species);
      return false;
    }

    /** 레벨에서 뺀다 */
    void leave() {
      if (entity.isRemoved()) return;
      // Removal goes through the client level while the entity is registered there; otherwise
      // discard only marks it removed.
      if (entity.level() instanceof ClientLevel scope && scope.getEntity(entity.getId()) == entity) {
        scope.removeEntity(entity.getId(), Entity.RemovalReason.DISCARDED);
      } else entity.discard();
    }

    /** 엔티티 틱마다 돈다. 실패하면 이 포켓몬만 숨긴다 */
    void step() {
      if (broken) return;
      try {
        // Any runtime failure while moving stops only this pet. broken keeps it frozen and hidden.
        move();
      } catch (RuntimeException failure) {
        broken = true;
        present = false;
        LOG.error("산책 포켓몬을 움직이지 못해 숨깁니다: {}", species, failure);
      }
    }

    private void move() {
      var self = entity;
      var level = self.level();
      var owner = level.getPlayerByUUID(this.owner);
      // A pet that is not present is skipped by rendering. The next tick with a visible owner hits
      // the !present branch below and is placed afresh.
      if (owner == null || owner.isRemoved() || owner.isInvisible()) { present = false; return; }

      /* 발 디딜 곳 없이 오래 떠 있거나 겉날개로 날면 숨는다 */
      air = owner.onGround() || owner.isInWater() || owner.onClimbable()
          || !Double.isNaN(Companions.ground(level, owner.getX(), owner.getY(), owner.getZ()))
          ? 0 : air + 1;
      // After more than 10 such ticks, or while gliding, the pet hides and is placed again once
      // the owner lands.
      if (owner.isFallFlying() || air > 10) { present = false; return; }

      reach = Companions.reach(this.owner);

      double px = owner.getX(), py = owner.getY(), pz = owner.getZ();
      // Owner's horizontal motion this tick, taken from the previous-position fields.
      double mx = px - owner.xo, mz = pz - owner.zo;
      double speed = Math.sqrt(mx * mx + mz * mz);

      // Previous rotations are stored before face changes the current ones, for render
      // interpolation.
      self.yBodyRotO = self.yBodyRot;
      self.yHeadRotO = self.yHeadRot;
      self.baseTick();
      age++;

      double gain = Math.min(speed, 1.0);
      // Motion faster than one block per tick is normalised, so the smoothed heading fvx/fvz (30%
      // per tick) stays within unit length.
      double inv = speed > 1.0 ? 1 / speed : 1;
      still = speed < 0.01 ? still + 1 : 0;
      fvx += (mx * inv - fvx) * 0.3;
      fvz += (mz * inv - fvz) * 0.3;

      record(px, py, pz);

      double ox = self.getX(), oy = self.getY(), oz = self.getZ();
      double maxDist = 10.0 + reach;
      // Example: reach 0.4 gives a teleport distance of 10.4, checked in 3D.
      boolean settled = still >= SETTLE;

      /* 너무 멀어졌거나 아직 안 보이면 플레이어 옆에 다시 놓는다 */
      if (!present || sq(ox - px, oy - py, oz - pz) > maxDist * maxDist) {
        place(owner, level);
        return;
      }

      if (settled) anchor(owner, level, ox, oz);
      else {
        anchorX = Double.NaN;
        behind(owner, px, py, pz);
      }

      // Example: not settled, owner speed 0.2, pet 7 blocks away, reach 0 → max(0.35, 0.32) + (7 −
      // 4) × 0.08 = 0.59 blocks per tick.
      double lag = settled ? 8.0 : 4.5;
      double maxSpeed = Math.max((settled ? 0.22 : 0.35), gain * 1.6)
          + Math.max(0, Math.sqrt(sq(ox - px, 0, oz - pz)) - 4.0 - reach) * 0.08;

      /* 임계 감쇠 스프링으로 목표를 따라간다. 이동 중엔 플레이어 진행 방향만큼 앞을 노린다 */
      double k = 2 / lag;
      // The denominator is the standard cubic approximation of e^k, so damp ≈ e^−k. Example: lag
      // 4.5 gives k ≈ 0.444 and damp ≈ 0.641.
      double damp = 1 / (1 + k + 0.48 * k * k + 0.235 * k * k * k);
      // Example: while moving, fvx 0.2 with lag 4.5 aims 0.63 blocks further along the owner's
      // heading.
      double tx = T[0] + (settled ? 0 : fvx * lag * 0.7);
      double tz = T[2] + (settled ? 0 : fvz * lag * 0.7);
      double ax = ox - tx, az = oz - tz;
      double dist = Math.sqrt(ax * ax + az * az);
      double limit = maxSpeed * lag;
      // Example: maxSpeed 0.35 with lag 4.5 caps the offset at 1.575, so a distant target is
      // chased as if it were that far away.
      if (dist > limit) {
        ax *= limit / dist;
        az *= limit / dist;
      }
      double temp = vx + k * ax;
      double vz2 = vz + k * az;
      vx = (vx - k * temp) * damp;
      vz = (vz - k * vz2) * damp;
      double nx = ox - ax + (ax + temp) * damp;
      double nz = oz - az + (az + vz2) * damp;
      /* 목표를 지나치면 목표에 멈춘다 */
      if ((tx - ox) * (nx - tx) + (tz - oz) * (nz - tz) > 0) {
        nx = tx;
        nz = tz;
        vz = 0;
        vx = 0;
      }

      /* 오를 땐 나눠서 올라가고, 내려갈 땐 떨어진다 */
      double ground = Companions.ground(level, nx, oy, nz);
      // If no footing is found, the owner's height is used, so the pet never waits on empty
      // columns.
      if (Double.isNaN(ground)) ground = py;
      double ny;
      if (ground > oy) {
        // Example: a 1.0-block rise is climbed 0.5 per tick. Gaps up to 0.28 are climbed in one
        // step because of the 0.14 minimum.
        ny = Math.min(ground, oy + Math.max(0.14, (ground - oy) * 0.5));
        vy = 0;
      } else {
        // Falling gains 0.07 per tick, capped at 0.9, and stops on reaching the ground.
        vy = Math.max(vy - 0.07, -0.9);
        ny = Math.max(ground, oy + vy);
        if (ny <= ground) vy = 0;
      }

      self.setPos(nx, ny, nz);
      // This tick's displacement drives turning and the walk/idle switch.
      face(owner, nx, ny, nz, nx - ox, nz - oz);
      sparkle(owner, level, nx, ny, nz);
    }

    /** 플레이어 옆에 바로 내려놓고 움직임 상태를 처음으로 돌린다 */
    private void place(Player player, Level level) {
      // Besides moving the entity, this resets motion, anchor, animation and trail, and
      // re-measures size, which only happens here.
      spot(player, level, side, reach);
      entity.setPos(T[0], T[1], T[2]);
      yaw = player.yBodyRot;
      pitch = head = 0;
      entity.setYRot(yaw);
      entity.yBodyRot = yaw;
      entity.yHeadRot = yaw;
      entity.setXRot(0);
      entity.setOldPosAndRot();
      entity.yBodyRotO = yaw;
      entity.yHeadRotO = yaw;
      fvx = fvz = vx = vz = vy = 0;
      slow = idle = 0;
      anchorX = Double.NaN;
      if (!anim.equals("idle")) { anim = "idle"; entity.setAnimation("idle"); }
      trailSize = 0;
      record(player.getX(), player.getY(), player.getZ());
      height = Companions.height(entity);
      width = Companions.width(entity);
      present = true;
    }

    /** 플레이어 발자취에 점을 더한다. 마지막 점과 너무 가까우면 건너뛴다 */
    private void record(double x, double y, double z) {
      if (trailSize > 0) {
        int last = Math.floorMod(trailHead - 1, TRAIL) * 3;
        double dx = x - trail[last], dz = z - trail[last + 2];
        // Points closer than 0.15 horizontally and within 0.5 vertically of the newest point are
        // skipped, so standing still does not flush the trail.
        if (dx * dx + dz * dz < 0.15 * 0.15 && Math.abs(y - trail[last + 1]) < 0.5) return;
      }
      int base = trailHead * 3;
      trail[base] = x; trail[base + 1] = y; trail[base + 2] = z;
      trailHead = (trailHead + 1) % TRAIL;
      trailSize = Math.min(TRAIL, trailSize + 1);
    }

    /** 발자취를 거슬러 FOLLOW + reach만큼 뒤의 점을 찾고, 옆으로 조금 비켜 T에 둔다 */
    private void behind(Player player, double x, double y, double z) {
      // Walks the trail from newest to oldest, using up segment lengths. Example: FOLLOW 1.6 with
      // two points 1.0 apart uses all of the first segment and 0.6 of the next, with height
      // interpolated.
      double remaining = FOLLOW + reach;
      double px = x, py = y, pz = z;
      // Starts from the owner's facing, so with no usable trail the target lies straight behind
      // the body.
      double dx = -Mth.sin(player.yBodyRot * DEG), dz = Mth.cos(player.yBodyRot * DEG);
      for (int index = 0; index < trailSize && remaining > 0; index++) {
        int at = Math.floorMod(trailHead - 1 - index, TRAIL) * 3;
        double sx = px - trail[at], sz = pz - trail[at + 2];
        double length = Math.sqrt(sx * sx + sz * sz);
        if (length < 1.0E-4) continue;
        dx = sx / length;
        dz = sz / length;
        if (length >= remaining) { px -= dx * remaining; pz -= dz * remaining; py += (trail[at + 1] - py) * remaining / length; remaining = 0; }
        else { remaining -= length; px = trail[at]; py = trail[at + 1]; pz = trail[at + 2]; }
      }
      /* 발자취가 모자라면 마지막 방향으로 남은 거리만큼 더 간다 */
      double tx = px - dx * remaining, tz = pz - dz * remaining;
      // Shifts 0.35 along the perpendicular (−dz, dx), to the side chosen by side.
      T[0] = tx - dz * side * 0.35;
      T[1] = py;
      T[2] = tz + dx * side * 0.35;
    }

    /** 플레이어가 서 있을 때 앉을 자리. 플레이어가 많이 움직였거나 reach가 바뀌었을 때만 다시 고른다 */
    private void anchor(Player player, Level level, double targetX, double targetZ) {
      float radian = player.yBodyRot * DEG;
      double sxv = -Mth.sin(radian), szv = Mth.cos(radian);
      double txv = -szv, tzv = sxv;
      double baseX = player.getX(), baseZ = player.getZ();
      double lead = (anchorSide == 0 ? 1.15 : 0.55) + reach;
      double lead2 = baseX + txv * anchorSide * (0.95 + reach) - sxv * lead;
      double lead3 = baseZ + tzv * anchorSide * (0.95 + reach) - szv * lead;
      // The stored anchor is kept unless reach changed by more than 0.05, or the ideal spot for
      // anchorSide moved more than 1.3 blocks from it.
      boolean fixed = !Double.isNaN(anchorX)
          && Math.abs(reach - anchorReach) <= 0.05
          && (lead2 - anchorX) * (lead2 - anchorX) + (lead3 - anchorZ) * (lead3 - anchorZ) <= 1.3 * 1.3;
      if (!fixed) {
        /* 동반자가 지금 있는 쪽을 먼저 고른다 */
        double toRight = (targetX - baseX) * txv + (targetZ - baseZ) * tzv;
        spot(player, level, Math.abs(toRight) > 0.2 ? (toRight > 0 ? 1 : -1) : side, reach);
        anchorX = T[0];
        anchorY = T[1];
        anchorZ = T[2];
        anchorSide = (int)T[3];
        anchorReach = reach;
      }
      T[0] = anchorX; T[1] = anchorY; T[2] = anchorZ;
    }

    /** 플레이어 옆 뒤쪽에서 디딜 수 있는 자리를 고른다 — 원하는 옆, 반대 옆, 바로 뒤 순서다 */
    private static void spot(Player player, Level level, int preferred, double reach) {
      float radian = player.yBodyRot * DEG;
      double hx = -Mth.sin(radian), hz = Mth.cos(radian);
      double rx = -hz, rz = hx;
      double x = player.getX(), y = player.getY(), z = player.getZ();
      for (int attempt = 0; attempt < 3; attempt++) {
        // Tries the preferred side, then the opposite side, then straight behind (axis 0).
        int axis = attempt == 0 ? preferred : (attempt == 1 ? -preferred : 0);
        // Side spots sit 0.95 + reach sideways and 0.55 + reach back; the behind spot sits 1.15 +
        // reach back.
        double diag = (axis == 0 ? 1.15 : 0.55) + reach;
        double tx = x + rx * axis * (0.95 + reach) - hx * diag;
        double tz = z + rz * axis * (0.95 + reach) - hz * diag;
        double ground = Companions.ground(level, tx, y, tz);
        // Footing is accepted only within 1.3 blocks of the owner's height.
        if (!Double.isNaN(ground) && Math.abs(ground - y) < 1.3) {
          T[0] = tx; T[1] = ground; T[2] = tz; T[3] = axis;
          return;
        }
      }
      /* 디딜 곳이 없으면 바로 뒤, 플레이어 높이에 둔다 */
      T[0] = x - hx * (1.15 + reach);
      T[1] = y;
      T[2] = z - hz * (1.15 + reach);
      T[3] = 0;
    }

    /** 움직인 방향으로 몸을 돌리고, 한참 쉬면 가끔 플레이어를 올려다본다 */
    private void face(Player player, double x, double y, double z, double mx, double mz) {
      // Walking starts above 0.03 blocks per tick and ends only after four ticks below 0.012,
      // which avoids flicker.
      double speed = Math.sqrt(mx * mx + mz * mz);
      boolean walking = anim.equals("walk");
      if (speed > 0.03) { walking = true; slow = 0; }
      else if (walking && speed < 0.012 && ++slow >= 4) walking = false;

      if (speed > 0.015) {
        double bearing = Mth.atan2(-mx, mz) / DEG;
        // Turns 40% of the way toward the travel bearing, at most 22° per tick.
        yaw += Mth.clamp(Mth.wrapDegrees((float)bearing - yaw) * 0.4f, -22, 22);
        idle = 0;
      } else if (++idle > 15) {
        // After 15 still ticks, drifts toward the owner's body yaw offset by anchorSide × 25°, at
        // most 4° per tick.
        yaw += Mth.clamp(Mth.wrapDegrees(player.yBodyRot - anchorSide * 25 - yaw) * 0.08f, -4, 4);
      }
      yaw = Mth.wrapDegrees(yaw);

      float lookYaw = 0, lookPitch = 0;
      // After 20 idle ticks, looks up at the owner for 70 of every 160 ticks, offset by phase so
      // pets differ.
      if (!walking && idle > 20 && (age + phase) % 160 < 70) {
        double dx = player.getX() - x, dz = player.getZ() - z;
        double dy = player.getEyeY() - (y + height * 0.8);
        lookYaw = Mth.clamp(Mth.wrapDegrees((float)(Mth.atan2(-dx, dz) / DEG) - yaw), -55, 55);
        lookPitch = (float)Mth.clamp(-Math.atan2(dy, Math.sqrt(dx * dx + dz * dz)) / DEG, -40, 10);
      }
      // Head yaw eases at most 7° per tick and pitch at most 5° per tick.
      head += Mth.clamp(lookYaw - head, -7, 7);
      pitch += Mth.clamp(lookPitch - pitch, -5, 5);

      var self = entity;
      self.setYRot(yaw);
      self.yBodyRot = yaw;
      self.yHeadRot = yaw + head;
      self.setXRot(pitch);

      String animation = walking ? "walk" : "idle";
      if (!animation.equals(anim)) { anim = animation; self.setAnimation(animation); }
    }

    /** 가만히 쉬는 동안 가끔 종에 맞는 파티클을 뿌린다. 1인칭 주인 눈엔 뿌리지 않는다 */
    private void sparkle(Player player, Level level, double x, double y, double z) {
      // While walking or recently moving, the next sparkle is pushed at least 20 ticks away.
      if (anim.equals("walk") || idle < 20) { sparkleIn = Math.max(sparkleIn, 20); return; }
      if (--sparkleIn > 0) return;
      // The next sparkle comes 50 to 70 ticks later.
      sparkleIn = 50 + level.random.nextInt(21);
      var mc = Minecraft.getInstance();
      // The countdown still resets when the owner views in first person; only the particles are
      // skipped.
      if (player == mc.getCameraEntity() && mc.options.getCameraType().isFirstPerson()) return;
      particles(level, x, y + height * 0.8, z);
    }

    private void particles(Level level, double x, double y, double z) {
      switch (species) {
        case "Eevee" -> puff(level, ParticleTypes.WAX_ON, x, y, z, 0.07, 0.03, 0);
        case "Sylveon" -> {
          var heart = level.random.nextInt(3) == 0;
          puff(level, heart ? ParticleTypes.HEART : ParticleTypes.CHERRY_LEAVES,
              x, y, z, 0.06, 0.03, 0.002);
        }
        case "Flareon" -> puff(level, ParticleTypes.SMALL_FLAME, x, y, z, 0.06, 0.03, 0.002);
        case "Glaceon" -> puff(level, ParticleTypes.SNOWFLAKE, x, y, z, 0.05, 0.03, 0.002);
        case "Umbreon" -> puff(level, ParticleTypes.REVERSE_PORTAL, x, y, z, 0.06, 0.03, 0.004);
        case "Jolteon" -> puff(level, ParticleTypes.ELECTRIC_SPARK, x, y, z, 0.06, 0.03, 0.008);
        default -> { }
      }
    }
  }

  /** 변신 모습. 플레이어 자리에서 플레이어의 움직임을 따라 그려진다 */
  private static final class Disguise {
    /**
     * The source string is compared against WANTED to notice when the server changes the disguise.
     */
    final String nbt;
    final StatueEntity entity;
    float height = 1f;
    float width = 0.6f;
    private int slow, air;
    private String anim = "idle";
    boolean present, broken;

    private Disguise(String nbt, StatueEntity entity) {
      this.nbt = nbt;
      this.entity = entity;
    }

    /** NBT로 포켓몬을 만든다. 실패하면 잠시 다시 시도하지 않는다 */
    static Disguise create(String nbt, Level level) {
      // Uses the same hash-and-length key as Shape, prefixed so it cannot clash with pet keys.
      var key = "disguise:" + nbt.hashCode() + ":" + nbt.length();
      if (failedRecently(key)) return null;
      try {
        // Exception rather than RuntimeException is caught because TagParser.parseTag throws a
        // checked syntax exception.
        return new Disguise(nbt, statue(new StatueEntity(level),
            PokemonFactory.create(TagParser.parseTag(nbt), level.registryAccess())));
      } catch (Exception failure) {
        if (fail(key)) LOG.error("변신 모습을 읽지 못해 그리지 않습니다", failure);
        return null;
      }
    }

    /** 플레이어 위치와 방향을 옮겨 받고, 움직임에 맞는 애니메이션을 고른다 */
    void tick(Player player) {
      // The disguise is kept but stops drawing until its player is found again.
      if (player == null || player.isRemoved()) { present = false; return; }
      var self = entity;
      // Previous position is set before the move so rendering interpolates from last tick to this
      // one.
      self.setOldPosAndRot();
      self.setPos(player.getX(), player.getY(), player.getZ());

      double mx = player.getX() - player.xo, mz = player.getZ() - player.zo;
      double speed = Math.sqrt(mx * mx + mz * mz);
      // Swimming counts as moving, so the walk hysteresis carries across water.
      boolean walking = anim.equals("walk") || anim.equals("swim");
      if (speed > 0.03) { walking = true; slow = 0; }
      else if (walking && speed < 0.012 && ++slow >= 4) walking = false;
      air = player.onGround() || player.isInWater() || player.isPassenger() || player.onClimbable() ? 0 : air + 1;
      // Priority: riding is idle, water is swim or idle_swim, more than 16 airborne ticks is fly,
      // then walk or idle.
      String animation = player.isPassenger() ? "idle"
          : player.isInWater() ? (walking ? "swim" : "idle_swim")
          : (air > 16 ? "fly" : (walking ? "walk" : "idle"));
      if (!animation.equals(anim)) { anim = animation; self.setAnimation(animation); }

      self.setYRot(player.yBodyRot);
      self.yBodyRot = player.yBodyRot;
      self.yHeadRot = player.yHeadRot;
      // Pitch is limited to ±40° whatever the player looks at.
      self.setXRot(Mth.clamp(player.getXRot(), -40, 40));
      // The statue is never added to a level, so its tick count is advanced here for its animation
      // and base tick.
      self.tickCount++;
      self.baseTick();

      height = Companions.height(self);
      width = Companions.width(self);
      present = true;
    }
  }

  private static <E extends StatueEntity> E statue(E entity, Pokemon snapshot) {
    // Configures the shared statue setup: no bounding box, no movement, no own name tag, animated
    // from idle.
    entity.setPokemon(snapshot);
    entity.setBoundingMode(EnumBoundingBoxMode.None);
    entity.setCanMove(false);
    entity.setDisableNametag(true);
    entity.setAnimated(true);
    entity.setAnimation("idle");
    return entity;
  }

  /** 모델이 실제로 그려지는 배율 */
  private static float renderScale(StatueEntity entity) {
    // Example: scaling enabled, scale factor 1 and pixelmon scale 0.62 give 1.3 × 0.62 = 0.806.
    float displayScale = PixelmonConfigProxy.getGraphics().isScaleModelsUp() ? 1.3f : 1.0f;
    return displayScale * entity.getScaleFactor() * entity.getPixelmonScale();
  }

  private static float height(StatueEntity entity) {
    // Form height times the drawn scale; width below uses the same scale.
    return (float)entity.getForm().getDimensions().getHeight() * renderScale(entity);
  }

  private static float width(StatueEntity entity) {
    return (float)entity.getForm().getDimensions().getWidth() * renderScale(entity);
  }

  private static double sq(double x, double y, double z) {
    return x * x + y * y + z * z;
  }

  /** x·z 기둥에서 y 조금 위부터 아래로 내려가며 처음 디딜 수 있는 높이. 물 위면 수면 조금 아래, 없으면 NaN */
  private static double ground(Level level, double x, double y, double z) {
    int ix = Mth.floor(x), iz = Mth.floor(z);
    // Example: y = 64.0 scans block rows 65 down to 60.
    int top = Mth.floor(y + 1.2), bottom = Mth.floor(y - 4.0);
    for (int by = top; by >= bottom; by--) {
      var state = level.getBlockState(POS.set(ix, by, iz));
      double best = Double.NaN;
      var fluid = state.getFluidState();
      // Only the top block of a fluid column counts, and the result sits 0.12 below its surface.
      if (!fluid.isEmpty() && level.getFluidState(POS.set(ix, by + 1, iz)).isEmpty()) {
        best = by + fluid.getHeight(level, POS.set(ix, by, iz)) - 0.12;
      }
      var shape = state.getCollisionShape(level, POS.set(ix, by, iz));
      if (!shape.isEmpty()) {
        double surface = by + shape.max(Direction.Axis.Y);
        // A collision top counts if it is no higher than y + 1.2, beats any fluid value, and
        // leaves a 0.4-wide, 0.48-tall clear box above it.
        if (surface <= y + 1.2 && (Double.isNaN(best) || surface > best)
            && level.noBlockCollision(null, new AABB(x - 0.2, surface + 0.02, z - 0.2, x + 0.2, surface + 0.5, z + 0.2))) {
          best = surface;
        }
      }
      // Returns the first row from the top that has a result, so a higher surface wins over one
      // below it.
      if (!Double.isNaN(best)) return best;
    }
    return Double.NaN;
  }

  private static void puff(Level level, ParticleOptions option, double x, double y, double z,
      double xz, double y2, double speed) {
    var random = level.random;
    // Position spread and velocity are Gaussian, with separate horizontal and vertical spreads.
    level.addParticle(option,
        x + random.nextGaussian() * xz, y + random.nextGaussian() * y2, z + random.nextGaussian() * xz,
        random.nextGaussian() * speed, random.nextGaussian() * speed, random.nextGaussian() * speed);
  }
}
