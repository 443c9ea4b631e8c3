/*
 * Playback flags for an ad: whether it starts muted and whether it plays automatically.
 */
package com.lanbero.gamesdk.common;

public class AdInteractionOption {
    public boolean isMute;

    public boolean isAutoPlay;
}
