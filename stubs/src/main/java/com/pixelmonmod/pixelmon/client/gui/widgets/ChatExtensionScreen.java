/* Stand-in for Pixelmon's ChatExtensionScreen: the chat shown in battle; whether it is open. */
package com.pixelmonmod.pixelmon.client.gui.widgets;

public class ChatExtensionScreen {
    public static boolean chatOpen;
}
