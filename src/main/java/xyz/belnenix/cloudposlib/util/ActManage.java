/*
 * Holds a second static name-to-Activity registry, separate from the one in ActAllManage, whose
 * entries can be finished all at once or merely forgotten.
 */
package xyz.belnenix.cloudposlib.util;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class ActManage {

    public static Map<String, Activity> map = new HashMap<String, Activity>();

    // 添加Activity方法
    public static void add(String name, Activity activity) {
        map.put(name, activity);
    }

    // 遍历所有Activity并finish
    public static void deleteAll() {
        for (String key : map.keySet()) {
            Activity i = map.get(key);
            if (i != null) i.finish();
        }
        map.clear();
    }

    /**
     * Forgets every entry without finishing any Activity.
     */
    public static void clear() {
        map.clear();
    }

}
