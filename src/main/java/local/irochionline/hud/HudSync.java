/*
 * Defines the HUD state records and registers one client-bound payload whose only content is a
 * single string. View, Line, Tower, Stat and Essence describe what the HUD can show, and JSON is a
 * shared Gson instance. State carries the string over the network. On arrival the handler hands it
 * to ServerHud on the client's main thread.
 */
package local.irochionline.hud;

import com.google.gson.Gson;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** HUD 상태 패킷. */
@EventBusSubscriber(modid = "irochionline")
public final class HudSync {
    /**
     * @param lines HUD에 그려 줄 여분 줄들.
     */
    public record View(boolean enabled, String money, String cash,
                       String location, int online, String objective, String progress,
                       int completed, int steps, long safariSeconds, boolean afk,
                       long levelCost, List<Line> lines, Tower tower) {
        /** 호환 생성자 — 사파리 시간 -1, AFK 아님, 비용 0, 여분 줄 없음, 탑 없음. */
        public View(boolean enabled, String money, String cash, String location, int online,
                    String objective, String progress, int completed, int steps) {
            // Each compatibility constructor calls the canonical one directly, so omitted fields
            // take fixed defaults. Here safariSeconds is -1, afk is false, levelCost is 0, lines
            // is the immutable List.of() and tower is null, so code reading tower must expect
            // null.
            this(enabled, money, cash, location, online,
                    objective, progress, completed, steps, -1, false,
                    0, List.of(), null);
        }
        /** 호환 생성자 — AFK 아님, 비용 0, 여분 줄 없음, 탑 없음. */
        public View(boolean enabled, String money, String cash, String location, int online,
                    String objective, String progress, int completed, int steps,
                    long safariSeconds) {
            // The supplied safariSeconds passes through unchecked, so -1 here matches the default
            // used by the shorter constructor.
            this(enabled, money, cash, location, online,
                    objective, progress, completed, steps, safariSeconds, false,
                    0, List.of(), null);
        }
        /** 호환 생성자 — 비용 0, 여분 줄 없음, 탑 없음. */
        public View(boolean enabled, String money, String cash, String location, int online,
                    String objective, String progress, int completed, int steps,
                    long safariSeconds, boolean afk) {
            this(enabled, money, cash, location, online,
                    objective, progress, completed, steps, safariSeconds, afk,
                    0, List.of(), null);
        }
        /** 호환 생성자 — 여분 줄 없음, 탑 없음. */
        public View(boolean enabled, String money, String cash, String location, int online,
                    String objective, String progress, int completed, int steps,
                    long safariSeconds, boolean afk, long levelCost) {
            // Only lines and tower are defaulted here; levelCost is kept as given, including zero
            // or negative values.
            this(enabled, money, cash, location, online,
                    objective, progress, completed, steps, safariSeconds, afk,
                    levelCost, List.of(), null);
        }
        /** 호환 생성자 — 탑 없음. */
        public View(boolean enabled, String money, String cash, String location, int online,
                    String objective, String progress, int completed, int steps,
                    long safariSeconds, boolean afk, long levelCost,
                    List<Line> lines) {
            // lines is passed on as given, so a null argument stays null instead of becoming
            // List.of().
            this(enabled, money, cash, location, online,
                    objective, progress, completed, steps, safariSeconds, afk,
                    levelCost, lines, null);
        }
    }

    /** HUD 여분 줄 한 개: 라벨 + 값. */
    public record Line(String label, String value) {}
    public record State(String json) implements CustomPacketPayload {
        /**
         * This identifier ties the codec and the handler together at registration, so sender and
         * receiver must use the same namespace and path.
         */
        public static final Type<State> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("irochionline", "hud"));
        /**
         * A one-field composite writes json as a UTF-8 string and rebuilds the record through
         * State::new on decode.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, State> CODEC =
                StreamCodec.composite(ByteBufCodecs.STRING_UTF8, State::json, State::new);

        @Override public Type<State> type() { return TYPE; }
    }

    /**
     * Tower is the only nullable component of View, since every constructor except the canonical
     * one sets it to null.
     */
    public record Tower(List<Stat> stats, List<Essence> essences,
                        int slots, List<String> tools) {}
    public record Stat(String name, String value, String limit, boolean over) {}
    public record Essence(String sprite, String name) {}
    public static final Gson JSON = new Gson();

    @SubscribeEvent
    public static void register(RegisterPayloadHandlersEvent event) {
        // The registrar argument is the network version for payloads registered through it; client
        // and server must register the same value.
        event.registrar("psc-ui-12")
                .playToClient(State.TYPE, State.CODEC, (State payload, IPayloadContext ctx) -> {
                    // The call below runs only when the loaded distribution is the client, so a
                    // dedicated server never reaches ServerHud.
                    if (FMLEnvironment.dist == Dist.CLIENT) {
                        // enqueueWork moves the call off the network thread onto the main game
                        // thread.
                        ctx.enqueueWork(() -> ServerHud.accept(payload));
                    }
                });
    }
}
