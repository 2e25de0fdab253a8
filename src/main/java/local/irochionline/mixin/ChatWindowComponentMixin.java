/*
 * The hooks fall into three groups. Layout hooks change the scale, width, height and line spacing
 * getters and shift the pose in render. The matching screen-to-chat conversions subtract the same
 * offset, so clicks and picture hit tests line up with what is drawn. Render redirects replace the
 * stock fills and drawString calls. Two hooks run inside addMessageToDisplayQueue and share
 * irochi$picture, which is set at its head and consumed when the wrapped line list is stored, so
 * picture rows end up in trimmedMessages. Channel tabs filter which messages become lines, retag
 * arriving messages and cap the history per tab.
 */
package local.irochionline.mixin;

import java.util.List;

import local.irochionline.client.ChatChannelTabs;
import local.irochionline.client.ChatImageRows;
import local.irochionline.client.ChatStyle;
import local.irochionline.client.ChatWindow;
import local.irochionline.screen.ChatImages;

import net.minecraft.client.GuiMessage;
import net.minecraft.client.GuiMessageTag;
import net.minecraft.client.Minecraft;
import net.minecraft.client.OptionInstance;
import net.minecraft.client.Options;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.MessageSignature;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.ModifyConstant;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * ChatComponent: moves and sizes the chat window as ChatWindow lays it out, draws it in ChatStyle's look,
 * adds picture rows, and keeps messages per channel tab.
 */
@Mixin(ChatComponent.class)
public abstract class ChatWindowComponentMixin implements ChatImageRows.Lines {
    @Shadow public abstract boolean isChatFocused();

    @Shadow public abstract double getScale();

    @Shadow public abstract int getLinesPerPage();

    @Shadow public abstract int getWidth();

    /**
     * Used by irochi$arrived to send a message back through the whole add path under a new tag.
     */
    @Shadow public abstract void addMessage(Component message, MessageSignature signature, GuiMessageTag tag);

    /**
     * Message history, newest first, since new messages are inserted at index 0.
     */
    @Shadow @Final private List<GuiMessage> allMessages;
    /**
     * Wrapped display lines. Picture rows appear here as ChatImageRows.Row contents, and
     * lineBackground and pictureAt index into this list.
     */
    @Shadow @Final private List<GuiMessage.Line> trimmedMessages;
    @Shadow private int chatScrollbarPos;

    /**
     * Shadow bodies never run; Mixin binds these to the real private methods, so the throw only
     * marks that they are unreachable.
     */
    @Shadow private double screenToChatX(final double x) { throw new AssertionError(); }
    @Shadow private double screenToChatY(final double y) { throw new AssertionError(); }
    @Shadow private int getMessageLineIndexAt(final double x, final double y) { throw new AssertionError(); }
    @Shadow private int getLineHeight() { throw new AssertionError(); }
    @Shadow private static double getTimeFactor(final int ticks) { throw new AssertionError(); }

    /** The chat scale is always the one ChatStyle gives. */
    @Inject(method = {"getScale()D"}, at = @At("HEAD"), cancellable = true)
    private void irochi$scale(final CallbackInfoReturnable<Double> ci) {
        // Cancels at HEAD, so the stock chat-scale option is never read. Every getScale call in
        // this class, including the inset and room maths, sees ChatStyle's value.
        ci.setReturnValue(ChatStyle.scale());
    }

    /**
     * Moves the window by its layout offset, plus the styled inset, just before the chat scale is applied.
     */
    @Inject(method = {"render"}, at = @At(value = "INVOKE", target = "Lcom/mojang/blaze3d/vertex/PoseStack;scale(FFF)V",
            ordinal = 0))
    private void irochi$moveWindow(final GuiGraphics context, final int guiTicks, final int mouseX, final int mouseY,
            final boolean focused, final CallbackInfo ci) {
        final ChatWindow.Layout layout = ChatWindow.layout();
        final float inset = layout.styled() ? ChatStyle.inset(getScale()) : 0F;
        if (layout.left() != 0 || layout.shift() != 0 || inset != 0F) {
            // Because this comes before the pose is scaled, the offset stays in screen pixels
            // whatever the chat scale is. irochi$windowX and irochi$windowY undo the same amounts.
            context.pose().translate(layout.left() + inset, layout.shift(), 0F);
        }
    }

