/* Stand-in for Epic Fight's SPAnimatorControl: the server tells clients to play an animation on an entity; a payload. */
package local.irochibattle.epicfight.network.server;

import io.netty.buffer.ByteBuf;

import local.irochibattle.epicfight.api.animation.types.StaticAnimation;
import local.irochibattle.epicfight.network.common.AbstractAnimatorControl;
import local.irochibattle.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public class SPAnimatorControl extends AbstractAnimatorControl implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<SPAnimatorControl> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("epicfight", "animator_control"));
    public static final StreamCodec<ByteBuf, SPAnimatorControl> CODEC = StreamCodec.of((buf, packet) -> {
        buf.writeByte(packet.action.ordinal());
        buf.writeInt(packet.animation.getId());
        buf.writeInt(packet.entityId);
        buf.writeFloat(packet.transitionTime);
        buf.writeByte(packet.layer.ordinal());
        buf.writeByte(packet.priority.ordinal());
    }, buf -> new SPAnimatorControl(Action.values()[buf.readByte()], StaticAnimation.byId(buf.readInt()), buf.readInt(),
            buf.readFloat(), Layer.values()[buf.readByte()], Priority.values()[buf.readByte()]));

    public SPAnimatorControl(Action action, StaticAnimation animation, LivingEntityPatch<?> patch, float transitionTime,
            Layer layer, Priority priority) {
        this(action, animation, patch.getOriginal().getId(), transitionTime, layer, priority);
    }

    private SPAnimatorControl(Action action, StaticAnimation animation, int entityId, float transitionTime, Layer layer,
            Priority priority) {
        super(action, animation, entityId, transitionTime, layer, priority);
    }

    @Override
    public CustomPacketPayload.Type<SPAnimatorControl> type() {
        return TYPE;
    }
}
