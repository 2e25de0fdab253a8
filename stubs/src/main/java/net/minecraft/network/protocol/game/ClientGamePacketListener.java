/* Stand-in for Minecraft's ClientGamePacketListener: what the client does with each game packet from the server. */
package net.minecraft.network.protocol.game;

public interface ClientGamePacketListener {
    void handleMovePlayer(ClientboundPlayerPositionPacket packet);

    void handleSystemChat(ClientboundSystemChatPacket packet);

    void handleSetEntityPassengersPacket(ClientboundSetPassengersPacket packet);

    void handleSoundEvent(ClientboundSoundPacket packet);

    void handleParticleEvent(ClientboundLevelParticlesPacket packet);

    void handleOpenScreen(ClientboundOpenScreenPacket packet);

    void handleContainerContent(ClientboundContainerSetContentPacket packet);

    void handleContainerSetSlot(ClientboundContainerSetSlotPacket packet);

    void handleContainerSetData(ClientboundContainerSetDataPacket packet);

    /** The client's player selects the hotbar slot the server sent. */
    default void handleSetCarriedItem(ClientboundSetCarriedItemPacket packet) {
        net.minecraft.client.Minecraft.getInstance().player.getInventory().selected = packet.getSlot();
    }

    void handleContainerClose(ClientboundContainerClosePacket packet);

    void handleAddEntity(ClientboundAddEntityPacket packet);

    /** Sets the entity's velocity in the client's level. */
    default void handleSetEntityMotion(ClientboundSetEntityMotionPacket packet) {
        net.minecraft.client.multiplayer.ClientLevel level = net.minecraft.client.Minecraft.getInstance().level;
        net.minecraft.world.entity.Entity entity = level == null ? null : level.getEntity(packet.getId());
        if (entity != null) entity.setDeltaMovement(packet.getMovement());
    }

    /** Sets each attribute's base value and modifiers, as the server sent them, on the living entity of the client's level. */
    default void handleUpdateAttributes(ClientboundUpdateAttributesPacket packet) {
        net.minecraft.client.multiplayer.ClientLevel level = net.minecraft.client.Minecraft.getInstance().level;
        if (level != null && level.getEntity(packet.getEntityId()) instanceof net.minecraft.world.entity.LivingEntity living) {
            for (ClientboundUpdateAttributesPacket.AttributeSnapshot value : packet.getValues()) {
                net.minecraft.world.entity.ai.attributes.AttributeInstance instance = living.getAttribute(value.attribute());
                instance.setBaseValue(value.base());
                instance.removeModifiers();
                value.modifiers().forEach(instance::addOrUpdateTransientModifier);
            }
        }
    }

    /** The client's boss overlay adds, changes or removes the bar. */
    default void handleBossUpdate(ClientboundBossEventPacket packet) {
        net.minecraft.client.Minecraft.getInstance().gui.getBossOverlay().update(packet);
    }

    /** Takes each entity out of the client's level (the server no longer has it). */
    default void handleRemoveEntities(ClientboundRemoveEntitiesPacket packet) {
        net.minecraft.client.multiplayer.ClientLevel level = net.minecraft.client.Minecraft.getInstance().level;
        if (level != null) packet.getEntityIds().forEach(id -> level.removeEntity(id, net.minecraft.world.entity.Entity.RemovalReason.DISCARDED));
    }

    /** Moves the entity of the client's level to the place and facing the server sent. */
    default void handleTeleportEntity(ClientboundTeleportEntityPacket packet) {
        net.minecraft.client.multiplayer.ClientLevel level = net.minecraft.client.Minecraft.getInstance().level;
        net.minecraft.world.entity.Entity entity = level == null ? null : level.getEntity(packet.getId());
        if (entity != null) entity.lerpTo(packet.getX(), packet.getY(), packet.getZ(), packet.getYRot(), packet.getXRot(), 3);
    }
}
