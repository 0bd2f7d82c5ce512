/*
 * Measures network quality with a burst of UDP pings and grades the result from 1 to 5, or 0 when
 * no measurement exists. startTest prepares 200 packet slots and a timer that calls sendPing every
 * 40 ms, and onPingConfirm matches replies back to their slots by sequence number. Once all 200
 * pings are sent, the next tick stops the timer and starts a one-second grace timer that calls
 * finishTest. finishTest derives RTT, jitter and loss, stores them and posts the grade to the
 * listener. The lock guards the packet array, counters, timers and results shared by the timer
 * threads, the reply path and the callers.
 */
package me.core.app.im.manager;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Timer;
import java.util.TimerTask;

import app.stats.GaTracker;
import me.core.app.im.tpevent.TpClient;
import me.syvovik.app.im.log.TZLog;

public class NetworkQualityMonitor {
    private static final String TAG = "NetworkQualityMonitor";
    /**
     * Bound to the main looper, so the listener callback posted from finishTest runs on the main
     * thread.
     */
    public Handler handler;
    public long jitter;
    public Object lock;
    public QualityListener mListener;
    public Timer pingTimer;
    /**
     * packetLoss, rtt and jitter stay -1 until a test finishes and return to -1 on reset;
     * packetLoss is a fraction from 0 to 1 of the 200 pings.
     */
    public float packetLoss = -1.0f;
    public long rtt = -1;
    public boolean isTesting = false;
    /**
     * Keeps rising across tests, so each test's packets get new sequence numbers; startTest
     * restarts it at 0 once it passes 60000.
     */
    public int packetSeq = 0;
    public int sentCount = 0;
    public PingPacket[] testPackets;
    public Timer timeoutTimer;
    /**
     * Incremented by each startTest, undone by stopTest and cleared by reset; only log lines read
     * it.
     */
    public int testTimes = 0;

    public interface QualityListener {
        void onNotifyNetworkQuality(int quality, long rtt, long jitter, float packetLoss);
    }

    public NetworkQualityMonitor() {
        this.jitter = -1L;
        this.lock = new Object();
        this.handler = new Handler(Looper.getMainLooper());
    }

    public static NetworkQualityMonitor getInstance() {
        return InstanceHolder.getInstance();
    }

