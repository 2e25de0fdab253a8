package local.irochibattle.client.fx;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.blaze3d.vertex.VertexSorting;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.PostChain;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.joml.Matrix4f;
import org.joml.Matrix4fStack;
import org.joml.Vector3f;
import org.joml.Vector4f;

/**
 * Temporary client-side screen effects: textured overlays and solid flashes over the GUI,
 * full-screen dims over the world, camera shake and a post-processing ripple. Every effect
 * uses a fade-in/hold/fade-out envelope measured in seconds.
 */
public final class ScreenFx {
    /**
     * Private constructor. All state is static and shared by the public entry points and by the
     * event listeners that register() attaches.
     */
    private ScreenFx() {
    }

    /** One temporary overlay, flash or dim. */
    private record Layer(ResourceLocation texture, float r, float g, float b, float alpha, long start, float in, float hold, float out,
                         float spin, float zoomFrom, float zoomTo, boolean additive) {
        /**
         * Total lifetime in seconds. tick() drops a layer once its age passes this plus one tick
         * (0.05 s).
         */
        float length() {
            return in + hold + out;
        }

        /** Envelope at age seconds: 0 before start, ramps up, holds, then eases out. */
        float strength(float age) {
            // Example with alpha 0.8, in 0.5, hold 1, out 1: age 0.25 gives 0.4, age 1.0 gives
            // 0.8, age 2.0 gives p 0.5 and so 0.8 × 0.25 = 0.2, and age 2.5 or later gives 0.
            if (age < 0.0F) {
                return 0.0F;
            }
            if (age < in) {
                // A zero fade-in jumps straight to full alpha instead of dividing by zero.
                return alpha * (in <= 0.0F ? 1.0F : age / in);
            }
            if (age < in + hold) {
                return alpha;
            }
            // The 0.001 floor keeps a zero fade-out from dividing by zero. The squared falloff
            // drops quickly at first and then tails off toward zero.
            float p = Mth.clamp((age - in - hold) / Math.max(0.001F, out), 0.0F, 1.0F);
            return alpha * (1.0F - p) * (1.0F - p);
        }
    }

    /**
     * Overlays and flashes drawn over the GUI. Textured and solid entries share this list and are
     * told apart only by a null texture.
     */
    private static final List<Layer> LAYERS = new ArrayList<>();
    /**
     * Tick counter that every effect stamps as its start. Ages are computed as (ticks + partial
     * tick − start) / 20, which is seconds at 20 ticks per second. It advances only in tick().
     */
    private static long ticks;
    /**
     * Active shakes. The strongest one at the current moment sets the amplitude; shakes are never
     * summed.
     */
    private static final List<Shake> SHAKES = new ArrayList<>();

    /** A camera shake with the shared envelope. */
    private record Shake(float strength, long start, float in, float hold, float out) {
        /**
         * Same envelope as Layer.strength, scaled by the clamped strength instead of an alpha.
         */
        float now(float age) {
            if (age < 0.0F) {
                return 0.0F;
            }
            if (age < in) {
                return strength * (in <= 0.0F ? 1.0F : age / in);
            }
            if (age < in + hold) {
                return strength;
            }
            float p = Mth.clamp((age - in - hold) / Math.max(0.001F, out), 0.0F, 1.0F);
            return strength * (1.0F - p) * (1.0F - p);
        }
    }

    /** Screen-space ripple (shaders/post/water_ripple.json). The anchor is projected to the
     *  screen each frame, so it works from any angle. */
    private static final List<Ripple> RIPPLES = new ArrayList<>();

    /**
     * Holds the entities rather than a fixed position, so the anchor follows the owner and the
     * target every frame.
     */
    private record Ripple(Entity user, Entity target, float upW, float up, float aheadW, float radiusW, float strength,
                          long start, float in, float hold, float out) {
        /**
         * Same envelope shape as the other effects, peaking at strength.
         */
        float now(float age) {
            if (age < 0.0F) {
                return 0.0F;
            }
            if (age < in) {
                return strength * (in <= 0.0F ? 1.0F : age / in);
            }
            if (age < in + hold) {
                return strength;
            }
            float p = Mth.clamp((age - in - hold) / Math.max(0.001F, out), 0.0F, 1.0F);
            return strength * (1.0F - p) * (1.0F - p);
        }
    }

