/*
 * Wraps a few LWJGL OpenAL core and EFX calls in static methods that are bound by name at runtime.
 * Class initialization resolves every method handle and reads every constant through reflection.
 * If any class, method or field is missing, initialization fails with ExceptionInInitializerError
 * and the class cannot be used. Later calls go through invoke or invokeExact, and any Throwable
 * they raise is rethrown wrapped in a RuntimeException.
 */
package local.irochibattle.cobble.client;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;

/** Small reflection bridge for OpenAL calls. */
public final class OpenAl {
    /**
     * Each MethodType must match the target's exact signature, for example (int,int,int)void for
     * alSourcei, or findStatic fails.
     */
    private static final MethodHandle SOURCE_I = method("org.lwjgl.openal.AL10", "alSourcei", void.class, int.class, int.class, int.class);
    private static final MethodHandle SOURCE_F = method("org.lwjgl.openal.AL10", "alSourcef", void.class, int.class, int.class, float.class);
    private static final MethodHandle GEN_FILTERS = method("org.lwjgl.openal.EXTEfx", "alGenFilters", int.class);
    private static final MethodHandle IS_FILTER = method("org.lwjgl.openal.EXTEfx", "alIsFilter", boolean.class, int.class);
    private static final MethodHandle FILTER_I = method("org.lwjgl.openal.EXTEfx", "alFilteri", void.class, int.class, int.class, int.class);
    private static final MethodHandle FILTER_F = method("org.lwjgl.openal.EXTEfx", "alFilterf", void.class, int.class, int.class, float.class);
    private static final MethodHandle DELETE_FILTERS = method("org.lwjgl.openal.EXTEfx", "alDeleteFilters", void.class, int.class);

    /**
     * Each constant is copied once, at class initialization, from a public static field, and
     * callers pass it on as a param or value.
     */
    public static final int AL_DIRECT_FILTER = value("org.lwjgl.openal.EXTEfx", "AL_DIRECT_FILTER");
    public static final int AL_FILTER_TYPE = value("org.lwjgl.openal.EXTEfx", "AL_FILTER_TYPE");
    public static final int AL_FILTER_LOWPASS = value("org.lwjgl.openal.EXTEfx", "AL_FILTER_LOWPASS");
    public static final int AL_LOWPASS_GAIN = value("org.lwjgl.openal.EXTEfx", "AL_LOWPASS_GAIN");
    public static final int AL_LOWPASS_GAINHF = value("org.lwjgl.openal.EXTEfx", "AL_LOWPASS_GAINHF");
    public static final int AL_DISTANCE_MODEL = value("org.lwjgl.openal.AL10", "AL_DISTANCE_MODEL");
    public static final int AL_INVERSE_DISTANCE = value("org.lwjgl.openal.AL10", "AL_INVERSE_DISTANCE");
    public static final int AL_ROLLOFF_FACTOR = value("org.lwjgl.openal.AL10", "AL_ROLLOFF_FACTOR");
    public static final int AL_REFERENCE_DISTANCE = value("org.lwjgl.openal.AL10", "AL_REFERENCE_DISTANCE");
    public static final int AL_MAX_DISTANCE = value("org.lwjgl.openal.AL10", "AL_MAX_DISTANCE");

    private OpenAl() {
    }

    public static void alSourcei(int source, int param, int value) {
        invoke(SOURCE_I, source, param, value);
    }

    public static void alSourcef(int source, int param, float value) {
        invoke(SOURCE_F, source, param, value);
    }

    public static void alFilteri(int filter, int param, int value) {
        invoke(FILTER_I, filter, param, value);
    }

    public static void alFilterf(int filter, int param, float value) {
        invoke(FILTER_F, filter, param, value);
    }

    public static void alDeleteFilters(int filter) {
        invoke(DELETE_FILTERS, filter);
    }

    /**
     * invokeExact needs the call-site type to equal the handle type; the (int) cast makes it
     * ()int, and any other cast would throw WrongMethodTypeException.
     */
    public static int alGenFilters() {
        try {
            return (int) GEN_FILTERS.invokeExact();
        } catch (Throwable t) {
            throw new RuntimeException(t);
        }
    }

    /**
     * The (boolean) cast gives the exact (int)boolean call-site type that IS_FILTER has.
     */
    public static boolean alIsFilter(int filter) {
        try {
            return (boolean) IS_FILTER.invokeExact(filter);
        } catch (Throwable t) {
            throw new RuntimeException(t);
        }
    }

    private static MethodHandle method(String className, String name, Class<?> returnType, Class<?>... parameters) {
        try {
            // publicLookup resolves only public members of public classes, so each target must be
            // public.
            MethodHandles.Lookup lookup = MethodHandles.publicLookup();
            return lookup.findStatic(Class.forName(className), name, MethodType.methodType(returnType, parameters));
        } catch (ReflectiveOperationException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private static int value(String className, String field) {
        try {
            // Passing null as the receiver reads the static field's current value.
            return Class.forName(className).getField(field).getInt(null);
        } catch (ReflectiveOperationException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    /**
     * invokeWithArguments boxes each argument and converts it to the handle's parameter types, so
     * a Float reaches alSourcef as a float; any return value is discarded.
     */
    private static void invoke(MethodHandle handle, Object... args) {
        try {
            handle.invokeWithArguments(args);
        } catch (Throwable t) {
            throw new RuntimeException(t);
        }
    }
}
