/*
 * Keeps one shared DTPerformAction together with a stored view width and height. It answers type
 * checks on the action's JS data and sizes a box from the width. performAction recreates the
 * action if it has been cleared before delegating to it.
 */
package app.hybrid;

import android.app.Activity;
import android.text.TextUtils;

import handlers.CallBackFunction;

import me.core.app.im.mvp.modules.webactivity.eventdt.data.DTPerformAction;
import me.core.app.im.util.ScreenUtils;
import me.dt.fasthybrid.data.BasePerformAction;
import me.dt.fasthybrid.data.js.JSToClientData;

public class PerformActionWrapper {
    public DTPerformAction action = new DTPerformAction();
    public double width;
    public double height;
    public PerformActionWrapper(){}

    public abstract static class InstanceHolder {
        public final static PerformActionWrapper instance = new PerformActionWrapper();
    }

    public static PerformActionWrapper getInstance(){
        return InstanceHolder.instance;
    }

    /**
     * Prefix match, so "50" and "5012" both count but "5600" does not; a null or empty type gives
     * false.
     */
    public boolean isType50() {
        String type = getActionType();
        if (TextUtils.isEmpty(type)) {
            return false;
        }
        return type.startsWith("50");
    }

    public String getActionType() {
        if (action != null && action.getJsToClientData() != null) {
            return action.getJsToClientData().type;
        }
        return null;
    }

    public JSToClientData getJsToClientData() {
        if (action == null) {
            return null;
        }
        return action.getJsToClientData();
    }
    /**
     * Exact match on "5600"; a null or empty type gives false.
     */
    public boolean isType5600() {
        String type = getActionType();
        if (TextUtils.isEmpty(type)) {
            return false;
        }
        return type.equals("5600");
    }

    public boolean performAction(Activity activity, String actionUrl) {
        return performAction(activity, actionUrl, null, null);
    }

    public boolean performAction(Activity activity, String actionUrl, CallBackFunction callBackFunction, BasePerformAction.OnPerformAppActionListener actionListener) {
        if (action == null) {
            action = new DTPerformAction();
        }
        return action.performAction(activity, actionUrl, callBackFunction, actionListener);
    }

    /**
     * Takes the width less 20 dp on each side, with the height at 295/315 of that width, both
     * truncated to int. Example: if 20 dp converts to 60 px and the width is 1080, the result is
     * {960, 899}. The width must be set first, because at 0 the result is negative.
     */
    public int[] calculateSize() {
        int[] size = new int[2];
        size[0] = (int) (width - ScreenUtils.convertDip2Px(20.0F) * 2);
        size[1] = (int) (size[0] * 295 / 315.0);
        return size;
    }

    public void setWidth(double width) {
        this.width = width;
    }

    public void setHeight(double height) {
        this.height = height;
    }

    public double getHeight() {
        return height;
    }

    public double getWidth() {
        return width;
    }
}
