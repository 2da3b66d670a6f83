// Stand-in for Minecraft's Language: the en_us lang files of every mod on the classpath, found through
// their META-INF/neoforge.mods.toml.
package net.minecraft.locale;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Language {
    private static final Pattern MOD_ID = Pattern.compile("modId\\s*=\\s*\"([^\"]+)\"");
    private static final Pattern ENTRY = Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");
    private static Language instance;
    private final Map<String, String> entries = new HashMap<>();

    public static synchronized Language getInstance() {
        if (instance == null) {
            instance = new Language();
            try {
                ClassLoader loader = Language.class.getClassLoader();
                Enumeration<URL> tomls = loader.getResources("META-INF/neoforge.mods.toml");
                while (tomls.hasMoreElements()) {
                    Matcher mod = MOD_ID.matcher(read(tomls.nextElement().openStream()));
                    while (mod.find()) {
                        InputStream lang = loader.getResourceAsStream("assets/" + mod.group(1) + "/lang/en_us.json");
                        if (lang != null) {
                            Matcher entry = ENTRY.matcher(read(lang));
                            while (entry.find()) {
                                // Values are stored as read, whereas Minecraft's loader also
                                // rewrites %d and %f format specifiers to %s.
                                instance.entries.put(unescape(entry.group(1)), unescape(entry.group(2)));
                            }
                        }
                    }
                }
            } catch (IOException exception) {
                throw new IllegalStateException("Cannot read the lang files", exception);
            }
        }
        return instance;
    }

    private static String read(InputStream input) throws IOException {
        try (input) {
            return new String(input.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static String unescape(String text) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\\' && i + 1 < text.length()) {
                char escaped = text.charAt(++i);
                switch (escaped) {
                    case 'n' -> out.append('\n');
                    case 't' -> out.append('\t');
                    case 'u' -> {
                        out.append((char) Integer.parseInt(text.substring(i + 1, i + 5), 16));
                        i += 4;
                    }
                    default -> out.append(escaped);
                }
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }

    public String getOrDefault(String key) {
        return entries.getOrDefault(key, key);
    }

}
