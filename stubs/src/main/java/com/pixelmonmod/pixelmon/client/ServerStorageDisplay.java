/* Stand-in for Pixelmon's ServerStorageDisplay: what the server showed of storages (the boss drops to pick from). */
package com.pixelmonmod.pixelmon.client;

public final class ServerStorageDisplay {
}
