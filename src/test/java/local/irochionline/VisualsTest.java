/*
 * Ultra Space fog, the Poké Ball model cache across an atlas reload and the menu font's render types,
 * as the host's frame, atlas and font set reach them.
 */
package local.irochionline;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.function.Consumer;

import com.mojang.blaze3d.systems.RenderSystem;
import com.pixelmonmod.pixelmon.api.pokemon.item.pokeball.PokeBall;
import com.pixelmonmod.pixelmon.client.models.items.PokeBallItemModel;

import host.Host;
import local.irochionline.screen.GoTextRenderTypes;
import net.minecraft.client.gui.font.FontTexture;
import net.minecraft.client.gui.font.GlyphRenderTypes;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.junit.jupiter.api.Test;

/**
 * Each test shares one host and changes its dimension, held item, event listeners or textures, so
 * each one puts them back in a finally block (or leaves nothing behind) for the tests that run
 * after it.
 */
class VisualsTest {
    /**
     * One host shared by every test in the class; Host.get() is called once, when the class loads.
     */
    private static final Host HOST = Host.get();

    @Test
    void ultraSpaceFogIsPushedOutUnlessBlind() {
        // With no fog listener, Ultra Space shows only the far fog: the near plane is 0.9 of the
        // far one, 192 × 0.9 = 172.8.
        HOST.travel("pixelmon:ultra_space");
        // A far fog stays: 12 chunks give 192 blocks.
        assertTrue(HOST.frame().contains("fog 172.8..192.0"));
        // Ultra Space's own thick fog, as the dimension sets it.
        Consumer<ViewportEvent.RenderFog> thick = event -> {
            // In NeoForge a RenderFog change takes effect only once the event is canceled, so the
            // listener sets both planes and then cancels.
            event.setNearPlaneDistance(0);
            event.setFarPlaneDistance(20);
            event.setCanceled(true);
        };
        // The false argument means this listener is not called for an event that is already
        // canceled.
        NeoForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, ViewportEvent.RenderFog.class, thick);
        try {
            // With the thick listener active in Ultra Space, the frame shows 12..64 rather than
            // the listener's 0..20.
            assertTrue(HOST.frame().contains("fog 12.0..64.0"));
            HOST.minecraft.player.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 100));
            // Under blindness the listener's own 0..20 is what the frame shows.
            assertTrue(HOST.frame().contains("fog 0.0..20.0"));
            HOST.minecraft.player.removeEffect(MobEffects.BLINDNESS);
            HOST.travel("minecraft:overworld");
            // Outside Ultra Space the listener's 0..20 also stands, even without blindness.
            assertTrue(HOST.frame().contains("fog 0.0..20.0"));
        } finally {
            // Both steps run even if an assertion fails, so later tests start in the overworld
            // with no thick fog.
            NeoForge.EVENT_BUS.unregister(thick);
            HOST.travel("minecraft:overworld");
        }
    }

    @Test
    void ballModelFollowsTheAtlasAfterAReload() {
        // Puts a great ball in Dev's main hand so the stack below resolves to that ball's model.
        HOST.hold("great_ball");
        try {
            ItemStack stack = HOST.minecraft.player.getMainHandItem();
            PokeBallItemModel.OverrideList overrides = new PokeBallItemModel.OverrideList();
            // Resolves the override with no base model and seed 0, as an item renderer would for
            // this stack, level and holder.
            BakedModel before = overrides.resolve(null, stack, HOST.minecraft.level, HOST.minecraft.player, 0);
            // A second resolve before any reload must hand back the very same cached model object.
            assertSame(before, overrides.resolve(null, stack, HOST.minecraft.level, HOST.minecraft.player, 0));
            // Reloading the resource packs rebuilds the block atlas, so sprites fetched before the
            // reload are no longer the atlas's.
            HOST.minecraft.reloadResourcePacks();
            BakedModel after = overrides.resolve(null, stack, HOST.minecraft.level, HOST.minecraft.player, 0);
            assertNotSame(before, after);
            // The new model's particle icon must be the exact sprite the current block atlas
            // returns for the ball's sprite location.
            assertSame(HOST.minecraft.getTextureAtlas(TextureAtlas.LOCATION_BLOCKS).apply(new PokeBall("great_ball").getBallSprite()),
                    after.getParticleIcon());
        } finally {
            HOST.hold("none");
            // MODELS is static and outlives this test, so it is emptied so that no other test sees
            // models baked here.
            PokeBallItemModel.OverrideList.MODELS.clear();
        }
    }

    @Test
    void menuFontsSampleSmoothlyWithTheirOwnShaders() {
        // One texture id is in this mod's namespace and one is the vanilla default font, so the
        // two can be told apart by the render type setup.
        ResourceLocation menu = ResourceLocation.parse("irochionline:ref22/0");
        ResourceLocation plain = ResourceLocation.parse("minecraft:default/0");
        FontTexture menuAtlas = new FontTexture(null, false);
        FontTexture plainAtlas = new FontTexture(null, false);
        // The textures are registered under those ids so that the render types made below find
        // these instances when they set up their state.
        HOST.minecraft.getTextureManager().register(menu, menuAtlas);
        HOST.minecraft.getTextureManager().register(plain, plainAtlas);
        try {
            // Setting up the normal render type binds its shader; for the menu id this turns out
            // to be the reference shader, and the setup also turns blur on for that font's atlas.
            GlyphRenderTypes.createForIntensityTexture(menu).normal().setupRenderState();
            assertEquals("irochionline:reference_text", RenderSystem.getShader().getName());
            assertTrue(menuAtlas.blur);
            // The vanilla id keeps the vanilla intensity shader, and its atlas stays unblurred.
            GlyphRenderTypes.createForIntensityTexture(plain).normal().setupRenderState();
            assertEquals("minecraft:rendertype_text_intensity", RenderSystem.getShader().getName());
            assertFalse(plainAtlas.blur);
        } finally {
            // Both textures are released so that the texture manager holds no entries from this
            // test.
            HOST.minecraft.getTextureManager().release(menu);
            HOST.minecraft.getTextureManager().release(plain);
        }
    }

    @Test
    void menuFontRulesPickTheShaderPerFontAndSet() {
        // A font counts as a menu font here for tipb in pixelmon_server and chip in irochionline,
        // but not for ref or for another pixelmon_server font.
        assertTrue(GoTextRenderTypes.isMenuFont(ResourceLocation.parse("pixelmon_server:tipb/0")));
        assertTrue(GoTextRenderTypes.isMenuFont(ResourceLocation.parse("irochionline:chip/0")));
        assertFalse(GoTextRenderTypes.isMenuFont(ResourceLocation.parse("irochionline:ref/0")));
        assertFalse(GoTextRenderTypes.isMenuFont(ResourceLocation.parse("pixelmon_server:other/0")));
        // chat12 is a menu font, so both of its render types use the menu shaders.
        GlyphRenderTypes chat = GoTextRenderTypes.create(ResourceLocation.parse("irochionline:chat12/0"));
        chat.normal().setupRenderState();
        assertEquals("irochionline:menu_text", RenderSystem.getShader().getName());
        // The see-through render type of the same set switches to the see-through variant of the
        // menu shader.
        chat.seeThrough().setupRenderState();
        assertEquals("irochionline:menu_text_see_through", RenderSystem.getShader().getName());
        // 참조 글꼴은 투시 세트에서도 참조 셰이더를 쓴다.
        GoTextRenderTypes.create(ResourceLocation.parse("irochionline:refb22/0")).seeThrough().setupRenderState();
        assertEquals("irochionline:reference_text", RenderSystem.getShader().getName());
    }
}
