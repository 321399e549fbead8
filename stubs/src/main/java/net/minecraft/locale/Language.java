// Stand-in for the game's Language: the en_us lang files of every assets namespace on the classpath.
package net.minecraft.locale;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.server.packs.resources.ResourceManager;

public final class Language {
	private static Language instance;
	private final Map<String, String> entries = new HashMap<>();

	public static synchronized Language getInstance() {
		if (instance == null) {
			instance = new Language();
			// Unlike the game's default language, which reads only the vanilla en_us file, every
			// namespace's en_us file is merged here.
			for (var entry : ResourceManager.CLASSPATH.listResources("lang", id -> id.getPath().endsWith("/en_us.json")).entrySet()) {
				try (Reader reader = new InputStreamReader(entry.getValue().open(), StandardCharsets.UTF_8)) {
					JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
					json.entrySet().forEach(e -> instance.entries.put(e.getKey(), e.getValue().getAsString()));
				} catch (IOException e) {
					throw new IllegalStateException("Unreadable lang file " + entry.getKey(), e);
				}
			}
		}
		return instance;
	}

	public String getOrDefault(String key, String fallback) {
		return entries.getOrDefault(key, fallback);
	}
}
