/* Stand-in for Pixelmon's ClientBattleManager: the client's side of the battle it is in (Pokémon shown, menu mode, choices, queued battle steps). */
package com.pixelmonmod.pixelmon.client.gui.battles;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import com.pixelmonmod.pixelmon.api.battles.BagSection;
import com.pixelmonmod.pixelmon.api.battles.BattleMode;
import com.pixelmonmod.pixelmon.api.battles.BattleType;
import com.pixelmonmod.pixelmon.api.context.StoredContext;
import com.pixelmonmod.pixelmon.api.storage.BattlePerspectiveMode;
import com.pixelmonmod.pixelmon.api.util.helpers.NetworkHelper;
import com.pixelmonmod.pixelmon.battles.tasks.BattleMessagePacket;
import com.pixelmonmod.pixelmon.client.battles.animation.ClientBattleAnimationSession;
import com.pixelmonmod.pixelmon.client.gui.PixelmonOverlayScreen;
import com.pixelmonmod.pixelmon.entities.pixelmon.PixelmonEntity;
import com.pixelmonmod.pixelmon.battles.tasks.BattleTaskPacket;
import com.pixelmonmod.pixelmon.comm.packetHandlers.LevelUpPacket;
import com.pixelmonmod.pixelmon.comm.packetHandlers.battles.BattleActionPacket;
import com.pixelmonmod.pixelmon.items.ItemData;
import com.pixelmonmod.pixelmon.items.PokeBallItem;
import com.pixelmonmod.pixelmon.items.ReviveItem;
import com.pixelmonmod.pixelmon.items.medicine.MedicineItem;
import com.pixelmonmod.pixelmon.listener.EntityPlayerExtension;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class ClientBattleManager extends StoredContext {
    /** Whether the old-generation gimmicks (mega, Z) or the new ones (dynamax, tera) are on. */
    public enum OldGen {
        YES,
        NO;

        public boolean isYes() {
            return this == YES;
        }

        public boolean isNo() {
            return this == NO;
        }
    }

    public boolean battleEnded = true;
    public boolean isSpectating;
    public int battleControllerIndex = -1;
    public BattleType battleType = BattleType.SINGLE;
    public BattlePerspectiveMode battlePerspective = BattlePerspectiveMode.BATTLE;
    public int battleTurn;
    public PixelmonClientData[] displayedOurPokemon;
    public PixelmonClientData[] displayedAllyPokemon;
    public PixelmonClientData[] displayedEnemyPokemon;
    public List<PixelmonClientData> fullOurPokemon;
    public UUID[] teamPokemon;
    public int currentPokemon;
    public int selectedAttack = -1;
    public boolean[][] targetted;
    public final List<BattleActionPacket> selectedActions = new ArrayList<>();
    public BagSection bagSection;
    public ItemData itemToUse;
    public Map.Entry<BagSection, ItemData> lastItem;
    public final Map<BagSection, List<ItemData>> bagItems = new EnumMap<>(BagSection.class);
    public final List<LevelUpPacket> levelUpList = new ArrayList<>();
    public final List<AttackData> newAttackList = new ArrayList<>();
    public final List<UUID> evolveList = new ArrayList<>();
    public final List<Component> messages = new ArrayList<>();
    public OldGen oldGen;
    public boolean showZMoves;
    public boolean usedZMove;
    public boolean megaEvolving;
    public boolean dynamaxing;
    public boolean terastallizing;
    public int dynamaxTurnsLeft;
    public boolean canSwitch = true;
    public boolean canFlee = true;
    public boolean preventFleeOnSwitch;
    public boolean enforcedFleeFailed;
    public boolean freeToMoveDuringBattle;
    public boolean canCatch = true;
    private CameraType pov;
    private Entity viewEntity;
    private final Deque<BattleTaskPacket> battleTasks = new ArrayDeque<>();
    private BattleTaskPacket processing;
    /** The animations of this battle playing on the client. */
    public final ClientBattleAnimationSession animations = new ClientBattleAnimationSession();
    private BattleMode mode = BattleMode.WAITING;
    private BattleMode oldMode = BattleMode.WAITING;

    /** A battle starts: the menu waits for the first turn. */
    public void startBattle() {
        battleEnded = false;
        battleTurn = 0;
        healthTargets.clear();
        isSpectating = false;
        setMode(BattleMode.WAITING);
    }

    /** Pixelmon's client opens its battle screen, as when a turn asks the player for a choice. */
    public void openBattleScreen() {
        Minecraft.getInstance().setScreen(new BattleScreen());
    }

    public void startSpectate() {
        battleEnded = false;
        isSpectating = true;
    }

    public void endSpectate() {
        isSpectating = false;
        battleEnded = true;
        PixelmonOverlayScreen.setCurrentSpectatingUUID(null);
    }

    /** The battle is over: the view goes back to the player, the party overlay shows again and the screen closes. */
    public void restoreSettingsAndClose() {
        battleEnded = true;
        PixelmonOverlayScreen.isVisible = true;
        viewEntity = null;
        Minecraft.getInstance().setScreen(null);
    }

    public void setViewEntity(Entity entity) {
        this.viewEntity = entity;
    }

    /** The entity of a Pokémon in the battle, in the client's level; null when it is not loaded. */
    public PixelmonEntity getEntity(UUID pokemon) {
        if (Minecraft.getInstance().level == null) return null;
        for (Entity entity : Minecraft.getInstance().level.entitiesForRendering()) {
            if (entity instanceof PixelmonEntity pixelmon && pixelmon.getPokemon() != null
                    && pokemon.equals(pixelmon.getPokemon().getUUID())) return pixelmon;
        }
        return null;
    }

    /** Whether battle animations are playing for this battle. */
    public boolean hasActiveBattleAnimations() {
        return animations.hasActiveBattleAnimations();
    }

    public BattleMode getMode() {
        return mode;
    }

    public BattleMode getOldMode() {
        return oldMode;
    }

    public void setMode(BattleMode mode) {
        this.oldMode = this.mode;
        this.mode = mode;
    }

    /** The Pokémon whose move is being chosen. */
    public PixelmonClientData getCurrentPokemon() {
        return teamPokemon == null || currentPokemon < 0 || currentPokemon >= teamPokemon.length
                ? null : getPokemon(teamPokemon[currentPokemon]);
    }

    public PixelmonClientData getPokemon(UUID uuid) {
        for (PixelmonClientData[] side : new PixelmonClientData[][] {displayedOurPokemon, displayedAllyPokemon, displayedEnemyPokemon}) {
            if (side != null) for (PixelmonClientData data : side) if (data != null && uuid.equals(data.pokemonUUID)) return data;
        }
        if (fullOurPokemon != null) for (PixelmonClientData data : fullOurPokemon) if (uuid.equals(data.pokemonUUID)) return data;
        return null;
    }

    /** A move was chosen for the current Pokémon: on to the next one, or wait for the turn. */
    public void selectedMove() {
        selectedMove(false);
    }

    public void selectedMove(boolean switching) {
        currentPokemon++;
        if (teamPokemon == null || currentPokemon >= teamPokemon.length) {
            currentPokemon = 0;
            setMode(BattleMode.WAITING);
            // Every Pokémon has its choice: the turn's actions go to Pixelmon's server (whose answer, in the host at once, may
            // start the client's choices anew).
            for (BattleActionPacket packet : List.copyOf(selectedActions)) NetworkHelper.sendToServer(packet);
        } else {
            setMode(switching ? BattleMode.ENFORCED_SWITCH : BattleMode.MAIN_MENU);
        }
    }

    /** The battle-usable items of the player's inventory in that pocket, as the client lists them: one entry an item, with their count. */
    public List<ItemData> getBagItems(BagSection section) {
        Map<Item, Integer> counts = new LinkedHashMap<>();
        Inventory inventory = Minecraft.getInstance().player == null ? null : Minecraft.getInstance().player.getInventory();
        for (int slot = 0; inventory != null && slot < inventory.getContainerSize(); slot++) {
            ItemStack stack = inventory.getItem(slot);
            if (!stack.isEmpty() && pocket(stack.getItem()) == section) counts.merge(stack.getItem(), stack.getCount(), Integer::sum);
        }
        List<ItemData> items = new ArrayList<>();
        counts.forEach((item, count) -> items.add(new ItemData(new ItemStack(item, count))));
        bagItems.put(section, items);
        return items;
    }

    /** The pocket an item goes in: balls; HP (potions, revives, ethers); none for an item a battle cannot use. */
    private static BagSection pocket(Item item) {
        return item instanceof PokeBallItem ? BagSection.POKEBALLS : item instanceof MedicineItem || item instanceof ReviveItem ? BagSection.HP : null;
    }

    /** The last item used, if the bag still has it. */
    public Optional<Map.Entry<BagSection, ItemData>> getLastUsedItemIfStillAvailable() {
        if (lastItem == null) return Optional.empty();
        for (ItemData item : getBagItems(lastItem.getKey())) {
            if (item.itemStack().getItem() == lastItem.getValue().itemStack().getItem()) return Optional.of(lastItem);
        }
        return Optional.empty();
    }

    public boolean hasLevelUps() {
        return !levelUpList.isEmpty();
    }

    public boolean hasNewAttacks() {
        return !newAttackList.isEmpty();
    }

    /** Only trainer battles can be forfeit; wild ones are fled. */
    public boolean canForfeit() {
        return !canCatch;
    }

    public boolean canCatchOpponent() {
        return canCatch;
    }

    public boolean canMegaEvolve(PixelmonClientData pokemon) {
        return oldGen == OldGen.YES && EntityPlayerExtension.getPlayerMegaItemsUnlocked(Minecraft.getInstance().player).canMega();
    }

    public boolean canUltraBurst(PixelmonClientData pokemon) {
        return false;
    }

    /** A Z-move is there when one of the Pokémon's moves becomes one (by the crystal it holds). */
    public boolean canUseZMove(PixelmonClientData pokemon) {
        return oldGen == OldGen.YES && !usedZMove && pokemon.moveset.stream().anyMatch(attack -> attack != null && attack.getMove().getZMove(pokemon, false) != null);
    }

    public boolean canDynamax(PixelmonClientData pokemon) {
        return oldGen == OldGen.NO && EntityPlayerExtension.getPlayerMegaItem(Minecraft.getInstance().player).canDynamax();
    }

    public boolean canTerastallize() {
        return oldGen == OldGen.NO && EntityPlayerExtension.getPlayerMegaItem(Minecraft.getInstance().player).canTerastallize();
    }

    /** Shows a translated message in the battle log. */
    public void addMessage(String key, Object[] args) {
        messages.add(Component.translatable(key, args));
    }

    /** A battle step arrived from the server. */
    public void addBattleMessage(BattleTaskPacket task) {
        battleTasks.addLast(task);
    }

    /**
     * The server's view of Pokémon out: each takes the place of the same Pokémon on the side showing it, its bar still
     * at the health shown, which then moves to the new health over the next ticks.
     */
    public void handlePokemonBattleData(PixelmonClientData[] data, boolean resetCases) {
        for (PixelmonClientData pokemon : data) {
            for (PixelmonClientData[] side : new PixelmonClientData[][] {displayedOurPokemon, displayedAllyPokemon, displayedEnemyPokemon}) {
                for (int i = 0; side != null && i < side.length; i++) if (side[i] != null && pokemon.pokemonUUID.equals(side[i].pokemonUUID)) {
                    healthTargets.put(pokemon.pokemonUUID, pokemon.health.get());
                    pokemon.health.set(side[i].health.get());
                    side[i] = pokemon;
                }
            }
        }
    }

    /** The health each shown bar moves to. */
    private final Map<UUID, Double> healthTargets = new HashMap<>();

    /** A tick of the running battle: each shown health moves a twentieth of its max health (at least 1) toward its new health. */
    public void tickHealthBars() {
        if (battleEnded) return;
        for (PixelmonClientData[] side : new PixelmonClientData[][] {displayedOurPokemon, displayedAllyPokemon, displayedEnemyPokemon}) {
            if (side != null) for (PixelmonClientData pokemon : side) {
                Double target = pokemon == null ? null : healthTargets.get(pokemon.pokemonUUID);
                if (target == null) continue;
                double shown = pokemon.health.get(), step = Math.max(1, pokemon.maxHealth / 20.0);
                pokemon.health.set(shown < target ? Math.min(target, shown + step) : Math.max(target, shown - step));
            }
        }
    }

    public BattleTaskPacket getNextBattleTask() {
        return battleTasks.peekFirst();
    }

    public void removeBattleTask() {
        battleTasks.pollFirst();
    }

    public boolean hasMoreMessages() {
        for (BattleTaskPacket task : battleTasks) if (task instanceof BattleMessagePacket message && !message.isRead()) return true;
        return false;
    }

    public boolean isProcessingTask() {
        return processing != null;
    }

    /** Processes the queued steps in order until one is not done yet. */
    public void processBattleTasks() {
        while ((processing = battleTasks.peekFirst()) != null && processing.process(this)) battleTasks.pollFirst();
        processing = null;
    }

    /** Messages read and none pending: the menu opens for the next choice. */
    public void checkClearedMessages() {
        if (!hasMoreMessages() && mode == BattleMode.WAITING && !selectedActions.isEmpty()) selectedActions.clear();
    }

    public boolean canDisplayBattleMessages() {
        return !battleEnded || hasMoreMessages();
    }

    /** Whether this client plays the battle's animations itself (it is in that battle). */
    public boolean canStartBattleAnimation(int battleIndex) {
        return !battleEnded && battleControllerIndex == battleIndex;
    }
}
