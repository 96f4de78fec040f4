// Stand-in for brigadier's Suggestions: the completions offered for the typed text.
package com.mojang.brigadier.suggestion;

import java.util.List;

public record Suggestions(List<String> getList) {
}
