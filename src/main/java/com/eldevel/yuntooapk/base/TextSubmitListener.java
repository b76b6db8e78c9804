/*
 * Callback that receives a submitted text string through onTextSubmit.
 */
package com.eldevel.yuntooapk.base;

/**
 * 提交文本框中文字的接口
 *
 */
public interface TextSubmitListener {
    void onTextSubmit(String text);
}
