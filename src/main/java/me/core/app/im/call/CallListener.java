/*
 * Callback contract for call lifecycle events: most methods receive the DTCall they concern, plus
 * an extra argument where the event carries one, such as a user id for join, leave, recall, end
 * and disconnect events. Implementers must supply every method, including both onCallCanceled
 * overloads, which differ only in taking an error flag or a list of longs. Three methods carry no
 * DTCall at all: onRemoteUserInAnotherCall gets a flag, onPstnCallEnded a string and
 * onCallQualityUpdate a list of CallInfo.
 */
package me.core.app.im.call;

import java.util.ArrayList;

public interface CallListener {
    void onCalling(DTCall dtcall);
    void onCallAnswering(DTCall dtcall);
    void onCallConnected(DTCall dtcall, long nTime);
    void onGroupPrepareed(DTCall dtcall);

    void onCallTimeUpdate(DTCall dtcall, int second);
    void onCallDeclined(DTCall dtcall);

    void onCallJoinFailed(DTCall dtcall);

    void onCallMissed(DTCall dtcall);
    void onRemoteUserInAnotherCall(boolean inCall);
    void onDemoteToListener(DTCall dtcall);
    void onCallMuted(DTCall dtcall);
    void onCallUnmuted(DTCall dtcall);
    void onPromoteToSpeaker(DTCall dtcall, boolean promoteMyself);
    void onPstnCallEnded(String originString);
    void onCallQualityUpdate(ArrayList<CallInfo> data);
    void onCallWillended(DTCall dtcall);
    void onCallEnded(DTCall dtcall);
    void onCallEndedByUser(DTCall dtcall, long userId);
    void onCallShowBusy(DTCall dtcall);
    void onCallDeclinedByUser(DTCall dtcall, String mcc);
    void onDeleteCallStatusMessage(DTCall dtcall);
    void onCallPropertyChanged(DTCall dtcall);
    void onCallDisconnected(DTCall dtcall);
    void onCallReconnectingFailed(DTCall dtcall);
    void onUserJoined(DTCall dtcall, long userId);
    void onUserLeft(DTCall dtcall, long userId);
    void onUserRecalled(DTCall dtcall, long userId);
    void onUserDisconnected(DTCall dtcall, long userId);
    void onSwitchToCallConnectedState(DTCall dtcall);
    void onCallCanceled(DTCall dtcall, boolean hasError);
    void onCallCanceled(DTCall dtcall, ArrayList<Long> data);
    void onCallCreateFailed(DTCall dtcall);
}
