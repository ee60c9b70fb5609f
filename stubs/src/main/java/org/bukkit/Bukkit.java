// Stand-in for the Bukkit API, not Bukkit's code: static access to the running stand-in server.
package org.bukkit;

import org.bukkit.entity.Player;

public final class Bukkit {

	static Server server;

	public static Player[] getOnlinePlayers() {
		return server.getOnlinePlayers();
	}
}
