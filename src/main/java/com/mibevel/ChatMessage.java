/*
 * Apart from messages, the seven fields are filled once by the constructor and never changed, so a
 * row's kind, key and read state stay as they were built.
 */
package com.mibevel;

/**
 * One row of a conversation. viewType picks the row: 1 sent text, 2 sent image, 3 received text,
 * 4 received image, 5 sent video, 6 received video.
 */
public class ChatMessage {
    private String messages;
    private String times;
    private String type;
    private int viewType;
    private String key;
    private String mobiles;
    /**
     * This is kept as a string: a sent message is stored with "0", and "1" once the other side has
     * read it, which turns the sent tick green.
     */
    private String readstatus;

    public ChatMessage(String messages, String times, String type, int viewType, String key, String mobiles, String readstatus) {
        this.messages = messages;
        this.times = times;
        this.type = type;
        this.viewType = viewType;
        this.key = key;
        this.mobiles = mobiles;
        this.readstatus = readstatus;
    }

    public String getMessages() {
        return messages;
    }

    public void setMessages(String messages) {
        this.messages = messages;
    }

    public String getTimes() {
        return times;
    }

    public int getViewType() {
        return viewType;
    }

    public String getKey() {
        return key;
    }

    public String getReadstatus() {
        return readstatus;
    }
}
