// Stand-in for the host server's console: starts PotM beside the stand-in Vault, Permissions and Economy.
package server;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.List;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.permission.Permission;

import org.bukkit.Server;

public class Console {

	/** Registers the stand-in plug-ins named (none named: all three), then loads and enables PotM. */
	public static Server start(File folder, String... names) throws ReflectiveOperationException {
		List<String> present = names.length == 0 ? Arrays.asList("Vault", "Permissions", "Economy") : Arrays.asList(names);
		Server server = new Server(folder);
		for(String name : present) {
			server.getPluginManager().enablePlugin(() -> name);
		}
		if(present.contains("Permissions")) {
			server.getServicesManager().register(Permission.class, new Permission());
		}
		if(present.contains("Economy")) {
			server.getServicesManager().register(Economy.class, new Economy());
		}
		server.getPluginManager().enablePlugin(server.getPluginManager().loadPlugin(Console.class.getClassLoader()));
		return server;
	}

	public static void main(String[] args) throws Exception {
		System.setProperty("java.util.logging.SimpleFormatter.format", "%4$s: %5$s%6$s%n");
		Server server = start(new File("."), args);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while((line = in.readLine()) != null && !line.trim().equals("stop")) {
			String[] words = line.trim().split("\\s+");
			if(words[0].equals("join") && words.length > 1) {
				server.join(words[1], Arrays.copyOfRange(words, 2, words.length));
			}
			else if(line.contains(":")) {
				String name = line.substring(0, line.indexOf(':')).trim();
				server.dispatchCommand(server.getPlayer(name), line.substring(line.indexOf(':') + 1));
			}
			else if(!line.isBlank()) {
				server.dispatchCommand(server.getConsoleSender(), line);
			}
		}
		server.getPluginManager().disablePlugins();
	}
}
