/*
 * Registers the ticket_choice menu type in its own deferred menu register for the marketplayer
 * namespace. That REGISTRY has to be added to the mod event bus separately from the gift roll
 * register before TICKET_CHOICE.get() can be called.
 */
package net.mcreator.marketplayer.init;

import net.mcreator.marketplayer.world.inventory.TicketChoiceMenu;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class MarketplayerTicketChoiceRegistry {
    public static final DeferredRegister<MenuType<?>> REGISTRY = DeferredRegister.create(Registries.MENU, "marketplayer");

    public static final DeferredHolder<MenuType<?>, MenuType<TicketChoiceMenu>> TICKET_CHOICE =
            REGISTRY.register("ticket_choice", () -> IMenuTypeExtension.create(TicketChoiceMenu::new));

    private MarketplayerTicketChoiceRegistry() {
    }
}
