/*
 * Mod entry point. It registers this mod's entries into Pixelmon's battle-animation action
 * registry and the particle, effect and attachment registers. It then wires the battle staging,
 * field, tower, combat, spear and riding systems onto the NeoForge, Pixelmon and mod event buses.
 * Client-only views and renderers are set up only on the physical client. The ride system is
 * initialised last, after every listener is in place.
 */
package local.irochibattle;

import com.mojang.logging.LogUtils;
import com.pixelmonmod.pixelmon.Pixelmon;
import com.pixelmonmod.pixelmon.api.battles.animation.action.BattleAnimationActionType;
import com.pixelmonmod.pixelmon.entities.pixelmon.PixelmonEntity;

import local.irochibattle.action.MoveEffectAction;
import local.irochibattle.action.SendOutAction;
import local.irochibattle.battle.BattleStaging;
import local.irochibattle.battle.Nearby;
import local.irochibattle.battle.RankFeed;
import local.irochibattle.battle.SendOutBall;
import local.irochibattle.battle.Settle;
import local.irochibattle.client.FieldView;
import local.irochibattle.client.FreeView;
import local.irochibattle.client.JointWearables;
import local.irochibattle.client.Locators;
import local.irochibattle.client.PoseLayers;
import local.irochibattle.client.TowerView;
import local.irochibattle.client.fx.ScreenFx;
import local.irochibattle.cobble.CobbleRide;
import local.irochibattle.cobble.CobblemonNetwork;
import local.irochibattle.cobble.client.ClientRide;
import local.irochibattle.cobble.ride.RideRegistry;
import local.irochibattle.epicfight.api.event.EpicFightEventHooks;
import local.irochibattle.epicfight.api.event.types.player.TickPlayerEpicFightModeEvent;
import local.irochibattle.epicfight.main.EpicFightMod;
import local.irochibattle.field.Balance;
import local.irochibattle.field.Combat;
import local.irochibattle.field.Field;
import local.irochibattle.field.Stamina;
import local.irochibattle.field.Tower;
import local.irochibattle.field.TowerEffects;
import local.irochibattle.net.Net;
import local.irochibattle.spear.Spears;
import local.irochibattle.spear.client.SpearClient;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

import org.slf4j.Logger;

/**
 * 진입점 — 레지스트리와 시스템별 이벤트 수신기를 엮는다.
 * <p>
 * {@link #MOVE_EFFECT} / {@link #SEND_OUT} 은 Pixelmon 전투 애니메이션 액션 레지스트리에
 * 등록하는 커스텀 액션이다.
 */
@Mod("irochibattle")
public final class IrochiBattle {

    public static final String MOD_ID = "irochibattle";

    public static final String VERSION = "0.1.88";

    public static final Logger LOGGER = LogUtils.getLogger();

