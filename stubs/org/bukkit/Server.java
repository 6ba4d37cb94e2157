// Stand-in for the Bukkit server: online players, broadcasts, plug-ins, services and command dispatch.
package org.bukkit;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Server {
	public final File folder;
	private final Logger logger = Logger.getLogger("Minecraft");
	private final List<Player> players = new ArrayList<Player>();
	private final PluginManager pluginManager = new PluginManager();
	private final ServicesManager servicesManager = new ServicesManager();
	private final CommandSender console = new CommandSender("CONSOLE", "*");

	public Server(File folder) {
		this.folder = folder;
		// Overwrites any earlier server, which restarting tests rely on; Bukkit's own setServer
		// refuses a second one.
		Bukkit.setServer(this);
	}
	public PluginManager getPluginManager() { return pluginManager; }
	public ServicesManager getServicesManager() { return servicesManager; }
	public CommandSender getConsoleSender() { return console; }

	public Player join(String name, String... nodes) {
		Player player = new Player(name, nodes);
		players.add(player);
		return player;
	}

	/** An exact name ignoring case, else the shortest online name that starts with it. */
	public Player getPlayer(String name) {
		Player found = null;
		for(Player player : players) {
			String online = player.getName().toLowerCase();
			if(online.equals(name.toLowerCase())) {
				return player;
			}
			if(online.startsWith(name.toLowerCase()) && (found == null || online.length() < found.getName().length())) {
				found = player;
			}
		}
		return found;
	}

	public void broadcastMessage(String message) {
		for(Player player : players) {
			player.sendMessage(message);
		}
		logger.info(ChatColor.stripColor(message));
	}

	/** Hands the line to the enabled plug-in whose plugin.yml declares its first word. */
	public boolean dispatchCommand(CommandSender sender, String line) {
		String[] words = line.trim().split("\\s+");
		for(Plugin plugin : pluginManager.getPlugins()) {
			// Matches only the command's declared name; Bukkit also accepts the aliases that
			// plugin.yml declares.
			if(plugin instanceof JavaPlugin && pluginManager.isPluginEnabled(plugin)
					&& ((JavaPlugin) plugin).getDescription().getCommands().containsKey(words[0].toLowerCase())) {
				try {
					return ((JavaPlugin) plugin).onCommand(sender, new Command(), words[0], Arrays.copyOfRange(words, 1, words.length));
				}
				catch(Throwable e) {
					sender.sendMessage(ChatColor.RED + "An internal error occurred while attempting to perform this command");
					logger.log(Level.SEVERE, "Could not pass command " + words[0] + " to " + plugin.getName(), e);
					return false;
				}
			}
		}
		sender.sendMessage("Unknown command. Type \"/help\" for help.");
		return false;
	}
}
