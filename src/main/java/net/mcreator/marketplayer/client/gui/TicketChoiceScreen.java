/*
 * Draws a container screen where the player picks one reward from the menu's list of choices and
 * confirms it. Frames are laid out in centred rows of up to five inside a clipped, scrollable
 * view. render draws the panel through renderBg, then draws the close button and tooltips on top.
 * In mouseClicked, a frame click stores selectedIndex, and the Choose button sends that index to
 * the server as a container button id; the close button and Escape close the container.
 * selectedIndex and scrollOffset are the only mutable state, and the drawing, hit-testing and
 * input code all derive positions from the same helpers.
 */
package net.mcreator.marketplayer.client.gui;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.List;

import net.mcreator.marketplayer.gift.GiftRewardData;
import net.mcreator.marketplayer.init.MarketplayerModScreens;
import net.mcreator.marketplayer.world.inventory.TicketChoiceMenu;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class TicketChoiceScreen extends AbstractContainerScreen<TicketChoiceMenu> implements MarketplayerModScreens.ScreenAccessor {
    /**
     * The panel has a fixed 300 by 202 size and is centred on screen; every other position is an
     * offset from leftPos and topPos.
     */
    private static final int PANEL_W = 300;
    private static final int PANEL_H = 202;

    private static final int FRAME_W = 42;
    private static final int FRAME_H = 42;
    private static final int COL_GAP = 8;
    /**
     * ROW_H is the 42-pixel frame plus an 8-pixel gap, so rows start 0, 50 and 100 pixels down.
     * VIEW_H of 113 shows two full rows and the top 13 pixels of a third.
     */
    private static final int ROW_H = 50;
    private static final int COLS = 5;
    private static final int VIEW_H = 113;

    private static final int CHOOSE_W = 82;
    private static final int CHOOSE_H = 18;
    private static final int CLOSE_SIZE = 14;

    /**
     * Taken from the menu and null-checked before each sound; without it, sounds are skipped.
     */
    private final Player entity;
    /**
     * -1 means nothing is selected; otherwise it is an index into the menu's choices, checked
     * against the current list size before use.
     */
    private int selectedIndex = -1;
    /**
     * Pixels the grid is scrolled up, kept within 0..maxScroll().
     */
    private int scrollOffset = 0;

    public TicketChoiceScreen(TicketChoiceMenu container, Inventory inventory, Component text) {
        super(container, inventory, text);
        this.entity = container.entity;
        this.imageWidth = PANEL_W;
        this.imageHeight = PANEL_H;
    }

    /**
     * Nothing on this screen reacts to menu state updates.
     */
    @Override
    public void updateMenuState(int elementType, String name, Object elementState) {
    }

    @Override
    public void init() {
        super.init();
        // Recentres the panel using the size set in the constructor.
        this.leftPos = (this.width - this.imageWidth) / 2;
        this.topPos = (this.height - this.imageHeight) / 2;
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTicks) {
        // super.render calls renderBg and draws slots, so the close button drawn after it sits on
        // top, and the tooltips come last so nothing covers them.
        this.renderBackground(g, mouseX, mouseY, partialTicks);
        super.render(g, mouseX, mouseY, partialTicks);
        this.renderCloseButton(g, mouseX, mouseY);
        this.renderTooltip(g, mouseX, mouseY);

        // Only one tooltip shows, and a hovered frame wins over the close button.
        int hovered = this.hoveredChoice(mouseX, mouseY);
        if (hovered >= 0) {
            ItemStack stack = this.stackForChoice(hovered);
            if (!stack.isEmpty()) {
                g.renderTooltip(this.font, stack, mouseX, mouseY);
            }
        } else if (this.isMouseOverClose(mouseX, mouseY)) {
            g.renderTooltip(this.font, Component.literal("Close"), mouseX, mouseY);
        }
    }

    @Override
    protected void renderBg(GuiGraphics g, float partialTicks, int mouseX, int mouseY) {
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();

        int screenW = this.minecraft.getWindow().getGuiScaledWidth();
        int screenH = this.minecraft.getWindow().getGuiScaledHeight();
        // A second translucent overlay over the whole scaled window darkens the world behind the
        // panel further.
        g.fill(0, 0, screenW, screenH, 0xAA000000);

        this.drawPanel(g, this.leftPos, this.topPos, this.imageWidth, this.imageHeight);
        g.drawCenteredString(this.font, "Choose Your Ticket Reward", this.leftPos + this.imageWidth / 2, this.topPos + 13, 0xFFFFDD66);
        g.drawCenteredString(this.font, "Click one frame, then press Choose", this.leftPos + this.imageWidth / 2, this.topPos + 26, 0xFFDDDDDD);

        this.renderChoiceArea(g, mouseX, mouseY);
        this.renderScrollHint(g);
        this.renderChooseButton(g, mouseX, mouseY);

        RenderSystem.disableBlend();
    }

    private void renderChoiceArea(GuiGraphics g, int mouseX, int mouseY) {
        List<GiftRewardData.GiftReward> choices = this.menu.getChoices();
        int areaX = this.choiceAreaX();
        int areaY = this.choiceAreaY();
        int areaW = this.choiceAreaW();
        int areaH = VIEW_H;

        this.drawInset(g, areaX - 2, areaY - 2, areaW + 4, areaH + 4, 0xDD171717);
        // Re-clamped every frame so the offset stays valid if the choice list changes size while
        // the screen is open.
        this.scrollOffset = this.clamp(this.scrollOffset, 0, this.maxScroll());

        // The scissor clips frames that are partly scrolled out of view; the check below skips
        // frames that are wholly outside it.
        g.enableScissor(areaX, areaY, areaX + areaW, areaY + areaH);
        for (int i = 0; i < choices.size(); i++) {
            int[] pos = this.choicePosition(i);
            int x = pos[0];
            int y = pos[1] - this.scrollOffset;
            if (y + FRAME_H < areaY || y > areaY + areaH) {
                continue;
            }
            this.renderChoiceFrame(g, i, x, y, mouseX, mouseY);
        }
        g.disableScissor();

        if (choices.isEmpty()) {
            g.drawCenteredString(this.font, "No choice data", areaX + areaW / 2, areaY + 48, 0xFFBBBBBB);
        }
    }

    private void renderChoiceFrame(GuiGraphics g, int index, int x, int y, int mouseX, int mouseY) {
        boolean selected = index == this.selectedIndex;
        boolean hovered = this.isHover(mouseX, mouseY, x, y, FRAME_W, FRAME_H);

        // Selected takes precedence over hovered for both colours.
        int border = selected ? 0xFFFFFF66 : (hovered ? 0xFFEAD77B : 0xFF666666);
        int body = selected ? 0xFFFFD94A : (hovered ? 0xFF474747 : 0xFF252525);

        // Three nested fills give a 2-pixel border, a 2-pixel coloured ring and a dark 34 by 34
        // inner well.
        g.fill(x, y, x + FRAME_W, y + FRAME_H, border);
        g.fill(x + 2, y + 2, x + FRAME_W - 2, y + FRAME_H - 2, body);
        g.fill(x + 4, y + 4, x + FRAME_W - 4, y + FRAME_H - 4, 0xFF101010);

        ItemStack stack = this.stackForChoice(index);
        if (!stack.isEmpty()) {
            // At 1.35 the 16-pixel icon becomes 21 pixels (truncated from 21.6), so its offset
            // inside the 42-pixel frame is (42 - 21) / 2 = 10.
            float scale = 1.35f;
            int iconSize = (int) (16 * scale);
            int ix = x + (FRAME_W - iconSize) / 2;
            int iy = y + (FRAME_H - iconSize) / 2;
            g.pose().pushPose();
            // A z of 100 lifts the item above the frame fills; push and pop keep the scale from
            // leaking into later drawing.
            g.pose().translate(ix, iy, 100);
            g.pose().scale(scale, scale, 1.0f);
            g.renderItem(stack, 0, 0);
            g.renderItemDecorations(this.font, stack, 0, 0);
            g.pose().popPose();
        }
    }

    private void renderScrollHint(GuiGraphics g) {
        if (this.maxScroll() <= 0) {
            return;
        }
        int x = this.choiceAreaX() + this.choiceAreaW() + 6;
        int y = this.choiceAreaY();
        int h = VIEW_H;
        g.fill(x, y, x + 5, y + h, 0xFF444444);
        // The thumb shrinks with the visible share of the content and has an 18-pixel floor. For
        // 12 choices the content is 142 high, so thumbH is 113 * 113 / 142 = 89, and the thumb
        // travels 24 pixels as scrollOffset goes from 0 to 29.
        int thumbH = Math.max(18, h * h / Math.max(h, this.totalContentHeight()));
        int thumbY = y + (h - thumbH) * this.scrollOffset / Math.max(1, this.maxScroll());
        g.fill(x + 1, thumbY, x + 4, thumbY + thumbH, 0xFFFFD94A);
    }

    private void renderChooseButton(GuiGraphics g, int mouseX, int mouseY) {
        int x = this.chooseX();
        int y = this.chooseY();
        // Choose is drawn enabled and hover-lit only while the selection still indexes a current
        // choice.
        boolean enabled = this.selectedIndex >= 0 && this.selectedIndex < this.menu.getChoices().size();
        boolean hovered = enabled && this.isHover(mouseX, mouseY, x, y, CHOOSE_W, CHOOSE_H);
        this.drawButton(g, x, y, CHOOSE_W, CHOOSE_H, "Choose", enabled ? (hovered ? 0xFFDFBC34 : 0xFFB99624) : 0xFF555555);
    }

    private void renderCloseButton(GuiGraphics g, int mouseX, int mouseY) {
        int x = this.closeX();
        int y = this.closeY();
        this.drawButton(g, x, y, CLOSE_SIZE, CLOSE_SIZE, "X", this.isMouseOverClose(mouseX, mouseY) ? 0xFFB33A3A : 0xFF7A2A2A);
    }

    // Each row is centred horizontally on the number of frames it holds.
    private int[] choicePosition(int index) {
        // Returns the unscrolled top-left of a frame, and callers subtract scrollOffset. A row's
        // frame count sets where it starts. With 7 choices, row 1 holds 2 frames, so rowW = 2 * 42
        // + 8 = 92 and the row starts (256 - 92) / 2 = 82 pixels into the area, while a full row
        // of 242 starts 7 pixels in.
        int total = this.menu.getChoices().size();
        int row = index / COLS;
        int col = index % COLS;
        int colsThisRow;
        if (total <= COLS) {
            colsThisRow = total;
        } else {
            colsThisRow = Math.min(COLS, total - row * COLS);
        }
        int rowStartIndex = row * COLS;
        if (index >= rowStartIndex + colsThisRow) {
            colsThisRow = COLS;
        }
        int rowW = colsThisRow * FRAME_W + Math.max(0, colsThisRow - 1) * COL_GAP;
        int startX = this.choiceAreaX() + (this.choiceAreaW() - rowW) / 2;
        return new int[]{startX + col * (FRAME_W + COL_GAP), this.choiceAreaY() + row * ROW_H};
    }

    private int hoveredChoice(double mouseX, double mouseY) {
        // Testing the visible area first keeps frames that are scrolled out of view, and so
        // clipped, from being hovered or clicked.
        if (!this.isHover(mouseX, mouseY, this.choiceAreaX(), this.choiceAreaY(), this.choiceAreaW(), VIEW_H)) {
            return -1;
        }
        for (int i = 0; i < this.menu.getChoices().size(); i++) {
            int[] pos = this.choicePosition(i);
            int x = pos[0];
            int y = pos[1] - this.scrollOffset;
            // Positions are shifted by scrollOffset exactly as in renderChoiceArea, so hit-testing
            // matches what is drawn.
            if (this.isHover(mouseX, mouseY, x, y, FRAME_W, FRAME_H)) {
                return i;
            }
        }
        return -1;
    }

    private ItemStack stackForChoice(int index) {
        // Out-of-range indices, including -1, and a null stack from the reward both give
        // ItemStack.EMPTY, so callers only test isEmpty().
        if (index < 0 || index >= this.menu.getChoices().size()) {
            return ItemStack.EMPTY;
        }
        GiftRewardData.GiftReward reward = this.menu.getChoices().get(index);
        // The reward builds its stack from the client level's registries, so this needs a loaded
        // level.
        ItemStack stack = reward.stack(this.minecraft.level.registryAccess());
        return stack == null ? ItemStack.EMPTY : stack;
    }

    /**
     * The choice area spans 22..278 across the 300-pixel panel, which leaves room for the scroll
     * bar at 284..289.
     */
    private int choiceAreaX() {
        return this.leftPos + 22;
    }

    private int choiceAreaY() {
        return this.topPos + 43;
    }

    private int choiceAreaW() {
        return this.imageWidth - 44;
    }

    private int chooseX() {
        return this.leftPos + (this.imageWidth - CHOOSE_W) / 2;
    }

    private int chooseY() {
        // With a 202-pixel panel the button sits 175 pixels down and ends 9 pixels above the
        // bottom edge.
        return this.topPos + this.imageHeight - 27;
    }

    private int closeX() {
        return this.leftPos + this.imageWidth - CLOSE_SIZE - 8;
    }

    private int closeY() {
        return this.topPos + 8;
    }

    private int totalRows() {
        // There is at least one row even when the list is empty, so an empty list gives a 42-pixel
        // content height and no scrolling.
        return Math.max(1, (int) Math.ceil(this.menu.getChoices().size() / (double) COLS));
    }

    private int totalContentHeight() {
        // Subtracting COL_GAP drops the trailing gap after the last row, so 3 rows give 3 * 50 - 8
        // = 142.
        return this.totalRows() * ROW_H - COL_GAP;
    }

    private int maxScroll() {
        // Zero when everything fits, as with two rows at 92 pixels; a content height of 142 gives
        // 29.
        return Math.max(0, this.totalContentHeight() - VIEW_H);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only the left button is handled here; other buttons go to the default handling.
        if (button != 0) {
            return super.mouseClicked(mouseX, mouseY, button);
        }

        // Close, Choose and the frames are tested in that order, and the first hit wins.
        if (this.isMouseOverClose(mouseX, mouseY)) {
            this.minecraft.player.closeContainer();
            return true;
        }

        if (this.isHover(mouseX, mouseY, this.chooseX(), this.chooseY(), CHOOSE_W, CHOOSE_H)) {
            if (this.selectedIndex >= 0 && this.selectedIndex < this.menu.getChoices().size()) {
                // The selected index is sent as the container button id for the server-side menu
                // to act on; selectedIndex is not reset afterwards.
                this.minecraft.gameMode.handleInventoryButtonClick(this.menu.containerId, this.selectedIndex);
                if (this.entity != null) {
                    this.entity.playSound(SoundEvents.EXPERIENCE_ORB_PICKUP, 0.45f, 1.45f);
                }
            } else if (this.entity != null) {
                // Pressing Choose with no valid selection only plays a quieter click, and the
                // press is still consumed.
                this.entity.playSound(SoundEvents.UI_BUTTON_CLICK.value(), 0.15f, 0.8f);
            }
            return true;
        }

        int hovered = this.hoveredChoice(mouseX, mouseY);
        if (hovered >= 0) {
            this.selectedIndex = hovered;
            if (this.entity != null) {
                this.entity.playSound(SoundEvents.UI_BUTTON_CLICK.value(), 0.28f, 1.35f);
            }
            return true;
        }

        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (this.isHover(mouseX, mouseY, this.choiceAreaX(), this.choiceAreaY(), this.choiceAreaW(), VIEW_H)) {
            // Each wheel notch moves 24 pixels whatever its magnitude, and scrolling up (positive
            // scrollY) lowers the offset. With maxScroll at 29, one notch down gives 24 and a
            // second clamps to 29.
            this.scrollOffset = this.clamp(this.scrollOffset - (int) Math.signum(scrollY) * 24, 0, this.maxScroll());
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean keyPressed(int key, int scanCode, int modifiers) {
        // 256 is the Escape key
        if (key == 256) {
            // Escape closes the container directly instead of going through the default key
            // handling.
            this.minecraft.player.closeContainer();
            return true;
        }
        return super.keyPressed(key, scanCode, modifiers);
    }

    /**
     * Left empty so the default title and inventory labels are not drawn over the custom panel.
     */
    @Override
    protected void renderLabels(GuiGraphics guiGraphics, int mouseX, int mouseY) {
    }

    private boolean isMouseOverClose(double mouseX, double mouseY) {
        return this.isHover(mouseX, mouseY, this.closeX(), this.closeY(), CLOSE_SIZE, CLOSE_SIZE);
    }

    private void drawPanel(GuiGraphics g, int x, int y, int w, int h) {
        g.fill(x, y, x + w, y + h, 0xFF000000);
        g.fill(x + 1, y + 1, x + w - 1, y + h - 1, 0xFF363636);
        g.fill(x + 3, y + 3, x + w - 3, y + h - 3, 0xDD111111);
    }

    private void drawInset(GuiGraphics g, int x, int y, int w, int h, int color) {
        g.fill(x, y, x + w, y + h, 0xFF000000);
        g.fill(x + 1, y + 1, x + w - 1, y + h - 1, color);
    }

    private void drawButton(GuiGraphics g, int x, int y, int w, int h, String text, int color) {
        g.fill(x, y, x + w, y + h, 0xFF000000);
        g.fill(x + 1, y + 1, x + w - 1, y + h - 1, color);
        if (!text.isBlank()) {
            // Text is trimmed to fit inside the button's 2-pixel margins, and (h - 8) / 2 centres
            // it vertically, 5 pixels down on the 18-high Choose button.
            g.drawCenteredString(this.font, this.font.plainSubstrByWidth(text, w - 4), x + w / 2, y + (h - 8) / 2, 0xFFFFFFFF);
        }
    }

    private boolean isHover(double mx, double my, int x, int y, int w, int h) {
        // Half-open on both axes, so a point on the right or bottom edge counts as outside.
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    private int clamp(int value, int min, int max) {
        // If max were below min, min would win; maxScroll() is never negative, so that case does
        // not arise here.
        return Math.max(min, Math.min(max, value));
    }
}
