/*
 * Starts a push-to-talk session with a contact through a shared singleton, checking first for
 * push-to-talk support and for the unblock and unknown-contact prompts, and switches the UI to
 * that contact's chat. It also holds a raw list and forwards UI events to UiEventDispatcher.
 */
package me.core.app.im.manager;

import android.app.Activity;

import java.util.ArrayList;

import me.core.app.im.ptt.DtPttUtil;
import me.core.app.im.ptt.PushToTalkManager;
import me.core.app.im.util.DtUtil;
import me.core.app.im.util.SoundManager;
import me.elrania.app.im.core.R;

public class WalkieTalkieManager {

    public volatile static WalkieTalkieManager instance;

    public ArrayList list;

    public WalkieTalkieManager() {
        list = new ArrayList();
    }

    public static WalkieTalkieManager getInstance() {
        if (instance == null) {
            synchronized (WalkieTalkieManager.class) {
                if (instance == null) {
                    instance = new WalkieTalkieManager();
                }
            }
        }
        return instance;
    }

    @SuppressWarnings("rawtypes")
    public ArrayList getList() {
        return list;
    }

    public void dispatch(int type, Object param) {
        UiEventDispatcher.getInstance().dispatchEvent(type, param);
    }

    public void setList(ArrayList list) {
        this.list = list;
    }

    /**
     * When canCall is true the prompt checks are skipped. Otherwise the unblock confirmation is
     * checked first and the unknown-talk warning only if that returned false, and either returning
     * true cancels the start. An open chat with a different contact is finished first; then the
     * chat opens, the sound plays and the talk starts, in that order.
     */
    public void startWalkieTalkie(long contactId, boolean canCall,Activity activity) {
        if(DtPttUtil.canPushToTalk() && (canCall || (!BlockListManager.showUnblockConfirm(activity, contactId) && !ContactManager.showUnknownTlakWarning(activity, contactId)))) {
            if (!String.valueOf(contactId).equals(ChatMgr.getInstance().getCurrentConversationUserId()) && DtUtil.isCurrentActivityChat() &&
                    DTApplication.getInstance().getCurrentActivity() != null) {
                DTApplication.getInstance().getCurrentActivity().finish();
            }
            ChatMgr.getInstance().changeViewToChat(String.valueOf(contactId),activity);
            SoundManager.getInstance().play(R.raw.walkietalkie);
            PushToTalkManager.getInstance().startTalk(contactId, canCall);
        }
    }
}
