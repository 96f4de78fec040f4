/*
 * Exercises the mod's chat commands on a published world through GameRun. Each test writes
 * accounts into a temporary game directory and runs a script of console lines, where "as Bob"
 * sends a command as a joined guest and bare commands come from the host; it then checks the
 * tagged output lines. Lines tagged "[to Name]" are replies to that guest, "[chat]" lines are the
 * host's chat, and "[joined]", "[refused]" and "[kick]" report connection outcomes. Some tests
 * first write JSON files under saves/world so the run starts from stored settings or lists.
 */
package br.com.melmevik.landirect.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.melmevik.landirect.GameRun;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The mod's chat commands on a LAN world, through the console of the start command.
 */
class LanCommandsTest {
    @TempDir
    Path gameDir;

    @BeforeEach
    void accounts() throws IOException {
        GameRun.writeAccounts(gameDir);
    }

    private List<String> run(String... lines) throws Exception {
        return GameRun.run(gameDir, lines);
    }

    private static void assertHas(List<String> out, String line) {
        assertTrue(out.contains(line), "missing: " + line + "\n" + String.join("\n", out));
    }

    private static void assertLacks(List<String> out, String line) {
        assertFalse(out.contains(line), "unexpected: " + line + "\n" + String.join("\n", out));
    }

    @Test
    void lanHelpShowsTheAdminSectionToGamemastersOnly() throws Exception {
        // The host sees admin entries such as /pvp, while Bob, a guest without rights, gets the
        // shared entries but no Administration heading.
        List<String> out = run("/publish", "join Bob", "/lanhelp", "as Bob /lanhelp");

        assertHas(out, "[chat] /tpa <player> — Requests a teleport to another player.");
        assertHas(out, "[chat] /pvp on|off|status — Controls world PvP without reopening LAN.");
        assertHas(out, "[to Bob] /lanstatus — Shows the current LAN world status.");
        assertLacks(out, "[to Bob] Administration:");
    }

    @Test
    void lanStatusIsRefusedUntilTheWorldIsOpenThenReportsIt() throws Exception {
        // Plain /publish false survival 25599 opens the world; the status then counts the host
        // plus Bob against 8 slots and reports the chosen port.
        List<String> out = run("/lanstatus", "/publish false survival 25599", "join Bob", "/lanstatus");

        assertHas(out, "[chat] LAN Direct: this world is not open to LAN yet.");
        assertHas(out, "[chat] Players: 2/8");
        assertHas(out, "[chat] Online Mode: true");
        assertHas(out, "[chat] Whitelist: false");
        assertHas(out, "[chat] PvP: On");
        assertHas(out, "[chat] Port: 25599");
        assertHas(out, "[chat] Radmin VPN: Not detected");
        assertHas(out, "[chat] Address to share: [COPY IP]");
    }

    @Test
    void pvpNeedsGamemasterAndSetsTheRuleAndTheStoredSettings() throws Exception {
        Path world = Files.createDirectories(gameDir.resolve("saves/world"));
        // The stored settings start with pvp true; after off, a query and on, both the settings
        // file and level.json must hold pvp true again.
        Files.writeString(world.resolve("landirect-lan-settings.json"), "{\"port\": 25565, \"motd\": \"Hi\", \"maxPlayers\": 8, \"pvp\": true}");

        List<String> out = run("/publish", "join Bob", "as Bob /pvp off", "/pvp off", "/pvp", "/pvp on", "/pvp status");

        // /pvp from Bob is answered as an unknown command, so a guest gets the generic refusal
        // rather than a LAN Direct message.
        assertHas(out, "[to Bob] Unknown or incomplete command, see below for error");
        assertHas(out, "[chat] LAN Direct: PvP disabled.");
        assertHas(out, "[chat] LAN Direct: PvP is disabled.");
        assertHas(out, "[chat] LAN Direct: PvP enabled.");
        assertHas(out, "[chat] LAN Direct: PvP is enabled.");
        assertTrue(Files.readString(world.resolve("landirect-lan-settings.json")).contains("\"pvp\": true"));
        assertTrue(Files.readString(world.resolve("level.json")).contains("\"pvp\": true"));
    }

