/* Stand-in for Pixelmon's Choice: one answer offered under a dialogue. */
package com.pixelmonmod.pixelmon.api.dialogue;

public class Choice {
    public String text;

    public Choice(String text) {
        this.text = text;
    }
}
