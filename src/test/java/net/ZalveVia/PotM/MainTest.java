/*
 * Drives PotM through the stub server, with one fresh server per test in a temporary folder. Alice
 * holds every node, while Bob and Carol hold only PotM.vote. Tests type commands through
 * dispatchCommand and then check each sender's collected replies, PotM's public session fields,
 * the stub permission and economy services, and messages caught from the "Minecraft" logger. The
 * catching handler goes on before the server starts so that enable-time messages count, and it
 * comes off after each test.
 */
package net.ZalveVia.PotM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import server.Console;

public class MainTest {
	@Rule public TemporaryFolder dir = new TemporaryFolder();
	final List<String> log = new ArrayList<String>();
	final Handler handler = new Handler() {
		public void publish(LogRecord record) { log.add(record.getMessage()); }
		public void flush() {}
		public void close() {}
	};
	Server server;
	Main potm;
	Player alice, bob, carol;

	@Before public void start() throws Exception {
		Logger.getLogger("Minecraft").addHandler(handler);
		start("Vault", "Permissions", "Economy");
	}
	@After public void release() { Logger.getLogger("Minecraft").removeHandler(handler); }

	/**
	 * Builds a whole new server and rebinds potm and the players; passing no names means all three
	 * services start.
	 */
	void start(String... present) throws Exception {
		server = Console.start(dir.getRoot(), present);
		potm = (Main) server.getPluginManager().getPlugin("PotM");
		alice = server.join("Alice", "*");
		bob = server.join("Bob", "PotM.vote");
		carol = server.join("Carol", "PotM.vote");
	}
	void run(Player player, String line) { server.dispatchCommand(player, line); }
	/**
	 * Checks only the newest message; a player with no messages makes get throw.
	 */
	void sees(Player player, String text) {
		String last = player.messages.get(player.messages.size() - 1);
		assertTrue(last, last.contains(text));
	}
	Path config() { return dir.getRoot().toPath().resolve("plugins/PotM/config.yml"); }

	@Test public void enableWritesDefaultsAndKeepsSetValues() throws Exception {
		// Only WinnerRank is set here; after the restart, Gold must survive while the other keys
		// come back with their defaults.
		Files.writeString(config(), "WinnerRank: Gold\n");
		start();
		String yml = Files.readString(config());
		assertTrue(yml, yml.contains("WinnerRank: Gold") && yml.contains("WinnerCashPrize: 500") && yml.contains("VoteStartBroadcastMessage: A new"));
	}

	@Test public void enableDisablesWithoutVaultOrPermissionsAndWarnsWithoutEconomy() throws Exception {
		// Paired with error by index: without Vault the first message is expected, and without
		// Permissions the second.
		String[][] present = {{"Permissions", "Economy"}, {"Vault", "Economy"}};
		String[] error = {"Make sure you have the Vault plugin.", "Make sure you have a Permissions plugin!"};
		for(int i = 0; i < 2; i++) {
			log.clear();
			start(present[i]);
			assertFalse(server.getPluginManager().isPluginEnabled(potm));
			// Only log lines from the disable message on count, and a missing message makes
			// subList throw; "Error occurred" is the stub PluginManager's text for an onEnable
			// that threw.
			String after = log.subList(log.indexOf("[PotM] Plugin disabled! " + error[i]), log.size()).toString();
			assertFalse(after, after.contains("Hooked into") || after.contains("Error occurred"));
			run(alice, "potm start");
			sees(alice, "Unknown command");
		}
		// The field is static and outlives each server, so it is cleared before this start without
		// Economy.
		Main.economy = null;
		start("Vault", "Permissions");
		assertTrue(log.contains("[PotM] You do not have an Economy plugin! Some features of PotM will not work."));
		run(alice, "potm startfix bob");
		run(alice, "potm stop");
		assertTrue(alice.messages.toString().contains("no cash prize") && !potm.ActiveVotingSession);
	}

	@Test public void disableClearsTheSession() {
		run(alice, "potm startfix bob");
		run(carol, "potm vote alice");
		server.getPluginManager().disablePlugins();
		assertTrue(potm.PlayerVotes.isEmpty() && potm.HasPlayerVoted.isEmpty() && potm.FixedVoteWinner == null && !potm.ActiveVotingSession);
	}

