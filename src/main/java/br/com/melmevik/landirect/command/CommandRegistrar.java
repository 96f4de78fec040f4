/*
 * Wires the mod's chat commands and server event handlers into Forge and Brigadier. On
 * RegisterCommandsEvent it adds vanilla admin commands, IP-ban commands, status, help, uuid and
 * pvp commands, and the TPA request commands. The TPA commands share pending-request state held by
 * TpaManager, keyed by each player's func_110124_au value; the tick handler sweeps expired
 * requests from it and the logout handler drops a leaving player's requests. A CommandEvent
 * handler inspects each parsed /kick or /ban and cancels it when it names the LAN world creator,
 * and banIp repeats that guard for IP bans. Each player-facing message is chosen in Portuguese or
 * English for its receiver by isPt.
 */
package br.com.melmevik.landirect.command;

import br.com.melmevik.landirect.config.WorldAdminListManager;
import br.com.melmevik.landirect.config.WorldIpBanAliasStore;
import br.com.melmevik.landirect.config.WorldIpBanStore;
import br.com.melmevik.landirect.config.WorldLanSettingsStore;
import br.com.melmevik.landirect.network.LanAddressUtil;
import br.com.melmevik.landirect.network.RadminNetworkService;
import br.com.melmevik.landirect.server.LanSession;
import br.com.melmevik.landirect.uuidfixer.UuidFixerCore;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.ParseResults;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.ParsedArgument;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

import net.minecraft.command.CommandSource;
import net.minecraft.command.Commands;
import net.minecraft.command.arguments.EntityArgument;
import net.minecraft.command.arguments.MessageArgument;
import net.minecraft.command.impl.BanCommand;
import net.minecraft.command.impl.BanListCommand;
import net.minecraft.command.impl.DeOpCommand;
import net.minecraft.command.impl.KickCommand;
import net.minecraft.command.impl.OpCommand;
import net.minecraft.command.impl.PardonCommand;
import net.minecraft.command.impl.SaveAllCommand;
import net.minecraft.command.impl.WhitelistCommand;
import net.minecraft.entity.Entity;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.integrated.IntegratedServer;
import net.minecraft.util.text.IFormattableTextComponent;
import net.minecraft.util.text.StringTextComponent;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.util.text.event.ClickEvent;
import net.minecraft.util.text.event.HoverEvent;
import net.minecraftforge.event.CommandEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.event.server.FMLServerStoppingEvent;
import net.minecraftforge.fml.server.ServerLifecycleHooks;

/**
 * Registrador de comandos.
 *
 * Registra em RegisterCommandsEvent os comandos administrativos de vanilla (/op, /deop, /kick,
 * /ban, /banlist, /pardon, /whitelist, /save-all), o alias /unban, os comandos de IP
 * (/ban-ip, /pardon-ip, /unban-ip), /lanstatus, /lanhelp, /uuid, /pvp e os comandos de TPA.
 * /unban e os comandos de IP exigem nível 3; /pvp e /uuid exigem nível 2.
 */
public final class CommandRegistrar {

    /**
     * Forge calls this with the dispatcher being built. Every registration is delegated to
     * registerAll, so all commands are added to that dispatcher in one pass.
     */
    @SubscribeEvent
    public void register(RegisterCommandsEvent e) {
        registerAll(e.getDispatcher());
    }

    /**
     * Only an integrated server has its admin lists written by WorldAdminListManager when it
     * stops. Any other server type fails the instanceof check, and nothing is saved for it.
     */
    @SubscribeEvent
    public void serverStopping(FMLServerStoppingEvent e) {
        if (e.getServer() instanceof IntegratedServer) {
            WorldAdminListManager.save((IntegratedServer) e.getServer());
        }
    }

    /**
     * The id passed here is the same func_110124_au value that create, takeIncoming and
     * cancelOutgoing receive elsewhere, so it matches the ids stored in the requests.
     */
    @SubscribeEvent
    public void logout(PlayerEvent.PlayerLoggedOutEvent e) {
        // Sair do servidor cancela os pedidos de TPA envolvendo o jogador.
        TpaManager.cancelFor(e.getPlayer().func_110124_au());
    }

    @SubscribeEvent
    public void serverTick(TickEvent.ServerTickEvent e) {
        // Sweeping once at the end phase keeps it to one pass per tick, not two.
        if (e.phase != TickEvent.Phase.END) return; // apenas "fim do tick"
        MinecraftServer raw = ServerLifecycleHooks.getCurrentServer();
        if (!(raw instanceof IntegratedServer)) return;
        IntegratedServer s = (IntegratedServer) raw;
        // The server must be integrated and pass func_71344_c, the same check that the status
        // commands report as the world not being open to LAN. Otherwise nothing is swept on that
        // tick.
        if (!s.func_71344_c()) return;
        // expireDue gets the current wall-clock time and returns the requests it judged due. Each
        // request stores UUIDs rather than player objects, so both players are looked up again
        // here.
        for (TpaManager.Request r : TpaManager.expireDue(System.currentTimeMillis())) {
            net.minecraft.entity.player.ServerPlayerEntity from = s.func_184103_al().func_177451_a(r.requester);
            net.minecraft.entity.player.ServerPlayerEntity target = s.func_184103_al().func_177451_a(r.target);
            // A null lookup means that player is not online, so only the players still connected
            // hear that the request lapsed.
            if (from != null) {
                boolean pt = isPt(from);
                from.func_145747_a(new StringTextComponent(pt ? "Seu pedido de TPA expirou." : "Your TPA request expired.").func_240699_a_(TextFormatting.GRAY), from.func_110124_au());
            }
            if (target != null) {
                boolean pt = isPt(target);
                target.func_145747_a(new StringTextComponent(pt ? "O pedido de TPA recebido expirou." : "The received TPA request expired.").func_240699_a_(TextFormatting.GRAY), target.func_110124_au());
            }
        }
    }

