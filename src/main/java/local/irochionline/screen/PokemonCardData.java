/*
 * Turns a Pixelmon Pokémon, or an item stack carrying one under the Pokemon key of its custom
 * data, into an immutable snapshot for a card. read rebuilds the Pokémon from the stack's tag and
 * hands it to of, which does all the extraction.
 */
package local.irochionline.screen;

import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;
import com.pixelmonmod.pixelmon.api.pokemon.PokemonFactory;
import com.pixelmonmod.pixelmon.api.pokemon.egg.EggGroup;
import com.pixelmonmod.pixelmon.api.pokemon.species.Stats;
import com.pixelmonmod.pixelmon.api.pokemon.stats.BattleStatsType;
import com.pixelmonmod.pixelmon.api.pokemon.type.Type;
import com.pixelmonmod.pixelmon.battles.attacks.Attack;
import com.pixelmonmod.pixelmon.items.PokeBallItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

public record PokemonCardData(
        String name,
        int level,
        boolean shiny,
        ItemStack ball,
        String sprite,
        Holder<Type> type,
        int friendship,
        String nature,
        String ability,
        boolean hiddenAbility,
        String size,
        Gender gender,
        ItemStack held,
        boolean breedable,
        List<Stat> stats,
        List<Move> moves) {
    public enum Gender { MALE, FEMALE, NONE }
    public record Stat(String name, int iv, int ev, boolean hyperTrained) {}
    public record Move(String name, Holder<Type> type, int pp, int maxPP) {}

    public static PokemonCardData read(ItemStack stack, HolderLookup.Provider provider) {
        CustomData custom = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        // Returns null when the entry is absent or the factory builds nothing; copyTag works on a
        // copy of the stack's data.
        if (!custom.contains("Pokemon")) return null;
        Pokemon pokemon = PokemonFactory.create(custom.copyTag().getCompound("Pokemon"), provider);
        if (pokemon == null) return null;
        return of(pokemon);
    }

    public static PokemonCardData of(Pokemon pokemon) {
        String name = Component.translatable(pokemon.getSpecies().getTranslationKey()).getString();
        Component nickname = pokemon.getNickname();
        // A nickname of only spaces falls back to the translated species name.
        if (nickname != null && !nickname.getString().isBlank()) {
            name = nickname.getString();
        }
        Stats stats = pokemon.getForm();
        List<Holder<Type>> types = stats.getTypes();
        List<EggGroup> eggGroups = stats.getEggGroups();
        // A null or empty egg-group list means not breedable, as does any group key containing
        // "undiscovered" in any letter case.
        boolean breedable = !pokemon.isUnbreedable() && eggGroups != null && !eggGroups.isEmpty()
                && eggGroups.stream()
                .noneMatch(group -> group.getKey().toLowerCase(Locale.ROOT).contains("undiscovered"));
        // Mapped by constant name, so any gender other than MALE or FEMALE becomes NONE.
        Gender gender = switch (pokemon.getGender().name()) {
            case "MALE" -> Gender.MALE;
            case "FEMALE" -> Gender.FEMALE;
            default -> Gender.NONE;
        };
        ItemStack held = pokemon.getHeldItem();

        BattleStatsType[] order = new BattleStatsType[] {
                BattleStatsType.HP, BattleStatsType.ATTACK, BattleStatsType.DEFENSE,
                BattleStatsType.SPECIAL_ATTACK, BattleStatsType.SPECIAL_DEFENSE, BattleStatsType.SPEED
        };
        // Parallel to order: index 3 pairs SPECIAL_ATTACK with 특공, and each row reads IV, EV and
        // the hyper-trained flag for that same stat.
        String[] names = new String[] { "HP", "공격", "방어", "특공", "특방", "스피드" };
        List<Stat> rows = new ArrayList<>();
        for (int index = 0; index < order.length; ++index) {
            rows.add(new Stat(names[index], pokemon.getIVs().getStat(order[index]),
                    pokemon.getEVs().getStat(order[index]), pokemon.getIVs().isHyperTrained(order[index])));
        }

        List<Move> moves = new ArrayList<>();
        for (Attack attack : pokemon.getMoveset()) {
            // Empty slots and attacks without an actual move are skipped, so the list can be
            // shorter than the moveset.
            if (attack == null || attack.getActualMove() == null) continue;
            moves.add(new Move(Component.translatable(attack.getActualMove().getTranslationKey()).getString(),
                    attack.getActualMove().getAttackType(), attack.getPP(), attack.getMaxPP()));
        }
        // The sprite key joins dex number, form name and palette, ending in ":none" when there is
        // no palette.
        String palette = pokemon.getPalette() == null ? "none" : pokemon.getPalette().getName();
        // Only the first type is kept, null when the form lists none; the held item is copied so
        // later changes to the Pokémon's stack don't reach the card.
        return new PokemonCardData(name, pokemon.getPokemonLevel(), pokemon.isShiny(),
                PokeBallItem.of(pokemon.getBall()),
                "sprite:" + pokemon.getSpecies().getDex() + ":" + stats.getName() + ":" + palette,
                types == null || types.isEmpty() ? null : types.get(0), pokemon.getFriendship(),
                pokemon.getNature().getTranslatedName().getString(),
                pokemon.getAbility().getTranslatedName().getString(),
                stats.getAbilities().isHiddenAbility(pokemon.getAbility()),
                pokemon.getGrowth().value().getName().getString(), gender,
                held == null ? ItemStack.EMPTY : held.copy(), breedable,
                List.copyOf(rows), List.copyOf(moves));
    }
}
