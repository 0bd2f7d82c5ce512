package me.syvovik.app.im.datatype;

/**
 * A rest call sent through the common channel: the API name and its url-encoded parameters.
 */
public class DTCommonRestCallCmd extends DTRestCallBase {
	public String apiName;
	public String apiParams;
	public boolean bNeedLogin = true;
	public int nUserCountryCode;
	public long userId;

	public String getApiName() {
		return apiName;
	}

	public void setApiName(String apiName) {
		this.apiName = apiName;
	}

	public String getApiParams() {
		return apiParams;
	}

	public void setApiParams(String apiParams) {
		this.apiParams = apiParams;
	}

	public void setbNeedLogin(boolean bNeedLogin) {
		this.bNeedLogin = bNeedLogin;
	}

	public void setnUserCountryCode(int nUserCountryCode) {
		this.nUserCountryCode = nUserCountryCode;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	@Override
	public String toString() {
		return super.toString() + " apiName=" + apiName + " apiParams=" + apiParams + " bNeedLogin=" + bNeedLogin
				+ " nUserCountryCode=" + nUserCountryCode + " userId=" + userId;
	}
}
