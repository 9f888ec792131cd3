package xyz.belnenix.cloudposlib.beans;

/**
 * 类PushBean作用：
 * 消息推送 自定义bean
 */
public class PushBean {

    public String id;// 商铺编号

    public String uid;// 用户uid

    public String shopname;// 商铺名称

    public int badge;// 消息序号

    public int type;// 消息类型
}
