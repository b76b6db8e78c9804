/*
 * Unit of work with a single no-argument, no-result execute method.
 */
package com.eldevel.yuntooapk.base;

/*** 执行任务*/
public interface Task {
    void execute();

}
