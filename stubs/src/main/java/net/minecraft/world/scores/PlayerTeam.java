// Stand-in for Minecraft's PlayerTeam: a scoreboard team with its colour, prefix and members.
package net.minecraft.world.scores;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;

public class PlayerTeam extends Team {
    private final String name;
    private final Set<String> players = new LinkedHashSet<>();
    private Component playerPrefix = Component.literal("");
    private ChatFormatting color = ChatFormatting.RESET;
    private Visibility nameTagVisibility = Visibility.ALWAYS;
    private CollisionRule collisionRule = CollisionRule.ALWAYS;

    public PlayerTeam(String name) { this.name = name; }

    @Override public String getName() { return name; }
    public Set<String> getPlayers() { return players; }
    public Component getPlayerPrefix() { return playerPrefix; }

    /**
     * Only stores the prefix, unlike Minecraft, where a null prefix becomes empty and the
     * scoreboard tells clients of the change.
     */
    public void setPlayerPrefix(Component prefix) { this.playerPrefix = prefix; }
    public void setColor(ChatFormatting color) { this.color = color; }
    public void setNameTagVisibility(Visibility visibility) { this.nameTagVisibility = visibility; }
    public void setCollisionRule(CollisionRule rule) { this.collisionRule = rule; }
}