    /**
     * Vetoes /kick and /ban before they execute when their target is the world creator, by
     * cancelling the Forge CommandEvent. All other commands pass through untouched.
     */
    @SubscribeEvent
    public void protectLanOwner(CommandEvent e) {
        ParseResults<CommandSource> parse = e.getParseResults();
        // A parse without a context cannot be inspected, so the command is let through unchanged.
        if (parse == null || parse.getContext() == null) return;
        CommandSource source = parse.getContext().getSource();
        // Only an integrated server has a creator name to protect. On any other source or server
        // the command proceeds normally.
        if (source == null || !(source.func_197028_i() instanceof IntegratedServer)) return;
        IntegratedServer server = (IntegratedServer) source.func_197028_i();
        String owner = server.func_71214_G();
        // With no creator name, or with no parsed nodes, there is no root literal to compare, so
        // nothing is checked.
        if (owner == null || owner.trim().isEmpty() || parse.getContext().getNodes().isEmpty()) return;
        // The first parsed node holds the command literal, for example 'kick' for input 'kick
        // Steve'. Only the two exact literals 'kick' and 'ban' are guarded by this handler.
        String root = parse.getContext().getNodes().get(0).getNode().getName();
        if (!("kick".equals(root) || "ban".equals(root))) return;

        boolean ownerTargeted = false;
        // First pass over the resolved argument values. For these commands the values can be
        // players, game profiles or collections of them, and containsOwner handles each shape.
        for (ParsedArgument<CommandSource, ?> arg : parse.getContext().getArguments().values()) {
            if (containsOwner(arg.getResult(), owner)) {
                ownerTargeted = true;
                break;
            }
        }
        // Fallback on the raw text when no resolved value matched. The second whitespace-separated
        // word is compared to the creator's name, ignoring case. For input 'ban steve cheating'
        // with creator 'Steve', the parts are [ban, steve, cheating] and parts[1] matches.
        if (!ownerTargeted) {
            String input = parse.getReader().getString().trim();
            String[] parts = input.split("\\s+");
            ownerTargeted = parts.length > 1 && owner.equalsIgnoreCase(parts[1]);
        }
        // The refusal is worded for the sender's language and for the kind of command. Cancelling
        // the event stops the command from running, so no kick or ban takes place.
        if (ownerTargeted) {
            boolean pt = isPt(source);
            source.func_197021_a(new StringTextComponent("kick".equals(root)
                    ? (pt ? "LAN Direct: não é possível expulsar o criador do mundo LAN." : "LAN Direct: the LAN world creator cannot be kicked.")
                    : (pt ? "LAN Direct: não é possível banir o criador do mundo LAN."  : "LAN Direct: the LAN world creator cannot be banned.")).func_240699_a_(TextFormatting.RED));
            e.setCanceled(true);
        }
    }

    /**
     * Recursive name match. Players and game profiles compare their profile name to the creator's
     * name, ignoring case. Collections are searched element by element, including nested ones.
     * Null and any other type never match.
     */
    private static boolean containsOwner(Object value, String owner) {
        if (value == null) return false;
        if (value instanceof net.minecraft.entity.player.ServerPlayerEntity) {
            return owner.equalsIgnoreCase(((net.minecraft.entity.player.ServerPlayerEntity) value).func_146103_bH().getName());
        }
        if (value instanceof GameProfile) {
            return owner.equalsIgnoreCase(((GameProfile) value).getName());
        }
        if (value instanceof java.util.Collection<?>) {
            for (Object item : (java.util.Collection<?>) value) {
                if (containsOwner(item, owner)) return true;
            }
        }
        return false;
    }

    /**
     * Order matters for the alias below: /unban is a redirect to the 'pardon' node, so
     * PardonCommand must already be registered when the child is looked up.
     */
    private static void registerAll(CommandDispatcher<CommandSource> d) {
        // ── Comandos administrativos de vanilla ──
        OpCommand.func_198541_a(d);
        DeOpCommand.func_198321_a(d);
        KickCommand.func_198514_a(d);
        BanCommand.func_198235_a(d);
        BanListCommand.func_198229_a(d);
        PardonCommand.func_198547_a(d);
        WhitelistCommand.func_198873_a(d);    // whitelist.
        SaveAllCommand.func_198611_a(d);      // save-all.

        CommandNode<CommandSource> pardon = d.getRoot().getChild("pardon");
        // If no 'pardon' node exists, the alias is skipped without an error. The redirect reuses
        // pardon's argument tree, while the alias puts its own level-3 requirement in front of it.
        if (pardon != null) d.register(Commands.func_197057_a("unban").requires(s -> s.func_197034_c(3)).redirect(pardon));
        registerIpBanCommands(d);

        // /lanstatus has no requires clause, so every source can run it, including non-operators.
        d.register(Commands.func_197057_a("lanstatus").executes(c -> status((CommandSource) c.getSource())));
        // /uuid is hidden from any source that fails one of these: level 2, an integrated server,
        // a player entity, and that player's profile passing the server's func_213199_b check. The
        // bare form reports status, and the username form performs a lookup.
        d.register(Commands.func_197057_a("uuid")
                .requires(s -> s.func_197034_c(2) && s.func_197028_i() instanceof IntegratedServer && s.func_197022_f() instanceof ServerPlayerEntity && ((IntegratedServer) s.func_197028_i()).func_213199_b(((ServerPlayerEntity) s.func_197022_f()).func_146103_bH()))
                .executes(c -> uuidStatus((CommandSource) c.getSource()))
                .then(Commands.func_197056_a("username", StringArgumentType.word())
                        .executes(c -> uuidLookup((CommandSource) c.getSource(), StringArgumentType.getString(c, "username")))));
        d.register(Commands.func_197057_a("lanhelp").executes(c -> help((CommandSource) c.getSource())));

        // ── /pvp — apenas operadores nível 2 ─────────────────────────────────
        d.register(Commands.func_197057_a("pvp").requires(s -> s.func_197034_c(2))
                .executes(c -> pvp((CommandSource) c.getSource(), "status"))
                .then(Commands.func_197056_a("mode", StringArgumentType.word())
                        .suggests((ctx, b) -> { b.suggest("on"); b.suggest("off"); b.suggest("status"); return b.buildFuture(); })
                        .executes(c -> pvp((CommandSource) c.getSource(), StringArgumentType.getString(c, "mode")))));

        // ── Comandos de teleporte ────────────────────────────────────────────
        d.register(Commands.func_197057_a("tpa")
                .then(Commands.func_197056_a("player", EntityArgument.func_197096_c())
                        .executes(c -> tpa((CommandSource) c.getSource(), EntityArgument.func_197089_d(c, "player"), false))));

        // Same argument shape as /tpa. The true flag marks the request so that, on acceptance, the
        // target moves to the requester instead of the requester moving to the target.
        d.register(Commands.func_197057_a("tpahere")
                .then(Commands.func_197056_a("player", EntityArgument.func_197096_c())
                        .executes(c -> tpa((CommandSource) c.getSource(), EntityArgument.func_197089_d(c, "player"), true))));

        // None of these take arguments, because each handler finds the request from the calling
        // player's own id.
        d.register(Commands.func_197057_a("tpaccept").executes(c -> accept((CommandSource) c.getSource())));
        d.register(Commands.func_197057_a("tpdeny").executes(c -> deny((CommandSource) c.getSource())));
        d.register(Commands.func_197057_a("tpcancel").executes(c -> cancel((CommandSource) c.getSource())));
    }

