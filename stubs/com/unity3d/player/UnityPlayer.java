package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for Unity's player (see UnityPlayerActivity): the activity that runs the game.
 */
public class UnityPlayer {
    public static Activity currentActivity;
}
