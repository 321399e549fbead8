// Stand-in for the game's Items: the vanilla items the mod names, with the game's stack sizes.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/**
 * Only the items listed here are registered in this stub, while the game registers every vanilla
 * item.
 */
public class Items {
	public static final Item AIR = register("air", new Item(new Item.Properties()));
	public static final Item AMETHYST_SHARD = register("amethyst_shard", new Item(new Item.Properties()));
	public static final Item CHEST = register("chest", new BlockItem(new Item.Properties()));
	public static final Item COMMAND_BLOCK = register("command_block", new BlockItem(new Item.Properties()));
	public static final Item DIAMOND = register("diamond", new Item(new Item.Properties()));
	public static final Item EMERALD = register("emerald", new Item(new Item.Properties()));
	public static final Item ENCHANTED_BOOK = register("enchanted_book", new Item(new Item.Properties().stacksTo(1)));
	public static final Item GOLD_INGOT = register("gold_ingot", new Item(new Item.Properties()));
	public static final Item IRON_INGOT = register("iron_ingot", new Item(new Item.Properties()));
	public static final Item LINGERING_POTION = register("lingering_potion", new Item(new Item.Properties().stacksTo(1)));
	public static final Item PAINTING = register("painting", new Item(new Item.Properties()));
	public static final Item PLAYER_HEAD = register("player_head", new BlockItem(new Item.Properties()));
	public static final Item POTION = register("potion", new Item(new Item.Properties().stacksTo(1)));
	public static final Item SPLASH_POTION = register("splash_potion", new Item(new Item.Properties().stacksTo(1)));
	public static final Item TIPPED_ARROW = register("tipped_arrow", new Item(new Item.Properties()));

	private static Item register(String path, Item item) {
		return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace(path), item);
	}

	/** Touching this loads the class, which registers every item above. */
	public static void bootstrap() {
	}
}