    // ── Ban/unban de IP ──────────────────────────────────────────────────────

    private static void registerIpBanCommands(CommandDispatcher<CommandSource> d) {
        // The target is a single word that banIp resolves either as an online player's name or as
        // a literal address. Suggestions come from the source's func_197011_j names. The optional
        // reason is a full message argument, so it may contain spaces.
        d.register(Commands.func_197057_a("ban-ip").requires(s -> s.func_197034_c(3))
                .then(Commands.func_197056_a("target", StringArgumentType.word())
                        .suggests((ctx, b) -> {
                            for (String name : ((CommandSource) ctx.getSource()).func_197011_j()) b.suggest(name);
                            return b.buildFuture();
                        })
                        .executes(c -> banIp((CommandSource) c.getSource(), StringArgumentType.getString(c, "target"), null))
                        .then(Commands.func_197056_a("reason", MessageArgument.func_197123_a())
                                .executes(c -> banIp((CommandSource) c.getSource(), StringArgumentType.getString(c, "target"), MessageArgument.func_197124_a(c, "reason"))))));

        // /pardon-ip and /unban-ip are registered as two separate, identical trees rather than a
        // redirect. Both require level 3 and both go through unbanIp, which also resolves alias
        // names.
        d.register(Commands.func_197057_a("pardon-ip").requires(s -> s.func_197034_c(3))
                .then(Commands.func_197056_a("target", StringArgumentType.word())
                        .suggests((ctx, b) -> suggestUnbanIp((CommandSource) ctx.getSource(), b))
                        .executes(c -> unbanIp((CommandSource) c.getSource(), StringArgumentType.getString(c, "target")))));

        d.register(Commands.func_197057_a("unban-ip").requires(s -> s.func_197034_c(3))
                .then(Commands.func_197056_a("target", StringArgumentType.word())
                        .suggests((ctx, b) -> suggestUnbanIp((CommandSource) ctx.getSource(), b))
                        .executes(c -> unbanIp((CommandSource) c.getSource(), StringArgumentType.getString(c, "target")))));
    }

    /**
     * Suggestions combine the addresses in the live IP ban list with the alias names the per-world
     * alias store reports as active, on an integrated server only. The LinkedHashSet drops any
     * value that appears in both, and keeps ban-list entries first in the order shown.
     */
    private static java.util.concurrent.CompletableFuture<com.mojang.brigadier.suggestion.Suggestions> suggestUnbanIp(CommandSource source, com.mojang.brigadier.suggestion.SuggestionsBuilder b) {
        java.util.Set<String> values = new java.util.LinkedHashSet<>();
        String[] ips = source.func_197028_i().func_184103_al().func_72363_f().func_152685_a();
        // A null array is tolerated, so the suggestions can still be built from aliases alone.
        if (ips != null) for (String ip : ips) values.add(ip);
        if (source.func_197028_i() instanceof IntegratedServer) {
            values.addAll(WorldIpBanAliasStore.activeAliases((IntegratedServer) source.func_197028_i()).keySet());
        }
        for (String value : values) b.suggest(value);
        return b.buildFuture();
    }

    /**
     * Resolves the token to an address, refuses to ban the creator, checks the address shape,
     * rejects duplicates, then records the ban and sends the reason to players on that address. It
     * returns 1 on success and 0 on each refusal.
     */
    private static int banIp(CommandSource s, String token, net.minecraft.util.text.ITextComponent reason) {
        boolean pt = isPt(s);
        String ip = token; String aliasName = null;
        // If the token names an online player, that player's address replaces the token and the
        // profile name is kept as an alias. Otherwise the token itself is treated as the address.
        ServerPlayerEntity named = s.func_197028_i().func_184103_al().func_152612_a(token);
        if (named != null) { ip = named.func_71114_r(); aliasName = named.func_146103_bH().getName(); }
        if (s.func_197028_i() instanceof IntegratedServer) {
            IntegratedServer integrated = (IntegratedServer) s.func_197028_i();
            String owner = integrated.func_71214_G();
            // The creator is protected in two ways: when named directly, and when the token equals
            // the address of the creator's own online connection, which the loop below searches
            // for.
            boolean ownerTargeted = owner != null && named != null && owner.equalsIgnoreCase(named.func_146103_bH().getName());
            if (!ownerTargeted && owner != null) {
                for (ServerPlayerEntity online : integrated.func_184103_al().func_181057_v()) {
                    if (owner.equalsIgnoreCase(online.func_146103_bH().getName()) && online.func_71114_r() != null && token.equalsIgnoreCase(online.func_71114_r())) { ownerTargeted = true; break; }
                }
            }
            if (ownerTargeted) {
                s.func_197021_a(new StringTextComponent(pt ? "LAN Direct: não é possível banir o IP do criador do mundo LAN." : "LAN Direct: the LAN world creator's IP cannot be banned.").func_240699_a_(TextFormatting.RED));
                return 0;
            }
        }
        if (ip == null || !ip.matches("^(?:\\d{1,3}\\.){3}\\d{1,3}$")) {
            s.func_197021_a(new StringTextComponent(pt ? "LAN Direct: jogador/IP inválido." : "LAN Direct: invalid player/IP.").func_240699_a_(TextFormatting.RED));
            return 0;
        }
        net.minecraft.server.management.IPBanList bans = s.func_197028_i().func_184103_al().func_72363_f();
        // Duplicates are rejected before adding, so the existing entry keeps its original date and
        // reason.
        if (bans.func_199044_a(ip)) {
            s.func_197021_a(new StringTextComponent(pt ? "LAN Direct: esse IP já está banido." : "LAN Direct: that IP is already banned.").func_240699_a_(TextFormatting.RED));
            return 0;
        }
        // Without a reason, a default text is stored in the sender's language, and that same text
        // is shown to the players who are disconnected.
        String reasonText = reason == null ? (pt ? "Banido por um operador." : "Banned by an operator.") : reason.getString();
        // The new entry carries the current time, the sender's func_197037_c value and the reason
        // text chosen above.
        bans.func_152687_a(new net.minecraft.server.management.IPBanEntry(ip, new java.util.Date(), s.func_197037_c(), null, reasonText));
        // An IOException from func_152678_f is swallowed. The in-memory entry and the per-world
        // records below are still made, and the command still reports success.
        try { bans.func_152678_f(); } catch (java.io.IOException ignored) {}
        // The per-world store keeps the address and the reason. An alias is recorded only when a
        // player name was resolved above, which lets the unban commands accept that name later.
        if (s.func_197028_i() instanceof IntegratedServer) { WorldIpBanStore.remember((IntegratedServer) s.func_197028_i(), ip, reasonText); if (aliasName != null) WorldIpBanAliasStore.remember((IntegratedServer) s.func_197028_i(), aliasName, ip); }
        // Each player returned by func_72382_j for this address is sent the reason text through
        // its field_71135_a handler.
        for (ServerPlayerEntity player : s.func_197028_i().func_184103_al().func_72382_j(ip)) player.field_71135_a.func_194028_b(new StringTextComponent(reasonText));
        s.func_197030_a(new StringTextComponent((pt ? "LAN Direct: IP banido: " : "LAN Direct: banned IP: ") + ip).func_240699_a_(TextFormatting.GREEN), true);
        return 1;
    }

