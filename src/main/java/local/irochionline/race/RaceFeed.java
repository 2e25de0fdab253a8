/*
 * Defines the race payloads and their byte layouts, registers them, and holds geometry that turns
 * a screen's block range into a video plane, a pixel size and per-racer board cells. Course,
 * Racers and Card go to the client and reach RaceCourse on the client thread. Watch goes to the
 * server and is passed to whatever Server is stored in server. Every decoder caps its counts: at
 * most 64 boxes or ids, 4096 lane values or 16 card rows.
 */
package local.irochionline.race;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.AABB;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * レースのコース・走者・券の情報をクライアントへ送り、観戦の要求をサーバへ返すパケット群。
 */
@EventBusSubscriber(modid = "irochionline")
public final class RaceFeed {
	private RaceFeed() {}

	/** 観戦の要求を受け取るサーバ側の窓口。 */
	public interface Server {
		void watch(ServerPlayer viewer, int screen);
	}

	/**
	 * Null until the server side stores one; Watch requests arriving before that are ignored.
	 */
	public static volatile Server server;

	/** スクリーンの縁の厚み（ブロック単位）。 */
	public static final double BEZEL = 1.0 / 16;

	/** 1ブロックあたりの映像の画素数と、盤の余白・高さ（画素）。 */
	public static final int FEED_PX = 100;
	public static final int BOARD_MARGIN = 10;
	public static final int BOARD_HEIGHT = 100;

	/** 二隅の座標で示された範囲から、縁を除いた映像面を求める。 */
	public static AABB picture(int[] scope) {
		// scope holds two corner blocks as x, y, z, x, y, z in either order; min and max plus one
		// cover both corners whole, so {0,64,0, 0,66,3} becomes x 0..1, y 64..67, z 0..4.
		AABB box = new AABB(Math.min(scope[0], scope[3]), Math.min(scope[1], scope[4]), Math.min(scope[2], scope[5]),
				Math.max(scope[0], scope[3]) + 1, Math.max(scope[1], scope[4]) + 1, Math.max(scope[2], scope[5]) + 1);
		// A box no wider in X than in Z keeps its X depth and loses the bezel from Y and Z;
		// otherwise from X and Y.
		boolean ew = box.getXsize() <= box.getZsize();
		// Continuing the example: y becomes 64.0625..66.9375 and z 0.0625..3.9375.
		return ew ? box.inflate(0, -BEZEL, -BEZEL) : box.inflate(-BEZEL, -BEZEL, 0);
	}

	/** 映像面の大きさから映像の画素数（横・縦）を求める。 */
	public static int[] feedSize(AABB plane) {
		// Width comes from the larger horizontal extent; the plane above, 3.875 by 2.875 blocks,
		// gives 388 by 288 pixels, halves rounding up.
		double size = Math.max(plane.getXsize(), plane.getZsize());
		return new int[] {(int) Math.round(size * FEED_PX), (int) Math.round(plane.getYsize() * FEED_PX)};
	}

	/**
	 * position 番目の走者の盤の枠を、映像全体に対する割合で返す（横の両端、縦の両端）。
	 */
	public static float[] boardCell(int position, int racers, int feedX, int feedY) {
		// Margins are fixed in pixels and turned into fractions, and the cells share the rest
		// evenly: feedX 400 and 4 racers give margin 0.025 and cells 0.2375 wide, so position 1
		// spans 0.2625 to 0.5.
		float margin = (float) BOARD_MARGIN / feedX;
		float cell = (1 - margin - margin) / racers;
		// hi sits BOARD_MARGIN pixels in from the 1.0 edge and the board extends BOARD_HEIGHT
		// pixels back from it; feedY 300 gives about 0.633 to 0.967.
		float hi = 1 - (float) BOARD_MARGIN / feedY;
		return new float[] {margin + cell * position, margin + cell * (position + 1),
				hi - (float) BOARD_HEIGHT / feedY, hi};
	}

