/*
 * Turns the vanilla chat screen into a movable, optionally styled chat window whose geometry
 * always comes from ChatWindow.layout(). On init the screen takes the frame's size and places the
 * input box, and later moves come back through the ChatWindow.Host callbacks. During render the
 * backdrop is drawn first, the vanilla input fill is moved and blanked, the custom input row is
 * drawn after it, and the edit box is drawn inside a push/pop pose pair that shifts and zooms it.
 * Clicks, paste, file drops and sending go to ChatAttach first, so a pending picture is sent in
 * place of plain chat.
 */
package local.irochionline.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import java.nio.file.Path;
import java.util.List;

import local.irochionline.client.ChatAttach;
import local.irochionline.client.ChatChannelTabs;
import local.irochionline.client.ChatImageRows;
import local.irochionline.client.ChatImageScreen;
import local.irochionline.client.ChatStyle;
import local.irochionline.client.ChatWindow;
import local.irochionline.screen.ChatImages;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.CommandSuggestions;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ChatScreen.class)
public abstract class ChatWindowScreenMixin extends Screen implements ChatWindow.Host {

    @Shadow
    protected EditBox input;
    @Shadow
    CommandSuggestions commandSuggestions;
    @Shadow
    public abstract String normalizeChatMessage(String chatText);


    private ChatWindowScreenMixin(Component title) {
        super(title);
    }

    /**
     * Runs before vanilla init lays out its widgets, so everything init places from width and
     * height is measured against the chat frame rather than the whole window.
     */
    @Inject(method = "init()V", at = @At("HEAD"))
    private void irochi$frameWindow(CallbackInfo callback) {
        ChatWindow.Layout config = ChatWindow.layout();
        this.width = config.frameWidth();
        this.height = config.frameHeight();
    }

