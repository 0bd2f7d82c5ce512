/*
 * Runs repeated network quality test rounds through NetworkQualityMonitor before calls, keeps the
 * latest result and broadcasts it. startPreCallTest starts the first round and marks the test as
 * running. Each result arrives in onNotifyNetworkQuality, which stores it and either starts
 * another round or stops. It then records network type, local IP and signal level, broadcasts
 * NETWORK_QUALITY_UPDATE, and for some users switches RUDP based on packet loss. testTimes counts
 * the rounds started since construction or the last resetPreCallTest.
 */
package me.core.app.im.call;

import android.content.Intent;

import me.core.app.im.manager.DTApplication;
import me.core.app.im.manager.LoginMgr;
import me.core.app.im.manager.NetworkQualityMonitor;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.BroadcastAction;
import me.core.app.im.util.DTSystemContext;
import me.core.app.im.util.DtUtil;
import me.core.app.im.util.SharedPreferencesUtilNeverClear;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.util.Preconditions;
import app.voip.DeviceConfigManager;

public class PreCallNetworkTest implements NetworkQualityMonitor.QualityListener {
    public int testTimes = 0;
    public boolean precallTestRunning;
    public long qualityTime;
    public NetworkQuality latestQuality;
    public int networkType;
    public int signalLevel = -1;
    public String localIp;

    /**
     * Holder idiom: instance is created when the holder class is first initialized, and the JVM
     * makes that initialization thread-safe.
     */
    public static abstract class InstanceHolder {
        public static final PreCallNetworkTest instance = new PreCallNetworkTest();

        public static PreCallNetworkTest getInstance() {
            return instance;
        }
    }

    public static PreCallNetworkTest getInstance() {
        return InstanceHolder.getInstance();
    }

    /**
     * True when no result is stored or no round has run. Otherwise it is true only for quality
     * below 3 with fewer than 8 rounds. Example: quality 2 after 5 rounds gives true, and quality
     * 3 gives false. Unlike isRetestRequired, it ignores the signal level.
     */
    public boolean shouldRetest() {
        NetworkQuality quality = getLatestQuality();
        if (quality == null)
            return true;
        if (testTimes == 0) {
            return true;
        }
        return (quality.quality < 3 && testTimes < 8);
    }

    /**
     * Drops the stored result and broadcasts -1 values so receivers reset their display. The
     * quality extra is sent as the String "-1" here but as an int in onNotifyNetworkQuality, so
     * receivers must read it by the matching type.
     */
    public void clearQuality() {
        latestQuality = null;

        Intent intent = new Intent(BroadcastAction.NETWORK_QUALITY_UPDATE);
        intent.putExtra(BroadcastAction.NETWORK_QUALITY_UPDATE_QUALITY, String.valueOf("-1"));
        String indexData = "R:-1 J:-1 L:-1";
        intent.putExtra("indexData", indexData);
        DTApplication.getInstance().sendBroadcast(intent);
    }

    public NetworkQuality getLatestQuality() {
        if (latestQuality == null) {
            return null;
        }

        return latestQuality;
    }

    public String getLocalIp() {
        return localIp;
    }

    public int getNetworkType() {
        return networkType;
    }

    public long getQualityTime() {
        return qualityTime;
    }

    public int getSignalLevel() {
        return signalLevel;
    }

    public boolean isPrecallTestRunning() {
        return precallTestRunning;
    }

    /**
     * Resets the monitor and both counters so the next startPreCallTest begins a fresh series.
     * latestQuality is kept.
     */
    public void resetPreCallTest() {
        TZLog.d("PrecallNetworkTest", "resetPreCallTest mTestTimes = " + testTimes
                + " mIsPrecallTestRunning = " + precallTestRunning);
        final NetworkQualityMonitor monitor = NetworkQualityMonitor.getInstance();
        monitor.reset();
        this.precallTestRunning = false;
        this.testTimes = 0;
    }

    /**
     * Quality 3 or higher never needs another round. Below that, a retest needs the current signal
     * level to be at least 4 and fewer than 8 rounds so far. Example: quality 1 and signal 4 after
     * 7 rounds gives true (the 8th round), but after 8 rounds it gives false.
     */
    public final boolean isRetestRequired(int quality) {
        if (quality >= 3)
            return false;

        int signalLevel = DTApplication.getInstance().getNetworkMonitor().getSignalLevel();
        TZLog.i("PrecallNetworkTest", "retestIsRequired - signal level=" + signalLevel + ", times=" + testTimes);
        return signalLevel >= 4 && testTimes < 8;
    }

    public void setLocalIp(String localIp) {
        this.localIp = localIp;
    }

    public void setNetworkType(int networkType) {
        this.networkType = networkType;
    }

    public void setQualityTime(long qualityTime) {
        this.qualityTime = qualityTime;
    }

    public void setSignalLevel(int signalLevel) {
        this.signalLevel = signalLevel;
    }