    /**
     * The token may be an address or an alias name. On an integrated server the alias store can
     * map a name to the address it was banned under, and an unknown name leaves the token as
     * typed.
     */
    private static int unbanIp(CommandSource s, String token) {
        boolean pt = isPt(s);
        String ip = token;
        if (s.func_197028_i() instanceof IntegratedServer) { String resolved = WorldIpBanAliasStore.resolve((IntegratedServer) s.func_197028_i(), token); if (resolved != null) ip = resolved; }
        net.minecraft.server.management.IPBanList bans = s.func_197028_i().func_184103_al().func_72363_f();
        // A ban counts as present if it is in the live list or in the per-world store, so an
        // address recorded only in the store can still be cleared with this command.
        boolean persisted = s.func_197028_i() instanceof IntegratedServer && WorldIpBanStore.all((IntegratedServer) s.func_197028_i()).containsKey(ip);
        if (!bans.func_199044_a(ip) && !persisted) { s.func_197021_a(new StringTextComponent((pt ? "LAN Direct: nenhum IP banido encontrado para " : "LAN Direct: no banned IP found for ") + token + ".").func_240699_a_(TextFormatting.RED)); return 0; }
        // Removal from the live list happens only when the address is there. The save and the
        // per-world forget calls run in both cases, and a failed save is swallowed, as in banIp.
        if (bans.func_199044_a(ip)) bans.func_152684_c(ip);
        try { bans.func_152678_f(); } catch (java.io.IOException ignored) {}
        // Both the typed token and the resolved address are passed, since the token may be the
        // alias or the address itself.
        if (s.func_197028_i() instanceof IntegratedServer) { WorldIpBanStore.forget((IntegratedServer) s.func_197028_i(), ip); WorldIpBanAliasStore.forget((IntegratedServer) s.func_197028_i(), token, ip); }
        // The reply shows the resolved address, so unbanning by a player's name reports the
        // address that name was banned under.
        s.func_197030_a(new StringTextComponent((pt ? "LAN Direct: IP desbanido: " : "LAN Direct: unbanned IP: ") + ip).func_240699_a_(TextFormatting.GREEN), true);
        return 1;
    }

    // ── /uuid e /lanstatus ────────────────────────────────────────────────────

    private static int uuidStatus(CommandSource s) {
        // Reports whether the per-world UUID fixer setting is on. Outside an integrated server, or
        // when func_71344_c fails, it replies with the not-published error and returns 0.
        boolean pt = isPt(s);
        if (!(s.func_197028_i() instanceof IntegratedServer) || !s.func_197028_i().func_71344_c()) { s.func_197021_a(new StringTextComponent(pt ? "LAN Direct: mundo LAN não publicado." : "LAN Direct: LAN world not published.")); return 0; }
        IntegratedServer server = (IntegratedServer) s.func_197028_i(); boolean active = WorldLanSettingsStore.isUuidFixerActive(server);
        s.func_197030_a(new StringTextComponent("UUID Fixer: " + (active ? (pt ? "Ativo" : "Active") : (pt ? "Desativado" : "Disabled"))).func_240699_a_(active ? TextFormatting.GREEN : TextFormatting.YELLOW), false);
        return 1;
    }

