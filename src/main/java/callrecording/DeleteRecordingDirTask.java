/*
 * Deletes the recording directories of a list of session ids on a background thread, then empties
 * that list.
 */
package callrecording;

import java.util.ArrayList;
import java.util.Iterator;

import me.core.app.im.util.AsyncTask;
import me.core.app.im.util.FileHelper;

public class DeleteRecordingDirTask extends AsyncTask<ArrayList<String>, Void, Void> {

    public DeleteRecordingDirTask() {
    }

    @Override
    public Void doInBackground(ArrayList... params) {
        deleteRecordingDirs(params);
        return null;
    }

    /**
     * Only the first list is used; null or empty varargs, or an empty first list, do nothing. Each
     * id goes through getRecordingDir, which creates the directory if it is missing before
     * FileHelper deletes it.
     */
    public Void deleteRecordingDirs(ArrayList... arrayLists) {
        if(arrayLists != null && arrayLists.length != 0) {
            ArrayList sessionIds = arrayLists[0];
            if(sessionIds != null && sessionIds.size() != 0) {
                Iterator iterator = arrayLists[0].iterator();

                while(iterator.hasNext()) {
                    Object sessionObj = iterator.next();
                    String sessionId = (String)sessionObj;
                    FileHelper.deleteDirectory(RecordingUtil.getRecordingDir(sessionId));
                }

                // Clears the caller's own list, so the caller sees it empty once the task has run.
                arrayLists[0].clear();
            }
        }

        return null;
    }

    public void onPostDelete(Void result) {
        super.onPostExecute(result);
    }

    /**
     * Delegates to onPostDelete, which calls the base onPostExecute; overriding onPostDelete hooks
     * into completion.
     */
    @Override
    public void onPostExecute(Void result) {
        onPostDelete(result);
    }
}
