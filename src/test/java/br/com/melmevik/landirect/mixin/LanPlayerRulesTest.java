/*
 * Runs whole game sessions through GameRun, feeding it console lines and asserting on the lines it
 * prints, to check what guests meet on a LAN world: game modes restored or forced, messages in
 * each guest's language, operator permissions, the UUID fixer and teleport requests. Each test
 * writes the accounts file first, then opens the world either with /publish or through the LAN
 * Direct screen after storing settings in saves/world. Output lines are tagged by who sees them,
 * such as "[to Bob]", "[chat]", "[joined Bob uuid]" or "[refused Newbie]".
 */
package br.com.melmevik.landirect.mixin;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.melmevik.landirect.GameRun;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * What happens to guests on a LAN world, through the console of the start command.
 */
class LanPlayerRulesTest {
    @TempDir
    Path gameDir;

    @BeforeEach
    void accounts() throws Exception {
        // The fixer test expects Bob's first join to get GameRun.BOB from these accounts.
        GameRun.writeAccounts(gameDir);
    }

    private static void assertHas(List<String> out, String line) {
        // The message names the missing line and prints the whole output, so a failure shows what
        // came out instead.
        assertTrue(out.contains(line), "missing: " + line + "\n" + String.join("\n", out));
    }

    /** Opens the world through the LAN Direct screen, after the given screen lines. */
    private static String[] openWithScreen(String[] choices, String... then) {
        // The lan console command and the LAN Direct button come first, then any screen choices,
        // then Start LAN World, then the steps to run in the open world.
        List<String> lines = new ArrayList<>(List.of("lan", "press LAN Direct..."));
        lines.addAll(List.of(choices));
        lines.add("press Start LAN World");
        lines.addAll(List.of(then));
        return lines.toArray(String[]::new);
    }

    private void storeSettings(String json) throws Exception {
        Path world = Files.createDirectories(gameDir.resolve("saves/world"));
        // Written before GameRun starts, in the world folder the store reads, so the screen opens
        // the world with these settings.
        Files.writeString(world.resolve("landirect-lan-settings.json"), json);
    }

    @Test
    void aGuestGetsTheirGameModeBackUnlessTheWorldForcesItsOwn() throws Exception {
        // Bob and Ann each get a mode, leave and rejoin; Ann's pt_br language gives her the
        // Portuguese notice.
        List<String> kept = GameRun.run(gameDir, "/publish", "join Bob", "/gamemode creative Bob", "leave Bob", "join Bob", "join Ann lang pt_br", "/gamemode spectator Ann", "leave Ann", "join Ann lang pt_br");
        assertHas(kept, "[to Bob] LAN Direct: previous game mode restored to Creative.");
        assertHas(kept, "[to Ann] LAN Direct: modo de jogo anterior restaurado para Espectador.");

        // adventure with forceGameMode set: the world's own mode is to win over what a guest had
        // before.
        storeSettings("{\"port\": " + GameRun.freePort() + ", \"motd\": \"Hi\", \"maxPlayers\": 8, \"gameMode\": \"adventure\", \"forceGameMode\": true}");
        List<String> forced = GameRun.run(gameDir, openWithScreen(new String[0], "join Bob", "/gamemode adventure Bob", "/gamemode adventure"));

        // With the mode forced, the host's /gamemode for Bob prints no change, while the host's
        // change to their own mode still goes through.
        assertFalse(forced.contains("[chat] Set Bob's game mode to Adventure Mode"), String.join("\n", forced));
        assertHas(forced, "[chat] Set own game mode to Adventure Mode");
        assertFalse(forced.stream().anyMatch(line -> line.contains("restored")));

        // Back on /publish, Bob is again restored to Creative, so the forced session did not
        // replace the mode remembered for him.
        List<String> after = GameRun.run(gameDir, "/publish", "join Bob");
        assertHas(after, "[to Bob] LAN Direct: previous game mode restored to Creative.");
    }

    @Test
    void eachGuestGetsTheModsMessagesInTheirLanguage() throws Exception {
        // Each guest runs /tpcancel with nothing sent; the reply follows that guest's language.
        List<String> out = GameRun.run(gameDir, "/publish", "join Bob", "join Ann lang pt_br", "as Bob /tpcancel", "as Ann /tpcancel");

        assertHas(out, "[to Bob] You do not have a sent TPA request.");
        assertHas(out, "[to Ann] Você não possui nenhum pedido de TPA enviado.");
    }

    @Test
    void aLanOperatorGetsAtLeastAdminPermissions() throws Exception {
        // The host ops Bob but not Ann, then bans an IP directly; each /ban-ip is checked by who
        // may run it.
        List<String> out = GameRun.run(gameDir, "/publish", "join Bob", "join Ann", "/op Bob",
                "as Bob /ban-ip 198.51.100.3", "as Ann /ban-ip 198.51.100.4", "/ban-ip 198.51.100.5");

        assertHas(out, "[to Bob] Banned IP 198.51.100.3: Banned by an operator.");
        // Without op, Ann cannot use /ban-ip at all, so it is reported as an unknown command
        // rather than refused.
        assertHas(out, "[to Ann] Unknown or incomplete command, see below for error");
        assertHas(out, "[chat] Banned IP 198.51.100.5: Banned by an operator.");
    }

    @Test
    void theUuidFixerGivesAccountsTheirUuidAndKeepsIt() throws Exception {
        storeSettings("{\"port\": " + GameRun.freePort() + ", \"motd\": \"Hi\", \"maxPlayers\": 8, \"onlineMode\": false, \"uuidFixer\": true}");
        List<String> first = GameRun.run(gameDir, openWithScreen(new String[0], "join Bob", "join Zed"));
        // Bob's account entry now holds a random UUID; the later run still gives GameRun.BOB, so
        // the first UUID stays with the name.
        Files.writeString(gameDir.resolve("accounts.json"), "{\"Bob\": \"" + UUID.randomUUID() + "\"}");
        List<String> later = GameRun.run(gameDir, openWithScreen(new String[0], "join Bob"));
        // Points the fixer's profile service property at a loopback address where the test expects
        // the lookup to fail.
        List<String> unreachable = GameRun.run(gameDir, List.of("-D" + "landirect.uuidfixer.profileService=http://127.0.0.1:9"),
                openWithScreen(new String[0], "join Newbie"));

        assertHas(first, "[joined Bob " + GameRun.BOB + "]");
        // Zed has no account, so he gets the offline UUID built from "OfflinePlayer:" and the
        // name.
        assertHas(first, "[joined Zed " + UUID.nameUUIDFromBytes("OfflinePlayer:Zed".getBytes()) + "]");
        assertHas(later, "[joined Bob " + GameRun.BOB + "]");
        // A failed lookup refuses the login instead of letting the player in with another UUID.
        assertHas(unreachable, "[refused Newbie] LAN Direct: falha ao consultar o UUID. Tente novamente. / UUID lookup failed.");
    }

    @Test
    void aGuestWhoLeavesHasTheirTeleportRequestsDropped() throws Exception {
        // Bob's request to Ann is dropped when he leaves, so Ann has nothing to accept.
        List<String> out = GameRun.run(gameDir, "/publish", "join Bob", "join Ann", "as Bob /tpa Ann", "leave Bob", "as Ann /tpaccept");

        assertHas(out, "[to Ann] You do not have a pending TPA request.");
    }
}
