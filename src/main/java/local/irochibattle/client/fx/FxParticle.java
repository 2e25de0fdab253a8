/*
 * Simulates and draws one effect particle whose every behaviour comes from expressions in a shared
 * definition, evaluated in its own scope layered over the emitter's scope. The constructor fixes
 * lifetime, roll and facing and fires creation events. Each tick, step refreshes the scope,
 * updates roll and velocity, moves with optional terrain collision and fires timeline events. Each
 * frame, draw re-evaluates render expressions at the interpolated age and writes either one quad
 * or a ribbon strip. Any runtime failure marks the whole emitter as failed, which removes this
 * particle and stops drawing for every particle of that emitter.
 */
package local.irochibattle.client.fx;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.math.Axis;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.joml.AxisAngle4f;
import org.joml.Quaternionf;
import org.joml.Vector3d;
import org.joml.Vector3f;

/**
 * A single Bedrock style particle spawned by a Storm. It collides with terrain itself, and its expressions
 * evaluate in a scope that falls through to the Storm's scope.
 */
public final class FxParticle extends Particle
{
	/** Smallest move along a blocked axis that still bounces. */
	private static final double STILL = 0.005;

	/**
	 * Owning emitter; it receives fired events, holds the live particle count and failure flag,
	 * and supplies scale, rotation and orientation.
	 */
	private final Storm storm;
	private final ParticleDef def;
	/**
	 * Per-particle scope: names set here shadow the emitter's, so particle_age and the copied
	 * randoms stay private to this particle.
	 */
	private final Molang.Scope scope;
	/**
	 * Looked up once from the particle atlas; draw maps effect-texture UVs into this sprite's
	 * bounds.
	 */
	private final TextureAtlasSprite sprite;

	/** Roll speed in degrees per tick. */
	private double angularVelocity;
	/** Unit view direction for the facing modes that face motion, carried between ticks when the particle stops. */
	private Vec3 viewDirection = Vec3.ZERO;

	/**
	 * Callers pass the spawn position and a velocity in blocks per tick, which is the unit step
	 * and move work in.
	 */
	FxParticle(Storm storm, Vec3 origin, Vec3 velocity)
	{
		super(storm.level, origin.x, origin.y, origin.z);
		/** The emitter's particle randoms are copied into the particle scope, so a particle keeps the values its
		 * emitter rolled. */
		this.storm = storm;
		this.def = storm.def;
		// The scope is built before any expression below is evaluated, so lifetime and rotation
		// can read the copied randoms.
		this.scope = new Molang.Scope(storm.scope);
		for (int i = 1; i <= 4; i++)
			this.scope.set("particle_random_" + i, storm.scope.get("particle_random_" + i));
		storm.lockTarget(this.scope);

		// The texture manager's particle atlas entry is cast to TextureAtlas to look up the sprite
		// named by the definition.
		this.sprite = ((TextureAtlas) Minecraft.getInstance().getTextureManager()
			.getTexture(TextureAtlas.LOCATION_PARTICLES)).getSprite(def.texture);
		this.xd = velocity.x;
		this.yd = velocity.y;
		this.zd = velocity.z;
		// Neutral values: this class computes velocity, drag and collision itself in step, move
		// and collide.
		this.friction = 1F;
		this.gravity = 0F;
		this.hasPhysics = false;
		this.scope.set("particle_age", 0.0);
		// Max age is in seconds and is truncated to whole ticks; 1.26 s gives 25 ticks, and a
		// value under 0.05 s gives 0, which expires on the first tick.
		this.lifetime = (int) (def.maxAge.eval(this.scope) * 20.0);
		// Set from the truncated tick count, so 25 ticks reads back as 1.25 s, not the evaluated
		// 1.26.
		this.scope.set("particle_lifetime", this.lifetime / 20.0);

		// Roll is stored as the negated rotation, so the expression's value is -roll and a
		// positive rate turns roll downward in step.
		this.roll = -(float) (def.parametricRotation != null
			? def.parametricRotation.eval(this.scope) : def.startRotation.eval(this.scope));
		this.oRoll = this.roll;
		// Rotation rate is in degrees per second; dividing by 20 gives the per-tick speed the
		// field holds. A parametric rotation leaves it at 0 until step computes it.
		this.angularVelocity = def.parametricRotation != null
			? 0.0 : def.rotationRate.eval(this.scope) / 20.0;

		// An explicit direction wins; otherwise the spawn velocity is used, and a zero velocity
		// leaves the direction at zero.
		if (def.viewDirection != null)
			this.viewDirection = new Vec3(
					def.viewDirection[0].eval(this.scope),
					def.viewDirection[1].eval(this.scope),
					def.viewDirection[2].eval(this.scope)).normalize();
		else if (velocity.lengthSqr() > 0.0)
			this.viewDirection = velocity.normalize();

		// Creation events fire last, after position, velocity, lifetime and roll are set, so
		// handlers see a fully built particle.
		for (String event : def.particleCreation)
			storm.fire(event, this);
	}

