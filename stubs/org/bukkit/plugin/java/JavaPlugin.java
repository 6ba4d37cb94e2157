// Stand-in for Bukkit's JavaPlugin: plugin.yml, the data folder plugins/<name> and its config.yml.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public abstract class JavaPlugin implements Plugin {
	private final PluginDescriptionFile description = new PluginDescriptionFile(getClass().getClassLoader().getResourceAsStream("plugin.yml"));
	private final File configFile = new File(getServer().folder, "plugins/" + getName() + "/config.yml");
	private FileConfiguration config;

	public String getName() { return description.getName(); }
	public PluginDescriptionFile getDescription() { return description; }
	public Server getServer() { return Bukkit.getServer(); }
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) { return false; }

	public FileConfiguration getConfig() {
		if(config == null) {
			reloadConfig();
		}
		return config;
	}

	/**
	 * Unlike Bukkit, this does not load the config.yml packed in the jar as defaults.
	 */
	public void reloadConfig() {
		Map<String, Object> values = null;
		try(Reader in = new FileReader(configFile)) {
			values = new Yaml().load(in);
		}
		catch(FileNotFoundException e) {
			// no config.yml yet
		}
		catch(IOException e) {
			throw new UncheckedIOException(e);
		}
		config = new FileConfiguration(values == null ? new LinkedHashMap<String, Object>() : values);
	}

	public void saveConfig() {
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		configFile.getParentFile().mkdirs();
		try(Writer out = new FileWriter(configFile)) {
			new Yaml(options).dump(getConfig().getValues(), out);
		}
		catch(IOException e) {
			// Bukkit's saveConfig logs a failed write instead of throwing.
			throw new UncheckedIOException(e);
		}
	}
}
