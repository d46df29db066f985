/*
 * Offers tab completions for the /cs command: the first argument lists the subcommands the sender
 * may run, and later arguments list player names, sword names, switches or keywords depending on
 * the subcommand and position. Each branch only fills options. One filter at the end keeps those
 * that start with the last typed argument, ignoring case.
 */
package com.renmebex.commands;

import com.renmebex.models.CelestialSword;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

/**
 * Completes what RecipeCommand accepts. Only candidates starting with the typed text, in any case,
 * are offered.
 */
public class TabCompleter implements org.bukkit.command.TabCompleter {
    /**
     * Offered in this order for the first argument, minus those that mayRun rejects.
     */
    private static final List<String> SUBCOMMANDS = Arrays.asList("recipes", "reload", "give", "trust",
            "untrust", "help", "creator", "cooldowns", "trigger", "ability", "craftable", "craft",
            "swordannouncements", "announceplayername", "update");
    /** The permission each subcommand needs, as RecipeCommand and its handlers check it. */
    private static final Map<String, String> PERMISSIONS = Map.of("reload", "renmebex.reload", "give", "renmebex.give",
            "cooldowns", "renmebex.cooldowns", "trigger", "renmebex.trigger", "craft", "renmebex.togglecraft",
            "swordannouncements", "renmebex.admin", "announceplayername", "renmebex.admin", "update", "renmebex.admin");

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> options = new ArrayList<>();
        String subcommand = args[0].toLowerCase();

        // Subcommands absent from PERMISSIONS, such as help or trust, are offered to every sender.
        if (args.length == 1) {
            SUBCOMMANDS.stream().filter(name -> mayRun(sender, name)).forEach(options::add);
        } else if (!mayRun(sender, subcommand)) {
            return options;
        } else if (args.length == 2 && (subcommand.equals("give") || subcommand.equals("trust") || subcommand.equals("untrust"))) {
            // Trusting or untrusting oneself is refused, so the sender is offered only for give.
            Bukkit.getOnlinePlayers().stream().filter(player -> subcommand.equals("give") || !player.equals(sender))
                    .forEach(player -> options.add(player.getName()));
            // The asterisk is offered beside the player names only for give.
            if (subcommand.equals("give")) options.add("*");
        } else if ((args.length == 3 && subcommand.equals("give")) || (args.length == 2 && subcommand.equals("craft"))) {
            // Dashes stand for spaces, as the command reads them.
            for (CelestialSword sword : CelestialSword.values()) {
                options.add(sword.getDisplayName().replace(" ", "-"));
            }
            // At the third argument, give also accepts all in place of a sword name.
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

        // Example: for /cs RE, typed is re, which keeps recipes and also reload when the sender
        // has renmebex.reload. An empty last argument keeps every option.
        String typed = args[args.length - 1].toLowerCase();
        options.removeIf(option -> !option.toLowerCase().startsWith(typed));
        return options;
    }

    private boolean mayRun(CommandSender sender, String subcommand) {
        String permission = PERMISSIONS.get(subcommand);
        // A subcommand with no entry in PERMISSIONS is open to everyone.
        return permission == null || sender.hasPermission(permission);
    }
}