	/** World position of the particle. */
	Vec3 position() { return new Vec3(this.x, this.y, this.z); }

	/**
	 * Writes age and lifetime in seconds; step calls it before incrementing age, and draw
	 * overwrites the age afterwards with an interpolated value.
	 */
	private void ages()
	{
		this.scope.set("particle_age", this.age / 20.0);
		this.scope.set("particle_lifetime", this.lifetime / 20.0);
	}

	/**
	 * Only the first failure per emitter is reported; later ones still set the flag and remove
	 * their particle.
	 */
	private void fail(RuntimeException ex)
	{
		if (!this.storm.failed)
			Fx.problem(def.id + ": " + ex);
		this.storm.failed = true;
		this.remove();
	}

	/**
	 * Any runtime error from expressions or collision ends the particle instead of escaping into
	 * the particle engine's tick loop.
	 */
	@Override
	public void tick()
	{
		try { step(); }
		catch (RuntimeException ex) { fail(ex); }
	}

	/**
	 * The order matters: curves and update expressions run first so every later expression this
	 * tick reads their results.
	 */
	private void step()
	{
		this.ages();

		for (ParticleDef.Curve curve : def.curves)
			curve.apply(this.scope);
		for (Molang.Node node : def.particleUpdate)
			node.eval(this.scope);

		// Since -this.roll is the current rotation, this sets the per-tick speed to a twentieth of
		// the gap between the expression's value and the current rotation.
		if (def.parametricRotation != null)
			this.angularVelocity = (def.parametricRotation.eval(this.scope) - -this.roll) / 20.0;
		else
		{
			// Works in degrees per second: 0 deg/tick, acceleration 40 and drag 0.5 give
			// acceleration 40 and drag 20, so the new speed is 0 + (40 - 20 - 0) / 20 = 1
			// deg/tick. A drag larger in size than the acceleration adds nothing.
			double acceleration = this.angularVelocity * 20.0 + def.rotationAcceleration.eval(this.scope);
			double drag = acceleration * def.rotationDrag.eval(this.scope);
			this.angularVelocity = this.angularVelocity + (Math.abs(drag) > Math.abs(acceleration)
				? 0.0 : acceleration - drag - this.angularVelocity * 20.0) / 20.0;
		}

		// Expiry is checked before motion, so the particle does not move on the tick it ends.
		if (this.age >= this.lifetime || def.kill.eval(this.scope) != 0f)
		{
			this.expire();
			return;
		}

		if (def.motion == ParticleDef.Motion.DYNAMIC)
		{
			// Acceleration is in blocks per second squared and velocity in blocks per tick;
			// velocity times 20 times drag is the drag deceleration, and dividing by 400 (20 ticks
			// squared) gives the per-tick change.
			double drag = 20.0 * def.drag.eval(this.scope);
			this.xd += (def.acceleration[0].eval(this.scope) - this.xd * drag) / 400.0;
			this.yd += (def.acceleration[1].eval(this.scope) - this.yd * drag) / 400.0;
			this.zd += (def.acceleration[2].eval(this.scope) - this.zd * drag) / 400.0;
		}
		else if (def.motion == ParticleDef.Motion.PARAMETRIC)
		{
			// Velocity is replaced with the whole gap to the target, so one move lands on the
			// offset unless collision cuts it short.
			Vec3 target = this.storm.toWorld(
					def.parametricOffset[0].eval(this.scope),
					def.parametricOffset[1].eval(this.scope),
					def.parametricOffset[2].eval(this.scope), true);
			this.xd = target.x - this.x;
			this.yd = target.y - this.y;
			this.zd = target.z - this.z;
		}

		this.oRoll = this.roll;
		this.roll = this.oRoll - (float) this.angularVelocity;

		// The motion-based direction only updates at or above the minimum speed in blocks per
		// second; with minSpeed 0.5 a move of 0.02 per tick (0.4 b/s) keeps the previous
		// direction.
		if (def.viewDirection != null)
			this.viewDirection = new Vec3(
					def.viewDirection[0].eval(this.scope),
					def.viewDirection[1].eval(this.scope),
					def.viewDirection[2].eval(this.scope)).normalize();
		else if (Math.sqrt(this.xd * this.xd + this.yd * this.yd + this.zd * this.zd) * 20.0 >= def.minSpeed)
			this.viewDirection = new Vec3(this.xd, this.yd, this.zd).normalize();

		// Previous position is saved before moving so draw can interpolate between the two ticks.
		this.xo = this.x;
		this.yo = this.y;
		this.zo = this.z;
		// Age is incremented before the timeline query, so that query covers the interval ending
		// at the new age; age 3 covers (0.10 s, 0.15 s].
		this.age++;
		this.move(this.xd, this.yd, this.zd);
		// Contact with terrain can expire the particle inside move; no timeline events fire after
		// that.
		if (this.removed)
			return;

		/** Timeline events fire inside the interval the particle just crossed; its start only counts on the first
		 * tick, so a stamp on a tick boundary fires once. */
		for (var event : def.particleTimeline.subMap((this.age - 1) / 20.0, this.age == 1, this.age / 20.0, true).entrySet())
			for (String name : event.getValue())
				this.storm.fire(name, this);
	}

