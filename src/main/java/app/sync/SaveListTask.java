/*
 * Deletes a list of messages: doInBackground hands its first argument to saveAndClear, which
 * deletes the messages through DatabaseHelper, then their files through ConversationMgr, then
 * empties the list.
 */
package app.sync;

import java.util.ArrayList;

import me.core.app.im.util.AsyncTask;

import app.conversation.ConversationMgr;

import app.callhistory.db.DatabaseHelper;

public class SaveListTask extends AsyncTask<ArrayList, Void, Void> {

    public Void saveAndClear(ArrayList... args) {
        if (args != null && args.length != 0 && args[0] != null) {
            DatabaseHelper.getInstance().deleteMessages(args[0]);
            ConversationMgr.getInstance().deleteMessageFiles(args[0]);
            // The list is cleared only after both deletions have read it.
            args[0].clear();
        }
        return null;

    }

    @Override
    public void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
    }

    @Override
    public Void doInBackground(ArrayList... objects) {
        return saveAndClear(objects);
    }
}
