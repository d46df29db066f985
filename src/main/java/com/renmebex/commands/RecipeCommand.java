/*
 * Handles the plugin's main command by switching on the first argument and handing each subcommand
 * to a private handler here or to a static handler in another command class. Player-only
 * subcommands test that the sender is a Player, and gated ones test a permission node, before any
 * work is done. Sword names are typed with dashes for spaces and resolved through
 * CelestialSword.getByName. swordTracker is passed only to the craftable GUI and abilityManager
 * only to the ability handler. Every path handled in this class returns true, so Bukkit prints the
 * command's usage text only when a delegated handler returns false.
 */
package com.renmebex.commands;

import com.renmebex.abilities.AbilityManager;
import com.renmebex.cooldown.CooldownManager;
import com.renmebex.gui.CraftableGUI;
import com.renmebex.gui.SwordGUI;
import com.renmebex.models.CelestialSword;
import com.renmebex.tracking.SwordTracker;
import com.renmebex.utils.AnnouncementManager;
import com.renmebex.utils.CommandUtils;
import com.renmebex.utils.GiveCommandUtils;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class RecipeCommand implements CommandExecutor {
    private final SwordTracker swordTracker;
    private final AbilityManager abilityManager;

    public RecipeCommand(SwordTracker swordTracker, AbilityManager abilityManager) {
        this.swordTracker = swordTracker;
        this.abilityManager = abilityManager;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // No arguments is treated the same as help.
        if (args.length == 0) {
            CommandUtils.sendHelpMessage(sender);
            return true;
        }

        // toLowerCase makes subcommands case-insensitive, so forms such as SwordAnnouncements in
        // the usage text still match their lowercase cases.
        switch (args[0].toLowerCase()) {
            case "recipes":
                if (sender instanceof Player) {
                    SwordGUI.openMainGUI((Player) sender);
                    return true;
                }
                sender.sendMessage("§cThis command can only be used by players!");
                return true;
            case "reload":
                // The reload permission is checked inside ReloadCommand, not here.
                return ReloadCommand.handleReload(sender);
            case "give":
                if (!sender.hasPermission("renmebex.give")) {
                    sender.sendMessage("§cYou don't have permission to use this command!");
                    return true;
                }

                // Check if using the materials subcommand
                if (args.length >= 4 && args[3].equalsIgnoreCase("materials")) {
                    return handleGiveMaterialsCommand(sender, args);
                }

                return handleGiveCommand(sender, args);

            case "trust":
                return TrustCommand.handleTrust(sender, args);
            case "untrust":
                return TrustCommand.handleUntrust(sender, args);
            case "help":
                CommandUtils.sendHelpMessage(sender);
                return true;
            case "creator":
                CommandUtils.sendCreatorMessage(sender);
                return true;
            case "cooldowns":
                // The player type is tested before the permission, so a console sender gets the
                // players-only message whatever its permissions.
                if (sender instanceof Player) {
                    if (!sender.hasPermission("renmebex.cooldowns")) {
                        sender.sendMessage("§cYou don't have permission to use this command!");
                        return true;
                    }
                    CooldownManager.toggleCooldown((Player) sender);
                    return true;
                }
                sender.sendMessage("§cThis command can only be used by players!");
                return true;
            case "trigger":
                // The trigger permission and player check are done inside TriggerCommand.
                return TriggerCommand.handleTrigger(sender, args);
            case "ability":
                if (sender instanceof Player) {
                    return handleAbilityCommand((Player) sender);
                }
                sender.sendMessage("§cThis command can only be used by players!");
                return true;
            case "craftable":
                if (sender instanceof Player) {
                    return handleCraftableCommand((Player) sender);
                }
                sender.sendMessage("§cThis command can only be used by players!");
                return true;
            case "craft":
                if (!sender.hasPermission("renmebex.togglecraft")) {
                    sender.sendMessage("§cYou don't have permission to use this command!");
                    return true;
                }
                return handleCraftCommand(sender, args);
            case "swordannouncements":
                if (!sender.hasPermission("renmebex.admin")) {
                    sender.sendMessage("§cYou don't have permission to use this command!");
                    return true;
                }
                return handleSwordAnnouncementsCommand(sender, args);
            case "announceplayername":
                if (!sender.hasPermission("renmebex.admin")) {
                    sender.sendMessage("§cYou don't have permission to use this command!");
                    return true;
                }
                return handleAnnouncePlayerNameCommand(sender, args);
            case "update":
                if (!sender.hasPermission("renmebex.admin")) {
                    sender.sendMessage("§cYou don't have permission to use this command!");
                    return true;
                }
                // UpdateCommand checks renmebex.admin again itself and may return false for an
                // unknown update subcommand.
                return UpdateCommand.handleUpdate(sender, args);
            default:
                sender.sendMessage("§cUnknown subcommand. Use /cs help for available commands.");
                return true;
        }
    }

    /**
     * Handles give <player> <sword>, where <player> may be * for every online player and <sword>
     * may be all or * for every sword. The all-swords case is tested first, so give * all hands
     * every sword to every online player.
     */
    private boolean handleGiveCommand(CommandSender sender, String[] args) {

        // Needs args[1] and args[2], since args[0] is give itself.
        if (args.length < 3) {
            sender.sendMessage("§cUsage: /cs give <player> <sword-name>");
            return true;
        }

        // all matches in any case, while * must match exactly.
        if (args[2].equalsIgnoreCase("all") || args[2].equals("*")) {
            if (args[1].equals("*")) {
                // Each online player is handled in turn, with the original sender passed along
                // every time.
                Bukkit.getOnlinePlayers().forEach(player ->
                        GiveCommandUtils.giveAllSwords(sender, player)
                );
                return true;
            }

            // Bukkit.getPlayer finds only online players, so an offline or unknown name gives null
            // and the message below.
            Player target = Bukkit.getPlayer(args[1]);
            if (target == null) {
                sender.sendMessage("§cPlayer not found!");
                return true;
            }
            GiveCommandUtils.giveAllSwords(sender, target);
            return true;
        }

        if (args[1].equals("*")) {
            // Every dash becomes a space before lookup, so give * some-name searches for some
            // name. An unknown name stops the command before anyone is given anything.
            String swordName = args[2].replace("-", " ");
            CelestialSword sword = CelestialSword.getByName(swordName);

            if (sword == null) {
                sender.sendMessage("§cInvalid sword name!");
                return true;
            }

            Bukkit.getOnlinePlayers().forEach(player ->
                    GiveCommandUtils.giveSword(sender, player, sword)
            );
            return true;
        }

        // The target is checked before the sword name, so a bad player name is reported even when
        // the sword name is also wrong.
        Player target = Bukkit.getPlayer(args[1]);
        if (target == null) {
            sender.sendMessage("§cPlayer not found!");
            return true;
        }

        String swordName = args[2].replace("-", " ");
        CelestialSword sword = CelestialSword.getByName(swordName);

        if (sword == null) {
            // The list shows each display name with spaces turned back into dashes, which is the
            // form this command accepts.
            sender.sendMessage("§cInvalid sword name! Available swords:");
            for (CelestialSword s : CelestialSword.values()) {
                sender.sendMessage("§7- §f" + s.getDisplayName().replace(" ", "-"));
            }
            return true;
        }

        GiveCommandUtils.giveSword(sender, target, sword);
        return true;
    }

    /**
     * Follows the same shape as handleGiveCommand but hands out a sword's materials through
     * GiveCommandUtils.giveMaterials. It has no all-swords form, so an all or * sword name goes to
     * getByName like any other.
     */
    private boolean handleGiveMaterialsCommand(CommandSender sender, String[] args) {
        // onCommand calls this only when args has at least four entries.
        if (args.length < 3) {
            sender.sendMessage("§cUsage: /cs give <player> <sword-name> materials");
            return true;
        }

        // Handle * for all players
        if (args[1].equals("*")) {
            String swordName = args[2].replace("-", " ");
            CelestialSword sword = CelestialSword.getByName(swordName);

            if (sword == null) {
                sender.sendMessage("§cInvalid sword name!");
                return true;
            }

            Bukkit.getOnlinePlayers().forEach(player ->
                    GiveCommandUtils.giveMaterials(sender, player, sword)
            );
            return true;
        }

        // Handle single player
        Player target = Bukkit.getPlayer(args[1]);
        if (target == null) {
            sender.sendMessage("§cPlayer not found!");
            return true;
        }

        String swordName = args[2].replace("-", " ");
        CelestialSword sword = CelestialSword.getByName(swordName);

        if (sword == null) {
            sender.sendMessage("§cInvalid sword name! Available swords:");
            for (CelestialSword s : CelestialSword.values()) {
                sender.sendMessage("§7- §f" + s.getDisplayName().replace(" ", "-"));
            }
            return true;
        }

        GiveCommandUtils.giveMaterials(sender, target, sword);
        return true;
    }

    private boolean handleCraftableCommand(Player player) {
        CraftableGUI.openCraftableGUI(player, swordTracker);
        return true;
    }

    /**
     * Resolves the sword from the main-hand item's display name rather than its type. Any item
     * whose name, after its first two characters, resolves through getByName is accepted.
     */
    private boolean handleAbilityCommand(Player player) {
        ItemStack item = player.getInventory().getItemInMainHand();
        // The item must have meta with a display name, at least as long as a colour code, before
        // the name can be read.
        if (item == null || !item.hasItemMeta() || !item.getItemMeta().hasDisplayName()
            || item.getItemMeta().getDisplayName().length() < 2) {
            player.sendMessage("§cYou must be holding a Celestial Sword to use this command!");
            return true;
        }

        // Only the first two characters are removed: a colour code plus a name yields just the
        // name. A name that starts with two colour codes keeps the second one, and a name with no
        // leading code loses its first two letters.
        String itemName = item.getItemMeta().getDisplayName().substring(2); // Remove color code
        CelestialSword sword = CelestialSword.getByName(itemName);

        if (sword == null) {
            player.sendMessage("§cYou must be holding a Celestial Sword to use this command!");
            return true;
        }

        // Cooldowns and the ability itself are left to AbilityManager.
        abilityManager.activateAbility(player, sword);
        return true;
    }

    /**
     * Handles craft <sword> <on|off>. Here the sword name is args[1], not args[2] as in give.
     */
    private boolean handleCraftCommand(CommandSender sender, String[] args) {
        if (args.length < 3) {
            sender.sendMessage("§cUsage: /cs craft <sword-name> <on/off>");
            return true;
        }

        // Sword names use dashes in place of spaces
        String swordName = args[1].replace("-", " ");
        CelestialSword sword = CelestialSword.getByName(swordName);

        if (sword == null) {
            sender.sendMessage("§cInvalid sword name! Available swords:");
            for (CelestialSword s : CelestialSword.values()) {
                sender.sendMessage("§7- §f" + s.getDisplayName().replace(" ", "-"));
            }
            return true;
        }

        // Only on and off are accepted, in any case. The sword's setting changes only after both
        // arguments have been validated.
        String toggle = args[2].toLowerCase();
        if (!toggle.equals("on") && !toggle.equals("off")) {
            sender.sendMessage("§cInvalid toggle option. Use 'on' or 'off'.");
            return true;
        }

        boolean enabled = toggle.equals("on");
        sword.setCraftingEnabled(enabled);

        String message = enabled ?
                "§a" + sword.getDisplayName() + " crafting has been enabled by " + sender.getName() :
                "§c" + sword.getDisplayName() + " crafting has been disabled by " + sender.getName();

        // The change is announced to the whole server along with the sender's name, so a console
        // sender appears under its console name.
        Bukkit.broadcastMessage(message);
        return true;
    }

    /**
     * Toggles a global flag in AnnouncementManager, and only the sender receives the confirmation.
     */
    private boolean handleSwordAnnouncementsCommand(CommandSender sender, String[] args) {
        if (args.length < 2) {
            sender.sendMessage("§cUsage: /cswords SwordAnnouncements <on/off>");
            return true;
        }

        String toggle = args[1].toLowerCase();
        if (!toggle.equals("on") && !toggle.equals("off")) {
            sender.sendMessage("§cInvalid toggle option. Use 'on' or 'off'.");
            return true;
        }

        boolean enabled = toggle.equals("on");
        AnnouncementManager.setSwordAnnouncementsEnabled(enabled);
        sender.sendMessage(enabled ?
                "§aSword crafting announcements have been §2enabled§a." :
                "§cSword crafting announcements have been §4disabled§c.");
        return true;
    }

    /**
     * Accepts true or false rather than on or off, in any case. Any other word is rejected without
     * changing the setting.
     */
    private boolean handleAnnouncePlayerNameCommand(CommandSender sender, String[] args) {
        if (args.length < 2) {
            sender.sendMessage("§cUsage: /cswords AnnouncePlayerName <true/false>");
            return true;
        }

        String toggle = args[1].toLowerCase();
        if (!toggle.equals("true") && !toggle.equals("false")) {
            sender.sendMessage("§cInvalid toggle option. Use 'true' or 'false'.");
            return true;
        }

        boolean enabled = toggle.equals("true");
        AnnouncementManager.setAnnouncePlayerNames(enabled);
        sender.sendMessage(enabled ?
                "§aPlayer names will now be §2shown§a in sword announcements." :
                "§cPlayer names will now be §4hidden§c in sword announcements.");
        return true;
    }
}
