package org.bukkit;

/** Stand-in for Bukkit's chat colours: the ones the plug-in names, as section-sign codes. */
public enum ChatColor {
    RED('c'), GOLD('6'), GREEN('a'), YELLOW('e');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }

    /** Turns altColorChar before a colour or format code, as in "&c", into the section sign. */
    public static String translateAlternateColorCodes(char altColorChar, String text) {
        return text.replaceAll(java.util.regex.Pattern.quote(String.valueOf(altColorChar)) + "(?=[0-9a-fk-orxA-FK-ORX])",
                "\u00a7");
    }
}
