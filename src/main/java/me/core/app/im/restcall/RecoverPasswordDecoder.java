/*
 * Decodes the recover password response into a DTRecoverPasswordResponse. onRestCallResponse hands
 * that object to TpClient.onRecoverPassword.
 */
package me.core.app.im.restcall;

import me.core.app.im.datatype.DTRecoverPasswordResponse;
import me.core.app.im.tpevent.TpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class RecoverPasswordDecoder extends RestCallDecoder {

	public RecoverPasswordDecoder(String tag, int commandTag)
	{
		super(tag, commandTag);
		mRestCallResponse = new DTRecoverPasswordResponse();
	}
	
	@Override
	public void decodeResponseData(JSONObject jsonObj)
	{
		DTRecoverPasswordResponse RestCallBase = (DTRecoverPasswordResponse)mRestCallResponse;
		try
		{
			// Both branches set Result. ErrCode and Reason are also read only when an error code
			// is already stored, and a missing key ends parsing with the exception printed.
			if(mRestCallResponse.getErrCode() == 0)
			{
				RestCallBase.setResult(jsonObj.getInt("Result"));
			}
			else
			{
				RestCallBase.setResult(jsonObj.getInt("Result"));
				RestCallBase.setErrorCode(jsonObj.getInt("ErrCode"));
				RestCallBase.setReason(jsonObj.getString("Reason"));
			}
			
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		return;
	}

	@Override
	public void onRestCallResponse()
	{
		TpClient.getInstance().onRecoverPassword((DTRecoverPasswordResponse)mRestCallResponse);
		return;
	}
	
	

}
