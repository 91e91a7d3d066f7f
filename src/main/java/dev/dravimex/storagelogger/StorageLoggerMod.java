/*
 * Fabric entry point that declares the mod identifier and does nothing when initialized.
 */
package dev.dravimex.storagelogger;

import net.fabricmc.api.ModInitializer;

public final class StorageLoggerMod implements ModInitializer {
    public static final String MOD_ID = "storagelogger";

    @Override
    public void onInitialize() {
    }
}
