/*
 * Requests a dial-in number from the server through TpClient and reacts to the replies. A request
 * reply with command tag 0 keeps the first listed number in currentDialInNumber and chooses it at
 * once. A successful choose reply with tag 0 then saves that number to shared preferences. Replies
 * with tag 1 are posted on the default EventBus as DinListEvent or DinResultEvent for the screen.
 * The save reads currentDialInNumber, so a tag 0 choose reply only saves a number after a tag 0
 * request reply has set it.
 */
package app.contact2;

import java.util.ArrayList;
import java.util.Arrays;

import app.areacode.AreaCodeManager;
import app.stats.GaTracker;
import org.greenrobot.eventbus.EventBus;
import me.core.app.im.event.DinListEvent;
import me.core.app.im.event.DinResultEvent;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.PhoneNumberParser;
import me.core.app.im.util.SharedPreferencesUtil;
import me.syvovik.app.im.datatype.DTDialInNumberInfo;
import me.syvovik.app.im.datatype.DTRequestDialInNumberResponse;
import me.syvovik.app.im.datatype.DTRestCallBase;
import me.syvovik.app.im.log.TZLog;

abstract public class DialInNumberManager {

    /**
     * Set only by a tag 0 request reply with a nonempty list and read by saveCurrentDialInNumber;
     * it stays null until such a reply arrives.
     */
    public static DTDialInNumberInfo currentDialInNumber;
    
    /**
     *  Send request dial-in-number
     */ 
    public static void requestDialInNum0() {
        TZLog.d("DialInNumMgr", "requestDialInNum  0 is called ");
        // Proceeds only when isDisabled is true, there is no phone number and pending ad info
        // exists; any other combination returns without sending a request.
        if (!DtAppInfo.getInstance().isDisabled() || DtAppInfo.getInstance().hasPhoneNumber() || !DtAppInfo.getInstance().hasPendingAdInfo()) {
            return ;
        }
        TZLog.i("DialInNumMgr", "requestDialInNum0 has a main phone num " + DtAppInfo.getInstance().getPendingAdInfo());
        // Country and area code are read from getRingState and getPollIndex as they stand, and
        // both are sent as decimal strings.
        short countryCode = DtAppInfo.getInstance().getRingState();
        int areaCode = DtAppInfo.getInstance().getPollIndex();
        
        // An area code of 0 is reported as an exception event and replaced by the code parsed from
        // the pending ad info.
        if (areaCode==0){
            GaTracker.getInstance().sendRoutedEvent("exception_monitor", "local_dialin_areacode", DtAppInfo.getInstance().getPendingAdInfo(), 0L);
            areaCode = PhoneNumberParser.getAreaCodeByPhoneNumber(DtAppInfo.getInstance().getPendingAdInfo());
            TZLog.i("DialInNumMgr", "requestDialInNum0 parsedAreaCode = " + areaCode);
        }
        String state_name = AreaCodeManager.getInstance().getNeighborhoodAreaCode(areaCode);
        int logLevel = 0;
        TpClient.getInstance().requestDialInNumber(String.valueOf(countryCode), String.valueOf(areaCode), "", state_name, 0, logLevel);
        
        TZLog.i("DialInNumMgr", "requestDialInNum0 has send request, country: "  +String.valueOf(countryCode) + "--area:" + String.valueOf(areaCode));
    }
    
    /**
     *  Send request dial-in-number
     */ 
    public static void requestDialInNum1(String country_code, String area_code, String phone_number, String state_name, int isp) {
        TZLog.d("DialInNumMgr", "requestDialInNum1 is called");
        String local_phone_num = phone_number;
        // A null number or one shorter than six characters is sent as an empty string, so "12345"
        // is dropped while "123456" is kept.
        if (phone_number == null || phone_number.length() < 6) {
            local_phone_num = "";
        }
        
        // Only the exact string "0" triggers the fallback; the parsed int is turned back into a
        // string for the request.
        if ("0".equals(area_code)){
        	GaTracker.getInstance().sendRoutedEvent("exception_monitor", "local_dialin_areacodeui", DtAppInfo.getInstance().getPendingAdInfo(), 0L);
        	area_code = String.valueOf(PhoneNumberParser.getAreaCodeByPhoneNumber(DtAppInfo.getInstance().getPendingAdInfo()));
            TZLog.i("DialInNumMgr", "requestDialInNum0 parsedAreaCode = " + area_code);
        }
        
        int logLevel = 0;
        TpClient.getInstance().requestDialInNumber(country_code, area_code, local_phone_num, state_name, isp, logLevel);
    }

    public static void chooseDialInNum(String countyrCode, String areaCode, String phoneNumber, int isp, int offLineFlag, int diffInTime) {
        TZLog.d("DialInNumMgr", "chooseDialInNum is called");
        TpClient.getInstance().chooseDialInNumber(countyrCode, areaCode, phoneNumber, isp, offLineFlag, diffInTime);
    }

    public static void onChooseDialInNumResponse(DTRestCallBase response) {
        TZLog.d("DialInNumMgr", "onChooseDialInNumResponse is called");
        switch (response.getCommandTag()) {
        case 0:{ 
            // Only a zero error code saves; the log line after it re-reads the saved number from
            // DtAppInfo as a check.
            if (response.getErrCode() == 0) {
                saveCurrentDialInNumber();
                TZLog.i("DialInNumMgr", "check din after save: " + DtAppInfo.getInstance().getDialInNumber().phoneNumber);
            }
        }
        break;
        case 1:{ //for UI
            DinResultEvent result = new DinResultEvent();
            result.setResponse(response);
            EventBus.getDefault().post(result);
        }
        break;
        default:
            break;
        }
    }

    public static void onRequestDialInNumResponse(DTRequestDialInNumberResponse response) {
        TZLog.i("DialInNumMgr", "onRequestDialInNumResponse errorCode " + response.getErrCode() + " tag = " + response.getCommandTag() + " numberType " + response.numberType);
        // A nonzero error code ends handling here, so the list is not logged and no event is
        // posted.
        if (response.getErrCode() != 0) {
            return ;
        }
        ArrayList<DTDialInNumberInfo> list = response.dialInNumberInfoList;
        if (list != null) {
            DTDialInNumberInfo[] array = list.toArray(new DTDialInNumberInfo[0]);
            TZLog.i("DialInNumMgr", "onRequestDialInNumResponse list = " + Arrays.toString(array));
        }
        switch (response.getCommandTag()) {
        case 0:{ // from local request --> choose
            // The first entry is chosen. Its type is passed as the isp argument, and the offline
            // flag and time difference are both 0.
            if (list != null && list.size() > 0) {
                currentDialInNumber = list.get(0);
                TZLog.d("DialInNumMgr", currentDialInNumber.toString());
                String countyCode = String.valueOf(currentDialInNumber.countryCode);
                String areaCode = String.valueOf(currentDialInNumber.areaCode);
                chooseDialInNum(countyCode, areaCode, currentDialInNumber.phoneNumber, currentDialInNumber.type, 0, 0);
            }
        }
        break;
        case 1:{ // from ui request --> ui
            // The event is posted even when the list is null, so subscribers must check it.
            DinListEvent result = new DinListEvent();
            result.setResponse(response);
            EventBus.getDefault().post(result);
        }
        break;
        default:
            break;
        }
    }
    
    public static void saveCurrentDialInNumber() {
        SharedPreferencesUtil.saveDialInNumberInfo(currentDialInNumber);
    }
    
    public static void saveDialInNumber(DTDialInNumberInfo dialInInfo) {
        SharedPreferencesUtil.saveDialInNumberInfo(dialInInfo);
    }
}
