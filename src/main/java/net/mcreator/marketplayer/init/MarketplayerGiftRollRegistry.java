/*
 * Registers the gift_roll menu type in the marketplayer namespace. GIFT_ROLL resolves only after
 * REGISTRY is attached to the mod event bus. IMenuTypeExtension.create lets the client build
 * GiftRollMenu from the extra data buffer sent when the menu opens.
 */
package net.mcreator.marketplayer.init;

import net.mcreator.marketplayer.world.inventory.GiftRollMenu;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class MarketplayerGiftRollRegistry {
    public static final DeferredRegister<MenuType<?>> REGISTRY = DeferredRegister.create(Registries.MENU, "marketplayer");

    public static final DeferredHolder<MenuType<?>, MenuType<GiftRollMenu>> GIFT_ROLL =
            REGISTRY.register("gift_roll", () -> IMenuTypeExtension.create(GiftRollMenu::new));

    private MarketplayerGiftRollRegistry() {
    }
}
