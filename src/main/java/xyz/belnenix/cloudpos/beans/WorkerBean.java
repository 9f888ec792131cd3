/*
 * Read-only clerk record with an id, a real name and a login. Serializable, so it can travel in an
 * Intent extra or Bundle.
 */
package xyz.belnenix.cloudpos.beans;

import java.io.Serializable;

/**
 * A clerk of the shop (Master/MasterList).
 */
public class WorkerBean implements Serializable {
    private String id;
    private String user_realname;
    private String user_login;

    public String getId() {
        return id;
    }

    public String getUser_realname() {
        return user_realname;
    }

    public String getUser_login() {
        return user_login;
    }
}
