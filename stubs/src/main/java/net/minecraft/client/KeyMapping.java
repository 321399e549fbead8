// Stand-in for the game's KeyMapping: a named key bound to one GLFW key code.
package net.minecraft.client;

public class KeyMapping {
	private final int key;

	public KeyMapping(int key) {
		this.key = key;
	}

	public boolean matches(int keyCode, int scanCode) {
		return keyCode == key;
	}
}
