/*
 * Single-method observer that receives each new value pushed to it.
 */
package com.lanbero.gamesdk.common;

/**
 * Observer handed in by the game, for instance for the push service's pass-through messages.
 */
public interface IObserver<T> {
    void update(T value);
}
