/*
 * Encodes the searchAdReport request with tag 1007, marks it as not needing login and gives it the
 * country code from DTSystemContext. The parameter string starts with app-wide values (OS type,
 * package name and the device id from TpClient). It then adds the SearchAdReportCmd fields, two of
 * them only when set.
 */
package me.core.app.im.restcall;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import me.core.app.im.datatype.SearchAdReportCmd;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.restcall.RestCallEncoder;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.DTSystemContext;
import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;
import me.syvovik.app.im.log.TZLog;

public class SearchAdReportEncoder
  extends RestCallEncoder
{
  public SearchAdReportEncoder(DTRestCallBase base)
  {
    super(base);
  }
  
  @Override
  public DTCommonRestCallCmd encode()
  {
    DTCommonRestCallCmd cmd = super.encode();
    cmd.setCommandTag(1007);
    cmd.setApiName("searchAdReport");
    cmd.setbNeedLogin(false);
    cmd.setnUserCountryCode(DTSystemContext.getCountryCode());
    SearchAdReportCmd restCallCmd = (SearchAdReportCmd)getRestCallCmd();
    StringBuffer buffer = new StringBuffer();
    // Unlike most encoders here, the string has no leading &, so it begins with osType=And.
    buffer.append("osType=");
    buffer.append("And");
    buffer.append("&appId=");
    buffer.append(DTApplication.getInstance().getPackageName());
    buffer.append("&deviceId=");
    buffer.append(TpClient.getInstance().getDeviceId());
    buffer.append("&reportType=");
    buffer.append(restCallCmd.reportType);
    try
    {
      buffer.append("&reportContent=");
      // reportContent is URL-encoded as UTF-8 by URLEncoder, so spaces become + rather than %20.
      buffer.append(URLEncoder.encode(restCallCmd.reportContent, "UTF-8"));
    }
    catch (UnsupportedEncodingException e)
    {
      e.printStackTrace();
    }
    buffer.append("&sourceType=");
    buffer.append(restCallCmd.sourceType);
    // userId is sent only when StringUtils.isEmpty returns false for it.
    if (!org.apache.commons.lang.StringUtils.isEmpty(restCallCmd.userId))
    {
      buffer.append("&userId=");
      buffer.append(restCallCmd.userId);
    }
    // An activateType of 0 means the field is not sent; for example, 2 adds &activateType=2.
    if (restCallCmd.activateType != 0)
    {
      buffer.append("&activateType=");
      buffer.append(restCallCmd.activateType);
    }
    TZLog.d("SearchAdReportEncoder", "AdReport, params=" + buffer.toString());
    cmd.setApiParams(buffer.toString());
    return cmd;
  }
}
