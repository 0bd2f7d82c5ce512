/*
 * Decoder for calls whose reply carries nothing to read: it holds a plain DTRestCallBase, and both
 * hooks do nothing.
 */
package me.core.app.im.restcall;

import me.syvovik.app.im.datatype.DTRestCallBase;

import org.json.JSONObject;

public class EmptyResponseDecoder
  extends RestCallDecoder
{
  public EmptyResponseDecoder(String s, int i)
  {
    super(s, i);
    this.mRestCallResponse = new DTRestCallBase();
  }
  
  @Override
  public void decodeResponseData(JSONObject object) {}
  
  @Override
  public void onRestCallResponse() {}
}