	private void expire()
	{
		for (String event : def.particleExpiration)
			this.storm.fire(event, this);
		this.remove();
	}

	/**
	 * The removed flag guards the count so the emitter's particle total drops only once, however
	 * many paths call remove.
	 */
	@Override
	public void remove()
	{
		if (!this.removed)
			this.storm.particles--;
		super.remove();
	}

	@Override
	public void move(double dx, double dy, double dz)
	{
		// The radius is evaluated even when collision is off, because it also sets the minimum
		// bounding box size below.
		double radius = def.collisionRadius.eval(this.scope);
		if (def.collides && radius > 0.0 && def.collisionEnabled.eval(this.scope) != 0f
			&& (dx != 0.0 || dy != 0.0 || dz != 0.0))
		{
			Vec3 moved = this.collide(new Vec3(dx, dy, dz),
				AABB.ofSize(new Vec3(this.x, this.y, this.z), radius, radius, radius));
			if (this.removed)
				return;
			dx = moved.x;
			dy = moved.y;
			dz = moved.z;
		}
		this.x += dx;
		this.y += dy;
		this.z += dz;

		/** Ribbons extend past the particle itself, so their box is doubled and follows the emitter scale. */
		double size = Math.max(radius, Math.max(Math.abs(def.sizeX.eval(this.scope)),
			Math.abs(def.sizeY.eval(this.scope)))) * (def.ribbon != null ? 2.0 * this.storm.scale : 1.0);
		// The box is only refreshed after moving; collision uses its own box built from the
		// radius.
		this.setBoundingBox(AABB.ofSize(new Vec3(this.x, this.y, this.z), size, size, size));
	}

