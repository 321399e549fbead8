/*
 * Binds the market and gift menu types to their screen classes during client screen registration.
 * Also declares a callback for pushing a named element's state into an open screen.
 */
package net.mcreator.marketplayer.init;

import net.mcreator.marketplayer.client.gui.GiftGuiScreen;
import net.mcreator.marketplayer.client.gui.MarketGuiScreen;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

@EventBusSubscriber(value = Dist.CLIENT)
public class MarketplayerModScreens {
	@SubscribeEvent
	public static void clientLoad(RegisterMenuScreensEvent event) {
		event.register(MarketplayerModMenus.MARKET_GUI.get(), MarketGuiScreen::new);
		event.register(MarketplayerModMenus.GIFT_GUI.get(), GiftGuiScreen::new);
	}

	/**
	 * elementState arrives as a plain Object, so an implementation has to cast it according to
	 * elementType.
	 */
	public interface ScreenAccessor {
		void updateMenuState(int elementType, String name, Object elementState);
	}
}
