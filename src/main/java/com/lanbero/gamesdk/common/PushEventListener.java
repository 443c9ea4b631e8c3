package com.lanbero.gamesdk.common;

/**
 * Listener handed in by the game for a push notification that the user clicked.
 */
public interface PushEventListener {
    void onNotificationClicked(String title, String content);
}