    private static int uuidLookup(CommandSource s, String name) {
        // The lookup falls back to uuidStatus when the world is not open, so the caller gets that
        // method's reply and return value instead of an error from here.
        boolean pt = isPt(s); if (!(s.func_197028_i() instanceof IntegratedServer) || !s.func_197028_i().func_71344_c()) return uuidStatus(s);
        // validateName throws IllegalArgumentException for names it rejects. The command stops
        // here, before any asynchronous work starts.
        try { UuidFixerCore.validateName(name); } catch (IllegalArgumentException invalid) { s.func_197021_a(new StringTextComponent(pt ? "UUID: nome de jogador inválido." : "UUID: invalid player name.")); return 0; }
        // A second fallback to uuidStatus applies when the fixer is off, which then prints
        // 'Disabled' and returns 1.
        IntegratedServer sv = (IntegratedServer) s.func_197028_i(); if (!WorldLanSettingsStore.isUuidFixerActive(sv)) return uuidStatus(s);
        // The progress notice goes out first because the result arrives later. The command itself
        // returns 1 at once, whatever the lookup's outcome.
        s.func_197030_a(new StringTextComponent((pt ? "Consultando UUID de " : "Looking up UUID for ") + name + "...").func_240699_a_(TextFormatting.GRAY), false);
        // preview completes asynchronously, and its callback is handed to sv.execute so that the
        // reply is sent on the server thread. If the world failed func_71344_c by then, nothing is
        // sent. Only a non-null result with canEnter() true is shown as name, candidate UUID and
        // source. Errors, null results and refused results all give the failure line.
        UuidFixerCore.preview(WorldLanSettingsStore.worldRoot(sv), name).whenComplete((resolved, error) -> sv.execute(() -> { if (!sv.func_71344_c()) return; if (error == null && resolved != null && resolved.canEnter()) s.func_197030_a(new StringTextComponent(name + " -> " + resolved.candidateUuid + " (" + resolved.source + ")").func_240699_a_(TextFormatting.AQUA), false); else s.func_197021_a(new StringTextComponent(pt ? "UUID: consulta falhou. Nenhum UUID foi alterado." : "UUID: lookup failed. No identity was changed.")); }));
        return 1;
    }

    /**
     * Prints the world summary: player count, online mode, whitelist, PvP, port, the network
     * service state, and a clickable address to share.
     */
    private static int status(CommandSource s) {
        boolean pt = isPt(s);
        // As in uuidStatus, both a non-integrated server and a world failing func_71344_c get the
        // not-open message and 0.
        if (!(s.func_197028_i() instanceof IntegratedServer) || !s.func_197028_i().func_71344_c()) {
            s.func_197021_a(new StringTextComponent(pt ? "LAN Direct: este mundo ainda não está aberto em LAN." : "LAN Direct: this world is not open to LAN yet."));
            return 0;
        }

        IntegratedServer sv = (IntegratedServer) s.func_197028_i();
        // Saved per-world settings override the running server's values when present. A null
        // settings object falls back to values read from the server.
        WorldLanSettingsStore.Settings cfg = WorldLanSettingsStore.load(sv);
        // A positive port in LanSession wins. Zero or less means no session port is set, so the
        // server's func_71215_F value is used instead.
        int port = LanSession.port() > 0 ? LanSession.port() : sv.func_71215_F();
        int maxPlayers = cfg != null ? cfg.maxPlayers : sv.func_184103_al().func_72352_l();
        boolean onlineMode = cfg != null ? cfg.onlineMode : sv.func_71266_T();
        boolean whitelist = cfg != null ? cfg.whitelist : sv.func_184103_al().func_72383_n();

        RadminNetworkService.Status r = RadminNetworkService.detect();
        // The chosen address and port are written back to LanSession, so running /lanstatus also
        // refreshes the session's stored address.
        String address = LanAddressUtil.bestAddress(port);
        LanSession.set(port, address);

        // Cabeçalho.
        s.func_197030_a(new StringTextComponent(pt ? "LAN Direct — Status do mundo" : "LAN Direct — World Status").func_240699_a_(TextFormatting.GOLD), false);

        // ── Informações básicas do servidor ──────────────────────────────────
        sendValue(s, pt ? "Jogadores: " : "Players: ",
                sv.func_71233_x() + "/" + maxPlayers, TextFormatting.AQUA);

        // When online mode is on, this shows 'true'. When it is off, saved settings with uuidFixer
        // set show 'false + UUID', and anything else shows plain 'false'; with no saved settings
        // the uuidFixer branch is never taken.
        sendValue(s, "Online Mode: ", onlineMode ? "true" : cfg != null && cfg.uuidFixer ? "false + UUID" : "false",
                onlineMode ? TextFormatting.GREEN : TextFormatting.YELLOW);

        sendValue(s, "Whitelist: ", Boolean.toString(whitelist),
                whitelist ? TextFormatting.GREEN : TextFormatting.YELLOW);

        // PvP is read live from the server, not from saved settings, so it reflects changes made
        // by /pvp.
        sendValue(s, "PvP: ", sv.func_71219_W() ? "ON" : "OFF",
                sv.func_71219_W() ? TextFormatting.GREEN : TextFormatting.RED);

        sendValue(s, pt ? "Porta: " : "Port: ", Integer.toString(port), TextFormatting.AQUA);

        // ── Status do Radmin ─────────────────────────────────────────────────
        String radminText;
        TextFormatting radminColor;
        // Any state other than DETECTED or CLOSED falls into the red not-detected branch.
        if (r.state == RadminNetworkService.State.DETECTED) {
            radminText = pt ? "Detectado ✓" : "Detected ✓";
            radminColor = TextFormatting.GREEN;
        } else if (r.state == RadminNetworkService.State.CLOSED) {
            radminText = pt ? "Fechado" : "Closed";
            radminColor = TextFormatting.YELLOW;
        } else {
            radminText = pt ? "Não detectado" : "Not detected";
            radminColor = TextFormatting.RED;
        }
        sendValue(s, "Radmin VPN: ", radminText, radminColor);

        // ── Endereço para compartilhar (Botão COPIAR IP) ─────────────────────
        StringTextComponent copy = new StringTextComponent(pt ? "[COPIAR IP]" : "[COPY IP]");
        // Clicking copies the whole bestAddress string, port included as that method formats it,
        // to the clipboard. Hovering shows a hint in the sender's language.
        copy.func_240700_a_(st -> st.func_240712_a_(TextFormatting.GREEN).func_240715_a_(new ClickEvent(ClickEvent.Action.COPY_TO_CLIPBOARD, address)).func_240716_a_(new HoverEvent(HoverEvent.Action.field_230550_a_, new StringTextComponent(pt ? "Clique para copiar" : "Click to copy"))));
        s.func_197030_a(new StringTextComponent(pt ? "Endereço para compartilhar: " : "Address to share: ").func_230529_a_(copy), false);
        return 1;
    }

    // ── /lanhelp ──────────────────────────────────────────────────────────────

