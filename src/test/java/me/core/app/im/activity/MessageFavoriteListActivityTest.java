package me.core.app.im.activity;

import static me.core.app.im.activity.MessageChatActivityTest.awaitDb;
import static me.core.app.im.activity.MessageChatActivityTest.laidOut;
import static me.core.app.im.activity.MessageChatActivityTest.shows;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

import apptype.UrlConstants;
import me.core.app.im.StartHarness;
import me.core.app.im.manager.ChatMgr;
import me.elrania.app.im.core.R;

/** A text favourited from its long-press menu is listed in the favourites the Messages tab opens, and forwarded from there; the tab's search bar, under a finger, finds a sent text. */
@RunWith(RobolectricTestRunner.class)
public class MessageFavoriteListActivityTest {

    @Test
    public void favouriteFromTheMenuShowsInTheFavouritesList() throws Exception {
        Activity main = StartHarness.tap(StartHarness.boot(new Intent(RuntimeEnvironment.getApplication(), UrlConstants.activationActivityClass)), "welcome_signup_btn");
        Activity chat = textSent(main, "pizza tonight");

        assertTrue(laidOut(chat).findViewById(R.id.chatting_bg_pop).performLongClick());
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        MenuItem favorite = menu.getMenu().findItem(R.id.favorite);
        assertNotNull(favorite);
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(favorite);
        awaitDb();

        StartHarness.tap(chat, "chat_head_back");
        StartHarness.tap(main, "MessagesLayout");
        Activity favorites = StartHarness.tap(main, "messages_first_list_favorite");
        assertTrue(StartHarness.describe(main), favorites instanceof MessageFavoriteListActivity);
        assertTrue(StartHarness.describe(favorites), shows(laidOut(favorites).findViewById(R.id.favorite_list), "pizza tonight"));

        // Edit, the text and Forward open the forward page: its Free/SMS choice shows whole under a list of friends longer than the default screen.
        AccountSteps.friendsAToZ();
        StartHarness.tap(favorites, "btn_edit");
        StartHarness.tap(favorites, "tv_content");
        Activity forward = StartHarness.tap(favorites, "btn_forward");
        assertTrue(StartHarness.describe(favorites), forward instanceof MessageForwardActivity);
        View choice = forward.findViewById(R.id.forward_radio_group);
        Rect shown = new Rect();
        assertTrue(shown.toShortString(), choice.getGlobalVisibleRect(shown) && shown.height() == choice.getHeight());
    }

    @Test
    public void searchBarOfTheMessagesTabFindsAText() throws Exception {
        Activity main = StartHarness.tap(StartHarness.boot(new Intent(RuntimeEnvironment.getApplication(), UrlConstants.activationActivityClass)), "welcome_signup_btn");
        Activity chat = textSent(main, "pizza tonight");
        StartHarness.tap(chat, "chat_head_back");
        StartHarness.tap(main, "MessagesLayout");
        Activity search = StartHarness.tap(main, "search_contact_layout");
        assertTrue(StartHarness.describe(main), search instanceof DTSearchActivity);
        StartHarness.follow(StartHarness.tap(search, "search_contact_edit=pizza"));
        assertTrue(StartHarness.describe(search), shows(laidOut(search).findViewById(R.id.SearchLayout_users_list), "pizza tonight"));
    }

    /** The text typed and sent in user 1999's chat, opened from the main screen; gives the chat. */
    private static Activity textSent(Activity main, String text) throws Exception {
        ChatMgr.getInstance().changeViewToChat("1999", main);
        Activity chat = StartHarness.follow(main);
        ((EditText) chat.findViewById(R.id.chat_foot_edit)).setText(text);
        StartHarness.tap(chat, "chat_foot_send");
        awaitDb();
        return chat;
    }
}
