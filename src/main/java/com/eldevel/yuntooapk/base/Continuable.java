package com.eldevel.yuntooapk.base;

import java.util.Map;

/**
 * 无返回值回调
 *
 */

public interface Continuable {
    /**
     * params may be null; BaseActivity passes null when back is pressed.
     */
    void continueRunnable(Map<String, String> params); // execute the pending callback
}
