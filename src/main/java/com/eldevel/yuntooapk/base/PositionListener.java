/*
 * Callback that receives an integer index through onPositionChanged.
 */
package com.eldevel.yuntooapk.base;

/**
 * Position 变化回调方法
 *
 */
public interface PositionListener {
    void onPositionChanged(int index);
}
