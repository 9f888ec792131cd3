/*
 * Holds one message record. isread is the only field with a setter, so it is the one value client
 * code can change after the object is filled. Serializable lets the whole record go into an Intent
 * or Bundle.
 */
package xyz.belnenix.cloudpos.beans;

import java.io.Serializable;

/**
 * A message from the shop's manager (Shop/myMessage, Shop/myMsgDetail); isread 2 = unread.
 */
public class MsgListBean implements Serializable {
    private String id;
    private String title;
    private String content;
    private String ctime;
    private String time;
    private String pic;
    /**
     * setIsread changes only this in-memory object. An unset value reads as 0, which differs from
     * the unread code 2.
     */
    private int isread;
    private String manager;
    private String manager_bank;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getCtime() {
        return ctime;
    }

    public String getTime() {
        return time;
    }

    public String getPic() {
        return pic;
    }

    public int getIsread() {
        return isread;
    }

    public void setIsread(int isread) {
        this.isread = isread;
    }

    public String getManager() {
        return manager;
    }

    public String getManager_bank() {
        return manager_bank;
    }
}
