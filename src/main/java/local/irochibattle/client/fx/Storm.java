/*
 * Runs one particle definition as a live emitter around a position re-read from the anchor each
 * tick, writing entity size, target offsets, ages and random numbers into its own Molang scope for
 * the definition's expressions to read. The constructor runs the start expressions and creation
 * events. Each tick() then follows the anchor, fires timeline events, runs the update expressions
 * and lets the lifetime mode choose between emit() and stop(). emit() works out how many particles
 * to make and spawn() places and launches each one. Events can add child storms, which share this
 * storm's target, liveness check and orientation.
 */
package local.irochibattle.client.fx;

import java.util.concurrent.ThreadLocalRandom;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3d;
import org.joml.Quaterniond;
import org.joml.Quaternionf;
import org.joml.Vector3d;

/**
 * A running particle system: one definition emitting around an anchored position.
 *
 * <p>State is written into this storm's {@link Molang.Scope} and read back by the definition's
 * compiled expressions.
 */
public final class Storm
{
	final ParticleDef def;

	final ClientLevel level;

	/** The entity the effect is tied to. */
	final Entity entity;

	/** The entity that used the effect. */
	final Entity user;

	/** The system's own scope; locals persist here. */
	final Molang.Scope scope = new Molang.Scope(null);

	/** The system's orientation: local shape coordinates to world. */
	final Matrix3d rotation = new Matrix3d();

	final Quaternionf orientation = new Quaternionf();

	/** Scales {@code entity_scale}-relative sizes; 1 when the definition ignores scaling. */
	final double scale;

	/** Where the storm is pinned; re-read every tick. */
	private final Supplier<Vec3> anchor;

	/** What {@code target_*} is measured against; `null` for effects that have no relative target. */
	private final Supplier<Vec3> target;

	/** The storm stops once this turns false. */
	private final BooleanSupplier alive;

	/** The anchor's last known position. */
	Vec3 position;

	/**
	 * Incremented for every spawned particle; done() and the rateMax ceiling both read it.
	 */
	int particles;

	/**
	 * When set, done() reports true at once, whatever particles remain.
	 */
	boolean failed;

	/**
	 * Starts one below zero so the first tick() brings it to 0 and emitter_age reads 0 on that
	 * tick.
	 */
	private int age = -1;

	/**
	 * Set by emit(); it keeps an instant definition from firing twice and decides whether
	 * EXPRESSION mode checks activation or expiration. A looping sleep phase clears it.
	 */
	private boolean started;

	private boolean stopped;

	/**
	 * Fractional particles carried from one tick's rate to the next.
	 */
	private double overflow;

	Storm(final ParticleDef def, final ClientLevel level, final Entity entity, final Entity user,
	final float yaw, final double scale, final Supplier<Vec3> anchor,
	final Supplier<Vec3> target, final BooleanSupplier alive)
	{
		this.def = def;
		this.level = level;
		this.entity = entity;
		this.user = user;
		this.anchor = anchor;
		this.target = target;
		this.alive = alive;
		// A definition without entity scaling always measures at scale 1, whatever the caller
		// passes.
		this.scale = def.entityScale ? scale : 1;

		this.position = anchor.get();

		// The yaw is turned half a turn
		final var radians = Math.toRadians(180 - yaw);
		// Example: yaw 90 gives 90 degrees about Y, and yaw 0 gives a half turn.
		this.rotation.rotationY(radians);
		this.orientation.rotationY((float) radians);

		// Without an entity a 1 x 2 x 1 body is assumed
		final var box = entity == null ? new AABB(0, 0, 0, 1, 2, 1) : Fx.body(entity);
		// The box extents are multiplied by Fx.grown(entity). For the default 1 x 2 x 1 box with a
		// factor of 1: width 1, height 2, size 2, radius 1.
		final var factor = Fx.grown(entity);
		final var width = box.getXsize() * factor;
		final var height = box.getYsize() * factor;
		final var size = Math.max(width, height);

		this.scope.set("entity_width", width);
		this.scope.set("entity_height", height);
		this.scope.set("entity_size", size);
		this.scope.set("entity_radius", size / 2);
		this.scope.set("entity_scale", this.scale);

		// The query hook repeats the fixed entity values and measures target_* live through
		// delta(), so a query call sees the current offset, while the scope variables hold the
		// value from the last lockTarget().
		this.scope.query = (path, arguments, query) -> switch (path)
		{
			case "entity_width" -> width;
			case "entity_height" -> height;
			case "entity_size" -> size;
			case "entity_radius" -> size / 2;
			case "entity_scale" -> this.scale;
			case "target_deltax" -> this.delta().x;
			case "target_deltay" -> -this.delta().y;
			case "target_deltaz" -> this.delta().z;
			case "target_distance" -> this.delta().length();
			default -> 0;
		};

		// Run-once setup
		for (final var node : def.emitterStart) node.eval(this.scope);

		// Show target_* values to expressions as soon as the storm exists
		this.lockTarget(this.scope);

		for (final var event : def.emitterCreation) this.fire(event, null);
	}

