/*
 * Adds a string-to-string Content map to the inherited Mod and Act strings; the setter stores the
 * given map itself.
 */
package xyz.belnenix.cloudposlib.beans;

import java.util.Map;

/**
 * 类RequestBean作用：
 * 网络请求参数
 */
public class RequestBean extends NetworkBean {
    private Map<String, String> Content;

    public Map<String, String> getContent() {
        return Content;
    }

    public void setContent(Map<String, String> content) {
        Content = content;
    }
}
