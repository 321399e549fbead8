// Stand-in for the game's ResourceManager: lists the assets/<namespace>/<path> files of every classpath
// entry, folders and jars alike.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;

public class ResourceManager {
	public static final ResourceManager CLASSPATH = new ResourceManager();

	public Map<ResourceLocation, Resource> listResources(String path, Predicate<ResourceLocation> filter) {
		Map<ResourceLocation, Resource> out = new TreeMap<>();
		try {
			for (URL url : Collections.list(ResourceManager.class.getClassLoader().getResources("assets"))) {
				Path assets = toPath(url.toURI());
				try (Stream<Path> namespaces = Files.list(assets)) {
					for (Path namespace : namespaces.toList()) {
						Path dir = namespace.resolve(path);
						if (!Files.isDirectory(dir))
							continue;
						try (Stream<Path> files = Files.walk(dir)) {
							files.filter(Files::isRegularFile).forEach(file -> {
								String rel = namespace.relativize(file).toString().replace('\\', '/');
								ResourceLocation id = ResourceLocation.tryParse(namespace.getFileName().toString().replace("/", "") + ":" + rel);
								// The first classpath entry that holds an id keeps it, whereas in
								// the game a higher resource pack overrides the same id in lower
								// ones.
								if (id != null && filter.test(id))
									out.putIfAbsent(id, new Resource(file));
							});
						}
					}
				}
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} catch (URISyntaxException e) {
			throw new IllegalStateException(e);
		}
		return out;
	}

	private static Path toPath(URI uri) throws IOException {
		if (!"jar".equals(uri.getScheme()))
			return Path.of(uri);
		try {
			FileSystems.newFileSystem(uri, Map.of());
		} catch (FileSystemAlreadyExistsException ignored) {
		}
		return Path.of(uri);
	}
}
