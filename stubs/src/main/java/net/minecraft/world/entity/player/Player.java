// Stand-in for the game's Player: profile, hands, inventory, abilities, NeoForge's persistent data and
// the open menu. ServerPlayer and LocalPlayer are its two sides.
package net.minecraft.world.entity.player;

import java.util.OptionalInt;
import java.util.UUID;
import java.util.function.Consumer;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player {
	private final GameProfile gameProfile;
	private final Level level;
	private final Inventory inventory = new Inventory(this);
	private final Abilities abilities = new Abilities();
	private final CompoundTag persistentData = new CompoundTag();
	public AbstractContainerMenu containerMenu;

	protected Player(Level level, GameProfile gameProfile) {
		this.level = level;
		this.gameProfile = gameProfile;
	}

	public GameProfile getGameProfile() {
		return gameProfile;
	}

	public UUID getUUID() {
		return gameProfile.getId();
	}

	public Level level() {
		return level;
	}

	public RegistryAccess registryAccess() {
		return level.registryAccess();
	}

	/**
	 * A fixed block position in this stub, while the game's method gives the block the player is
	 * standing in.
	 */
	public BlockPos blockPosition() {
		return new BlockPos(0, 64, 0);
	}

	public Inventory getInventory() {
		return inventory;
	}

	public Abilities getAbilities() {
		return abilities;
	}

	public abstract boolean isCreative();

	public CompoundTag getPersistentData() {
		return persistentData;
	}

	/** The stand-in game has no sneak key. */
	public boolean isShiftKeyDown() {
		return false;
	}

	public ItemStack getItemInHand(InteractionHand hand) {
		return hand == InteractionHand.MAIN_HAND ? inventory.getSelected() : inventory.offhand.get(0);
	}

	public void setItemInHand(InteractionHand hand, ItemStack stack) {
		if (hand == InteractionHand.MAIN_HAND)
			inventory.items.set(inventory.selected, stack);
		else
			inventory.offhand.set(0, stack);
	}

	public ItemStack getMainHandItem() {
		return getItemInHand(InteractionHand.MAIN_HAND);
	}

	public ItemStack getOffhandItem() {
		return getItemInHand(InteractionHand.OFF_HAND);
	}

	public abstract void displayClientMessage(Component message, boolean actionBar);

	/**
	 * This stub plays nothing, while the game's method plays the sound at the player's position.
	 */
	public void playSound(SoundEvent sound, float volume, float pitch) {
	}

	/** Throws the stack into the world in front of the player. */
	public abstract void drop(ItemStack stack, boolean includeThrowerName);

	public OptionalInt openMenu(MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraDataWriter) {
		return OptionalInt.empty();
	}

	public abstract void closeContainer();
}
