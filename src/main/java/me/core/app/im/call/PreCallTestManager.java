package me.core.app.im.call;

/** The network test run before calls, done by PreCallNetworkTest. */
public class PreCallTestManager {
	private static final PreCallTestManager INSTANCE = new PreCallTestManager();
	private boolean startAfterContactUpdate;

	public static PreCallTestManager getInstance() {
		return INSTANCE;
	}

	public boolean isTesting() {
		return PreCallNetworkTest.getInstance().isPrecallTestRunning();
	}

	public void resetTest() {
		PreCallNetworkTest.getInstance().resetPreCallTest();
	}

	public void initTest() {
		PreCallNetworkTest.getInstance().clearQuality();
	}

	public void startTest() {
		PreCallNetworkTest.getInstance().startPreCallTest();
	}

	/** The test waits until the system contacts are read (they are read at login too). */
	public void setStartAfterContactUpdate(boolean start) {
		startAfterContactUpdate = start;
	}

	public void onSystemContactsUpdated() {
		if (startAfterContactUpdate && !isTesting()) {
			startAfterContactUpdate = false;
			resetTest();
			initTest();
			startTest();
		}
	}
}
