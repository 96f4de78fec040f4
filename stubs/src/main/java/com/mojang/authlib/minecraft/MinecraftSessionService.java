// Stand-in for authlib's MinecraftSessionService: in online mode, confirms that a joining
// player owns the account of that name.
package com.mojang.authlib.minecraft;

import com.mojang.authlib.GameProfile;

public interface MinecraftSessionService {
    /** The account's profile, or null when the name has none. */
    GameProfile hasJoinedServer(String profileName);
}
