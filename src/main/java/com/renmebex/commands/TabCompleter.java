package com.renmebex.commands;

import com.renmebex.models.CelestialSword;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

/**
 * Completes what RecipeCommand accepts. Only candidates starting with the typed text, in any case,
 * are offered.
 */
public class TabCompleter implements org.bukkit.command.TabCompleter {
    private static final List<String> SUBCOMMANDS = Arrays.asList("recipes", "reload", "give", "trust",
            "untrust", "help", "creator", "cooldowns", "trigger", "ability", "craftable", "craft",
            "swordannouncements", "announceplayername", "update");

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> options = new ArrayList<>();
        String subcommand = args[0].toLowerCase();

        if (args.length == 1) {
            options.addAll(SUBCOMMANDS);
        } else if (args.length == 2 && (subcommand.equals("give") || subcommand.equals("trust") || subcommand.equals("untrust"))) {
            Bukkit.getOnlinePlayers().forEach(player -> options.add(player.getName()));
            if (subcommand.equals("give")) options.add("*");
        } else if ((args.length == 3 && subcommand.equals("give")) || (args.length == 2 && subcommand.equals("craft"))) {
            // Dashes stand for spaces, as the command reads them.
            for (CelestialSword sword : CelestialSword.values()) {
                options.add(sword.getDisplayName().replace(" ", "-"));
            }
            if (subcommand.equals("give")) options.add("all");
        } else if (args.length == 4 && subcommand.equals("give")) {
            options.add("materials");
        } else if ((args.length == 3 && subcommand.equals("craft")) || (args.length == 2 && subcommand.equals("swordannouncements"))) {
            options.addAll(Arrays.asList("on", "off"));
        } else if (args.length == 2 && subcommand.equals("announceplayername")) {
            options.addAll(Arrays.asList("true", "false"));
        } else if (args.length == 2 && subcommand.equals("update")) {
            options.add("check");
        }

        String typed = args[args.length - 1].toLowerCase();
        options.removeIf(option -> !option.toLowerCase().startsWith(typed));
        return options;
    }
}
