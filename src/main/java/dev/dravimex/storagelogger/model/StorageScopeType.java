/*
 * Whether a storage scope is a server or a local world.
 */
package dev.dravimex.storagelogger.model;

public enum StorageScopeType {
    MULTIPLAYER,
    SINGLEPLAYER
}
