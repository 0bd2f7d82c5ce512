package me.core.app.im.datatype;

import java.io.Serializable;

import me.syvovik.app.im.datatype.DTVirtualProduct;

/**
 * A credit card as entered by the user, with the product it pays for. mExpiration holds
 * {month, year}.
 */
public class CreditCardInfo implements Serializable {
	public String mCardNumber;
	public String mCvvCvc;
	public String[] mExpiration;
	public String mCardholderName;
	public String mCardholderAddress;
	public String mPostCode;
	public String mCountry;
	public String mCardType;
	public String cardVerifyTime;
	public DTVirtualProduct productItem;

	public String getCardNumber() {
		return mCardNumber;
	}

	public void setCardNumber(String cardNumber) {
		mCardNumber = cardNumber;
	}

	public void setCvvCvc(String cvvCvc) {
		mCvvCvc = cvvCvc;
	}

	public String[] getExpiration() {
		return mExpiration;
	}

	public void setExpiration(String[] expiration) {
		mExpiration = expiration;
	}

	public String getCardholderName() {
		return mCardholderName;
	}

	public void setCardholderName(String cardholderName) {
		mCardholderName = cardholderName;
	}

	public String getCardholderAddress() {
		return mCardholderAddress;
	}

	public String getPostCode() {
		return mPostCode;
	}

	public void setPostCode(String postCode) {
		mPostCode = postCode;
	}

	public String getCountry() {
		return mCountry;
	}

	public void setCountry(String country) {
		mCountry = country;
	}

	public void setCardType(String cardType) {
		mCardType = cardType;
	}
}
