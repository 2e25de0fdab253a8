/* Stand-in for Pixelmon's EnumGuiScreen: the Pixelmon screens the server can open on a client. */
package com.pixelmonmod.pixelmon.enums;

public enum EnumGuiScreen {
    Battle,
    PC
}
