/*
 * Binds the ticket-choice menu type to its client screen during the client-side menu-screen
 * registration event. When that menu opens on the client, a TicketChoiceScreen is built from the
 * menu, the player inventory and the title.
 */
package net.mcreator.marketplayer.client;

import net.mcreator.marketplayer.client.gui.TicketChoiceScreen;
import net.mcreator.marketplayer.init.MarketplayerTicketChoiceRegistry;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

@EventBusSubscriber(modid = "marketplayer", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class TicketChoiceScreenRegistrar {
	private TicketChoiceScreenRegistrar() {
	}

	@SubscribeEvent
	public static void registerScreens(RegisterMenuScreensEvent event) {
		event.register(MarketplayerTicketChoiceRegistry.TICKET_CHOICE.get(),
				(menu, inventory, title) -> new TicketChoiceScreen(menu, inventory, title));
	}
}
