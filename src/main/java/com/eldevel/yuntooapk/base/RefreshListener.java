/*
 * Callback with one no-argument method; BaseFragment keeps one in its listener field.
 */
package com.eldevel.yuntooapk.base;

/**
 * 刷新操作接口
 */
public interface RefreshListener {
    void onRefresh();
}
