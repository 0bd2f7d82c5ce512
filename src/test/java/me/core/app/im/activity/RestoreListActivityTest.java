package me.core.app.im.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import app.dialog.CustomDialog;
import me.core.app.im.manager.BackupFileInfoManager;
import me.core.app.im.util.SharedPreferencesUtilForBackup;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.backup.BackupFileInfo;

/** A long press on a backup offers its delete menu alone, without the restore dialog a tap opens. */
@RunWith(RobolectricTestRunner.class)
public class RestoreListActivityTest {

    @Test
    public void longPressOnABackupOpensOnlyTheDeleteMenu() {
        shadowOf(Looper.getMainLooper()).idle();
        BackupFileInfo backup = new BackupFileInfo();
        backup.key = "backup/" + System.currentTimeMillis() + "/chat.DS";
        backup.lastModified = "1";
        BackupFileInfoManager.getInstance().setBackupFiles(new BackupFileInfo[]{backup});
        SharedPreferencesUtilForBackup.setIsGetBackupInfo(true);
        RestoreListActivity screen = Robolectric.buildActivity(RestoreListActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = screen.findViewById(R.id.restore_list_listview);
        View row = list.getChildAt(0);
        float x = row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        int before = CustomDialog.openDialogs.size();
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 500));
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before + 1, CustomDialog.openDialogs.size());
    }
}
