/* Stand-in for Pixelmon's ClientProxy: the client's battle manager and key mappings. */
package com.pixelmonmod.pixelmon.client;

import com.pixelmonmod.pixelmon.client.gui.battles.ClientBattleManager;
import com.pixelmonmod.pixelmon.client.keybindings.ChooseMoveSkillKey;
import com.pixelmonmod.pixelmon.client.keybindings.UseMoveSkillKey;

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
}
