/*
 * Exposes the vanilla player-pardon command under the name /unban, keeping its behavior.
 */
package br.com.melmevik.landirect.command;

import net.minecraft.command.server.CommandPardonPlayer;

public final class UnbanCommand extends CommandPardonPlayer {
    @Override
    public String func_71517_b() {
        return "unban";
    }
}
