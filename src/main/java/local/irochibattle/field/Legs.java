package local.irochibattle.field;

import com.pixelmonmod.pixelmon.entities.pixelmon.AbstractInteractionsEntity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.navigation.FlyingPathNavigation;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.navigation.WaterBoundPathNavigation;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;

/**
 * Movement for a field body: path-following, strafing and gliding in its medium (ground, air or water).
 */
final class Legs {

	private static final double WALK = 2.1585903083700444;

	private static final double STRAFE = 0.5396475770925111;

	private static final int REPATH = 10;

	private static final int REPATH_FAILED = 25;

	private static final double RANGE = 64.0;

	private static final int REACH_EVERY = 10;

	private static final double JUMP = 0.42;

	private static final double STEP = 0.6;

	private static final String DOWNED = "irochibattle_field_downed";

	final Mob body;

	private final String medium;

	private final PathNavigation nav;

	final int climb;

	private Vec3 pathGoal;

	private int nextPath = -0x40000000;

	private final Map<Integer, Reach> reached = new HashMap<>();

	private boolean downed;

	/**
	 * The altitude a flier holds, NaN when none; {@code rise} is the most it climbs or sinks per tick.
	 */
	private double height = Double.NaN;

	private double rise;

	Legs(Mob body, String medium) {
		this.body = body;
		this.medium = medium == null ? "ground" : medium;
		climb = Mth.clamp(Mth.floor(body.getBoundingBox().getYsize() / 2.0), 1, 3);
		body.addTag("irochibattle_field_body");
		body.goalSelector.removeAllGoals((ignored) -> true);
		body.targetSelector.removeAllGoals((ignored) -> true);
		body.getNavigation().stop();
		base(Attributes.FOLLOW_RANGE, RANGE);
		nav = flies() ? new FlyingPathNavigation(body, body.level())
				: swims() ? new WaterBoundPathNavigation(body, body.level()) : new GroundPathNavigation(body, body.level());
		tick();
	}

	/**
	 * Per-tick upkeep: keeps the AI on, sets jump and step height, handles the downed state and gravity, and applies
	 * the altitude hold.
	 */
	void tick() {
		if (body.isNoAi()) {
			body.setNoAi(false);
		}
		base(Attributes.JUMP_STRENGTH, JUMP);
		base(Attributes.STEP_HEIGHT, climb > 1 ? climb : STEP);
		if (body.removeTag(DOWNED) && flies()) {
			downed = true;
		}
		if (downed && (body.onGround() || body.isInWater())) {
			downed = false;
		}
		// Fliers and submerged swimmers float; a downed flier falls until it lands.
		boolean noGravity = !downed && (flies() || (swims() && body.isInWater()));
		if (body.isNoGravity() != noGravity) {
			body.setNoGravity(noGravity);
		}
		if (holds()) {
			Vec3 movement = body.getDeltaMovement();
			body.setDeltaMovement(movement.x, lift(), movement.z);
		}
	}

	/**
	 * Sets the altitude a flier holds and the most it may climb or sink per tick.
	 */
	void keep(double height, double rise) {
		this.height = height;
		this.rise = rise;
	}

	private boolean holds() {
		return flies() && !downed && !Double.isNaN(height);
	}

	/**
	 * Vertical speed toward the held height, clamped to the rise rate.
	 */
	private double lift() {
		return Mth.clamp(height - body.getY(), -rise, rise);
	}

	/**
	 * Marks an airborne field body as downed so a flier falls on its next tick.
	 */
	static void knockDown(LivingEntity entity) {
		if (Field.body(entity) && !entity.onGround()) {
			entity.addTag(DOWNED);
		}
	}

	/**
	 * Whether the body walks on the ground rather than flying or swimming.
	 */
	boolean walks() {
		return !flies() && !swims();
	}

	private boolean flies() {
		return "air".equals(medium);
	}

	private boolean swims() {
		return "water".equals(medium);
	}

	/**
	 * Moves toward {@code goal} at {@code speed}, re-planning at most every {@link #REPATH} ticks
	 * ({@link #REPATH_FAILED} after a failed plan).
	 */
	void go(Vec3 goal, double speed, int now) {
		if (walks()) {
			body.setXxa(0);
			speed(Math.sqrt(speed / WALK));
		}
		if (now >= nextPath && (pathGoal == null || goal.distanceToSqr(pathGoal) >= 1 || nav.isDone())) {
			boolean planned = nav.moveTo(goal.x, goal.y, goal.z, 0, 1.0);
			pathGoal = goal;
			nextPath = now + (planned ? REPATH : REPATH_FAILED);
		}
		nav.tick();
		if (walks()) {
			return;
		}
		Path path = nav.getPath();
		// Steer at the next waypoint, or straight at the goal without a path.
		Vec3 next = path == null || path.isDone() ? goal : path.getNextEntityPos(body);
		hush();
		glide(next, speed);
	}

