// Stand-in for the game's ServerPlayer: game mode, permission level, messages and drops (printed, as
// the stand-in game shows them), menus opened on its client through its connection.
package net.minecraft.server.level;

import java.util.OptionalInt;
import java.util.function.Consumer;

import com.mojang.authlib.GameProfile;

import io.netty.buffer.Unpooled;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.Connection;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;

public class ServerPlayer extends net.minecraft.world.entity.player.Player {
	public final MinecraftServer server;
	public final Connection connection = new Connection(this);
	private GameType gameMode = GameType.SURVIVAL;
	private int containerCounter;

	public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
		super(level, profile);
		this.server = server;
	}

	public ServerLevel serverLevel() {
		return (ServerLevel) level();
	}

	public GameType getGameMode() {
		return gameMode;
	}

	/** Creative turns on instabuild; the client player learns both, as the game tells its client. */
	public void setGameMode(GameType gameMode) {
		this.gameMode = gameMode;
		getAbilities().instabuild = gameMode == GameType.CREATIVE;
		connection.deliver(PacketFlow.CLIENTBOUND, () -> connection.getClient().getAbilities().instabuild = getAbilities().instabuild);
	}

	@Override
	public boolean isCreative() {
		return gameMode == GameType.CREATIVE;
	}

	/** An operator has the server's op permission level, 4; any other player has 0. */
	private int getPermissionLevel() {
		return server.getPlayerList().isOp(getGameProfile()) ? 4 : 0;
	}

	public boolean hasPermissions(int level) {
		return getPermissionLevel() >= level;
	}

	public CommandSourceStack createCommandSourceStack() {
		return new CommandSourceStack(this, server, getPermissionLevel(), false);
	}

	@Override
	public void displayClientMessage(Component message, boolean actionBar) {
		System.out.println("[" + getGameProfile().getName() + "] " + (actionBar ? "action bar: " : "chat: ") + message.getString());
	}

	@Override
	public void drop(ItemStack stack, boolean includeThrowerName) {
		if (!stack.isEmpty())
			System.out.println("[" + getGameProfile().getName() + "] dropped " + stack.getCount() + " " + stack.getHoverName().getString());
	}

	/**
	 * Builds the server menu now and has the client build its own from the written buffer and show
	 * the screen registered for the menu's type.
	 */
	@Override
	public OptionalInt openMenu(MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraDataWriter) {
		if (containerMenu != null)
			closeContainer();
		containerCounter = containerCounter % 100 + 1;
		AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
		if (menu == null)
			return OptionalInt.empty();
		RegistryFriendlyByteBuf extraData = new RegistryFriendlyByteBuf(Unpooled.buffer(), registryAccess());
		extraDataWriter.accept(extraData);
		MenuType<?> type = menu.getType();
		Component title = provider.getDisplayName();
		int id = menu.containerId;
		connection.deliver(PacketFlow.CLIENTBOUND, () -> MenuScreens.create(type, id, title, extraData));
		menu.setSynchronizer((changed, slot, value) -> connection.deliver(PacketFlow.CLIENTBOUND, () -> {
			AbstractContainerMenu clientMenu = connection.getClient().containerMenu;
			if (clientMenu != null && clientMenu.containerId == changed.containerId)
				clientMenu.setData(slot, value);
		}));
		containerMenu = menu;
		return OptionalInt.of(id);
	}

	/** Closes the menu here and the screen on the client. */
	@Override
	public void closeContainer() {
		connection.deliver(PacketFlow.CLIENTBOUND, MenuScreens::closeFromServer);
		doCloseContainer();
	}

	public void doCloseContainer() {
		if (containerMenu != null)
			containerMenu.removed(this);
		containerMenu = null;
	}
}
