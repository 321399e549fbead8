// Stand-in for the game's DimensionDataStorage: each SavedData is kept as <world>/data/<name>.dat,
// written as SNBT ({data:{...}}) on save when dirty.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
	private final Path dataFolder;
	private final Map<String, SavedData> cache = new LinkedHashMap<>();

	public DimensionDataStorage(Path dataFolder) {
		this.dataFolder = dataFolder;
	}

	public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
		@SuppressWarnings("unchecked")
		T data = (T) cache.get(name);
		if (data == null) {
			Path file = dataFolder.resolve(name + ".dat");
			try {
				// This stub ignores the factory's DataFixTypes, while the game uses it to upgrade
				// older saved data before deserializing it.
				data = Files.exists(file)
						? factory.deserializer().apply(TagParser.parseTag(Files.readString(file, StandardCharsets.UTF_8)).getCompound("data"), RegistryAccess.BUILT_IN)
						: factory.constructor().get();
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			cache.put(name, data);
		}
		return data;
	}

	public void save() {
		try {
			for (Map.Entry<String, SavedData> entry : cache.entrySet()) {
				if (!entry.getValue().isDirty())
					continue;
				CompoundTag root = new CompoundTag();
				root.put("data", entry.getValue().save(new CompoundTag(), RegistryAccess.BUILT_IN));
				Files.createDirectories(dataFolder);
				Files.writeString(dataFolder.resolve(entry.getKey() + ".dat"), root.toString(), StandardCharsets.UTF_8);
				entry.getValue().setDirty(false);
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
