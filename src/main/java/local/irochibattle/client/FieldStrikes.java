package local.irochibattle.client;

import com.pixelmonmod.pixelmon.entities.pixelmon.AbstractClientEntity;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import local.irochibattle.epicfight.api.animation.types.AttackAnimation;
import local.irochibattle.epicfight.api.collider.OBBCollider;
import local.irochibattle.epicfight.world.capabilities.entitypatch.LivingEntityPatch;
import local.irochibattle.net.Net;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * 공격 모션이 닿은 대상을 서버에 알린다. 한 모션 단계 안에서 같은 대상은 한 번만 보낸다.
 */
public final class FieldStrikes {
    /** 지금 휘두르는 모션에서 이미 알린 대상 — 모션이 바뀌면 비운다. */
    private static final Set<Integer> TOLD = new HashSet<>();
    private static int animation = -1;
    private static int phase = -1;

    private FieldStrikes() {}

    /** 내 플레이어의 패치인가. */
    public static boolean mine(LivingEntityPatch<?> patch) {
        return patch.getOriginal() == Minecraft.getInstance().player;
    }

    /**
     * 대상의 피격 몸체(들). 적으로 보이는 픽셀몬이 아니면 빈 목록이다.
     */
    public static List<OBBCollider> bodies(Entity target) {
        return FieldView.enemy(target) && target instanceof AbstractClientEntity pixelmon
                ? ModelBox.colliders(pixelmon, 1f) : List.of();
    }

    /**
     * 모션이나 단계가 바뀌면(또는 새로 시작하면) 알린 기록을 비우고, 서버가 채널을
     * 갖고 있을 때 아직 알리지 않은 대상만 보낸다.
     */
    public static void tick(
            AttackAnimation attack, int windowPhase, boolean movesAnime, List<Entity> targets) {
        if (movesAnime || attack.getId() != animation || windowPhase != phase) {
            TOLD.clear();
            animation = attack.getId();
            phase = windowPhase;
        }
        ClientPacketListener connection = Minecraft.getInstance().getConnection();
        if (targets.isEmpty() || connection == null || !connection.hasChannel(Net.FieldStrike.TYPE)) return;
        for (Entity target : targets) {
            if (!TOLD.add(target.getId())) continue;
            PacketDistributor.sendToServer(
                    new Net.FieldStrike(target.getId(), animation, phase));
        }
    }

}
