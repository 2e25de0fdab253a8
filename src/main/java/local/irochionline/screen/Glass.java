/*
 * Blurs the framebuffer behind menu panes with one lazily built PostChain and draws a highlighted
 * rim around them. Pane rectangles given in GUI pixels are mapped through the pose and GUI scale
 * to window pixels and passed as uniforms, at most three per pass. A per-screen clip set by
 * clip/unclip is checked against the rectangles, and the scissor is lifted for the pass and
 * restored afterwards. Any build or run failure sets failed, and later calls draw flat; a resource
 * reload clears it and frees the chain.
 */
package local.irochionline.screen;

import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.PostChain;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;

import org.joml.Matrix4f;
import org.slf4j.LoggerFactory;

/** Translucent-glass helper for menu chrome, backed by one blur PostChain. */
@EventBusSubscriber(modid = "irochionline", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class Glass {
  private Glass() {}

  /**
   * Enabled unless the property irochi.glass equals "false", ignoring case.
   */
  private static final boolean SHADER =
      !"false".equalsIgnoreCase(System.getProperty("irochi.glass"));
  private static final ResourceLocation CHAIN =
      ResourceLocation.parse("irochionline:shaders/post/glass.json");
  /**
   * Read once at class load; a non-numeric property makes parseFloat throw during class
   * initialisation.
   */
  private static final float BLUR =
      Float.parseFloat(System.getProperty("irochi.glass.blur", "8"));
  /** Passed to the shader as GlassCalm (halved for reference screens). */
  private static final float CALM =
      Float.parseFloat(System.getProperty("irochi.glass.calm", "0.26"));

  /**
   * Created by prepare or on the first blur and closed and nulled on reload or failure. width and
   * height hold the size last passed to resize, so 0 forces a resize.
   */
  private static PostChain chain;
  private static int width;
  private static int height;
  /**
   * Once set, prepare and blurBehind skip all shader work until a reload resets it.
   */
  private static boolean failed;

  /** Most glass rects handed to the chain in one pass. */
  private static final int RECTS = 3;

  /** Blurs behind the given panes (x/y/w/h/radius in GUI px) in one pass; false when nothing was blurred. */
  public static boolean panes(GuiGraphics g, float[]... rects) {
    return blurBehind(g, 1.35f, 0f, rects);
  }

  /** Per-screen clip in GUI px (x0, y0, x1, y1); the blur pass lifts the driver scissor around itself. */
  private static int[] clip;
  /**
   * Stores a fresh array each call; scissorBox converts it to window pixels when a blur runs.
   */
  public static void clip(int x0, int y0, int x1, int y1) { clip = new int[] {x0, y0, x1, y1}; }
  public static void unclip() { clip = null; }
  /** The current clip, or null. */
  static int[] clipBox() { return clip; }

  /** Drops the chain on resource reload so it is rebuilt on next use. */
  @SubscribeEvent
  public static void reload(RegisterClientReloadListenersEvent e) {
    // Reset order matters: closing frees the old GPU targets, and zeroing the size forces resize
    // on the rebuilt chain.
    e.registerReloadListener((ResourceManagerReloadListener) manager -> {
      if (chain != null) chain.close();
      chain = null;
      failed = false;
      width = height = 0;
    });
  }

  /** Optional warmup. On failure the blur is disabled and backdrops are drawn flat. */
  public static void prepare() { if (SHADER && !failed && chain == null) {
    // The finally rebinds the main target whether construction succeeded or threw.
    Minecraft mc = Minecraft.getInstance();
    try {
      chain = new PostChain(mc.getTextureManager(), mc.getResourceManager(),
          mc.getMainRenderTarget(), CHAIN);
    } catch (Exception e) {
      failed = true;
      LoggerFactory.getLogger(Glass.class).warn(
          "Menu backdrop blur warmup failed; using a flat backdrop", e);
    } finally {
      // Make sure the main target is bound for writing again.
      mc.getMainRenderTarget().bindWrite(false);
    }
  }}

  /** Replaces the alpha byte of {@code argb} with {@code a} (0..1). */
  static int alpha(int argb, float a) {
    // Clamped to 0..255 before shifting; e.g. a = 0.5 gives round(127.5) = 128, so the alpha byte
    // becomes 0x80.
    int ai = Math.max(0, Math.min(255, Math.round(a * 255)));
    return (ai << 24) | (argb & 0xFFFFFF);
  }

  /** Linear ARGB lerp. */
  static int mix(int c1, int c2, float t) {
    // Alpha uses >>> so its top byte reads as 0..255. Example: 0xFF000000 to 0xFFFFFFFF at t = 0.5
    // gives 0xFF808080.
    int a1 = c1 >>> 24, r1 = (c1 >> 16) & 255, g1 = (c1 >> 8) & 255, b1 = c1 & 255;
    int a2 = c2 >>> 24, r2 = (c2 >> 16) & 255, g2 = (c2 >> 8) & 255, b2 = c2 & 255;
    return (Math.round(a1 + (a2 - a1) * t) << 24)
        | (Math.round(r1 + (r2 - r1) * t) << 16)
        | (Math.round(g1 + (g2 - g1) * t) << 8)
        | Math.round(b1 + (b2 - b1) * t);
  }

  /** The pending clip in driver pixels (y-bottom-up), or null when unclipped. */
  private static int[] scissorBox() {
    if (clip == null) return null;
    Window w = Minecraft.getInstance().getWindow();
    double s = w.getGuiScale();
    int h = w.getHeight();
    // Example: scale 2, window height 1080 and clip (10, 20, 110, 220) give x 20, y 1080 − 440 =
    // 640, width 200 and height 400, with y measured from the bottom.
    return new int[] {(int) (clip[0] * s), (int) (h - clip[3] * s),
        Math.max(0, (int) ((clip[2] - clip[0]) * s)), Math.max(0, (int) ((clip[3] - clip[1]) * s))};
  }

  /** Turns the clip scissor off, returning it for {@link #resumeScissor}. */
  static int[] pauseScissor() {
    // Returns the box so the caller can pass it back to resumeScissor after drawing outside the
    // clip.
    int[] box = scissorBox();
    if (box != null) RenderSystem.disableScissor();
    return box;
  }

  static void resumeScissor(int[] box) {
    if (box != null) RenderSystem.enableScissor(box[0], box[1], box[2], box[3]);
  }

  /** Runs the blur chain over the main target for up to {@link #RECTS} rects (x/y/w/h/radius in GUI px).
   *  Returns false when the shader is off or failed, or a rect leaves the current clip. */
  private static boolean blurBehind(GuiGraphics g, float saturation, float calm,
      float[]... rects) {
    if (!SHADER || failed || rects.length == 0) return false;
    Minecraft mc = Minecraft.getInstance();
    Matrix4f pose = g.pose().last().pose();
    // Flushes pending GUI geometry into the main target first so the blur samples what has already
    // been drawn.
    g.flush();
    float scale = (float) mc.getWindow().getGuiScale();
    // Only the pose's scale (m00, m11) and translation (m30, m31) are applied, so rotation is
    // ignored. Width, height and radius are scaled, not translated.
    float ksx = pose.m00() * scale;
    float ksy = pose.m11() * scale;
    // Rects beyond the third are dropped without notice.
    float[][] rs = new float[Math.min(RECTS, rects.length)][];
    for (int i = 0; i < rs.length; i++) {
      float[] r = rects[i];
      rs[i] = new float[] {(r[0] * pose.m00() + pose.m30()) * scale,
          (r[1] * pose.m11() + pose.m31()) * scale, r[2] * ksx, r[3] * ksy, r[4] * ksx};
    }
    // With a clip, skip the blur if any rect leaves it; otherwise lift the scissor for the pass.
    int[] clip = scissorBox();
    boolean hadScissor = clip != null;
    if (hadScissor) {
      // Turns the bottom-up box back into a top-down window y to match rs. In the example above,
      // 1080 − (640 + 400) = 40, which is the clip top of 20 GUI px × 2.
      float clipBottom = mc.getWindow().getHeight() - (clip[1] + clip[3]);
      for (float[] r : rs) {
        // A 1 px tolerance absorbs rounding. Returning here happens before the scissor is touched,
        // so nothing needs restoring.
        if (r[0] < clip[0] - 1 || r[0] + r[2] > clip[0] + clip[2] + 1
            || r[1] < clipBottom - 1 || r[1] + r[3] > clipBottom + clip[3] + 1) return false;
      }
      RenderSystem.disableScissor();
    }
    try {
      // Built lazily here too, so a skipped prepare only delays construction until the first pane.
      if (chain == null) chain = new PostChain(mc.getTextureManager(), mc.getResourceManager(),
          mc.getMainRenderTarget(), CHAIN);
      int pw = mc.getWindow().getWidth();
      int ph = mc.getWindow().getHeight();
      // Resizes only when the window size has changed since the last pass.
      if (pw != width || ph != height) { chain.resize(pw, ph); width = pw; height = ph; }
      chain.setUniform("Radius", BLUR);
      for (int i = 0; i < rs.length; i++) {
        // Uniform names are Glass, Glass1 and Glass2, and GlassCount tells the shader how many are
        // set.
        String p = i == 0 ? "Glass" : "Glass" + i;
        chain.setUniform(p + "X", rs[i][0]);
        chain.setUniform(p + "Y", rs[i][1]);
        chain.setUniform(p + "W", rs[i][2]);
        chain.setUniform(p + "H", rs[i][3]);
        chain.setUniform(p + "R", rs[i][4]);
      }
      chain.setUniform("GlassCount", (float) rs.length);
      chain.setUniform("GlassSaturation", saturation);
      chain.setUniform("GlassCalm", calm);
      chain.process(0);
    } catch (Exception e) {
      // Any failure disables the blur; backdrops are drawn flat from then on.
      if (!failed) LoggerFactory.getLogger(Glass.class).warn(
          "Menu backdrop blur shader unavailable; drawing a flat backdrop", e);
      failed = true;
      // Close errors are ignored so the chain is still nulled and the method returns false.
      if (chain != null) try { chain.close(); } catch (RuntimeException ignored) {}
      chain = null;
      return false;
    } finally {
      // Rebind the main target and restore blending and the scissor.
      mc.getMainRenderTarget().bindWrite(false);
      // The chain pass changes the bound target and blend state, so later GUI draws would
      // misrender without this reset.
      RenderSystem.enableBlend();
      RenderSystem.defaultBlendFunc();
      if (hadScissor)
        RenderSystem.enableScissor(clip[0], clip[1], clip[2], clip[3]);
    }
    return true;
  }

  /** Blurred backdrop under a dark translucent sheet; the sheet is more opaque without blur
   *  and grows heavier with {@code Theme.dark}. */
  public static void referenceScreen(GuiGraphics g, float x, float y, float w, float h, float radius) {
    // Uses saturation 1.0 and half of CALM, compared with 1.35 and 0 for panes.
    boolean blur = blurBehind(g, 1.0f, CALM * .5f, new float[] {x, y, w, h, radius});
    try (Theme.Direct d = Theme.direct()) {
      // With blur the sheet alpha is 0.10 + 0.60 × Theme.dark, e.g. 0.40 at dark 0.5; without blur
      // it is a fixed 0.78 to hide the unblurred background.
      GoUi.roundRaw(g, x, y, w, h, radius,
          Theme.argb(0x12101E, blur ? (0.10f + 0.60f * Theme.dark) : 0.78f));
    }
  }

  /** White rounded rim drawn as quads with per-vertex alpha: {@code bottomAlpha} at the base,
   *  fading toward {@code topAlpha} along the top and {@code bottomAlpha} along the bottom edge. */
  public static void rim(GuiGraphics g, float x, float y, float w, float h, float radius,
      float thickness, float topAlpha, float bottomAlpha) {
    if (w <= 0 || h <= 0) return;
    // Caps the corner radius at half the shorter side, so a 20×10 rect allows at most radius 5.
    radius = Math.max(0, Math.min(radius, Math.min(w, h) / 2f));
    // Pixels per GUI unit, floored at 0.05 so the inset division below stays bounded.
    float scale = Math.max(0.05f, (float) (Math.abs(g.pose().last().pose().m00())
        * Minecraft.getInstance().getWindow().getGuiScale()));
    // Keeps the rim at least about one device pixel wide; at scale 2 that is 0.525 GUI px even if
    // thickness is smaller.
    float inset = Math.max(thickness, 1.05f / scale);
    // Side alpha between the extremes; e.g. top 0.6 and bottom 0.2 give max(0.15, 0.228) = 0.228,
    // capped by 0.6.
    float bellyAlpha = Math.min(topAlpha, Math.max(bottomAlpha * 0.75f, topAlpha * 0.38f));
    float innerRadius = Math.max(0, radius - inset);
    // About one segment per 2.5 px of arc, with at least 6; radius 10 gives ceil(12.57) = 13
    // segments, so 4 × 14 = 56 points.
    int arc = Math.max(6, (int) Math.ceil(Math.PI * Math.max(radius, 1) / 2.5));
    int count = 4 * (arc + 1);
    VertexConsumer b = g.bufferSource().getBuffer(RenderType.gui());
    var pose = g.pose().last().pose();
    float[] outerX = new float[count], outerY = new float[count];
    float[] innerX = new float[count], innerY = new float[count];
    int[] colour = new int[count];
    for (int i = 0; i < count; i++) {
      int corner = i / (arc + 1);
      // Corner 0 sweeps π to 3π/2 (top-left), then top-right, bottom-right and bottom-left, so the
      // points run clockwise on screen with y pointing down.
      double angle = Math.PI + corner * Math.PI / 2.0 + (i % (arc + 1)) * Math.PI / (2 * arc);
      float cx = x + (corner == 0 || corner == 3 ? radius : w - radius);
      float cy = y + (corner < 2 ? radius : h - radius);
      float icx = x + (corner == 0 || corner == 3 ? inset + innerRadius : w - inset - innerRadius);
      float icy = y + (corner < 2 ? inset + innerRadius : h - inset - innerRadius);
      float cos = (float) Math.cos(angle), sin = (float) Math.sin(angle);
      outerX[i] = cx + radius * cos; outerY[i] = cy + radius * sin;
      innerX[i] = icx + innerRadius * cos; innerY[i] = icy + innerRadius * sin;
      // With y down, negative sine faces up, so top and bottom weight the top and bottom alphas by
      // how much each point faces that way.
      float top = Math.max(0, -sin), bottom = Math.max(0, sin);
      float specular = (topAlpha - bellyAlpha) * top * top + (bottomAlpha - bellyAlpha) * bottom * bottom;
      // A factor from 0.7 to 1.0 that brightens the top edge toward the left and the bottom edge
      // toward the right.
      float directional = 0.7f + 0.3f * Math.max(0, Math.min(1,
          (top > 0 ? .5f - cos * .5f : .5f + cos * .5f) * .7f + .3f * Math.max(top, bottom)));
      colour[i] = alpha(0xFFFFFF, Math.max(0, (bellyAlpha + specular) * directional));
    }
    for (int i = 0; i < count; i++) {
      // The modulo closes the loop so the last quad joins back to the first point. Vertices only
      // go into the gui buffer and are drawn when the buffer source flushes.
      int next = (i + 1) % count;
      b.addVertex(pose, innerX[i], innerY[i], 0).setColor(colour[i]);
      b.addVertex(pose, innerX[next], innerY[next], 0).setColor(colour[next]);
      b.addVertex(pose, outerX[next], outerY[next], 0).setColor(colour[next]);
      b.addVertex(pose, outerX[i], outerY[i], 0).setColor(colour[i]);
    }
  }

}
