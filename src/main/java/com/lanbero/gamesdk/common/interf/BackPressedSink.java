/*
 * Answer to a back-key query, where true lets the back key proceed.
 */
package com.lanbero.gamesdk.common.interf;

public interface BackPressedSink {
    void onCompleted(boolean yesOrNo);
}
