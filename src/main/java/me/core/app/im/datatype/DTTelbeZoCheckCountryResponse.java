package me.core.app.im.datatype;

import java.util.ArrayList;

import me.core.app.im.telbezo.TelbeZoPromotion;
import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTTelbeZoCheckCountryResponse extends DTRestCallBase {
	public ArrayList<TelbeZoPromotion> promotionList;
}
