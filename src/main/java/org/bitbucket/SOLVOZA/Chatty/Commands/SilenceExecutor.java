/*
 * Handles the silence command, which toggles either a server-wide chat flag or the sender's own
 * entry in a set of silenced names; both live on the shared Core object. A single argument of
 * "global" or "*" flips globalSilence and needs chatty.silence.global or chatty.*. Any other
 * argument count, or any other single argument, adds or removes the sender's name in silenced and
 * needs chatty.silence or chatty.*. Code outside this class decides what being silenced actually
 * blocks.
 */
package org.bitbucket.SOLVOZA.Chatty.Commands;

import org.bitbucket.SOLVOZA.Chatty.Core;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class SilenceExecutor implements CommandExecutor{
	
	private Core plugin;

	public SilenceExecutor(Core plugin) {
		this.plugin = plugin;
	}
	
	public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {
		if (cmd.getName().equalsIgnoreCase("silence")){
			if (sender instanceof Player) {
				Player p = (Player) sender;
				// This outer gate lets in any of the three permissions, so each branch checks
				// again for the exact permission it needs.
				if (p.hasPermission("chatty.*") || p.hasPermission("chatty.silence") || p.hasPermission("chatty.silence.global")) {
					//Silence
					//Check for global silence.
					if (args.length == 1){
						// The keyword match ignores case, so "GLOBAL" works too.
						if (args[0].equalsIgnoreCase("global") || args[0].equalsIgnoreCase("*")){
							//Global chat
							if (p.hasPermission("chatty.*") || p.hasPermission("chatty.silence.global")){
								//Silence global chat.
								plugin.globalSilence = !plugin.globalSilence;
								// The state word is worked out after the flip, so a first call,
								// which moves the flag from false to true, reports "muted".
								String state = "muted";
								if (plugin.globalSilence == false){
									state = "unmuted";
								}
								p.sendMessage(ChatColor.DARK_GRAY + "[" + ChatColor.GRAY + "Chatty" + ChatColor.DARK_GRAY + "] " + ChatColor.GRAY + "Global chat has now been " + state + "!");
							}
							else{
								//No permission
								p.sendMessage(ChatColor.DARK_GRAY + "[" + ChatColor.GRAY + "Chatty" + ChatColor.DARK_GRAY + "] " + ChatColor.GRAY + "You do not have permission to silence chat globally!");
							}
						}
						else{
							// Any single argument other than the keywords lands here, so /silence
							// foo acts exactly like /silence with no arguments.
							if (p.hasPermission("chatty.silence") || p.hasPermission("chatty.*")){
								//Get silenced list.
								if (plugin.silenced.contains(p.getName())){
									//Un-silence
									plugin.silenced.remove(p.getName());
									p.sendMessage(ChatColor.DARK_GRAY + "[" + ChatColor.GRAY + "Chatty" + ChatColor.DARK_GRAY + "] " + ChatColor.GRAY + "Your chat has now been un-silenced!");
								}
								else{
									//silence
									plugin.silenced.add(p.getName());
									p.sendMessage(ChatColor.DARK_GRAY + "[" + ChatColor.GRAY + "Chatty" + ChatColor.DARK_GRAY + "] " + ChatColor.GRAY + "Your chat has now been silenced!");
								}
							}
							else{
								//no permission
								p.sendMessage(ChatColor.DARK_GRAY + "[" + ChatColor.GRAY + "Chatty" + ChatColor.DARK_GRAY + "] " + ChatColor.GRAY + "You do not have permission to silence chat!");
							}
						}
					}
					else{
						//Normal command
						if (p.hasPermission("chatty.silence") || p.hasPermission("chatty.*")){
							//Get silenced list.
							if (plugin.silenced.contains(p.getName())){
								//Un-silence
								plugin.silenced.remove(p.getName());
								p.sendMessage(ChatColor.DARK_GRAY + "[" + ChatColor.GRAY + "Chatty" + ChatColor.DARK_GRAY + "] " + ChatColor.GRAY + "Your chat has now been un-silenced!");
							}
							else{
								//silence
								plugin.silenced.add(p.getName());
								p.sendMessage(ChatColor.DARK_GRAY + "[" + ChatColor.GRAY + "Chatty" + ChatColor.DARK_GRAY + "] " + ChatColor.GRAY + "Your chat has now been silenced!");
							}
						}
						else{
							//no permission
							p.sendMessage(ChatColor.DARK_GRAY + "[" + ChatColor.GRAY + "Chatty" + ChatColor.DARK_GRAY + "] " + ChatColor.GRAY + "You do not have permission to silence chat!");
						}
					}
				}
				else{
					// This is reached only when the sender holds none of the three permissions. A
					// player holding only chatty.silence.global who omits the keyword is refused
					// by the inner check instead.
					p.sendMessage(ChatColor.DARK_GRAY + "[" + ChatColor.GRAY + "Chatty" + ChatColor.DARK_GRAY + "] " + ChatColor.GRAY + "You do not have permission to silence chat!");
				}
			}
			else {
				sender.sendMessage(ChatColor.DARK_GRAY + "[" + ChatColor.GRAY + "Chatty" + ChatColor.DARK_GRAY + "] " + ChatColor.GRAY + "You must be a player to use Chatty!");
			}
		}
	    return false;
	}
}
