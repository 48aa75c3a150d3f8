// Stand-in for Minecraft 1.21.1 (the English language table): only the members the mods call.
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The en_us.json of every mod on the class path (found through its neoforge.mods.toml), merged. */
public final class Language {
    private static final Pattern MOD_ID = Pattern.compile("modId\\s*=\\s*\"([^\"]+)\"");
    private static Language instance;
    private final Map<String, String> table;

    private Language(Map<String, String> table) {
        this.table = table;
    }

    /**
     * Loaded once on first call, in English only, and never reloaded, while the game replaces its
     * instance when the chosen language or the resources change.
     */
    public static synchronized Language getInstance() {
        if (instance == null) instance = new Language(load());
        return instance;
    }

    /** The text for the key, or the key itself when no file has it. */
    public String getOrDefault(String key) {
        return table.getOrDefault(key, key);
    }

    private static Map<String, String> load() {
        Map<String, String> table = new HashMap<>();
        ClassLoader loader = Language.class.getClassLoader();
        try {
            for (URL toml : Collections.list(loader.getResources("META-INF/neoforge.mods.toml"))) {
                Matcher m = MOD_ID.matcher(read(toml));
                while (m.find()) {
                    for (URL lang : Collections.list(loader.getResources("assets/" + m.group(1) + "/lang/en_us.json"))) {
                        for (Map.Entry<String, JsonElement> e : JsonParser.parseString(read(lang)).getAsJsonObject().entrySet())
                            table.put(e.getKey(), e.getValue().getAsString());
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return table;
    }

    private static String read(URL url) throws IOException {
        try (InputStream in = url.openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