	/** Sweeps the move along each axis in turn: a blocked axis either bounces, reflecting the velocity along it,
	 * or stops, and collision drag then slows the whole velocity if nothing bounced. */
	private Vec3 collide(Vec3 intended, AABB box)
	{
		// No entity is passed, so only block shapes are gathered, over the whole span of the
		// intended move.
		Iterable<VoxelShape> columns = this.level.getBlockCollisions(null, box.expandTowards(intended));
		if (!columns.iterator().hasNext())
			return intended;
		// Expiring here removes the particle; move checks the removed flag and stops before
		// applying the returned move.
		if (def.expireOnContact)
		{
			this.expire();
			return intended;
		}

		double resilience = def.bounciness.eval(this.scope);
		double drag = def.collisionDrag.eval(this.scope);
		boolean bounced = false;
		boolean slowed = false;
		double dx = intended.x, dy = intended.y, dz = intended.z;
		AABB reach = box;

		/** Y goes first, then the larger horizontal component. */
		for (Direction.Axis axis : Math.abs(intended.x) < Math.abs(intended.z)
			? new Direction.Axis[] { Direction.Axis.Y, Direction.Axis.Z, Direction.Axis.X }
			: new Direction.Axis[] { Direction.Axis.Y, Direction.Axis.X, Direction.Axis.Z })
		{
			double move = switch (axis) { case X -> dx; case Y -> dy; default -> dz; };
			if (move == 0.0)
				continue;

			double allowed = Shapes.collide(axis, reach, columns, move);
			// An axis counts as blocked only when no movement at all remains along it; a shortened
			// move is kept and the velocity along it is untouched.
			if (allowed != 0.0)
			{
				reach = reach.move(axis == Direction.Axis.X ? allowed : 0.0,
					axis == Direction.Axis.Y ? allowed : 0.0,
					axis == Direction.Axis.Z ? allowed : 0.0);
				if (axis == Direction.Axis.X) dx = allowed;
				else if (axis == Direction.Axis.Y) dy = allowed;
				else dz = allowed;
				continue;
			}

			double rebound = 0.0;
			// A bounce needs a positive bounciness and a blocked move above STILL per tick; slower
			// contacts stop on that axis instead.
			if (resilience > 0.0 && Math.abs(move) > STILL)
			{
				// Example: a downward move of -0.2 with bounciness 0.5 gives 0.1 upward, used both
				// as the new velocity and as this tick's displacement.
				rebound = -resilience * move;
				bounced = true;
			}
			else if (drag > 0.0)
				slowed = true;
			// Velocity and displacement along the blocked axis are both replaced, so a stopped
			// axis gets 0 and a bounced one the rebound.
			if (axis == Direction.Axis.X) this.xd = rebound;
			else if (axis == Direction.Axis.Y) this.yd = rebound;
			else this.zd = rebound;
			if (axis == Direction.Axis.X) dx = rebound;
			else if (axis == Direction.Axis.Y) dy = rebound;
			else dz = rebound;
		}

		/** Drag slows a velocity colliding without bouncing, down to a full stop. A bouncing particle keeps the
		 * velocity its bounce set. */
		if (slowed && !bounced)
		{
			Vec3 velocity = new Vec3(this.xd, this.yd, this.zd);
			// Collision drag is in blocks per second: a speed of 0.1 per tick (2 b/s) with drag 3
			// stops outright, while with drag 1 it loses 0.05 per tick along its own direction and
			// ends at 0.05.
			if (velocity.length() * 20.0 < drag)
			{
				this.xd = this.yd = this.zd = 0.0;
				return Vec3.ZERO;
			}
			Vec3 drifting = velocity.subtract(velocity.normalize().scale(drag / 20.0));
			this.xd = drifting.x;
			this.yd = drifting.y;
			this.zd = drifting.z;
			return drifting;
		}

		// Unblocked axes keep their allowed move, blocked axes carry the rebound or zero.
		return new Vec3(dx, dy, dz);
	}

	@Override
	public void render(VertexConsumer consumer, Camera camera, float partialTick)
	{
		// Once any particle of the emitter fails, none of its particles draw again.
		if (this.storm.failed)
			return;
		try { this.draw(consumer, camera, partialTick); }
		catch (RuntimeException ex) { fail(ex); }
	}

