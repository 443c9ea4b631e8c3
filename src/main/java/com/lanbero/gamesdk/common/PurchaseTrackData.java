/*
 * Public mutable fields grouping a content type, name, id, number and amount.
 */
package com.lanbero.gamesdk.common;

public class PurchaseTrackData {
    public String contentType;

    public String contentName;

    public String contentID;

    public int contentNumber;

    public int amount;
}
