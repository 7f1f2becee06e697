// Stand-in for Huawei Game Service's player (HMS Core is not available here).
package com.huawei.hms.jos.games.player;

/**
 * Holds only the five values given at construction; nothing is fetched from Game Service.
 */
public class Player {
    private final String displayName;
    private final String playerId;
    private final int level;
    private final String signTs;
    private final String playerSign;

    Player(String displayName, String playerId, int level, String signTs, String playerSign) {
        this.displayName = displayName;
        this.playerId = playerId;
        this.level = level;
        this.signTs = signTs;
        this.playerSign = playerSign;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getPlayerId() {
        return playerId;
    }

    public int getLevel() {
        return level;
    }

    public String getSignTs() {
        return signTs;
    }

    public String getPlayerSign() {
        return playerSign;
    }
}
