package xyz.belnenix.cloudposlib.db;

import android.content.Context;
import android.text.TextUtils;

import java.util.List;

import xyz.belnenix.cloudposlib.db.bean.MapBean;
import xyz.belnenix.cloudposlib.db.dao.MapTableDao;

/**
 * Persistent key/value settings on top of MapTableDao. Every value is written as a string and read
 * back either raw or parsed into a number or boolean. A caller-supplied default is returned when
 * the key has no stored value. getInstance hands out one shared instance, built from the first
 * Context it receives.
 */
public class DataSetting {
    private MapTableDao mapTabDao;

    private static DataSetting mDataSetting;

    /**
     * Double-checked lock: the outer test skips locking once the instance exists, and the inner
     * test stops two threads that both saw null from each building one. Context arguments on later
     * calls are ignored.
     */
    public static  DataSetting getInstance(Context mContext) {
        if (mDataSetting == null)
            synchronized (DataSetting.class) {
                if (mDataSetting == null)
                    mDataSetting = new DataSetting(mContext);
            }
        return mDataSetting;
    }

    public DataSetting(Context mContext) {
        this.mapTabDao = MapTableDao.getInstance(mContext);
    }

    private void setString(String key, String value) {
        // String.valueOf on a null String yields the text "null", so that text is stored;
        // setValue, by contrast, passes null through unchanged.
        mapTabDao.setMap(key, String.valueOf(value));
    }

    private void setInt(String key, int value) {
        mapTabDao.setMap(key, String.valueOf(value));
    }

    private void setLong(String key, long value) {
        mapTabDao.setMap(key, String.valueOf(value));
    }

    private void setDouble(String key, double value) {
        mapTabDao.setMap(key, String.valueOf(value));
    }

    private void setFloat(String key, float value) {
        mapTabDao.setMap(key, String.valueOf(value));
    }

    private void setBoolean(String key, boolean value) {
        mapTabDao.setMap(key, String.valueOf(value));
    }

    private String getString(String key, String defalt) {
        String value = mapTabDao.getMap(key);
        if (value != null)
            return value;
        return defalt;
    }

    private int getInt(String key, int defalt) {
        String value = mapTabDao.getMap(key);
        if (value != null)
            return Integer.parseInt(value);
        return defalt;
    }

    private long getLong(String key, long defalt) {
        String value = mapTabDao.getMap(key);
        if (value != null)
            return Long.parseLong(value);
        return defalt;
    }

    private float getFloat(String key, float defalt) {
        String value = mapTabDao.getMap(key);
        if (value != null)
            return Float.parseFloat(value);
        return defalt;
    }

    private double getDouble(String key, double defalt) {
        String value = mapTabDao.getMap(key);
        if (value != null)
            return Double.parseDouble(value);
        return defalt;
    }

    private boolean getBoolean(String key, boolean defalt) {
        String value = mapTabDao.getMap(key);
        if (value != null)
            return Boolean.parseBoolean(value);
        return defalt;
    }

    /**
     * 设置KEY对应Value
     *
     * @param key
     * @param value
     */
    public void setValue(String key, String value) {
        // A null or empty key is dropped silently; getValue and deleteValue have no such check.
        if (TextUtils.isEmpty(key))
            return;
        mapTabDao.setMap(key, value);
    }

    /**
     * 获取KEY对应Value
     *
     * @param key
     * @param defalt
     * @return
     */
    public String getValue(String key, String defalt) {
        String value = mapTabDao.getMap(key);
        if (value != null)
            return value;
        return defalt;
    }

    /**
     * 根据Key删除数据
     *
     * @param key
     * @return
     */
    public long deleteValue(String key) {
        return mapTabDao.deleteMap(key);
    }

    /**
     * getAll
     *
     * @return
     */
    public List<MapBean> getAll() {
        return mapTabDao.getAllData();
    }

}
