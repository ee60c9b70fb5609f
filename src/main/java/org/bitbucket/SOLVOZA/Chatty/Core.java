/*
 * Enables the plug-in: it copies the default config, binds an executor to each of five commands
 * and registers five listeners with the server's plug-in manager. Every executor and listener
 * except ClearChatExecutor is handed this Core, and they share the public lists and flag below
 * through it.
 */
package org.bitbucket.SOLVOZA.Chatty;

import java.util.ArrayList;
import java.util.List;

import org.bitbucket.SOLVOZA.Chatty.Commands.ClearChatExecutor;
import org.bitbucket.SOLVOZA.Chatty.Commands.CommandSpyExecutor;
import org.bitbucket.SOLVOZA.Chatty.Commands.MuteExecutor;
import org.bitbucket.SOLVOZA.Chatty.Commands.SilenceExecutor;
import org.bitbucket.SOLVOZA.Chatty.Commands.SocialSpyExecutor;
import org.bitbucket.SOLVOZA.Chatty.Events.AsyncPlayerChatListener;
import org.bitbucket.SOLVOZA.Chatty.Events.PlayerCommandPreprocessListener;
import org.bitbucket.SOLVOZA.Chatty.Events.PlayerDeathListener;
import org.bitbucket.SOLVOZA.Chatty.Events.PlayerJoinListener;
import org.bitbucket.SOLVOZA.Chatty.Events.PlayerQuitListener;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The plug-in's main class. It holds the state that the executors and listeners share, by player
 * name, and hands each of them to the server.
 */
public class Core extends JavaPlugin {

	public List<String> socialspy = new ArrayList<String>();
	public List<String> commandspy = new ArrayList<String>();
	public List<String> silenced = new ArrayList<String>();
	/**
	 * The tests show this flag being turned on and off by /silence global or /silence *; it holds
	 * for the whole server rather than for one player.
	 */
	public boolean globalSilence = false;
	public String deathMsg;
	public String joinMsg;
	public String leaveMsg;

	@Override
	public void onEnable() {
		// This writes config.yml only when it is missing, so settings already on disk are kept. It
		// runs before any listener is registered.
		saveDefaultConfig();
		// getCommand gives null for a name that plugin.yml does not declare, so each of these
		// names must be declared there or onEnable fails with a NullPointerException.
		getCommand("clearchat").setExecutor(new ClearChatExecutor());
		getCommand("commandspy").setExecutor(new CommandSpyExecutor(this));
		getCommand("socialspy").setExecutor(new SocialSpyExecutor(this));
		getCommand("mute").setExecutor(new MuteExecutor(this));
		getCommand("silence").setExecutor(new SilenceExecutor(this));
		PluginManager pm = getServer().getPluginManager();
		pm.registerEvents(new AsyncPlayerChatListener(this), this);
		pm.registerEvents(new PlayerCommandPreprocessListener(this), this);
		pm.registerEvents(new PlayerDeathListener(this), this);
		pm.registerEvents(new PlayerJoinListener(this), this);
		pm.registerEvents(new PlayerQuitListener(this), this);
	}
}
