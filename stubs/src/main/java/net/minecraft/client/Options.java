// Stand-in for the game's Options: the inventory key (E, GLFW 69).
package net.minecraft.client;

public class Options {
	public final KeyMapping keyInventory = new KeyMapping(69);
}
