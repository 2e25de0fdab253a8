/*
 * Per screen, two counters carry the skip flow. asked is -1 until the button is clicked, then
 * counts ticks while the evolution is still running. done counts ticks after the stage has left
 * its running states. render draws from the current state, mouseClicked starts the request, and
 * tick's return hook advances the counters. tick either lets the request lapse after 60 ticks or
 * closes the screen 30 ticks after the stage finishes. Every layout change and the button itself
 * depend on the connection having the skip channel.
 */
package local.irochibattle.mixin;

import com.pixelmonmod.pixelmon.client.gui.EvolveScreen;
import com.pixelmonmod.pixelmon.client.gui.Resources;
import com.pixelmonmod.pixelmon.client.gui.ScreenHelper;
import com.pixelmonmod.pixelmon.comm.packetHandlers.evolution.EvolutionStage;
import com.pixelmonmod.pixelmon.entities.pixelmon.PixelmonEntity;

import local.irochibattle.net.Net;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.neoforged.neoforge.network.PacketDistributor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.ModifyConstant;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** 진화 연출 창에 "진화 스킵" 버튼을 더한다.
 *  버튼은 render 끝에 직접 그리고, 클릭은 mouseClicked 앞에서 가로챈다.
 *  서버가 스킵 채널을 지원하면 "진화 취소" 버튼은 30px 에서 62px 로 비켜 둔다. */
@Mixin(value = EvolveScreen.class, remap = false)
public abstract class EvolveScreenMixin {

    /**
     * Button size in pixels; over uses the same width and height as the drawn quad, so the hit
     * area always matches the picture.
     */
    @Unique
    private static final int IROCHI_BATTLE$WIDTH = 60;
    @Unique
    private static final int IROCHI_BATTLE$HEIGHT = 17;
    @Unique
    private static final int IROCHI_BATTLE$GAP = 4;
    /**
     * Replaces the cancel button's offset of 30; the cancel label is moved by the difference, 62 −
     * 30 = 32 pixels.
     */
    @Unique
    private static final int IROCHI_BATTLE$CANCEL_LEFT = 62;
    /** 진화 단계가 끝난 뒤 창을 닫기까지 기다리는 틱 수. */
    @Unique
    private static final int IROCHI_BATTLE$CLOSE_TICKS = 30;
    /** 스킵 요청 뒤 답을 기다리는 한계(≈3초). 넘으면 다시 요청할 수 있다. */
    @Unique
    private static final int IROCHI_BATTLE$ANSWER_TICKS = 60;
    @Unique
    private static final String IROCHI_BATTLE$LABEL = "진화 스킵";

    /**
     * Pixelmon's own cancel and close flags; once either is set the button is hidden and afterSkip
     * stops counting.
     */
    @Shadow(remap = false)
    private boolean evolutionToBeCancelled;

    @Shadow(remap = false)
    private boolean evolutionScreenToBeClosed;

    /** ≥0 이면 스킵 요청 뒤 지난 틱 수, -1 이면 요청 전. */
    @Unique
    private int irochiBattle$asked = -1;

    /** 진화 단계가 끝난 뒤 지난 틱 수. */
    @Unique
    private int irochiBattle$done;

    /**
     * True only with a live connection that registered Net.SkipEvolve's channel, so a server
     * without it leaves the screen's layout and behaviour untouched.
     */
    @Unique
    private static boolean irochiBattle$linked() {
        ClientPacketListener connection = Minecraft.getInstance().getConnection();
        return connection != null && connection.hasChannel(Net.SkipEvolve.TYPE);
    }

    /** 살아 있는 포켓몬의 진화 단계가 아직 진행 중인지. */
    @Unique
    private static boolean irochiBattle$running(PixelmonEntity target) {
        // A null or dead entity counts as not running, which hides the button; in afterSkip a dead
        // one is treated as finished and starts the close countdown.
        if (target == null || !target.isAlive()) {
            return false;
        }
        EvolutionStage stage = target.getEvoStage();
        // Any other stage counts as finished.
        return stage == EvolutionStage.PreChoice
                || stage == EvolutionStage.Choice
                || stage == EvolutionStage.PreAnimation
                || stage == EvolutionStage.PostAnimation;
    }

    @Unique
    private boolean irochiBattle$offered() {
        // Shown only before a request, with no cancel or close pending, a channel-bearing
        // connection and a running evolution.
        return irochiBattle$asked < 0
                && !evolutionToBeCancelled
                && !evolutionScreenToBeClosed
                && irochiBattle$linked()
                && irochiBattle$running(EvolveScreen.currentPokemon);
    }

    @Unique
    private int irochiBattle$left() {
        // Left edge sits 2px right of the screen centre; with width 400 the button spans x 202 to
        // 262.
        return ((Screen) (Object) this).width / 2 + 2;
    }

    @Unique
    private int irochiBattle$top() {
        // With height 240 this gives 60 − 15 = 45, so the button spans y 45 to 62.
        return ((Screen) (Object) this).height / 4 - 15;
    }

    @Unique
    private boolean irochiBattle$over(double mx, double my) {
        int left = irochiBattle$left();
        int top = irochiBattle$top();
        // Edges are inclusive, so a click exactly on left + 60 or top + 17 still hits.
        return mx >= left && mx <= left + IROCHI_BATTLE$WIDTH
                && my >= top && my <= top + IROCHI_BATTLE$HEIGHT;
    }

