// Stand-in for Bukkit's FileConfiguration: flat keys read from config.yml, with defaults.
package org.bukkit.configuration.file;

import java.util.LinkedHashMap;
import java.util.Map;

public class FileConfiguration {
	private final Map<String, Object> values;
	private final Map<String, Object> defaults = new LinkedHashMap<String, Object>();
	private boolean copyDefaults;

	public FileConfiguration(Map<String, Object> values) { this.values = values; }
	public void addDefault(String path, Object value) { defaults.put(path, value); }
	public FileConfiguration options() { return this; }
	public FileConfiguration copyDefaults(boolean value) { copyDefaults = value; return this; }
	/**
	 * Keys are flat here, so a dotted path is one key rather than a path into sections as in
	 * Bukkit.
	 */
	public Object get(String path) { return values.containsKey(path) ? values.get(path) : defaults.get(path); }
	public String getString(String path) { Object value = get(path); return value == null ? null : value.toString(); }
	public int getInt(String path) { Object value = get(path); return value instanceof Number ? ((Number) value).intValue() : 0; }

	/** The values set, and the missing defaults when copyDefaults is on. */
	public Map<String, Object> getValues() {
		Map<String, Object> all = new LinkedHashMap<String, Object>();
		if(copyDefaults) {
			all.putAll(defaults);
		}
		all.putAll(values);
		return all;
	}
}
