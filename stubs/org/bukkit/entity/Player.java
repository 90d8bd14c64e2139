// Stand-in for the Bukkit API: a player of the stand-in server; what it is sent is printed as "NAME: message".
package org.bukkit.entity;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

public class Player implements CommandSender {
	private final String name;
	public Location location;
	public boolean op, online;

	public Player(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public Location getLocation() {
		return location;
	}

	public World getWorld() {
		return location.world;
	}

	public boolean isOp() {
		return op;
	}

	public boolean isOnline() {
		return online;
	}

	//No plugin declares the permissions, so operators alone hold them
	public boolean hasPermission(String node) {
		return op;
	}

	public void sendMessage(String message) {
		Bukkit.getServer().out.println(name + ": " + message);
	}

	/**
	 * Always succeeds, unlike Bukkit, where a cancelled teleport returns false.
	 */
	public boolean teleport(Location to) {
		location = to;
		Bukkit.getServer().out.println(name + " teleported to " + to.world.getName() + " " + to.getBlockX() + " " + to.getBlockY() + " " + to.getBlockZ());
		return true;
	}
}
