/*
 * Builds the common reward request by appending query pairs onto the base command from the
 * superclass; it uses command tag 2001 and the API name glb/v1/commonreward. Values come from the
 * New3CommonRewardCmd given to the constructor and from device values in DtUtil and
 * DTSystemContext. Two test pairs are added only while mock ad testing is active.
 */
package me.core.app.im.restcall;

import me.core.app.im.datatype.New3CommonRewardCmd;
import me.core.app.im.mvp.test.MockAdTestConfig;
import me.core.app.im.util.DTSystemContext;
import me.core.app.im.util.DtUtil;
import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;

public class CommonRewardEncoder extends RestCallEncoder {
    public CommonRewardEncoder(DTRestCallBase restCallCmd) {
        super(restCallCmd);
    }

    @Override
    public DTCommonRestCallCmd encode() {
        DTCommonRestCallCmd commonRestCallCmd = super.encode();
        commonRestCallCmd.setCommandTag(2001);
        commonRestCallCmd.setApiName("glb/v1/commonreward");
        // The cast needs the constructor to have received a New3CommonRewardCmd; any other
        // DTRestCallBase throws ClassCastException here.
        New3CommonRewardCmd commonRewardCmd = (New3CommonRewardCmd) getRestCallCmd();

        StringBuffer sb = new StringBuffer();

        // common info
        sb.append("&type=");
        // Each pair begins with "&", so the finished string also starts with one; a type of 3 and
        // an isreward of 1 would begin "&type=3&isreward=1".
        sb.append(commonRewardCmd.type);
        sb.append("&isreward=");
        sb.append(commonRewardCmd.isreward);
        sb.append("&entrance=");
        sb.append(commonRewardCmd.entrance);
        sb.append("&isocc=");
        sb.append(DtUtil.getRealCountryIso());
        sb.append("&adtype=");
        sb.append(commonRewardCmd.adtype);
        sb.append("&zone=");
        sb.append(DTSystemContext.getTimeZone());
        sb.append("&clientInfo=");
        sb.append(DTSystemContext.getClientInfo());

        // for isShowLottery feature
        sb.append("&isshowlottery=");
        sb.append(commonRewardCmd.isshowlottery);

        // current version of app
        sb.append("&clientVersion=");
        sb.append(DtUtil.getAppVersionName());

        // mock setting
        if (MockAdTestConfig.getInstance().isMockActive()) {
            // We will not send the attribute if it is not in mock mode.
            sb.append("&testgetreward=");            // param to test get reward
            sb.append(commonRewardCmd.testgetreward);
            sb.append("&testgetcredt=");             // param to test get credit
            sb.append(commonRewardCmd.testgetcredt);
        }

        commonRestCallCmd.setApiParams(sb.toString());
        return commonRestCallCmd;
    }
}