	/**
	 * Strafes toward {@code goal}: a walker uses the move control's strafe in its own heading's frame, others glide.
	 */
	void sidestep(Vec3 goal, double speed) {
		drop();
		if (!walks()) {
			glide(goal, speed);
			return;
		}
		double dx = goal.x - body.getX();
		double dz = goal.z - body.getZ();
		double dist = Math.sqrt(dx * dx + dz * dz);
		if (dist < 0.05) {
			stop();
			return;
		}
		double yaw = Math.toRadians(body.getYRot());
		double sin = Math.sin(yaw);
		double cos = Math.cos(yaw);
		float side = (float) ((-dx * sin + dz * cos) / dist);
		float forward = (float) ((dx * cos + dz * sin) / dist);
		speed(speed / STRAFE);
		body.getMoveControl().strafe(side, forward);
	}

	/**
	 * Stops moving; a flier holding an altitude keeps correcting toward it.
	 */
	void stop() {
		drop();
		hush();
		body.setXxa(0);
		if (!walks() && !downed) {
			body.setDeltaMovement(0, holds() ? lift() : 0.0, 0);
		}
	}

	/**
	 * Retire the move-control target so the navigator's own wants cannot fight the glide.
	 */
	private void hush() {
		body.getMoveControl().setWantedPosition(body.getX(), body.getY(), body.getZ(), 0.0);
		body.setZza(0);
	}

	/**
	 * Forget the current plan so the next {@link #go} plans afresh.
	 */
	private void drop() {
		nav.stop();
		pathGoal = null;
		nextPath = -0x40000000;
	}

	/**
	 * Sets the velocity toward {@code goal}, capped at {@code speed}; a swimmer never moves out of the water.
	 */
	private void glide(Vec3 goal, double speed) {
		body.setZza(0);
		body.setXxa(0);
		if (downed || (swims() && !body.isInWater())) {
			return;
		}
		Vec3 off = goal.subtract(body.position());
		double len = off.length();
		Vec3 v = len < 0.05 ? Vec3.ZERO : off.scale(Math.min(speed, len) / len);
		if (swims() && !wet(v)) {
			v = wet(new Vec3(v.x, Math.min(0, v.y), v.z)) ? new Vec3(v.x, Math.min(0, v.y), v.z) : Vec3.ZERO;
		}
		body.setDeltaMovement(v);
	}

	/**
	 * Whether the body would still be in water one step after moving by {@code v}.
	 */
	private boolean wet(Vec3 v) {
		return body.level().getFluidState(BlockPos.containing(body.getBoundingBox().getCenter().add(v))).is(FluidTags.WATER);
	}

	/**
	 * Whether the body can path to {@code living}, cached for {@link #REACH_EVERY} ticks.
	 */
	boolean reaches(Entity living, int now) {
		Reach reach = reached.get(living.getId());
		if (reach == null || now - reach.at() >= REACH_EVERY) {
			Path path = nav.createPath(living, 0);
			if (path != null) {
				reached.put(living.getId(), reach = new Reach(now, path.canReach()));
			}
		}
		return reach == null || reach.can();
	}

	void release() {
		if (body.isRemoved()) {
			return;
		}
		downed = false;
		stop();
		reached.clear();
		body.removeTag("irochibattle_field_body");
		body.removeTag(DOWNED);
		body.setNoGravity(false);
		if (body instanceof AbstractInteractionsEntity claimed) {
			claimed.resetAI();
		}
	}

	/**
	 * Sets the base movement speed so that, after the current modifiers, it comes out at {@code speed}.
	 */
	private void speed(double speed) {
		AttributeInstance step = body.getAttribute(Attributes.MOVEMENT_SPEED);
		if (step == null) {
			return;
		}
		double add = 0.0;
		double base = 1.0;
		double total = 1.0;
		for (AttributeModifier modifier : step.getModifiers()) {
			switch (modifier.operation()) {
			case ADD_VALUE -> add += modifier.amount();
			case ADD_MULTIPLIED_BASE -> base += modifier.amount();
			case ADD_MULTIPLIED_TOTAL -> total *= 1.0 + modifier.amount();
			}
		}
		double mult = base * total;
		step.setBaseValue(mult > 1.0E-6 ? speed / mult - add : speed);
	}

	private void base(Holder<Attribute> attr, double value) {
		AttributeInstance at = body.getAttribute(attr);
		if (at != null) {
			at.setBaseValue(value);
		}
	}

	private record Reach(int at, boolean can) {
	}
}
