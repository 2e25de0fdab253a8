/* Stand-in for Pixelmon's MegaItemScreen: choose whether to wear the key stone (or, for dynamax, the dynamax band); it takes the server's request to open it; a click sends the choice. */
package com.pixelmonmod.pixelmon.client.gui;

import com.pixelmonmod.pixelmon.api.util.helpers.NetworkHelper;
import com.pixelmonmod.pixelmon.comm.packetHandlers.SetMegaItemPacket;
import com.pixelmonmod.pixelmon.enums.EnumMegaItem;
import com.pixelmonmod.pixelmon.storage.ClientData;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class MegaItemScreen extends Screen {
    private final EnumMegaItem item;

    public MegaItemScreen(boolean dynamax) {
        super(Component.literal(dynamax ? "Dynamax Band" : "Key Stone"));
        this.item = dynamax ? EnumMegaItem.DynamaxBand : EnumMegaItem.KeyStone;
        ClientData.openMegaItemGui = -1;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.drawString(font, title, width / 2 - font.width(title.getString()) / 2, height / 2 - 20, 0xFFFFFFFF, true);
        graphics.drawString(font, "Wear", width / 2 - 40, height / 2, 0xFFFFFFFF);
        graphics.drawString(font, "Remove", width / 2 + 10, height / 2, 0xFFFFFFFF);
    }

    /** Left half wears the item, right half takes it off. */
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        NetworkHelper.sendToServer(new SetMegaItemPacket(mouseX < width / 2.0 ? item : EnumMegaItem.None));
        onClose();
        return true;
    }
}
