/*
 * The game server's calls into irochibattle's public field and tower API, as host commands:
 * field start <species> [level] (the boss three blocks ahead of Dev), field active, field outcome,
 * with Pixelmon's and Epic Fight's part: field move <name> <type> <category> <power> [contact] (move data),
 * field partner [species] [level] (Dev sends out his first Pokémon), field strike <id>, field arrow <id>;
 * field fallen, field alive <id>; tower equip <essence...>, tower catalog, tower trinkets,
 * tower essence <name>, tower sheet, tower stamina <wait|leave|refill|exit <how> <ms>>, tower inside,
 * tower mob <species> [level] [blocks ahead], tower move <Name_With_Underscores> <type> <category> <power> [contact].
 */
package example;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

import com.pixelmonmod.pixelmon.api.battles.attack.AttackRegistry;
import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;
import com.pixelmonmod.pixelmon.api.pokemon.PokemonBuilder;
import com.pixelmonmod.pixelmon.api.pokemon.PokemonFactory;
import com.pixelmonmod.pixelmon.api.storage.PlayerPartyStorage;
import com.pixelmonmod.pixelmon.api.storage.StoragePosition;
import com.pixelmonmod.pixelmon.battles.attacks.Attack;
import com.pixelmonmod.pixelmon.client.storage.ClientStorageManager;
import com.pixelmonmod.pixelmon.entities.pixelmon.PixelmonEntity;

