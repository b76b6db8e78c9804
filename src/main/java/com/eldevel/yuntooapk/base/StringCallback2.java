/*
 * Callback that receives a single string result through onValue.
 */
package com.eldevel.yuntooapk.base;

public interface StringCallback2 {
    void onValue(String result);
}
