/* Stand-in for Pixelmon's Dialogue: one NPC line with its speaker and the choices under it. */
package com.pixelmonmod.pixelmon.api.dialogue;

import java.util.List;

public class Dialogue {
    public String name;
    @SuppressWarnings("rawtypes")
    public List choices;
    private final String text;

    public Dialogue(String name, String text, List<Choice> choices) {
        this.name = name;
        this.text = text;
        this.choices = choices;
    }

    public String getText() {
        return text;
    }
}