import host.Host;
import local.irochibattle.client.FieldStrikes;
import local.irochibattle.epicfight.api.animation.types.AttackAnimation;
import local.irochibattle.field.Field;
import local.irochibattle.field.Mobs;
import local.irochibattle.field.Tower;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class FieldServer {
    private FieldServer() {
    }

    /** The Epic Fight attack animation the host's Dev swings (one hitting phase). */
    private static final AttackAnimation SWING = new AttackAnimation("biped/combat/sword_auto1", 1);
    private static final EntityType<AbstractArrow> ARROW = EntityType.Builder.<AbstractArrow>of(
            (type, level) -> new AbstractArrow(type, level) {
            }, MobCategory.MISC).sized(0.5F, 0.5F).build("arrow");

    /** An arrow of the owner at the spot, flying with the motion. */
    private static AbstractArrow arrow(Level level, Entity owner, Vec3 at, Vec3 motion) {
        AbstractArrow arrow = ARROW.create(level);
        arrow.setOwner(owner);
        arrow.setPos(at);
        arrow.setDeltaMovement(motion);
        return arrow;
    }

    /** The client gets its copy of the server's new Pokémon entity, with the same id. */
    static void mirror(Host host, PixelmonEntity entity) {
        PixelmonEntity copy = new PixelmonEntity(host.minecraft.level, entity.getPokemon());
        copy.setId(entity.getId());
        copy.setOwnerUUID(entity.getOwnerUUID());
        // With the entity come its data: its size.
        copy.setPixelmonScale(entity.getPixelmonScale());
        copy.moveTo(entity.getX(), entity.getY(), entity.getZ(), entity.getYRot(), 0);
        host.minecraft.level.addEntity(copy);
    }

    public static void register(Host host) {
        // The fight finds its challenger through the level's server.
        host.server.level.server = host.server;
        host.calls.put("field", rest -> {
            String[] f = rest.strip().split("\\s+");
            ServerPlayer dev = host.server.player;
            // The fight's packets go to the players near the boss: Dev stands in the server's level.
            if (!dev.level().players().contains(dev)) {
                dev.level().addFreshEntity(dev);
            }
            String out = switch (f[0]) {
                case "start" -> {
                    Pokemon foe = PokemonFactory.create(Host.stack("pokemon", "species:" + f[1], "level:" + (f.length > 2 ? f[2] : "50"))
                            .get(DataComponents.CUSTOM_DATA).copyTag().getCompound("Pokemon"), host.server.level.registryAccess());
                    boolean started = Field.start(dev, host.server.level, dev.getX(), dev.getY(), dev.getZ() + 3, 180f, foe);
                    if (started) {
                        mirror(host, foe.getEntity());
                    }
                    yield "start " + started;
                }
                // Pixelmon's move data: move <Name_With_Underscores> <type> <physical|special|status> <power> [contact]
                case "move" -> "move " + TowerServer.move(host, f);
                case "partner" -> {
                    // Pixelmon sends out the first Pokémon of Dev's party (a pidgeot if it is empty) beside Dev.
                    PlayerPartyStorage party = PlayerPartyStorage.of(dev);
                    if (party.party.isEmpty() || party.party.get(0) == null) {
                        party.party.add(0, PokemonBuilder.builder().species(f.length > 1 ? f[1] : "pidgeot").build());
                        party.party.get(0).setLevel(f.length > 2 ? Integer.parseInt(f[2]) : 50);
                        party.party.get(0).setHealth(party.party.get(0).getMaxHealth());
                    }
                    // A party Pokémon knows moves: one that knows none learns up to four that Pixelmon's data holds (the stand-in keeps no learnsets).
                    if (party.party.get(0).getMoveset().isEmpty()) {
                        AttackRegistry.MOVES.keySet().stream().sorted().limit(4).map(AttackRegistry.MOVES::get).map(Attack::new).forEach(party.party.get(0).getMoveset()::add);
                    }
                    PixelmonEntity sent = party.party.get(0).getOrSpawnPixelmon(dev.level(), dev.getX() + 1.5, dev.getY(), dev.getZ(), 0, 0);
                    sent.setOwnerUUID(dev.getUUID());
                    mirror(host, sent);
                    // Pixelmon's storage sync: the client's copy of Dev's party, as the party command sets it.
                    for (int slot = 0; slot < party.party.size(); slot++) {
                        Pokemon member = party.party.get(slot);
                        ClientStorageManager.party().set(new StoragePosition(-1, slot), member);
                        Host.log("[net] S->C pixelmon party " + slot + " " + (member == null ? "none"
                                : "species:" + member.getSpecies().getName() + " level:" + member.getPokemonLevel()));
                    }
                    yield "partner " + sent.getId();
                }
                case "strike" -> {
                    // Epic Fight's attack on the client: phase 0 of Dev's swing touched the entity (its hit window reports it).
                    Entity target = host.minecraft.level.getEntity(Integer.parseInt(f[1]));
                    FieldStrikes.tick(SWING, 0, false, target == null ? List.of() : List.of(target));
                    yield "strike " + f[1];
                }
                case "arrow" -> {
                    // Dev looses an arrow from his eyes at the entity's middle (or that high above its feet), 3 blocks a tick: the
                    // server's arrow and the client's copy (same id) start four and a half blocks short of it and fly with their
                    // levels; the copy takes the place the server's first tick gives it, and its own next tick crosses the aim.
                    Entity target = host.minecraft.level.getEntity(Integer.parseInt(f[1]));
                    Vec3 aim = target.getBoundingBox().getCenter();
                    if (f.length > 2) aim = new Vec3(aim.x, target.getY() + Double.parseDouble(f[2]), aim.z);
                    Vec3 motion = aim.subtract(dev.getEyePosition()).normalize().scale(3);
                    Vec3 start = aim.subtract(motion.scale(1.5));
                    AbstractArrow shot = arrow(host.server.level, dev, start, motion);
                    // The bow was fully drawn: a critical arrow, unless a listener of its joining the level says otherwise.
                    shot.setCritArrow(true);
                    host.server.level.addFreshEntity(shot);
                    AbstractArrow copy = arrow(host.minecraft.level, host.minecraft.player, start, motion);
                    copy.setId(shot.getId());
                    host.minecraft.level.addEntity(copy);
                    yield "arrow " + shot.getId() + (shot.isCritArrow() ? " crit" : "");
                }
                case "hit" -> {
                    // Dev's client attacks the entity (the attack key on it); the server checks his reach.
                    host.minecraft.gameMode.attack(host.minecraft.player, host.minecraft.level.getEntity(Integer.parseInt(f[1])));
                    yield "hit " + f[1];
                }
                case "active" -> "active " + Field.active(dev);
                case "outcome" -> "outcome " + Arrays.toString(Field.outcome(dev));
                case "fallen" -> "fallen " + Mobs.fallen().stream().map(Arrays::toString).toList();
                case "alive" -> "alive " + Mobs.alive(Integer.parseInt(f[1]));
                default -> "unknown " + f[0];
            };
            Host.log("[server] field " + out);
        });
        // Minecraft's /tp <player> <x> <y> <z>, for Dev: the server moves him, and his client with him (a teleport packet).
        host.server.commands.put("tp", (player, line) -> {
            String[] f = line.split(" ");
            player.connection.teleport(Double.parseDouble(f[2]), Double.parseDouble(f[3]), Double.parseDouble(f[4]), player.getYRot(), player.getXRot(), Set.of());
        });
        // The Pokémon's chunk unloads (Dev away) for that many server ticks and loads again: the server saves the entity, which
        // leaves the level, and the saved copy (a new entity: the same Pokémon, owner, tags and place) joins it loaded from disk.
        host.calls.put("reload", rest -> {
            String[] f = rest.strip().split("\\s+");
            PixelmonEntity saved = (PixelmonEntity) host.server.level.getEntity(Integer.parseInt(f[0]));
            saved.discard();
            host.tick(f.length > 1 ? Integer.parseInt(f[1]) : 0);
            PixelmonEntity loaded = new PixelmonEntity(host.server.level, saved.getPokemon());
            loaded.setOwnerUUID(saved.getOwnerUUID());
            saved.getTags().forEach(loaded::addTag);
            loaded.moveTo(saved.getX(), saved.getY(), saved.getZ(), saved.getYRot(), 0);
            boolean in = host.server.level.addLoadedEntity(loaded);
            Host.log("[server] entity " + f[0] + " reloaded: " + (in ? "entity " + loaded.getId() : "not let in"));
            // The client is sent the entity let in, as the old one was taken out of its level.
            if (in) {
                mirror(host, loaded);
                Host.log("[net] S->C add_entity " + loaded.getId() + " pixelmon " + loaded.getPokemon().getSpecies().getName());
            }
        });
        host.calls.put("tower", rest -> {
            String[] f = rest.strip().split("\\s+");
            ServerPlayer dev = host.server.player;
            String out = switch (f[0]) {
                case "equip" -> {
                    Tower.equip(dev, List.of(f).subList(1, f.length));
                    yield "equip " + List.of(f).subList(1, f.length);
                }
                case "catalog" -> "catalog " + Tower.catalog();
                case "trinkets" -> "trinkets " + Tower.trinkets();
                case "essence" -> "essence " + Tower.essence(f[1]);
                case "sheet" -> "sheet " + Tower.sheet(dev, null, null, null);
                case "stamina" -> switch (f[1]) {
                    case "wait" -> "stamina wait " + Tower.staminaWait(dev);
                    case "leave" -> "stamina leave " + Tower.staminaLeaveWait(dev);
                    case "exit" -> {
                        Tower.staminaExit(dev, f[2], Long.parseLong(f[3]));
                        yield "stamina exit " + f[2];
                    }
                    default -> {
                        Tower.staminaRefill(dev);
                        yield "stamina refill";
                    }
                };
                case "inside" -> "inside " + Tower.inside(dev);
                case "mob" -> "mob " + TowerServer.mob(host, f[1], f.length > 2 ? Integer.parseInt(f[2]) : 10,
                        f.length > 3 ? Double.parseDouble(f[3]) : 1.5);
                case "move" -> "move " + TowerServer.move(host, f);
                default -> "unknown " + f[0];
            };
            Host.log("[server] tower " + (out.length() > 300 ? out.substring(0, 300) + "… (" + out.length() + " chars)" : out));
        });
    }
}
