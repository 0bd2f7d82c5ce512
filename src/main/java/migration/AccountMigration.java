/*
 * Moves an existing account onto this device through a chain of asynchronous server calls held by
 * one singleton. checkDeviceBinding asks which user is bound to the device ID, and
 * handleCheckActivatedUserResponse keeps the first one. startRegistration then sends a register
 * command; onRegisterResponse turns a success into an activation command carrying that user's ID,
 * and onActivateResponse saves the new account state. Each request arms the same 10-second timer
 * and each response handler stops it first, so the listener hears either the result or a timeout.
 */
package migration;

import push.PushTokenManager;

import java.util.ArrayList;
import java.util.Iterator;

import me.core.app.im.datatype.DTActivationCmd;
import me.core.app.im.datatype.DTRegisterCmd;
import me.core.app.im.manager.AccountManager2;
import me.core.app.im.manager.ActivationManager;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.manager.MyProfileManager;
import me.core.app.im.manager.NotificationSettings;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.DTSystemContext;
import me.core.app.im.util.DtUtil;
import me.core.app.im.util.SharedPreferencesUtil;
import me.syvovik.app.im.datatype.DTActivationResponse;
import me.syvovik.app.im.datatype.DTCheckActivatedUserResponse;
import me.syvovik.app.im.datatype.DTRegisterResponse;
import me.syvovik.app.im.datatype.DTRestCallBase;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.util.DTTimer;
import me.syvovik.app.im.util.Preconditions;

public class AccountMigration {
    /**
     * May be null; every callback site checks it before calling, so events with no listener set
     * are silently dropped.
     */
    public MigrationListener listener;
    /**
     * Copied into each register command as its OS type.
     */
    public static int osType = 2;
    /**
     * The activation command awaiting a response; releaseActivation clears it only after a
     * successful activation.
     */
    public DTActivationCmd activationCmd;
    /**
     * Set from the first entry of a successful check response; buildActivationCmd copies its
     * userId into existUserId. An empty or failed check leaves any earlier value in place.
     */
    public DTCheckActivatedUserResponse.ActivatedUser activatedUser;
    /**
     * One timer is shared by the check, register and activate requests; stopTimer sets it back to
     * null.
     */
    public DTTimer timer;
    /**
     * Set only when a check response arrives with error code 0 and is never reset here, so it
     * records that at least one check has succeeded.
     */
    public boolean checkResponded;

    /**
     * The holder's static field is created by the JVM on first access to InstanceHolder, which
     * makes this lazy and thread-safe without locking.
     */
    public static AccountMigration getInstance() {
        return InstanceHolder.getInstance();
    }

    public void setListener(MigrationListener migrationListener) {
        this.listener = migrationListener;
    }

    public interface MigrationListener {
        void onMoveAccount(boolean result);
        void onMoveAccountTimeout();
        void onCheckDeviceHasBindedAccount(boolean hasActivatedAccount);
        void onCheckDeviceHasBindedAccountTimeout();
    }

    public abstract static class InstanceHolder {
        public static final AccountMigration INSTANCE = new AccountMigration();

        public static AccountMigration getInstance() {
            return INSTANCE;
        }
    }

