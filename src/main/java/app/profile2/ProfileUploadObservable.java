/*
 * Fans out profile upload responses to listeners through one shared instance. Listeners are added
 * without duplicates and removed by equality. Each response goes to every listener registered when
 * dispatch starts.
 */
package app.profile2;

import java.util.ArrayList;

import me.syvovik.app.im.datatype.DTUploadMyProfileResponse;

/**
 * @Desc : 资料上传结果的监听分发, add/remove 模式
 */
public class ProfileUploadObservable {
    public abstract static class ProfileUploadObservableHolder {
        public static ProfileUploadObservable instance = new ProfileUploadObservable();

        public static ProfileUploadObservable getInstance() {
            return instance;
        }
    }

    public ProfileUploadObservable() {
    }

    public static ProfileUploadObservable getInstance() {
        return ProfileUploadObservableHolder.getInstance();
    }

    public interface ProfileUploadListener {
        public void onUploadMyProfileResponse(DTUploadMyProfileResponse resp);
    }

    public ArrayList<ProfileUploadListener> listeners = new ArrayList<>();

    public void notifyUploadResponse(DTUploadMyProfileResponse resp) {
        // Calls listeners in registration order over a copy of the list, so listeners may
        // remove themselves during dispatch.
        ArrayList<ProfileUploadListener> snapshot = new ArrayList<>(listeners);
        for (int i = 0; i < snapshot.size(); i++) {
            snapshot.get(i).onUploadMyProfileResponse(resp);
        }
    }

    /**
     * The contains check uses equals, so registering the same listener twice keeps one entry and
     * one callback per response.
     */
    public void addListener(ProfileUploadListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Removes the first equal entry; removing a listener that was never added does nothing.
     */
    public void removeListener(ProfileUploadListener listener) {
        listeners.remove(listener);
    }
}