	private static List<int[]> boxes(RegistryFriendlyByteBuf in) {
		// The count is clamped before allocating, and each box is six varints in the order the
		// writer below uses.
		int count = Math.min(in.readVarInt(), 64);
		List<int[]> result = new ArrayList<>(count);
		for (int i = 0; i < count; i++) {
			int[] box = new int[6];
			for (int k = 0; k < 6; k++) box[k] = in.readVarInt();
			result.add(box);
		}
		return result;
	}

	private static void boxes(RegistryFriendlyByteBuf out, List<int[]> scopes) {
		out.writeVarInt(scopes.size());
		for (int[] scope : scopes)
			for (int axis = 0; axis < 6; axis++) out.writeVarInt(scope[axis]);
	}

	/** このチャンネルを持っているクライアントかどうか。 */
	public static boolean reaches(ServerPlayer player) {
		// Only the Racers channel is checked, though all four payloads come from the same optional
		// registrar.
		return player.connection.hasChannel(Racers.TYPE);
	}

	/** 映像を映すスクリーンの範囲と、コースの線・高さ。 */
	public record Course(List<int[]> screens, float[] lane, float y) implements CustomPacketPayload {
		public static final Type<Course> TYPE = new Type<>(
				ResourceLocation.fromNamespaceAndPath("irochionline", "race_course"));

		public static Course none() { return new Course(List.of(), new float[0], 0); }

		public static final StreamCodec<RegistryFriendlyByteBuf, Course> CODEC = new StreamCodec<>() {
			@Override
			public Course decode(RegistryFriendlyByteBuf in) {
				List<int[]> screens = RaceFeed.boxes(in);
				// A capped varint count of float lane values, then the course height.
				float[] direction = new float[Math.min(in.readVarInt(), 4096)];
				for (int i = 0; i < direction.length; i++) direction[i] = in.readFloat();
				return new Course(screens, direction, in.readFloat());
			}

			@Override
			public void encode(RegistryFriendlyByteBuf out, Course course) {
				RaceFeed.boxes(out, course.screens);
				out.writeVarInt(course.lane.length);
				for (float f : course.lane) out.writeFloat(f);
				out.writeFloat(course.y);
			}
		};

		@Override
		public Type<Course> type() { return TYPE; }
	}

	/** 走者のID一覧。 */
	public record Racers(int[] ids) implements CustomPacketPayload {
		public static final Type<Racers> TYPE = new Type<>(
				ResourceLocation.fromNamespaceAndPath("irochionline", "race_racers"));

		public static final StreamCodec<RegistryFriendlyByteBuf, Racers> CODEC = new StreamCodec<>() {
			@Override
			public Racers decode(RegistryFriendlyByteBuf in) {
				int[] ids = new int[Math.min(in.readVarInt(), 64)];
				for (int i = 0; i < ids.length; i++) ids[i] = in.readVarInt();
				return new Racers(ids);
			}

			@Override
			public void encode(RegistryFriendlyByteBuf out, Racers racers) {
				out.writeVarInt(racers.ids.length);
				for (int id : racers.ids) out.writeVarInt(id);
			}
		};

		@Override
		public Type<Racers> type() { return TYPE; }
	}

