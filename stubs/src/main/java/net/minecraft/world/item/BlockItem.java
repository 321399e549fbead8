// Stand-in for the game's BlockItem: an item that places a block (chest, command block, player head).
package net.minecraft.world.item;

public class BlockItem extends Item {
	public BlockItem(Properties properties) {
		super(properties);
	}
}
