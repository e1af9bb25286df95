/*
 * Holds one chat message as plain strings, all filled once by the constructor; only the delivery
 * state can change afterwards.
 */
package com.school.pits_jaww.pitschool.Chats_Packege;

/**
 * One chat message. sent is "1" sent, "2" sending, anything else failed.
 */
public class ChatMessage {
    /**
     * msgId, fromId, toName and toId are stored but have no getter here, so they cannot be read
     * back from this object.
     */
    private String msgId;
    private String text;
    private String fromName;
    private String fromId;
    private String fromUserId;
    private String toName;
    private String toId;
    private String sendTime;
    private String seenTime;
    private String sent;
    private String image;

    public ChatMessage(String msgId, String text, String fromName, String fromId, String fromUserId, String toName,
                       String toId, String sendTime, String seenTime, String sent, String image) {
        this.msgId = msgId;
        this.text = text;
        this.fromName = fromName;
        this.fromId = fromId;
        this.fromUserId = fromUserId;
        this.toName = toName;
        this.toId = toId;
        this.sendTime = sendTime;
        this.seenTime = seenTime;
        this.sent = sent;
        this.image = image;
    }

    public String getText() {
        return text;
    }

    public String getFromName() {
        return fromName;
    }

    public String getFromUserId() {
        return fromUserId;
    }

    public String getSendTime() {
        return sendTime;
    }

    public String getSeenTime() {
        return seenTime;
    }

    public String getSent() {
        return sent;
    }

    /**
     * The only mutator, so a message's delivery state can move between the "1", "2" and failed
     * codes while every other field stays as constructed.
     */
    public void setSent(String sent) {
        this.sent = sent;
    }

    public String getImage() {
        return image;
    }
}
