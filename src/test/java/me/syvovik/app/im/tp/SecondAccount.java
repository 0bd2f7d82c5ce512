package me.syvovik.app.im.tp;

import android.content.Context;

import org.json.JSONException;
import org.robolectric.RuntimeEnvironment;

import me.core.app.im.datatype.DTActivationCmd;
import me.core.app.im.datatype.DTRegisterCmd;
import me.syvovik.app.im.cdn.TZContentUploaderForJNI;
import me.syvovik.app.im.datatype.DTActivationResponse;
import me.syvovik.app.im.datatype.DTRestCallBase;
import me.syvovik.app.im.datatype.message.DTMessage;

/** Another user of the server stand-in, on its own device: activated by the server's register and activate, uploading and sending through the server. */
public final class SecondAccount {
    public final long userId;
    public final long publicId;
    private final String device;

    private SecondAccount(String device, DTActivationResponse activated) {
        this.device = device;
        this.userId = activated.userID;
        this.publicId = activated.publicUserID;
    }

    /** Registers the phone (may be empty) from its device and activates with the code its text message brings. */
    public static SecondAccount activate(String device, String phone) throws JSONException {
        DTRegisterCmd register = new DTRegisterCmd();
        register.countryCode = 1;
        register.simCC = "US";
        register.wholephoneNum = phone;
        register.deviceName = device;
        ServerStandIn.answer(context(), 256, register, 0, "", device);
        int code = ServerStandIn.load(context()).getJSONObject("pending").getJSONObject(device).getInt("code");
        return new SecondAccount(device, (DTActivationResponse) ServerStandIn.answer(context(), 257, new DTActivationCmd(code, null), 0, "", device));
    }

    /** A request of this account's core, answered by the server. */
    public DTRestCallBase call(int type, Object cmd) {
        return ServerStandIn.answer(context(), type, cmd, userId, ServerStandIn.token(context(), userId), device);
    }

    /** A message this account's app sends; the server keeps it for its receivers. */
    public void send(DTMessage message) {
        message.setSenderId(String.valueOf(userId));
        message.setMsgId(String.valueOf(TpClientForJNI.nativeAllocMessageId(0)));
        message.setMsgTimestamp(System.currentTimeMillis());
        ServerStandIn.deliver(context(), message, userId);
    }

    /** A content object (a picture or recording) this account's core uploads; its id names it in a message. */
    public long upload(byte[] data) {
        long id = TpClientForJNI.nativeAllocMessageId(0);
        TZContentUploaderForJNI uploader = new TZContentUploaderForJNI();
        uploader.setNativeCallback(new TZContentUploaderForJNI.NativeCallback() {
            public void onCreateObject(int result, long objectId) {}
            public void onStartUpload(int result, long ackedSize, String path) {}
            public void onUploadConfirm(long offset, long ackedSize) {}
            public void onUploadReady() {}
            public void onCloseUpload(long transferedPos, long length) {}
        });
        uploader.nativeCreateUploader(0, id, data.length);
        uploader.nativeUploadData(id, 0, data, data.length);
        return id;
    }

    /** The app the server stand-in keeps its state in: the one the core was started in, else this run's. */
    private static Context context() {
        return TpClientForJNI.INSTANCE.applicationContext != null ? TpClientForJNI.INSTANCE.applicationContext : RuntimeEnvironment.getApplication();
    }
}
