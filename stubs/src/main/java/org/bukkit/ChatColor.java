// Stand-in for the Bukkit API, written for this project: only the members the plug-in calls.
package org.bukkit;

/**
 * Chat colours; each one's text is the game's colour code, the section sign and one character.
 */
public enum ChatColor {
    GREEN('a'),
    GOLD('6'),
    RED('c'),
    DARK_RED('4');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }
}
