// Stand-in for the Bukkit API, not Bukkit's code: what the plug-in manager hands to listeners.
package org.bukkit.event;

public abstract class Event {
}
