// Stand-in for the game's DataFixTypes: saved data here is never upgraded, so no type is named.
package net.minecraft.util.datafix;

public enum DataFixTypes {
}
