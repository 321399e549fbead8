// Stand-in for the game's Window: a gui-scaled size large enough for the 452 x 252 Market screen.
package com.mojang.blaze3d.platform;

public class Window {
	public int getGuiScaledWidth() {
		return 480;
	}

	public int getGuiScaledHeight() {
		return 270;
	}
}