    /**
     * Fires just before updateCommandInfo, so the input box already sits at its layout position
     * when the suggestion popup works out where to appear.
     */
    @Inject(method = "init()V", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/gui/components/CommandSuggestions;updateCommandInfo()V"))
    private void irochi$placeInput(CallbackInfo callback) {
        irochi$chatWindowMoved();
    }

    @Override
    public void irochi$chatWindowMoved() {
        ChatWindow.Layout pose = ChatWindow.layout();
        this.width = pose.frameWidth();
        this.height = pose.frameHeight();
        input.setX(pose.inputX());
        input.setY(pose.inputY());
        int span = pose.inputWidth();
        input.setWidth(pose.styled() ? Math.max(20, Math.round(span / ChatWindow.zoom())) : span);
        if (pose.styled()) {
            input.setTextColor(0xF8F5EF);
            input.setTextShadow(false);
            ChatWindow.input(input);
        }
    }

    @Override
    public void irochi$chatWindowPlaced() {
        // Re-runs the command info so the suggestion popup follows the input box after the window
        // is placed.
        commandSuggestions.updateCommandInfo();
    }

    @Inject(method = "removed()V", at = @At("HEAD"))
    private void irochi$inputGone(CallbackInfo callback) {
        // Drops the box registered with ChatWindow.input before the screen goes away, and tells
        // ChatAttach the chat has closed.
        ChatWindow.input(null);
        ChatAttach.closed();
    }

    @Inject(method = "render", at = @At("HEAD"))
    private void irochi$backdrop(
            GuiGraphics graphics, int mouseX, int mouseY, float tickDelta, CallbackInfo callback) {
        ChatWindow.Layout pose = ChatWindow.layout();
        if (!pose.styled()) {
            return;
        }
        // Drawn at the head of render so it lies under everything vanilla draws; unstyled windows
        // return early and keep the vanilla look.
        ChatStyle.scrim(graphics, pose.left(), pose.headerTop(), pose.right(), pose.barBottom(), 1f);
        if (ChatChannelTabs.active()) {
            // The tab strip gets a second, stronger scrim only while channel tabs are active.
            ChatStyle.scrim(graphics, pose.left(), pose.headerTop(), pose.right(), pose.headerTop() + ChatStyle.tabRow(), 1.5f);
        }
        ChatStyle.grip(graphics, pose.right() - 4 * ChatStyle.size(), pose.headerTop() + 6 * ChatStyle.size(),
                ChatWindow.cornerHot(pose, mouseX, mouseY));
        // Flushes the batched backdrop before vanilla drawing continues.
        graphics.flush();
    }

    @ModifyArg(
            method = "render",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/client/gui/GuiGraphics;fill(IIIII)V"),
            index = 0)
    private int irochi$barLeft(int originalLeft) {
        // Index 0 is the fill's left x; the injection matches every fill(IIIII) call in render, so
        // each one starts at barLeft.
        return ChatWindow.layout().barLeft();
    }

    @ModifyArg(
            method = "render",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/client/gui/GuiGraphics;fill(IIIII)V"),
            index = 4)
    private int irochi$barColor(int originalColor) {
        // Index 4 is the fill colour; 0 makes the vanilla bar fully transparent in styled mode,
        // leaving only the custom row.
        return ChatWindow.layout().styled() ? 0 : originalColor;
    }

    @Inject(
            method = "render",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/client/gui/GuiGraphics;fill(IIIII)V", shift = At.Shift.AFTER))
    private void irochi$inputRow(
            GuiGraphics graphics, int mouseX, int mouseY, float tickDelta, CallbackInfo callback) {
        // Runs right after the vanilla fill, so the custom row sits on the blanked bar and under
        // the edit box drawn later.
        ChatWindow.Layout pose = ChatWindow.layout();
        if (!pose.styled()) {
            return;
        }
        float textLeft = pose.left() + ChatStyle.pad();
        // Vertical centre of the input row, shared by the send button, clip icon, chip and hint.
        float rowCen = pose.barTop() + ChatStyle.bar() / 2f;
        ChatStyle.hairline(graphics, textLeft, pose.rowRight(), pose.barTop(), 0x42FFFFFF, 0x1AFFFFFF);
        ChatStyle.send(graphics, pose.sendLeft(), rowCen - ChatStyle.sendBox() / 2f,
                pose.send(mouseX, mouseY));
        graphics.flush();
        ChatStyle.clip(graphics, textLeft, rowCen, pose.clip(mouseX, mouseY));
        ChatAttach.drawChip(graphics, pose.chipLeft(), rowCen, mouseX, mouseY);
        ChatChannelTabs.draw(graphics, pose, mouseX, mouseY);

        // The hint is drawn only while the input is empty; its offsets and size scale with
        // ChatStyle.size().
        if (input.getValue().isEmpty()) {
            String prompt = ChatChannelTabs.hint();
            float promptX = pose.inputX() + 3.3333333f * ChatStyle.size();
            float size = 7.6666665f * ChatStyle.size();
            // Shadow first, then the hint text itself.
            ChatStyle.word(graphics, prompt, promptX, rowCen + 0.33333334f,
                    size, 0x8C000000, false);
            ChatStyle.word(graphics, prompt, promptX, rowCen,
                    size, 0x66EEE4D9, false);
        }
    }

    @Inject(
            method = "render",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/client/gui/components/EditBox;render(Lnet/minecraft/client/gui/GuiGraphics;IIF)V"))
    private void irochi$nudgeInput(
            GuiGraphics graphics, int mouseX, int mouseY, float tickDelta, CallbackInfo callback) {
        ChatWindow.Layout pose = ChatWindow.layout();
        // Always pushes a pose, even unstyled, so the pop in irochi$nudgeDone is always matched.
        PoseStack stack = graphics.pose();
        stack.pushPose();
        stack.translate(0f, pose.inputNudge(), 0f);
        float s = ChatWindow.zoom();
        // Scaling between a translate to the box's top-left corner and a translate back keeps that
        // corner fixed, so the box grows right and down from where the layout put it.
        if (pose.styled() && s != 1f) {
            ChatStyle.zoomedInput(true);
            stack.translate(input.getX(), input.getY(), 0f);
            stack.scale(s, s, 1f);
            stack.translate(-input.getX(), -input.getY(), 0f);
        }
    }

    @Inject(
            method = "render",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/client/gui/components/EditBox;render(Lnet/minecraft/client/gui/GuiGraphics;IIF)V", shift = At.Shift.AFTER))
    private void irochi$nudgeDone(
            GuiGraphics graphics, int mouseX, int mouseY, float tickDelta, CallbackInfo callback) {
        // Clears the zoom flag and pops the pose pushed in irochi$nudgeInput, just after
        // EditBox.render.
        ChatStyle.zoomedInput(false);
        graphics.pose().popPose();
    }

    @Redirect(
            method = "init()V",
            at = @At(value = "FIELD", target = "Lnet/minecraft/client/Minecraft;fontFilterFishy:Lnet/minecraft/client/gui/Font;"))
    private Font irochi$inputFont(Minecraft client) {
        // Replaces the font the input box is built with by the one ChatStyle.font returns for the
        // vanilla filtered font.
        return ChatStyle.font(client.fontFilterFishy);
    }

    @ModifyArg(
            method = "init()V",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/client/gui/components/CommandSuggestions;<init>(Lnet/minecraft/client/Minecraft;Lnet/minecraft/client/gui/screens/Screen;Lnet/minecraft/client/gui/components/EditBox;Lnet/minecraft/client/gui/Font;ZZIIZI)V"),
            index = 3)
    private Font irochi$suggestionFont(Font font) {
        // Index 3 is the Font argument of the CommandSuggestions constructor, so suggestions use
        // the same font as the input.
        return ChatStyle.font(font);
    }

    @Inject(method = "mouseClicked", at = @At("HEAD"), cancellable = true)
    private void irochi$pictureClick(
            double mouseX, double mouseY, int button,
            CallbackInfoReturnable<Boolean> callback) {
        ChatWindow.Layout pose = ChatWindow.layout();
        // Only left clicks in styled mode are handled; anything else falls through to vanilla.
        if (button != 0 || !pose.styled()) {
            return;
        }
        // Checked in order: the chip's cross clears the attachment, the clip button opens a
        // picker, then a picture in the chat log opens a viewer. Setting a return value cancels
        // vanilla handling.
        if (ChatAttach.overCross(pose.chipLeft(), pose.barTop() + ChatStyle.bar() / 2f, mouseX, mouseY)) {
            ChatAttach.clear();
            callback.setReturnValue(true);
        } else if (pose.clip(mouseX, mouseY)) {
            ChatAttach.pick();
            callback.setReturnValue(true);
        } else if (this.minecraft.gui.getChat() instanceof ChatImageRows.Lines stream) {
            ChatImages.Ref ref = stream.irochi$pictureAt(mouseX, mouseY);
            // No picture under the pointer, so the click goes on to vanilla handling.
            if (ref == null) {
                return;
            }
            ChatImageScreen.open(ref);
            callback.setReturnValue(true);
        }
    }

    @Inject(method = "keyPressed", at = @At("HEAD"), cancellable = true)
    private void irochi$pastePicture(
            int keyCode, int scanCode, int modifiers,
            CallbackInfoReturnable<Boolean> callback) {
        // Paste is taken over only when ChatAttach.paste returns true; otherwise vanilla pastes
        // text as usual.
        if (Screen.isPaste(keyCode) && ChatWindow.layout().styled() && ChatAttach.paste()) {
            callback.setReturnValue(true);
        }
    }

    public void onFilesDrop(List<Path> paths) {
        // File drops are ignored unless the window is styled.
        if (ChatWindow.layout().styled()) {
            ChatAttach.dropped(paths);
        }
    }

    @Inject(method = "handleChatInput", at = @At("HEAD"), cancellable = true)
    private void irochi$sendPicture(String text, boolean addToHistory, CallbackInfo callback) {
        // Only a pending attachment changes sending; without one vanilla handles the message
        // untouched.
        if (!ChatAttach.pending()) {
            return;
        }
        String out = this.normalizeChatMessage(text);
        // Commands still go through vanilla even with a picture pending.
        if (out.startsWith("/")) {
            return;
        }
        if (addToHistory && !out.isEmpty()) {
            this.minecraft.gui.getChat().addRecentChat(out);
        }
        ChatAttach.send(out);
        // Cancelling stops vanilla from also sending the text as a normal chat message.
        callback.cancel();
    }

}
