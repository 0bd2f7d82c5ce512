package me.core.app.im.call;

/** The network test run before calls, done by PreCallNetworkTest. */
public class PreCallTestManager {
	private static final PreCallTestManager INSTANCE = new PreCallTestManager();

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
}
