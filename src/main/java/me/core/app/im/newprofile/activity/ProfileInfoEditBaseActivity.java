/*
 * Base class for the profile edit screens. It sets the subclass layout, reads profile_type and
 * wires a title bar: the right save button saves only when hasEdited reports changes, and the left
 * button and back press go through onClickBackBtn, which asks before discarding edits. saveEdit
 * completes at once for type 4, and when logged out it shows a toast and finishes; otherwise it
 * shows a 30-second waiting dialog and calls uploadInfo. Upload responses arrive through
 * ProfileUploadObservable, which is joined in onCreate and left in onDestroy, and only a response
 * whose cookie equals mEditCommandCookie is handled.
 */
package me.core.app.im.newprofile.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import app.dialog3.DialogFactory;
import app.profile2.ProfileToast;
import app.profile2.ProfileUploadObservable;

import me.core.app.im.activity.DTActivity;
import me.core.app.im.manager.AppConnectionManager;
import me.core.app.im.newprofile.view.CommonTitleView;
import me.core.app.im.util.DialogUtil;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.DTUploadMyProfileResponse;

public abstract class ProfileInfoEditBaseActivity extends DTActivity implements ProfileUploadObservable.ProfileUploadListener {
    protected int mProfileType;
    /**
     * Compared with each upload response's command cookie. Nothing here assigns it, so it stays 0
     * unless a subclass sets it.
     */
    protected int mEditCommandCookie;
    protected CommonTitleView mTitleView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The content view must be set before findViewById. When the layout has no title_view,
        // mTitleView is null and no title handlers are attached.
        setContentView(getLayoutRes());

        mProfileType = getIntent().getIntExtra("profile_type", 0);

        mTitleView = findViewById(R.id.title_view);
        if (mTitleView != null) {
            mTitleView.showRightText(R.string.save);
            mTitleView.setOnLeftClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dispatchBackPressed();
                }
            });
            mTitleView.setOnRightClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (hasEdited()) {
                        saveEdit();
                    } else {
                        finish();
                    }
                }
            });

        }

        ProfileUploadObservable.getInstance().addListener(this);

        registerBackPressedCallback(true, () -> onClickBackBtn());
    }

    /**
     * True only for profile type 1 when the subclass reports the profile complete.
     */
    public boolean complementBonus() {
        return mProfileType == 1 && isProfileCompletely();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ProfileUploadObservable.getInstance().removeListener(this);
    }

    @Override
    public void onUploadMyProfileResponse(DTUploadMyProfileResponse response) {
        // Responses for other edits are ignored. On failure this shows a toast, sets
        // RESULT_CANCELED and finishes.
        if (mEditCommandCookie == response.getCommandCookie()) {
            dismissWaitingDialog();
            if (response.getErrCode() == 0) {
                uploadInfoSuccessed();
            } else {
                Toast.makeText(this, getString(R.string.server_busy_try_later), Toast.LENGTH_SHORT).show();
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    }

    public void onClickBackBtn() {
        if (hasEdited()) {
            DialogFactory.showMenuDialog(this,
                getString(R.string.profile_cover_edit_discard_title),
                null,
                new String[] {
                    getString(R.string.profile_cover_edit_discard_action)
                },
                null,
                getString(R.string.cancel),
                new DialogFactory.ItemClickListener() {
                    @Override
                    public void onClick(int position) {
                        finish();
                    }
                },
                null,
                null);
        } else {
            finish();
        }
    }

    public void saveEdit() {
        // Type 4 skips both the login check and the upload, going straight to the success
        // handling.
        if (mProfileType == 4) {
            uploadInfoSuccessed();
            return;
        }

        if (!AppConnectionManager.getInstance().isLoggedIn()) {
            ProfileToast.getInstance().showNormalToastRes(this, R.string.dialog_disconnected_title);
            finish();
            return;
        }

        showUploadProfileProgressDialog();
        uploadInfo();
    }

    public void showUploadProfileProgressDialog() {
        // Times out after 30000 ms, then shows the network-exception dialog.
        showWaitingDialog(30000, R.string.wait, new TimeoutCallback() {
            @Override
            public void onTimeout() {
                DialogUtil.ShowDialogForNetworkException();
            }
        });
    }

    public abstract boolean isProfileCompletely();
    public abstract int getLayoutRes();
    public abstract boolean hasEdited();
    public abstract void uploadInfo();
    public abstract void uploadInfoSuccessed();
}