	private void draw(VertexConsumer consumer, Camera camera, float partialTick)
	{
		/** Render expressions evaluate against the particle scope with the interpolated age. */
		this.ages();
		// Age is interpolated and capped at the lifetime; age 10 at partialTick 0.5 gives 10.5 /
		// 20 = 0.525 s.
		this.scope.set("particle_age", Math.min(this.age + partialTick, this.lifetime) / 20.0);

		for (ParticleDef.Curve curve : def.curves)
			curve.apply(this.scope);
		for (Molang.Node node : def.particleRender)
			node.eval(this.scope);

		Vec3 eye = camera.getPosition();
		// Coordinates are relative to the camera, which is the origin the vertices are written in.
		float x = (float) (Mth.lerp(partialTick, this.xo, this.x) - eye.x);
		float y = (float) (Mth.lerp(partialTick, this.yo, this.y) - eye.y);
		float z = (float) (Mth.lerp(partialTick, this.zo, this.z) - eye.z);
		Quaternionf rotation = this.rotation(camera, partialTick, x, y, z);

		/** Half extents of the quad, the sizes divided by 1.5. */
		float halfX = (float) def.sizeX.eval(this.scope) / 1.5f;
		float halfY = (float) def.sizeY.eval(this.scope) / 1.5f;
		Vector3f[] corners = {
			new Vector3f(+halfX, -halfY, 0f),
			new Vector3f(+halfX, +halfY, 0f),
			new Vector3f(-halfX, +halfY, 0f),
			new Vector3f(-halfX, -halfY, 0f)
		};
		for (Vector3f corner : corners)
			corner.rotate(rotation).add(x, y, z);

		// Depth bias pulls the quad toward the camera by scaling it about the eye: at distance 10
		// with bias 2 the corners scale by 0.8, and never below 0.1.
		if (def.depthBias > 0.0)
		{
			float dist = (float) Math.sqrt(x * x + y * y + z * z);
			float pull = Math.max(0.1f, (dist - (float) def.depthBias) / Math.max(dist, 0.001f));
			for (Vector3f corner : corners)
				corner.mul(pull);
		}

		/** Flipbook frames step the UV origin. */
		double u = def.u.eval(this.scope), v = def.v.eval(this.scope);
		double uw = def.uSize.eval(this.scope), vw = def.vSize.eval(this.scope);
		if (def.flipbook)
		{
			// frames is the highest frame index; maxFrame 8 gives indices 0 to 7.
			int frames = (int) def.maxFrame.eval(this.scope) - 1;
			int frame;
			// A stretched flipbook spreads the frames over the lifetime: age 10 of 20 with 7 as
			// highest index gives frame 3.
			if (def.stretch)
				frame = this.lifetime <= 0 ? 0 : (int) (this.age / (double) this.lifetime * frames);
			else
			{
				double time = this.age / 20.0 * def.fps.eval(this.scope);
				// Time is in frames: fps 10 at age 30 gives 15. A looping flipbook wraps with 15 %
				// 8 = 7; a non-looping one holds the last index once time reaches it.
				frame = !def.loop && time >= frames ? frames : frames <= 0 ? 0 : (int) (time % (frames + 1));
			}
			frame = Math.max(0, frame);
			u += frame * def.stepU.eval(this.scope);
			v += frame * def.stepV.eval(this.scope);
		}

		/** UVs are given in pixels of the effect texture and are projected into the atlas sprite's bounds. */
		float suvw = this.sprite.getU1() - this.sprite.getU0(), svvh = this.sprite.getV1() - this.sprite.getV0();
		// Example: u 16, size 16, texture width 64 maps to a quarter to a half of the sprite's
		// width.
		float u0 = (float) (u / def.textureWidth) * suvw + this.sprite.getU0();
		float u1 = (float) ((u + uw) / def.textureWidth) * suvw + this.sprite.getU0();
		float v0 = (float) (v / def.textureHeight) * svvh + this.sprite.getV0();
		float v1 = (float) ((v + vw) / def.textureHeight) * svvh + this.sprite.getV0();

		float red = 1f, green = 1f, blue = 1f, alpha = 1f;
		if (def.gradient != null)
		{
			double t = def.gradientInput.eval(this.scope);
			// The stops either side of the input are found; below the first stop or beyond the
			// last, the nearest end colour is used unblended.
			var a = def.gradient.floorEntry(t);
			var b = def.gradient.ceilingEntry(t);
			float[] ca = a == null ? b.getValue() : a.getValue();
			float[] cb = b == null ? ca : b.getValue();
			// The blend factor is the input's share of the gap between stops; stops at 0 and 1
			// with input 0.25 give 0.25.
			float f = a == null || b == null || b.getKey().equals(a.getKey())
				? 0f : (float) ((t - a.getKey()) / (b.getKey() - a.getKey()));
			red = Mth.lerp(f, ca[0], cb[0]);
			green = Mth.lerp(f, ca[1], cb[1]);
			blue = Mth.lerp(f, ca[2], cb[2]);
			alpha = Mth.lerp(f, ca[3], cb[3]);
		}
		else if (def.tint != null)
		{
			red = (float) def.tint[0].eval(this.scope);
			green = (float) def.tint[1].eval(this.scope);
			blue = (float) def.tint[2].eval(this.scope);
			alpha = (float) def.tint[3].eval(this.scope);
		}
		// Clamping applies to gradient, tint and the white default alike, so expressions can
		// overshoot safely within the colour range.
		red = Mth.clamp(red, 0f, 1f);
		green = Mth.clamp(green, 0f, 1f);
		blue = Mth.clamp(blue, 0f, 1f);
		alpha = Mth.clamp(alpha, 0f, 1f);

		// Unlit particles use a fixed packed light value instead of sampling the world.
		int light = def.lighting ? this.getLightColor(partialTick) : 0xF000F0;

		// A ribbon replaces the quad entirely but reuses the UV bounds, colour and light computed
		// above.
		if (def.ribbon != null)
		{
			this.ribbon(consumer, camera, partialTick, u0, u1, v0, v1, red, green, blue, alpha, light);
			return;
		}

		/** Vertices lead with position, then uv, color and light, the order of the particle vertex format. */
		consumer.addVertex(corners[0].x, corners[0].y, corners[0].z).setUv(u1, v1)
			.setColor(red, green, blue, alpha).setLight(light);
		consumer.addVertex(corners[1].x, corners[1].y, corners[1].z).setUv(u1, v0)
			.setColor(red, green, blue, alpha).setLight(light);
		consumer.addVertex(corners[2].x, corners[2].y, corners[2].z).setUv(u0, v0)
			.setColor(red, green, blue, alpha).setLight(light);
		consumer.addVertex(corners[3].x, corners[3].y, corners[3].z).setUv(u0, v1)
			.setColor(red, green, blue, alpha).setLight(light);
	}

