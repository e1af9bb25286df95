/*
 * Plain data holder for one entry of the chat list, with a getter and setter for each field.
 * isGroup decides whether the adapter and fragment show and pass on the group fields or the
 * other-side fields.
 */
package com.school.pits_jaww.pitschool.Chats_Packege;

public class MyChat {
    private String chatId;
    private String sideBId;
    private String sideBName;
    private String materialId;
    private String lastMsg;
    private String gid;
    private String gname;
    /**
     * Set only through the full constructor or setFromUser.
     */
    private String fromUser;
    /**
     * True selects gname and gid for display and navigation; false selects sideBName, sideBId and
     * chatId.
     */
    private boolean isGroup;

    /**
     * Full constructor, including the sending user.
     */
    public MyChat(String chatId, String sideBId, String sideBName, String materialId, String lastMsg, String gid, String gname, String fromUser, boolean isGroup) {
        this.chatId = chatId;
        this.sideBId = sideBId;
        this.sideBName = sideBName;
        this.materialId = materialId;
        this.lastMsg = lastMsg;
        this.gid = gid;
        this.gname = gname;
        this.fromUser = fromUser;
        this.isGroup = isGroup;
    }

    /**
     * Takes materialId as the second argument, where the other constructor takes it fourth, so
     * positional arguments must follow this order; fromUser stays null.
     */
    public MyChat(String chatId, String materialId, String sideBId, String sideBName, String lastMsg, String gid, String gname, boolean isGroup) {
        this.chatId = chatId;
        this.sideBId = sideBId;
        this.sideBName = sideBName;
        this.lastMsg = lastMsg;
        this.gid = gid;
        this.materialId = materialId;
        this.gname = gname;
        this.isGroup = isGroup;
    }

    public String getChatId() {
        return chatId;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public String getSideBId() {
        return sideBId;
    }

    public void setSideBId(String sideBId) {
        this.sideBId = sideBId;
    }

    public String getSideBName() {
        return sideBName;
    }

    public void setSideBName(String sideBName) {
        this.sideBName = sideBName;
    }

    public String getMaterialId() {
        return materialId;
    }

    public void setMaterialId(String materialId) {
        this.materialId = materialId;
    }

    public String getLastMsg() {
        return lastMsg;
    }

    public void setLastMsg(String lastMsg) {
        this.lastMsg = lastMsg;
    }

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public String getGname() {
        return gname;
    }

    public void setGname(String gname) {
        this.gname = gname;
    }

    public String getFromUser() {
        return fromUser;
    }

    public void setFromUser(String fromUser) {
        this.fromUser = fromUser;
    }

    public boolean isGroup() {
        return isGroup;
    }

    public void setGroup(boolean group) {
        isGroup = group;
    }


}
