// Stand-in for the Bukkit API: a plugin's configuration, or a section of it, over the map that SnakeYAML reads and writes.
package org.bukkit.configuration;

import java.util.LinkedHashMap;
import java.util.Map;

public class ConfigurationSection {
	public final Map<String, Object> map;

	public ConfigurationSection(Map<String, Object> map) {
		this.map = map;
	}

	/**
	 * Takes only a direct key; Bukkit also follows dotted paths.
	 */
	@SuppressWarnings("unchecked")
	public ConfigurationSection getConfigurationSection(String path) {
		Object section = map.get(path);
		return section instanceof Map ? new ConfigurationSection((Map<String, Object>) section) : null;
	}

	//Keys are read back as strings, as a player or report name is
	public Map<String, Object> getValues(boolean deep) {
		Map<String, Object> values = new LinkedHashMap<String, Object>();
		map.forEach((k, v) -> values.put(String.valueOf(k), v));
		return values;
	}

	public void createSection(String path, Map<?, ?> values) {
		map.put(path, new LinkedHashMap<Object, Object>(values));
	}
}