	/**
	 * 券の卓上札。回・段階・残り時間と、走者ごとの名前・倍率・自分の購入額、着順。
	 */
	public record Card(int round, int phase, long remaining, List<String> names, List<Integer> odds,
			List<Long> mine, List<Integer> order)
			implements CustomPacketPayload {
		public static final Type<Card> TYPE = new Type<>(
				ResourceLocation.fromNamespaceAndPath("irochionline", "race_card"));

		public static final StreamCodec<RegistryFriendlyByteBuf, Card> CODEC = new StreamCodec<>() {
			@Override
			public Card decode(RegistryFriendlyByteBuf in) {
				int round = in.readVarInt();
				int phase = in.readVarInt();
				long remaining = in.readVarLong();
				// names, odds and mine travel interleaved per racer under one count; the encoder
				// indexes odds and mine by the names index, so they must be at least as long as
				// names.
				int count = Math.min(in.readVarInt(), 16);
				List<String> names = new ArrayList<>(count);
				List<Integer> odds = new ArrayList<>(count);
				List<Long> mine = new ArrayList<>(count);
				for (int i = 0; i < count; i++) {
					names.add(in.readUtf(64));
					odds.add(in.readVarInt());
					mine.add(in.readVarLong());
				}
				int ordered = Math.min(in.readVarInt(), 16);
				List<Integer> order = new ArrayList<>(ordered);
				for (int i = 0; i < ordered; i++) order.add(in.readVarInt());
				return new Card(round, phase, remaining, names, odds, mine, order);
			}

			@Override
			public void encode(RegistryFriendlyByteBuf out, Card card) {
				out.writeVarInt(card.round);
				out.writeVarInt(card.phase);
				out.writeVarLong(card.remaining);
				out.writeVarInt(card.names.size());
				for (int i = 0; i < card.names.size(); i++) {
					out.writeUtf(card.names.get(i), 64);
					out.writeVarInt(card.odds.get(i));
					out.writeVarLong(card.mine.get(i));
				}
				out.writeVarInt(card.order.size());
				for (Integer place : card.order) out.writeVarInt(place);
			}
		};

		/**
		 * List.copyOf makes each list unmodifiable and rejects null elements, so a Card with a
		 * null name or odd throws here.
		 */
		public Card {
			names = List.copyOf(names);
			odds = List.copyOf(odds);
			mine = List.copyOf(mine);
			order = List.copyOf(order);
		}

		/** 何も開いていない卓。phase は -1。 */
		public static Card none() { return new Card(0, -1, 0, List.of(), List.of(), List.of(), List.of()); }

		/** 残り時間だけを 0 にした写し。 */
		public Card still() { return new Card(round, phase, 0, names, odds, mine, order); }

		@Override
		public Type<Card> type() { return TYPE; }
	}

	/** クライアントが観戦したいスクリーンの番号。 */
	public record Watch(int screen) implements CustomPacketPayload {
		public static final Type<Watch> TYPE =
				new Type<>(ResourceLocation.fromNamespaceAndPath("irochionline", "race_watch"));

		public static final StreamCodec<RegistryFriendlyByteBuf, Watch> CODEC = new StreamCodec<>() {
			@Override
			public Watch decode(RegistryFriendlyByteBuf in) {
				return new Watch(in.readVarInt());
			}

			@Override
			public void encode(RegistryFriendlyByteBuf out, Watch watch) {
				out.writeVarInt(watch.screen);
			}
		};

		@Override
		public Type<Watch> type() { return TYPE; }
	}

	/* ── 登録 ──────────────────────────────────────────────── */

	@SubscribeEvent
	public static void register(RegisterPayloadHandlersEvent event) {
		// optional() lets a connection proceed when the other side lacks these payloads; reaches()
		// tells whether one player has them.
		PayloadRegistrar registrar = event.registrar("psc-ui-16").optional();

		registrar.playToClient(Course.TYPE, Course.CODEC, (payload, ctx) -> {
			// The dist check keeps the client-only RaceCourse class from being touched on a
			// dedicated server; enqueueWork runs the update on the main thread.
			if (FMLEnvironment.dist == Dist.CLIENT)
				ctx.enqueueWork(() -> local.irochionline.race.client.RaceCourse.course(payload));
		});
		registrar.playToClient(Racers.TYPE, Racers.CODEC, (payload, ctx) -> {
			if (FMLEnvironment.dist == Dist.CLIENT)
				ctx.enqueueWork(() -> local.irochionline.race.client.RaceCourse.racers(payload));
		});
		registrar.playToClient(Card.TYPE, Card.CODEC, (payload, ctx) -> {
			if (FMLEnvironment.dist == Dist.CLIENT)
				ctx.enqueueWork(() -> local.irochionline.race.client.RaceCourse.card(payload));
		});
		registrar.playToServer(Watch.TYPE, Watch.CODEC, (payload, ctx) ->
				ctx.enqueueWork(() -> {
					// Reading server once into a local keeps the null check and the call on the
					// same value; senders that are not a ServerPlayer are skipped.
					RaceFeed.Server host = RaceFeed.server;
					if (host != null && ctx.player() instanceof ServerPlayer player)
						host.watch(player, payload.screen());
				}));
	}
}
