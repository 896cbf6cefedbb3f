// Stand-in for the Bukkit API, written for this project: only the members the plug-in calls.
package org.bukkit.event;

//Marks a class whose event handlers a plug-in registers
public interface Listener {
}