    /**
     * The background of each visible line. Unstyled it is the stock fill; styled it becomes a scrim, and none
     * is drawn while the chat is focused.
     */
    @Redirect(method = {"render"}, at = @At(value = "INVOKE", target = "Lnet/minecraft/client/gui/GuiGraphics;fill(IIIII)V",
            ordinal = 0))
    private void irochi$lineBackground(final GuiGraphics context, final int minX, final int minY, final int maxX,
            final int maxY, final int color, final GuiGraphics passed, final int guiTicks, final int mouseX,
            final int mouseY, final boolean focused) {
        if (!ChatWindow.layout().styled()) {
            // Unstyled output is exactly the stock fill.
            context.fill(minX, minY, maxX, maxY, color);
            return;
        }
        if (focused) return;
        final float scale = (float) getScale();
        // Guards the divisions by scale further down.
        if (scale <= 0F) return;
        final int lineHeight = getLineHeight();
        // Recovers how many lines up from the bottom this line sits, from its lower edge in chat
        // units. With guiHeight 240 and scale 1 the base is 200, so maxY 182 with lineHeight 9
        // gives 2, and 0 means the bottom line. A zero line height treats every line as the bottom
        // one.
        final int lineOffset = lineHeight > 0
                ? (Mth.floor((passed.guiHeight() - 40) / scale) - maxY) / lineHeight
                : 0;
        // The trimmedMessages index of the line directly above this one, offset by the scroll
        // position.
        final int shown = lineOffset + 1 + chatScrollbarPos;
        // Visibility of the line above; 0 when there is none on the page.
        final float factor = lineOffset + 1 < getLinesPerPage() && shown < trimmedMessages.size()
                && trimmedMessages.get(shown) != null
                ? (float) Mth.clamp(getTimeFactor(guiTicks - trimmedMessages.get(shown).addedTime()), 0.0, 1.0)
                : 0F;
        // Maps the stock background's alpha byte onto 0 to 1 at double strength: byte 64 gives
        // about 0.5, and 128 or more clamps to 1.
        final float alpha = Math.min(1F, (color >>> 24) / 127.5F);
        // These sizes are divided by scale because drawing happens inside the scaled pose; at
        // scale 0.5 they double in chat units.
        final float inset = ChatStyle.inset(scale) / scale;
        final float bar = ChatStyle.size() / scale;
        // The bottom line's scrim reaches a little further down.
        ChatStyle.scrim(context, minX - inset, minY, maxX - inset, maxY + (lineOffset == 0 ? 5F * bar : 0F), alpha);
        // Soft edge above a line whose upper neighbour is not fully shown.
        if (factor < 1F) {
            // The fade strength follows how hidden the neighbour is: alpha 1 and factor 0.25 give
            // 0.75, and a missing neighbour (factor 0) gives the full alpha.
            ChatStyle.scrim(context, minX - inset, minY - 3F * bar, maxX - inset, minY, alpha * (1F - factor));
        }
    }

    /** The message tag bar, hidden while the style is active. */
    @Redirect(method = {"render"}, at = @At(value = "INVOKE", target = "Lnet/minecraft/client/gui/GuiGraphics;fill(IIIII)V",
            ordinal = 1))
    private void irochi$tagBar(final GuiGraphics context, final int minX, final int minY, final int maxX,
            final int maxY, final int color) {
        // While the style is active the fill is skipped entirely rather than recoloured.
        if (!ChatStyle.active()) context.fill(minX, minY, maxX, maxY, color);
    }

    /**
     * The line itself. Picture rows are drawn as images; other lines go through ChatStyle while it is active.
     */
    @Redirect(method = {"render"}, at = @At(value = "INVOKE", target = "Lnet/minecraft/client/gui/GuiGraphics;drawString(Lnet/minecraft/client/gui/Font;Lnet/minecraft/util/FormattedCharSequence;III)I"))
    private int irochi$lineText(final GuiGraphics context, final Font font, final FormattedCharSequence line,
            final int x, final int y, final int color) {
        // Rows are only created by irochi$pictureRows, so only messages that carried a picture
        // reach this branch.
        if (line instanceof ChatImageRows.Row row) {
            // Vertical offset of the row from the line spacing.
            final double line_spacing = ChatStyle.lineSpacing(Minecraft.getInstance().options).get();
            // With spacing 0 this is -8; with spacing 1 it is round(-16 + 4) = -12.
            final int yOffset = (int) Math.round(-8D * (line_spacing + 1D) + 4D * line_spacing);
            // The picture may use the space from x up to the room's right edge.
            ChatImageRows.draw(context, row, x, y, yOffset, getLineHeight(), irochi$room() - x, getScale(), color);
            // Returns x in place of an end position, because no text is drawn for a picture row.
            return x;
        }
        return ChatStyle.active() ? ChatStyle.line(context, font, line, x, y, color) : context.drawString(font, line, x, y, color);
    }

    @Unique
    private float irochi$room() {
        // The chat width in chat-scale units, minus 2. A width of 320 at scale 0.5 gives 640 - 2 =
        // 638. getWidth here already passes through irochi$windowWidth.
        return Mth.floor(getWidth() / getScale()) - 2;
    }

