/*
 * Callback with no arguments, called when a selected or checked state changes.
 */
package xyz.belnenix.cloudpos.pub.interfaces;

/**
 * 选中状态改变Listener
 */
public interface OnSelectedCheckedChangeListener {

    void onChanged();
}
