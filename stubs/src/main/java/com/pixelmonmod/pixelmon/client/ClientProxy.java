/* Stand-in for Pixelmon's ClientProxy: the client's battle manager, key mappings and the screens the server opens. */
package com.pixelmonmod.pixelmon.client;

import com.pixelmonmod.pixelmon.api.storage.StoragePosition;
import com.pixelmonmod.pixelmon.client.gui.battles.ClientBattleManager;
import com.pixelmonmod.pixelmon.client.gui.pc.PCScreen;
import com.pixelmonmod.pixelmon.client.keybindings.ChooseMoveSkillKey;
import com.pixelmonmod.pixelmon.client.keybindings.UseMoveSkillKey;
import com.pixelmonmod.pixelmon.enums.EnumGuiScreen;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;

public final class ClientProxy {
    public static ClientBattleManager battleManager = new ClientBattleManager();

    public static ChooseMoveSkillKey chooseMoveSkillKey;
    public static UseMoveSkillKey useMoveSkillKey;

    private ClientProxy() {
    }

    /** Pixelmon's key mappings, registered on the mod bus. */
    public static void registerKeyBindings(RegisterKeyMappingsEvent event) {
        event.register(chooseMoveSkillKey = new ChooseMoveSkillKey());
        event.register(useMoveSkillKey = new UseMoveSkillKey());
    }

    /** The screen the server asked for: the PC on the box in info[0]; the stand-in has no battle screen (null). */
    public static Screen createScreen(Player player, EnumGuiScreen guiScreen, int[] info) {
        return switch (guiScreen) {
            case PC -> new PCScreen(new StoragePosition(info.length > 0 ? info[0] : 0, 0));
            case Battle -> null;
        };
    }
}
