// Stand-in for Minecraft's Component: chat text, literal or translated through the mods' en_us lang files.
package net.minecraft.network.chat;

import net.minecraft.locale.Language;

public interface Component {
    String getString();

    MutableComponent copy();

    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, new Object[0]);
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, key, args);
    }

    static MutableComponent empty() {
        return literal("");
    }

    /**
     * The game's Component has no such method; here it fills %s, %n$s and %% in a lang pattern
     * itself, and an argument index past the end gives an empty string.
     */
    static String format(String key, Object... args) {
        String pattern = Language.getInstance().getOrDefault(key);
        StringBuilder out = new StringBuilder();
        int next = 0;
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            if (c != '%' || i + 1 >= pattern.length()) {
                out.append(c);
                continue;
            }
            int end = i + 1;
            while (end < pattern.length() && (Character.isDigit(pattern.charAt(end)) || pattern.charAt(end) == '$')) {
                end++;
            }
            String spec = pattern.substring(i + 1, end);
            if (end < pattern.length() && pattern.charAt(end) == '%') {
                out.append('%');
            } else if (end < pattern.length() && pattern.charAt(end) == 's') {
                int index = spec.isEmpty() ? next++ : Integer.parseInt(spec.substring(0, spec.length() - 1)) - 1;
                Object arg = index < args.length ? args[index] : "";
                out.append(arg instanceof Component component ? component.getString() : String.valueOf(arg));
            } else {
                out.append(pattern, i, end + 1);
            }
            i = end;
        }
        return out.toString();
    }
}
