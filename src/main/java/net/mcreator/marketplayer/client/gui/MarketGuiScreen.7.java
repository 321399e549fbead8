package net.mcreator.marketplayer.client.gui;

import com.mojang.authlib.properties.PropertyMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import net.mcreator.marketplayer.init.MarketplayerModScreens;
import net.mcreator.marketplayer.market.ClientMarketCache;
import net.mcreator.marketplayer.market.MarketInventoryUtil;
import net.mcreator.marketplayer.market.MarketListing;
import net.mcreator.marketplayer.market.MarketShop;
import net.mcreator.marketplayer.world.inventory.MarketGuiMenu;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ResolvableProfile;

public class MarketGuiScreen extends AbstractContainerScreen<MarketGuiMenu> implements MarketplayerModScreens.ScreenAccessor {
    private final int x;
    private final int y;
    private final Player entity;
    private int leftScroll = 0;
    private int rightScroll = 0;
    private int invScroll = 0;
    private String selectedShopId = "";
    private Mode mode = Mode.MAIN;

    private EditBox shopNameBox;
    private EditBox sellItemBox;
    private EditBox sellAmountBox;
    private EditBox priceAmountBox;
    private EditBox stockBox;
    private EditBox commandBox;
    private EditBox customNameBox;
    private EditBox itemPickerSearchBox;

    private ItemPickTarget itemPickTarget = ItemPickTarget.NONE;
    private int itemPickTab = 0;
    private int itemPickScroll = 0;
    private int itemPickTabPage = 0;

    private String confirmDeleteListingId = "";
    private String confirmDeleteShopId = "";

    private String pendingBuyListingId = "";

    private boolean draggingPickerScroll = false;
    private final Map<ResourceLocation, ItemStack> pickerStackCache = new LinkedHashMap<>();
    private final Map<ResourceLocation, ItemStack> specialPickerStackCache = new LinkedHashMap<>();

    private boolean draggingListingScroll = false;
    private boolean draggingLeftShopScroll = false;

    private String rewardInfoListingId = "";
    private int rewardInfoScroll = 0;