    /**
     * This key names Pixelmon's own action registry, so the entries below join it under this mod's
     * namespace, for example "irochibattle:move_effect".
     */
    private static final ResourceKey<Registry<BattleAnimationActionType<?>>> ACTION_REGISTRY =
            ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath("pixelmon", "battle/animation/action"));

    private static final DeferredRegister<BattleAnimationActionType<?>> ACTIONS =
            DeferredRegister.create(ACTION_REGISTRY, MOD_ID);

    /**
     * Each action type is built around its action class's codec, which Pixelmon uses to read that
     * action from animation data.
     */
    public static final DeferredHolder<BattleAnimationActionType<?>, BattleAnimationActionType<MoveEffectAction>> MOVE_EFFECT =
            ACTIONS.register("move_effect", () -> new BattleAnimationActionType<>(MoveEffectAction.CODEC));

    public static final DeferredHolder<BattleAnimationActionType<?>, BattleAnimationActionType<SendOutAction>> SEND_OUT =
            ACTIONS.register("send_out", () -> new BattleAnimationActionType<>(SendOutAction.CODEC));

    /**
     * Example: id("foo") gives "irochibattle:foo".
     */
    public static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(MOD_ID, path);
    }

    public IrochiBattle(IEventBus modBus, ModContainer modContainer) {
        // Deferred registers only take effect once attached to the mod bus; until then, calling
        // get() on their holders fails.
        ACTIONS.register(modBus);
        EffectParticle.TYPES.register(modBus);

        // Builds the bundled combat mode with the same buses so it can attach its own
        // registrations.
        new EpicFightMod(modBus, modContainer);
        // 에픽파이트 모드 틱은 타워 전투 중이고 픽셀몬에 타지 않았을 때만 돈다.
        EpicFightEventHooks.Player.TICK_EPICFIGHT_MODE.registerEvent((TickPlayerEpicFightModeEvent event) -> {
            Player player = (Player) event.getPlayerPatch().getOriginal();
            // The per-tick combat mode is cancelled unless the player is in a tower fight and not
            // riding a Pixelmon entity.
            if (!Tower.fights(player) || player.getVehicle() instanceof PixelmonEntity) {
                event.cancel();
            }
        });

        TowerEffects.EFFECTS.register(modBus);
        Stamina.ATTACHMENTS.register(modBus);
        // 창 시스템.
        Spears.register(modBus);

        modBus.addListener(Net::register);
        NeoForge.EVENT_BUS.addListener(BattleStaging::onServerStarting);
        // LOWEST priority makes this run after other listeners of the same event at higher
        // priorities.
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, BattleStaging::onServerTick);
        NeoForge.EVENT_BUS.addListener(BattleStaging::onEntityJoin);
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, BattleStaging::onDeath);
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, RankFeed::onServerTick);
        // Ball impacts and battle ends arrive on Pixelmon's own bus, not on NeoForge's.
        Pixelmon.EVENT_BUS.addListener(EventPriority.LOWEST, SendOutBall::onImpact);
        Pixelmon.EVENT_BUS.addListener(Settle::onBattleEnd);
        Pixelmon.EVENT_BUS.addListener(Nearby::onBattleEnd);
        NeoForge.EVENT_BUS.addListener(Settle::onLogout);
        NeoForge.EVENT_BUS.addListener(Settle::onServerStopped);
        // 필드 시스템.
        NeoForge.EVENT_BUS.addListener(Field::onServerTick);
        NeoForge.EVENT_BUS.addListener(Field::onLogout);
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, Field::onDeath);
        NeoForge.EVENT_BUS.addListener(Field::onEntityJoin);
        NeoForge.EVENT_BUS.addListener(Field::onServerStopping);
        NeoForge.EVENT_BUS.addListener(Balance::onJoin);
        // HIGHEST lets Balance adjust damage before normal-priority listeners of the same event,
        // such as any Combat handler on it, see the amount.
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, Balance::onDamage);
        NeoForge.EVENT_BUS.addListener(Balance::onHeal);
        NeoForge.EVENT_BUS.addListener(Combat::onDamage);
        // This overload needs the event class spelled out. The true flag makes the listener also
        // receive incoming damage that an earlier listener already cancelled.
        NeoForge.EVENT_BUS.addListener(EventPriority.LOW, true, LivingIncomingDamageEvent.class, Combat::onIncoming);
        NeoForge.EVENT_BUS.addListener(Combat::onCritical);
        NeoForge.EVENT_BUS.addListener(Combat::onShield);
        NeoForge.EVENT_BUS.addListener(Combat::onKnockBack);
        NeoForge.EVENT_BUS.addListener(Combat::onExplosion);
        NeoForge.EVENT_BUS.addListener(Combat::onArrow);
        NeoForge.EVENT_BUS.addListener(Tower::onEquipment);
        NeoForge.EVENT_BUS.addListener(Tower::onLogout);
        NeoForge.EVENT_BUS.addListener(Tower::onHeal);
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, Tower::onEffectRemoved);
        Pixelmon.EVENT_BUS.addListener(Field::onCapture);
        Pixelmon.EVENT_BUS.addListener(Field::onBattleStart);
        // 승차 시스템 — 네트워크 등록 + 라이드 레지스트리 데이터팩 적재·동기화.
        modBus.addListener(CobblemonNetwork::register);
        NeoForge.EVENT_BUS.addListener(RideRegistry::onAddReloadListeners);
        NeoForge.EVENT_BUS.addListener(RideRegistry::onDatapackSync);
        // These client systems are only called on the physical client, so a dedicated server never
        // runs their setup.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            FreeView.register();
            ScreenFx.register();
            FieldView.register(modBus);
            TowerView.register(modBus);
            JointWearables.register();
            ClientRide.register(modBus);
            SpearClient.register(modBus);
            // 리소스를 다시 읽으면 로케이터와 포즈 팩도 다음에 다시 읽는다.
            modBus.addListener(RegisterClientReloadListenersEvent.class, event -> event.registerReloadListener(
                    (ResourceManagerReloadListener) manager -> {
                        Locators.clearCache();
                        PoseLayers.clearCache();
                    }));
        }
        // 승차 시스템 초기화.
        CobbleRide.INSTANCE.init();
    }
}
