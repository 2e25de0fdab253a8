/*
 * Stand-in for the graphics driver: the OpenGL functions the mods call straight through LWJGL, and those LWJGL asks
 * for as it takes the context, as native entry points (LWJGL's libffi callbacks). They answer from and act on the
 * host's GL state (GlStateManager), and a draw is recorded in the target being written; nothing is rasterised.
 */
package host;

import static org.lwjgl.system.MemoryUtil.NULL;
import static org.lwjgl.system.MemoryUtil.memASCII;
import static org.lwjgl.system.MemoryUtil.memAddress;
import static org.lwjgl.system.MemoryUtil.memGetAddress;
import static org.lwjgl.system.MemoryUtil.memGetInt;
import static org.lwjgl.system.MemoryUtil.memPutAddress;
import static org.lwjgl.system.MemoryUtil.memPutInt;
import static org.lwjgl.system.libffi.LibFFI.FFI_DEFAULT_ABI;
import static org.lwjgl.system.libffi.LibFFI.ffi_type_pointer;
import static org.lwjgl.system.libffi.LibFFI.ffi_type_sint32;
import static org.lwjgl.system.libffi.LibFFI.ffi_type_uint32;
import static org.lwjgl.system.libffi.LibFFI.ffi_type_uint8;
import static org.lwjgl.system.libffi.LibFFI.ffi_type_void;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.GlStateManager;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.ShaderInstance;

import org.lwjgl.opengl.GL;
import org.lwjgl.system.APIUtil;
import org.lwjgl.system.CallbackI;
import org.lwjgl.system.Configuration;
import org.lwjgl.system.Pointer;
import org.lwjgl.system.libffi.FFICIF;
import org.lwjgl.system.libffi.FFIType;

public final class GlDriver {
    private static final Map<String, Long> FUNCTIONS = new HashMap<>();

    private GlDriver() {
    }

    /** What a function does with the address of its result and of its arguments' addresses. */
    private interface Body {
        void call(long result, long arguments);
    }

    /** Makes the host's one context current on this thread, as the game's window does once it is open. */
    public static void makeCurrent() {
        if (FUNCTIONS.isEmpty()) {
            // There is no system GL library to load.
            Configuration.OPENGL_EXPLICIT_INIT.set(true);
            function("glGetError", ffi_type_uint32, (result, arguments) -> memPutInt(result, 0));
            function("glGetString", ffi_type_pointer, (result, arguments) -> memPutAddress(result, NULL), ffi_type_uint32);
            function("glGetStringi", ffi_type_pointer, (result, arguments) -> memPutAddress(result, NULL), ffi_type_uint32, ffi_type_uint32);
            function("glGetIntegerv", ffi_type_void, (result, arguments) -> memPutInt(memGetAddress(argument(arguments, 1)),
                    GlStateManager._getInteger(memGetInt(argument(arguments, 0)))), ffi_type_uint32, ffi_type_pointer);
            function("glIsEnabled", ffi_type_uint8, (result, arguments) -> memPutInt(result,
                    GlStateManager._getInteger(memGetInt(argument(arguments, 0)))), ffi_type_uint32);
            function("glBindVertexArray", ffi_type_void, (result, arguments) -> GlStateManager._glBindVertexArray(memGetInt(argument(arguments, 0))),
                    ffi_type_uint32);
            function("glDrawElements", ffi_type_void, (result, arguments) -> RenderTarget.draw("triangles " + memGetInt(argument(arguments, 1)) / 3
                    + " of vertex array " + GlStateManager._getInteger(34229) + " with " + ShaderInstance.applied()),
                    ffi_type_uint32, ffi_type_sint32, ffi_type_uint32, ffi_type_pointer);
            GL.create(name -> FUNCTIONS.getOrDefault(memASCII(memAddress(name)), NULL));
        }
        GL.createCapabilities();
    }

    private static void function(String name, FFIType result, Body body, FFIType... arguments) {
        FFICIF cif = APIUtil.apiCreateCIF(FFI_DEFAULT_ABI, result, arguments);
        FUNCTIONS.put(name, new CallbackI() {
            @Override
            public FFICIF getCallInterface() {
                return cif;
            }

            @Override
            public void callback(long ret, long args) {
                body.call(ret, args);
            }
        }.address());
    }

    private static long argument(long arguments, int index) {
        return memGetAddress(arguments + (long) index * Pointer.POINTER_SIZE);
    }
}
