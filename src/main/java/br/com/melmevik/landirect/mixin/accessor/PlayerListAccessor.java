/*
 * Generates a setter for PlayerList's maxPlayers field so the player cap can be changed at
 * runtime. @Mutable allows the write even if the field is final.
 */
package br.com.melmevik.landirect.mixin.accessor;

import net.minecraft.server.players.PlayerList;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(PlayerList.class)
public interface PlayerListAccessor {
    @Mutable
    @Accessor("maxPlayers")
    void landirect$setMaxPlayers(int maxPlayers);
}
