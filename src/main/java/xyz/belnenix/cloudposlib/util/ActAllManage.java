/*
 * Keeps a static, process-wide map from name to Activity so registered screens can be finished
 * together; adding under a name already present replaces the earlier Activity without finishing
 * it.
 */
package xyz.belnenix.cloudposlib.util;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class ActAllManage {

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
        // Clearing after the loop drops the references to the finished Activities.
        map.clear();
    }

    public static void clear() {
        map.clear();
    }

}
