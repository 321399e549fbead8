// Stand-in for the game's built-in registries: items (AIR as default), menus and creative tabs.
package net.minecraft.core.registries;

import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

public final class BuiltInRegistries {
	public static final Registry<Item> ITEM = new Registry<>(Registries.ITEM, ResourceLocation.withDefaultNamespace("air"));
	public static final Registry<MenuType<?>> MENU = new Registry<>(Registries.MENU, null);
	public static final Registry<CreativeModeTab> CREATIVE_MODE_TAB = new Registry<>(Registries.CREATIVE_MODE_TAB, null);
	public static final List<Registry<?>> REGISTRIES = List.of(ITEM, MENU, CREATIVE_MODE_TAB);

	static {
		// The vanilla items fill ITEM as soon as it exists, as the game's bootstrap does.
		Items.bootstrap();
	}

	private BuiltInRegistries() {
	}
}