    private static int help(CommandSource s) {
        // Every sender sees the player section. The administration section is added only when the
        // sender passes func_197034_c(2), the same level that /pvp and /uuid require.
        boolean pt = isPt(s);
        s.func_197030_a(new StringTextComponent(pt ? "LAN Direct — Ajuda" : "LAN Direct — Help").func_240699_a_(TextFormatting.GOLD), false);

        s.func_197030_a(new StringTextComponent(pt ? "Jogadores:" : "Players:").func_240699_a_(TextFormatting.WHITE), false);
        helpLine(s, "/tpa " + (pt ? "<jogador>" : "<player>"), pt ? "Solicita teleporte até outro jogador." : "Requests a teleport to another player.", TextFormatting.AQUA);
        helpLine(s, "/tpahere " + (pt ? "<jogador>" : "<player>"), pt ? "Solicita que outro jogador se teleporte até você." : "Requests another player to teleport to you.", TextFormatting.LIGHT_PURPLE);
        helpLine(s, "/tpaccept", pt ? "Aceita o pedido de teleporte recebido." : "Accepts the received teleport request.", TextFormatting.GREEN);
        helpLine(s, "/tpdeny", pt ? "Recusa o pedido de teleporte recebido." : "Denies the received teleport request.", TextFormatting.RED);
        helpLine(s, "/tpcancel", pt ? "Cancela seu pedido de teleporte enviado." : "Cancels your sent teleport request.", TextFormatting.YELLOW);
        helpLine(s, "/lanstatus", pt ? "Mostra o status atual do mundo LAN." : "Shows the current LAN world status.", TextFormatting.GOLD);

        if (s.func_197034_c(2)) {
            // An empty line separates the two sections.
            s.func_197030_a(new StringTextComponent(""), false);
            s.func_197030_a(new StringTextComponent(pt ? "Administração:" : "Administration:").func_240699_a_(TextFormatting.WHITE), false);
            helpLine(s, "/op  /deop  /kick", pt ? "Gerencia operadores e jogadores conectados." : "Manages operators and connected players.", TextFormatting.AQUA);
            helpLine(s, "/ban  /unban  /ban-ip  /unban-ip", pt ? "Gerencia banimentos por jogador e IP." : "Manages player and IP bans.", TextFormatting.AQUA);
            helpLine(s, "/banlist  /whitelist", pt ? "Mostra banimentos e controla acesso pela whitelist." : "Shows bans and controls whitelist access.", TextFormatting.AQUA);
            helpLine(s, "/uuid [nome]", pt ? "Consulta o UUID utilizado pelo modo False + UUID." : "Shows the UUID used by False + UUID mode.", TextFormatting.AQUA);
            helpLine(s, "/save-all", pt ? "Salva os dados do mundo imediatamente." : "Saves world data immediately.", TextFormatting.AQUA);
            helpLine(s, "/pvp on|off|status", pt ? "Controla o PvP do mundo sem reabrir a LAN." : "Controls world PvP without reopening LAN.", TextFormatting.YELLOW);
        }
        return 1;
    }

    /**
     * Only the value part is coloured, so the label keeps the default style, for example 'Port: '
     * followed by an aqua '25565'.
     */
    private static void sendValue(CommandSource s, String label, String value, TextFormatting color) {
        StringTextComponent line = new StringTextComponent(label);
        line.func_230529_a_(new StringTextComponent(value).func_240699_a_(color));
        s.func_197030_a(line, false);
    }

    /**
     * Builds a line of the form 'command — description', with the command in the given colour, a
     * gray dash and white description text.
     */
    private static void helpLine(CommandSource s, String command, String description, TextFormatting color) {
        IFormattableTextComponent line = new StringTextComponent(command).func_240699_a_(color);
        line.func_230529_a_(new StringTextComponent(" — ").func_240699_a_(TextFormatting.GRAY));
        line.func_230529_a_(new StringTextComponent(description).func_240699_a_(TextFormatting.WHITE));
        s.func_197030_a(line, false);
    }

    /**
     * A source whose entity is not a player, or that has no entity at all, always gets English.
     */
    private static boolean isPt(CommandSource s) {
        Entity entity = s.func_197022_f();
        return entity instanceof ServerPlayerEntity && isPt((ServerPlayerEntity) entity);
    }

    /**
     * Any language code that starts with 'pt', in any case, counts as Portuguese; for example
     * 'pt_br' and 'PT_PT' both match. A null language falls back to English.
     */
    private static boolean isPt(ServerPlayerEntity player) {
        String lang = player.getLanguage();
        return lang != null && lang.toLowerCase().startsWith("pt");
    }

    // ── /pvp ─────────────────────────────────────────────────────────────────

    private static int pvp(CommandSource s, String mode) {
        // Modes are matched ignoring case, so 'ON' works as well as 'on'. Any word other than on,
        // off or status prints the usage line and returns 0.
        boolean pt = isPt(s);
        // PvP control is limited to integrated servers. Any other server gets the LAN-only
        // message.
        if (!(s.func_197028_i() instanceof IntegratedServer)) {
            s.func_197021_a(new StringTextComponent(pt ? "LAN Direct: disponível apenas em mundo LAN." : "LAN Direct: available only in a LAN world."));
            return 0;
        }
        IntegratedServer sv = (IntegratedServer) s.func_197028_i();
        if ("on".equalsIgnoreCase(mode)) {
            // The change is applied to the running server through func_71188_g and is not saved to
            // the per-world settings here.
            sv.func_71188_g(true);
            s.func_197030_a(new StringTextComponent(pt ? "LAN Direct: PvP ativado." : "LAN Direct: PvP enabled.").func_240699_a_(TextFormatting.GREEN), false);
            return 1;
        }
        if ("off".equalsIgnoreCase(mode)) {
            sv.func_71188_g(false);
            s.func_197030_a(new StringTextComponent(pt ? "LAN Direct: PvP desativado." : "LAN Direct: PvP disabled.").func_240699_a_(TextFormatting.RED), false);
            return 1;
        }
        if ("status".equalsIgnoreCase(mode)) {
            boolean enabled = sv.func_71219_W();
            s.func_197030_a(new StringTextComponent(enabled
                    ? (pt ? "LAN Direct: PvP está ativado." : "LAN Direct: PvP is enabled.")
                    : (pt ? "LAN Direct: PvP está desativado." : "LAN Direct: PvP is disabled.")).func_240699_a_(enabled ? TextFormatting.GREEN : TextFormatting.RED), false);
            return 1;
        }
        s.func_197021_a(new StringTextComponent(pt ? "Uso: /pvp <on|off|status>" : "Usage: /pvp <on|off|status>").func_240699_a_(TextFormatting.RED));
        return 0;
    }

