/* Stand-in for Minecraft's ClientboundUpdateAttributesPacket: an entity's synced attributes (base value and modifiers), sent to the client. */
package net.minecraft.network.protocol.game;

import java.util.Collection;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

public class ClientboundUpdateAttributesPacket implements Packet<ClientGamePacketListener> {
    private final int entityId;
    private final List<AttributeSnapshot> values;

    public ClientboundUpdateAttributesPacket(int entityId, Collection<AttributeInstance> attributes) {
        this.entityId = entityId;
        this.values = attributes.stream().map(instance -> new AttributeSnapshot(instance.getAttribute(), instance.getBaseValue(), List.copyOf(instance.getModifiers()))).toList();
    }

    public int getEntityId() {
        return entityId;
    }

    public List<AttributeSnapshot> getValues() {
        return values;
    }

    @Override
    public void handle(ClientGamePacketListener listener) {
        listener.handleUpdateAttributes(this);
    }

    /** One attribute as it stood when sent. */
    public record AttributeSnapshot(Holder<Attribute> attribute, double base, Collection<AttributeModifier> modifiers) {
    }
}