	/** Draws the particle as a ribbon: quads between successive sampled points, widened across the trail and the
	 * view line. Points are placed by the emitter rotation and, if scaled, the emitter scale. */
	private void ribbon(VertexConsumer consumer, Camera camera, float partialTick,
		float u0, float u1, float v0, float v1, float red, float green, float blue, float alpha, int light)
	{
		ParticleDef.Ribbon ribbon = def.ribbon;
		int n = ribbon.points;
		Vec3 eye = camera.getPosition();
		double lx = Mth.lerp(partialTick, this.xo, this.x) - eye.x;
		double ly = Mth.lerp(partialTick, this.yo, this.y) - eye.y;
		double lz = Mth.lerp(partialTick, this.zo, this.z) - eye.z;

		Vector3f[] position = new Vector3f[n];
		float[] width = new float[n];
		float[] shade = new float[n];
		for (int i = 0; i < n; i++)
		{
			// ribbon_t runs from 0 at the first point to 1 at the last; 5 points give 0, 0.25,
			// 0.5, 0.75 and 1.
			this.scope.set("ribbon_t", i / (double) (n - 1));
			position[i] = this.local(ribbon.position).add((float) lx, (float) ly, (float) lz);
			// Width is sampled per point while ribbon_t is set, so it can vary along the trail.
			width[i] = (float) ribbon.width.eval(this.scope) * (ribbon.scaled ? (float) this.storm.scale : 1f);
			shade[i] = Mth.clamp((float) ribbon.alpha.eval(this.scope), 0f, 1f);
		}
		Vector3f center = this.local(ribbon.center).add((float) lx, (float) ly, (float) lz);
		float backFade = Mth.clamp((float) ribbon.backAlpha.eval(this.scope), 0f, 1f);

		/** The sweep axis is perpendicular to the trail, estimated from the neighbours, and to the view line to the
		 * point. */
		Vector3f[] sweep = new Vector3f[n];
		for (int i = 0; i < n; i++)
		{
			// The trail direction is a central difference, one-sided at the two ends.
			Vector3f along = new Vector3f(position[Math.min(n - 1, i + 1)])
				.sub(position[Math.max(0, i - 1)]);
			Vector3f facing = along.cross(new Vector3f(position[i]), new Vector3f());
			float length = facing.length();
			// Crossing with the camera-relative position makes the sweep perpendicular to the view
			// line; its length is half the width, and a degenerate cross product collapses the
			// ribbon edge to a point.
			sweep[i] = length < 1.0e-6f ? new Vector3f()
				: facing.mul(width[i] * 0.5f / length);
		}

		/** A segment is front facing when its midpoint, seen from the emitter center, lies on the camera's side.
		 * Side 1 draws only front segments and side 2 only back ones; back segments fade by the back alpha, and
		 * nearly transparent segments are skipped. */
		Vector3f toCenter = new Vector3f(center).negate();
		for (int i = 0; i < n - 1; i++)
		{
			Vector3f mid = new Vector3f(position[i]).add(position[i + 1]).mul(0.5f).sub(center);
			// The camera sits at the origin, so toCenter points from the emitter center to the
			// eye.
			boolean facing = mid.dot(toCenter) >= 0f;
			if (ribbon.side == 1 && !facing || ribbon.side == 2 && facing)
				continue;

			float a = alpha * shade[i] * (facing ? 1f : backFade);
			float b = alpha * shade[i + 1] * (facing ? 1f : backFade);
			// Both ends must be nearly transparent for a segment to be skipped.
			if (a <= 0.002f && b <= 0.002f)
				continue;

			// The horizontal texture range is spread evenly along the trail, with v0 on the plus
			// side of the sweep and v1 on the minus side.
			float s0 = Mth.lerp(i / (float) (n - 1), u0, u1);
			float s1 = Mth.lerp((i + 1) / (float) (n - 1), u0, u1);
			consumer.addVertex(position[i].x + sweep[i].x, position[i].y + sweep[i].y, position[i].z + sweep[i].z)
				.setUv(s0, v0).setColor(red, green, blue, a).setLight(light);
			consumer.addVertex(position[i].x - sweep[i].x, position[i].y - sweep[i].y, position[i].z - sweep[i].z)
				.setUv(s0, v1).setColor(red, green, blue, a).setLight(light);
			consumer.addVertex(position[i + 1].x - sweep[i + 1].x, position[i + 1].y - sweep[i + 1].y,
				position[i + 1].z - sweep[i + 1].z).setUv(s1, v1).setColor(red, green, blue, b).setLight(light);
			consumer.addVertex(position[i + 1].x + sweep[i + 1].x, position[i + 1].y + sweep[i + 1].y,
				position[i + 1].z + sweep[i + 1].z).setUv(s1, v0).setColor(red, green, blue, b).setLight(light);
		}
	}

