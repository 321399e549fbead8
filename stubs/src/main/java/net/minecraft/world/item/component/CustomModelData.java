// Stand-in for the game's CustomModelData: the number that item model overrides select on.
package net.minecraft.world.item.component;

public record CustomModelData(int value) {
}
