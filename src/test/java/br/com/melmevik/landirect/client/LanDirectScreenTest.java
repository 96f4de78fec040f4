/*
 * Drives the LAN Direct screen end to end through GameRun, which replays console lines such as
 * clicks, key presses, typed text and chat commands and returns the output lines, each tagged like
 * "[screen] x,y text" or "[chat] text". Each test builds its script from the constants and helpers
 * here, runs it against a temporary game directory, and then looks for exact lines in the output.
 * Tests that run twice against the same directory depend on files the first run writes under
 * saves, such as the world's LAN settings JSON.
 */
package br.com.melmevik.landirect.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.melmevik.landirect.GameRun;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The LAN Direct screen through the console. The 384x296 window sits at (128, 32) of the 640x360
 * GUI, so a logical point (x, y) is clicked at (x + 128, y + 32).
 */
class LanDirectScreenTest {
    /**
     * Click targets already include the (128, 32) window offset; PORT, for example, is the logical
     * point (172, 96).
     */
    private static final String OPEN = "press LAN Direct...";
    private static final String PORT = "click 300 128";
    private static final String MAX_PLAYERS = "click 490 128";
    private static final String MOTD = "click 490 176";
    private static final String ONLINE = "click 200 222";
    private static final String WHITELIST = "click 470 220";
    private static final String PVP = "click 470 250";
    private static final String GAME_MODE = "click 200 149";
    private static final String COMMANDS = "click 400 149";
    private static final String FORCE_GAME_MODE = "click 470 192";

    @TempDir
    Path gameDir;

    /**
     * Flattens single lines and whole String[] scripts, such as retype's result, into one array in
     * their given order; any other kind of part fails the String cast.
     */
    private static String[] lines(Object... parts) {
        List<String> all = new ArrayList<>();
        for (Object part : parts) {
            if (part instanceof String[] many) {
                all.addAll(List.of(many));
            } else {
                all.add((String) part);
            }
        }
        return all.toArray(String[]::new);
    }

    /** Clears a field whose caret is at its end and types the text. */
    private static String[] retype(String field, String text) {
        List<String> keys = new ArrayList<>(List.of(field));
        // The 24 presses of key 42 are the clearing step; an empty text then skips the type line,
        // which leaves the field blank as the MOTD check needs.
        for (int i = 0; i < 24; i++) {
            keys.add("key 42");
        }
        if (!text.isEmpty()) {
            keys.add("type " + text);
        }
        return keys.toArray(String[]::new);
    }

    private static void assertHas(List<String> out, String line) {
        // The failure message prints the whole output so a missing line can be compared with what
        // was actually shown.
        assertTrue(out.contains(line), "missing: " + line + "\n" + String.join("\n", out));
    }

    private static long count(List<String> out, String line) {
        return out.stream().filter(line::equals).count();
    }

    @Test
    void worldOptionsLeadsToTheScreenAndCancelOrEscapeGoBack() throws Exception {
        List<String> out = GameRun.run(gameDir, "lan", "show", OPEN, "show", "press Cancel", "show", OPEN, "key 41", "show");

        // The world options screen is shown three times: before opening, after Cancel, and after
        // key 41 on the second opening, which is the escape path the test name refers to.
        assertEquals(3, count(out, "[screen] 291,88 LAN Direct..."), String.join("\n", out));
        // The vanilla Open to LAN label must not be drawn on that row.
        assertFalse(out.contains("[screen] 281,88 Open to LAN"));
        assertHas(out, "[screen] 215,303 Start LAN World");
    }

