// Stand-in for Bukkit's CommandSender: a name, the permission nodes held ("*" for all), the messages received.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.ChatColor;

public class CommandSender {
	private final String name;
	private final List<String> nodes;
	public final List<String> messages = new ArrayList<String>();

	public CommandSender(String name, String... nodes) {
		this.name = name;
		this.nodes = Arrays.asList(nodes);
	}
	public String getName() { return name; }
	/**
	 * Here "*" grants every node; Bukkit gives "*" no special meaning.
	 */
	public boolean hasPermission(String node) { return nodes.contains("*") || nodes.contains(node); }
	public void sendMessage(String message) {
		messages.add(message);
		System.out.println("[" + name + "] " + ChatColor.stripColor(message));
	}
}
