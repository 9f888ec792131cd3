/*
 * Serializable push message with a title, a description and a nested custom_content block;
 * CustomContent is a non-static inner class, so each instance holds a reference to its enclosing
 * PushMsg.
 */
package xyz.belnenix.cloudposlib.beans;

import java.io.Serializable;

/**
 * 类PushMsg作用：
 * 消息推送bean
 */
public class PushMsg implements Serializable {

    public String title;
    public String description;

    public CustomContent custom_content;

    public class CustomContent implements Serializable {
        public int badge;
        public String id;
        public String shopid;
        public String shopname;
        public String type;
        public String uid;
        public String username;
    }

}
