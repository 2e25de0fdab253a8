package local.irochibattle.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.pixelmonmod.pixelmon.entities.pixelmon.PixelmonEntity;

import local.irochibattle.field.Combat;
import local.irochibattle.field.Moodles;
import local.irochibattle.field.Tower;
import local.irochibattle.field.TowerEffects;
import local.irochibattle.net.Net;

import net.minecraft.ChatFormatting;
import net.minecraft.client.AttackIndicatorStatus;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.GatherEffectScreenTooltipsEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.extensions.common.IClientMobEffectExtensions;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.client.settings.IKeyConflictContext;
import net.neoforged.neoforge.client.settings.KeyConflictContext;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.lwjgl.glfw.GLFW;

/** The tower, over the client HUD. */
public final class TowerView {
  /**
   * Context for the skill keys: active in game only while inside the tower; conflicts with itself and with
   * IN_GAME.
   */
  private static final IKeyConflictContext TOWER = new IKeyConflictContext() {
    @Override
    public boolean isActive() {
      return KeyConflictContext.IN_GAME.isActive() && TowerView.inside();
    }

    @Override
    public boolean conflicts(IKeyConflictContext other) { return other == this || other == KeyConflictContext.IN_GAME; }
  };

  /** Registered under the mod's own category. */
  private static final String CATEGORY = "key.categories.irochibattle.tower";

  /** Z, X, C. These cast skills; they do nothing outside. */
  private static final KeyMapping[] KEYS = {
      new KeyMapping("key.irochibattle.skill1", TOWER, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_Z, CATEGORY),
      new KeyMapping("key.irochibattle.skill2", TOWER, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_X, CATEGORY),
      new KeyMapping("key.irochibattle.skill3", TOWER, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_C, CATEGORY),
  };

  /** Sends {@code /status}; works outside the tower too. */
  private static final KeyMapping STATUS = new KeyMapping(
      "key.irochibattle.status", KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM,
      GLFW.GLFW_KEY_G, CATEGORY);

  private static final ResourceLocation LAYER = ResourceLocation.fromNamespaceAndPath("irochibattle", "tower_skills");
  /** Vanilla hotbar sprite, reused as the skill bar's background. */
  private static final ResourceLocation HOTBAR = ResourceLocation.withDefaultNamespace("hud/hotbar");
  /** Gap between the far hotbar edge and the skill field. */
  private static final int GAP = 6;

  /** Mana and stamina bars and effect icons, drawn above the air level. */
  private static final ResourceLocation BODY_LAYER = ResourceLocation.fromNamespaceAndPath("irochibattle", "tower_body");
  private static final ResourceLocation FRAME = ResourceLocation.withDefaultNamespace("hud/effect_background");
  private static final ResourceLocation FRAME_AMBIENT = ResourceLocation.withDefaultNamespace("hud/effect_background_ambient");

  // Bar size and colours.
  private static final int BAR_W = 81;
  private static final int BAR_H = 5;
  private static final int BAR_EDGE = 0xFF000000;
  private static final int BAR_BACK = 0xFF302C28;
  private static final int MANA = 0xFF4AA8FF;
  private static final int MANA_LIGHT = 0xFF96CEFF;
  private static final int STAMINA = 0xFFF2C14E;
  private static final int STAMINA_LIGHT = 0xFFFFE696;

  /** Effect icon size, column step and row step. */
  private static final int ICON = 24;
  private static final int ICON_STEP = 25;
  private static final int ICON_ROW = 26;
  /** Icons per row. */
  private static final int PER_ROW = 3;
  /** Most icons drawn per side. */
  private static final int MAX_ICONS = 12;

  /** Ring colours for bad effects, by amplifier; higher amplifiers use the last. */
  private static final int[] BAD = {0xFFE8D07A, 0xFFE8A23C, 0xFFD9622B, 0xFFB3261E};
  /** Ring colour for good effects. */
  private static final int GOOD = 0xFF8FD18F;

  private TowerView() {}

