/*
 * Request parameter base holding two strings, Mod and Act, with getters, setters and a toString;
 * with Mod "a" and Act "b" it prints Network{Mod='a', Act='b'}.
 */
package xyz.belnenix.cloudposlib.beans;

/**
 * 类NetworkBean作用：
 * 网络请求参数 基类
 */
public class NetworkBean {
    private String Mod;
    private String Act;

    public String getMod() {
        return Mod;
    }

    public void setMod(String mod) {
        Mod = mod;
    }

    public String getAct() {
        return Act;
    }

    public void setAct(String act) {
        Act = act;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("Network{");
        sb.append("Mod='").append(Mod).append('\'');
        sb.append(", Act='").append(Act).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
