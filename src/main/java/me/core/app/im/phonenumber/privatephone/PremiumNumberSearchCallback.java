/*
 * A single-method callback that receives an area code to start a search.
 */
package me.core.app.im.phonenumber.privatephone;

public interface PremiumNumberSearchCallback {

  void startSearchPremiumNumber(String areaCode);
}
