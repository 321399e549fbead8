/*
 * Adds a small market icon button to the survival and creative inventory screens on the client.
 * Clicking it sends an OpenMarketMessage to the server. The screen-init handler places the button
 * relative to the screen's GUI origin and registers it as a listener. The button then draws its
 * own bevelled frame and scaled icon each frame.
 */
package net.mcreator.marketplayer.client;

import net.mcreator.marketplayer.network.OpenMarketMessage;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber(modid = "marketplayer", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.GAME)
public class InventoryMarketButtonClient {
    private static final ResourceLocation MARKET_BUTTON_ICON = ResourceLocation.fromNamespaceAndPath("marketplayer", "textures/item/marplay.png");

    @SubscribeEvent
    public static void onScreenInit(ScreenEvent.Init.Post event) {
        var mc = Minecraft.getInstance();
        // The button is only added once a client player exists.
        if (mc.player == null) {
            return;
        }

        if (event.getScreen() instanceof InventoryScreen invScreen) {
            int guiLeft = invScreen.getGuiLeft();
            int guiTop = invScreen.getGuiTop();

            // Offsets are measured from the survival panel's top-left corner; for example, guiLeft
            // 100 and guiTop 50 give (226, 111).
            int btnX = guiLeft + 126;
            int btnY = guiTop + 61;
            event.addListener(new MarketIconButton(btnX, btnY, invScreen));
        } else if (event.getScreen() instanceof CreativeModeInventoryScreen creativeScreen) {
            int anchorX = creativeScreen.getGuiLeft();
            int anchorY = creativeScreen.getGuiTop();
            int btnX = anchorX + 170;
            int btnY = anchorY + 4;
            // The creative screen passes null, so this button keeps its init position instead of
            // following the panel each frame.
            event.addListener(new MarketIconButton(btnX, btnY, null));
        }
    }

    private static class MarketIconButton extends Button {
        /**
         * Screen whose origin the button re-reads while rendering; null for the creative screen.
         */
        private final InventoryScreen inventoryScreen;

        private MarketIconButton(int x, int y, InventoryScreen inventoryScreen) {
            // A 20x18 button with an empty label; its only click action sends an OpenMarketMessage
            // to the server.
            super(x, y, 20, 18, Component.literal(""), btn -> PacketDistributor.sendToServer(
                      new OpenMarketMessage()
                  ),
                  Button.DEFAULT_NARRATION);
            this.inventoryScreen = inventoryScreen;
        }

        @Override
        protected void renderWidget(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
            // Re-reading the origin every frame keeps the button aligned if the panel's origin
            // changes after init.
            if (inventoryScreen != null) {
                setX(inventoryScreen.getGuiLeft() + 126);
                setY(inventoryScreen.getGuiTop() + 61);
            }

            int x = getX();
            int y = getY();
            int w = getWidth();
            int h = getHeight();
            // Hover uses half-open bounds, so the lighter fill appears only inside the w-by-h
            // area.
            boolean hov = mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;

            // A black outer border, grey fill, white top and left edges and dark bottom and right
            // edges give a raised look.
            gfx.fill(x, y, x + w, y + h, 0xFF000000);
            gfx.fill(x + 1, y + 1, x + w - 1, y + h - 1, hov ? 0xFFCFCFCF : 0xFFA8A8A8);
            gfx.fill(x + 1, y + 1, x + w - 1, y + 2, 0xFFFFFFFF);
            gfx.fill(x + 1, y + 1, x + 2, y + h - 1, 0xFFFFFFFF);
            gfx.fill(x + 1, y + h - 2, x + w - 1, y + h - 1, 0xFF555555);
            gfx.fill(x + w - 2, y + 1, x + w - 1, y + h - 1, 0xFF555555);

            // Push and pop keep the translate and scale from affecting later drawing; if drawing
            // the icon throws, a centred letter M is drawn instead.
            try {
                gfx.pose().pushPose();
                gfx.pose().translate(x + 3, y + 2, 0.0f);
                // A scale of 0.875 shrinks the 16x16 texture to 14x14, which fits inside the 20x18
                // frame at offset (3, 2).
                float scale = 0.875f;
                gfx.pose().scale(scale, scale, 1.0f);
                gfx.blit(MARKET_BUTTON_ICON, 0, 0, 0.0f, 0.0f, 16, 16, 16, 16);
                gfx.pose().popPose();
            } catch (Exception ignored) {
                gfx.drawCenteredString(Minecraft.getInstance().font, "M", x + w / 2, y + 5, 0xFFFFFFFF);
            }
        }
    }
}
