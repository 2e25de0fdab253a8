/*
 * Stand-in for Blaze3D's RenderSystem: keeps the render state that is set (shader colour, shader
 * and its textures, projection, model-view, fog, blending, scissor) and queues work for the render
 * thread, which runs it on the client's tick; nothing is rasterised.
 */
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.pipeline.RenderCall;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.shaders.FogShape;
import com.mojang.blaze3d.vertex.VertexSorting;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;
import org.joml.Matrix4fStack;

/**
 * Setters such as setShader, setShaderColor and setProjectionMatrix take effect at once on any
 * thread here, whereas the game's RenderSystem records them as render calls when called off the
 * render thread.
 */
public class RenderSystem {
    private static Thread renderThread;
    private static final Queue<RenderCall> RECORDED = new ConcurrentLinkedQueue<>();
    private static final float[] shaderColor = {1.0F, 1.0F, 1.0F, 1.0F};
    private static final int[] shaderTextures = new int[12];
    private static ShaderInstance shader;
    private static Matrix4f projectionMatrix = new Matrix4f();
    private static VertexSorting vertexSorting;
    private static Matrix4f savedProjectionMatrix = new Matrix4f();
    private static VertexSorting savedVertexSorting;
    private static boolean blend;
    private static int[] scissor;
    private static int boundTexture;
    private static final Matrix4fStack modelViewStack = new Matrix4fStack(16);
    private static final Matrix4f modelViewMatrix = new Matrix4f();
    private static float fogStart;
    private static float fogEnd = 1.0F;
    private static final float[] fogColor = {0.0F, 0.0F, 0.0F, 0.0F};
    private static FogShape fogShape = FogShape.SPHERE;

    public static void initRenderThread() {
        renderThread = Thread.currentThread();
    }

    public static boolean isOnRenderThread() {
        return Thread.currentThread() == renderThread;
    }

    public static boolean isOnRenderThreadOrInit() {
        return renderThread == null || isOnRenderThread();
    }

    public static void recordRenderCall(RenderCall call) {
        RECORDED.add(call);
    }

    /** Runs the recorded calls, on the render thread. */
    public static void replayQueue() {
        for (RenderCall call; (call = RECORDED.poll()) != null; ) {
            call.execute();
        }
    }

    public static float[] getShaderColor() {
        return shaderColor;
    }

    public static void setShaderColor(float red, float green, float blue, float alpha) {
        shaderColor[0] = red;
        shaderColor[1] = green;
        shaderColor[2] = blue;
        shaderColor[3] = alpha;
    }

    public static void setShader(Supplier<ShaderInstance> supplier) {
        shader = supplier.get();
    }

    public static ShaderInstance getShader() {
        return shader;
    }

    public static void setShaderTexture(int unit, int texture) {
        shaderTextures[unit] = texture;
    }

    /** The texture registered under the id, by its GL id (0 when none is registered). */
    public static void setShaderTexture(int unit, ResourceLocation texture) {
        AbstractTexture registered = Minecraft.getInstance().getTextureManager().getTexture(texture);
        shaderTextures[unit] = registered == null ? 0 : registered.getId();
    }

    public static int getShaderTexture(int unit) {
        return shaderTextures[unit];
    }

    public static void bindTexture(int texture) {
        // The id is only kept here, unlike the game's RenderSystem, which binds it through
        // GlStateManager.
        boundTexture = texture;
    }

    public static void enableBlend() {
        blend = true;
        GlStateManager._enableBlend();
    }

    public static void disableBlend() {
        blend = false;
        GlStateManager._disableBlend();
    }

    public static void enableDepthTest() {
        GlStateManager._enableDepthTest();
    }

    public static void disableDepthTest() {
        GlStateManager._disableDepthTest();
    }

    public static void depthMask(boolean mask) {
        GlStateManager._depthMask(mask);
    }

    public static void enableCull() {
        GlStateManager._enableCull();
    }

    public static void disableCull() {
        GlStateManager._disableCull();
    }

    public static void enablePolygonOffset() {
        GlStateManager._enablePolygonOffset();
    }

    public static void disablePolygonOffset() {
        GlStateManager._disablePolygonOffset();
    }

    /** Nothing is rasterised: the offset and the line width shape nothing. */
    public static void polygonOffset(float factor, float units) {
    }

    /**
     * The width is dropped, unlike the game's RenderSystem, which keeps it for getShaderLineWidth.
     */
    public static void lineWidth(float width) {
    }

    /**
     * The blend factors are dropped, unlike the game's RenderSystem, which passes them to
     * GlStateManager.
     */
    public static void blendFuncSeparate(GlStateManager.SourceFactor sourceRgb, GlStateManager.DestFactor destRgb,
            GlStateManager.SourceFactor sourceAlpha, GlStateManager.DestFactor destAlpha) {
    }

    public static void blendFunc(GlStateManager.SourceFactor source, GlStateManager.DestFactor dest) {
    }

    public static void defaultBlendFunc() {
    }

    /** The box is in window pixels, counted from the bottom. */
    public static void enableScissor(int x, int y, int width, int height) {
        // The box is only kept here, unlike the game's RenderSystem, which turns on
        // GlStateManager's scissor test with it.
        scissor = new int[]{x, y, width, height};
    }

    public static void disableScissor() {
        scissor = null;
    }

    public static Matrix4f getProjectionMatrix() {
        return projectionMatrix;
    }

    public static VertexSorting getVertexSorting() {
        return vertexSorting;
    }

    public static void setProjectionMatrix(Matrix4f matrix, VertexSorting sorting) {
        projectionMatrix = new Matrix4f(matrix);
        vertexSorting = sorting;
    }

    public static void backupProjectionMatrix() {
        savedProjectionMatrix = projectionMatrix;
        savedVertexSorting = vertexSorting;
    }

    public static void restoreProjectionMatrix() {
        projectionMatrix = savedProjectionMatrix;
        vertexSorting = savedVertexSorting;
    }

    public static Matrix4f getModelViewMatrix() {
        return modelViewMatrix;
    }

    public static Matrix4fStack getModelViewStack() {
        return modelViewStack;
    }

    /** Takes the model-view stack's top as the model-view matrix of the draws that follow. */
    public static void applyModelViewMatrix() {
        modelViewMatrix.set(modelViewStack);
    }

    public static float getShaderFogStart() {
        return fogStart;
    }

    public static void setShaderFogStart(float start) {
        fogStart = start;
    }

    public static float getShaderFogEnd() {
        return fogEnd;
    }

    public static void setShaderFogEnd(float end) {
        fogEnd = end;
    }

    public static float[] getShaderFogColor() {
        return fogColor;
    }

    public static void setShaderFogColor(float red, float green, float blue, float alpha) {
        fogColor[0] = red;
        fogColor[1] = green;
        fogColor[2] = blue;
        fogColor[3] = alpha;
    }

    public static void setShaderFogColor(float red, float green, float blue) {
        setShaderFogColor(red, green, blue, 1.0F);
    }

    public static FogShape getShaderFogShape() {
        return fogShape;
    }

    public static void setShaderFogShape(FogShape shape) {
        fogShape = shape;
    }

    /** No depth is kept, and what a target recorded is forgotten by its own clear, so this changes nothing. */
    public static void clear(int mask, boolean checkError) {
    }
}
