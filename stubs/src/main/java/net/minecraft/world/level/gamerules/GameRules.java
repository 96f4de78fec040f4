// Stand-in for Minecraft's GameRules: the world's rule values, kept with the world.
package net.minecraft.world.level.gamerules;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.server.MinecraftServer;

public final class GameRules {
    public static final GameRule<Boolean> PVP = new GameRule<>("pvp", true);
    static final List<GameRule<Boolean>> BOOLEAN_RULES = List.of(PVP);

    private final Map<String, Object> values = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    public <T> T get(GameRule<T> rule) {
        return (T) values.getOrDefault(rule.id(), rule.defaultValue());
    }

    public <T> void set(GameRule<T> rule, T value, MinecraftServer server) {
        // The server argument is ignored in this stub; Minecraft uses it to notify the server of
        // the change.
        values.put(rule.id(), value);
    }

    public Map<String, Object> asMap() {
        Map<String, Object> all = new LinkedHashMap<>();
        BOOLEAN_RULES.forEach(rule -> all.put(rule.id(), get(rule)));
        return all;
    }

    public void load(Map<String, Object> saved) {
        BOOLEAN_RULES.forEach(rule -> {
            if (saved.get(rule.id()) instanceof Boolean value) {
                values.put(rule.id(), value);
            }
        });
    }
}
