// Stand-in for the Bukkit API: chat colours, written as a server writes them in a string.
package org.bukkit;

public enum ChatColor {
	DARK_PURPLE('5'), GOLD('6'), BLUE('9'), GREEN('a'), RED('c'), YELLOW('e'), WHITE('f');

	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	public String toString() {
		return "\u00a7" + code;
	}
}
