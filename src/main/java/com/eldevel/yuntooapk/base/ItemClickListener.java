/*
 * Generic callback that receives a view and an item of type T.
 */
package com.eldevel.yuntooapk.base;

import android.view.View;

/**
 * 条目点击事件接口
 */
public interface ItemClickListener<T> {
    void onItemClick(View view, T o);
}
