/*
 * The example host's mixin bootstrap (stands in for NeoForge's mixin launch): a Java agent that
 * starts the served Mixin and MixinExtras, adds the configs that neoforge.mods.toml names, and
 * hands the bytes of each class that loads to Mixin's transformer. Only here an injection whose
 * point a plain stand-in lacks is skipped with a log line (mixin.ignoreRequired); the configs
 * themselves stay strict.
 */
package host.mixin;

import java.io.IOException;
import java.io.InputStream;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.llamalad7.mixinextras.MixinExtrasBootstrap;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.Config;

public final class MixinAgent {
    /** Packages whose classes no mixin targets: the JDK, the mixin machinery and the served libraries. */
    private static final Pattern UNTOUCHED = Pattern.compile(
            "^(java|javax|jdk|sun|com/sun|org/spongepowered|com/llamalad7|org/objectweb|org/junit|org/opentest4j|org/apiguardian"
                    + "|org/apache|kotlin|io/netty|com/google|org/slf4j|org/joml|org/lwjgl|it/unimi|net/neoforged/bus|host/mixin)/");

    /** The configs added, kept after Mixin consumes them, so the host can load their targets. */
    public static final List<Config> CONFIGS = new ArrayList<>();

    private MixinAgent() {
    }

    public static void premain(String arguments, Instrumentation instrumentation) throws Exception {
        System.setProperty("mixin.ignoreRequired", "true");
        MixinBootstrap.init();
        MixinExtrasBootstrap.init();
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        for (URL toml : Collections.list(ClassLoader.getSystemClassLoader().getResources("META-INF/neoforge.mods.toml"))) {
            try (InputStream in = toml.openStream()) {
                Matcher config = Pattern.compile("config\\s*=\\s*\"([^\"]+)\"").matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                while (config.find()) {
                    Mixins.addConfiguration(config.group(1));
                }
            }
        }
        CONFIGS.addAll(Mixins.getConfigs());
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        // The synthetic classes are defined through ClassLoader.defineClass, so java.lang opens to the agent.
        instrumentation.redefineModule(Object.class.getModule(), Set.of(), Map.of(),
                Map.of("java.lang", Set.of(MixinAgent.class.getModule())), Set.of(), Map.of());
        instrumentation.addTransformer(new EnumExtender());
        instrumentation.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
                if (loader == null || name == null || UNTOUCHED.matcher(name).find()) {
                    return null;
                }
                String className = name.replace('/', '.');
                try {
                    byte[] transformed = HostMixinService.transformer.transformClassBytes(className, className, bytes);
                    if (transformed != bytes) {
                        defineSynthetic(loader, transformed);
                    }
                    return transformed == bytes ? null : transformed;
                } catch (Throwable error) {
                    // The JVM would drop the error and load the class untransformed without a word.
                    System.err.println("[mixin] transforming " + className + " failed: " + error);
                    error.printStackTrace();
                    return null;
                }
            }
        });
    }

    /**
     * Mixin copies a mixin's anonymous classes as synthetic classes of the target ({@code Target$Anonymous$...}),
     * which no class path holds: the launcher defines them from Mixin's generator, as NeoForge's does on demand.
     */
    private static void defineSynthetic(ClassLoader loader, byte[] transformed) throws Exception {
        Set<String> names = new TreeSet<>();
        new ClassReader(transformed).accept(new ClassVisitor(Opcodes.ASM9) {
            @Override
            public MethodVisitor visitMethod(int access, String name, String descriptor, String signature,
                    String[] exceptions) {
                return new MethodVisitor(Opcodes.ASM9) {
                    @Override
                    public void visitTypeInsn(int opcode, String type) {
                        if (type.contains("$Anonymous$")) {
                            names.add(type.replace('/', '.'));
                        }
                    }
                };
            }
        }, 0);
        for (String name : names) {
            byte[] generated = HostMixinService.transformer.generateClass(MixinEnvironment.getCurrentEnvironment(), name);
            if (generated != null) {
                Method define = ClassLoader.class.getDeclaredMethod("defineClass", String.class, byte[].class, int.class, int.class);
                define.setAccessible(true);
                define.invoke(loader, name, generated, 0, generated.length);
            }
        }
    }

    /** Classes the mixin host reads are those of the class path, untransformed. */
    static byte[] bytes(String className) throws IOException {
        try (InputStream in = ClassLoader.getSystemClassLoader().getResourceAsStream(className.replace('.', '/') + ".class")) {
            return in == null ? null : in.readAllBytes();
        }
    }
}
