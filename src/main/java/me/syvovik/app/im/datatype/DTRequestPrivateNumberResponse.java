package me.syvovik.app.im.datatype;

import java.util.ArrayList;

public class DTRequestPrivateNumberResponse extends DTRestCallBase {
	public int freeChance;
	public ArrayList<PrivatePhoneInfoCanApply> phones;

	@Override
	public String toString() {
		return super.toString() + " freeChance=" + freeChance + " phones=" + phones;
	}
}