    //----------------implements QualityListener -------------------//
    @Override
    public void onNotifyNetworkQuality(int quality, long rtt, long jitter, float lossRate) {
        TZLog.i("PrecallNetworkTest", "onNotifyNetworkQuality quality = " + quality + " rtt = " + rtt + " jitter = " + jitter + " lossRate = " + lossRate + " mTestTimes = " + testTimes);
        // Zero rounds means none has started since construction or reset, so such results are
        // logged and otherwise ignored.
        if (testTimes == 0) {
            return;
        }

        NetworkQuality networkQuality = new NetworkQuality();
        networkQuality.quality = quality;
        networkQuality.rtt = rtt;
        networkQuality.jitter = jitter;
        networkQuality.lossRate = lossRate;
        latestQuality = networkQuality;

        // startTestRound increments testTimes, so each retest counts toward the limit of 8.
        if (isRetestRequired(quality)) {
            startTestRound();
        } else {
            stopPreCallTest();
        }

        // nanoTime is monotonic and fits only for measuring intervals, not as a wall-clock time.
        setQualityTime(System.nanoTime());
        setNetworkType(DTApplication.getInstance().getNetworkMonitor().getNetworkType());
        setLocalIp(DTSystemContext.getLocalIpAddress());
        setSignalLevel(DTApplication.getInstance().getNetworkMonitor().getSignalLevel());

        // Loss is scaled by 1000 in the text, so a lossRate of 0.012 appears as L:12.0.
        String indexData = "R:" + rtt + " J:" + jitter + " L:" + lossRate * 1000f;
        Intent intent = new Intent(BroadcastAction.NETWORK_QUALITY_UPDATE);
        intent.putExtra(BroadcastAction.NETWORK_QUALITY_UPDATE_QUALITY, quality);
        intent.putExtra("indexData", indexData);
        DTApplication.getInstance().sendBroadcast(intent);

        // Applies only when RUDP is not overridden, DtUtil flags the user as middle-east, and
        // device config has RUDP off. Loss of 5 to 20 percent inclusive enables RUDP, and anything
        // else disables it. The int cast truncates, so 0.049 becomes 4 and disables, while 0.07
        // becomes 7 and enables.
        if (!DTApplication.getInstance().getNetworkMonitor().isRudpOverridden() && DtUtil.isMiddleEastUser() && !DeviceConfigManager.getInstance().isRudpEnabled()) {
            int packetLossRate = (int) (lossRate * 100);
            TZLog.i("PrecallNetworkTest", " onNotifyNetworkQuality packetLossRate " + packetLossRate);
            if (packetLossRate >= 5 && packetLossRate <= 20) {
                TpClient.getInstance().setClientMcsRUDPEnabled(true);
                TZLog.i("PrecallNetworkTest", " middle user enable rudp");
            } else {
                TZLog.i("PrecallNetworkTest", " middle user disable rudp");
                TpClient.getInstance().setClientMcsRUDPEnabled(false);
            }
        }
    }

    public void startPreCallTest() {
        // No test runs on the first run while the login count is at most 1.
        if ((SharedPreferencesUtilNeverClear.getInstance(DTApplication.getInstance()).isFristRun()) && (LoginMgr.getLoginCount() <= 1)) {
            TZLog.i("PrecallNetworkTest", "first time login we don't do precall test");
            return;
        }

        final NetworkQualityMonitor monitor = NetworkQualityMonitor.getInstance();
        TZLog.i("PrecallNetworkTest", "startPreCallTest isTestRunning = " + monitor.isTesting() + " mIsPrecallTestRunning = " + precallTestRunning);

        // A start while a series is already running is ignored, so rounds never overlap.
        if (precallTestRunning)
            return;

        startTestRound();
        precallTestRunning = true;
    }

    /**
     * The precondition asserts the monitor is idle. A round is started and counted only if that
     * holds, and this object is re-registered as listener each time.
     */
    public final void startTestRound() {
        final NetworkQualityMonitor monitor = NetworkQualityMonitor.getInstance();
        Preconditions.checkState("udpping test should not running", !(monitor.isTesting()));

        if (!monitor.isTesting()) {
            NetworkQualityMonitor.getInstance().setListener(this);
            NetworkQualityMonitor.getInstance().startTest();
            ++this.testTimes;
        }
    }

    /**
     * Stops the monitor and clears the running flag but keeps testTimes. shouldRetest and
     * isRetestRequired therefore still see the round count until resetPreCallTest.
     */
    public void stopPreCallTest() {
        final NetworkQualityMonitor monitor = NetworkQualityMonitor.getInstance();
        TZLog.i("PrecallNetworkTest", "stopPreCallTest isTestRunning = " + monitor.isTesting() + " testTimes = " + this.testTimes);

        monitor.stopTest();
        this.precallTestRunning = false;
    }

    /**
     * One test result. It is a non-static inner class, so each instance keeps a reference to the
     * outer object. toString uses the same x1000 loss scaling as the broadcast.
     */
    public class NetworkQuality {
        public int quality;
        public long rtt;
        public long jitter;
        public float lossRate;

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("R:").append(rtt).append(",J:").append(jitter).append(",L:").append(lossRate * 1000).append(",S:").append(quality);
            return sb.toString();
        }
    }
}
