/* Stand-in for Pixelmon's AttackRegistry: the moves by name (Struggle, which every Pokémon can use, the moves the host loads, and a few standard ones of Pixelmon's move data). */
package com.pixelmonmod.pixelmon.api.battles.attack;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import com.pixelmonmod.pixelmon.api.battles.AttackCategory;
import com.pixelmonmod.pixelmon.api.pokemon.type.Type;
import com.pixelmonmod.pixelmon.battles.attacks.ImmutableAttack;

import net.minecraft.core.HolderLookup;

public final class AttackRegistry {
    public static final ImmutableAttack STRUGGLE = new ImmutableAttack("struggle", null, AttackCategory.PHYSICAL, 50, 0, 1, true);

    private AttackRegistry() {
    }

    /** The moves Pixelmon's data gave, by lower-case name (the host's `field move` adds them). */
    public static final Map<String, ImmutableAttack> MOVES = new HashMap<>();

    /** Standard moves of Pixelmon's move data: name, type, category, power, accuracy, PP, contact. */
    private static final String[] STANDARD = {
        "Struggle normal physical 50 0 1 contact", "Tackle normal physical 40 100 35 contact", "Scratch normal physical 40 100 35 contact", "Pound normal physical 40 100 35 contact",
        "Quick_Attack normal physical 40 100 30 contact", "Growl normal status 0 100 40", "Tail_Whip normal status 0 100 30",
        "Leer normal status 0 100 30", "Revival_Blessing normal status 0 0 1", "Water_Gun water special 40 100 25",
        "Bubble water special 40 100 30", "Ember fire special 40 100 25", "Vine_Whip grass physical 45 100 25 contact",
        "Absorb grass special 20 100 25", "Razor_Leaf grass physical 55 95 25", "Thunder_Shock electric special 40 100 30",
        "Gust flying special 40 100 35", "Peck flying physical 35 100 35 contact", "Bite dark physical 60 100 25 contact",
        "Acid poison special 40 100 30", "Poison_Powder poison status 0 75 35", "Sand_Attack ground status 0 100 15",
        "Thunderbolt electric special 90 100 15", "Flamethrower fire special 90 100 15", "Surf water special 90 100 15",
        "Ice_Beam ice special 90 100 10", "Psychic psychic special 90 100 10", "Earthquake ground physical 100 100 10"};

    /** The move of that name (underscores for spaces): one the host loaded, else a standard one with its type from the registries; null for neither. */
    public static ImmutableAttack find(String name, HolderLookup.Provider registries) {
        String key = name.trim().replace('_', ' ').toLowerCase(Locale.ROOT);
        if (MOVES.containsKey(key)) {
            return MOVES.get(key);
        }
        for (String row : STANDARD) {
            String[] f = row.split(" ");
            if (f[0].replace('_', ' ').toLowerCase(Locale.ROOT).equals(key)) {
                return new ImmutableAttack(f[0].replace('_', ' '), registries.holder(Type.parseOrNull(f[1])).orElse(null),
                        AttackCategory.valueOf(f[2].toUpperCase(Locale.ROOT)), Integer.parseInt(f[3]), Integer.parseInt(f[4]),
                        Integer.parseInt(f[5]), f.length > 6);
            }
        }
        return null;
    }
}
