package local.irochionline.appearance.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.pixelmonmod.pixelmon.api.pokemon.PokemonFactory;
import com.pixelmonmod.pixelmon.entities.pixelmon.StatueEntity;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import local.irochionline.appearance.AppearanceSync;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.BiomeColors;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityAttachment;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.item.Items;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RenderNameTagEvent;
import net.neoforged.neoforge.common.util.TriState;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 플레이어에게 머리·등·손 장착품과 머리 위 포켓몬을 덧그리는 렌더 레이어.
 */
@EventBusSubscriber(modid = "irochionline", value = Dist.CLIENT)
public final class Wearables extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
	private static final Logger LOG = LoggerFactory.getLogger(Wearables.class);

	private record Mounted(String data, StatueEntity entity) {
	}

	/** 플레이어별 장착품. */
	private static final Map<UUID, AppearanceSync.Equipment> EQUIPMENT = new HashMap<>();

	/** 머리 위에 그릴 포켓몬 석상. 그릴 때 만든다. */
	private static final Map<UUID, Mounted> MOUNTS = new HashMap<>();

	/** 만들거나 그리다 실패한 포켓몬 데이터 — 장착품의 포켓몬이 바뀔 때까지 다시 시도하지 않는다. */
	private static final Map<UUID, String> BROKEN = new HashMap<>();

	/** 앵커 부위로 자세를 옮기는 뼈대. */
	public interface Bones {
		/** 앵커 부위로 옮기고, 손이면 팔의 x 회전 각(도)을, 아니면 0 을 돌려준다. */
		float place(CosmeticModels.Anchor anchor, HumanoidArm arm, PoseStack pose);
	}

	private final boolean slim;
	private final Bones modelBones;

	/** 플레이어 렌더러의 모델 스케일. */
	private static final double PLAYER_SCALE = 0.9375;
	/** 모델 원점에서 발밑까지의 거리(블록). */
	private static final double MODEL_DROP = 1.501;
	/** 이름표 연결점에서 이름표를 그리는 위치까지 올리는 높이. */
	private static final double NAME_TAG_UP = 0.5;
	/** 이름표 위치에서 글자 아래 끝까지 내려가는 거리. */
	private static final double NAME_TAG_BELOW = 0.225;
	/** 머리 장착품 꼭대기와 글자 사이 여백. */
	private static final double NAME_TAG_GAP = 0.06;

	public Wearables(PlayerRenderer renderer, boolean slim) {
		super(renderer);
		this.slim = slim;
		this.modelBones = model((PlayerModel) renderer.getModel());
	}

	/** 받은 장착품을 자리에 적는다. 포켓몬이 바뀌었다면 만들어 둔 석상을 버린다. */
	public static void accept(AppearanceSync.Equipment equipment) {
		var uuid = UUID.fromString(equipment.player());
		EQUIPMENT.put(uuid, equipment);
		var mounted = MOUNTS.get(uuid);
		if (mounted != null && !mounted.data.equals(equipment.pokemon())) {
			MOUNTS.remove(uuid);
		}
	}

	@SubscribeEvent
	public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
		EQUIPMENT.clear();
		MOUNTS.clear();
		BROKEN.clear();
	}

	/** 월드가 바뀔 때 월드에 묶인 석상을 버린다. */
	static void forgetLevel() {
		MOUNTS.clear();
		BROKEN.clear();
	}

	@EventBusSubscriber(modid = "irochionline", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
	public static final class Setup {
		@SubscribeEvent
		public static void layers(EntityRenderersEvent.AddLayers event) {
			for (var model : event.getSkins()) {
				var renderer = (PlayerRenderer) event.getSkin(model);
				if (renderer == null) {
					continue;
				}
				// 레이어 등록 창구가 개방되지 않았으므로 리플렉션으로 꽂는다
				try {
					var add = LivingEntityRenderer.class.getDeclaredMethod("addLayer", RenderLayer.class);
					add.setAccessible(true);
					add.invoke(renderer, new Wearables(renderer, model == PlayerSkin.Model.SLIM));
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException("치장 렌더러 연결 실패", e);
				}
			}
		}
	}

	private static boolean shows(AbstractClientPlayer player) {
		return !player.isInvisible() && !player.isSpectator();
	}

	/** 머리 장착품이 있어 머리 갑옷을 가려야 하는가. */
	public static boolean hidesHelmet(AbstractClientPlayer player) {
		var equipment = EQUIPMENT.get(player.getUUID());
		return equipment != null && shows(player) && CosmeticModels.get(equipment.head()) != null;
	}

	private static boolean wearsElytra(AbstractClientPlayer player) {
		return player.getItemBySlot(EquipmentSlot.CHEST).is(Items.ELYTRA);
	}

	/** 망토를 가려야 하는가 — 겉날개가 없고 등 장착품이 있을 때. */
	public static boolean hidesCape(AbstractClientPlayer player) {
		var equipment = EQUIPMENT.get(player.getUUID());
		return equipment != null && shows(player) && !wearsElytra(player) && CosmeticModels.get(equipment.back()) != null;
	}

	/**
	 * 손 장착품을 둘 손. 보조 손이 차 있으면 주 손, 아니면 보조 손이다. 두 손이 다 찼으면 {@code null}.
	 */
	private static HumanoidArm handSide(AbstractClientPlayer player) {
		var arm = player.getMainArm();
		boolean offhand = !player.getOffhandItem().isEmpty();
		boolean mainhand = !player.getMainHandItem().isEmpty();
		return offhand && mainhand ? null : offhand ? arm : arm.getOpposite();
	}

	/**
	 * 머리 장착품이 이름표에 닿을 때 이름표를 올릴 높이. 서 있거나 웅크릴 때만이고, 올릴 필요가 없으면 0.
	 */
	static double nameTagLift(AbstractClientPlayer player, PlayerModel<?> model, float partialTick) {
		var equipment = EQUIPMENT.get(player.getUUID());
		if (equipment == null || !shows(player) || Companions.disguised(player)) {
			return 0;
		}
		var pose = player.getPose();
		if (pose != Pose.STANDING && pose != Pose.CROUCHING || player.getSwimAmount(partialTick) > 0
				|| player.isFallFlying() || player.isAutoSpinAttack() || player.isSleeping() || player.deathTime > 0) {
			return 0;
		}
		var wash = CosmeticModels.get(equipment.head());
		if (wash == null || wash.anchor != CosmeticModels.Anchor.HEAD || wash.top <= 0) {
			return 0;
		}
		var mount = player.getAttachments().getNullable(EntityAttachment.NAME_TAG, 0, player.getViewYRot(partialTick));
		if (mount == null) {
			return 0;
		}
		return Math.max(0,
				player.getScale() * PLAYER_SCALE * (MODEL_DROP - model.head.y / 16 + wash.top)
				+ NAME_TAG_GAP - (mount.y + NAME_TAG_UP - NAME_TAG_BELOW));
	}

	// 머리 장착품에 가리는 이름표는 올려서 직접 그리고, 원래 이름표는 끈다.
	@SubscribeEvent(priority = EventPriority.LOWEST)
	public static void nameTag(RenderNameTagEvent event) {
		if (!(event.getEntity() instanceof AbstractClientPlayer player)
				|| !(event.getEntityRenderer() instanceof PlayerRenderer renderer) || event.canRender().isFalse()) {
			return;
		}
		double lift = nameTagLift(player, renderer.getModel(), event.getPartialTick());
		if (lift <= 0) {
			return;
		}
		if (Companions.drawNameTag(renderer, player, event.getContent(), event.canRender().isTrue(), lift,
				event.getPoseStack(), event.getMultiBufferSource(), event.getPackedLight(), event.getPartialTick())) {
			event.setCanRender(TriState.FALSE);
		}
	}

	/** 플레이어 모델의 부위를 앵커에 대응시킨다. */
	private static Bones model(PlayerModel<?> model) {
		return (anchor, arm, pose) -> {
			var part = switch (anchor) {
				case HEAD -> model.head;
				case BODY -> model.body;
				case HAND -> arm == HumanoidArm.LEFT ? model.leftArm : model.rightArm;
			};
			part.translateAndRotate(pose);
			return anchor == CosmeticModels.Anchor.HAND ? (float) Math.toDegrees(part.xRot) : 0;
		};
	}

	/** {@code bones} 로 부위에 놓고, 손이면 손 끝으로 옮긴다. 놓을 때 받은 각을 돌려준다. */
	static float anchor(CosmeticModels.Anchor anchor, Bones bones, boolean slim, HumanoidArm arm, PoseStack pose) {
		float grip = bones.place(anchor, arm, pose);
		if (anchor == CosmeticModels.Anchor.HAND) {
			// 어깨 관절에서 손 끝(모델 10 픽셀)으로 내리고, 팔 폭에 맞춰 옆으로 옮긴다.
			boolean left = arm == HumanoidArm.LEFT;
			pose.translate((slim ? 0.5F : 1) * (left ? 1 : -1) / 16F, 10F / 16F, 0);
			if (!left) {
				// 오른손은 좌우를 뒤집는다.
				pose.scale(-1, 1, 1);
			}
		}
		return grip;
	}

	private void wear(String id, PoseStack pose, MultiBufferSource buffers, int light, int overlay,
	                  AbstractClientPlayer player, double ticks, float swing, float swingAmount, Bones bones) {
		var model = CosmeticModels.get(id);
		if (model == null) {
			return;
		}
		HumanoidArm arm = null;
		if (model.anchor == CosmeticModels.Anchor.HAND && (arm = handSide(player)) == null) {
			return;
		}
		pose.pushPose();
		// 물빛을 입히는 모델은 바이옴의 물 색으로 물들인다.
		int tint = model.waterTint
				? 0xFF000000 | BiomeColors.getAverageWaterColor(player.level(), player.blockPosition())
				: 0xFFFFFFFF;
		try {
			model.render(pose, buffers, light, overlay, ticks, swing, swingAmount, anchor(model.anchor, bones, slim, arm, pose), tint);
		} finally {
			pose.popPose();
		}
	}

	@Override
	public void render(PoseStack pose, MultiBufferSource buffers, int light,
	                   AbstractClientPlayer player, float swing, float swingAmount,
	                   float partialTick, float ageInTicks, float yaw, float pitch) {
		draw(pose, buffers, light, player, swing, swingAmount, partialTick, ageInTicks, modelBones);
	}

	/**
	 * 이 플레이어의 장착품과 머리 위 포켓몬을 {@code bones} 기준으로 그린다.
	 */
	public void draw(PoseStack pose, MultiBufferSource buffers, int light,
	                 AbstractClientPlayer player, float swing, float swingAmount,
	                 float partialTick, float ageInTicks, Bones bones) {
		if (!shows(player)) {
			return;
		}
		var equipment = EQUIPMENT.get(player.getUUID());
		if (equipment == null) {
			return;
		}
		int overlay = LivingEntityRenderer.getOverlayCoords(player, 0);
		double ticks = player.tickCount + (double) partialTick;
		wear(equipment.head(), pose, buffers, light, overlay, player, ticks, swing, swingAmount, bones);
		// 겉날개를 입었으면 등 장착품은 그리지 않는다
		if (!wearsElytra(player)) {
			wear(equipment.back(), pose, buffers, light, overlay, player, ticks, swing, swingAmount, bones);
		}
		wear(equipment.hand(), pose, buffers, light, overlay, player, ticks, swing, swingAmount, bones);
		if (equipment.pokemon().isBlank() || equipment.pokemon().equals(BROKEN.get(player.getUUID()))) {
			return;
		}
		var pose_ = pose.last();
		try {
			var mounted = MOUNTS.get(player.getUUID());
			if (mounted == null || mounted.entity.level() != player.level()) {
				// 석상이 없거나 다른 월드의 것이면 새로 만든다
				var pokemon = PokemonFactory.create(TagParser.parseTag(equipment.pokemon()), player.registryAccess());
				var entity = new StatueEntity(player.level());
				entity.setPokemon(pokemon);
				entity.setLabel(Component.empty());
				entity.setCanMove(false);
				entity.setPixelmonScale(1);
				mounted = new Mounted(equipment.pokemon(), entity);
				MOUNTS.put(player.getUUID(), mounted);
			}
			var stand = mounted.entity;
			stand.tickCount = player.tickCount;
			pose.pushPose();
			bones.place(CosmeticModels.Anchor.HEAD, null, pose);
			// 머리 위로 올리고 천천히 위아래로 흔든다.
			pose.translate(0, -0.85 - Math.sin(ageInTicks * 0.07) * 0.025, 0);
			// 높이와 폭 중 큰 쪽이 0.5 블록이 되게 줄이고, 모델 좌표에 맞춰 뒤집는다.
			float scale = 0.5F / Math.max(0.1F, Math.max(stand.getBbHeight(), stand.getBbWidth()));
			pose.scale(scale, -scale, -scale);
			Minecraft.getInstance().getEntityRenderDispatcher().getRenderer(stand)
					.render(stand, 0, partialTick, pose, buffers, light);
		} catch (Exception e) {
			// 실패한 포켓몬은 장착품의 포켓몬이 바뀔 때까지 다시 그리지 않는다.
			MOUNTS.remove(player.getUUID());
			BROKEN.put(player.getUUID(), equipment.pokemon());
			LOG.warn("머리 위 봉인 포켓몬을 그리지 못해 숨깁니다: {}", player.getGameProfile().getName(), e);
		} finally {
			// 도중에 남은 자세를 처음 자리까지 되감는다.
			while (pose.last() != pose_) {
				pose.popPose();
			}
		}
	}
}