    // ── /tpa, /tpahere, /tpaccept, /tpdeny, /tpcancel ────────────────────────

    private static int tpa(CommandSource s, ServerPlayerEntity target, boolean here)
            throws CommandSyntaxException {
        // The throws clause lets Brigadier turn a failure of func_197035_h into a command error
        // for the sender.
        ServerPlayerEntity from = s.func_197035_h();
        boolean pt = isPt(from);
        // create gets requester, target, direction and the current time. Its state decides the
        // reply: REQUESTER_BUSY, TARGET_BUSY and COOLDOWN each end with 0, and any other state
        // goes on to the notices below.
        TpaManager.CreateResult result = TpaManager.create(from.func_110124_au(), target.func_110124_au(), here, System.currentTimeMillis());
        if (from.func_110124_au().equals(target.func_110124_au())) {
            s.func_197021_a(new StringTextComponent(here
                    ? (pt ? "Você não pode enviar um pedido de TPAHere para si mesmo." : "You cannot send a TPAHere request to yourself.")
                    : (pt ? "Você não pode enviar um pedido de TPA para si mesmo." : "You cannot send a TPA request to yourself.")).func_240699_a_(TextFormatting.RED));
            return 0;
        }
        if (result.state == TpaManager.CreateState.REQUESTER_BUSY) {
            s.func_197021_a(new StringTextComponent(pt ? "Você já possui um pedido de TPA pendente. Use /tpcancel ou aguarde ele expirar." : "You already have a pending TPA request. Use /tpcancel or wait for it to expire.").func_240699_a_(TextFormatting.RED));
            return 0;
        }
        if (result.state == TpaManager.CreateState.TARGET_BUSY) {
            s.func_197021_a(new StringTextComponent(pt ? target.func_200200_C_().getString() + " já possui um pedido de TPA pendente." : target.func_200200_C_().getString() + " already has a pending TPA request.").func_240699_a_(TextFormatting.RED));
            return 0;
        }
        if (result.state == TpaManager.CreateState.COOLDOWN) {
            // Remaining milliseconds are rounded up to whole seconds, with a minimum of one. For
            // example, 1 ms gives (1+999)/1000 = 1, 1500 ms gives 2, 2000 ms gives 2, and 0 ms
            // still shows 1.
            long seconds = Math.max(1L, (result.cooldownRemainingMs + 999L) / 1000L);
            s.func_197021_a(new StringTextComponent(pt ? "Aguarde " + seconds + " segundo(s) antes de enviar outro pedido de TPA." : "Wait " + seconds + " second(s) before sending another TPA request.").func_240699_a_(TextFormatting.RED));
            return 0;
        }

        String fromName = from.func_200200_C_().getString();
        String tName = target.func_200200_C_().getString();

        s.func_197030_a(new StringTextComponent(here
                ? (pt ? "Pedido enviado para " + tName + " vir até você." : "Request sent for " + tName + " to teleport to you.")
                : (pt ? "Pedido de TPA enviado para " + tName + "." : "TPA request sent to " + tName + ".")).func_240699_a_(TextFormatting.GREEN), false);

        // The target's notices use the target's own language, which can differ from the sender's.
        boolean targetPt = isPt(target);
        target.func_145747_a(new StringTextComponent(here
                ? (targetPt ? fromName + " quer que você se teleporte até ele." : fromName + " wants you to teleport to them.")
                : (targetPt ? fromName + " quer se teleportar até você." : fromName + " wants to teleport to you.")).func_240699_a_(TextFormatting.YELLOW), from.func_110124_au());

        // Mensagem de confirmação com botões [ACEITAR] e [RECUSAR]
        IFormattableTextComponent buttons = actionButton(targetPt ? "[ACEITAR]" : "[ACCEPT]", TextFormatting.GREEN, "/tpaccept", targetPt ? "Clique para aceitar o pedido de teleporte." : "Click to accept the teleport request.");
        // Two spaces are appended after the accept button, then the deny button, so both appear on
        // one line.
        buttons.func_230529_a_(new StringTextComponent("  "));
        buttons.func_230529_a_(actionButton(targetPt ? "[RECUSAR]" : "[DENY]", TextFormatting.RED, "/tpdeny", targetPt ? "Clique para recusar o pedido de teleporte." : "Click to deny the teleport request."));

        // Messages to the target are sent with the requester's UUID as the sender id.
        target.func_145747_a(buttons, from.func_110124_au());
        // The 30 seconds here is fixed text. The real expiry is decided in TpaManager from the
        // time passed to create.
        target.func_145747_a(new StringTextComponent(targetPt ? "O pedido expira em 30 segundos." : "The request expires in 30 seconds.").func_240699_a_(TextFormatting.GRAY), from.func_110124_au());

        return 1;
    }

    /**
     * Styles the text with the colour, a RUN_COMMAND click event and a hover text. Clicking
     * [ACCEPT] therefore runs /tpaccept as the player who clicked.
     */
    private static IFormattableTextComponent actionButton(String text, TextFormatting color, String command, String hover) {
        return new StringTextComponent(text).func_240700_a_(st -> st.func_240712_a_(color).func_240713_a_(true).func_240715_a_(new ClickEvent(ClickEvent.Action.RUN_COMMAND, command)).func_240716_a_(new HoverEvent(HoverEvent.Action.field_230550_a_, new StringTextComponent(hover))));
    }