    private boolean handleSuggestionClick(EditBox box, double mouseX, double mouseY) {
        if (box == null || !box.isFocused()) return false;
        List<ItemSuggestion> matches = findItemSuggestions(box.getValue(), 6);
        int x = box.getX();
        int y = box.getY() + 20;
        for (int i = 0; i < matches.size(); i++) {
            // Suggestion rows start 20 px below the box and sit 12 px apart, 11 px tall.
            if (isHover(mouseX, mouseY, x, y + i * 12, box.getWidth(), 11)) {
                box.setValue(matches.get(i).label());
                // Unfocusing hides the suggestions, because clicks are only matched for a focused
                // box.
                box.setFocused(false);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // Only one drag flag is honoured, picker first. mouseReleased clears all three.
        if (draggingPickerScroll && itemPickTarget != ItemPickTarget.NONE) {
            updatePickerScrollFromMouse(mouseY);
            return true;
        }
        if (draggingLeftShopScroll && mode == Mode.MAIN) {
            updateShopScrollFromMouse(mouseY);
            return true;
        }
        if (draggingListingScroll && mode == Mode.MAIN) {
            updateListingScrollFromMouse(mouseY);
            return true;
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        draggingPickerScroll = false;
        draggingListingScroll = false;
        draggingLeftShopScroll = false;
        return super.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Scroll goes to the topmost layer only: reward info, then the picker, then the main
        // panes, then inventory.
        if (!rewardInfoListingId.isBlank()) {
            MarketListing listing = findListing(rewardInfoListingId);
            int max = rewardInfoMaxScroll(listing);
            // Any wheel delta moves one step of 10, clamped to the listing's own maximum.
            rewardInfoScroll = clamp(rewardInfoScroll - (int) Math.signum(scrollY) * 10, 0, max);
            return true;
        }
        if (itemPickTarget != ItemPickTarget.NONE) {
            int rows = pickerGridRows(pickerTabs());
            int max = maxPickerScroll(filteredPickerItems().size(), rows);
            // One picker row per wheel notch, whatever the delta magnitude.
            itemPickScroll = clamp(itemPickScroll - (int) Math.signum(scrollY), 0, max);
            return true;
        }
        if (mode == Mode.MAIN) {
            if (isHover(mouseX, mouseY, leftPos + 10, topPos + 24, 94, imageHeight - 24 - 10)) {
                // Scrolling stops once the last shop row is visible. The limit is zero when all
                // shops fit.
                leftScroll = clamp(leftScroll - (int) Math.signum(scrollY), 0, Math.max(0, ClientMarketCache.shops.size() - getVisibleShopRows()));
                return true;
            }
            if (isHover(mouseX, mouseY, leftPos + 108, topPos + 24, imageWidth - 108 - 10, imageHeight - 24 - 10)) {
                rightScroll = clamp(rightScroll - (int) Math.signum(scrollY), 0, maxListingScrollForCurrentShop());
                return true;
            }
        }
        if ((mode == Mode.ADD_PLAYER_LISTING || mode == Mode.ADD_SERVER_LISTING) && isHover(mouseX, mouseY, leftPos + 18, topPos + 60, 162, 72)) {
            // Inventory rows are ceil(slots / 9), with 4 visible. Example: 36 slots give 4 rows
            // and a max scroll of 0.
            int max = Math.max(0, (int) Math.ceil(entity.getInventory().items.size() / 9.0) - 4);
            invScroll = clamp(invScroll - (int) Math.signum(scrollY), 0, max);
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean keyPressed(int key, int b, int c) {
        // 256 is the GLFW Escape key. Escape closes one layer per press, in this order: item
        // picker, reward info, listing delete confirmation, shop delete confirmation, pending buy,
        // non-main mode. Only when nothing is open does it close the container.
        if (key == 256) {
            if (itemPickTarget != ItemPickTarget.NONE) { closeItemPicker(); return true; }
            if (!rewardInfoListingId.isBlank()) { rewardInfoListingId = ""; rewardInfoScroll = 0; return true; }
            if (!confirmDeleteListingId.isBlank()) { confirmDeleteListingId = ""; return true; }
            if (!confirmDeleteShopId.isBlank()) { confirmDeleteShopId = ""; return true; }
            if (!pendingBuyListingId.isBlank()) { pendingBuyListingId = ""; return true; }
            if (mode != Mode.MAIN) { setMode(Mode.MAIN); return true; }
            minecraft.player.closeContainer();
            return true;
        }
        if (sendKeyToBoxes(key, b, c)) return true;
        // The inventory key is consumed here so it never reaches super, which would close the
        // container. The boxes get the key first, so typing that letter still works.
        if (minecraft != null && minecraft.options.keyInventory.matches(key, b)) return true;
        return super.keyPressed(key, b, c);
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        if (sendCharToBoxes(codePoint, modifiers)) return true;
        return super.charTyped(codePoint, modifiers);
    }

    private boolean sendKeyToBoxes(int key, int b, int c) {
        if (itemPickTarget != ItemPickTarget.NONE) {
            // Changing the search text shrinks the filtered item list. Tab, tab page and scroll
            // reset to zero so they never point past the new list.
            String before = itemPickerSearchBox.getValue();
            boolean handled = itemPickerSearchBox.keyPressed(key, b, c);
            if (!before.equals(itemPickerSearchBox.getValue())) {
                itemPickTab = 0;
                itemPickTabPage = 0;
                itemPickScroll = 0;
            }
            return handled;
        }
        if (mode == Mode.ADD_SHOP) return shopNameBox.keyPressed(key, b, c);
        if (mode == Mode.ADD_PLAYER_LISTING) {
            // Keys go to the first box that accepts them. In practice that is the focused box.
            return sellAmountBox.keyPressed(key, b, c) || priceAmountBox.keyPressed(key, b, c);
        }
        if (mode == Mode.ADD_SERVER_LISTING) {
            return sellAmountBox.keyPressed(key, b, c) || priceAmountBox.keyPressed(key, b, c) || stockBox.keyPressed(key, b, c) || commandBox.keyPressed(key, b, c) || customNameBox.keyPressed(key, b, c);
        }
        return false;
    }

    private boolean sendCharToBoxes(char c, int modifiers) {
        if (itemPickTarget != ItemPickTarget.NONE) {
            String before = itemPickerSearchBox.getValue();
            boolean handled = itemPickerSearchBox.charTyped(c, modifiers);
            if (!before.equals(itemPickerSearchBox.getValue())) {
                itemPickTab = 0;
                itemPickTabPage = 0;
                itemPickScroll = 0;
            }
            return handled;
        }
        if (mode == Mode.ADD_SHOP) return shopNameBox.charTyped(c, modifiers);
        if (mode == Mode.ADD_PLAYER_LISTING) {
            return sendCharToNumberBoxes(c, modifiers, sellAmountBox, priceAmountBox);
        }
        if (mode == Mode.ADD_SERVER_LISTING) {
            // A non-blank command clears the sell item, so typing keeps command and sell item from
            // both being set.
            if (commandBox.isFocused()) {
                boolean typed = commandBox.charTyped(c, modifiers);
                if (typed && !commandBox.getValue().trim().isBlank()) sellItemBox.setValue("");
                return typed;
            }
            if (customNameBox.isFocused()) return customNameBox.charTyped(c, modifiers);
            return sendCharToNumberBoxes(c, modifiers, sellAmountBox, priceAmountBox, stockBox);
        }
        return false;
    }

    /**
     * Left empty so the default title and inventory labels are not drawn over the custom layout.
     */
    @Override protected void renderLabels(GuiGraphics guiGraphics, int mouseX, int mouseY) {}


    private void ensureSelectedShop() {
        // Keeps the current selection while the cache still holds that shop, otherwise picks the
        // first shop. With no shops cached the old id is left unchanged.
        if (!selectedShopId.isBlank() && ClientMarketCache.findShop(selectedShopId) != null) return;
        if (!ClientMarketCache.shops.isEmpty()) selectedShopId = ClientMarketCache.shops.get(0).id;
    }

    // The first 8 listings are free; each further slot costs 5 more diamonds than the previous one.
    private int playerSlotUnlockCost(int currentListingCount) {
        if (currentListingCount < 8) return 0;
        // Worked example: 8 existing listings cost 5, 9 cost 10, 10 cost 15.
        return (currentListingCount - 8 + 1) * 5;
    }

    private int currentAddSlotDiamondCost() {
        MarketShop shop = ClientMarketCache.findShop(selectedShopId);
        // Server shops, and a selection with no cached shop, never cost diamonds.
        if (shop == null || shop.serverShop) return 0;
        return playerSlotUnlockCost(orderedListingsForShop(selectedShopId).size());
    }

    private int playerDiamondCount() {
        // Prefers the live client player and falls back to the player captured when the screen was
        // built.
        Object o = Minecraft.getInstance().player != null ? Minecraft.getInstance().player : entity;
        if (o == null) return 0;
        return MarketInventoryUtil.countMatching((Player)o, Items.DIAMOND.getDefaultInstance());
    }

    private boolean canAddToSelectedShop(MarketShop shop) {
        if (shop == null) return false;
        // Server shops accept additions only from creative admins. Player shops accept them only
        // from their owner, with no admin bypass.
        if (shop.serverShop) return isCreativeAdmin();
        return entity != null && shop.ownerUuid.equals(entity.getUUID());
    }

    private boolean canEditListing(MarketListing listing) {
        if (listing == null) return false;
        if (listing.serverListing) return isCreativeAdmin();
        if (entity != null && listing.ownerUuid.equals(entity.getUUID())) return true;
        // Unlike adding, editing a player listing is open to its owner or to a creative admin.
        return isCreativeAdmin();
    }

    private boolean isOwnPlayerListing(MarketListing listing) {
        return listing != null && !listing.serverListing && entity != null && listing.ownerUuid != null && listing.ownerUuid.equals(entity.getUUID());
    }

    private boolean isCreativeAdmin() {
        // Both the cached admin flag and creative-mode instabuild are required.
        return ClientMarketCache.isAdmin && entity != null && entity.getAbilities().instabuild;
    }

    private void renderShopIcon(GuiGraphics g, MarketShop shop, int x, int y) {
        // Only player shops use the owner's head. Server shops always render their icon item.
        if (shop != null && !shop.serverShop && isPlayerHeadIcon(shop.iconItemId)) {
            renderStack(g, playerHeadStack(shop), x, y);
            return;
        }
        renderItemById(g, shop == null ? "" : shop.iconItemId, x, y);
    }

    private boolean isPlayerHeadIcon(String itemId) {
        String id = itemId == null ? "" : itemId.trim().toLowerCase(Locale.ROOT);
        return id.equals("player_head") || id.equals("minecraft:player_head");
    }

    private ItemStack playerHeadStack(MarketShop shop) {
        ItemStack stack = new ItemStack(Items.PLAYER_HEAD);
        if (shop != null && shop.ownerUuid != null) {
            // A blank or null shop name becomes "Player" for the profile.
            String name = shop.name == null || shop.name.isBlank() ? "Player" : shop.name;
            try {
                stack.set(DataComponents.PROFILE, new ResolvableProfile(Optional.of(name), Optional.of(shop.ownerUuid), new PropertyMap()));
            } catch (Throwable ignored) {}
            return stack;
        }
        return stack;
    }

    private ItemStack pickerDisplayStack(ResourceLocation id) {
        ItemStack special = specialPickerStackCache.get(id);
        // Special entries take precedence over the registry item. A copy is returned so callers
        // cannot alter the cached stack.
        if (special != null && !special.isEmpty()) return special.copy();
        return pickerStack(id);
    }

    private ItemStack pickerStack(ResourceLocation id) {
        if (id == null || !BuiltInRegistries.ITEM.containsKey(id)) return ItemStack.EMPTY;
        ItemStack cached = pickerStackCache.get(id);
        // The cached stack itself is returned, so callers must not change it. The render helpers
        // copy before resizing.
        if (cached != null) return cached;
        Item item = BuiltInRegistries.ITEM.get(id);
        // Air has no picker entry and is reported as empty.
        if (item == null || item == Items.AIR) return ItemStack.EMPTY;
        ItemStack stack = item.getDefaultInstance();
        if (!stack.isEmpty()) stack.setCount(1);
        pickerStackCache.put(id, stack);
        return stack;
    }

    private void renderItemById(GuiGraphics g, String itemId, int x, int y) {
        String resolved = resolveClientItemId(itemId);
        // An id that does not resolve draws nothing.
        if (resolved == null) return;
        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(resolved));
        renderStack(g, item.getDefaultInstance(), x, y);
    }

    private void renderStack(GuiGraphics g, ItemStack stack, int x, int y) {
        if (stack == null || stack.isEmpty()) return;
        g.renderItem(stack, x, y);
        g.renderItemDecorations(font, stack, x, y);
    }

    private void renderStackWithCount(GuiGraphics g, ItemStack stack, int x, int y, int count) {
        if (stack == null || stack.isEmpty()) return;
        // A one-item copy is drawn so the stack's own count is hidden and the given count is shown
        // instead.
        g.renderItem(oneStack(stack), x, y);
        drawCountText(g, count, x, y, 1.0F);
    }

    private void renderLargeStackWithCount(GuiGraphics g, ItemStack stack, int x, int y, float scale, int count) {
        if (stack == null || stack.isEmpty()) return;
        g.pose().pushPose();
        // The z lift keeps the scaled item above the panel fill.
        g.pose().translate(x, y, 80.0F);
        g.pose().scale(scale, scale, 1.0F);
        g.renderItem(oneStack(stack), 0, 0);
        g.pose().popPose();
        // Example: scale 1.5 gives size 24, so the count's right edge sits at x + 23 and its top
        // at y + 15.
        int size = (int)(16.0F * scale);
        drawCountTextAt(g, count, x + size - 1, y + size - 9);
    }

    private void drawCountText(GuiGraphics g, int count, int x, int y, float scale) {
        drawCountTextAt(g, count, x + 17, y + 9);
    }

    private void drawCountTextAt(GuiGraphics g, int count, int rightX, int y) {
        // Zero or negative counts draw no text.
        if (count <= 0) return;
        String text = String.valueOf(count);
        g.pose().pushPose();
        // The high z keeps the count text above the item model.
        g.pose().translate(0.0F, 0.0F, 1100.0F);
        // Right-aligned: the text ends at rightX whatever the number of digits.
        g.drawString(font, text, rightX - font.width(text), y, 0xFFFFFF, true);
        g.pose().popPose();
    }

    private ItemStack oneStack(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return ItemStack.EMPTY;
        ItemStack copy = stack.copy();
        copy.setCount(1);
        return copy;
    }

    private void renderLargeStack(GuiGraphics g, ItemStack stack, int x, int y) {
        if (stack == null || stack.isEmpty()) return;
        g.pose().pushPose();
        g.pose().translate(x, y, 80.0F);
        g.pose().scale(1.5F, 1.5F, 1.0F);
        g.renderItem(oneStack(stack), 0, 0);
        g.pose().popPose();
    }

    private MarketListing findListing(String listingId) {
        if (listingId == null || listingId.isBlank()) return null;
        for (MarketListing listing : ClientMarketCache.listings) {
            // Returns the first listing with that id, or null.
            if (listing.id.equals(listingId)) return listing;
        }
        return null;
    }

    private void drawArrowDownButton(GuiGraphics g, int x, int y, int w, int h) {
        drawButton(g, x, y, w, h, "", -8947849);
        int cx = x + w / 2;
        int cy = y + h / 2 - 1;
        // Four rows of 9, 7, 5 and 3 px form a downward triangle centred on the button.
        g.fill(cx - 4, cy, cx + 5, cy + 1, -14671840);
        g.fill(cx - 3, cy + 1, cx + 4, cy + 2, -14671840);
        g.fill(cx - 2, cy + 2, cx + 3, cy + 3, -14671840);
        g.fill(cx - 1, cy + 3, cx + 2, cy + 4, -14671840);
    }

    private void drawButton(GuiGraphics g, int x, int y, int w, int h, String text, int color) {
        // Black border, light top-left edge and dark bottom-right edge give a raised bevel.
        g.fill(x, y, x + w, y + h, -16777216);
        g.fill(x + 1, y + 1, x + w - 1, y + h - 1, color);
        g.fill(x + 1, y + 1, x + w - 1, y + 2, -1);
        g.fill(x + 1, y + 1, x + 2, y + h - 1, -1);
        g.fill(x + 1, y + h - 2, x + w - 1, y + h - 1, -11184811);
        g.fill(x + w - 2, y + 1, x + w - 1, y + h - 1, -11184811);
        // Text is trimmed to fit inside the border and centred vertically for the 8 px font.
        if (!text.isBlank()) g.drawCenteredString(font, font.plainSubstrByWidth(text, w - 4), x + w / 2, y + (h - 8) / 2, 0xFFFFFF);
    }

    private void drawCreativeTab(GuiGraphics g, int x, int y, int w, int h, PickerTab tab, boolean selected, int mouseX, int mouseY) {
        int body = selected ? -3750202 : -7434610;
        g.fill(x, y, x + w, y + h, -13158601);
        g.fill(x + 1, y + 1, x + w - 1, y + h - 1, body);
        g.fill(x + 1, y + 1, x + w - 1, y + 2, -1);
        g.fill(x + 1, y + 1, x + 2, y + h - 1, -1);
        g.fill(x + 1, y + h - 2, x + w - 1, y + h - 1, -11184811);
        g.fill(x + w - 2, y + 1, x + w - 1, y + h - 1, -11184811);
        ItemStack icon = tab == null ? ItemStack.EMPTY : tab.icon();
        if (icon != null && !icon.isEmpty()) renderStack(g, oneStack(icon), x + (w - 16) / 2, y + (h - 16) / 2);
        if (tab != null && isHover(mouseX, mouseY, x, y, w, h)) {
            queueComponentTooltip(List.of(tab.label()), mouseX, mouseY);
        }
    }

    private void drawClassicPanel(GuiGraphics g, int x, int y, int w, int h) {
        g.fill(x, y, x + w, y + h, -16777216);
        g.fill(x + 1, y + 1, x + w - 1, y + h - 1, -3750202);
        g.fill(x + 2, y + 2, x + w - 2, y + h - 2, -7631989);
        g.fill(x + 3, y + 3, x + w - 3, y + h - 3, -3750202);
    }

    private void drawClassicInset(GuiGraphics g, int x, int y, int w, int h, int color) {
        // Same bevel as drawButton with the light and dark edges swapped, so it looks sunken.
        g.fill(x, y, x + w, y + h, -13158601);
        g.fill(x + 1, y + 1, x + w - 1, y + h - 1, color);
        g.fill(x + 1, y + 1, x + w - 1, y + 2, -11184811);
        g.fill(x + 1, y + 1, x + 2, y + h - 1, -11184811);
        g.fill(x + 1, y + h - 2, x + w - 1, y + h - 1, -1);
        g.fill(x + w - 2, y + 1, x + w - 1, y + h - 1, -1);
    }

    private enum Mode { MAIN, ADD_SHOP, ADD_PLAYER_LISTING, ADD_SERVER_LISTING }
    private enum ItemPickTarget { NONE, SHOP_ICON, SERVER_SELL, SERVER_ICON, PRICE }
    private record ItemSuggestion(String id, String label) {}
    private record PickerTab(String id, Component label, ItemStack icon, List<ResourceLocation> items, boolean allTab, boolean textureTab) {}
}
