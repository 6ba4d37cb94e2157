// Stand-in for Bukkit's PluginManager: loads a plug-in through plugin.yml, enables and disables plug-ins.
package org.bukkit.plugin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PluginManager {
	private final Map<String, Plugin> plugins = new LinkedHashMap<String, Plugin>();
	private final Set<Plugin> enabled = new HashSet<Plugin>();

	public Plugin getPlugin(String name) { return plugins.get(name); }
	public Collection<Plugin> getPlugins() { return new ArrayList<Plugin>(plugins.values()); }
	public boolean isPluginEnabled(Plugin plugin) { return enabled.contains(plugin); }

	/** Creates the main class that the loader's plugin.yml names. */
	public Plugin loadPlugin(ClassLoader loader) throws ReflectiveOperationException {
		String main = new PluginDescriptionFile(loader.getResourceAsStream("plugin.yml")).getMain();
		return (Plugin) Class.forName(main, true, loader).getDeclaredConstructor().newInstance();
	}

	public void enablePlugin(Plugin plugin) {
		// The plug-in is listed only once it is enabled here; in Bukkit, loadPlugin already lists
		// it.
		plugins.put(plugin.getName(), plugin);
		enabled.add(plugin);
		try {
			plugin.onEnable();
		}
		catch(Throwable e) {
			Logger.getLogger("Minecraft").log(Level.SEVERE, "Error occurred while enabling " + plugin.getName(), e);
			disablePlugin(plugin);
		}
	}

	public void disablePlugin(Plugin plugin) {
		if(enabled.remove(plugin)) {
			// Only onDisable runs; Bukkit also unregisters the plug-in's services, listeners and
			// tasks.
			plugin.onDisable();
		}
	}

	public void disablePlugins() {
		for(Plugin plugin : getPlugins()) {
			disablePlugin(plugin);
		}
	}
}
