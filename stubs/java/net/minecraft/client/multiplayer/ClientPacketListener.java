// Stand-in for Minecraft's ClientPacketListener (the game is not served here): the connection handed to disconnect listeners.
package net.minecraft.client.multiplayer;

public class ClientPacketListener {
}
