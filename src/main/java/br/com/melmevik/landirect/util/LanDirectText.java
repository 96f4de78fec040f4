/*
 * Resolves translation keys into chat components using English and Brazilian Portuguese tables,
 * loaded once from bundled JSON resources when the class initializes. The locale comes from
 * ClientLocaleTracker for players and is en_us for sources without a player, and every locale
 * other than pt_br maps to English. A key missing from the chosen table falls back to the English
 * entry and then to the key itself. A small printf-like formatter then splits the template into
 * literal and argument components.
 */
package br.com.melmevik.landirect.util;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;

public final class LanDirectText {
    private static final String FALLBACK_LOCALE = "en_us";
    private static final String PORTUGUESE_LOCALE = "pt_br";
    /**
     * Matches %s, %N$s with a 1-based index, or %%. Other sequences such as %d are not matched and
     * stay as plain text.
     */
    private static final Pattern FORMAT_TOKEN = Pattern.compile("%(?:(\\d+)\\$)?s|%%");
    private static final Map<String, String> EN_US = loadLanguage(FALLBACK_LOCALE);
    private static final Map<String, String> PT_BR = loadLanguage(PORTUGUESE_LOCALE);

    private LanDirectText() {
    }

    public static MutableComponent forSource(CommandSourceStack source, String key, Object... args) {
        // A source without a player entity, such as the console, gets English.
        ServerPlayer player = source.getPlayer();
        return player == null
                ? localized(FALLBACK_LOCALE, key, args)
                : forPlayer(player, key, args);
    }

    public static MutableComponent forPlayer(ServerPlayer player, String key, Object... args) {
        return localized(localeFor(player), key, args);
    }

    public static MutableComponent localized(String locale, String key, Object... args) {
        // For example, "PT_BR" normalizes to pt_br and picks the Portuguese table, while "pt_pt"
        // becomes en_us.
        Map<String, String> language = PORTUGUESE_LOCALE.equals(normalizeLocale(locale)) ? PT_BR : EN_US;
        String template = language.get(key);
        if (template == null) {
            template = EN_US.getOrDefault(key, key);
        }

        return format(template, args);
    }

    public static String localeFor(ServerPlayer player) {
        if (player == null) {
            return FALLBACK_LOCALE;
        }
        return normalizeLocale(ClientLocaleTracker.get(player.getUUID()));
    }

    private static String normalizeLocale(String locale) {
        if (locale == null) {
            return FALLBACK_LOCALE;
        }

        String normalized = locale.toLowerCase(Locale.ROOT);
        return PORTUGUESE_LOCALE.equals(normalized) ? PORTUGUESE_LOCALE : FALLBACK_LOCALE;
    }

    // Supports %s, positional %n$s and %% escapes; unmatched placeholders are kept as literal text.
    private static MutableComponent format(String template, Object... args) {
        MutableComponent result = Component.empty();
        Matcher matcher = FORMAT_TOKEN.matcher(template);
        int lastEnd = 0;
        int automaticIndex = 0;

        // Trace of "A %2$s %s %%" with args (x, y): the output is "A ", then y, " ", x, " " and
        // "%". The automatic index starts at 0 and is not advanced by explicit indexes.
        while (matcher.find()) {
            if (matcher.start() > lastEnd) {
                result.append(Component.literal(template.substring(lastEnd, matcher.start())));
            }

            String token = matcher.group();
            if ("%%".equals(token)) {
                result.append(Component.literal("%"));
            } else {
                String explicitIndex = matcher.group(1);
                // An explicit %0$s gives index -1, which is out of range and stays literal.
                int argumentIndex = explicitIndex != null
                        ? Integer.parseInt(explicitIndex) - 1
                        : automaticIndex++;

                // An out-of-range index keeps the token text as written, for example a second %s
                // when only one argument was passed.
                if (argumentIndex >= 0 && argumentIndex < args.length) {
                    result.append(componentFor(args[argumentIndex]));
                } else {
                    result.append(Component.literal(token));
                }
            }
            lastEnd = matcher.end();
        }

        if (lastEnd < template.length()) {
            result.append(Component.literal(template.substring(lastEnd)));
        }

        return result;
    }

    private static Component componentFor(Object value) {
        if (value instanceof Component component) {
            // Component arguments are copied before appending, so the result does not hold the
            // caller's instance.
            return component.copy();
        }
        // Other values go through String.valueOf, so a null argument shows as "null".
        return Component.literal(String.valueOf(value));
    }

    /**
     * A missing resource or any read or parse failure yields an empty map, so lookups fall through
     * to English or to the key text. Only primitive JSON values are kept, and nested objects and
     * arrays are dropped.
     */
    private static Map<String, String> loadLanguage(String locale) {
        String path = "/assets/landirect/lang/" + locale + ".json";
        try (InputStream stream = LanDirectText.class.getResourceAsStream(path)) {
            if (stream == null) {
                return Collections.emptyMap();
            }

            JsonObject object = JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8))
                    .getAsJsonObject();
            Map<String, String> entries = new HashMap<>();
            for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
                if (entry.getValue().isJsonPrimitive()) {
                    entries.put(entry.getKey(), entry.getValue().getAsString());
                }
            }
            return Collections.unmodifiableMap(entries);
        } catch (Exception ignored) {
            return Collections.emptyMap();
        }
    }
}
