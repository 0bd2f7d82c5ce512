package shared.app.core.im.tip.event.data;

/**
 * Tells whether the missing-credits dialog has been shown.
 */
public class MissCreditDialogEvent {
	private boolean mShown;

	public MissCreditDialogEvent(boolean shown) {
		mShown = shown;
	}

	public boolean hasShown() {
		return mShown;
	}
}
