// Stand-in for the game's PoseStack: the translate and scale that place what a screen draws.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

public class PoseStack {
	private final Deque<float[]> poses = new ArrayDeque<>();

	public PoseStack() {
		poses.push(new float[] {0, 0, 1, 1});
	}

	public void pushPose() {
		poses.push(poses.peek().clone());
	}

	public void popPose() {
		poses.pop();
	}

	public void translate(float x, float y, float z) {
		float[] pose = poses.peek();
		pose[0] += x * pose[2];
		pose[1] += y * pose[3];
	}

	public void translate(double x, double y, double z) {
		translate((float) x, (float) y, (float) z);
	}

	public void scale(float x, float y, float z) {
		float[] pose = poses.peek();
		pose[2] *= x;
		pose[3] *= y;
	}

	/** Where a point of the current pose lands on the screen. */
	public int[] apply(float x, float y) {
		float[] pose = poses.peek();
		return new int[] {Math.round(pose[0] + x * pose[2]), Math.round(pose[1] + y * pose[3])};
	}
}
