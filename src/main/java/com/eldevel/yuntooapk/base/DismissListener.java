/*
 * Callback interface with a single no-argument onDismiss method for implementers.
 */
package com.eldevel.yuntooapk.base;

public interface DismissListener {
    void onDismiss();
}
