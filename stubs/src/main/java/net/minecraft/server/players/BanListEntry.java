// Stand-in for Minecraft's BanListEntry: a ban with its source and reason.
package net.minecraft.server.players;

import java.util.Date;

import com.google.gson.JsonObject;

import net.minecraft.network.chat.Component;

public abstract class BanListEntry<T> extends StoredUserEntry<T> {
    private final Date created;
    private final String source;
    private final Date expires;
    private final String reason;

    protected BanListEntry(T user, Date created, String source, Date expires, String reason) {
        super(user);
        this.created = created == null ? new Date() : created;
        this.source = source == null ? "(Unknown)" : source;
        this.expires = expires;
        this.reason = reason == null ? "Banned by an operator." : reason;
    }

    public String getSource() {
        return source;
    }

    public String getReason() {
        return reason;
    }

    public Component getReasonMessage() {
        return Component.literal(reason);
    }

    public abstract Component getDisplayName();

    protected void writeBan(JsonObject json) {
        // Writes the times as epoch milliseconds, unlike Minecraft, which stores them as formatted
        // date strings.
        json.addProperty("created", created.getTime());
        json.addProperty("source", source);
        json.addProperty("expires", expires == null ? "forever" : Long.toString(expires.getTime()));
        json.addProperty("reason", reason);
    }

    protected static Date readCreated(JsonObject json) {
        return new Date(json.get("created").getAsLong());
    }
}
