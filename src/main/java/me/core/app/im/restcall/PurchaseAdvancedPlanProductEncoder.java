/*
 * Builds the billing/product/buy command with tag 103 from a DTPurchaseAdvancedPlanProductCmd,
 * sending the product ID and type.
 */
package me.core.app.im.restcall;

import me.core.app.im.datatype.DTPurchaseAdvancedPlanProductCmd;
import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;
import me.core.app.im.restcall.RestCallEncoder;

public class PurchaseAdvancedPlanProductEncoder extends RestCallEncoder {

    public PurchaseAdvancedPlanProductEncoder(final DTRestCallBase restCallBase) {
        super(restCallBase);
    }

    @Override
    public DTCommonRestCallCmd encode() {
        DTCommonRestCallCmd commonRestCallCmd = super.encode();
        commonRestCallCmd.setCommandTag(103);
        commonRestCallCmd.setApiName("billing/product/buy");

        // The cast requires the wrapped command to be a DTPurchaseAdvancedPlanProductCmd, or it
        // throws ClassCastException.
        DTPurchaseAdvancedPlanProductCmd subCmd = (DTPurchaseAdvancedPlanProductCmd)getRestCallCmd();

        StringBuffer sb = new StringBuffer();
        sb.append("&productId=");
        sb.append(subCmd.productId);
        // The productType field goes out under the key "type"; product "p1" of type 2 gives
        // "&productId=p1&type=2".
        sb.append("&type=");
        sb.append(subCmd.productType);
        commonRestCallCmd.setApiParams(sb.toString());
        return commonRestCallCmd;
    }
}