	/**
	 * Turns a three-expression vector into a camera-independent offset by the emitter scale, when
	 * the ribbon is scaled, and the emitter rotation. It reads def.ribbon, so it serves only
	 * ribbon drawing.
	 */
	private Vector3f local(Molang.Node[] vector)
	{
		Vector3d point = new Vector3d(vector[0].eval(this.scope), vector[1].eval(this.scope), vector[2].eval(this.scope));
		if (def.ribbon.scaled)
			point.mul(this.storm.scale);
		this.storm.rotation.transform(point);
		return new Vector3f((float) point.x, (float) point.y, (float) point.z);
	}

	/** Orientation of the quad for the definition's facing mode, rolled by the interpolated roll. */
	private Quaternionf rotation(Camera camera, float partialTick, float x, float y, float z)
	{
		// Roll is in degrees; a zero roll skips interpolation.
		float roll = this.roll == 0f ? 0f : Mth.lerp(partialTick, this.oRoll, this.roll);
		return switch (def.camera)
		{
			// Takes the camera's full rotation, so the quad always faces the screen.
			case ROTATE_XYZ -> new Quaternionf(camera.rotation()).mul(Axis.ZP.rotationDegrees(roll));
			// Follows only the camera's yaw, keeping the quad upright.
			case ROTATE_Y -> Axis.YP.rotationDegrees(-camera.getYRot())
				.mul(Axis.ZP.rotationDegrees(roll)).mul(Axis.YP.rotationDegrees(180f));
			case LOOKAT_XYZ -> new Quaternionf()
				.mul(Axis.YP.rotationDegrees(-camera.getYRot() - 180f))
				.mul(Axis.XP.rotationDegrees(camera.getXRot()))
				.mul(Axis.ZP.rotationDegrees(roll));
			// Turns only about the vertical axis, toward the camera's yaw.
			case LOOKAT_Y -> Axis.YP.rotationDegrees(-camera.getYRot() + 180f)
				.mul(Axis.ZP.rotationDegrees(roll));
			// Emitter facing modes start from the emitter's orientation and turn the quad 180
			// degrees about Y before any further turn.
			case EMITTER_XY -> new Quaternionf(this.storm.orientation)
				.mul(Axis.YP.rotationDegrees(180f)).mul(Axis.ZP.rotationDegrees(roll));
			// The extra -90 degrees about X lays the quad flat in the emitter's XZ plane.
			case EMITTER_XZ -> new Quaternionf(this.storm.orientation)
				.mul(Axis.YP.rotationDegrees(180f)).mul(Axis.XP.rotationDegrees(-90f))
				.mul(Axis.ZP.rotationDegrees(roll));
			// Two Y turns make 270 degrees, standing the quad in the emitter's YZ plane.
			case EMITTER_YZ -> new Quaternionf(this.storm.orientation)
				.mul(Axis.YP.rotationDegrees(180f)).mul(Axis.YP.rotationDegrees(90f))
				.mul(Axis.ZP.rotationDegrees(roll));
			case DIRECTION_X ->
			{
				// Yaw and pitch are recovered from the view direction; a zero direction gives 0
				// for both.
				float yaw = (float) Math.atan2(this.viewDirection.x, this.viewDirection.z);
				float pitch = (float) Math.atan2(this.viewDirection.y,
					Math.sqrt(this.viewDirection.x * this.viewDirection.x + this.viewDirection.z * this.viewDirection.z));
				// Maps the quad's x axis onto the view direction; roll is not applied in the
				// direction modes.
				yield new Quaternionf().rotateY(yaw - Mth.HALF_PI).rotateZ(pitch);
			}
			case DIRECTION_Y ->
			{
				float yaw = (float) Math.atan2(this.viewDirection.x, this.viewDirection.z);
				float pitch = (float) Math.atan2(this.viewDirection.y,
					Math.sqrt(this.viewDirection.x * this.viewDirection.x + this.viewDirection.z * this.viewDirection.z));
				// Maps the quad's y axis onto the view direction.
				yield new Quaternionf().rotateY(yaw).rotateX(Mth.HALF_PI - pitch);
			}
			case DIRECTION_Z ->
			{
				float yaw = (float) Math.atan2(this.viewDirection.x, this.viewDirection.z);
				float pitch = (float) Math.atan2(this.viewDirection.y,
					Math.sqrt(this.viewDirection.x * this.viewDirection.x + this.viewDirection.z * this.viewDirection.z));
				// Maps the quad's normal onto the view direction.
				yield new Quaternionf().rotateY(yaw).rotateX(-pitch);
			}
			case LOOKAT_DIRECTION ->
			{
				/** The quad's x axis runs along the view direction, and the quad turns about it toward the camera. */
				Vector3f direction = new Vector3f((float) this.viewDirection.x, (float) this.viewDirection.y,
					(float) this.viewDirection.z);
				/** Without a direction the particle faces the camera. */
				if (direction.lengthSquared() < 1.0e-8f)
					yield new Quaternionf(camera.rotation()).mul(Axis.ZP.rotationDegrees(roll));
				/** Axis perpendicular to both the view line and the direction; the quad's up is turned onto it,
				 * so the quad lies along the direction while facing the camera as far as it can. */
				Vector3f toward = new Vector3f(x, y, z);
				AxisAngle4f swing = new AxisAngle4f();
				new Quaternionf().rotationTo(toward, new Vector3f(toward).add(direction)).get(swing);
				Vector3f axis = new Vector3f(swing.x, swing.y, swing.z);
				Quaternionf spin = new Quaternionf().rotationTo(new Vector3f(1f, 0f, 0f), direction);
				Vector3f upward = new Vector3f(0f, 1f, 0f).rotate(spin);
				if (axis.lengthSquared() > 1.0e-8f)
					spin.premul(new Quaternionf().rotationTo(upward, axis));
				/** Roll about the quad normal, then flip the quad over about its length. */
				yield spin.mul(Axis.ZP.rotationDegrees(roll)).mul(Axis.XP.rotationDegrees(180f));
			}
		};
	}

