// Stand-in for the Bukkit API: marks a method that PluginManager.callEvent invokes.
package org.bukkit.event;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface EventHandler { }