    @Test
    void fieldsSelectorsAndTogglesFollowTheirRules() throws Exception {
        // Typing "8O" and then "0" leaves "80" in the port field, so the letter is dropped;
        // starting with port 80 fails the range check and the world stays closed. Zero max players
        // and an empty MOTD each bring their own error at the same status spot (142, 274). The
        // later key presses and clicks change the online, whitelist, PvP and Players-tab
        // selections whose labels are checked below.
        List<String> out = GameRun.run(gameDir, lines("lan", OPEN,
                retype(PORT, "8O"), "type 0", "show", "press Start LAN World", "/lanstatus",
                retype(PORT, "25565"), retype(MAX_PLAYERS, "0"), "show",
                retype(MAX_PLAYERS, "12"), retype(MOTD, ""), "show",
                "type Friends", ONLINE, "show", "key 81", "key 81", "key 82", "key 81", "key 40",
                WHITELIST, PVP, ONLINE, "key 41", "show",
                "press Players", GAME_MODE, "press Creative", COMMANDS, "key 81", "key 40", FORCE_GAME_MODE, "show"));

        assertHas(out, "[screen] 149,126 80");
        assertHas(out, "[screen] 142,274 Port must be between 1024 and 65535.");
        assertHas(out, "[chat] LAN Direct: this world is not open to LAN yet.");
        assertHas(out, "[screen] 142,274 Max players must be between 1 and 100.");
        assertHas(out, "[screen] 142,274 The MOTD cannot be empty.");
        assertHas(out, "[screen] 152,253 False");
        assertHas(out, "[screen] 152,267 False + UUID");
        assertHas(out, "[screen] 150,218 False + UUID");
        assertHas(out, "[screen] 14,215 Any name + UUID");
        assertHas(out, "[screen] 463,216 ON");
        assertHas(out, "[screen] 460,246 OFF");
        assertHas(out, "[screen] 526,195 Only whitelisted");
        assertHas(out, "[screen] 150,145 Creative");
        assertHas(out, "[screen] 336,145 Enabled");
        assertHas(out, "[screen] 463,188 ON");
        assertHas(out, "[screen] 142,216 Every guest gets the world's game mode each time they join.");
    }

    @Test
    void networkTabShowsTheRadminStateAndItsTutorial() throws Exception {
        // The Network tab reports the VPN state, which is not installed in the test environment,
        // and its tutorial button produces an "[open]" line for the link.
        List<String> out = GameRun.run(gameDir, "lan", OPEN, "press Network", "show", "press How to install Radmin VPN");

        assertHas(out, "[screen] 191,133 Not installed");
        assertHas(out, "[open] https://www.youtube.com/watch?v=o35RCBa1r1Q");
    }

    @Test
    void startPublishesTheChosenSettingsSavesThemAndBringsThemBack() throws Exception {
        // A free port keeps the publish from colliding with another test or process.
        int port = GameRun.freePort();
        // Commands Enabled is chosen before Bob runs /gamemode, and that command's success message
        // is expected below; online mode is set to False before Bob joins.
        String[] choose = lines("lan", OPEN, retype(PORT, Integer.toString(port)), retype(MAX_PLAYERS, "5"),
                retype(MOTD, "Friends"), ONLINE, "press False", PVP,
                "press Players", GAME_MODE, "press Creative", COMMANDS, "press Enabled", "press Server", "press Start LAN World");

        List<String> out = GameRun.run(gameDir, lines(choose, "/lanstatus", "join Bob", "as Bob /gamemode survival"));
        // A second run on the same game directory reopens the screen to check that the saved
        // values are loaded back into the fields and selectors.
        List<String> again = GameRun.run(gameDir, "lan", OPEN, "show", "press Players", "show");

        assertHas(out, "[chat] LAN Direct: world opened to LAN.");
        assertHas(out, "[chat] Address to share: [COPY IP]");
        // 1/5 counts only the host, because /lanstatus runs before Bob joins.
        assertHas(out, "[chat] Players: 1/5");
        assertHas(out, "[chat] Online Mode: false");
        assertHas(out, "[chat] PvP: Off");
        assertHas(out, "[chat] Port: " + port);
        // With online mode off, the guest's UUID is the name-based offline one made from
        // "OfflinePlayer:" plus the name.
        assertHas(out, "[joined Bob " + java.util.UUID.nameUUIDFromBytes("OfflinePlayer:Bob".getBytes()) + "]");
        assertHas(out, "[to Bob] Set own game mode to Survival Mode");
        String saved = Files.readString(gameDir.resolve("saves/world/landirect-lan-settings.json"));
        assertTrue(saved.contains("\"motd\": \"Friends\"") && saved.contains("\"gameMode\": \"creative\"") && saved.contains("\"commands\": true"), saved);
        assertHas(again, "[screen] 149,126 " + port);
        assertHas(again, "[screen] 335,126 5");
        assertHas(again, "[screen] 149,173 Friends");
        assertHas(again, "[screen] 150,218 False");
        assertHas(again, "[screen] 460,246 OFF");
        assertHas(again, "[screen] 150,145 Creative");
        assertHas(again, "[screen] 336,145 Enabled");
    }

