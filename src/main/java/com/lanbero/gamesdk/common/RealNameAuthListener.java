package com.lanbero.gamesdk.common;

/**
 * Listener handed in by the game for the real-name module, which this build does not hold.
 */
public interface RealNameAuthListener {
}
