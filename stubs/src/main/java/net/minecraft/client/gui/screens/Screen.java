// Stand-in for the game's Screen: widgets that draw and take input, focus, Escape to close, and the
// item tooltip the game builds (hover name, then ItemTooltipEvent's lines).
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

public abstract class Screen implements GuiEventListener {
	protected final Component title;
	protected Minecraft minecraft;
	protected Font font;
	public int width;
	public int height;
	private final List<GuiEventListener> children = new ArrayList<>();
	private final List<Renderable> renderables = new ArrayList<>();
	private GuiEventListener focused;

	protected Screen(Component title) {
		this.title = title;
	}

	public Component getTitle() {
		return title;
	}

	/** Sizes the screen, rebuilds its widgets and lets ScreenEvent.Init.Post listeners add theirs. */
	public final void init(Minecraft minecraft, int width, int height) {
		// Only ScreenEvent.Init.Post is posted; the game's screen posts ScreenEvent.Init.Pre
		// before init too.
		this.minecraft = minecraft;
		this.font = minecraft.font;
		this.width = width;
		this.height = height;
		children.clear();
		renderables.clear();
		focused = null;
		init();
		NeoForge.EVENT_BUS.post(new ScreenEvent.Init.Post(this, this::addRenderableWidget));
	}

	protected void init() {
	}

	protected <T extends GuiEventListener> T addRenderableWidget(T widget) {
		if (widget instanceof Renderable renderable)
			renderables.add(renderable);
		children.add(widget);
		return widget;
	}

	public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
		// renderBackground is not called first, as the game's Screen.render does.
		for (Renderable renderable : renderables)
			renderable.render(guiGraphics, mouseX, mouseY, partialTick);
	}

	public void renderBackground(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
	}

	public void tick() {
	}

	public void removed() {
	}

	public boolean shouldCloseOnEsc() {
		return true;
	}

	public void onClose() {
		minecraft.setScreen(null);
	}

	public static List<Component> getTooltipFromItem(Minecraft minecraft, ItemStack stack) {
		List<Component> lines = new ArrayList<>();
		// Only the hover name and the event's lines; the game's tooltip also holds lines such as
		// enchantments and attributes.
		lines.add(stack.getHoverName());
		NeoForge.EVENT_BUS.post(new ItemTooltipEvent(stack, lines));
		return lines;
	}

	@Override
	public boolean mouseClicked(double mouseX, double mouseY, int button) {
		for (GuiEventListener child : List.copyOf(children)) {
			if (child.mouseClicked(mouseX, mouseY, button)) {
				setFocused(child);
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean mouseReleased(double mouseX, double mouseY, int button) {
		return focused != null && focused.mouseReleased(mouseX, mouseY, button);
	}

	@Override
	public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
		return focused != null && focused.mouseDragged(mouseX, mouseY, button, dragX, dragY);
	}

	@Override
	public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
		// Each child is offered the scroll in turn, where the game offers it only to the child
		// under the mouse.
		for (GuiEventListener child : children) {
			if (child.mouseScrolled(mouseX, mouseY, scrollX, scrollY))
				return true;
		}
		return false;
	}

	@Override
	public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
		if (keyCode == 256 && shouldCloseOnEsc()) {
			onClose();
			return true;
		}
		return focused != null && focused.keyPressed(keyCode, scanCode, modifiers);
	}

	@Override
	public boolean charTyped(char codePoint, int modifiers) {
		return focused != null && focused.charTyped(codePoint, modifiers);
	}

	public void setFocused(GuiEventListener listener) {
		if (focused != null && focused != listener)
			focused.setFocused(false);
		focused = listener;
		if (listener != null)
			listener.setFocused(true);
	}

	@Override
	public void setFocused(boolean focused) {
	}

	@Override
	public boolean isFocused() {
		return true;
	}
}
