package me.syvovik.app.im.datatype;

import java.util.ArrayList;

public class DTQueryRegistedPhoneNumberResponse extends DTRestCallBase {
	public ArrayList<String> aRawWholePhoneNumbers;

	@Override
	public String toString() {
		return super.toString() + " aRawWholePhoneNumbers=" + aRawWholePhoneNumbers;
	}
}
