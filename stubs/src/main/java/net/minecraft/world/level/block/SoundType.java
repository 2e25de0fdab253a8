/* Stand-in for Minecraft's SoundType: the set of sounds a block makes, by its volume and pitch. */
package net.minecraft.world.level.block;

public class SoundType {
    public static final SoundType STONE = new SoundType(1.0F, 1.0F);
    public static final SoundType WOOD = new SoundType(1.0F, 1.0F);
    public static final SoundType METAL = new SoundType(1.0F, 1.5F);

    public final float volume;
    public final float pitch;

    public SoundType(float volume, float pitch) {
        this.volume = volume;
        this.pitch = pitch;
    }
}
