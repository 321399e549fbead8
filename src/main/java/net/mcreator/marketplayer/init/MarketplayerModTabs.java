/*
 * Builds one creative tab, market_player, whose title comes from a translation key and whose icon
 * and contents are this mod's items. The icon and display suppliers run lazily, so the items are
 * looked up only after their registrations exist.
 */
package net.mcreator.marketplayer.init;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class MarketplayerModTabs {
	public static final DeferredRegister<CreativeModeTab> REGISTRY = DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "marketplayer");
	public static final DeferredHolder<CreativeModeTab, CreativeModeTab> MARKET_PLAYER = REGISTRY.register("market_player",
			() -> CreativeModeTab.builder().title(Component.translatable("item_group.marketplayer.market_player")).icon(() -> new ItemStack(MarketplayerModItems.EMPTY_GIFT.get()))
					.displayItems((parameters, tabData) -> {
						// Items appear in the tab in the order they are accepted: gift, then
						// ticket, then bundle.
						tabData.accept(MarketplayerModItems.EMPTY_GIFT.get());
						tabData.accept(MarketplayerModItems.EMPTY_TICKET.get());
						tabData.accept(MarketplayerModItems.EMPTY_BUNDLE.get());
					}).build());
}
