/* Stand-in for the host (Minecraft 1.21 with NeoForge): plain code so the mod runs, only what it calls. */
package net.neoforged.neoforge.common.util;

public enum TriState { TRUE, DEFAULT, FALSE }
