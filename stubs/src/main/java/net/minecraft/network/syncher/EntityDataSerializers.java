/* Stand-in for Minecraft's EntityDataSerializers. */
package net.minecraft.network.syncher;

/**
 * Five types that write or read nothing, unlike Minecraft's serializers.
 */
public final class EntityDataSerializers {
    public static final EntityDataSerializer<Integer> INT = new EntityDataSerializer<>() {
    };
    public static final EntityDataSerializer<Byte> BYTE = new EntityDataSerializer<>() {
    };
    public static final EntityDataSerializer<Boolean> BOOLEAN = new EntityDataSerializer<>() {
    };
    public static final EntityDataSerializer<String> STRING = new EntityDataSerializer<>() {
    };
    public static final EntityDataSerializer<net.minecraft.world.item.ItemStack> ITEM_STACK = new EntityDataSerializer<>() {
    };

    private EntityDataSerializers() {
    }
}
