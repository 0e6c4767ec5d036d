/*
 * Holds three strings that are filled one setter at a time; nothing here reads them back, and each
 * stays null until its setter runs.
 */
package com.mibevel.Models;

/** A push message: its text and who sent it. */
public class FirebaseMessageModel {
    private String text;
    private String senderDeviceId;
    private String senderName;

    public void setText(String text) {
        this.text = text;
    }

    public void setSenderDeviceId(String senderDeviceId) {
        this.senderDeviceId = senderDeviceId;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }
}