    /**
     * Does nothing once the account is connected. The tag is the access code from a successful
     * register response, and a missing reply within the timer reports onMoveAccountTimeout.
     */
    public void activateDevice2(int tag) {
        if (AccountManager2.getInstance().isConnected()) {
            TZLog.e("AccountMigration", "activateDevice this device already activated");
            return;
        }
        this.activationCmd = buildActivationCmd(tag);
        this.activationCmd.setCommandTag(ActivationManager.SECOND_COMMAND_TAG);
        TZLog.i("AccountMigration", "activateDevice Activation cmd : " + this.activationCmd.toString());
        TpClient.getInstance().activateDevice(this.activationCmd);
        startTimer(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                if (AccountMigration.this.listener != null) {
                    AccountMigration.this.listener.onMoveAccountTimeout();
                }
            }
        });
    }

    /**
     * Begins the move flow. buildActivationCmd later expects activatedUser to have been set by an
     * earlier successful checkDeviceBinding round.
     */
    public void startRegistration() {
        registerDevice2();
    }

    /**
     * The answer comes back through handleCheckActivatedUserResponse; if the timer fires first,
     * the listener gets onCheckDeviceHasBindedAccountTimeout.
     */
    public void checkDeviceBinding() {
        String udid = TpClient.getInstance().getDeviceId();
        TZLog.i("AccountMigration", "checkDeviceHasBinded deviceId = " + udid);
        TpClient.getInstance().checkActivatedUser(0, 8, 8, udid, null, null);
        startTimer(new Runnable() {


            @Override // java.lang.Runnable
            public void run() {
                if (AccountMigration.this.listener != null) {
                    AccountMigration.this.listener.onCheckDeviceHasBindedAccountTimeout();
                }
            }
        });
    }

    /**
     * Passes the response to PushTokenManager only when the command carried a non-empty push
     * token, then drops the command; it is a no-op when no command is pending.
     */
    public final void releaseActivation(DTRestCallBase rsp) {
        if (this.activationCmd != null) {
            if (!(this.activationCmd.pushMsgToken == null || this.activationCmd.pushMsgToken.isEmpty())) {
                PushTokenManager.getInstance().handleActivationResponse(rsp);
            }
            this.activationCmd = null;
        }
    }

    /**
     * Provider strings "1", "2" and "3" become types 2, 3 and 4; for example, "2" sets
     * pushServerProviderType to 3. Any other string leaves whatever the constructor set.
     */
    public final DTActivationCmd buildActivationCmd(int tag) {
        DTActivationCmd cmd = new DTActivationCmd(tag, PushTokenManager.getInstance().getPushToken());
        String pushServerType = PushTokenManager.getInstance().getPushProvider();
        if (pushServerType.equals("1")) {
            cmd.pushServerProviderType = 2;
        } else if (pushServerType.equals("2")) {
            cmd.pushServerProviderType = 3;
        } else if (pushServerType.equals("3")) {
            cmd.pushServerProviderType = 4;
        }
        cmd.moveAccount = true;
        Preconditions.checkNotNull("mActivatedUser shoule not be null", this.activatedUser);
        if (this.activatedUser != null) {
            cmd.existUserId = this.activatedUser.userId;
        }

        cmd.clientInfo = DTSystemContext.getClientInfo();
        return cmd;
    }

    /**
     * The timer is stopped before anything else, so a late timeout cannot follow this result.
     * Error code 0 reports true only for a non-empty list, and a null or empty list reports false.
     */
    public void handleCheckActivatedUserResponse(DTCheckActivatedUserResponse response) {
        boolean hasActivatedAccount = true;
        TZLog.i("AccountMigration", "handleCheckActivatedUserResponse errCode = " + response.getErrCode());
        stopTimer();
        if (response.getErrCode() == 0) {
            ArrayList<DTCheckActivatedUserResponse.ActivatedUser> activatedUserList = response.activatedUserList;
            if (activatedUserList != null) {
                if (activatedUserList.size() <= 0) {
                    hasActivatedAccount = false;
                } else {
                    // Only the first bound user is kept, even when the list holds several.
                    Iterator<DTCheckActivatedUserResponse.ActivatedUser> it = activatedUserList.iterator();
                    if (it.hasNext()) {
                        DTCheckActivatedUserResponse.ActivatedUser user = it.next();
                        TZLog.i("AccountMigration", "activate user " + user.toString());
                        this.activatedUser = user;
                        hasActivatedAccount = true;
                    } else {
                        hasActivatedAccount = false;
                    }
                }
            } else {
                TZLog.e("AccountMigration", "activatedUserList is null");
                hasActivatedAccount = false;
            }

            if (this.listener != null) {
                this.listener.onCheckDeviceHasBindedAccount(hasActivatedAccount);
            }
            this.checkResponded = true;
        } else if (this.listener != null) {
            this.listener.onCheckDeviceHasBindedAccountTimeout();
        }
    }

    public boolean isCheckResponded() {
        return this.checkResponded;
    }

    public boolean hasActivatedUser() {
        return this.activatedUser != null;
    }

    /**
     * On success, this stores the user ID and public user ID, marks the account connected, saves
     * the profile and records the device ID before telling the listener true. A failure reports
     * false and leaves activationCmd in place.
     */
    public void onActivateResponse(DTActivationResponse rsp) {
        TZLog.i("AccountMigration", "onActivate response: " + rsp.toString());
        stopTimer();
        if (rsp.getErrCode() == 0) {
            releaseActivation(rsp);
            AccountManager2.getInstance().setUserId2(String.valueOf(rsp.userID));
            AccountManager2.getInstance().setElraniaId(String.valueOf(rsp.publicUserID));
            AccountManager2.getInstance().setConnected(true);
            AccountManager2.getInstance().setRingState(DTSystemContext.getCountryCode());
            AccountManager2.getInstance().setCallStatus(4);
            MyProfileManager.saveProfileWithCountryAndUpload(rsp.userID, rsp.publicUserID, AccountManager2.getInstance().getBluetoothState());
            SharedPreferencesUtil.SaveLocalProptiesForActivation();
            TZLog.d("AccountMigration", "activated deivice id " + TpClient.getInstance().getDeviceId());
            // A positive deviceBaseId means the account already had a device, so four follow-up
            // flags are set to true.
            if (rsp.deviceBaseId > 0) {
                TZLog.i("AccountMigration", "onActivate not the first device join elrania rest the flag");
                AccountManager2.getInstance().setBindingFlag(true);
                SharedPreferencesUtil.SaveFlagOfSentActivedMsgToFollowers(true);
                AccountManager2.getInstance().setRegisteredEnabled(true);
                SharedPreferencesUtil.SaveFlagOfSentSecondActivedMsgToFollowersKey(true);
            }
            AccountManager2.getInstance().saveActivatedDeviceId(TpClient.getInstance().getDeviceId());
            if (this.listener != null) {
                this.listener.onMoveAccount(true);
                return;
            }
            return;
        }

        if (this.listener != null) {
            this.listener.onMoveAccount(false);
        }
    }

    /**
     * A success goes straight on to activation with the returned access code, which arms a fresh
     * timer. A failure is reported as onMoveAccountTimeout, not as onMoveAccount(false).
     */
    public void onRegisterResponse(DTRegisterResponse rsp) {
        TZLog.i("AccountMigration", "onRegister device response: " + rsp.toString());
        stopTimer();
        if (rsp.getErrCode() == 0) {
            activateDevice2(rsp.getReturnedAccessCode());
        } else if (this.listener != null) {
            this.listener.onMoveAccountTimeout();
        }
    }

    /**
     * Skipped once connected, like activateDevice2. It uses the same command tag as the activation
     * command and arms the same timeout.
     */
    public final void registerDevice2() {
        if (AccountManager2.getInstance().isConnected()) {
            TZLog.e("AccountMigration", "registerDevice this device already activated");
            return;
        }

        TZLog.i("AccountMigration", "begin register device");
        DTRegisterCmd cmd = new DTRegisterCmd();
        cmd.osType = osType;
        // The device fields are filled from the AccountManager2 getters exactly as called here.
        cmd.deviceModel = AccountManager2.getInstance().getVerifiedEmailValue();
        cmd.deviceOSVer = AccountManager2.getInstance().getPhoneTemp();
        cmd.deviceName = AccountManager2.getInstance().getShareTextValue();
        cmd.countryCode = DTSystemContext.getCountryCode();
        cmd.setCommandTag(ActivationManager.SECOND_COMMAND_TAG);
        cmd.clientInfo = DTSystemContext.getClientInfo();
        TpClient.getInstance().registerDevice(cmd);
        startTimer(new Runnable() {


            @Override // java.lang.Runnable
            public void run() {
                if (AccountMigration.this.listener != null) {
                    AccountMigration.this.listener.onMoveAccountTimeout();
                }
            }
        });
    }

    /**
     * True when either of the two listed packages is installed on the device.
     */
    public boolean shouldMigrateAccount() {
        boolean tt1 = DtUtil.isPackageInstalled("me.talktone.app.im", DTApplication.getInstance().getApplicationContext());
        boolean tt2 = DtUtil.isPackageInstalled("me.talku.app.im", DTApplication.getInstance().getApplicationContext());
        boolean result = tt1 || tt2;
        TZLog.i("AccountMigration", "shouldMigrateAccount talktone is installed = " + result);
        return result;
    }

    /**
     * Replaces the timer field with a new 10-second timer. When it fires, it runs the given
     * callback and then clears the field through stopTimer.
     */
    public final void startTimer(final Runnable onTimeout) {
        this.timer = new DTTimer(10000L, false, new DTTimer.TimerListener() {


            @Override
            public void onTimer(DTTimer t) {
                TZLog.i("AccountMigration", "timer = " + AccountMigration.this.timer + " timeout");
                if (onTimeout != null) {
                    onTimeout.run();
                }
                AccountMigration.this.stopTimer();
            }
        });
        TZLog.i("AccountMigration", "startTimer timer = " + this.timer);
        this.timer.start();
    }

    /**
     * The null check makes repeated calls harmless, which matters because every response handler
     * calls this whether or not a timer is running.
     */
    public final void stopTimer() {
        if (this.timer != null) {
            TZLog.i("AccountMigration", "stopTimer timer = " + this.timer);
            this.timer.stop();
            this.timer = null;
        }
    }

}
