// Stand-in for the game's SoundEvent: a named sound; the stand-in host plays none.
package net.minecraft.sounds;

public record SoundEvent(String name) {
}
