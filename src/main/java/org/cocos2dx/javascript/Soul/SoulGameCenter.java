package org.cocos2dx.javascript.Soul;

import android.widget.FrameLayout;

import com.google.android.gms.games.PlayGames;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.SDKWrapper;

/**
 * Google Play Games: sign-in, sign-out and leaderboard scores; the game hears the sign-in state.
 */
public class SoulGameCenter {
    private static SoulGameCenter instance;
    private boolean signedIn;

    public static SoulGameCenter getInstance() {
        if (instance == null) {
            instance = new SoulGameCenter();
        }
        return instance;
    }

    /**
     * Takes over a sign-in kept from an earlier session; view is the game's frame.
     */
    public void init(FrameLayout view) {
        PlayGames.getGamesSignInClient(SDKWrapper.getInstance().getActivity()).isAuthenticated()
                .addOnCompleteListener(SDKWrapper.getInstance().getActivity(),
                        task -> signedIn = task.isSuccessful() && Boolean.TRUE.equals(task.getResult()));
    }

    public void startSignInIntent() {
        AppActivity activity = SDKWrapper.getInstance().getActivity();
        PlayGames.getGamesSignInClient(activity).signIn().addOnCompleteListener(activity, task -> {
            signedIn = task.isSuccessful() && Boolean.TRUE.equals(task.getResult());
            SDKWrapper.getInstance().event("SOUl_SDK_SIGN_IN", signedIn ? "1" : "0");
        });
    }

    public void signOut() {
        PlayGames.getGamesSignInClient(SDKWrapper.getInstance().getActivity()).signOut();
        signedIn = false;
        SDKWrapper.getInstance().event("SOUl_SDK_SIGN_OUT", "");
    }

    /**
     * Only a signed-in player's score is submitted.
     */
    public void submitScore(String leaderboardId, int score) {
        if (signedIn) {
            PlayGames.getLeaderboardsClient(SDKWrapper.getInstance().getActivity()).submitScore(leaderboardId, score);
        }
    }
}
