// Stand-in for the game's Camera, which the mod's CameraAccessor mixin targets; nothing here calls it.
package net.minecraft.client;

public class Camera {
	private boolean detached;
}
