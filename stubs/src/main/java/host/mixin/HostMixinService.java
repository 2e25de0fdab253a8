/*
 * The example host's Mixin service (stands in for NeoForge's): classes and their bytes come from
 * the class path, applied mixins are counted, and Mixin's warnings and errors go to the host's log.
 */
package host.mixin;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.launch.platform.container.ContainerHandleVirtual;
import org.spongepowered.asm.launch.platform.container.IContainerHandle;
import org.spongepowered.asm.logging.ILogger;
import org.spongepowered.asm.logging.Level;
import org.spongepowered.asm.logging.LoggerAdapterAbstract;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.mixin.transformer.IMixinTransformerFactory;
import org.spongepowered.asm.service.IClassBytecodeProvider;
import org.spongepowered.asm.service.IClassProvider;
import org.spongepowered.asm.service.IClassTracker;
import org.spongepowered.asm.service.IMixinAuditTrail;
import org.spongepowered.asm.service.IMixinInternal;
import org.spongepowered.asm.service.ITransformerProvider;
import org.spongepowered.asm.service.MixinServiceAbstract;

public class HostMixinService extends MixinServiceAbstract implements IClassProvider, IClassBytecodeProvider {
    /** "mixin -> target" for every mixin applied so far. */
    public static final List<String> APPLIED = Collections.synchronizedList(new ArrayList<>());
    /** Mixin's warnings and errors, which name each mixin or injection it skipped. */
    public static final List<String> SKIPPED = Collections.synchronizedList(new ArrayList<>());
    static IMixinTransformer transformer;

    @Override
    public String getName() {
        return "example host";
    }

    @Override
    public boolean isValid() {
        return true;
    }

    /** The mods' configs ask for Java 21, which the game's mixin service allows. */
    @Override
    public MixinEnvironment.CompatibilityLevel getMaxCompatibilityLevel() {
        return MixinEnvironment.CompatibilityLevel.JAVA_21;
    }

    @Override
    public void offer(IMixinInternal internal) {
        if (internal instanceof IMixinTransformerFactory factory) {
            transformer = factory.createTransformer();
        }
        super.offer(internal);
    }

    @Override
    public IClassProvider getClassProvider() {
        return this;
    }

    @Override
    public IClassBytecodeProvider getBytecodeProvider() {
        return this;
    }

    @Override
    public ITransformerProvider getTransformerProvider() {
        return null;
    }

    @Override
    public IClassTracker getClassTracker() {
        return null;
    }

    @Override
    public IMixinAuditTrail getAuditTrail() {
        return new IMixinAuditTrail() {
            @Override
            public void onApply(String className, String mixinName) {
                APPLIED.add(mixinName + " -> " + className);
            }

            @Override
            public void onPostProcess(String className) {
            }

            @Override
            public void onGenerate(String className, String generatorName) {
            }
        };
    }

    @Override
    public Collection<String> getPlatformAgents() {
        return List.of();
    }

    @Override
    public IContainerHandle getPrimaryContainer() {
        return new ContainerHandleVirtual(getName());
    }

    @Override
    public InputStream getResourceAsStream(String name) {
        return ClassLoader.getSystemClassLoader().getResourceAsStream(name);
    }

    @Override
    protected ILogger createLogger(String name) {
        return new LoggerAdapterAbstract(name) {
            @Override
            public String getType() {
                return "example host";
            }

            @Override
            public void catching(Level level, Throwable error) {
                log(level, String.valueOf(error), error);
            }

            @Override
            public void log(Level level, String message, Object... parameters) {
                FormattedMessage formatted = new FormattedMessage(message, parameters);
                log(level, formatted.getMessage(), formatted.getThrowable());
            }

            @Override
            public void log(Level level, String message, Throwable error) {
                // Only WARN, ERROR and FATAL get through, so INFO, DEBUG and TRACE messages are
                // dropped here, whereas the game's log4j-backed Mixin logger passes every level on
                // to the log configuration.
                if (level.compareTo(Level.WARN) <= 0) {
                    String line = message + (error == null || message.contains(String.valueOf(error.getMessage())) ? "" : ": " + error);
                    SKIPPED.add(line);
                    // Not through host.Host: loading it here, before the agent's transformer is in place,
                    // would load the game classes it names untransformed.
                    System.out.println("[mixin] " + level + " " + line);
                }
            }

            @Override
            public <T extends Throwable> T throwing(T error) {
                return error;
            }
        };
    }

    @Override
    public URL[] getClassPath() {
        return new URL[0];
    }

    @Override
    public Class<?> findClass(String name) throws ClassNotFoundException {
        return findClass(name, true);
    }

    @Override
    public Class<?> findClass(String name, boolean initialize) throws ClassNotFoundException {
        return Class.forName(name, initialize, ClassLoader.getSystemClassLoader());
    }

    @Override
    public Class<?> findAgentClass(String name, boolean initialize) throws ClassNotFoundException {
        return findClass(name, initialize);
    }

    @Override
    public ClassNode getClassNode(String name) throws ClassNotFoundException, IOException {
        return getClassNode(name, true, 0);
    }

    @Override
    public ClassNode getClassNode(String name, boolean runTransformers) throws ClassNotFoundException, IOException {
        return getClassNode(name, runTransformers, 0);
    }

    @Override
    public ClassNode getClassNode(String name, boolean runTransformers, int readerFlags) throws ClassNotFoundException, IOException {
        byte[] bytes = MixinAgent.bytes(name);
        if (bytes == null) {
            throw new ClassNotFoundException(name);
        }
        ClassNode node = new ClassNode();
        new ClassReader(bytes).accept(node, readerFlags);
        return node;
    }
}
