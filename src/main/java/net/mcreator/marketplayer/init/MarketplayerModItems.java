/*
 * Declares the gift, ticket and bundle items in one deferred item register for the marketplayer
 * namespace. Each DeferredItem resolves only after REGISTRY is added to the mod event bus; other
 * code, such as the creative tab, reads them through get().
 */
package net.mcreator.marketplayer.init;

import net.mcreator.marketplayer.item.EmptyBundleItem;
import net.mcreator.marketplayer.item.EmptyGiftItem;
import net.mcreator.marketplayer.item.EmptyTicketItem;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public class MarketplayerModItems {
	public static final DeferredRegister.Items REGISTRY = DeferredRegister.createItems("marketplayer");

	public static final DeferredItem<Item> EMPTY_GIFT = REGISTRY.register("empty_gift", EmptyGiftItem::new);
	public static final DeferredItem<Item> EMPTY_TICKET = REGISTRY.register("empty_ticket", EmptyTicketItem::new);
	public static final DeferredItem<Item> EMPTY_BUNDLE = REGISTRY.register("empty_bundle", EmptyBundleItem::new);
}
