// Stand-in for the optional Lost Saga peso mod (loaded only with --mods lost_saga_item): it registers
// the lost_saga_item:peso item.
package net.mcreator.lostsagaitem;

import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

@Mod("lost_saga_item")
public class LostSagaItemMod {
	public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("lost_saga_item");
	public static final DeferredItem<Item> PESO = ITEMS.register("peso", () -> new Item(new Item.Properties()));

	public LostSagaItemMod(IEventBus modBus) {
		ITEMS.register(modBus);
	}
}