	/** A child storm that shares this one's entities, target, lifetime and orientation. */
	Storm child(final ParticleDef def, final Supplier<Vec3> anchor)
	{
		// The child is built with yaw 0 and scale 1, so its constructor works in a half-turn
		// frame; the parent's rotation is copied over it afterwards.
		final var child = new Storm(def, this.level, this.entity, this.user, 0, 1, anchor,
				this.target, this.alive);
		child.rotation.set(this.rotation);
		child.orientation.set(this.orientation);

		// The orientation changed, so the target values have to be measured again
		child.lockTarget(child.scope);
		return child;
	}

	/**
	 * The target's offset from the system, rotated into its local frame.
	 */
	private Vector3d delta()
	{
		// With no target supplier, or a supplier that yields null, the offset is zero.
		final var point = this.target == null ? null : this.target.get();
		if (point == null) return new Vector3d();

		// Measured from the target to the system. Example: system at x 5 and target at x 3 give
		// (2, 0, 0) in world space.
		final var world = new Vector3d(this.position.x - point.x, this.position.y - point.y,
				this.position.z - point.z);

		// The system's world transform is a pure rotation, so its inverse is the transpose
		return new Matrix3d(this.rotation).transpose().transform(world).div(this.scale);
	}

	/**
	 * Rewrites the {@code target_*} values in the given scope.
	 */
	void lockTarget(final Molang.Scope scope)
	{
		// Without a target the target_* variables are never written, so they keep whatever the
		// scope already holds.
		if (this.target == null) return;

		final var delta = this.delta();
		scope.set("target_deltax", delta.x);
		// Y is negated here and in the query hook alike, so both ways of reading target_deltay
		// agree.
		scope.set("target_deltay", -delta.y);
		scope.set("target_deltaz", delta.z);
		scope.set("target_distance", delta.length());
	}

	/** Places a position given in this system's local frame into the world. */
	Vec3 toWorld(final double x, final double y, final double z, final boolean scaled)
	{
		final var vector = new Vector3d(x, y, z);
		// Only a scaled call multiplies by scale; spawn() always passes false.
		if (scaled) vector.mul(this.scale);

		this.rotation.transform(vector);
		return new Vec3(this.position.x + vector.x, this.position.y + vector.y,
				this.position.z + vector.z);
	}

	/** Rotates a direction into the world frame, without moving it anywhere. */
	Vec3 direction(final double x, final double y, final double z)
	{
		final var vector = this.rotation.transform(new Vector3d(x, y, z));
		return new Vec3(vector.x, vector.y, vector.z);
	}

	boolean done()
	{
		// A storm that failed is done at once; one that stopped waits for its particles to die
		return this.failed || this.stopped && this.particles <= 0;
	}

	/**
	 * Whether this storm is still streaming toward a target for `entity`.
	 */
	boolean streams(final Entity entity)
	{
		final var wanted = this.entity;
		// The entity is compared by identity. Instant definitions never count as streaming.
		return wanted == entity && this.target != null && !this.stopped && !this.failed
				&& !this.def.instant;
	}

