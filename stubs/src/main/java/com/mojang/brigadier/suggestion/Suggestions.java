// Stand-in for Mojang Brigadier's Suggestions: the list of offered texts.
package com.mojang.brigadier.suggestion;

import java.util.List;

public record Suggestions(List<String> getList) {
}
