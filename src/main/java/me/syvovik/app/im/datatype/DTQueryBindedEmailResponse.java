package me.syvovik.app.im.datatype;

import java.util.ArrayList;

public class DTQueryBindedEmailResponse extends DTRestCallBase {
	public ArrayList<String> aRawEmails;

	@Override
	public String toString() {
		return super.toString() + " aRawEmails=" + aRawEmails;
	}
}