	/** Particle sheet drawn with alpha blending, or additively for glows. */
	private static ParticleRenderType sheet(String name, boolean additive)
	{
		// Both sheets share the particle atlas and quad layout and differ only in blend function.
		return new ParticleRenderType()
		{
			@Override
			public BufferBuilder begin(Tesselator tesselator, TextureManager textureManager)
			{
				// Depth writes are off so overlapping translucent particles do not hide each
				// other.
				RenderSystem.depthMask(false);
				RenderSystem.setShaderTexture(0, TextureAtlas.LOCATION_PARTICLES);
				RenderSystem.enableBlend();
				// Additive mode adds source colour weighted by alpha, so overlaps brighten.
				if (additive)
					RenderSystem.blendFunc(
						GlStateManager.SourceFactor.SRC_ALPHA,
						GlStateManager.DestFactor.ONE);
				else
					RenderSystem.defaultBlendFunc();
				return tesselator.begin(VertexFormat.Mode.QUADS,
					DefaultVertexFormat.PARTICLE);
			}

			@Override
			public String toString() { return name; }
		};
	}

	/**
	 * Created once and shared, so every particle of a kind lands in the same sheet batch.
	 */
	static final ParticleRenderType BLEND = sheet("IROCHI_BLEND", false);
	static final ParticleRenderType ADDITIVE = sheet("IROCHI_ADDITIVE", true);

	@Override
	public ParticleRenderType getRenderType()
	{
		// Additive takes priority over opaque; opaque particles use the game's translucent sheet,
		// and all others use the alpha-blended one.
		return def.additive ? ADDITIVE : def.opaque ? ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT : BLEND;
	}
}
