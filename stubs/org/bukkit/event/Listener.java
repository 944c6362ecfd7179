// Stand-in for the Bukkit API: marks a class that holds event handlers.
package org.bukkit.event;

public interface Listener { }