	void tick()
	{
		// A stopped storm does no more work; it only waits in done() for its particles to die.
		if (this.stopped) return;

		// A dead binding or a changed level ends the effect
		if (!this.alive.getAsBoolean() || Minecraft.getInstance().level != this.level)
		{
			this.stop();
			return;
		}

		// Ticks are read as 1/20 s: age 10 gives emitter_age 0.5 and a previous time of 0.45.
		this.age += 1;

		// Follow the anchor; the particles stay where they were launched
		final var point = this.anchor.get();
		if (point != null) this.position = point;

		// Runs before the timeline events and update expressions so that they see this tick's
		// target offsets.
		this.lockTarget(this.scope);

		final var random = ThreadLocalRandom.current();
		final var previous = (this.age - 1) / 20.;
		final var now = this.age / 20.;

		// Timeline events between the previous tick and this one
		for (final var entry : this.def.emitterTimeline.subMap(previous, false, now, true).entrySet())
		{
			for (final var event : entry.getValue()) this.fire(event, null);
		}

		for (var i = 1; i <= 4; i++) this.scope.set("emitter_random_" + i, random.nextDouble());
		this.scope.set("emitter_age", now);
		for (final var node : this.def.emitterUpdate) node.eval(this.scope);

		switch (this.def.lifetime)
		{
			case ONCE ->
			{
				final var lifetime = this.def.activeTime.eval(this.scope);
				this.scope.set("emitter_lifetime", lifetime);

				// Example: with an active time of 2, ticks up to age 40 emit and age 41 (2.05 s)
				// stops.
				if (now > lifetime) this.stop();
				else this.emit();
			}

			case LOOPING ->
			{
				final var lifetime = this.def.activeTime.eval(this.scope);
				final var sleep = this.def.sleepTime.eval(this.scope);
				this.scope.set("emitter_lifetime", lifetime);

				// A looping emitter whose cycle (active plus sleep time) is empty stops after it.
				// Otherwise it cycles for as long as it lives: with lifetime 1 and sleep 0.5, now 1.2
				// gives 1.2 % 1.5 = 1.2, which is not under 1, so it sleeps. Clearing started lets
				// an instant definition fire again in the next cycle.
				if (now > lifetime && lifetime + sleep <= 0) this.stop();
				else if (now % (lifetime + sleep) < lifetime) this.emit();
				else this.started = false;
			}

			case EXPRESSION ->
			{
				// In expression mode, activation is checked only until the first emit; after that,
				// expiration decides each tick.
				if (!this.started)
				{
					if (this.def.activation.eval(this.scope) != 0) this.emit();
				}
				else if (this.def.expiration.eval(this.scope) != 0) this.stop();
				else this.emit();
			}
		}
	}

	void stop()
	{
		// Makes expiration events fire at most once.
		if (this.stopped) return;
		this.stopped = true;

		for (final var event : this.def.emitterExpiration) this.fire(event, null);
	}

	private void emit()
	{
		// Curves are applied first so that rate and shape expressions read their current values.
		for (final var curve : this.def.curves) curve.apply(this.scope);

		final int count;
		if (this.def.instant)
		{
			// A one-shot fires only once until it is restarted
			count = this.started ? 0 : (int) this.def.rateAmount.eval(this.scope);
		}
		else
		{
			final var ceiling = (int) this.def.rateMax.eval(this.scope);
			if (this.particles >= ceiling) count = 0;
			else
			{
				// The rate is per second; the fractional remainder carries over to the next tick
				final var total = this.def.rateAmount.eval(this.scope) / 20 + this.overflow;
				final var whole = (int) total;
				this.overflow = total - whole;

				// Cap against the ceiling, so an effect can never exceed its maximum
				count = Math.min(whole, ceiling - this.particles);
			}
		}

		this.started = true;
		// The count is further cut by Fx.room(); particles cut there are simply not made.
		final var limit = Math.min(count, Fx.room());
		for (var i = 0; i < limit; i++) this.spawn();
	}

