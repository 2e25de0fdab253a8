/* Stand-in for Minecraft's Player: a living entity of a player's size, with a name and an inventory. */
package net.minecraft.world.entity.player;

import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class Player extends LivingEntity {
    private final String name;
    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory();
    /** Creative mode: building uses up nothing. */
    public boolean instabuild;
    public int experienceLevel;

    public Player(Level level, UUID uuid, String name) {
        super(level, uuid);
        this.name = name;
        bbWidth = 0.6F;
        bbHeight = 1.8F;
        this.gameProfile = new GameProfile(uuid, name);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
    }

    /** Players on no team may harm each other. */
    public boolean canHarmPlayer(Player other) {
        return true;
    }

    /** A system chat line for this player; only a server player has a connection to show it on. */
    public void sendSystemMessage(Component message) {
    }

    public boolean hasInfiniteMaterials() {
        return instabuild;
    }

    public Component getName() {
        return Component.literal(name);
    }

    public Inventory getInventory() {
        return inventory;
    }

    public String getScoreboardName() {
        return name;
    }

    public GameProfile getGameProfile() {
        return gameProfile;
    }
}
