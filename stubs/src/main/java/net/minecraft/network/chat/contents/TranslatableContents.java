/* Stand-in for Minecraft's TranslatableContents: a translation key and its arguments, shown through the loaded Language with %s and %1$s filled in. */
package net.minecraft.network.chat.contents;

import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;

public record TranslatableContents(String key, Object[] args) implements ComponentContents {
    public String getKey() {
        return key;
    }

    public Object[] getArgs() {
        return args;
    }

    @Override
    public String text() {
        Object[] shown = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            shown[i] = args[i] instanceof Component component ? component.getString() : String.valueOf(args[i]);
        }
        String format = Language.getOrDefault(key);
        try {
            return String.format(format, shown);
        } catch (java.util.IllegalFormatException e) {
            return format;
        }
    }
}
