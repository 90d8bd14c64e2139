// Stand-in for the Bukkit API: what a plugin's plugin.yml says of it.
package org.bukkit.plugin;

import java.util.Map;

public class PluginDescriptionFile {
	private final String name, version;

	public PluginDescriptionFile(Map<String, Object> yml) {
		name = (String) yml.get("name");
		version = String.valueOf(yml.get("version"));
	}

	public String getName() {
		return name;
	}

	public String getVersion() {
		return version;
	}
}
