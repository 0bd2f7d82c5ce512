/*
 * Decodes the conference detail reply into a DTConferenceCallDetailResponse and passes it to
 * TpClient. When the ErrCode already on the response is 0, it stores the raw JSON text and copies
 * the conference fields. It then fills three attendee lists (elrania, phone and email users) from
 * the attendees object. Otherwise it reads Result, ErrCode and Reason back from the JSON, and
 * onRestCallResponse forwards the same object afterwards.
 */
package me.core.app.im.restcall;

import me.core.app.im.datatype.DTConferenceCallDetailResponse;
import me.core.app.im.datatype.conference.ElraniaUser;
import me.core.app.im.datatype.conference.EmailUser;
import me.core.app.im.datatype.conference.PhoneUser;
import me.core.app.im.tpevent.TpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConferenceCallDetailDecoder extends RestCallDecoder{

    public ConferenceCallDetailDecoder(String webURL, int commandTag) {
        super(webURL, commandTag);
        mRestCallResponse = new DTConferenceCallDetailResponse();
    }

    @Override
    public void decodeResponseData(JSONObject jsonObject) {
        DTConferenceCallDetailResponse conferenceCallDetailResponse = (DTConferenceCallDetailResponse)mRestCallResponse;
        try {
            if (conferenceCallDetailResponse.getErrCode() == 0) {
                // The whole reply is saved as text before any field is parsed. localCache
                // therefore holds the full JSON even if a later getInt or getJSONArray throws.
                conferenceCallDetailResponse.localCache = jsonObject.toString();
                // Result is read with getInt, so a missing or non-numeric Result throws
                // JSONException and skips every field below.
                conferenceCallDetailResponse.setResult(jsonObject.getInt("Result"));
                conferenceCallDetailResponse.conferenceId = jsonObject.optString("conferenceId");
                conferenceCallDetailResponse.bridgeId = jsonObject.optString("bridgeId");
                conferenceCallDetailResponse.dialInNumber = jsonObject.optString("dialInNumber");
                // optLong and optInt give 0 for absent keys and optString gives "", so a reply
                // lacking endTime still decodes, with endTime set to 0.
                conferenceCallDetailResponse.planTime = jsonObject.optLong("planTime");
                conferenceCallDetailResponse.startTime = jsonObject.optLong("startTime");
                conferenceCallDetailResponse.endTime = jsonObject.optLong("endTime");
                conferenceCallDetailResponse.status = jsonObject.optInt("status");
                conferenceCallDetailResponse.theme = jsonObject.optString("theme");
                conferenceCallDetailResponse.outline = jsonObject.optString("outline");
                conferenceCallDetailResponse.creatorId = jsonObject.optLong("creatorId");
                conferenceCallDetailResponse.creatorName = jsonObject.optString("creatorName");
                conferenceCallDetailResponse.platformType = jsonObject.optInt("platformType");
                conferenceCallDetailResponse.remind = jsonObject.optInt("remind");
                conferenceCallDetailResponse.version = jsonObject.optInt("version");
                JSONObject attendees = jsonObject.optJSONObject("attendees");
                // Without an attendees object the method stops here and leaves all three attendee
                // lists as they were.
                if (attendees == null) {
                    return;
                }
                JSONArray elraniaUserArray = attendees.optJSONArray("elraniaUser");
                // The null test in the loop condition treats a missing elraniaUser array as zero
                // entries.
                for (int i = 0; elraniaUserArray != null && i < elraniaUserArray.length(); i++) {
                    JSONObject elraniaUserObject = elraniaUserArray.optJSONObject(i);
                    ElraniaUser elraniaUser = new ElraniaUser();
                    elraniaUser.userName = elraniaUserObject.optString("userName");
                    elraniaUser.userId = elraniaUserObject.optString("userId");
                    conferenceCallDetailResponse.elraniaUsers.add(elraniaUser);
                }
                // phoneUser is read with getJSONArray, so a missing key throws after the elrania
                // users have already been added.
                JSONArray phoneUserArray = attendees.getJSONArray("phoneUser");
                for (int i = 0; i < phoneUserArray.length(); i++) {
                    JSONObject phoneUserObject = phoneUserArray.optJSONObject(i);
                    PhoneUser phoneUser = new PhoneUser();
                    phoneUser.phoneNumber = phoneUserObject.optString("phoneNumber");
                    phoneUser.countryCode = phoneUserObject.optString("countryCode");
                    conferenceCallDetailResponse.phoneUsers.add(phoneUser);
                }
                JSONArray emailUserArray = attendees.optJSONArray("emailUser");
                for (int i = 0; emailUserArray != null && i < emailUserArray.length(); i++){
                    // Email entries are plain strings rather than objects, so optString(i) reads
                    // each one directly into a new EmailUser.
                    String emailUsers = emailUserArray.optString(i);
                    EmailUser emailUser = new EmailUser();
                    emailUser.email = emailUsers;
                    conferenceCallDetailResponse.emailUsers.add(emailUser);
                }
            } else {
                // On an error reply the three status fields are overwritten from the JSON. getInt
                // and getString throw when a key is missing, and any field not yet overwritten
                // keeps its value.
                conferenceCallDetailResponse.setResult(jsonObject.getInt("Result"));
                conferenceCallDetailResponse.setErrorCode(jsonObject.getInt("ErrCode"));
                conferenceCallDetailResponse.setReason(jsonObject.getString("Reason"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRestCallResponse() {
        TpClient.getInstance().onQueryConferenceCallDetail((DTConferenceCallDetailResponse)mRestCallResponse);
    }
}
