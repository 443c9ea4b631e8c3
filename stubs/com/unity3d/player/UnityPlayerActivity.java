package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for Unity's player activity (Unity is a host that is not rebuilt): a plain Activity
 * that makes itself UnityPlayer.currentActivity, as the game's scripts expect.
 */
public class UnityPlayerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unity's activity also creates a UnityPlayer and shows it as its content view; this stub
        // shows nothing.
        UnityPlayer.currentActivity = this;
    }
}
