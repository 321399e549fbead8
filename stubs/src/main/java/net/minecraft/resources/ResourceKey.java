// Stand-in for the game's ResourceKey: names a registry (Registries.ITEM, MENU, CREATIVE_MODE_TAB).
package net.minecraft.resources;

public record ResourceKey<T>(ResourceLocation location) {
	public static <T> ResourceKey<T> createRegistryKey(ResourceLocation location) {
		return new ResourceKey<>(location);
	}
}