  public static void register(IEventBus bus) {
    bus.addListener(RegisterKeyMappingsEvent.class, event -> {
      for (KeyMapping key : KEYS) event.register(key);
      event.register(STATUS);
    });
    bus.addListener(RegisterGuiLayersEvent.class, event -> {
      event.registerAbove(VanillaGuiLayers.HOTBAR, LAYER, TowerView::render);
      event.registerAbove(VanillaGuiLayers.AIR_LEVEL, BODY_LAYER, TowerView::renderBody);
    });
    NeoForge.EVENT_BUS.addListener(TowerView::onClientTick);
    NeoForge.EVENT_BUS.addListener(TowerView::onJump);
    // Hides vanilla's effect icons in the tower; ours are drawn by renderBody.
    NeoForge.EVENT_BUS.addListener(TowerView::beforeLayer);
    NeoForge.EVENT_BUS.addListener(TowerView::onEffectTooltip);
    NeoForge.EVENT_BUS.addListener(TowerView::onLoggingOut);
  }

  /** Whether the client's level is a tower. */
  public static boolean inside() {
    Minecraft mc = Minecraft.getInstance();
    return mc.level != null && Tower.tower(mc.level);
  }

  /** Stores the latest tower state and when it arrived. */
  public static void state(Net.TowerState state) {
    TowerView.state = state;
    receivedAt = FreeView.ticks();
  }

  /** -1 outside the tower; 0 with no state yet; otherwise the map radius in blocks (server scale * 16). */
  public static double mapRadius() {
    if (!inside()) return -1;
    Net.TowerState s = TowerView.state;
    return s == null ? 0 : s.map() * 16.0;
  }

  /** Stores the latest body snapshot. */
  public static void body(Net.TowerBody body) {
    TowerView.body = body;
  }