    /**
     * HIGHEST priority runs the GUI overlay listener ahead of other listeners on the pre-GUI
     * event. The level and camera listeners use default priority.
     */
    public static void register() {
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, ScreenFx::render);
        NeoForge.EVENT_BUS.addListener(ScreenFx::renderLevel);
        NeoForge.EVENT_BUS.addListener(ScreenFx::shakeCamera);
        NeoForge.EVENT_BUS.addListener((ClientPlayerNetworkEvent.LoggingOut event) -> clear());
    }

    /**
     * Camera shake - a smooth sine rumble of the camera view angles (no per-frame random
     * jitter), driven off the tick clock plus partial tick.
     */
    public static void shake(float strength, float in, float hold, float out) {
        // Strength is clamped to 0..6. Because the sine weights below sum to 1, it is the largest
        // offset in degrees added to yaw or pitch.
        SHAKES.add(new Shake(Mth.clamp(strength, 0.0F, 6.0F), ticks, in, hold, out));
    }

    private static void shakeCamera(ViewportEvent.ComputeCameraAngles e) {
        if (SHAKES.isEmpty()) {
            return;
        }
        // Ticks plus partial tick give a continuous clock, so the sines advance smoothly between
        // ticks.
        float t = ticks + (float) e.getPartialTick();
        float peak = 0.0F;
        for (Shake s : SHAKES) {
            // Dividing by 20 turns the tick age into seconds for the envelope.
            peak = Math.max(peak, s.now((t - s.start) / 20.0F));
        }
        // Below 0.01 the offset would not be visible, so the camera angles are left untouched.
        if (peak <= 0.01F) {
            return;
        }
        // Two different base rates, along with the phase offsets below, keep yaw, pitch and roll
        // from moving in lockstep.
        float a = t * 2.3F;
        float b = t * 3.1F;
        e.setYaw(e.getYaw() + peak * (0.6F * Mth.sin(a) + 0.4F * Mth.sin(b * 1.7F + 1.3F)));
        e.setPitch(e.getPitch() + peak * (0.6F * Mth.sin(b + 0.7F) + 0.4F * Mth.sin(a * 1.9F + 2.1F)));
        // Roll gets half the peak amplitude, on a single sine.
        e.setRoll(e.getRoll() + peak * 0.5F * Mth.sin(a * 1.3F + 0.4F));
    }

    // Caches so the shader chain is built once, not per frame.
    private static PostChain rippleChain;
    /**
     * Set after the chain fails to load or resize. From then on, ripples are skipped instead of
     * retrying the load every frame.
     */
    private static boolean rippleBroken;
    /**
     * -1 never matches a real size, so the first use always resizes the chain to the main target.
     */
    private static int chainWidth = -1;
    private static int chainHeight = -1;

    /** Fire a ripple at an entity-anchored point: `upW` body widths plus `up` blocks up, `aheadW`
     *  body widths toward the target (or facing, if no target), `radiusW` body widths of radius. */
    public static void ripple(Entity owner, Entity target, float upW, float up, float aheadW, float radiusW, float strength, float in, float hold, float out) {
        // Strength is clamped to 0..2 before it reaches the Strength uniform.
        RIPPLES.add(new Ripple(owner, target, upW, up, aheadW, radiusW, Mth.clamp(strength, 0.0F, 2.0F), ticks, in, hold, out));
    }

    /** Full-screen dims over the world: `alpha` is used after the sky pass, `zoomFrom` after the
     *  block-entity pass. */
    private static final List<Layer> DIMS = new ArrayList<>();

    public static void dim(int rgb, float alpha, float zoomFrom, float in, float hold, float out) {
        // Unpacks 0xRRGGBB into 0..1 channels: 0xFF8000 gives r 1, g about 0.502 and b 0. zoomFrom
        // is stored as the block-entity pass opacity and clamped to 0..1 like alpha.
        DIMS.add(new Layer(null, ((rgb >> 16) & 0xFF) / 255.0F, ((rgb >> 8) & 0xFF) / 255.0F, (rgb & 0xFF) / 255.0F,
            Mth.clamp(alpha, 0.0F, 1.0F), ticks, in, hold, out, 0.0F, Mth.clamp(zoomFrom, 0.0F, 1.0F), 0.0F, false));
    }

    /** Draws the ripple after the level, and the strongest dim as a translucent full-screen quad
     *  after the sky and after block entities. */
    private static void renderLevel(RenderLevelStageEvent event) {
        // Ripples render after the whole level. The empty-dims check comes later, so having no
        // dims never blocks a ripple.
        if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_LEVEL) {
            if (!RIPPLES.isEmpty()) {
                renderRipple(event);
            }
            return;
        }
        if (DIMS.isEmpty()) {
            return;
        }
        RenderLevelStageEvent.Stage stage = event.getStage();
        boolean afterSky = stage == RenderLevelStageEvent.Stage.AFTER_SKY;
        // Only the sky and block-entity stages draw a dim; every other stage returns here.
        if (!afterSky && stage != RenderLevelStageEvent.Stage.AFTER_BLOCK_ENTITIES) {
            return;
        }
        float age = ticks + event.getPartialTick().getGameTimeDeltaPartialTick(false);
        float best = 0.0F;
        float fr = 0.0F;
        float fg = 0.0F;
        float fb = 0.0F;
        for (Layer d : DIMS) {
            // Dividing by alpha normalizes the envelope to 0..1, so each pass can scale it by its
            // own opacity. With alpha 0.5 and zoomFrom 0.2 during the hold, the sky pass gets 0.5
            // and the block-entity pass gets 0.2.
            float s = d.strength((age - d.start) / 20.0F) / Math.max(0.001F, d.alpha);
            float contribution = (afterSky ? d.alpha : d.zoomFrom) * s;
            // Only the largest contribution is drawn, in that dim's color. Overlapping dims do not
            // stack.
            if (contribution > best) {
                best = contribution;
                fr = d.r;
                fg = d.g;
                fb = d.b;
            }
        }
        if (best <= 0.003F) {
            return;
        }
        // With identity projection and model-view matrices, the quad's corners at ±1 are clip
        // coordinates that cover the whole viewport.
        RenderSystem.backupProjectionMatrix();
        RenderSystem.setProjectionMatrix(new Matrix4f(), VertexSorting.ORTHOGRAPHIC_Z);
        Matrix4fStack mv = RenderSystem.getModelViewStack();
        mv.pushMatrix();
        mv.identity();
        RenderSystem.applyModelViewMatrix();
        // Depth test and depth writes are off, so the quad lies over everything already drawn and
        // leaves the depth buffer unchanged for later geometry.
        RenderSystem.disableDepthTest();
        RenderSystem.depthMask(false);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShader(GameRenderer::getPositionColorShader);
        var buf = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_COLOR);
        buf.addVertex(-1.0F, -1.0F, 0.0F).setColor(fr, fg, fb, best);
        buf.addVertex(1.0F, -1.0F, 0.0F).setColor(fr, fg, fb, best);
        buf.addVertex(1.0F, 1.0F, 0.0F).setColor(fr, fg, fb, best);
        buf.addVertex(-1.0F, 1.0F, 0.0F).setColor(fr, fg, fb, best);
        BufferUploader.drawWithShader(buf.buildOrThrow());
        // Restores the matrices and depth state set up above, then turns blending off.
        mv.popMatrix();
        RenderSystem.applyModelViewMatrix();
        RenderSystem.restoreProjectionMatrix();
        RenderSystem.depthMask(true);
        RenderSystem.enableDepthTest();
        RenderSystem.disableBlend();
    }

    /** Apply the water-ring post chain, centered on the projected anchor, at the envelope
     *  strength of the strongest live ripple. */
    private static void renderRipple(RenderLevelStageEvent event) {
        float age = ticks + event.getPartialTick().getGameTimeDeltaPartialTick(false);
        Ripple best = null;
        float bestStrength = 0.0F;
        // Only the single strongest ripple is rendered each frame.
        for (Ripple r : RIPPLES) {
            float s = r.now((age - r.start) / 20.0F);
            if (s > bestStrength) {
                bestStrength = s;
                best = r;
            }
        }
        // Once rippleBroken is set, every ripple returns here without drawing.
        if (best == null || bestStrength <= 0.003F || rippleBroken) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        Entity owner = best.user;
        // g is the owner's width unit, clamped to 0.9..3.6. It scales upW, aheadW and radiusW.
        float g = (float) Mth.clamp(Fx.body(owner).getXsize() * Fx.grown(owner), 0.9, 3.6);
        Vec3 root = Fx.locate(owner, List.of("root"));
        Vec3 horizontal;
        if (best.target != null) {
            horizontal = new Vec3(best.target.getX() - owner.getX(), 0.0, best.target.getZ() - owner.getZ());
        } else {
            horizontal = Vec3.directionFromRotation(0.0F, owner.getYRot());
        }
        // A target straight above or below the owner leaves a near-zero horizontal vector that
        // cannot be normalized, so the ahead offset is dropped in that case.
        Vec3 ahead = horizontal.lengthSqr() < 1.0E-6 ? Vec3.ZERO : horizontal.normalize();
        // Example with g 2, upW 0.5, up 1 and aheadW 1: the anchor sits 2 blocks above the root
        // point and 2 blocks toward the target.
        Vec3 anchor = root.add(0.0, best.upW * g + best.up, 0.0).add(ahead.scale(best.aheadW * g));
        Camera cam = event.getCamera();
        // Offset the anchor along the camera's up vector to find a point on the ring's rim.
        Vector3f up3 = cam.getUpVector();
        // The rim point is one world radius from the anchor along camera-up. Its projected
        // distance from the center gives the on-screen radius at the anchor's depth.
        float r = best.radiusW * g;
        float[] center = project(event, cam, anchor);
        float[] rimPoint = project(event, cam, anchor.add(up3.x() * r, up3.y() * r, up3.z() * r));
        // If either point is behind the camera, the ripple is skipped for this frame.
        if (center == null || rimPoint == null) {
            return;
        }
        // Screen-space radius, with the horizontal distance corrected for the aspect ratio.
        RenderTarget main = mc.getMainRenderTarget();
        // Screen UV units differ per axis, so x is scaled by width/height to keep the radius
        // round. At 1920×1080 the aspect is about 1.78. Math.max keeps a zero height from dividing
        // by zero.
        float aspect = (float) main.width / Math.max(1, main.height);
        float radius = (float) Math.hypot((rimPoint[0] - center[0]) * aspect, rimPoint[1] - center[1]);
        try {
            // The chain is built once, on first use, and then kept.
            if (rippleChain == null) {
                rippleChain = new PostChain(mc.getTextureManager(), mc.getResourceManager(), main,
                    ResourceLocation.fromNamespaceAndPath("irochibattle", "shaders/post/water_ripple.json"));
            }
            // The chain is resized only when the main target's size changes.
            if (main.width != chainWidth || main.height != chainHeight) {
                rippleChain.resize(main.width, main.height);
                chainWidth = main.width;
                chainHeight = main.height;
            }
        } catch (Exception e) {
            rippleBroken = true;
            Fx.PROBLEMS.add("screen_ripple: " + e);
            return;
        }
        // The center is in 0..1 screen UV from project, and Clock is the age in seconds.
        rippleChain.setUniform("CenterX", center[0]);
        rippleChain.setUniform("CenterY", center[1]);
        rippleChain.setUniform("Radius", radius);
        rippleChain.setUniform("Strength", bestStrength);
        rippleChain.setUniform("Clock", age / 20.0F);
        rippleChain.process(event.getPartialTick().getGameTimeDeltaTicks());
        // Rebinds the main target for writing after the chain runs, so later drawing in this frame
        // goes to it.
        main.bindWrite(false);
    }

    /** World point -> screen UV (0..1), through the camera-relative matrices of the stage;
     *  null when the point is behind the camera. */
    private static float[] project(RenderLevelStageEvent event, Camera cam, Vec3 world) {
        Vec3 c = cam.getPosition();
        // The position is made relative to the camera because the stage matrices are
        // camera-relative. Raw world coordinates would be offset by the camera position.
        Vector4f p = new Vector4f((float) (world.x - c.x), (float) (world.y - c.y), (float) (world.z - c.z), 1.0F);
        event.getModelViewMatrix().transform(p);
        event.getProjectionMatrix().transform(p);
        // A w at or below 0.05 means the point is behind or nearly on the camera plane, where
        // dividing by w would flip the point or blow up.
        if (p.w <= 0.05F) {
            return null;
        }
        // The perspective divide gives NDC in -1..1, which is mapped to 0..1; a point at the
        // screen center gives 0.5, 0.5.
        return new float[]{p.x / p.w * 0.5F + 0.5F, p.y / p.w * 0.5F + 0.5F};
    }

    /** Solid-color full-screen flash with the shared envelope (no texture needed). */
    public static void flash(int rgb, float alpha, float in, float hold, float out) {
        // No spin and a zoom of 1. Only the null texture matters, because render draws untextured
        // layers as plain fills.
        LAYERS.add(new Layer(null, ((rgb >> 16) & 0xFF) / 255.0F, ((rgb >> 8) & 0xFF) / 255.0F, (rgb & 0xFF) / 255.0F,
            Mth.clamp(alpha, 0.0F, 1.0F), ticks, in, hold, out, 0.0F, 1.0F, 1.0F, false));
    }

    /**
     * Show a textured screen-space overlay, tinted, spinning and zooming over its lifetime.
     */
    public static void overlay(ResourceLocation texture, int rgb, float alpha, float in, float hold, float out, float spin, float zoomFrom, float zoomTo, boolean additive) {
        LAYERS.add(new Layer(texture, ((rgb >> 16) & 0xFF) / 255.0F, ((rgb >> 8) & 0xFF) / 255.0F, (rgb & 0xFF) / 255.0F,
            Mth.clamp(alpha, 0.0F, 1.0F), ticks, in, hold, out, spin, zoomFrom, zoomTo, additive));
    }

    /**
     * Drops every effect at once. The cached ripple chain and its failure flag are kept.
     */
    public static void clear() {
        LAYERS.clear();
        DIMS.clear();
        RIPPLES.clear();
        SHAKES.clear();
    }

    static void tick() {
        // Expiry waits an extra 0.05 s, one tick, so the fade-out reaches zero before removal.
        ticks++;
        LAYERS.removeIf(l -> (ticks - l.start) / 20.0F > l.length() + 0.05F);
        DIMS.removeIf(l -> (ticks - l.start) / 20.0F > l.length() + 0.05F);
        SHAKES.removeIf(s -> (ticks - s.start) / 20.0F > s.in + s.hold + s.out + 0.05F);
        // Ripples are also dropped when their owner entity is removed, since the anchor is read
        // from that entity every frame.
        RIPPLES.removeIf(r -> (ticks - r.start) / 20.0F > r.in + r.hold + r.out + 0.05F || r.user.isRemoved());
    }

    private static void render(RenderGuiEvent.Pre event) {
        if (LAYERS.isEmpty()) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        // Nothing is drawn without a level, or when the GUI is hidden while a screen is open.
        if (mc.level == null || (mc.options.hideGui && mc.screen != null)) {
            return;
        }
        GuiGraphics g = event.getGuiGraphics();
        float age = ticks + event.getPartialTick().getGameTimeDeltaPartialTick(false);
        int sw = g.guiWidth();
        int sh = g.guiHeight();
        // Texture layers first, solid flashes last - so a full-screen tint washes over the
        // textured layers instead of disappearing under them.
        for (Layer layer : LAYERS) {
            if (layer.texture != null) {
                drawOverlay(g, layer, (age - layer.start) / 20.0F, sw, sh);
            }
        }
        for (Layer layer : LAYERS) {
            if (layer.texture != null) {
                continue;
            }
            float strength = layer.strength((age - layer.start) / 20.0F);
            if (strength <= 0.003F) {
                continue;
            }
            // Packs ARGB for fill: strength 0.5 becomes alpha 128 in the top byte, followed by the
            // rounded color channels.
            g.fill(0, 0, sw, sh, (Math.round(strength * 255.0F) << 24) | (Math.round(layer.r * 255.0F) << 16)
                | (Math.round(layer.g * 255.0F) << 8) | Math.round(layer.b * 255.0F));
        }
        // Flushes the batched fills before the rest of the GUI draws.
        g.flush();
    }

    private static void drawOverlay(GuiGraphics g, Layer layer, float age, int sw, int sh) {
        float strength = layer.strength(age);
        if (strength <= 0.003F) {
            return;
        }
        float span = Math.max(0.001F, layer.length());
        // Zoom moves linearly from zoomFrom to zoomTo over the whole lifetime, not just over the
        // hold.
        float p = Mth.clamp(age / span, 0.0F, 1.0F);
        float zoom = layer.zoomFrom + (layer.zoomTo - layer.zoomFrom) * p;
        // Overscan so a spinning/zooming picture covers the whole screen.
        int size = Math.round(Math.max(sw, sh) * 1.45F * zoom);
        // Flushes earlier batched draws so the blend and shader color set next apply only to this
        // overlay.
        g.flush();
        RenderSystem.enableBlend();
        if (layer.additive) {
            // Add onto what is already on screen.
            RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE);
        } else {
            RenderSystem.defaultBlendFunc();
        }
        // The tint and envelope strength are carried by the shader color, so the texture itself
        // needs no alpha change.
        RenderSystem.setShaderColor(layer.r, layer.g, layer.b, strength);
        g.pose().pushPose();
        g.pose().translate(sw / 2.0F, sh / 2.0F, 0.0F);
        // spin is in degrees per second, because age is in seconds.
        g.pose().mulPose(Axis.ZP.rotationDegrees(layer.spin * age));
        // UV 0..1 on a texture size of 1 maps the whole image once onto the size×size square
        // centered on the screen.
        g.blit(layer.texture, -size / 2, -size / 2, size, size, 0.0F, 0.0F, 1, 1, 1, 1);
        g.pose().popPose();
        // Flush before resetting the shader color so the overlay is drawn with its own tint.
        g.flush();
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        // Returns to default blending so later GUI drawing is not additive.
        RenderSystem.defaultBlendFunc();
    }
}
