package app.core.im.main.util;

import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.util.BindType;

/**
 * Activation state of the account: 2 while no phone number or email is bound, else 1.
 */
public class ActivationHelper {

    public static int getActivationState() {
        return DtAppInfo.getInstance().getBindType() == BindType.UNBIND ? 2 : 1;
    }
}