	private void spawn()
	{
		final var random = ThreadLocalRandom.current();
		// Four fresh random values are set per particle before any shape expression is evaluated,
		// so radius and offset expressions can vary per particle.
		for (var i = 1; i <= 4; i++) this.scope.set("particle_random_" + i, random.nextDouble());

		// Spawn locations are sampled in the local frame and turned into world space afterwards
		var local = Vec3.ZERO;

		final var point = switch (this.def.shape)
		{
			case SPHERE ->
			{
				local = this.offset();
				final var radius = this.def.radius.eval(this.scope)
						* (this.def.surfaceOnly ? 1 : random.nextDouble());
				final var lon = 2 * Math.PI * random.nextDouble();
				final var lat = 2 * Math.PI * random.nextDouble();

				yield local.add(radius * Math.sin(lat) * Math.cos(lon),
						radius * Math.sin(lat) * Math.sin(lon), radius * Math.cos(lat));
			}

			case DISC ->
			{
				local = this.offset();

				// A zero normal falls back to a horizontal disc
				final var normal = new Vector3d(this.def.normal[0].eval(this.scope),
						this.def.normal[1].eval(this.scope), this.def.normal[2].eval(this.scope));
				if (normal.lengthSquared() == 0) normal.set(0, 1, 0);
				normal.normalize();

				final var maximum = this.def.radius.eval(this.scope);
				// A radius of zero or below is used as it stands rather than scaled by a random
				// fraction.
				final var radius = this.def.surfaceOnly || maximum <= 0
						? maximum : maximum * random.nextDouble();
				final var angle = 2 * Math.PI * random.nextDouble();

				// Sample in the XZ plane, then lay that plane onto the normal
				final var in = new Vector3d(radius * Math.cos(angle), 0, radius * Math.sin(angle));
				new Quaterniond().rotationTo(new Vector3d(0, 1, 0), normal).transform(in);

				yield local.add(in.x, in.y, in.z);
			}

			case BOX, ENTITY_BOX ->
			{
				final double sx;
				final double sy;
				final double sz;

				if (this.def.shape == ParticleDef.Shape.BOX)
				{
					local = this.offset();

					// The definition gives half-extents; the nudge keeps the far face inclusive
					sx = 2 * this.def.halfSize[0].eval(this.scope) + 0.0001;
					sy = 2 * this.def.halfSize[1].eval(this.scope) + 0.0001;
					sz = 2 * this.def.halfSize[2].eval(this.scope) + 0.0001;
				}
				else
				{
					final var body = this.entity == null
							? new AABB(-0.5, 0, -0.5, 0.5, 2, 0.5) : Fx.body(this.entity);
					final var multiplier = Fx.grown(this.entity);

					// The box is centred on the body's mid-height
					local = new Vec3(0, body.getYsize() * multiplier / 2, 0);
					sx = body.getXsize() * multiplier;
					sy = body.getYsize() * multiplier;
					sz = body.getZsize() * multiplier;
				}

				var x = (random.nextDouble() - 0.5) * sx;
				var y = (random.nextDouble() - 0.5) * sy;
				var z = (random.nextDouble() - 0.5) * sz;

				// Surface sampling keeps the in-box sample and pins one of the six faces, picked
				// evenly.
				if (this.def.surfaceOnly) switch (random.nextInt(6))
				{
					case 0 -> x = -sx / 2;
					case 1 -> x = sx / 2;
					case 2 -> y = -sy / 2;
					case 3 -> y = sy / 2;
					case 4 -> z = -sz / 2;
					default -> z = sz / 2;
				}

				yield local.add(x, y, z);
			}

			default -> this.offset();
		};

		// Both points pass through the same rotation and translation, so outward and inward
		// directions follow the system's orientation.
		final var position = this.toWorld(point.x, point.y, point.z, false);
		final var origin = this.toWorld(local.x, local.y, local.z, false);
		var velocity = Vec3.ZERO;

		if (this.def.motion == ParticleDef.Motion.DYNAMIC)
		{
			final Vec3 direction;

			if (this.def.direction == ParticleDef.Direction.CUSTOM)
			{
				direction = this.direction(this.def.customDirection[0].eval(this.scope),
						this.def.customDirection[1].eval(this.scope),
						this.def.customDirection[2].eval(this.scope));
			}
			else
			{
				// A particle born at its origin has no outward direction, so it gets a random one
				if (position.distanceToSqr(origin) < 1.0E-12)
				{
					direction = new Vec3(random.nextDouble() - 0.5, random.nextDouble() - 0.5,
							random.nextDouble() - 0.5);
				}
				else
				{
					direction = this.def.direction == ParticleDef.Direction.OUTWARDS
							? position.subtract(origin) : origin.subtract(position);
				}
			}

			// Speed is per second and velocity per tick, hence the division by 20.
			velocity = direction.normalize().scale(this.def.speed.eval(this.scope) / 20);
		}

		final var particle = new FxParticle(this, position, velocity);

		this.particles += 1;
		Fx.spawned += 1;

		Minecraft.getInstance().particleEngine.add(particle);
	}

	/**
	 * Only X changes sign; Y and Z pass through as evaluated.
	 */
	private Vec3 offset()
	{
		// The X axis is mirrored
		return new Vec3(-this.def.offset[0].eval(this.scope), this.def.offset[1].eval(this.scope),
				this.def.offset[2].eval(this.scope));
	}

	/**
	 * Plays a named event of the definition.
	 *
	 * @param source the particle that triggered the event; `null` for a storm-level one
	 */
	void fire(final String name, final FxParticle source)
	{
		final var event = this.def.events.get(name);
		// Names with no matching event are ignored.
		if (event == null) return;

		if (event.effect() != null)
		{
			final var definition = Fx.definition(event.effect());
			if (definition != null)
			{
				final Supplier<Vec3> anchor;

				// A particle-type event pins the child where the particle is right now
				if (event.effectType().startsWith("particle") && source != null)
				{
					final var where = source.position();
					// The position is captured once, so the child stays put even if the particle
					// moves on.
					anchor = () -> where;
				}
				// A bound child follows this storm's anchor
				else if (event.effectType().equals("emitter_bound")) anchor = this.anchor;
				// Anything else stays where this storm is now
				else
				{
					final var where = this.position;
					anchor = () -> where;
				}

				Fx.add(this.child(definition, anchor));
			}
		}

		if (event.sound() != null)
		{
			// The sound plays at the triggering particle if there is one, otherwise at the storm's
			// current position.
			final var at = source == null ? this.position : source.position();
			Fx.sound(event.sound(), at.x, at.y, at.z);
		}

		// The expression always runs in the storm's scope, even when a particle triggered it.
		if (event.expression() != null) event.expression().eval(this.scope);
	}
}
