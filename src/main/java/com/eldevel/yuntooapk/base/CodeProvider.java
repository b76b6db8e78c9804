/*
 * Declares one method through which an implementer supplies an integer value.
 */
package com.eldevel.yuntooapk.base;

public interface CodeProvider {
    int getValue();
}
