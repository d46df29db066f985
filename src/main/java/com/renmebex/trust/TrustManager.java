/*
 * Holds one-way trust lists in a static in-memory map from an owner's UUID to the UUIDs that owner
 * trusts. A trusting B gives nothing to A from B, and nothing here writes the map to disk.
 */
package com.renmebex.trust;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.entity.Player;

public class TrustManager {
    private static final Map<UUID, Set<UUID>> trustedPlayers = new HashMap<>();

    public static void trustPlayer(Player owner, Player trusted) {
        // Trusting the same player again changes nothing, because the set ignores duplicates.
        trustedPlayers.computeIfAbsent(owner.getUniqueId(), k -> new HashSet<>()).add(trusted.getUniqueId());
    }

    public static void untrustPlayer(Player owner, Player trusted) {
        // Untrusting leaves an empty set behind rather than removing the owner's entry.
        Set<UUID> trustedSet = trustedPlayers.get(owner.getUniqueId());
        if (trustedSet != null) {
            trustedSet.remove(trusted.getUniqueId());
        }
    }

    public static boolean isTrusted(Player owner, Player target) {
        Set<UUID> trustedSet = trustedPlayers.get(owner.getUniqueId());
        return trustedSet != null && trustedSet.contains(target.getUniqueId());
    }
}
