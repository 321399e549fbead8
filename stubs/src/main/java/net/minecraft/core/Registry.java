// Stand-in for the game's registries: ids in registration order, numeric ids, and an optional default
// entry (AIR for items) that a missing key or id reads as.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * Unlike the game's Registry interface, this is one concrete class, and it is never frozen, so
 * register accepts new entries at any time.
 */
public class Registry<T> {
	private final ResourceKey<? extends Registry<T>> key;
	private final ResourceLocation defaultKey;
	private final Map<ResourceLocation, T> byKey = new LinkedHashMap<>();
	private final Map<T, ResourceLocation> keys = new IdentityHashMap<>();
	private final List<T> byId = new ArrayList<>();

	public Registry(ResourceKey<? extends Registry<T>> key, ResourceLocation defaultKey) {
		this.key = key;
		this.defaultKey = defaultKey;
	}

	public static <T, V extends T> V register(Registry<T> registry, ResourceLocation id, V value) {
		if (registry.byKey.containsKey(id))
			throw new IllegalStateException("Duplicate registration " + id + " in " + registry.key.location());
		registry.byKey.put(id, value);
		registry.keys.put(value, id);
		registry.byId.add(value);
		return value;
	}

	public ResourceKey<? extends Registry<T>> key() {
		return key;
	}

	public T get(ResourceLocation id) {
		T value = id == null ? null : byKey.get(id);
		return value != null || defaultKey == null ? value : byKey.get(defaultKey);
	}

	public ResourceLocation getKey(T value) {
		ResourceLocation id = keys.get(value);
		return id != null ? id : defaultKey;
	}

	public boolean containsKey(ResourceLocation id) {
		return byKey.containsKey(id);
	}

	public int getId(T value) {
		int id = byId.indexOf(value);
		return id >= 0 || defaultKey == null ? id : byId.indexOf(byKey.get(defaultKey));
	}

	public T byId(int id) {
		return id >= 0 && id < byId.size() ? byId.get(id) : get(defaultKey);
	}

	public Set<ResourceLocation> keySet() {
		return Collections.unmodifiableSet(byKey.keySet());
	}
}
