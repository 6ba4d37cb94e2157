// Stand-in for Vault's Permission service: asks the sender for nodes and records the groups given.
package net.milkbowl.vault.permission;

import java.util.HashSet;
import java.util.Set;
import java.util.logging.Logger;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class Permission {
	private final Set<String> groups = new HashSet<String>();

	public boolean has(CommandSender sender, String node) { return sender.hasPermission(node); }
	public boolean playerInGroup(Player player, String group) { return groups.contains(player.getName() + " " + group); }
	public boolean playerAddGroup(Player player, String group) {
		// Kept by name alone, with no world.
		groups.add(player.getName() + " " + group);
		Logger.getLogger("Minecraft").info("[Permissions] " + player.getName() + " added to group " + group);
		return true;
	}
}
