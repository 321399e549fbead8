// Stand-in for the game's Holder: a registered value (sound events here).
package net.minecraft.core;

public record Holder<T>(T value) {
}
