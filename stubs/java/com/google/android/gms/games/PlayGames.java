package com.google.android.gms.games;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.tasks.Task;

/**
 * Stand-in for Google Play Games: sign-in succeeds unless the run's setting "games.signin" is
 * false; scores are printed to the log under its tag.
 */
public class PlayGames {
    private static boolean signedIn;

    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        return new GamesSignInClient();
    }

    public static LeaderboardsClient getLeaderboardsClient(Activity activity) {
        return new LeaderboardsClient();
    }

    public static class GamesSignInClient {
        public Task<Boolean> signIn() {
            signedIn = !"false".equals(System.getProperty("games.signin"));
            return new Task<>(true, signedIn);
        }

        public Task<Boolean> isAuthenticated() {
            return new Task<>(true, signedIn);
        }

        public void signOut() {
            signedIn = false;
        }
    }

    public static class LeaderboardsClient {
        public void submitScore(String leaderboardId, long score) {
            Log.i("PlayGames", "score " + score + " on " + leaderboardId);
        }
    }
}