    /**
     * Handoff between the HEAD and STORE hooks of one addMessageToDisplayQueue call; null when the
     * message has no picture.
     */
    @Unique private ChatImages.Ref irochi$picture;

    /** Remembers the picture of the message about to be split into lines. */
    @Inject(method = {"addMessageToDisplayQueue"}, at = @At("HEAD"))
    private void irochi$findPicture(final GuiMessage message, final CallbackInfo ci) {
        irochi$picture = ChatImages.find(message.content());
    }

    /** Adds picture rows to the split lines when the message has a picture. */
    @ModifyVariable(method = {"addMessageToDisplayQueue"}, at = @At("STORE"), ordinal = 0)
    private List<FormattedCharSequence> irochi$pictureRows(final List<FormattedCharSequence> broken) {
        final ChatImages.Ref picture = irochi$picture;
        // Cleared once taken, so a ref is held only for the call that found it.
        irochi$picture = null;
        // Without a picture the stock wrapped list is stored unchanged.
        return picture == null ? broken : ChatImageRows.add(broken, picture);
    }

    @Override
    public ChatImages.Ref irochi$pictureAt(final double mouseX, final double mouseY) {
        // Goes through irochi$windowX and irochi$windowY, so the window offset and inset are
        // already removed.
        final double line_x = screenToChatX(mouseX);
        final int line = getMessageLineIndexAt(line_x, screenToChatY(mouseY));
        // A negative index means no line is under the point. Only picture rows can answer.
        if (line < 0 || line >= trimmedMessages.size() || !(trimmedMessages.get(line).content() instanceof ChatImageRows.Row row)) return null;
        // Only a point inside the picture's drawn width counts. A click to the right of the image
        // on the same row returns null.
        return line_x < 0D || line_x > ChatImageRows.width(row.ref(), getLineHeight(), irochi$room(), getScale()) ? null : row.ref();
    }

    /** The scroll grip takes ChatStyle's colour while active, keeping its alpha. */
    @Redirect(method = {"render"}, at = @At(value = "INVOKE", target = "Lnet/minecraft/client/gui/GuiGraphics;fill(IIIIII)V",
            ordinal = 0))
    private void irochi$scrollBar(final GuiGraphics context, final int minX, final int minY, final int maxX,
            final int maxY, final int z, final int color) {
        // Keeps the stock alpha byte and replaces only the RGB bits with ChatStyle's fixed value.
        context.fill(minX, minY, maxX, maxY, z, ChatStyle.active() ? (color & 0xFF000000) | 0xEEE4D9 : color);
    }

    @Redirect(method = {"render"}, at = @At(value = "INVOKE", target = "Lnet/minecraft/client/gui/GuiGraphics;fill(IIIIII)V",
            ordinal = 1))
    private void irochi$scrollEdge(final GuiGraphics context, final int minX, final int minY, final int maxX,
            final int maxY, final int z, final int color) {
        if (!ChatStyle.active()) context.fill(minX, minY, maxX, maxY, z, color);
    }

    /** The line spacing option as ChatStyle decides it, for drawing and for the line height. */
    @Redirect(method = {"render", "getLineHeight"}, at = @At(value = "INVOKE", target = "Lnet/minecraft/client/Options;chatLineSpacing()Lnet/minecraft/client/OptionInstance;"))
    private OptionInstance<Double> irochi$lineSpacing(final Options options) {
        // Render and getLineHeight both read the option through here, so line placement and hit
        // testing use the same height.
        return ChatStyle.lineSpacing(options);
    }

    /** Restyles the message text before it is wrapped into lines. */
    @ModifyArg(method = {"addMessageToDisplayQueue"}, index = 0, at = @At(value = "INVOKE", target = "Lnet/minecraft/client/gui/components/ComponentRenderUtils;wrapComponents(Lnet/minecraft/network/chat/FormattedText;ILnet/minecraft/client/gui/Font;)Ljava/util/List;"))
    private FormattedText irochi$chatFont(final FormattedText message) {
        // Restyling happens before wrapping, so line breaks are measured with the restyled text.
        return ChatStyle.restyle(message);
    }

    /** A message the current tab does not show never becomes a line. */
    @Inject(method = {"addMessageToDisplayQueue"}, at = @At("HEAD"), cancellable = true)
    private void irochi$tabLines(final GuiMessage message, final CallbackInfo ci) {
        // Only the display lines are skipped; the history list is filled by addMessageToQueue,
        // which this hook leaves alone.
        if (!ChatChannelTabs.shows(message.tag())) ci.cancel();
    }