    /** render 와 mouseClicked 양쪽의 리터럴 30 을 함께 옮긴다. */
    @ModifyConstant(method = { "render", "mouseClicked" },
            constant = @Constant(intValue = 30), remap = false)
    private int irochiBattle$cancelLeft(int original) {
        // Every int literal 30 in render and mouseClicked is changed together, so the cancel
        // button is drawn and hit-tested at the same new place.
        return irochiBattle$linked() ? IROCHI_BATTLE$CANCEL_LEFT : original;
    }

    /** "진화 취소" 글자도 버튼을 옮긴 만큼 옮긴다. */
    @ModifyArg(method = "render",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/client/gui/GuiGraphics;drawString(Lnet/minecraft/client/gui/Font;Ljava/lang/String;FFIZ)I",
                    ordinal = 1), index = 2, remap = false)
    private float irochiBattle$cancelText(float original) {
        // The x argument of the second drawString in render; subtracting 62 − 30 = 32 keeps the
        // cancel label over its moved button.
        return irochiBattle$linked() ? original - (IROCHI_BATTLE$CANCEL_LEFT - 30) : original;
    }

    @Inject(method = "render", at = @At("RETURN"), remap = false)
    private void irochiBattle$skipButton(GuiGraphics guiGraphics, int mouseX, int mouseY,
                                         float partialTicks, CallbackInfo ci) {
        // Runs after the original render, so the button is drawn on top; it disappears as soon as
        // a request is pending.
        if (!irochiBattle$offered()) {
            return;
        }
        int left = irochiBattle$left();
        int top = irochiBattle$top();
        // The hover texture is chosen by the same test mouseClicked uses, so the highlight shows
        // exactly where a click would register.
        ScreenHelper.drawImageQuad(irochiBattle$over(mouseX, mouseY) ? Resources.buttonOver : Resources.button,
                guiGraphics, left, top, IROCHI_BATTLE$WIDTH, IROCHI_BATTLE$HEIGHT,
                0.0F, 0.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 0.0F);
        Font font = Minecraft.getInstance().font;
        // Centred on the button: left + 30 minus half the text width. The y of height/4 − 11 is
        // 4px below the button's top.
        guiGraphics.drawString(font, IROCHI_BATTLE$LABEL,
                left + IROCHI_BATTLE$WIDTH / 2.0F - font.width(IROCHI_BATTLE$LABEL) / 2.0F,
                ((Screen) (Object) this).height / 4.0F - 11.0F, 0xFFFFFF, true);
    }

    @Inject(method = "mouseClicked", at = @At("HEAD"), cancellable = true, remap = false)
    private void irochiBattle$skipClick(double mouseX, double mouseY, int button,
                                        CallbackInfoReturnable<Boolean> cir) {
        PixelmonEntity target = EvolveScreen.currentPokemon;
        // While a request is pending, clicks are swallowed only during a running evolution, so
        // cancel can't fire mid-skip; once the stage ends they reach the original handler again.
        if (irochiBattle$asked >= 0) {
            // 답 대기 중 — 진화가 진행 중이면 클릭을 삼킨다.
            if (irochiBattle$running(target)) {
                cir.setReturnValue(true);
            }
            return;
        }
        // Left button only; offered already proved target non-null and alive, so getPokemon below
        // has an entity to read.
        if (button == 0 && irochiBattle$offered() && irochiBattle$over(mouseX, mouseY)) {
            PacketDistributor.sendToServer(new Net.SkipEvolve(target.getPokemon().getUUID()));
            // Setting asked to 0 hides the button and sends later clicks to the pending branch;
            // done restarts so the close countdown begins fresh.
            irochiBattle$asked = 0;
            irochiBattle$done = 0;
            // Returning true here cancels the original mouseClicked, so the click does not also
            // reach the screen's own buttons.
            cir.setReturnValue(true);
        }
    }

    /** 스킵 요청 뒤: 진화가 진행 중이면 대기 틱을 세고 한계를 넘으면 요청을 풀며,
     *  진화 단계가 끝났으면 페이드를 멈춘 채 잠시 뒤 창을 닫는다. */
    @Inject(method = "tick", at = @At("RETURN"), remap = false)
    private void irochiBattle$afterSkip(CallbackInfo ci) {
        // Nothing to do before a request or once Pixelmon is already cancelling or closing the
        // screen.
        if (irochiBattle$asked < 0 || evolutionToBeCancelled || evolutionScreenToBeClosed) {
            return;
        }
        PixelmonEntity target = EvolveScreen.currentPokemon;
        // With no current Pokémon neither counter moves until one is set.
        if (target == null) {
            return;
        }
        if (irochiBattle$running(target)) {
            // Pre-increment: asked reaches 61 on the 61st running tick, resets to -1 and the
            // button is offered again for a new request.
            if (++irochiBattle$asked > IROCHI_BATTLE$ANSWER_TICKS) {
                irochiBattle$asked = -1;
            }
            return;
        }
        // Holding fadeCount at 0 every tick stops the fade; onClose is called when done reaches
        // 30, about 1.5 seconds at 20 ticks per second.
        target.fadeCount = 0;
        if (++irochiBattle$done >= IROCHI_BATTLE$CLOSE_TICKS) {
            ((EvolveScreen) (Object) this).onClose();
        }
    }
}