	@Test public void helpListsOnlyWhatTheSenderMayUse() {
		run(alice, "potm");
		run(bob, "POTM help");
		// Alice, holding every node, gets seven lines and Bob gets three; "POTM" matches because
		// the stub server lower-cases the first word.
		assertEquals(7, alice.messages.size());
		assertEquals(3, bob.messages.size());
		sees(bob, "/PotM vote <player>");
	}

	@Test public void startOpensOneSession() {
		run(alice, "potm start");
		// Index 0, because Alice, being online herself, also receives the start broadcast.
		assertTrue(alice.messages.get(0).contains("Voting session started."));
		sees(bob, "A new voting session has been started!");
		run(alice, "potm start");
		sees(alice, "There is already a voting session active!");
	}

	@Test public void startfixFixesTheWinner() {
		run(alice, "potm startfix");
		sees(alice, "Correct Syntax: /PotM startfix [player]");
		run(alice, "potm startfix Dave");
		sees(alice, "That player was not recognised!");
		// The stub's getPlayer resolves the prefix "car" to Carol, who stays the fixed winner
		// despite Bob's vote.
		run(alice, "potm startfix car");
		run(alice, "potm startfix bob");
		sees(alice, "There is already a voting session active!");
		run(bob, "potm vote alice");
		run(alice, "potm stop");
		sees(bob, "Carol has been awarded");
	}

	@Test public void voteTakesOneVoteForAnotherOnlinePlayer() {
		run(bob, "potm vote alice");
		sees(bob, "There is no voting session active.");
		run(alice, "potm start");
		run(bob, "potm vote");
		sees(bob, "Correct Syntax: /PotM vote [player]");
		// "BO" resolves to Bob himself, so the self-vote check works on the matched player, not on
		// the typed text.
		run(bob, "potm vote BO");
		sees(bob, "You cannot vote for yourself!");
		run(bob, "potm vote Dave");
		sees(bob, "That player was not recognised!");
		run(bob, "potm vote ali");
		sees(bob, "You have sucessfully voted for Alice");
		run(bob, "potm vote carol");
		sees(bob, "You have already voted!");
	}

	@Test public void stopRanksAndPaysTheMostVoted() {
		run(alice, "potm stop");
		sees(alice, "There is no voting session active.");
		run(alice, "potm start");
		run(alice, "potm vote carol");
		run(bob, "potm vote carol");
		run(carol, "potm vote bob");
		run(alice, "potm stop");
		// Carol leads with two votes to Bob's one, so she alone gets the group and the 500.
		assertTrue(Main.permission.playerInGroup(carol, "PotM"));
		assertEquals(500, Main.economy.getBalance("Carol"), 0);
		sees(bob, "Carol has been awarded with the rank of PotM and a cash prize of Dollars500!");
	}

	@Test public void stopLeavesNothingForTheNextSession() {
		run(alice, "potm startfix bob");
		run(carol, "potm vote alice");
		run(alice, "potm stop");
		run(alice, "potm start");
		run(carol, "potm vote alice");
		run(alice, "potm stop");
		// Neither the fixed winner Bob nor Carol's first vote carried into the second session.
		assertEquals(500, Main.economy.getBalance("Bob"), 0);
		assertEquals(500, Main.economy.getBalance("Alice"), 0);
	}

	@Test public void reloadTakesEditedValuesAndARefusedPaymentShowsTheError() throws Exception {
		// Reload must pick up the new broadcast, and the negative prize makes the stub Economy
		// refuse the deposit, whose error text Alice must see.
		Files.writeString(config(), "VoteStartBroadcastMessage: Vote now\nWinnerRank: PotM\nWinnerCashPrize: -5\n");
		run(alice, "potm reload");
		run(alice, "potm startfix bob");
		sees(carol, "Vote now");
		run(alice, "potm stop");
		assertTrue(alice.messages.contains("An error occured whilst awarding the cash prize: Cannot deposit negative funds"));
	}

	@Test public void noPermissionOrConsoleDoesNothing() {
		// Bob has only PotM.vote and Dave has no node; none of them may get a reply or open a
		// session, and the console is answered in the log.
		for(String line : new String[] {"potm start", "potm startfix alice", "potm stop", "potm reload"}) {
			run(bob, line);
		}
		Player dave = server.join("Dave");
		run(dave, "potm vote alice");
		server.dispatchCommand(server.getConsoleSender(), "potm start");
		assertTrue(bob.messages.isEmpty() && dave.messages.isEmpty() && !potm.ActiveVotingSession);
		assertTrue(log.contains("[PotM] This command cannot be run from the console."));
	}
}
