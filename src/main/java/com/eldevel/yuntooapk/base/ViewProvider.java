/*
 * Declares one method through which an implementer hands out a View.
 */
package com.eldevel.yuntooapk.base;

import android.view.View;

public interface ViewProvider {
    View getView();
}
