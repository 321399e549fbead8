// Stand-in for the game's RegistryAccess: what levels and players hand out as their registries.
package net.minecraft.core;

public interface RegistryAccess extends HolderLookup.Provider {
	RegistryAccess BUILT_IN = new RegistryAccess() {
	};
}
