// Stand-in for Minecraft's Scoreboard: teams by name, one team per player name. Membership changes
// go out to every client, as the server's scoreboard does.
package net.minecraft.world.scores;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundSetPlayerTeamPacket;

public class Scoreboard {
    private final Map<String, PlayerTeam> teams = new HashMap<>();
    private final Map<String, PlayerTeam> teamsByPlayer = new HashMap<>();
    private final Consumer<Packet> broadcast;

    public Scoreboard(Consumer<Packet> broadcast) { this.broadcast = broadcast; }

    public PlayerTeam getPlayerTeam(String name) { return teams.get(name); }

    /**
     * Sends nothing to clients, unlike Minecraft's server scoreboard, which announces each new
     * team.
     */
    public PlayerTeam addPlayerTeam(String name) {
        if (teams.containsKey(name)) throw new IllegalArgumentException("A team with the name '" + name + "' already exists!");
        PlayerTeam team = new PlayerTeam(name);
        teams.put(name, team);
        return team;
    }

    public PlayerTeam getPlayersTeam(String player) { return teamsByPlayer.get(player); }

    public boolean addPlayerToTeam(String player, PlayerTeam team) {
        PlayerTeam old = getPlayersTeam(player);
        if (old == team) return false;
        if (old != null) removePlayerFromTeam(player, old);
        teamsByPlayer.put(player, team);
        team.getPlayers().add(player);
        broadcast.accept(new ClientboundSetPlayerTeamPacket(team.getName(), team.getPlayerPrefix().getString(), player, "add"));
        return true;
    }

    public void removePlayerFromTeam(String player, PlayerTeam team) {
        if (getPlayersTeam(player) != team) {
            throw new IllegalStateException("Player is either on another team or not on any team. Cannot remove from team '" + team.getName() + "'.");
        }
        teamsByPlayer.remove(player);
        team.getPlayers().remove(player);
        broadcast.accept(new ClientboundSetPlayerTeamPacket(team.getName(), team.getPlayerPrefix().getString(), player, "remove"));
    }
}
