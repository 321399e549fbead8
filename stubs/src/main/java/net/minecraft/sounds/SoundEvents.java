// Stand-in for the game's SoundEvents: the sounds the mod plays.
package net.minecraft.sounds;

import net.minecraft.core.Holder;

public class SoundEvents {
	/**
	 * Unlike the game's, which come from its sound registry, these are built directly here.
	 */
	public static final Holder<SoundEvent> UI_BUTTON_CLICK = new Holder<>(new SoundEvent("ui.button.click"));
	public static final SoundEvent CHEST_OPEN = new SoundEvent("block.chest.open");
	public static final SoundEvent EXPERIENCE_ORB_PICKUP = new SoundEvent("entity.experience_orb.pickup");
	public static final SoundEvent ITEM_PICKUP = new SoundEvent("entity.item.pickup");
	public static final SoundEvent PLAYER_LEVELUP = new SoundEvent("entity.player.levelup");
}