    @Test
    void teleportRequestsBetweenTwoPlayers() throws Exception {
        // Ann joins with the pt_br language, so her replies are the Portuguese versions. In order:
        // Bob targets himself and is refused, sends to Ann, Ann's own /tpa is refused because she
        // already has a pending request, Bob's /tpahere is refused the same way, Ann accepts, a
        // second accept finds nothing, Bob is still in his cooldown, the host's request to Bob
        // succeeds, Ann cannot target busy Bob, Bob has no sent request to cancel, and the host
        // has none to deny.
        List<String> out = run("/publish", "join Bob", "join Ann lang pt_br",
                "as Bob /tpa Bob", "as Bob /tpa Ann", "as Ann /tpa Bob", "as Bob /tpahere Ann",
                "as Ann /tpaccept", "as Ann /tpaccept", "as Bob /tpa Ann",
                "/tpa Bob", "as Ann /tpa Bob", "as Bob /tpcancel", "/tpdeny");

        assertHas(out, "[to Bob] You cannot send a TPA request to yourself.");
        assertHas(out, "[to Bob] TPA request sent to Ann.");
        assertHas(out, "[to Ann] Bob quer se teleportar até você.");
        assertHas(out, "[to Ann] [ACEITAR]  [RECUSAR]");
        assertHas(out, "[to Ann] O pedido expira em 30 segundos.");
        assertHas(out, "[to Ann] Você já possui um pedido de TPA pendente. Use /tpcancel ou aguarde ele expirar.");
        assertHas(out, "[to Bob] You already have a pending TPA request. Use /tpcancel or wait for it to expire.");
        assertHas(out, "[to Ann] Você aceitou o pedido de TPA de Bob.");
        assertHas(out, "[to Bob] Ann accepted your TPA request. Teleporting...");
        assertHas(out, "[to Ann] Você não possui nenhum pedido de TPA pendente.");
        assertHas(out, "[to Bob] Wait 5 second(s) before sending another TPA request.");
        assertHas(out, "[chat] TPA request sent to Bob.");
        assertHas(out, "[to Ann] Bob já possui um pedido de TPA pendente.");
        assertHas(out, "[to Bob] You do not have a sent TPA request.");
        assertHas(out, "[chat] You do not have a pending TPA request.");
        // The accepted /tpa moves Bob, the requester, to 0 64 0 in the overworld.
        assertTrue(out.stream().anyMatch(line -> line.endsWith("Bob moved to 0.0 64.0 0.0 in minecraft:overworld")));
    }

    @Test
    void anUnansweredRequestExpiresAndBothPlayersAreTold() throws Exception {
        // wait 30.5 runs past the 30-second limit, so both sides are told of the expiry before
        // Ann's accept, which then finds nothing.
        List<String> out = run("/publish", "join Bob", "join Ann lang pt_br", "as Bob /tpahere Ann", "wait 30.5", "as Ann /tpaccept");

        assertHas(out, "[to Bob] Your TPA request expired.");
        assertHas(out, "[to Ann] O pedido de TPA recebido expirou.");
        assertHas(out, "[to Ann] Você não possui nenhum pedido de TPA pendente.");
    }

    @Test
    void vanillaAdminCommandsWorkOnTheLanWorld() throws Exception {
        // After /deop, Bob's /kick is an unknown command again. Ann is refused while banned and
        // let in after /unban. With the whitelist on and only Bob listed, Ann is refused and Bob
        // rejoins, which gives two joins for Bob.
        List<String> out = run("/publish", "join Bob", "join Ann",
                "/op Bob", "as Bob /kick Ann", "/deop Bob", "as Bob /kick Ann",
                "/ban Ann Griefing", "/banlist", "join Ann", "/unban Ann", "join Ann",
                "/ban-ip 198.51.100.7", "/pardon-ip 198.51.100.7",
                "/whitelist on", "/whitelist add Bob", "/whitelist list", "leave Bob", "join Ann", "join Bob",
                "/whitelist off");

        assertHas(out, "[chat] Made Bob a server operator");
        assertHas(out, "[kick Ann] Kicked by an operator");
        assertHas(out, "[chat] Made Bob no longer a server operator");
        assertHas(out, "[to Bob] Unknown or incomplete command, see below for error");
        assertHas(out, "[chat] Banned Ann: Griefing");
        assertHas(out, "[chat] Ann was banned by Player: Griefing");
        assertHas(out, "[refused Ann] You are banned from this server.");
        assertHas(out, "[chat] Unbanned Ann");
        assertHas(out, "[chat] Unbanned IP 198.51.100.7");
        assertHas(out, "[chat] Whitelist is now turned on");
        assertHas(out, "[chat] There are 1 whitelisted player(s): Bob");
        assertHas(out, "[refused Ann] You are not white-listed on this server!");
        assertEquals(2, out.stream().filter(line -> line.startsWith("[joined Bob ")).count());
    }