    /**
     * takeIncoming is asked for the caller's incoming request at the current time. NONE and
     * EXPIRED both end with 0, so an expired request is reported instead of honoured.
     */
    private static int accept(CommandSource s) throws CommandSyntaxException {
        ServerPlayerEntity target = s.func_197035_h();
        boolean pt = isPt(target);
        TpaManager.ConsumeResult consumed = TpaManager.takeIncoming(target.func_110124_au(), System.currentTimeMillis());
        if (consumed.state == TpaManager.ConsumeState.NONE) {
            s.func_197021_a(new StringTextComponent(pt ? "Você não possui nenhum pedido de TPA pendente." : "You do not have a pending TPA request.").func_240699_a_(TextFormatting.RED));
            return 0;
        }
        if (consumed.state == TpaManager.ConsumeState.EXPIRED) {
            s.func_197021_a(new StringTextComponent(pt ? "Esse pedido de TPA expirou." : "That TPA request expired.").func_240699_a_(TextFormatting.RED));
            return 0;
        }
        TpaManager.Request r = consumed.request;

        // The requester is looked up again by UUID because they may have left. In that case nobody
        // is teleported and 0 is returned.
        ServerPlayerEntity from = s.func_197028_i().func_184103_al().func_177451_a(r.requester);
        if (from == null) {
            s.func_197021_a(new StringTextComponent(pt ? "O jogador que enviou o pedido não está mais conectado." : "The player who sent the request is no longer online.").func_240699_a_(TextFormatting.RED));
            return 0;
        }

        boolean fromPt = isPt(from);
        // With "here" set, the accepting player moves to the requester. Otherwise the requester
        // moves to the accepting player, into that player's dimension, position and facing.
        if (r.here) {
            target.func_200619_a(from.func_71121_q(), from.func_226277_ct_(), from.func_226278_cu_(), from.func_226281_cx_(), from.field_70177_z, from.field_70125_A);
            // Each player is addressed in their own language: pt belongs to the accepting player
            // and fromPt to the requester.
            target.func_145747_a(new StringTextComponent(pt ? "Você aceitou o pedido de " + from.func_200200_C_().getString() + ". Teleportando..." : "You accepted " + from.func_200200_C_().getString() + "'s request. Teleporting...").func_240699_a_(TextFormatting.GREEN), from.func_110124_au());
            from.func_145747_a(new StringTextComponent(fromPt ? target.func_200200_C_().getString() + " aceitou seu pedido e foi teleportado até você." : target.func_200200_C_().getString() + " accepted your request and was teleported to you.").func_240699_a_(TextFormatting.GREEN), target.func_110124_au());
        } else {
            from.func_200619_a(target.func_71121_q(), target.func_226277_ct_(), target.func_226278_cu_(), target.func_226281_cx_(), target.field_70177_z, target.field_70125_A);
            target.func_145747_a(new StringTextComponent(pt ? "Você aceitou o pedido de TPA de " + from.func_200200_C_().getString() + "." : "You accepted " + from.func_200200_C_().getString() + "'s TPA request.").func_240699_a_(TextFormatting.GREEN), from.func_110124_au());
            from.func_145747_a(new StringTextComponent(fromPt ? target.func_200200_C_().getString() + " aceitou seu pedido. Teleportando..." : target.func_200200_C_().getString() + " accepted your request. Teleporting...").func_240699_a_(TextFormatting.GREEN), target.func_110124_au());
        }
        return 1;
    }

    /**
     * Takes the incoming request the same way accept does, but never teleports anyone.
     */
    private static int deny(CommandSource s) throws CommandSyntaxException {
        ServerPlayerEntity target = s.func_197035_h();
        boolean pt = isPt(target);
        TpaManager.ConsumeResult consumed = TpaManager.takeIncoming(target.func_110124_au(), System.currentTimeMillis());
        if (consumed.state == TpaManager.ConsumeState.NONE) {
            s.func_197021_a(new StringTextComponent(pt ? "Você não possui nenhum pedido de TPA pendente." : "You do not have a pending TPA request.").func_240699_a_(TextFormatting.RED));
            return 0;
        }
        if (consumed.state == TpaManager.ConsumeState.EXPIRED) {
            s.func_197021_a(new StringTextComponent(pt ? "Esse pedido de TPA expirou." : "That TPA request expired.").func_240699_a_(TextFormatting.RED));
            return 0;
        }
        // The requester may be offline, in which case only the denying player gets a message.
        ServerPlayerEntity from = s.func_197028_i().func_184103_al().func_177451_a(consumed.request.requester);

        // This confirmation goes to the denying player whether or not the requester is online.
        target.func_145747_a(new StringTextComponent(pt ? "Pedido de TPA recusado." : "TPA request denied.").func_240699_a_(TextFormatting.RED), target.func_110124_au());
        if (from != null) {
            boolean fromPt = isPt(from);
            from.func_145747_a(new StringTextComponent(fromPt ? target.func_200200_C_().getString() + " recusou seu pedido de TPA." : target.func_200200_C_().getString() + " denied your TPA request.").func_240699_a_(TextFormatting.RED), target.func_110124_au());
        }
        return 1;
    }

    /**
     * Works from the requester's side through cancelOutgoing. It mirrors deny: NONE and EXPIRED
     * end with 0; otherwise the requester gets a confirmation and the target, if online, is told.
     */
    private static int cancel(CommandSource s) throws CommandSyntaxException {
        ServerPlayerEntity requester = s.func_197035_h();
        boolean pt = isPt(requester);
        TpaManager.ConsumeResult consumed = TpaManager.cancelOutgoing(requester.func_110124_au(), System.currentTimeMillis());
        if (consumed.state == TpaManager.ConsumeState.NONE) {
            s.func_197021_a(new StringTextComponent(pt ? "Você não possui nenhum pedido de TPA enviado." : "You do not have a sent TPA request.").func_240699_a_(TextFormatting.RED));
            return 0;
        }
        if (consumed.state == TpaManager.ConsumeState.EXPIRED) {
            s.func_197021_a(new StringTextComponent(pt ? "Esse pedido de TPA expirou." : "That TPA request expired.").func_240699_a_(TextFormatting.RED));
            return 0;
        }
        requester.func_145747_a(new StringTextComponent(pt ? "Pedido de TPA cancelado." : "TPA request cancelled.").func_240699_a_(TextFormatting.YELLOW), requester.func_110124_au());

        // The target is found from the UUID stored in the request, not from any command argument.
        ServerPlayerEntity target = s.func_197028_i().func_184103_al().func_177451_a(consumed.request.target);
        if (target != null) {
            boolean targetPt = isPt(target);
            target.func_145747_a(new StringTextComponent(targetPt ? requester.func_200200_C_().getString() + " cancelou o pedido de TPA." : requester.func_200200_C_().getString() + " cancelled the TPA request.").func_240699_a_(TextFormatting.YELLOW), requester.func_110124_au());
        }
        return 1;
    }
}
