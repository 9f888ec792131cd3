package xyz.belnenix.cloudpos.adapters;

/**
 * Data source for a wheel picker, which gives the text at each index, the number of items and the
 * longest item length.
 */
public interface WheelAdapter {

	/**
	 * 得到 index 的值
	 */
    public String getItem(int index);
    
    /**
     * 项目的数量
     */
    public int getItemsCount();
    
    /**
     * 最大的长度
     */
    public int getMaximumLength();
}
