/* Stand-in for the TCG's /tcg command: its usage line. */
package com.pixelmonmod.tcg.commands;

import net.minecraft.commands.CommandSourceStack;

public class TCGCommand {
    public String getUsage(CommandSourceStack source) {
        return "/tcg <give|duel>";
    }
}
