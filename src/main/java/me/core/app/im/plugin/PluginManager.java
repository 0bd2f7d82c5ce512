package me.core.app.im.plugin;

import me.core.app.im.adinterface.ADCom;
import me.core.app.im.braintree.IBraintree;
import me.core.app.im.plugin.braintree.BraintreeImpl;
import me.core.app.im.util.DtUtil;
import me.core.app.im.util.ToolsForCountryCode;

/** Creates the optional components (ad networks, card data collector). */
public class PluginManager {
	private static final PluginManager sInstance = new PluginManager();

	public static PluginManager getInstance() {
		return sInstance;
	}

	/** No ad network component is bundled, so callers go on without one. */
	public ADCom createADComByType(int type) {
		return null;
	}

	public IBraintree createBraintree() {
		return new BraintreeImpl();
	}

	/** ISO code of the country the ads are chosen for. */
	public String getAdCountryCode() {
		return ToolsForCountryCode.GetIsoCodeForCountryCode(String.valueOf(DtUtil.getADCountryCode()));
	}
}
