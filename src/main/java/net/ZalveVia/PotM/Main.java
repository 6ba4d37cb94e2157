/*
 * Runs a Player of the Month vote as a Bukkit plugin command, using Vault for permission checks,
 * rank grants and optional cash prizes. onEnable requires a Vault permission provider and looks up
 * an economy, storing both in static fields that onCommand reads. A session moves through shared
 * fields: start or startfix sets ActiveVotingSession, vote adds one count per voter to
 * PlayerVotes, and stop picks the winner, awards the configured rank and prize, then clears the
 * session. Prize and message settings come from config.yml, filled with defaults by
 * loadConfiguration and re-read on /potm reload.
 */
package net.ZalveVia.PotM;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;
import net.milkbowl.vault.permission.Permission;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin {
	
	// Loggers etc
	public final Logger logger = Logger.getLogger("Minecraft");
	public final PluginDescriptionFile description = getDescription();
	/**
	 * Taken when the plugin object is built, and again on /potm reload. loadConfiguration adds its
	 * defaults to this same object.
	 */
	public FileConfiguration config = getConfig();
	
	// Permissions and Economy hooks
	public static Permission permission = null;
	/**
	 * Stays null when no economy provider is registered; stop then skips the cash prize and leaves
	 * the currency name out of its broadcast.
	 */
	public static Economy economy = null;
	
	// Plugin specific tags and colours
	public final String tag = "[PotM] ";
	/**
	 * Ends with AQUA so any text appended after the tag shows in aqua unless another colour
	 * follows.
	 */
	public final String chatTag = "[" + ChatColor.DARK_AQUA + "PotM" + ChatColor.WHITE + "] " + ChatColor.AQUA;
	public final ChatColor aqua = ChatColor.AQUA;
	public final ChatColor red = ChatColor.RED;
	public final ChatColor italic = ChatColor.ITALIC;
	
	// Setting up the hash maps and variables
	public Map<String, Integer> PlayerVotes = new HashMap<String, Integer>();
	/**
	 * Keyed by voter name and only checked for a key, so the stored value is always true; it is
	 * cleared with the votes when a session stops, giving one vote per player per session.
	 */
	public Map<String, Boolean> HasPlayerVoted = new HashMap<String, Boolean>();
	/**
	 * Guards every session command: start and startfix need it false, while vote and stop need it
	 * true.
	 */
	public boolean ActiveVotingSession = false;
	/**
	 * Holds the chosen winner's name only between startfix and stop; while it is set, stop ignores
	 * the vote counts.
	 */
	public String FixedVoteWinner = null;
	
	/**
	 * Session state lives only in these fields, so disabling ends any open session without a
	 * winner being picked or paid.
	 */
	public void onDisable() { 
		logger.info(tag + "Clearing HashMaps and Variables");
		PlayerVotes.clear();
		HasPlayerVoted.clear();
		ActiveVotingSession = false;
		FixedVoteWinner = null;
		logger.info(tag + "HashMaps and Variables cleared");
		logger.info(tag + "Plugin disabled");
	}
	
	public void onEnable() {
		
		/* Plugin starting */
		logger.info(tag + "Enabling plugin.");
		
		/* Vault Checks */
		logger.info(tag + "Hooking into Vault");
		// Without Vault the plugin disables itself and returns before the permission lookup, since
		// most command paths call permission.
		if(getServer().getPluginManager().getPlugin("Vault") == null) {
			logger.severe(tag + "Plugin disabled! Make sure you have the Vault plugin.");
			getServer().getPluginManager().disablePlugin(this);
			return;
		}
		logger.info(tag + "Hooked into Vault");
		
		/* Permissions & Economy Check */
		if (!setupPermissions()) {
			logger.severe(tag + "Plugin disabled! Make sure you have a Permissions plugin!");
			getServer().getPluginManager().disablePlugin(this);
			return;
		}
		logger.info(tag + "Hooked into " + permission.toString());
		// A missing economy only logs a warning; economy stays null and stop checks for that.
		if (!setupEconomy()) {
			logger.warning(tag + "You do not have an Economy plugin! Some features of PotM will not work.");
		}
		else {
			logger.info(tag + "Hooked into: " + economy.toString());
		}
		
		/* Config Loading */
		logger.info(tag + "Loading configuration.");		
     	loadConfiguration();
		logger.info(tag + "Configuration loaded. Have a nice day :)");
    	
	}
	
	/**
	 * Returns true only when a Permission service is registered and its provider is non-null,
	 * storing that provider in the static field.
	 */
	public boolean setupPermissions() {
	    RegisteredServiceProvider<Permission> rsp = getServer().getServicesManager().getRegistration(Permission.class);
	    if(rsp == null) {
	    	return false;
	    }
	    permission = rsp.getProvider();
	    if(permission != null) {
	    	return true;
	    }
	    return false;
	}
	
	/**
	 * Same lookup as setupPermissions, for the Economy service.
	 */
	public boolean setupEconomy() {
	    RegisteredServiceProvider<Economy> rsp = getServer().getServicesManager().getRegistration(Economy.class);
	    if(rsp == null) {
	    	return false;
	    }
	    economy = rsp.getProvider();
	    if(economy != null) {
	    	return true;
	    }
		return false;
	}
	
    /**
     * addDefault registers values on config, and copyDefaults(true) makes saveConfig write any
     * keys missing from config.yml while keeping values already there.
     */
    public void loadConfiguration() {
     	
     	// Adds default config values if any are missing
		config.addDefault("VoteStartBroadcastMessage", "A new voting session has been started!"
				+ " Vote for who you want to be Player of the Month with /potm vote [player]!"
				+ " Get voting");
		config.addDefault("WinnerRank", "PotM");
		// Read with getInt at stop, deposited as the prize and shown in the winner broadcast.
		config.addDefault("WinnerCashPrize", 500);
		
		// Copies the missing default values into the config
		getConfig().options().copyDefaults(true);
		
		// Saves the config
		saveConfig();
     	
     }
     
     /**
      * Every path returns true, so Bukkit never shows the usage text; an unknown subcommand, or
      * one the sender lacks permission for, ends with no message.
      */
     public boolean onCommand(CommandSender sender, Command command, String commandLabel, String[] args) {
 		
 		/* Cancels the command if it wasn't sent by a player */
 		if(!(sender instanceof Player)) {
 			logger.warning(tag + "This command cannot be run from the console.");
 			return true;
 		}
		
 		/* Main PotM Command */
 		if (commandLabel.equalsIgnoreCase("potm")) {
 			
 			// Help Page
 			if(args.length == 0 || args[0].equalsIgnoreCase("help")) {
 				sender.sendMessage(aqua + "          Player of the Month Help          ");
 				sender.sendMessage(aqua + "- /PotM help " + italic + "Displays the PotM Help Page");
 				if(permission.has(sender, "PotM.start")) {
 					sender.sendMessage(aqua + "- /PotM start " + italic + "Starts a new voting session");
 				}
 				if(permission.has(sender, "PotM.startfix")) {
 					sender.sendMessage(aqua + "- /PotM startfix <player> " + italic + "Starts a fixed voting session. The chosen player will win");
 				}
 				if(permission.has(sender, "PotM.stop")) {
 					sender.sendMessage(aqua + "- /PotM stop " + italic + "Stops a voting session, broadcasts the winner and rewards them");
 				}
 				if(permission.has(sender, "PotM.vote")) {
 					sender.sendMessage(aqua + "- /PotM vote <player> " + italic + "Votes for a player if their is an active voting session");
 				}
 				if(permission.has(sender, "PotM.reload")) {
 					sender.sendMessage(aqua + "- /PotM reload " + italic + "Reloads the config.yml");
 				}
 				return true;
 			}
 			
 			// Starting a new voting session
 			else if(args[0].equalsIgnoreCase("start")) {
 				if(permission.has(sender, "PotM.start")) {
	 				if(ActiveVotingSession) {
	 					sender.sendMessage(chatTag + red + "There is already a voting session active!");
	 					return true;
	 				}
	 				ActiveVotingSession = true;
	 				sender.sendMessage(chatTag + aqua + "Voting session started. Stop it with /potm stop");
	 				getServer().broadcastMessage(chatTag + aqua + config.getString("VoteStartBroadcastMessage"));
 		 		}
 			}
 			
 			// Starts a fixed voting session (aka this player will win)
 			else if(args[0].equalsIgnoreCase("startfix")) {
 				if(permission.has(sender, "PotM.startfix")) {
 					// Only exactly two arguments are accepted; any extra words after the name lead
 					// to the syntax message.
 					if(args.length == 2) {
	 					if(ActiveVotingSession) {
		 					sender.sendMessage(chatTag + red + "There is already a voting session active!");
		 					return true;
		 				}
		 				Player tempVoteWinner = Bukkit.getPlayer(args[1]);
		 				if(tempVoteWinner == null) {
		 					sender.sendMessage(chatTag + red + "That player was not recognised! Are they online?");
		 					return true;
		 				}
		 				// The resolved player's name is stored rather than args[1], so stop and
		 				// the broadcasts use the exact online name.
		 				FixedVoteWinner = tempVoteWinner.getName();
		 				ActiveVotingSession = true;
		 				sender.sendMessage(chatTag + aqua + "Fixed voting session started. Stop it with /potm stop");
		 				getServer().broadcastMessage(chatTag + aqua + config.getString("VoteStartBroadcastMessage"));
 					}
 					else {
 						sender.sendMessage(chatTag + red + "Correct Syntax: /PotM startfix [player]");
 						return true;
 					}
 				}
 			}
 			
 			// Stops a voting session, calculates the winner (or picks a fixed winner) and rewards them
 			else if(args[0].equalsIgnoreCase("stop")) {
 				if(permission.has(sender, "PotM.stop")) {
	 				if(!ActiveVotingSession) {
	 					sender.sendMessage(chatTag + aqua + "There is no voting session active.");
	 					return true;
	 				}
	 				String winner = null;
	 				// The loop keeps the first entry with the highest count because a tie does not
	 				// replace it; with counts A=3, B=5, C=5 the winner is whichever of B or C the
	 				// HashMap yields first.
	 				if(FixedVoteWinner == null) {
		 				Map.Entry<String, Integer> maxEntry = null;
		 				for (Map.Entry<String, Integer> entry : PlayerVotes.entrySet()) {
		 					if (maxEntry == null || entry.getValue() > maxEntry.getValue())  {
		 			            maxEntry = entry;
		 			        }
		 			    }
		 				winner = maxEntry.getKey();
	 				}
	 				else {
	 					winner = FixedVoteWinner;
	 				}
	 				sender.sendMessage(chatTag + aqua + "Stopping active voting session...");
	 				// The rank goes to the online Player found by name, while the deposit below
	 				// uses the name string.
	 				permission.playerAddGroup(getServer().getPlayer(winner), config.getString("WinnerRank"));
	 				// The null check comes first so a server without an economy plugin reports
	 				// that no cash prize was paid instead of calling depositPlayer.
	 				EconomyResponse response = economy == null ? null : economy.depositPlayer(winner, config.getInt("WinnerCashPrize"));
	 				if(response == null) {
	 					sender.sendMessage(chatTag + red + "There is no Economy plugin, so no cash prize was awarded.");
	 				}
	 				else if(response.transactionSuccess()) {
	 					sender.sendMessage(chatTag + aqua + "The prizes have been awarded.");
	 				}
	 				else {
	 					sender.sendMessage(String.format("An error occured whilst awarding the cash prize: %s", response.errorMessage));
	 				}
	 				getServer().broadcastMessage(chatTag + aqua + "The vote is over! The winner was: " + winner + "!");
	 				// With no economy the currency name becomes an empty string and only the
	 				// number is shown.
	 				getServer().broadcastMessage(chatTag + aqua + winner + " has been awarded with the rank of " + config.getString("WinnerRank") + " and a cash prize of "
	 				+ (economy == null ? "" : economy.currencyNamePlural()) + config.getInt("WinnerCashPrize") + "!");
	 				// The session is closed, and its votes, voters and fixed winner cleared, only after
	 				// the prizes and broadcasts, so a second stop in the same call path cannot pay again.
	 				ActiveVotingSession = false;
	 				PlayerVotes.clear();
	 				HasPlayerVoted.clear();
	 				FixedVoteWinner = null;
	 				return true;
 				}
 			}
 			
 			// Voting session
 			else if(args[0].equalsIgnoreCase("vote")) {
 				if(permission.has(sender, "PotM.vote")) {
 					if(args.length == 2) {
	 					if(!ActiveVotingSession) {
	 						sender.sendMessage(chatTag + aqua + "There is no voting session active.");
	 						return true;
	 					}
	 					// The cast holds because the top of onCommand returns for any sender that
	 					// is not a Player.
	 					Player sentFrom = (Player)sender;
	 					if(HasPlayerVoted.containsKey(sentFrom.getName())) {
	 						sender.sendMessage(chatTag + red + "You have already voted!");
	 						return true;
	 					}
	 					Player votedFor = Bukkit.getServer().getPlayer(args[1]);
	 					if(votedFor == null) {
	 						sender.sendMessage(chatTag + red + "That player was not recognised! Are they online?");
	 						return true;
	 					}
	 					// Compares the resolved names, so any argument that resolves to the sender
	 					// is rejected, not just an exact match.
	 					if(votedFor.getName().equals(sentFrom.getName())) {
	 						sender.sendMessage(chatTag + red + "You cannot vote for yourself!");
	 						return true;
	 					}
	 					// A player without votes yet starts at zero
	 					Integer votes = PlayerVotes.get(votedFor.getName());
	 					// Example: the first vote for a player stores 0 + 1 = 1, and a second vote
	 					// from another player raises it to 2.
	 					PlayerVotes.put(votedFor.getName(), (votes == null ? 0 : votes) + 1);
	 					// Recorded only after the vote is counted, so a rejected attempt does not
	 					// use up the sender's vote.
	 					HasPlayerVoted.put(sentFrom.getName(), true);
	 					sentFrom.sendMessage(chatTag + aqua + "You have sucessfully voted for " + votedFor.getName());
	 					return true;
 					}
 					else {
 						sender.sendMessage(chatTag + red + "Correct Syntax: /PotM vote [player]");
 						return true;
 					}
 				}
 			}
 			
 			// Reloads the config.yml
 			else if(args[0].equalsIgnoreCase("reload")) {
 				if(permission.has(sender, "PotM.reload")) {
 					// reloadConfig rereads config.yml into a new configuration object, so the
 					// field is rebound to it; otherwise start and stop would keep reading the old
 					// values.
 					reloadConfig();
 					config = getConfig();
 					sender.sendMessage(aqua + "Configuration reloaded");
 					return true;
 				}
 			}
 		}
 		// Reached by an unknown subcommand or a missing permission; it returns true without
 		// sending a message.
 		return true;
 	}
}
