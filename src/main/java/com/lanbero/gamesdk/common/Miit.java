/*
 * Static holders for oaid, vaid and aaid; each stays null until assigned.
 */
package com.lanbero.gamesdk.common;

/**
 * The device identifiers that the identifier SDK answered (GameSDK.initMdid).
 */
public class Miit {
    public static String oaid;

    public static String vaid;

    public static String aaid;
}
