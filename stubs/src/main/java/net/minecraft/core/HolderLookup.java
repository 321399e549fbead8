// Stand-in for the game's HolderLookup: the registries handed to stack saving and parsing. The
// stand-in's registries are global, so a provider carries nothing.
package net.minecraft.core;

public interface HolderLookup {
	interface Provider {
	}
}
