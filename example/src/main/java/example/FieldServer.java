/*
 * The game server's calls into irochibattle's public field and tower API, as host commands:
 * field start <species> [level] (the boss three blocks ahead of Dev), field active, field outcome,
 * field fallen, field alive <id>; tower equip <essence...>, tower catalog, tower trinkets,
 * tower essence <name>, tower sheet, tower stamina <wait|leave|refill|exit <how> <ms>>, tower inside,
 * tower mob <species> [level] [blocks ahead], tower move <Name_With_Underscores> <type> <category> <power> [contact].
 */
package example;

import java.util.Arrays;
import java.util.List;

import com.pixelmonmod.pixelmon.api.pokemon.PokemonFactory;

import host.Host;
import local.irochibattle.field.Field;
import local.irochibattle.field.Mobs;
import local.irochibattle.field.Tower;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerPlayer;

public final class FieldServer {
    private FieldServer() {
    }

    public static void register(Host host) {
        // The fight finds its challenger through the level's server.
        host.server.level.server = host.server;
        host.calls.put("field", rest -> {
            String[] f = rest.strip().split("\\s+");
            ServerPlayer dev = host.server.player;
            String out = switch (f[0]) {
                case "start" -> "start " + Field.start(dev, host.server.level, dev.getX(), dev.getY(), dev.getZ() + 3, 180f,
                        PokemonFactory.create(Host.stack("pokemon", "species:" + f[1], "level:" + (f.length > 2 ? f[2] : "50"))
                                .get(DataComponents.CUSTOM_DATA).copyTag().getCompound("Pokemon"), host.server.level.registryAccess()));
                case "active" -> "active " + Field.active(dev);
                case "outcome" -> "outcome " + Arrays.toString(Field.outcome(dev));
                case "fallen" -> "fallen " + Mobs.fallen().stream().map(Arrays::toString).toList();
                case "alive" -> "alive " + Mobs.alive(Integer.parseInt(f[1]));
                default -> "unknown " + f[0];
            };
            Host.log("[server] field " + out);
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
