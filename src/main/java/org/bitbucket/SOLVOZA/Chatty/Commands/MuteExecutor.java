/*
 * Implements the mute command, which picks one of four mute forms by argument count. One argument
 * toggles an indefinite mute. Two, three or four arguments set a timed mute from seconds, from
 * minutes and seconds, or from hours, minutes and seconds. Every form resolves the target among
 * online players, refuses targets holding chatty.mute.bypass or chatty.*, and keeps the mute in
 * that player's own YAML file. The file holds muted.muted as a flag and muted.time, which is -1
 * for an indefinite mute, 0 once unmuted, or an absolute epoch-millisecond deadline for a timed
 * mute. Whatever reads these values to block chat lives outside this class.
 */
package org.bitbucket.SOLVOZA.Chatty.Commands;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;

import org.bitbucket.SOLVOZA.Chatty.Core;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class MuteExecutor implements CommandExecutor{

	/**
	 * The Core plugin is used here only to look up online players by name through its server.
	 */
	private Core plugin;
	
	public MuteExecutor(Core plugin) {
		this.plugin = plugin;
	}
	
	/**
	 * The sender's own permission is checked first, then the argument count alone picks the
	 * handler. Whether the time arguments are numeric is checked later, inside each timed handler.
	 */
	public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {
		if (cmd.getName().equalsIgnoreCase("mute")){
			if (sender instanceof Player) {
				Player p = (Player) sender;
				if (p.hasPermission("chatty.*") || p.hasPermission("chatty.mute")){
					//Mute
					if (args.length == 0 || args.length > 4){
						// Zero arguments or more than four arguments both end here, and nothing is
						// changed.
						sendUsage(p);
					}
					else if (args.length == 1){
						//Basic Mute
						toggleMute(args, p);
					}
					else if (args.length == 2){
						//Timed Mute
						muteSeconds(args, p);
					}
					else if (args.length == 3){
						//Mute with timer of minutes and seconds
						muteMinutesSeconds(args, p);
					}
					else if (args.length == 4){
						//Mute with timer of hours, minutes, and seconds
						muteHoursMinutesSeconds(args, p);
					}
				}
				else{
					p.sendMessage(ChatColor.DARK_GRAY + "[" + ChatColor.GRAY + "Chatty" + ChatColor.DARK_GRAY + "] " + ChatColor.GRAY + "You do not have permission to mute players!");
				}
			}
			else {
				sender.sendMessage(ChatColor.DARK_GRAY + "[" + ChatColor.GRAY + "Chatty" + ChatColor.DARK_GRAY + "] " + ChatColor.GRAY + "You must be a player to use Chatty!");
			}
		}
	    return false;
	}

	/**
	 * The four usage forms are sent as one message, separated by newline characters.
	 */
	private void sendUsage(Player p) {
		p.sendMessage(ChatColor.DARK_GRAY + "[" + ChatColor.GRAY + "Chatty" + ChatColor.DARK_GRAY + "] " + ChatColor.GRAY + "/mute <player> <hours> <minutes> <seconds>\n" +
		"/mute <player> <minutes> <seconds>\n" +
		"/mute <player> <seconds>\n" +
		"/mute <player>");
		return;
	}
	
	/**
	 * Accepts any text that Long.parseLong accepts, including a leading minus sign such as "-5".
	 * It rejects an empty string, decimals and values outside the long range.
	 */
	private boolean isNumerical(String text){
		try {
			Long.parseLong(text);
		}
		catch (NumberFormatException e){
			return false;
		}
		return true;
	}
	
	/**
	 * This is the only form that can unmute. It flips muted.muted and does not look at any
	 * existing deadline, so a timed-muted player is unmuted by it, not re-muted.
	 */
	private void toggleMute(String[] args, Player p) {
		Player p2 = plugin.getServer().getPlayer(args[0]);
		if (p2 == null){
			p.sendMessage(ChatColor.DARK_GRAY + "[" + ChatColor.GRAY + "Chatty" + ChatColor.DARK_GRAY + "] " + ChatColor.GRAY + args[0] + " is not a valid player!");
		}
		else{
			//Mute override
			File f = new File("plugins" + File.separator + "Chatty" + File.separator + "players", p2.getName().toUpperCase() + ".yml");
			// The file is plugins/Chatty/players/<name in upper case>.yml, so names differing only
			// in case share one file. For a file that does not exist, the loaded configuration is
			// empty, getBoolean returns false, and the player is treated as unmuted.
			YamlConfiguration config = YamlConfiguration.loadConfiguration(f);
			// The bypass test is run on the target player, not on the player giving the command.
			if (p2.hasPermission("chatty.mute.bypass") || p2.hasPermission("chatty.*")){
				p.sendMessage(ChatColor.DARK_GRAY + "[" + ChatColor.GRAY + "Chatty" + ChatColor.DARK_GRAY + "] " + ChatColor.GRAY + "You cannot mute that player!");
			}
			else{
				if(config.getBoolean("muted.muted")){
					//Unmute.
					config.set("muted.muted", false);
					// A time of 0 marks a cleared mute.
					config.set("muted.time", 0);
					p.sendMessage(ChatColor.DARK_GRAY + "[" + ChatColor.GRAY + "Chatty" + ChatColor.DARK_GRAY + "] " + ChatColor.GRAY + p2.getName() + " is now unmuted!");
					p2.sendMessage(ChatColor.DARK_GRAY + "[" + ChatColor.GRAY + "Chatty" + ChatColor.DARK_GRAY + "] " + ChatColor.GRAY + "You are now unmuted!");
				}
				else{
					//Mute.
					config.set("muted.muted", true);
					// A time of -1 marks a mute with no deadline.
					config.set("muted.time", -1);
					p.sendMessage(ChatColor.DARK_GRAY + "[" + ChatColor.GRAY + "Chatty" + ChatColor.DARK_GRAY + "] " + ChatColor.GRAY + p2.getName() + " is now muted!");
					p2.sendMessage(ChatColor.DARK_GRAY + "[" + ChatColor.GRAY + "Chatty" + ChatColor.DARK_GRAY + "] " + ChatColor.GRAY + "You are now muted!");
				}
				try {
					// The save is reached only for targets without bypass, after either branch has
					// changed the file.
					config.save(f);
				} catch (IOException e) {
					p.sendMessage(ChatColor.DARK_GRAY + "[" + ChatColor.GRAY + "Chatty" + ChatColor.DARK_GRAY + "] " + ChatColor.GRAY + "Could not save " + p2.getName() + "'s file!");
				}
			}
		}
	}

	/**
	 * Handles two arguments, the target player and a number of seconds.
	 */
	private void muteSeconds(String[] args, Player p) {
		Player p2 = plugin.getServer().getPlayer(args[0]);
		if (p2 == null){
			p.sendMessage(ChatColor.DARK_GRAY + "[" + ChatColor.GRAY + "Chatty" + ChatColor.DARK_GRAY + "] " + ChatColor.GRAY + args[0] + " is not a valid player!");
		}
		else{
			//Mute override
			File f = new File("plugins" + File.separator + "Chatty" + File.separator + "players", p2.getName().toUpperCase() + ".yml");
			YamlConfiguration config = YamlConfiguration.loadConfiguration(f);
			if (p2.hasPermission("chatty.mute.bypass") || p2.hasPermission("chatty.*")){
				p.sendMessage(ChatColor.DARK_GRAY + "[" + ChatColor.GRAY + "Chatty" + ChatColor.DARK_GRAY + "] " + ChatColor.GRAY + "You cannot mute that player!");
			}
			else{
				// A player who is already muted is refused, so a timed mute cannot extend or
				// shorten an existing mute; toggleMute is the only way to clear it first.
				if (config.getBoolean("muted.muted")){
					p.sendMessage(ChatColor.DARK_GRAY + "[" + ChatColor.GRAY + "Chatty" + ChatColor.DARK_GRAY + "] " + ChatColor.GRAY + p2.getName() + " is already muted!");
				}
				else{
					if (isNumerical(args[1])){
						config.set("muted.muted", true);
						// The deadline is the current time plus the seconds times 1000. For
						// example, "30" gives now + 30000 ms.
						long muted = System.currentTimeMillis() + Long.parseLong(args[1])*1000;
						config.set("muted.time", muted);
						// The singular wording is used only for the exact text "1"; "01" still
						// reads "seconds".
						if (args[1].equalsIgnoreCase("1")){
							p.sendMessage(ChatColor.DARK_GRAY + "[" + ChatColor.GRAY + "Chatty" + ChatColor.DARK_GRAY + "] " + ChatColor.GRAY + p2.getName() + " is now muted for " + args[1] + " second!");
							p2.sendMessage(ChatColor.DARK_GRAY + "[" + ChatColor.GRAY + "Chatty" + ChatColor.DARK_GRAY + "] " + ChatColor.GRAY + "You are now muted for " + args[1] + " second!");
						}
						else{
							p.sendMessage(ChatColor.DARK_GRAY + "[" + ChatColor.GRAY + "Chatty" + ChatColor.DARK_GRAY + "] " + ChatColor.GRAY + p2.getName() + " is now muted for " + args[1] + " seconds!");
							p2.sendMessage(ChatColor.DARK_GRAY + "[" + ChatColor.GRAY + "Chatty" + ChatColor.DARK_GRAY + "] " + ChatColor.GRAY + "You are now muted for " + args[1] + " seconds!");
						}
					}
					else{
						p.sendMessage(ChatColor.DARK_GRAY + "[" + ChatColor.GRAY + "Chatty" + ChatColor.DARK_GRAY + "] " + ChatColor.GRAY + "The mute time must be a number!");
					}
				}
				//save
				try {
					// This runs on every path for a target without bypass, including already-muted
					// and non-numeric input. On those paths the loaded values are written back
					// unchanged.
					config.save(f);
				} catch (IOException e) {
					p.sendMessage(ChatColor.DARK_GRAY + "[" + ChatColor.GRAY + "Chatty" + ChatColor.DARK_GRAY + "] " + ChatColor.GRAY + "Could not save " + p2.getName() + "'s file!");
				}
			}
		}
	}

	/**
	 * Handles three arguments, the target player, minutes and seconds, and follows the same checks
	 * as muteSeconds.
	 */
	private void muteMinutesSeconds(String[] args, Player p) {
		Player p2 = plugin.getServer().getPlayer(args[0]);
		if (p2 == null){
			p.sendMessage(ChatColor.DARK_GRAY + "[" + ChatColor.GRAY + "Chatty" + ChatColor.DARK_GRAY + "] " + ChatColor.GRAY + args[0] + " is not a valid player!");
		}
		else{
			//Mute override
			File f = new File("plugins" + File.separator + "Chatty" + File.separator + "players", p2.getName().toUpperCase() + ".yml");
			YamlConfiguration config = YamlConfiguration.loadConfiguration(f);
			if (p2.hasPermission("chatty.mute.bypass") || p2.hasPermission("chatty.*")){
				p.sendMessage(ChatColor.DARK_GRAY + "[" + ChatColor.GRAY + "Chatty" + ChatColor.DARK_GRAY + "] " + ChatColor.GRAY + "You cannot mute that player!");
			}
			else{
				if (config.getBoolean("muted.muted")){
					p.sendMessage(ChatColor.DARK_GRAY + "[" + ChatColor.GRAY + "Chatty" + ChatColor.DARK_GRAY + "] " + ChatColor.GRAY + p2.getName() + " is already muted!");
				}
				else{
					if (isNumerical(args[1]) && isNumerical(args[2])){
						// The "00" pattern pads each number to at least two digits: 5 prints as
						// "05", while 125 stays "125".
						DecimalFormat numForm = new DecimalFormat("00");
						config.set("muted.muted", true);
						// Minutes are multiplied by 60000 and seconds by 1000. For example, "2"
						// "5" gives now + 125000 ms, and the message shows "02:05".
						long muted = System.currentTimeMillis() + Long.parseLong(args[1])*1000*60 + Long.parseLong(args[2])*1000;
						config.set("muted.time", muted);
						//Messages
						p.sendMessage(ChatColor.DARK_GRAY + "[" + ChatColor.GRAY + "Chatty" + ChatColor.DARK_GRAY + "] " + ChatColor.GRAY + p2.getName() + " is now muted for " + numForm.format(Long.parseLong(args[1])) + ":" + numForm.format(Long.parseLong(args[2])) + "!");
						p2.sendMessage(ChatColor.DARK_GRAY + "[" + ChatColor.GRAY + "Chatty" + ChatColor.DARK_GRAY + "] " + ChatColor.GRAY + "You are now muted for " + numForm.format(Long.parseLong(args[1])) + ":" + numForm.format(Long.parseLong(args[2])) + "!");
					}
					else{
						p.sendMessage(ChatColor.DARK_GRAY + "[" + ChatColor.GRAY + "Chatty" + ChatColor.DARK_GRAY + "] " + ChatColor.GRAY + "The mute time must be a number!");
					}
				}
				//save
				try {
					config.save(f);
				} catch (IOException e) {
					p.sendMessage(ChatColor.DARK_GRAY + "[" + ChatColor.GRAY + "Chatty" + ChatColor.DARK_GRAY + "] " + ChatColor.GRAY + "Could not save " + p2.getName() + "'s file!");
				}
			}
		}
	}

	/**
	 * Four arguments give hours, minutes and seconds; otherwise this works as muteMinutesSeconds does.
	 */
	private void muteHoursMinutesSeconds(String[] args, Player p) {
		Player p2 = plugin.getServer().getPlayer(args[0]);
		if (p2 == null){
			p.sendMessage(ChatColor.DARK_GRAY + "[" + ChatColor.GRAY + "Chatty" + ChatColor.DARK_GRAY + "] " + ChatColor.GRAY + args[0] + " is not a valid player!");
		}
		else{
			//Mute override
			File f = new File("plugins" + File.separator + "Chatty" + File.separator + "players", p2.getName().toUpperCase() + ".yml");
			YamlConfiguration config = YamlConfiguration.loadConfiguration(f);
			if (p2.hasPermission("chatty.mute.bypass") || p2.hasPermission("chatty.*")){
				p.sendMessage(ChatColor.DARK_GRAY + "[" + ChatColor.GRAY + "Chatty" + ChatColor.DARK_GRAY + "] " + ChatColor.GRAY + "You cannot mute that player!");
			}
			else{
				if (config.getBoolean("muted.muted")){
					p.sendMessage(ChatColor.DARK_GRAY + "[" + ChatColor.GRAY + "Chatty" + ChatColor.DARK_GRAY + "] " + ChatColor.GRAY + p2.getName() + " is already muted!");
				}
				else{
					if (isNumerical(args[1]) && isNumerical(args[2]) && isNumerical(args[3])){
						DecimalFormat numForm = new DecimalFormat("00");
						config.set("muted.muted", true);
						// Hours are multiplied by 3600000. For example, "1" "0" "30" gives 3600000
						// + 0 + 30000 = 3630000 ms past now, shown as "01:00:30".
						long muted = System.currentTimeMillis() + Long.parseLong(args[1])*1000*60*60 + Long.parseLong(args[2])*1000*60 + Long.parseLong(args[3])*1000;
						config.set("muted.time", muted);
						p.sendMessage(ChatColor.DARK_GRAY + "[" + ChatColor.GRAY + "Chatty" + ChatColor.DARK_GRAY + "] " + ChatColor.GRAY + p2.getName() + " is now muted for " + numForm.format(Long.parseLong(args[1])) + ":" + numForm.format(Long.parseLong(args[2])) + 
								":" + numForm.format(Long.parseLong(args[3])) + "!");
						p2.sendMessage(ChatColor.DARK_GRAY + "[" + ChatColor.GRAY + "Chatty" + ChatColor.DARK_GRAY + "] " + ChatColor.GRAY + "You are now muted for " + numForm.format(Long.parseLong(args[1])) + ":" + numForm.format(Long.parseLong(args[2])) + 
								":" + numForm.format(Long.parseLong(args[3])) + "!");
					}
					else{
						p.sendMessage(ChatColor.DARK_GRAY + "[" + ChatColor.GRAY + "Chatty" + ChatColor.DARK_GRAY + "] " + ChatColor.GRAY + "The mute time must be a number!");
					}
				}
				//save
				try {
					config.save(f);
				} catch (IOException e) {
					p.sendMessage(ChatColor.DARK_GRAY + "[" + ChatColor.GRAY + "Chatty" + ChatColor.DARK_GRAY + "] " + ChatColor.GRAY + "Could not save " + p2.getName() + "'s file!");
				}
			}
		}
	}

}
