package focus;

/** Edit focus of the profile items. */
public class ItemProfileFocus {
    public interface ItemProfileFocusListener {
        /** The item with this view id started (true) or stopped editing. */
        void onItemProfileFocus(int viewId, boolean focusState);
    }
}