    @Test
    void aPortInUseIsRefusedAndNothingIsSaved() throws Exception {
        // Holding a socket on a port the system picks keeps that port busy for the whole run, and
        // try-with-resources frees it afterwards.
        try (ServerSocket taken = new ServerSocket(0)) {
            List<String> out = GameRun.run(gameDir, lines("lan", OPEN, retype(PORT, Integer.toString(taken.getLocalPort())),
                    "press Start LAN World", "show", "/lanstatus"));

            assertHas(out, "[chat] LAN Direct: that port is already in use.");
            assertHas(out, "[screen] 142,274 Could not open the world to LAN.");
            assertHas(out, "[chat] LAN Direct: this world is not open to LAN yet.");
            // Settings are written only when the publish succeeds, so no file may exist after the
            // refusal.
            assertFalse(Files.exists(gameDir.resolve("saves/world/landirect-lan-settings.json")));
        }
    }

    @Test
    void theCopyButtonPutsTheAddressOnTheClipboard() throws Exception {
        int port = GameRun.freePort();
        // chat-click 1 is expected to trigger the [COPY IP] item; the pattern below accepts any
        // non-blank host before ":port".
        List<String> out = GameRun.run(gameDir, lines("lan", OPEN, retype(PORT, Integer.toString(port)), "press Start LAN World", "chat-click 1"));

        assertTrue(out.stream().anyMatch(line -> line.matches("\\[clipboard] \\S+:" + port)), String.join("\n", out));
        assertHas(out, "[overlay] Address copied!");
    }

    @Test
    void noGuestJoinsPastMaxPlayers() throws Exception {
        // With a limit of 2, the host and Bob fill the world, so Ann is the one over the limit.
        List<String> out = GameRun.run(gameDir, lines("lan", OPEN, retype(PORT, Integer.toString(GameRun.freePort())), retype(MAX_PLAYERS, "2"),
                ONLINE, "press False", "press Start LAN World", "join Bob", "join Ann"));

        assertTrue(out.stream().anyMatch(line -> line.startsWith("[joined Bob ")));
        assertHas(out, "[refused Ann] The server is full!");
    }

    @Test
    void eachWorldKeepsItsOwnOperatorsWhitelistAndBans() throws Exception {
        String[] open = lines("lan", OPEN, retype(PORT, Integer.toString(GameRun.freePort())), ONLINE, "press False", "press Start LAN World");

        // The first world records an IP ban, an operator and a whitelist entry; the second world,
        // opened afterwards in the same game directory, must start with none of them.
        GameRun.run(gameDir, List.of(), List.of("--world", "first"), lines(open, "/ban-ip 198.51.100.7", "join Bob", "/op Bob", "/whitelist add Ann"));
        List<String> second = GameRun.run(gameDir, List.of(), List.of("--world", "second"), lines(open, "/banlist", "/whitelist list"));
        // Reopening the first world must show them again, read from files under saves/first rather
        // than from the shared game directory.
        List<String> first = GameRun.run(gameDir, List.of(), List.of("--world", "first"), lines(open, "/banlist", "/whitelist list"));

        assertHas(second, "[chat] There are no bans");
        assertHas(second, "[chat] There are no whitelisted players");
        assertHas(first, "[chat] 198.51.100.7 was banned by Player: Banned by an operator.");
        assertHas(first, "[chat] There are 1 whitelisted player(s): Ann");
        assertTrue(Files.readString(gameDir.resolve("saves/first/ops.json")).contains("\"name\": \"Bob\""));
        // This passes if there is no root banned-ips.json or it lacks the IP, so the ban was not
        // stored for the whole game directory.
        assertFalse(Files.exists(gameDir.resolve("banned-ips.json")) && Files.readString(gameDir.resolve("banned-ips.json")).contains("198.51.100.7"));
    }
}