    // Gives late ping replies one more second before the results are evaluated
    public final void startTimeoutTimer() {
        // If the Timer cannot be created, no evaluation is scheduled and the test stays marked as
        // running until stopTest or reset.
        try {
            this.timeoutTimer = new Timer();
        } catch (OutOfMemoryError error) {
            this.timeoutTimer = null;
        }
        if (this.timeoutTimer != null) {
            this.timeoutTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    NetworkQualityMonitor.this.finishTest();
                }
            }, 1000L);
        }
    }

    public final void sendPing() {
        synchronized (this.lock) {
            // Ticks keep arriving every 40 ms. With the first at 0 ms, the 200th ping goes out at
            // about 7.96 s and the tick at 8.0 s takes the else branch, so results are evaluated
            // about 9 s after the start.
            if (this.sentCount < 200) {
                if (this.testPackets != null) {
                    int index = this.sentCount;
                    this.sentCount = index + 1;
                    PingPacket pingPacket = this.testPackets[index];
                    // Sequence numbers are assigned at send time, starting from 1, so unsent slots
                    // keep seq 0 and cannot match a reply.
                    this.packetSeq++;
                    pingPacket.seq = this.packetSeq;
                    TpClient.getInstance().sendUDPPingRequest(null, pingPacket.seq);
                }
            } else {
                TZLog.i("NetworkQualityMonitor", "sendUDPPacket reached the max count");
                if (this.pingTimer != null) {
                    this.pingTimer.cancel();
                    this.pingTimer = null;
                }
                startTimeoutTimer();
            }
        }
    }

    // Lowers the quality on weak network types or signal
    public static int constraint(int quality) {
        int networkType = DTApplication.getInstance().getNetworkMonitor().getNetworkType();
        int signalLevel = DTApplication.getInstance().getNetworkMonitor().getSignalLevel();
        // The grade drops by 2, but not below 1, on network types 34 and 35, or on type 16 with
        // signal level 1 or lower. For example, 5 becomes 3 and 2 becomes 1.
        int adjustQuality = ((networkType == 34 || networkType == 35) || (networkType == 16 && signalLevel <= 1)) ? Math.max(quality - 2, 1) : quality;
        if (quality != adjustQuality) {
            TZLog.i(TAG, "current network type=" + networkType + ", signal level=" + signalLevel + ", decreasing quality by 2, " + quality + " --> " + adjustQuality);
        }
        return adjustQuality;
    }

    public static int getNetworkQuality(long jitter, long rtt, float loss) {
        // Only all three negative counts as no measurement. finishTest uses 10000 for jitter or
        // RTT when it has no samples, which grades as 1.
        if (jitter < 0 && rtt < 0 && loss < 0.0f) {
            return 0;
        }
        float lossPermille = loss * 1000.0f;
        // Loss is compared in per mille, and a tier is entered if any one metric exceeds its
        // bound. For example, jitter 100, loss 0.05 (50 per mille) and RTT 200 enter the first
        // tier through jitter over 80 but meet none of the second tier's bounds, giving 4 before
        // constraint.
        int quality = (jitter > 80 || lossPermille > 40.0f || rtt > 300) ? (jitter > 150 || lossPermille > 60.0f || rtt > 400) ? (jitter > 200 || lossPermille > 80.0f || rtt > 500) ? (jitter > 550 || lossPermille >= 100.0f || rtt >= 800) ? 1 : 2 : 3 : 4 : 5;
        int constraint = constraint(quality);
        TZLog.d(TAG, "getNetworkQuality quality = " + constraint);
        return constraint;
    }

    public int getQuality() {
        return getNetworkQuality(this.jitter, this.rtt, this.packetLoss);
    }

    public boolean isTesting() {
        return this.isTesting;
    }

    public void onPingConfirm(int seq, long sendTime, long replyTime) {
        synchronized (this.lock) {
            if (this.testPackets != null) {
                // Linear search by seq; a reply whose seq matches no slot is dropped.
                int index = 0;
                while (true) {
                    if (index >= this.testPackets.length) {
                        break;
                    }
                    PingPacket pingPacket = this.testPackets[index];
                    if (pingPacket == null) {
                        break;
                    } else if (pingPacket.seq == seq) {
                        pingPacket.sendTime = sendTime;
                        pingPacket.replyTime = replyTime;
                        break;
                    } else {
                        index++;
                    }
                }
            } else {
                TZLog.e("NetworkQualityMonitor", "onUDPPingConfirm mTestPackets is null");
            }
        }
    }

    public void reset() {
        TZLog.d("NetworkQualityMonitor", "reset test mTestTimes = " + this.testTimes);
        synchronized (this.lock) {
            // Unlike stopTest, this also clears the test counter and the stored results, so
            // getQuality returns 0 afterwards.
            this.testTimes = 0;
            if (this.pingTimer != null) {
                this.pingTimer.cancel();
                this.pingTimer = null;
            }
            if (this.timeoutTimer != null) {
                this.timeoutTimer.cancel();
                this.timeoutTimer = null;
            }
            this.packetLoss = -1.0f;
            this.rtt = -1L;
            this.jitter = -1L;
            this.isTesting = false;
        }
    }

    public void setListener(QualityListener listener) {
        this.mListener = listener;
    }

    public void startTest() {
        TZLog.d("NetworkQualityMonitor", "startTest mIsTesting = " + this.isTesting + " test times = " + this.testTimes);
        if (this.isTesting) {
            return;
        }
        this.testTimes++;
        // The wrap happens only at test start, so one test's 200 sequence numbers never straddle a
        // reset to 0.
        if (this.packetSeq > 60000) {
            this.packetSeq = 0;
        }
        synchronized (this.lock) {
            this.isTesting = true;
            this.sentCount = 0;
            // A fresh array for each test drops any times recorded by a previous run.
            this.testPackets = new PingPacket[200];
            for (int index = 0; index < 200; index++) {
                this.testPackets[index] = new PingPacket();
            }
            this.pingTimer = new Timer("UDPPingTimer");
            // The first ping fires immediately, then one every 40 ms on the timer's own thread.
            this.pingTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    NetworkQualityMonitor.this.sendPing();
                }
            }, 0L, 40L);
        }
    }

    public void stopTest() {
        TZLog.d("NetworkQualityMonitor", "stop test mTestTimes = " + this.testTimes + " isTesting = " + this.isTesting);
        synchronized (this.lock) {
            if (this.pingTimer != null) {
                this.pingTimer.cancel();
                this.pingTimer = null;
            }
            if (this.timeoutTimer != null) {
                this.timeoutTimer.cancel();
                this.timeoutTimer = null;
            }
            // The counter is undone only for a test that was actually running, and it never goes
            // below 0.
            if (this.isTesting) {
                this.testTimes--;
                if (this.testTimes < 0) {
                    this.testTimes = 0;
                }
                this.isTesting = false;
            }
        }
    }

    // Averages the largest eighth of the descending-sorted samples, weighting high values more heavily
    public final long calculateJitter(ArrayList<Long> array) {
        long average;
        if (array.size() == 0) {
            average = 10000;
        } else {
            // Expects the descending order finishTest provides, and uses all samples when there
            // are fewer than 8. Samples of 200 to 499 count 1.2 times, 500 to 999 count 1.5 times,
            // and 1000 or more count twice. For example, 16 samples whose top two are 600 and 300
            // give (900 + 360) / 2 = 630.
            int size = array.size() / 8 > 0 ? array.size() / 8 : array.size();
            long sum = 0;
            for (int index = 0; index < size; index++) {
                long longValue = array.get(index).longValue();
                if (longValue >= 200) {
                    longValue = (longValue < 200 || longValue >= 500) ? (longValue < 500 || longValue >= 1000) ? (longValue >= 1000 ? 2 : 1) * longValue : (long) (longValue * 1.5d) : (long) (1.2d * longValue);
                }
                sum += longValue;
            }
            average = sum / size;
            TZLog.d(TAG, "calculateJitter averageJitter = " + average + " calculateJitterCount = " + size);
        }
        return average;
    }

    // Averages the largest eighth of the descending-sorted samples, weighting high values more heavily
    public final long calculateRtt(ArrayList<Long> array) {
        long average;
        if (array.size() == 0) {
            average = 10000;
        } else {
            // Samples under 500 count as they are, 500 to 999 count 1.2 times, and 1000 or more
            // count 1.5 times. For example, top samples of 1000 and 400 give (1500 + 400) / 2 =
            // 950.
            int size = array.size() / 8 > 0 ? array.size() / 8 : array.size();
            long sum = 0;
            for (int index = 0; index < size; index++) {
                long longValue = array.get(index).longValue();
                if (longValue >= 500) {
                    longValue = (longValue < 500 || longValue >= 1000) ? longValue >= 1000 ? (long) (longValue * 1.5d) : 1 * longValue : (long) (1.2d * longValue);
                }
                sum += longValue;
            }
            average = sum / size;
            TZLog.d(TAG, "calculateRtt averageRtt = " + average + " calculateRttCount = " + size);
        }
        return average;
    }

    public String describe() {
        return "R:" + this.rtt + " J:" + this.jitter + " L:" + (this.packetLoss * 1000.0f);
    }

    public final void finishTest() {
        int receivedCount = 0;
        ArrayList<Long> rttArr = new ArrayList<>();
        ArrayList<Long> jitterArr = new ArrayList<>();
        synchronized (this.lock) {
            // Returns early when the test was stopped or already evaluated, so a grace timer that
            // fires late has no effect.
            if (!this.isTesting) {
                return;
            }
            if (this.timeoutTimer != null) {
                this.timeoutTimer.cancel();
                this.timeoutTimer.purge();
                this.timeoutTimer = null;
            }
            if (this.testPackets != null) {
                int lastValidIndex = -1;
                for (int index = 0; index < this.testPackets.length; index++) {
                    PingPacket packet = this.testPackets[index];
                    // Each replied packet is compared with the previous replied one, skipping lost
                    // packets. For example, sends at 1000 and 1040 with replies at 1050 and 1100
                    // give |50 - 40| = 10.
                    if (packet.sendTime > 0 && packet.replyTime > 0 && lastValidIndex >= 0) {
                        jitterArr.add(Long.valueOf(Math.abs((packet.replyTime - this.testPackets[lastValidIndex].replyTime) - (packet.sendTime - this.testPackets[lastValidIndex].sendTime))));
                    }
                    if (packet.sendTime > 0 && packet.replyTime > 0) {
                        receivedCount++;
                        rttArr.add(Long.valueOf(packet.replyTime - packet.sendTime));
                        lastValidIndex = index;
                    }
                }
            }
            // Both lists are sorted largest first, because the calculate methods average from the
            // front.
            Collections.sort(jitterArr, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    int first = ((Long) o1).intValue();
                    int second = ((Long) o2).intValue();
                    if (first > second) {
                        return -1;
                    }
                    return first < second ? 1 : 0;
                }
            });
            Collections.sort(rttArr, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    int first = ((Long) o1).intValue();
                    int second = ((Long) o2).intValue();
                    if (first > second) {
                        return -1;
                    }
                    return first < second ? 1 : 0;
                }
            });
            long lj = calculateJitter(jitterArr);
            long lr = calculateRtt(rttArr);
            // Unanswered packets count as lost; for example, 190 replies give (200 - 190) / 200 =
            // 0.05.
            this.packetLoss = (200 - receivedCount) / 200.0f;
            this.jitter = lj;
            this.rtt = lr;
            this.isTesting = false;
            this.testPackets = null;
        }
        // Grading and reporting happen outside the lock, and the posted runnable reads rtt, jitter
        // and packetLoss when it runs rather than at this point.
        final int quality = getQuality();
        GaTracker.getInstance().sendEvent("call_test", "precall_test_quality", String.valueOf(quality), 0L);
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                if (NetworkQualityMonitor.this.mListener != null) {
                    NetworkQualityMonitor.this.mListener.onNotifyNetworkQuality(quality, NetworkQualityMonitor.this.rtt, NetworkQualityMonitor.this.jitter, NetworkQualityMonitor.this.packetLoss);
                }
            }
        });
    }

    /**
     * The instance is created when this holder class is first used, which is the first getInstance
     * call.
     */
    public static abstract class InstanceHolder {
        public static final NetworkQualityMonitor INSTANCE = new NetworkQualityMonitor();

        public static NetworkQualityMonitor getInstance() {
            return INSTANCE;
        }
    }

    public class PingPacket {
        public int seq;
        /**
         * Zero until a reply arrives; finishTest counts a slot as received only when both times
         * are positive.
         */
        public long sendTime;
        public long replyTime;

        public PingPacket() {
        }
    }
}
