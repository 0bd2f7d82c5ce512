/*
 * Callback that receives the id of the view that was tapped.
 */
package com.lzy.imagepicker.listener;

public interface OnClickDo {
    void onClick(int viewId);
}
