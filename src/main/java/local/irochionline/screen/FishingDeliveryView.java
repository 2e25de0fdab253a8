/*
 * Stores a fishing delivery board's progress, status, reward and up to three orders in a
 * component's style insertion, as a fixed prefix followed by the record's JSON. title() writes
 * this marker and read() parses it back, accepting it only when every field is in range and the
 * status matches the orders and progress.
 */
package local.irochionline.screen;

import com.google.gson.Gson;

import java.util.List;
import java.util.Set;

import net.minecraft.network.chat.Component;

public record FishingDeliveryView(int done, int limit, String status, long reward, List<Order> orders) {
    private static final String PREFIX = "psc:fishing-delivery:v1:";
    private static final Gson JSON = new Gson();
    private static final Set<String> STATES = Set.of("empty", "missing", "ready", "closed");
    public static final int NEW_ORDER = 45, DELIVER = 46, CANCEL = 47, CLOSE = 53;
    public record Order(String name, String grade, int have, int need) { }
    public Component title() { return Component.literal("낚시 배달").withStyle(style -> style.withInsertion(PREFIX + JSON.toJson(this))); }
    public static boolean marked(Component title) { String marker = title.getStyle().getInsertion(); return marker != null && marker.startsWith(PREFIX); }

    /** Returns null for every missing, malformed, oversized or internally inconsistent marker. */
    public static FishingDeliveryView read(Component title) {
        String marker = title.getStyle().getInsertion();
        // marked() runs first, so marker is non-null here; markers over 16,384 characters are
        // rejected before parsing.
        if (!marked(title) || marker.length() > 16_384) return null;
        try {
            FishingDeliveryView value = JSON.fromJson(marker.substring(PREFIX.length()), FishingDeliveryView.class);
            if (value == null || value.limit < 1 || value.limit > 100 || value.done < 0 || value.done > value.limit || value.status == null || !STATES.contains(value.status) || value.reward < 0 || value.orders == null || value.orders.size() > 3) return null;
            for (Order o : value.orders) if (o == null || o.name == null || o.name.length() > 128 || o.grade == null || o.grade.length() > 16 || o.have < 0 || o.need < 1 || o.need > 64) return null;
            // The status is "empty" or "closed" exactly when there are no orders.
            if ((value.status.equals("empty") || value.status.equals("closed")) != value.orders.isEmpty()) return null;
            // Done 5 of limit 5 must be "closed", while done 4 of 5 must not be.
            if (value.status.equals("closed") != (value.done == value.limit)) return null;
            // An order with have 3 and need 4 makes a "ready" status fail.
            if (value.status.equals("ready") && value.orders.stream().anyMatch(order -> order.have < order.need)) return null;
            return value;
        } catch (RuntimeException ignored) { return null; }
    }
}
