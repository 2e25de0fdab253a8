package local.irochionline.client;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps Distant Horizons rendering in step with the Iris shader state: DH renders while shaders
 * are on and the player is not AFK. On a shader pack load, Iris's internal DH flag is set too.
 *
 * <p>Both mods are reached reflectively; if either is missing, nothing changes.
 */
public final class DhRendering {
    private static final Logger LOG = LoggerFactory.getLogger("irochionline/dh");

    /** Whether the player is currently AFK. */
    private static boolean afk;

    private DhRendering() {}
    /** Called when a shader pack loads; also updates Iris's DH flag. */
    public static void packLoading() {
        apply(true);
    }

    /** Records the AFK state and re-applies the DH rendering setting. */
    static void afk(boolean on) {
        afk = on;
        apply(false);
    }

    private static void apply(boolean iris) {
        if (!AfkGraphics.Iris.present() || !Dh.find()) {
            return;
        }
        boolean enabled = AfkGraphics.Iris.enabled();
        boolean renders = enabled && !afk;
        if (Dh.set(renders)) {
            LOG.info("Distant Horizons 렌더링 {} (셰이더 {}{})",
                    renders ? "켬" : "끔", enabled ? "켜짐" : "꺼짐",
                    afk ? " · 잠수 월드" : "");
        }
        // Iris's own DH flag is only touched on a pack load.
        if (iris) {
            IrisDh.set(renders);
        }
    }

    /**
     * Distant Horizons' delayed config and its graphics category are reached without the core API
     * ever being compiled against.
     */
    private static final class Dh {
        /** Caller name passed to DH's setValue. */
        private static final String CALLER = "irochionline";
        private static Object value;
        private static Method getValue, setValue, clearValue;
        private static boolean looked;

        private static boolean find() {
            if (looked) {
                return value != null;
            }
            try {
                Class<?> delayed = Class.forName("com.seibel.distanthorizons.api.DhApi$Delayed");
                Object section = delayed.getField("configs").get(null);
                if (section == null) {
                    return false;
                }
                looked = true;
                Object graphics = section.getClass().getMethod("graphics").invoke(section);
                value = graphics.getClass().getMethod("renderingEnabled").invoke(graphics);
                for (Method m : value.getClass().getMethods()) {
                    if (m.getName().equals("getValue") && m.getParameterCount() == 0) {
                        getValue = m;
                    }
                    if (m.getName().equals("setValue") && m.getParameterCount() == 2) {
                        setValue = m;
                    }
                    if (m.getName().equals("clearValue") && m.getParameterCount() == 0) {
                        clearValue = m;
                    }
                }
                if (getValue == null || setValue == null || clearValue == null) {
                    value = null;
                }
            } catch (ClassNotFoundException absent) {
                looked = true;
                value = null;
            } catch (Throwable other) {
                looked = true;
                value = null;
                LOG.warn("Distant Horizons 설정을 찾지 못해 셰이더에 맞추지 않습니다", other);
            }
            return value != null;
        }

        /** @return whether the config actually changed */
        static boolean set(boolean on) {
            try {
                if (Boolean.valueOf(on).equals(getValue.invoke(value))) {
                    return false;
                }
                setValue.invoke(value, on, CALLER);
                clearValue.invoke(value);
                return true;
            } catch (Throwable t) {
                LOG.warn("Distant Horizons 렌더링을 {} 못했습니다", on ? "켜지" : "끄지", t);
                return false;
            }
        }
    }

    /** Iris's DH flag, set through its static field. */
    private static final class IrisDh {
        private static Field field;
        private static boolean looked;

        static void set(boolean on) {
            if (!looked) {
                looked = true;
                try {
                    field = Class.forName("net.irisshaders.iris.compat.dh.DHCompatInternal")
                            .getDeclaredField("dhEnabled");
                    field.setAccessible(true);
                } catch (Throwable t) {
                    LOG.warn("Iris 의 DH 상태를 찾지 못했습니다 — 셰이더를 다시 켤 때 DH 셰이더가 실패할 수 있습니다", t);
                }
            }
            if (field == null) {
                return;
            }
            try {
                field.setBoolean(null, on);
            } catch (Throwable t) {
                LOG.warn("Iris 의 DH 상태를 맞추지 못했습니다", t);
            }
        }
    }
}
