// Stand-in for the game's command dispatcher with the one command the mod's listings use:
// give <player|@s> <item> [count] (permission level 2). Any other command fails as unknown.
package net.minecraft.commands;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.ItemHandlerHelper;

public class Commands {
	/** Returns how many targets the command acted on; 0 when it failed. */
	public int performPrefixedCommand(CommandSourceStack source, String command) {
		String[] args = (command.startsWith("/") ? command.substring(1) : command).trim().split("\\s+");
		if (!args[0].equals("give") || !source.hasPermission(2) || args.length < 3 || args.length > 4) {
			source.sendFailure(Component.literal("Unknown or incomplete command: " + command));
			return 0;
		}
		ServerPlayer target = args[1].equals("@s") ? source.getPlayer() : source.server().getPlayerList().getPlayerByName(args[1]);
		ResourceLocation itemId = ResourceLocation.tryParse(args[2]);
		int count;
		try {
			count = args.length == 4 ? Integer.parseInt(args[3]) : 1;
		} catch (NumberFormatException e) {
			count = 0;
		}
		if (target == null || itemId == null || !BuiltInRegistries.ITEM.containsKey(itemId) || count < 1) {
			source.sendFailure(Component.literal("Invalid give command: " + command));
			return 0;
		}
		ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.get(itemId), count);
		Component name = stack.getHoverName();
		ItemHandlerHelper.giveItemToPlayer(target, stack);
		source.sendSuccess(Component.literal("Gave " + count + " [" + name.getString() + "] to " + target.getGameProfile().getName()));
		return 1;
	}
}
