package local.irochionline.client;

import java.lang.reflect.Method;

import net.neoforged.fml.ModList;

/**
 * Reads the Korean input mode from the KoreanPatch mod, if it is loaded. All access is
 * reflective; a missing mod or any error yields {@link Mode#UNKNOWN}.
 */
public final class KoreanInput {
    /** The input state shown on the K bar. {@link #UNKNOWN} means: draw nothing. */
    public enum Mode {
        KOREAN("한"),
        ENGLISH("A"),
        IME("IME"),
        UNKNOWN("");
        public final String label;

        Mode(String label) {
            this.label = label;
        }
    }

    private static boolean looked;
    private static Method instance, korean, controller, focused;

    private KoreanInput() {}

    /**
     * Returns {@link Mode#KOREAN} when KoreanPatch reports Korean input, {@link Mode#IME} when its
     * input controller is focused, otherwise {@link Mode#ENGLISH}.
     */
    public static Mode mode() {
        if (!looked) {
            looked = true;
            try {
                if (ModList.get().isLoaded("koreanpatch")) {
                    Class<?> lt = Class.forName("com.hyfata.najoan.koreanpatch.process.LangTypeManager");
                    Method gi = lt.getMethod("getInstance");
                    Method ik = lt.getMethod("isKorean");
                    controller = Class.forName("com.hyfata.najoan.koreanpatch.driver.InputManager")
                            .getMethod("getController");
                    focused = Class.forName("com.hyfata.najoan.koreanpatch.driver.InputController")
                            .getMethod("isFocused");
                    instance = gi;
                    korean = ik;
                }
            } catch (ReflectiveOperationException | LinkageError | RuntimeException e) {
                instance = null; // mod absent or API changed — the K bar stays hidden
            }
        }
        if (instance == null) return Mode.UNKNOWN;
        try {
            if (Boolean.TRUE.equals(korean.invoke(instance.invoke(null)))) return Mode.KOREAN;
            Object ctl = controller.invoke(null);
            boolean imeOn = ctl != null && Boolean.TRUE.equals(focused.invoke(ctl));
            return imeOn ? Mode.IME : Mode.ENGLISH;
        } catch (ReflectiveOperationException | LinkageError | RuntimeException e) {
            return Mode.UNKNOWN;
        }
    }
}
