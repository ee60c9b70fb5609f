// Stand-in for the Bukkit API, not Bukkit's code: an online player of the stand-in server, who
// holds exactly the permissions given at join and prints each message received.
package org.bukkit.entity;

import java.io.PrintStream;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;

public class Player implements CommandSender {

	private final String name;
	private final Set<String> permissions;
	private final PrintStream out;

	public Player(String name, Collection<String> permissions, PrintStream out) {
		this.name = name;
		this.permissions = new HashSet<String>(permissions);
		this.out = out;
	}

	public String getName() {
		return name;
	}

	public String getDisplayName() {
		return name;
	}

	public boolean hasPermission(String permission) {
		return permissions.contains(permission);
	}

	public void sendMessage(String message) {
		out.println("[" + name + "] " + ChatColor.stripColor(message));
	}
}
