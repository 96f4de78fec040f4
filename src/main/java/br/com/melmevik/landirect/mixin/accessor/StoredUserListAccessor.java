/*
 * Generates a setter for StoredUserList's file field so the list's backing file can be changed.
 * @Mutable allows the write even if the field is final.
 */
package br.com.melmevik.landirect.mixin.accessor;

import java.io.File;

import net.minecraft.server.players.StoredUserList;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(StoredUserList.class)
public interface StoredUserListAccessor {
    @Mutable
    @Accessor("file")
    void landirect$setFile(File file);
}
