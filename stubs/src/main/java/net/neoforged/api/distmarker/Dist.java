// Stand-in for NeoForge's Dist: the stand-in game is a client with its own server.
package net.neoforged.api.distmarker;

public enum Dist {
	CLIENT, DEDICATED_SERVER
}