    @Test
    void theHostCannotBeKickedOrBanned() throws Exception {
        // Bob tries to kick, ban and IP-ban the host by name and by "local"; each attempt is
        // refused with a LAN Direct message, nothing lands on the ban list, and no kick line
        // appears for Player.
        List<String> out = run("/publish true", "join Bob", "as Bob /kick Player", "as Bob /ban Player",
                "as Bob /ban-ip Player", "as Bob /ban-ip local", "/banlist");

        assertHas(out, "[to Bob] LAN Direct: the LAN world creator cannot be kicked.");
        assertHas(out, "[to Bob] LAN Direct: the LAN world creator cannot be banned.");
        // Both /ban-ip Player and /ban-ip local meet the creator's-IP refusal, hence the count of
        // 2.
        assertEquals(2, out.stream().filter(line -> line.equals("[to Bob] LAN Direct: the LAN world creator's IP cannot be banned.")).count());
        assertHas(out, "[chat] There are no bans");
        assertLacks(out, "[kick Player] Kicked by an operator");
    }

    @Test
    void banIpRemembersTheNameForUnbanIp() throws Exception {
        // /ban-ip by player name bans that player's address and keeps the name. The unban-ip
        // suggestions list the addresses, Bob's first, and then the names, and /unban-ip BOB
        // matches Bob's name without regard to case.
        List<String> out = run("/publish", "join Bob", "join Ann ip 203.0.113.9", "/ban-ip Bob", "/ban-ip Ann",
                "suggest /unban-ip ", "/unban-ip nobody", "/unban-ip BOB", "/unban-ip 203.0.113.9", "join Bob", "/banlist ips");

        assertHas(out, "[kick Bob] You have been IP banned from this server");
        assertHas(out, "[suggest] 192.0.2.1 203.0.113.9 Bob Ann");
        assertHas(out, "[chat] LAN Direct: no banned IP found for nobody.");
        assertHas(out, "[chat] LAN Direct: unbanned IP: 192.0.2.1");
        assertHas(out, "[chat] LAN Direct: unbanned IP: 203.0.113.9");
        // Bob joins once before the IP ban and once after the unban.
        assertEquals(2, out.stream().filter(line -> line.startsWith("[joined Bob ")).count());
        assertHas(out, "[chat] There are no bans");
    }

    @Test
    void whitelistNamesMatchIgnoringCase() throws Exception {
        // The seeded entry has the lowercase name bob, yet guest Bob is let in and /whitelist
        // remove BOB clears the entry, so names are compared ignoring case.
        Files.writeString(gameDir.resolve("whitelist.json"), "[{\"uuid\": \"00000000-0000-0000-0000-000000000001\", \"name\": \"bob\"}]");

        List<String> out = run("/publish", "/whitelist on", "join Bob", "join Ann", "/whitelist remove BOB", "/whitelist list", "leave Bob", "join Bob");

        assertTrue(out.stream().anyMatch(line -> line.startsWith("[joined Bob ")), String.join("\n", out));
        assertHas(out, "[refused Ann] You are not white-listed on this server!");
        assertHas(out, "[chat] Removed Bob from the whitelist");
        assertHas(out, "[chat] There are no whitelisted players");
        assertHas(out, "[refused Bob] You are not white-listed on this server!");
    }

    @Test
    void uuidCommandShowsTheFixerAndLooksUpNamesWithoutPinning() throws Exception {
        Path world = Files.createDirectories(gameDir.resolve("saves/world"));
        // First run: /uuid before publishing is refused, Bob cannot use it, and on a world opened
        // with plain /publish the fixer shows as disabled; "a-b" is rejected as a player name.
        List<String> closed = run("/uuid", "/publish", "join Bob", "as Bob /uuid", "/uuid", "/uuid a-b");

        assertHas(closed, "[chat] LAN Direct: LAN world not published.");
        assertHas(closed, "[to Bob] Unknown or incomplete command, see below for error");
        assertHas(closed, "[chat] UUID Fixer: Disabled");
        assertHas(closed, "[chat] UUID: invalid player name.");

        // The second run publishes through the screen with stored settings that turn online mode
        // off and the UUID fixer on.
        Files.writeString(world.resolve("landirect-lan-settings.json"),
                "{\"port\": " + GameRun.freePort() + ", \"motd\": \"Hi\", \"maxPlayers\": 8, \"onlineMode\": false, \"uuidFixer\": true}");
        List<String> active = run("lan", "press LAN Direct...", "press Start LAN World", "/uuid", "/uuid bob", "/uuid Zed");

        assertHas(active, "[chat] UUID Fixer: Active");
        assertHas(active, "[chat] Looking up UUID for bob...");
        // A name with an account resolves to the account UUID even when typed in lowercase, while
        // a name without one falls back to the offline UUID; these lookups must not create a pins
        // file.
        assertHas(active, "[chat] bob -> " + GameRun.BOB + " (ACCOUNT)");
        assertHas(active, "[chat] Zed -> " + java.util.UUID.nameUUIDFromBytes("OfflinePlayer:Zed".getBytes()) + " (OFFLINE)");
        assertFalse(Files.exists(world.resolve("landirect-uuid-pins.json")));
    }
}
