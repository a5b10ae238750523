// Stand-in for com.google.android.gms.games.PlayersClient (play-services-games): answers the one local
// player.
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class PlayersClient {
    PlayersClient() {
    }

    public Task<Player> getCurrentPlayer() {
        // A fixed player, completed at once; the real client asks Play Games.
        return Tasks.forResult(new Player() {
            @Override
            public String getPlayerId() {
                return "local-player";
            }

            @Override
            public String getDisplayName() {
                return "Player";
            }
        });
    }
}
