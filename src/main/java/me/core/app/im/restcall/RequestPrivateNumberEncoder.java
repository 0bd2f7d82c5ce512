/*
 * Builds the private number request from a DTRequestPrivateNumberCmd, with command tag 607 and the
 * API name /pstn/share/requestPrivateNumber. countryCode, providerList, isoCountryCode,
 * clientversion, supportCA, useStateCity, apiVersion and forceCheckNearByType are always sent.
 * areaCode, npanxx, nearByAreaCode, state and city are sent only when set.
 */
package me.core.app.im.restcall;

import me.core.app.im.datatype.DTRequestPrivateNumberCmd;
import me.core.app.im.manager.AccountManager2;
import me.core.app.im.manager.DtAppInfo;
import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;
import me.syvovik.app.im.log.TZLog;

import org.apache.commons.lang.StringUtils;

public class RequestPrivateNumberEncoder extends RestCallEncoder {

	public RequestPrivateNumberEncoder(DTRestCallBase restCallCmd) {
		super(restCallCmd);
	}

	@Override
	public DTCommonRestCallCmd encode() {
		DTCommonRestCallCmd commonRestCallCmd = super.encode();
		commonRestCallCmd.setCommandTag(607);
		commonRestCallCmd.setApiName("/pstn/share/requestPrivateNumber");
		
		DTRequestPrivateNumberCmd requestPrivateNumberCmd = (DTRequestPrivateNumberCmd)getRestCallCmd();

		StringBuffer params = new StringBuffer();
		
		params.append("&countryCode=");
		params.append(requestPrivateNumberCmd.countryCode);
		
		// areaCode and npanxx are included only when positive, so 0 or a negative value omits the
		// key; areaCode 415 adds "&areaCode=415".
		if (requestPrivateNumberCmd.areaCode > 0) {
			params.append("&areaCode=");
			params.append(requestPrivateNumberCmd.areaCode);
		}
		
		if (requestPrivateNumberCmd.npanxx > 0) {
			params.append("&npanxx=");
			params.append(requestPrivateNumberCmd.npanxx);
		}
		
		// nearByAreaCode, state and city are added only when StringUtils.isEmpty returns false for their value.
		if(!StringUtils.isEmpty(requestPrivateNumberCmd.getNearByAreaCode())){
			params.append("&nearByAreaCode=");
			params.append(requestPrivateNumberCmd.getNearByAreaCode());
		}
		
		params.append("&providerList=");
		params.append(requestPrivateNumberCmd.getProviderIdList());
		params.append("&isoCountryCode=");
		params.append(requestPrivateNumberCmd.isoCountryCode);
		final AccountManager2 dtAppInfo = DtAppInfo.getInstance();
		// clientversion is taken from getInviteUrl on the app info singleton, with each "-"
		// replaced by "."; "1-2-3" becomes "1.2.3", and null becomes an empty value.
		String clientversion = dtAppInfo.getInviteUrl();
		if(clientversion != null){
			clientversion = clientversion.replaceAll("-",".");
		}else{
			clientversion = "";
		}
		params.append("&clientversion=");
		params.append(clientversion);
		params.append("&supportCA=");
		// The boolean is sent as 1 or 0 rather than as true or false.
		params.append(requestPrivateNumberCmd.supportCA ? 1 : 0);
		
		if (!StringUtils.isEmpty(requestPrivateNumberCmd.state)) {
		    params.append("&state=");
		    // state and city are upper-cased with the default locale before sending, so "ca" goes
		    // out as "CA".
		    params.append(requestPrivateNumberCmd.state.toUpperCase());
		}
		if (!StringUtils.isEmpty(requestPrivateNumberCmd.city)) {
		    params.append("&city=");
		    params.append(requestPrivateNumberCmd.city.toUpperCase());
		}
        params.append("&useStateCity=");
        params.append(requestPrivateNumberCmd.useStateCity);
        // apiVersion is fixed at 2, regardless of the command.
        params.append("&apiVersion=2");
        params.append("&forceCheckNearByType=");
        params.append(requestPrivateNumberCmd.forceCheckNearByType);

		commonRestCallCmd.setApiParams(params.toString());
		TZLog.d(RequestPrivateNumberEncoder.class.getSimpleName(), "encode info:" + params.toString());
		return commonRestCallCmd;
	}
}