  private static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) { body = null; }

  private static Net.TowerState state;
  private static long receivedAt;

  /** What the server sent of our own body; null until the first snapshot arrives and after logging out. */
  private static Net.TowerBody body;

  /** Wild tower pixelmon that's alive. */
  public static boolean mob(Entity entity) { return wild(entity) && entity.isAlive(); }

  /** A pixelmon without an owner in a tower level, alive or not. */
  public static boolean wild(Entity entity) {
    return entity instanceof PixelmonEntity pixelmon && !pixelmon.hasOwner() && Tower.tower(pixelmon.level());
  }

  /** Tired stage: the effect's amplifier + 1, or 0 without it. */
  public static int tired(LocalPlayer player) {
    MobEffectInstance tired = player.getEffect(TowerEffects.TIRED);
    return tired == null ? 0 : tired.getAmplifier() + 1;
  }

  /** Ticks after the jump before the boost starts. */
  private static final int TAP_TICKS = 2;
  /** Ticks the boost lasts while jump is held. */
  private static final int HOLD_TICKS = 6;
  /** Ticks since the boosted jump started; -1 when not charging. */
  private static int held = -1;
  private static float boostFor = 1f;
  private static double boost;

  private static void onJump(LivingEvent.LivingJumpEvent event) {
    // Starts a charge for our own player's upward jump when the tower raises jump strength and we're not too tired.
    if (!(event.getEntity() instanceof LocalPlayer player) || player != Minecraft.getInstance().player) return;
    if (state == null || state.jump() <= 1 || player.getDeltaMovement().y <= 0
        || tired(player) >= 4) return;
    held = 0;
  }

  /** Extra lift per tick that scales the jump's peak by strength, found by bisection and cached. */
  private static double boost(float strength) {
    if (strength != boostFor) {
      double want = apex(0) * strength;
      double lo = 0, hi = 2;
      for (int i = 0; i < 40; i++) {
        double mid = (lo + hi) / 2;
        if (apex(mid) < want) lo = mid; else hi = mid;
      }
      boostFor = strength;
      boost = lo;
    }
    return boost;
  }

  /** Peak height of a jump with this much added to the rising speed on ticks 3 to 8, using vanilla's gravity and drag. */
  private static double apex(double boost) {
    double y = 0, max = 0, v = 0.42;
    for (int t = 0; t < 400 && (v > 0 || t <= 8); t++) {
      if (t > 2 && t <= 8 && v > 0) v += boost;
      y += v;
      max = Math.max(max, y);
      v = (v - 0.08) * 0.98;
    }
    return max;
  }

  private static void onClientTick(ClientTickEvent.Post event) {
    Minecraft mc = Minecraft.getInstance();
    boolean inside = inside();
    if (!inside) state = null;

    LocalPlayer player = mc.player;
    // The charge lasts while jump is held and the player is still rising; the boost applies after TAP_TICKS.
    if (held >= 0) {
      if (player != null && state != null && mc.options.keyJump.isDown()
          && !player.onGround() && player.getDeltaMovement().y > 0 && held < TAP_TICKS + HOLD_TICKS) {
        if (++held > TAP_TICKS) {
          Vec3 m = player.getDeltaMovement();
          player.setDeltaMovement(m.x, m.y + boost(state.jump()), m.z);
        }
      } else {
        held = -1;
      }
    }

    // Status works outside the tower too.
    boolean status = false;
    while (STATUS.consumeClick()) status = true;
    if (status && mc.screen == null && mc.player != null && mc.getConnection() != null) {
      mc.getConnection().sendCommand("status");
    }

    for (int slot = 0; slot < KEYS.length; slot++) {
      boolean clicked = false;
      while (KEYS[slot].consumeClick()) clicked = true;
      if (!clicked || !inside || mc.screen != null || mc.player == null
          || mc.getConnection() == null
          || !mc.getConnection().hasChannel(Net.TowerCast.TYPE)) continue;
      PacketDistributor.sendToServer(new Net.TowerCast(slot));
    }
  }

  private static void render(GuiGraphics g, DeltaTracker delta) {
    Minecraft mc = Minecraft.getInstance();
    Net.TowerState state = TowerView.state;
    LocalPlayer player = mc.player;
    if (state == null || player == null || mc.options.hideGui || player.isSpectator() || mc.level == null) return;

    // Shift right past the hotbar attack indicator or the offhand slot.
    boolean right = player.getMainArm() == HumanoidArm.RIGHT;
    int x = g.guiWidth() / 2 + 91 + GAP;
    int y = g.guiHeight() - 22;
    if (right && mc.options.attackIndicator().get() == AttackIndicatorStatus.HOTBAR) x += 24;
    if (!right && !player.getOffhandItem().isEmpty()) x += 29;

    // Background: the hotbar sprite's left part sized to the slots, then its right edge.
    int n = state.slots().size();
    g.blitSprite(HOTBAR, 182, 22, 0, 0, x, y, 1 + 20 * n, 22);
    g.blitSprite(HOTBAR, 182, 22, 181, 0, x + 1 + 20 * n, y, 1, 22);

    Font font = mc.font;
    float tick = FreeView.ticks() - receivedAt + delta.getGameTimeDeltaPartialTick(false);
    for (int i = 0; i < n; i++) {
      Net.TowerState.Slot slot = state.slots().get(i);
      if (slot.type().isEmpty()) continue;
      int sx = x + 3 + i * 20;
      int sy = y + 3;
      var type = Combat.type(mc.level, slot.type());
      if (type != null) {
        // dimmed while mana is short
        BattleHud.typeIcon(g, type.value(), sx, sy, 16, state.mana() < slot.cost());
      }
      // cooldown overlay covers the bottom part of the icon, shrinking as it runs out
      float left = slot.left() - tick;
      if (left > 0 && slot.total() > 0) {
        float f = Mth.clamp(left / slot.total(), 0, 1);
        int rise = sy + Mth.floor(16 * (1 - f));
        g.fill(RenderType.guiOverlay(), sx, rise, sx + 16, rise + Mth.ceil(16 * f), 0x7FFFFFFF);
      }
      // key binding in the slot's lower right corner
      if (i < KEYS.length) {
        Component keycap = FreeView.keyLabel(KEYS[i].getKey());
        g.pose().pushPose();
        g.pose().translate(0, 0, 200);
        g.drawString(font, keycap, sx + 17 - font.width(keycap), sy + 9, 0xFFFFFFFF, true);
        g.pose().popPose();
      }
    }
  }

  private static boolean survival(Minecraft mc) { return mc.gameMode != null && mc.gameMode.canHurtPlayer(); }

  private static void renderBody(GuiGraphics g, DeltaTracker delta) {
    Minecraft mc = Minecraft.getInstance();
    LocalPlayer player = mc.player;
    if (player == null || mc.options.hideGui || !survival(mc)) return;

    Gui gui = mc.gui;
    int left = g.guiWidth() / 2 - 91;
    int right = g.guiWidth() / 2 + 91 - BAR_W;
    int base = g.guiHeight();
    Net.TowerState state = TowerView.state;
    if (state != null) {
      bar(g, left, base - gui.leftHeight + 4,
          state.max() <= 0 ? 0 : (float) state.mana() / state.max(), MANA, MANA_LIGHT);
      gui.leftHeight += 6;
    }
    // Stamina shows inside the tower always, outside only while not full.
    boolean inside = inside();
    Net.TowerBody b = body;
    if (b != null && b.max() > 0 && (inside || b.stamina() < b.max() - 0.01f)) {
      bar(g, right, base - gui.rightHeight + 4,
          b.stamina() / b.max(), STAMINA, STAMINA_LIGHT);
      gui.rightHeight += 6;
    }
    if (!inside) return;
    // Other effects go on the left, Moodles kinds on the right.
    java.util.List<MobEffectInstance> plain = new java.util.ArrayList<>();
    java.util.List<MobEffectInstance> moodles = new java.util.ArrayList<>();
    for (MobEffectInstance effect : player.getActiveEffects()) {
      if (!effect.showIcon() || !IClientMobEffectExtensions.of(effect).isVisibleInGui(effect)) continue;
      (Moodles.Kind.of(effect.getEffect()) == null ? plain : moodles).add(effect);
    }
    plain.sort(null);
    moodles.sort(java.util.Comparator.comparingInt(e -> Moodles.Kind.of(e.getEffect()).ordinal()));
    gui.leftHeight += icons(g, plain, left, base - gui.leftHeight - 16, 1);
    gui.rightHeight += icons(g, moodles, right + BAR_W - ICON, base - gui.rightHeight - 16, -1);
  }

  private static void beforeLayer(RenderGuiLayerEvent.Pre event) {
    if (event.getName().equals(VanillaGuiLayers.EFFECTS) && inside() && survival(Minecraft.getInstance())) {
      event.setCanceled(true);
    }
  }

  /** Framed bar filled to fraction, with a lighter top line on the fill. */
  private static void bar(GuiGraphics g, int x, int y, float fraction, int back, int top) {
    g.fill(x, y, x + BAR_W, y + BAR_H, BAR_EDGE);
    g.fill(x + 1, y + 1, x + BAR_W - 1, y + BAR_H - 1, BAR_BACK);
    int w = Math.round((BAR_W - 2) * Mth.clamp(fraction, 0, 1));
    if (w <= 0) return;
    g.fill(x + 1, y + 1, x + 1 + w, y + BAR_H - 1, back);
    g.fill(x + 1, y + 1, x + 1 + w, y + 2, top);
  }

  /**
   * Draws up to {@link #MAX_ICONS} effect icons from the inner edge out in direction dir, rows stacking upward.
   *
   * @return pixels the column grows by; one row per {@link #PER_ROW} icons.
   */
  private static int icons(GuiGraphics g, java.util.List<MobEffectInstance> set, int inner, int bottom, int dir) {
    int count = Math.min(set.size(), MAX_ICONS);
    if (count == 0) return 0;
    Minecraft mc = Minecraft.getInstance();
    Font font = mc.font;
    for (int n = 0; n < count; n++) {
      MobEffectInstance effect = set.get(n);
      Moodles.Kind kind = Moodles.Kind.of(effect.getEffect());
      int ex = inner + dir * (n % PER_ROW) * ICON_STEP;
      int ey = bottom - (n / PER_ROW) * ICON_ROW;
      g.blitSprite(effect.isAmbient() ? FRAME_AMBIENT : FRAME, ex, ey, ICON, ICON);
      // Moodles kinds get a coloured ring: good, or bad by amplifier.
      if (kind != null) ring(g, ex, ey, kind.good ? GOOD : BAD[Mth.clamp(effect.getAmplifier(), 0, BAD.length - 1)]);
      if (!IClientMobEffectExtensions.of(effect).renderGuiIcon(effect, mc.gui, g, ex, ey, 0, 1)) {
        g.blit(ex + 3, ey + 3, 0, 18, 18, mc.getMobEffectTextures().get(effect.getEffect()));
      }
      // stage for staged effects, seconds left for other timed non-Moodles effects
      String label = staged(effect)
          ? String.valueOf(effect.getAmplifier() + 1)
          : kind == null && !effect.isInfiniteDuration() ? String.valueOf(Mth.ceil(effect.getDuration() / 20f)) : "";
      if (!label.isEmpty()) {
        g.pose().pushPose();
        g.pose().translate(0, 0, 200);
        g.drawString(font, label, ex + ICON - 2 - font.width(label), ey + 14, 0xFFFFFFFF, true);
        g.pose().popPose();
      }
    }
    return ((count + PER_ROW - 1) / PER_ROW) * ICON_ROW;
  }

  private static void ring(GuiGraphics g, int x, int y, int colour) {
    g.fill(x + 2, y + 1, x + ICON - 2, y + 2, colour);
    g.fill(x + 2, y + ICON - 2, x + ICON - 2, y + ICON - 1, colour);
    g.fill(x + 1, y + 2, x + 2, y + ICON - 2, colour);
    g.fill(x + ICON - 2, y + 2, x + ICON - 1, y + ICON - 2, colour);
    g.fill(x + 2, y + 2, x + 3, y + 3, colour);
    g.fill(x + ICON - 3, y + 2, x + ICON - 2, y + 3, colour);
    g.fill(x + 2, y + ICON - 3, x + 3, y + ICON - 2, colour);
    g.fill(x + ICON - 3, y + ICON - 3, x + ICON - 2, y + ICON - 2, colour);
  }

  /** Replaces the tooltip of Moodles kinds and staged effects with the stage name and the server's tip lines. */
  private static void onEffectTooltip(GatherEffectScreenTooltipsEvent event) {
    MobEffectInstance effect = event.getEffectInstance();
    boolean staged = Moodles.Kind.of(effect.getEffect()) != null || TowerView.staged(effect);
    if (!staged) return;
    java.util.List<Component> tip = event.getTooltip();
    tip.clear();
    tip.add(name(effect));
    // Tips are matched by the effect id's path.
    Net.TowerBody b = body;
    String path = effect.getEffect().unwrapKey().map(k -> k.location().getPath()).orElse("");
    if (b == null) return;
    for (Net.TowerBody.Tip want : b.tips()) {
      if (!want.id().equals(path)) continue;
      for (String line : want.lines()) {
        tip.add(Component.literal(line).withStyle(ChatFormatting.GRAY));
      }
    }
  }

  /** Whether the lang has per-stage names for this effect. */
  private static boolean staged(MobEffectInstance effect) {
    return net.minecraft.client.resources.language.I18n.exists(effect.getDescriptionId() + ".1");
  }

  /** The stage's own name when the lang has one, otherwise the effect's display name. */
  public static Component name(MobEffectInstance effect) {
    String key = effect.getDescriptionId() + "." + (effect.getAmplifier() + 1);
    return net.minecraft.client.resources.language.I18n.exists(key)
        ? Component.translatable(key) : effect.getEffect().value().getDisplayName();
  }
}
