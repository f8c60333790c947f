package me.clip.placeholderapi;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/** Stand-in for PlaceholderAPI: the plug-in of that name, filling in %player_name%. */
public class PlaceholderAPI extends JavaPlugin {

    public static String setPlaceholders(Player player, String text) {
        return text.replace("%player_name%", player.getName());
    }
}
