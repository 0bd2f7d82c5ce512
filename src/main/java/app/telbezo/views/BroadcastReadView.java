/*
 * A frame view that shows which user read a broadcast message and when; the constructor inflates
 * it from its layout. Its reply link finishes the hosting activity. It then asks the chat manager
 * to open a chat with that reader, passing the id of the conversation currently open.
 */
package app.telbezo.views;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.conversation.Conversation;
import me.core.app.im.entity.ContactListItemModel;
import me.core.app.im.manager.ChatMgr;
import me.core.app.im.manager.ContactDataManager;
import me.core.app.im.util.ToolsForTime;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.message.DTBroadcastReadUserInfo;

public class BroadcastReadView extends FrameLayout {

    public DTBroadcastReadUserInfo userInfo;
    public TextView readUserText;
    public TextView replyView;

    public BroadcastReadView(Context context, DTBroadcastReadUserInfo userInfo) {
        super(context);
        // Stored before initView runs, because initView reads the read time and user id from it.
        this.userInfo = userInfo;

        initView(context);
    }

    private void initView(Context context){
        LayoutInflater.from(context).inflate(R.layout.chat_inapp_broadcast_read_view,this);

        readUserText = (TextView) findViewById(R.id.tv_user_read);
        replyView = (TextView) findViewById(R.id.tv_reply);

        String timeStr = ToolsForTime.getTimeWithoutYear(userInfo.readTime);
        // getDisplayName is called directly on the result, so the lookup must return a contact for
        // this user id.
        ContactListItemModel contact = ContactDataManager.getInstance().getContactById(userInfo.userId);
        readUserText.setText(context.getString(R.string.chat_broadcast_user_read, contact.getDisplayName(), timeStr));

        replyView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast needs the view to have been created with an Activity context.
                Activity activity = (Activity) getContext();
                activity.finish();

                Conversation conversation = ChatMgr.getInstance().getCurrentConversation();

                // The current conversation is read after finish, so the chat manager must still
                // hold it at that point.
                ChatMgr.getInstance().changeViewToChatForGroupItemName(String.valueOf(userInfo.userId), activity, conversation.getConversationId());
            }
        });
    }
}
