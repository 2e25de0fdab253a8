/*
 * Stand-in for Pixelmon's PCStorageSearch: the PC's Pokémon that match a query, laid out in boxes of
 * columns × rows slots. A query is words separated by spaces, together with the Advanced dialog's
 * criteria; a Pokémon matches when it matches each: key:value words compare species, generation
 * (by dex number), type, nature, gender, ability or a known move, other words a part of its name.
 */
package com.pixelmonmod.pixelmon.api.storage;

import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;
import com.pixelmonmod.pixelmon.client.gui.pc.AdvancedPCSearchScreen;
import com.pixelmonmod.pixelmon.client.storage.ClientStorageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class PCStorageSearch extends PCStorage {
    /** The last text typed into the PC's search box. */
    public static String lastTextBoxQuery = "";

    /** The last national dex number of each generation. */
    private static final int[] GENERATION_ENDS = {151, 251, 386, 493, 649, 721, 809, 905, 1025};

    private final int slots;
    private final AdvancedPCSearchScreen advanced;

    public PCStorageSearch(int columns, int rows, AdvancedPCSearchScreen advanced) {
        super(1);
        this.slots = columns * rows;
        this.advanced = advanced;
    }

    public void query(String text) {
        List<String> terms = new ArrayList<>(Arrays.asList(text.toLowerCase(Locale.ROOT).trim().split("\\s+")));
        if (advanced != null) {
            terms.addAll(Arrays.asList(advanced.getQuerys()));
        }
        terms.removeIf(String::isBlank);
        List<Pokemon> found = new ArrayList<>();
        PCStorage pc = ClientStorageManager.openPC();
        for (int box = 0; box < pc.getBoxCount(); box++) {
            for (int slot = 0; slot < pc.getBox(box).size(); slot++) {
                Pokemon pokemon = pc.getBox(box).get(slot);
                if (pokemon != null && terms.stream().allMatch(term -> matches(pokemon, term.toLowerCase(Locale.ROOT)))) {
                    found.add(pokemon);
                }
            }
        }
        boxes.clear();
        for (int i = 0; i == 0 || i < found.size(); i += slots) {
            PCBox box = new PCBox(boxes.size(), slots);
            for (int slot = 0; slot < slots && i + slot < found.size(); slot++) {
                box.set(slot, found.get(i + slot));
            }
            boxes.add(box);
        }
    }

    private static boolean matches(Pokemon pokemon, String term) {
        int colon = term.indexOf(':');
        String value = term.substring(colon + 1);
        return switch (colon < 0 ? "" : term.substring(0, colon)) {
            case "species" -> pokemon.getSpecies().getName().equalsIgnoreCase(value);
            case "generation" -> String.valueOf(generation(pokemon.getSpecies().getDex())).equals(value);
            case "type" -> pokemon.getForm().getTypes().stream()
                    .anyMatch(type -> type.unwrapKey().map(key -> key.location().getPath().equals(value)).orElse(false));
            case "nature" -> pokemon.getNature().name().equalsIgnoreCase(value);
            case "gender" -> pokemon.getGender().name().equalsIgnoreCase(value);
            case "ability" -> pokemon.getAbility().getTranslatedName().getString().equalsIgnoreCase(value);
            // The stand-in keeps no learnsets: a compatible move is one the Pokémon knows.
            case "known_move", "compatible_move" -> pokemon.getMoveset().stream()
                    .anyMatch(attack -> attack.getActualMove().getTranslationKey().equalsIgnoreCase("attack." + value));
            default -> pokemon.getDisplayName().getString().toLowerCase(Locale.ROOT).contains(term);
        };
    }

    private static int generation(int dex) {
        for (int i = 0; i < GENERATION_ENDS.length; i++) {
            if (dex <= GENERATION_ENDS[i]) {
                return i + 1;
            }
        }
        return GENERATION_ENDS.length + 1;
    }
}
