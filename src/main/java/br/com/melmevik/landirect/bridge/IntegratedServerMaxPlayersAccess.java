/*
 * Declares a single method that receives a new maximum player count.
 */
package br.com.melmevik.landirect.bridge;

public interface IntegratedServerMaxPlayersAccess {
    void landirect$setMaxPlayers(int maxPlayers);
}
