/*
 * Stand-in for Minecraft's ChatComponent: the chat log on the HUD. Messages are kept newest first
 * (at most 100), and each is wrapped to the chat width into display lines, also newest first; the
 * top line of a message marks its end. render draws the lines of one page upwards from 40 pixels
 * above the screen's bottom in the chat scale, each over a dark background, with a tag bar for
 * tagged messages and a scroll grip while focused. Unfocused lines fade out after 10 seconds.
 */
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.GuiMessage;
import net.minecraft.client.GuiMessageTag;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MessageSignature;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;

public class ChatComponent {
    private final Minecraft minecraft;
    private final List<String> recentChat = new ArrayList<>();
    private final List<GuiMessage> allMessages = new ArrayList<>();
    private final List<GuiMessage.Line> trimmedMessages = new ArrayList<>();
    private int chatScrollbarPos;

    public ChatComponent(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void render(GuiGraphics graphics, int tickCount, int mouseX, int mouseY, boolean focused) {
        int count = trimmedMessages.size();
        // Unlike Minecraft, which returns early when the chat visibility option hides chat, this
        // stub has no such check, so hidden chat is still drawn.
        if (count == 0) {
            return;
        }
        int perPage = getLinesPerPage();
        float scale = (float) getScale();
        int width = Mth.ceil(getWidth() / scale);
        int base = Mth.floor((graphics.guiHeight() - 40) / scale);
        double spacing = minecraft.options.chatLineSpacing().get();
        int lineHeight = getLineHeight();
        int textOffset = (int) Math.round(-8.0 * (spacing + 1.0) + 4.0 * spacing);
        graphics.pose().pushPose();
        graphics.pose().scale(scale, scale, 1.0F);
        graphics.pose().translate(4.0F, 0.0F, 0.0F);
        int shown = 0;
        for (int index = 0; index + chatScrollbarPos < count && index < perPage; index++) {
            GuiMessage.Line line = trimmedMessages.get(index + chatScrollbarPos);
            double opacity = focused ? 1.0 : getTimeFactor(tickCount - line.addedTime());
            int alpha = (int) (255.0 * opacity);
            if (alpha <= 3) {
                continue;
            }
            shown++;
            int bottom = base - index * lineHeight;
            // The background alpha is always 128 times the fade factor here, and the text alpha is
            // 255 times it; Minecraft also scales them by the chat opacity and text background
            // opacity options.
            graphics.fill(-4, bottom - lineHeight, width + 8, bottom, (int) (128 * opacity) << 24);
            GuiMessageTag tag = line.tag();
            if (tag != null) {
                graphics.fill(-4, bottom - lineHeight, -2, bottom, alpha << 24 | tag.indicatorColor());
            }
            graphics.drawString(minecraft.font, line.content(), 0, bottom + textOffset, alpha << 24 | 0xFFFFFF);
        }
        if (focused && shown > 0 && count > perPage) {
            int total = count * lineHeight;
            int page = perPage * lineHeight;
            int gripTop = chatScrollbarPos * page / count;
            int gripHeight = page * page / total;
            graphics.fill(-4, base - gripTop - gripHeight, -2, base - gripTop, 100, 0xAAD0D0D0);
            graphics.fill(-2, base - gripTop - gripHeight, -1, base - gripTop, 100, 0x66D0D0D0);
        }
        graphics.pose().popPose();
    }

    /** Full for the first 9 seconds, then fading to nothing at 10. */
    private static double getTimeFactor(int ticks) {
        // Minecraft squares this clamped factor, so its fade eases out, while this stub fades
        // linearly from 200 ticks down to 180.
        return Mth.clamp((200.0 - ticks) / 20.0, 0.0, 1.0);
    }

    public boolean isChatFocused() {
        return minecraft.screen instanceof ChatScreen;
    }

    public double getScale() {
        return minecraft.options.chatScale().get();
    }

    public int getWidth() {
        return getWidth(minecraft.options.chatWidth().get());
    }

    public int getHeight() {
        return getHeight(isChatFocused() ? minecraft.options.chatHeightFocused().get() : minecraft.options.chatHeightUnfocused().get());
    }

    /** 40 to 320 pixels for the option's 0 to 1. */
    public static int getWidth(double option) {
        return Mth.floor(option * 280.0 + 40.0);
    }

    /** 20 to 180 pixels for the option's 0 to 1. */
    public static int getHeight(double option) {
        return Mth.floor(option * 160.0 + 20.0);
    }

    public int getLinesPerPage() {
        return getHeight() / getLineHeight();
    }

    private int getLineHeight() {
        return (int) (9.0 * (minecraft.options.chatLineSpacing().get() + 1.0));
    }

    public void addMessage(Component message) {
        // Here the message gets no tag, so no tag bar is drawn for it; Minecraft gives a message
        // added this way a system tag.
        addMessage(message, null, null);
    }

    public void addMessage(Component message, MessageSignature signature, GuiMessageTag tag) {
        GuiMessage entry = new GuiMessage(minecraft.gui.getGuiTicks(), message, signature, tag);
        addMessageToDisplayQueue(entry);
        addMessageToQueue(entry);
    }

    private void addMessageToDisplayQueue(GuiMessage message) {
        int width = Mth.floor(getWidth() / getScale());
        List<FormattedCharSequence> lines = ComponentRenderUtils.wrapComponents(message.content(), width, minecraft.font);
        for (int index = 0; index < lines.size(); index++) {
            if (isChatFocused() && chatScrollbarPos > 0) {
                scrollChat(1);
            }
            trimmedMessages.add(0, new GuiMessage.Line(message.addedTime(), lines.get(index), message.tag(), index == lines.size() - 1));
        }
        while (trimmedMessages.size() > 100) {
            trimmedMessages.remove(trimmedMessages.size() - 1);
        }
    }

    private void addMessageToQueue(GuiMessage message) {
        allMessages.add(0, message);
        while (allMessages.size() > 100) {
            allMessages.remove(allMessages.size() - 1);
        }
    }

    /** Wraps every kept message again, oldest first. */
    public void rescaleChat() {
        trimmedMessages.clear();
        resetChatScroll();
        for (int index = allMessages.size() - 1; index >= 0; index--) {
            addMessageToDisplayQueue(allMessages.get(index));
        }
    }

    public void clearMessages(boolean clearSentMsgHistory) {
        trimmedMessages.clear();
        allMessages.clear();
        if (clearSentMsgHistory) {
            recentChat.clear();
        }
    }

    public void scrollChat(int lines) {
        chatScrollbarPos = Mth.clamp(chatScrollbarPos + lines, 0, Math.max(0, trimmedMessages.size() - getLinesPerPage()));
    }

    public void resetChatScroll() {
        chatScrollbarPos = 0;
    }

    private double screenToChatX(double x) {
        return x / getScale() - 4.0;
    }

    /** In lines up from the chat's bottom. */
    private double screenToChatY(double y) {
        double up = minecraft.getWindow().getGuiScaledHeight() - y - 40.0;
        return up / (getScale() * getLineHeight());
    }

    /** The display line under a point in chat units, or -1. */
    private int getMessageLineIndexAt(double chatX, double chatY) {
        if (!isChatFocused() || chatX < -4.0 || chatX > Mth.floor(getWidth() / getScale()) || chatY < 0.0) {
            return -1;
        }
        int row = Mth.floor(chatY);
        int line = row + chatScrollbarPos;
        return row < getLinesPerPage() && line < trimmedMessages.size() ? line : -1;
    }

    /** The host delays no incoming messages, so there is no queue line to click. */
    public boolean handleChatQueueClicked(double mouseX, double mouseY) {
        return false;
    }

    public void addRecentChat(String message) {
        if (recentChat.isEmpty() || !recentChat.get(recentChat.size() - 1).equals(message)) {
            recentChat.add(message);
        }
    }

    public List<String> getRecentChat() {
        return recentChat;
    }
}
