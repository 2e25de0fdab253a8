/*
 * Keeps one Fighter per player UUID in a shared static map and moves players in and out of combat.
 * Combat means a dimension in the pixelmon_server namespace whose path starts with "tower_", or a
 * duel. Each server tick increments a counter, and every 20th tick runs the per-second upkeep.
 * Entering combat applies transient attribute modifiers built from the worn essences and kit and
 * fills mana; a duel outside the tower also parks the outside stamina and hunger in a Lent record.
 * Leaving removes those modifiers and restores what was parked, while event hooks mark stats
 * dirty, scale healing and handle logout.
 */
package local.irochibattle.field;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import local.irochibattle.net.Net;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForgeMod;
import net.neoforged.neoforge.event.entity.living.LivingEquipmentChangeEvent;
import net.neoforged.neoforge.event.entity.living.LivingHealEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public final class Tower {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    /**
     * A plain HashMap. Entries are created lazily by computeIfAbsent from many entry points, and
     * they leave only through onLogout (unless the player is marked away) or clear.
     */
    private static final Map<UUID, Fighter> FIGHTERS = new HashMap<>();

    /**
     * Each id names exactly one modifier, so set can find, update or remove it. SPEED and DIG both
     * target movement speed but have separate ids, so they stack independently.
     */
    private static final ResourceLocation HEALTH = id("tower_health");
    private static final ResourceLocation ATTACK = id("tower_attack");
    private static final ResourceLocation SPEED = id("tower_speed");
    private static final ResourceLocation ATTACK_SPEED = id("tower_attack_speed");
    private static final ResourceLocation RANGE = id("tower_range");
    private static final ResourceLocation BREATH = id("tower_breath");
    private static final ResourceLocation SWIM = id("tower_swim");
    private static final ResourceLocation DIG = id("tower_dig");
    private static final ResourceLocation DIG_JUMP = id("tower_dig_jump");
    private static final ResourceLocation ARMOR = id("armor_share");

    // 바닐라 기본 숨 길이(초) — 숨 초를 산소 보너스로 바꿀 때 나눈다
    private static final double BREATH_BASE = 15;
    /**
     * Counts server ticks; tick increments it and clear resets it to 0, and now() is the only
     * reader from outside.
     */
    private static int now;

    private Tower() {
    }

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("irochibattle", path);
    }

    /**
     * Only replaces the essence list (null becomes an empty immutable list) and raises dirty. The
     * stats are recomputed later, by tick or ready, not here.
     */
    public static void equip(ServerPlayer player, List<String> names) {
        Fighter fighter = FIGHTERS.computeIfAbsent(player.getUUID(), Fighter::new);
        fighter.essences = names == null ? List.of() : List.copyOf(names);
        fighter.dirty = true;
    }

    /**
     * Builds one JSON object keyed by species id, each value produced by view.
     */
    public static String catalog() {
        JsonObject out = new JsonObject();
        for (var entry : TowerRules.get().species.entrySet()) {
            out.add(entry.getKey(), view(entry.getValue()));
        }
        return GSON.toJson(out);
    }

    /**
     * The passive block is included only when the trinket has one.
     */
    public static String trinkets() {
        JsonObject out = new JsonObject();
        for (var entry : TowerRules.get().trinkets.entrySet()) {
            TowerRules.Trinket trinket = entry.getValue();
            JsonObject view = new JsonObject();
            view.addProperty("name", trinket.name);
            view.addProperty("item", trinket.item);
            view.addProperty("grade", trinket.grade);
            view.add("stats", GSON.toJsonTree(trinket.stats));
            if (trinket.passive != null) {
                JsonObject passive = new JsonObject();
                passive.addProperty("key", trinket.passive.key);
                passive.addProperty("name", trinket.passive.name);
                passive.addProperty("text", trinket.passive.text);
                view.add("passive", passive);
            }
            view.addProperty("weight", trinket.weight);
            view.addProperty("box", trinket.box);
            out.add(entry.getKey(), view);
        }
        return GSON.toJson(out);
    }

    /**
     * Returns null, not JSON, when the name is not in the rules.
     */
    public static String essence(String name) {
        TowerRules.Species species = TowerRules.species(name);
        return species == null ? null : GSON.toJson(view(species));
    }

    /**
     * A null items list means the player's current equipment, read live. Otherwise the sheet is
     * computed from the stored lists passed in, using the fighter's essences and moodles even when
     * the player is out of combat.
     */
    public static String sheet(ServerPlayer player, List<ItemStack> items, List<ItemStack> armor, List<ItemStack> offhand) {
        Fighter fighter = FIGHTERS.computeIfAbsent(player.getUUID(), Fighter::new);
        List<TowerRules.Species> worn = worn(fighter.essences);
        Kit kit = items == null ? Kit.live(player) : Kit.stored(player, items, armor, offhand);
        return GSON.toJson(Sheet.of(player, Stats.of(player, worn, kit, fighter.moodles), worn, kit));
    }

    /**
     * Each stamina entry point goes through ready, so Stamina sees up-to-date stats.
     */
    public static long staminaWait(ServerPlayer player) {
        return Stamina.waitMillis(player, ready(player));
    }

    public static long staminaLeaveWait(ServerPlayer player) {
        return Stamina.leaveWaitMillis(player, ready(player));
    }

    public static void staminaExit(ServerPlayer player, String how, long wait) {
        Stamina.exit(player, ready(player), how, wait);
    }

    public static void staminaRefill(ServerPlayer player) {
        Stamina.refill(player, ready(player));
    }

    /**
     * Inside combat, fight already refreshes a dirty fighter on its own, so ready recomputes only
     * for fighters outside.
     */
    private static Fighter ready(ServerPlayer player) {
        Fighter fighter = FIGHTERS.computeIfAbsent(player.getUUID(), Fighter::new);
        // 전투 밖에서 장비가 바뀌었으면 스탯 캐시부터 다시 잰다
        if (fighter.dirty && !fighter.inside) {
            restat(player, fighter);
        }
        return fighter;
    }

    /**
     * Counts only the tower dimensions; fights also counts an active duel.
     */
    public static boolean inside(ServerPlayer player) {
        return tower(player.level());
    }

    public static boolean fights(Player player) {
        return tower(player.level()) || Duel.on(player);
    }

    /**
     * A species with no essence yields only name, grade and types.
     */
    private static JsonObject view(TowerRules.Species species) {
        TowerRules rules = TowerRules.get();
        JsonObject out = new JsonObject();
        out.addProperty("name", species.name);
        out.addProperty("grade", species.grade);
        JsonArray types = new JsonArray();
        species.types.forEach(types::add);
        out.add("types", types);
        if (species.essence == null) {
            return out;
        }
        JsonObject essence = new JsonObject();
        TowerRules.Passive passive = species.essence.passive;
        if (passive != null) {
            JsonObject p = new JsonObject();
            p.addProperty("key", passive.key);
            p.addProperty("name", passive.name);
            p.addProperty("text", passive.text);
            essence.add("passive", p);
        }
        TowerRules.Skill skill = species.essence.skill;
        if (skill != null) {
            // 쿨·마나는 이름으로 적혀 있다 — 규칙표에서 찾은 초·마나 값을 같이 넘긴다
            JsonObject s = GSON.toJsonTree(skill).getAsJsonObject();
            // A cooldown or mana name missing from the rules tables is reported as 0.0.
            s.addProperty("coolSeconds", rules.cooldown.getOrDefault(skill.cooldown, 0.0));
            s.addProperty("manaCost", rules.mana.getOrDefault(skill.mana, 0.0));
            essence.add("skill", s);
        }
        essence.add("stats", GSON.toJsonTree(species.essence.stats));
        out.add("essence", essence);
        return out;
    }

    // ---- 전투 ----

    public static boolean tower(Level level) {
        return tower(level.dimension());
    }

    /**
     * For example, pixelmon_server:tower_3 matches, while pixelmon_server:lobby and
     * irochibattle:tower_1 do not.
     */
    public static boolean tower(ResourceKey<Level> dimension) {
        ResourceLocation id = dimension.location();
        return "pixelmon_server".equals(id.getNamespace()) && id.getPath().startsWith("tower_");
    }

    static int now() {
        return now;
    }

    // 전투 중인 파이터만
    static Fighter fighter(ServerPlayer player) {
        Fighter fighter = FIGHTERS.get(player.getUUID());
        // Returning null for fighters that are out of combat makes onCast, stats, absorbScale,
        // onHeal and onEffectRemoved do nothing outside combat.
        return fighter != null && fighter.inside ? fighter : null;
    }

    /**
     * Dead players and spectators cannot cast, even inside combat.
     */
    public static void onCast(ServerPlayer player, int slot) {
        Fighter fighter = fighter(player);
        if (fighter != null && player.isAlive() && !player.isSpectator()) {
            fighter.skills.cast(player, slot);
        }
    }

    /**
     * Outside combat, the shared Stats.NONE is returned instead of the cached stats.
     */
    static Stats stats(ServerPlayer player) {
        Fighter fighter = fighter(player);
        return fighter == null ? Stats.NONE : fighter.stats;
    }

    /**
     * Players that are not ServerPlayer instances get 1, which leaves food unchanged.
     */
    public static double appetite(Player player) {
        return player instanceof ServerPlayer sp ? stats(sp).appetite() : 1;
    }

    // 먹는 음식의 허기·포만 회복량을 식욕 배율만큼 늘린다
    public static FoodProperties fed(Player player, FoodProperties food) {
        // With scale 1.5, nutrition 5 becomes Math.round(7.5) = 8 and saturation 6.0 becomes 9.0;
        // all other food properties are carried over as they are.
        double scale = appetite(player);
        if (scale == 1) {
            return food;
        }
        return new FoodProperties(
            (int) Math.round(food.nutrition() * scale),
            (float) (food.saturation() * scale),
            food.canAlwaysEat(),
            food.eatSeconds(),
            food.usingConvertsTo(),
            food.effects()
        );
    }

    /**
     * Order per player: sync combat state first, then either the combat tick or an out-of-combat
     * restat, then the per-second hooks, then the body packet.
     */
    static void tick(MinecraftServer server) {
        now++;
        boolean second = now % 20 == 0;
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            // armorShare - 1 is applied as a total multiplier to every online player, in combat or
            // not. A share of 0.5 gives -0.5 and halves armor, while a share of 1 gives 0, which
            // removes the modifier.
            if (second) {
                set(player, Attributes.ARMOR, ARMOR, TowerRules.get().armorShare - 1, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
                Balance.fit(player);
            }
            // Every online player gets a Fighter, even one that never fights.
            Fighter fighter = FIGHTERS.computeIfAbsent(player.getUUID(), Fighter::new);
            boolean inside = sync(player, fighter);
            if (inside) {
                fight(player, fighter, second);
            } else if (fighter.dirty) {
                restat(player, fighter);
            }
            if (second) {
                Moodles.second(player, fighter);
                Stamina.second(player, fighter);
                // 전투 중에는 매초 허기가 깎인다
                if (inside) {
                    // The hunger cost is applied as exhaustion once per second, only while in
                    // combat.
                    player.causeFoodExhaustion((float) TowerRules.get().stamina.hungerPerSecond);
                }
            }
            // 몸 상태는 매초, 또는 아직 한 번도 보내지 않았을 때만 보낸다
            if (second || fighter.bodySent == null) {
                // sync sets bodySent to null on entry, so a player entering combat gets a body
                // packet on that same tick.
                body(player, fighter);
            }
        }
    }

    /**
     * Does nothing for players with no Fighter unless they are in a duel, so it never creates
     * entries for uninvolved players.
     */
    static void sync(ServerPlayer player) {
        Fighter fighter = FIGHTERS.get(player.getUUID());
        if (fighter == null && !Duel.on(player)) {
            return;
        }
        sync(player, fighter != null ? fighter : FIGHTERS.computeIfAbsent(player.getUUID(), Fighter::new));
    }

    // 전투 상태(타워/대전) 출입을 맞춘다 — 타워 밖 전투로 들어가면 바깥 스테미나/허기를 맡겨 두고,
    // 타워에 닿거나 전투를 떠나면 돌려준다
    private static boolean sync(ServerPlayer player, Fighter fighter) {
        // Dying counts as leaving combat, because on requires the player to be alive.
        boolean on = fights(player) && player.isAlive();
        if (!on && fighter.inside) {
            leave(player, fighter);
            Stamina.left(player);
        }
        if (on && !fighter.inside) {
            fighter.inside = true;
            // Only combat outside the tower (a duel) parks the outside state.
            if (!tower(player.level())) {
                fighter.lent = Lent.take(player, fighter);
            }
            Stamina.enter(player, fighter);
            refresh(player, fighter);
            // 전투 시작 시 마나를 가득 채운다
            fighter.mana = fighter.maxMana();
            fighter.bodySent = null;
        }
        // A duel fighter who then reaches a tower gets the parked state back at once.
        // Stamina.enter runs again after that restore.
        if (on && fighter.lent != null && tower(player.level())) {
            fighter.lent.giveBack(player);
            fighter.lent = null;
            Stamina.enter(player, fighter);
        }
        return on;
    }

    // 맡겨 둔 바깥 스테미나와 허기 상태
    record Lent(Stamina.Data stamina, int food, float saturation, float exhaustion) {
        /**
         * The stamina data is snapshotted into a new Data object before refill runs, so the refill
         * that gives fresh combat stamina cannot change the saved values.
         */
        static Lent take(ServerPlayer player, Fighter fighter) {
            Stamina.Data s = Stamina.fresh(player, fighter);
            FoodData food = player.getFoodData();
            Lent out = new Lent(new Stamina.Data(s.value, s.at, s.slow, s.inside, s.fatigue), food.getFoodLevel(), food.getSaturationLevel(), food.getExhaustionLevel());
            Stamina.refill(player, fighter);
            return out;
        }

        /**
         * Writes the saved values into the player's current stamina data and stamps at with the
         * current time, then restores food level, saturation and exhaustion.
         */
        void giveBack(ServerPlayer player) {
            Stamina.Data s = Stamina.data(player);
            s.value = stamina.value;
            s.slow = stamina.slow;
            s.inside = stamina.inside;
            s.fatigue = stamina.fatigue;
            s.at = System.currentTimeMillis();
            FoodData foodData = player.getFoodData();
            foodData.setFoodLevel(food);
            foodData.setSaturation(saturation);
            foodData.setExhaustion(exhaustion);
        }
    }

    /**
     * Attributes are re-applied every second, or at once when equipment or essences changed.
     */
    private static void fight(ServerPlayer player, Fighter fighter, boolean second) {
        if (fighter.dirty || second) {
            refresh(player, fighter);
        }
        fighter.moved(player);
        Status.tick(player, fighter);
        Stats stats = fighter.stats;

        if (second) {
            fighter.bleed.second(player);
            // Regeneration runs only while the player is alive and below max health.
            double regen = stats.regenBase();
            if (regen > 0 && player.isAlive() && player.getHealth() < player.getMaxHealth()) {
                Balance.heal(player, regen);
            }

        }
        // Mana grows by a twentieth of the per-second rate each tick, capped at maxMana; at 4 per
        // second that is 0.2 per tick.
        fighter.mana = Math.min(fighter.maxMana(), fighter.mana + stats.manaPerSecond() / 20);

        fighter.skills.tick(player);

        // 땅속에 숨은 동안은 걷지도 뛰지도 못한다
        set(player, Attributes.MOVEMENT_SPEED, DIG, fighter.hidden ? -1 : 0, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        set(player, Attributes.JUMP_STRENGTH, DIG_JUMP, fighter.hidden ? -1 : 0, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
    }

    // 스테미나·팁이 바뀌었을 때만 클라이언트로 보낸다
    private static void body(ServerPlayer player, Fighter fighter) {
        // Out of combat, the stamina value comes from Stamina.fresh instead of the live data, and
        // no tips are sent.
        float amount = (float) Math.max(0, (fighter.inside ? Stamina.data(player) : Stamina.fresh(player, fighter)).value);
        float max = (float) Stamina.max(fighter);
        List<Net.TowerBody.Tip> tips = fighter.inside ? Moodles.tips(fighter) : List.of();
        Net.TowerBody.Tip bleed = fighter.inside ? fighter.bleed.tip() : null;
        if (bleed != null) {
            List<Net.TowerBody.Tip> nextTips = new ArrayList<>(tips);
            nextTips.add(bleed);
            tips = nextTips;
        }
        // The packet is skipped only when stamina moved by less than 0.5, stayed on the same side
        // of full, max is unchanged and the tips are equal. For example, going from 9.8 to 10.0
        // with max 10 crosses into full, so it is still sent.
        if (fighter.bodySent != null
            && Math.abs(fighter.bodySent.stamina() - amount) < 0.5f
            && (fighter.bodySent.stamina() >= fighter.bodySent.max()) == (amount >= max)
            && fighter.bodySent.max() == max
            && fighter.bodySent.tips().equals(tips)) {
            return;
        }
        fighter.bodySent = new Net.TowerBody(amount, max, tips);
        Net.send(player, fighter.bodySent);
    }

    // ---- 스탯 적용 ----

    private static void restat(ServerPlayer player, Fighter fighter) {
        fighter.worn = worn(fighter.essences);
        Kit kit = Kit.live(player);
        fighter.trinkets = kit.trinkets();
        fighter.stats = Stats.of(player, fighter.worn, kit, fighter.moodles);
        fighter.dirty = false;
    }

    private static void refresh(ServerPlayer player, Fighter fighter) {
        restat(player, fighter);
        // The breath stat in seconds is divided by 15 before use, so 30 seconds becomes an oxygen
        // bonus of 2.0.
        Stats stats = fighter.stats;
        set(player, Attributes.MAX_HEALTH, HEALTH, stats.get("체력"), AttributeModifier.Operation.ADD_VALUE);
        set(player, Attributes.ATTACK_DAMAGE, ATTACK, stats.attackModifier, AttributeModifier.Operation.ADD_VALUE);
        set(player, Attributes.MOVEMENT_SPEED, SPEED, stats.speed(), AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
        set(player, Attributes.ATTACK_SPEED, ATTACK_SPEED, stats.attackSpeed(), AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
        set(player, Attributes.ENTITY_INTERACTION_RANGE, RANGE, stats.get("사거리"), AttributeModifier.Operation.ADD_VALUE);
        set(player, Attributes.OXYGEN_BONUS, BREATH, stats.breathSeconds() / BREATH_BASE, AttributeModifier.Operation.ADD_VALUE);
        set(player, NeoForgeMod.SWIM_SPEED, SWIM, stats.swim(), AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
        // 저장해 둔 체력이 있으면 최대 체력이 잡힌 뒤 한 번 되돌린다
        if (!Float.isNaN(fighter.health)) {
            player.setHealth(fighter.health);
            fighter.health = Float.NaN;
        }
        // Clamp needed when the new health modifier lowered max health below current health.
        if (player.getHealth() > player.getMaxHealth()) {
            player.setHealth(player.getMaxHealth());
        }
    }

    // 타워 안에서 제작 슬롯에 올려 둔 장신구들
    static List<TowerRules.Trinket> trinkets(ServerPlayer player) {
        // Returns an empty list outside a tower and for creative or spectator players; otherwise
        // it collects every crafting-grid slot that maps to a trinket.
        if (!tower(player.level()) || player.isCreative() || player.isSpectator()) {
            return List.of();
        }
        List<TowerRules.Trinket> out = new ArrayList<>();
        var craft = player.inventoryMenu.getCraftSlots();
        for (int i = 0; i < craft.getContainerSize(); i++) {
            TowerRules.Trinket trinket = Stats.trinket(craft.getItem(i));
            if (trinket != null) {
                out.add(trinket);
            }
        }
        return out;
    }

    /**
     * Unknown names are dropped silently; order and duplicates are kept.
     */
    private static List<TowerRules.Species> worn(List<String> names) {
        List<TowerRules.Species> out = new ArrayList<>();
        for (String name : names) {
            TowerRules.Species species = TowerRules.species(name);
            if (species != null) {
                out.add(species);
            }
        }
        return out;
    }

    private static void leave(ServerPlayer player, Fighter fighter) {
        // 값 0은 모디파이어를 떼어 낸다
        for (var mod : List.of(
            new Object[]{Attributes.MAX_HEALTH, HEALTH},
            new Object[]{Attributes.ATTACK_DAMAGE, ATTACK},
            new Object[]{Attributes.MOVEMENT_SPEED, SPEED},
            new Object[]{Attributes.ATTACK_SPEED, ATTACK_SPEED},
            new Object[]{Attributes.ENTITY_INTERACTION_RANGE, RANGE},
            new Object[]{Attributes.OXYGEN_BONUS, BREATH},
            new Object[]{NeoForgeMod.SWIM_SPEED, SWIM},
            new Object[]{Attributes.MOVEMENT_SPEED, DIG},
            new Object[]{Attributes.JUMP_STRENGTH, DIG_JUMP}
        )) {
            set(player, (Holder<Attribute>) mod[0], (ResourceLocation) mod[1], 0, AttributeModifier.Operation.ADD_VALUE);
        }
        // Clamp needed because removing the health modifier can lower max health below current
        // health.
        if (player.getHealth() > player.getMaxHealth()) {
            player.setHealth(player.getMaxHealth());
        }
        // Tower effects and skills are cleared and inside is turned off before reset. dirty is set
        // so the next tick restats the fighter outside combat, and the parked outside state is
        // restored last.
        TowerEffects.clear(player);
        fighter.skills.clear(player);
        fighter.inside = false;
        fighter.reset(player);
        fighter.dirty = true;
        // 맡겨 둔 바깥 상태를 돌려준다
        if (fighter.lent != null) {
            fighter.lent.giveBack(player);
            fighter.lent = null;
        }
    }

    /**
     * Does nothing when the player has no instance of the attribute.
     */
    private static void set(ServerPlayer player, Holder<Attribute> attribute, ResourceLocation id, double value, AttributeModifier.Operation operation) {
        AttributeInstance instance = player.getAttribute(attribute);
        if (instance == null) {
            return;
        }
        AttributeModifier current = instance.getModifier(id);
        // 0은 기존 모디파이어를 떼 낸다는 뜻이다
        if (value == 0) {
            if (current != null) {
                instance.removeModifier(id);
            }
            return;
        }
        // 값과 연산이 같으면 손대지 않는다
        if (current != null && current.amount() == value && current.operation() == operation) {
            return;
        }
        // A transient modifier is not written into the player's saved data, so it exists only
        // while this class keeps re-applying it.
        instance.addOrUpdateTransientModifier(new AttributeModifier(id, value, operation));
    }

    /**
     * Only marks fighters that already exist, and never creates one.
     */
    public static void onEquipment(LivingEquipmentChangeEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            Fighter fighter = FIGHTERS.get(player.getUUID());
            if (fighter != null) {
                fighter.dirty = true;
            }
        }
    }

    // ---- 이탈 ----

    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        Fighter fighter = FIGHTERS.get(player.getUUID());
        if (fighter == null) {
            return;
        }
        // 타워 안에서 살아 있는 채로 나가면 파이터를 남겨 두고 자리 비움으로 처리한다
        if (fighter.inside && player.isAlive() && tower(player.level())) {
            fighter.away(player);
            return;
        }
        // In every other case the entry is dropped from the map, and a fighter still in combat is
        // taken out through leave, which strips modifiers and restores parked state.
        FIGHTERS.remove(player.getUUID());
        if (fighter.inside) {
            leave(player, fighter);
        }
    }

    /**
     * Returns the recovery multiplier for a player in combat and 1 for anything else.
     */
    public static double absorbScale(LivingEntity target) {
        Fighter fighter = target instanceof ServerPlayer p ? fighter(p) : null;
        return fighter == null ? 1 : fighter.stats.recovery();
    }

    /**
     * Heal 4 with recovery 1.5 and a bleed cut of 0.25 becomes 4 * 1.5 * 0.75 = 4.5.
     */
    public static void onHeal(LivingHealEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        Fighter fighter = fighter(player);
        if (fighter == null) {
            return;
        }
        // 회복 배율을 곱하고 출혈이 깎는 만큼 줄인다
        event.setAmount((float) (event.getAmount() * fighter.stats.recovery() * (1 - fighter.bleed.cut())));
    }

    /**
     * Passes any removed effect to Status for a player in combat.
     */
    public static void onEffectRemoved(MobEffectEvent.Remove event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        Fighter fighter = fighter(player);
        if (fighter != null) Status.cured(player, fighter.status, event.getEffect());
    }

    /**
     * Every fighter still in combat goes through leave before the map and the tick counter are
     * wiped, so no modifiers or parked state are left behind.
     */
    static void clear(MinecraftServer server) {
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            Fighter fighter = FIGHTERS.get(player.getUUID());
            if (fighter != null && fighter.inside) {
                leave(player, fighter);
            }
        }
        FIGHTERS.clear();
        now = 0;
    }
}
