/*
 * The host's part of NeoForge's enum extension: each mod's enumExtensions file (named in its neoforge.mods.toml) lists
 * constants to add to an enum, with a constructor and an EnumProxy field holding the arguments. When the enum loads,
 * its static initialiser makes each constant after the declared ones (grown values()) and sets the proxy's value.
 */
package host.mixin;

import java.io.InputStream;
import java.lang.instrument.ClassFileTransformer;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.FieldVisitor;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;

/**
 * Rewrites each enum named in a mod's enumExtensions file as that class loads. The constructor
 * reads every neoforge.mods.toml on the system class path and groups the JSON entries by enum.
 * transform adds a public static final enum field for each entry. Before each return of the static
 * initialiser, it builds each constant with an ordinal after the declared ones, hands it to its
 * EnumProxy and grows the synthetic values array by it. A class being redefined or retransformed
 * is left as it is.
 */
final class EnumExtender implements ClassFileTransformer {
    private static final String PROXY = "net/neoforged/fml/common/asm/enumextension/EnumProxy";
    /** The entries of every enumExtensions file, by the enum's internal name. */
    private final Map<String, List<JsonObject>> entries = new HashMap<>();

    EnumExtender() throws Exception {
        ClassLoader loader = ClassLoader.getSystemClassLoader();
        for (URL toml : Collections.list(loader.getResources("META-INF/neoforge.mods.toml"))) {
            try (InputStream in = toml.openStream()) {
                Matcher file = Pattern.compile("enumExtensions\\s*=\\s*\"([^\"]+)\"").matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                while (file.find()) {
                    try (InputStream json = new URL(toml, "../" + file.group(1)).openStream()) {
                        for (JsonElement entry : JsonParser.parseString(new String(json.readAllBytes(), StandardCharsets.UTF_8))
                                .getAsJsonObject().getAsJsonArray("entries")) {
                            entries.computeIfAbsent(entry.getAsJsonObject().get("enum").getAsString(), e -> new ArrayList<>()).add(entry.getAsJsonObject());
                        }
                    }
                }
            }
        }
    }

    @Override
    public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
        List<JsonObject> added = entries.get(name);
        if (added == null || redefined != null) {
            return null;
        }
        ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS);
        String self = "L" + name + ";";
        new ClassReader(bytes).accept(new ClassVisitor(Opcodes.ASM9, writer) {
            int declared;
            String values;

            @Override
            public FieldVisitor visitField(int access, String field, String descriptor, String signature, Object value) {
                if ((access & Opcodes.ACC_ENUM) != 0) {
                    declared++;
                } else if ((access & Opcodes.ACC_SYNTHETIC) != 0 && descriptor.equals("[" + self)) {
                    values = field;
                }
                return super.visitField(access, field, descriptor, signature, value);
            }

            @Override
            public MethodVisitor visitMethod(int access, String method, String descriptor, String signature, String[] exceptions) {
                MethodVisitor visitor = super.visitMethod(access, method, descriptor, signature, exceptions);
                return !method.equals("<clinit>") ? visitor : new MethodVisitor(Opcodes.ASM9, visitor) {
                    @Override
                    public void visitInsn(int opcode) {
                        if (opcode == Opcodes.RETURN) {
                            for (int i = 0; i < added.size(); i++) {
                                construct(this, added.get(i), declared + i);
                            }
                        }
                        super.visitInsn(opcode);
                    }
                };
            }

            /** constant = new E(name, ordinal, proxy's parameters...); proxy.setValue(constant); $VALUES grows by it. */
            private void construct(MethodVisitor mv, JsonObject entry, int ordinal) {
                String constant = entry.get("name").getAsString();
                JsonObject parameters = entry.getAsJsonObject("parameters");
                // Only the object form of parameters, naming a class and a static EnumProxy field,
                // is read here. NeoForge also accepts a JSON array of constants or an object
                // naming a method, and a JSON array makes getAsJsonObject throw in this stub.
                String owner = parameters.get("class").getAsString();
                String proxy = parameters.get("field").getAsString();
                Type constructor = Type.getMethodType(entry.get("constructor").getAsString());
                mv.visitTypeInsn(Opcodes.NEW, name);
                mv.visitInsn(Opcodes.DUP);
                mv.visitLdcInsn(constant);
                mv.visitLdcInsn(ordinal);
                Type[] arguments = constructor.getArgumentTypes();
                for (int i = 0; i < arguments.length; i++) {
                    mv.visitFieldInsn(Opcodes.GETSTATIC, owner, proxy, "L" + PROXY + ";");
                    mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, PROXY, "getParameters", "()Ljava/util/List;", false);
                    mv.visitLdcInsn(i);
                    mv.visitMethodInsn(Opcodes.INVOKEINTERFACE, "java/util/List", "get", "(I)Ljava/lang/Object;", true);
                    unbox(mv, arguments[i]);
                }
                mv.visitMethodInsn(Opcodes.INVOKESPECIAL, name, "<init>", "(Ljava/lang/String;I" + constructor.getDescriptor().substring(1), false);
                mv.visitFieldInsn(Opcodes.PUTSTATIC, name, constant, self);
                mv.visitFieldInsn(Opcodes.GETSTATIC, owner, proxy, "L" + PROXY + ";");
                mv.visitFieldInsn(Opcodes.GETSTATIC, name, constant, self);
                mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, PROXY, "setValue", "(Ljava/lang/Enum;)V", false);
                mv.visitFieldInsn(Opcodes.GETSTATIC, name, values, "[" + self);
                mv.visitLdcInsn(ordinal + 1);
                mv.visitMethodInsn(Opcodes.INVOKESTATIC, "java/util/Arrays", "copyOf", "([Ljava/lang/Object;I)[Ljava/lang/Object;", false);
                mv.visitTypeInsn(Opcodes.CHECKCAST, "[" + self);
                mv.visitInsn(Opcodes.DUP);
                mv.visitLdcInsn(ordinal);
                mv.visitFieldInsn(Opcodes.GETSTATIC, name, constant, self);
                mv.visitInsn(Opcodes.AASTORE);
                mv.visitFieldInsn(Opcodes.PUTSTATIC, name, values, "[" + self);
            }

            private void unbox(MethodVisitor mv, Type type) {
                String box = switch (type.getSort()) {
                    case Type.BOOLEAN -> "java/lang/Boolean";
                    case Type.INT -> "java/lang/Integer";
                    case Type.FLOAT -> "java/lang/Float";
                    case Type.DOUBLE -> "java/lang/Double";
                    case Type.LONG -> "java/lang/Long";
                    default -> null;
                };
                mv.visitTypeInsn(Opcodes.CHECKCAST, box == null ? type.getInternalName() : box);
                if (box != null) {
                    mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, box, type.getClassName() + "Value", "()" + type.getDescriptor(), false);
                }
            }

            @Override
            public void visitEnd() {
                for (JsonObject entry : added) {
                    super.visitField(Opcodes.ACC_PUBLIC | Opcodes.ACC_STATIC | Opcodes.ACC_FINAL | Opcodes.ACC_ENUM,
                            entry.get("name").getAsString(), self, null, null).visitEnd();
                }
                super.visitEnd();
            }
        }, 0);
        return writer.toByteArray();
    }
}
