/*
 * Builds the render types used to draw glyphs of selected fonts. On the mod event bus it registers
 * three text shaders and keeps each loaded instance in a static field. isMenuFont decides which
 * fonts use these types, and create returns a normal, see-through and polygon-offset variant for
 * one font. The shader shards read the static fields through suppliers, so building a type does
 * not need the shaders yet; the field is looked up when the type's state is set up.
 */
package local.irochionline.screen;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.io.IOException;

import net.minecraft.client.gui.font.GlyphRenderTypes;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterShadersEvent;

/**
 * 메뉴 폰트 글자용 셰이더 등록과 렌더 타입 생성.
 */
@EventBusSubscriber(modid = "irochionline", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public abstract class GoTextRenderTypes extends RenderType {
    /**
     * Filled by the registration callbacks in shaders and read lazily by the suppliers built in
     * type.
     */
    private static ShaderInstance referenceShader;
    private static ShaderInstance menuShader;
    private static ShaderInstance menuSeeThroughShader;

    @SubscribeEvent
    public static void shaders(RegisterShadersEvent event) throws IOException {
        event.registerShader(new ShaderInstance(event.getResourceProvider(),
                ResourceLocation.parse("irochionline:reference_text"),
                DefaultVertexFormat.POSITION_COLOR_TEX_LIGHTMAP),
                shader -> referenceShader = shader);
        event.registerShader(new ShaderInstance(event.getResourceProvider(),
                ResourceLocation.parse("irochionline:menu_text"),
                DefaultVertexFormat.POSITION_COLOR_TEX_LIGHTMAP),
                shader -> menuShader = shader);
        event.registerShader(new ShaderInstance(event.getResourceProvider(),
                ResourceLocation.parse("irochionline:menu_text_see_through"),
                DefaultVertexFormat.POSITION_COLOR_TEX_LIGHTMAP),
                shader -> menuSeeThroughShader = shader);
    }

    /**
     * The class extends RenderType so that type can use the protected shard constants and the
     * static create factory without qualification.
     */
    private GoTextRenderTypes(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
            boolean affectsCrumbling, boolean sortOnUpload, Runnable setupState, Runnable clearState) {
        super(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, setupState, clearState);
    }

    /**
     * 이 폰트를 메뉴 글자용 렌더 타입으로 그릴지 판정한다.
     */
    public static boolean isMenuFont(ResourceLocation font) {
        String path = font.getPath();
        return switch (font.getNamespace()) {
            // Example: pixelmon_server:tip/a and pixelmon_server:tipb/a match, while any other
            // path in that namespace does not.
            case "pixelmon_server" -> path.startsWith("tip/") || path.startsWith("tipb/");
            // Matches paths whose first segment is symbol, ref, refb, chat, chatb, chatc, chati or
            // hero followed by digits, or that start with chip/; for example refb12/a matches and
            // ref/a does not.
            case "irochionline" -> path.matches("(?:symbol|refb?|chat[bci]?|hero)\\d+/.*|chip/.*");
            default -> false;
        };
    }

    /**
     * 일반(0), 투시(1), 폴리곤 오프셋(2) 세 가지 렌더 타입을 묶는다.
     */
    public static GlyphRenderTypes create(ResourceLocation font) {
        return new GlyphRenderTypes(type(font, 0), type(font, 1), type(font, 2));
    }

    private static RenderType type(ResourceLocation font, int set) {
        // Fonts under refN/ or refbN/ use the reference shader in all three variants, so their
        // see-through variant changes depth state but keeps that shader.
        boolean animated = font.getNamespace().equals("irochionline") && font.getPath().matches("refb?\\d+/.*");
        RenderType.CompositeState.CompositeStateBuilder state = RenderType.CompositeState.builder()
                .setShaderState(new RenderStateShard.ShaderStateShard(
                        animated ? () -> referenceShader : set == 1 ? () -> menuSeeThroughShader : () -> menuShader))
                .setTextureState(new RenderStateShard.TextureStateShard(font, true, false))
                .setTransparencyState(TRANSLUCENT_TRANSPARENCY)
                .setLightmapState(LIGHTMAP);
        if (set == 1) {
            // 투시: 깊이 검사 없이 색만 쓴다.
            state.setDepthTestState(NO_DEPTH_TEST).setWriteMaskState(COLOR_WRITE);
        }
        // Variant 2 keeps depth testing and adds polygon-offset layering instead.
        if (set == 2) {
            state.setLayeringState(POLYGON_OFFSET_LAYERING);
        }
        // Each variant number gets the same type name for every font; quads are sorted on upload,
        // and the false passed to createCompositeState is the outline flag.
        return create("psc_menu_text_" + set, DefaultVertexFormat.POSITION_COLOR_TEX_LIGHTMAP,
                VertexFormat.Mode.QUADS, 1536, false, true, state.createCompositeState(false));
    }
}
