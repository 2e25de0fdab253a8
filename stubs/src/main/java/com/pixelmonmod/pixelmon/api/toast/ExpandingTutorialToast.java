/* Stand-in for Pixelmon's ExpandingTutorialToast: a key-control hint shown as a toast. */
package com.pixelmonmod.pixelmon.api.toast;

import net.minecraft.client.gui.components.toasts.Toast;
import net.minecraft.network.chat.Component;

public class ExpandingTutorialToast implements Toast {
    public final Component title;

    public ExpandingTutorialToast(Component title) {
        this.title = title;
    }
}
