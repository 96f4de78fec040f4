// Stand-in for Minecraft's StoredUserEntry: one entry of a stored list, written as JSON.
package net.minecraft.server.players;

import com.google.gson.JsonObject;

public abstract class StoredUserEntry<T> {
    private final T user;

    protected StoredUserEntry(T user) {
        this.user = user;
    }

    public T getUser() {
        return user;
    }

    protected abstract void serialize(JsonObject json);

    static NameAndId readNameAndId(JsonObject json) {
        return new NameAndId(java.util.UUID.fromString(json.get("uuid").getAsString()), json.get("name").getAsString());
    }

    static void writeNameAndId(NameAndId user, JsonObject json) {
        json.addProperty("uuid", user.id().toString());
        json.addProperty("name", user.name());
    }
}
