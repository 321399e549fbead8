// Stand-in for the game's ContainerSynchronizer: how a server menu's changes reach its player's client.
package net.minecraft.world.inventory;

public interface ContainerSynchronizer {
	void sendDataChange(AbstractContainerMenu menu, int id, int value);
}
