package me.core.app.im.datatype;

import me.syvovik.app.im.entity.HilightType;

/**
 * A row of the country picker: name, calling code and search highlights.
 */
public class DTCountryCode implements Cloneable {
	public String countryName;
	public String countryCode;
	public boolean isG20;
	public HilightType hilightType;

	@Override
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}
}
