/*
 * Registers the mod's market and gift editor menu types under the marketplayer namespace.
 * IMenuTypeExtension.create lets each menu constructor receive the extra buffer the server writes
 * when it opens the menu, which the client side reads for the block position.
 */
package net.mcreator.marketplayer.init;

import net.mcreator.marketplayer.world.inventory.GiftGuiMenu;
import net.mcreator.marketplayer.world.inventory.MarketGuiMenu;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class MarketplayerModMenus {
	public static final DeferredRegister<MenuType<?>> REGISTRY = DeferredRegister.create(Registries.MENU, "marketplayer");
	public static final DeferredHolder<MenuType<?>, MenuType<MarketGuiMenu>> MARKET_GUI = REGISTRY.register("market_gui", () -> IMenuTypeExtension.create(MarketGuiMenu::new));
	public static final DeferredHolder<MenuType<?>, MenuType<GiftGuiMenu>> GIFT_GUI = REGISTRY.register("gift_gui", () -> IMenuTypeExtension.create(GiftGuiMenu::new));
}
