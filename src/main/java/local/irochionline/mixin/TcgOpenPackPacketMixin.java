/*
 * Replaces the chat message that OpenPackPacket.handlePacket sends through
 * ChatHandler.sendFormattedChat with one under the pixelmonserver.tcg.fullinventory key. The
 * original key is ignored. Only a leading number in the first format argument is carried over, as
 * the single argument of the new message.
 */
package local.irochionline.mixin;

import com.pixelmonmod.pixelmon.comm.ChatHandler;
import com.pixelmonmod.tcg.network.packets.OpenPackPacket;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSource;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(value = OpenPackPacket.class, remap = false)
public abstract class TcgOpenPackPacketMixin {

    /**
     * Matches one or more digits at the very start of the string.
     */
    private static final Pattern CARD_COUNT = Pattern.compile("^(\\d+)");

    /**
     * Every sendFormattedChat call in handlePacket is routed here, whatever its key.
     */
    @Redirect(
            method = "handlePacket",
            at = @At(
                    value = "INVOKE",
                    target = "Lcom/pixelmonmod/pixelmon/comm/ChatHandler;sendFormattedChat(Lnet/minecraft/commands/CommandSource;Lnet/minecraft/ChatFormatting;Ljava/lang/String;[Ljava/lang/Object;)V"
            ),
            remap = false
    )
    private void pixelmonServer$sendKoreanFullInventory(CommandSource sender, ChatFormatting color, String key, Object[] args) {
        // Pull the leading card count out of the first argument, defaulting to one
        int added = 1;
        if (args.length > 0) {
            // With args[0] = "3 cards" the match gives added = 3, while a first argument without
            // leading digits leaves added at 1.
            Matcher matcher = CARD_COUNT.matcher(String.valueOf(args[0]));
            if (matcher.find()) {
                // A digit run too long for an int makes parseInt throw NumberFormatException.
                added = Integer.parseInt(matcher.group(1));
            }
        }
        ChatHandler.sendFormattedChat(sender, color, "pixelmonserver.tcg.fullinventory", added);
    }
}