    /** Re-adds an arriving message under the tag its channel tab gives it, when that differs. */
    @Inject(method = {"addMessage(Lnet/minecraft/network/chat/Component;Lnet/minecraft/network/chat/MessageSignature;Lnet/minecraft/client/GuiMessageTag;)V"}, at = @At("HEAD"), cancellable = true)
    private void irochi$arrived(final Component content, final MessageSignature signature,
            final GuiMessageTag given, final CallbackInfo ci) {
        final GuiMessageTag derived = ChatChannelTabs.arrived(content, given);
        // Compared by identity: the same instance means nothing changes and the stock path
        // continues.
        if (derived == given) return;
        ci.cancel();
        // The re-entered call passes through this hook again and stops only once arrived returns
        // the tag it was given.
        addMessage(content, signature, derived);
    }

    /** With tabs, the history keeps 100 messages per tab instead of 100 overall. */
    @Inject(method = {"addMessageToQueue"}, at = @At("HEAD"), cancellable = true)
    private void irochi$keepPerTab(final GuiMessage message, final CallbackInfo ci) {
        // Without tabs, the stock queue with its overall cap runs.
        if (!ChatChannelTabs.active()) return;
        ci.cancel();
        allMessages.add(0, message);
        final int bucket = ChatChannelTabs.bucket(message.tag());
        int held = 0;
        for (int index = 0; index < allMessages.size(); index++) {
            // Messages are walked from newest to oldest, counting only those in the new message's
            // bucket; other tabs' messages are never removed.
            if (ChatChannelTabs.bucket(allMessages.get(index).tag()) != bucket) continue;
            // The 101st and any older message of that bucket are removed, and index steps back
            // because removal shifts the rest left. A full bucket of 100 plus one arrival loses
            // exactly its oldest message.
            if (++held > 100) allMessages.remove(index--);
        }
    }

    /** The cap of displayed lines is raised while tabs are active. */
    @ModifyConstant(method = {"addMessageToDisplayQueue"}, constant = @Constant(intValue = 100), require = 0)
    private int irochi$lineCap(final int capacity) {
        // Applies to every int 100 in that method; require = 0 keeps loading from failing when
        // none is found.
        return ChatChannelTabs.active() ? 800 : capacity;
    }

    @Inject(method = {"clearMessages"}, at = @At("HEAD"))
    private void irochi$tabsCleared(final boolean clearServerSide, final CallbackInfo ci) {
        // Runs before the stock clearing, on every clear whatever clearServerSide is.
        ChatChannelTabs.cleared();
    }

    /** Screen coordinates lose the window's offset and styled inset before they become chat coordinates. */
    @ModifyVariable(method = {"screenToChatX"}, at = @At("HEAD"), argsOnly = true)
    private double irochi$windowX(final double screenX) {
        final ChatWindow.Layout layout = ChatWindow.layout();
        // Mirrors the translation in irochi$moveWindow: left 20, inset 4 and screenX 100 give 76.
        return screenX - layout.left() - (layout.styled() ? ChatStyle.inset(getScale()) : 0F);
    }

    @ModifyVariable(method = {"screenToChatY"}, at = @At("HEAD"), argsOnly = true)
    private double irochi$windowY(final double screenY) {
        return screenY - ChatWindow.layout().shift();
    }

    /** The same offset for clicks on the chat queue. */
    @ModifyVariable(method = {"handleChatQueueClicked"}, at = @At("HEAD"), ordinal = 0, argsOnly = true)
    private double irochi$queueX(final double screenX) {
        final ChatWindow.Layout layout = ChatWindow.layout();
        // handleChatQueueClicked takes raw screen coordinates too, so it needs the same correction
        // as screenToChatX.
        return screenX - layout.left() - (layout.styled() ? ChatStyle.inset(getScale()) : 0F);
    }

    @ModifyVariable(method = {"handleChatQueueClicked"}, at = @At("HEAD"), ordinal = 1, argsOnly = true)
    private double irochi$queueY(final double screenY) {
        return screenY - ChatWindow.layout().shift();
    }

    /** The chat's width and height as ChatWindow lays them out. */
    @Inject(method = {"getWidth()I"}, at = @At("RETURN"), cancellable = true)
    private void irochi$windowWidth(final CallbackInfoReturnable<Integer> ci) {
        final int styled = ChatWindow.chatWidth(ci.getReturnValue());
        // The return value is replaced only when ChatWindow changes it.
        if (styled != ci.getReturnValue()) ci.setReturnValue(styled);
    }

    @Inject(method = {"getHeight()I"}, at = @At("RETURN"), cancellable = true)
    private void irochi$windowHeight(final CallbackInfoReturnable<Integer> ci) {
        // The focus state is passed in, so the laid-out height can differ between open and closed
        // chat.
        final int styled = ChatWindow.chatHeight(ci.getReturnValue(), isChatFocused());
        if (styled != ci.getReturnValue()) ci.setReturnValue(styled);
    }
}
