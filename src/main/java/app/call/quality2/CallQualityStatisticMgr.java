/*
 * Tracks voice-call network quality for one call at a time and decides afterwards whether to warn
 * the user about a poor call. startStatistic resets the shared counters, onStatistics is fed one
 * statistics snapshot per tick and runs detectCallQuality on every second tick, and endStatistic
 * records the network type, local IP, end time and final loss. needPromptUserBadQuality then uses
 * those values for the same number, network and IP within two minutes. updateCallQualityInfo
 * separately formats a display snapshot into callQualityInfo and updates the static transport
 * flags.
 */
package app.call.quality2;

import me.core.app.im.call.CallQuality;
import me.core.app.im.call.DTCall;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.util.DTAudioPlayerManager;
import me.core.app.im.util.DTSystemContext;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.call.NetwrokStatistics;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.im.core.connect.Connector;
import app.call.quality.CallQualityFeedbackManager;

public class CallQualityStatisticMgr {
	/**
	 * Lazily created by getInstance; all call state below lives on this one shared object.
	 */
	public static CallQualityStatisticMgr instance;
	/**
	 * Set by each updateCallQualityInfo call, true when the upstream protocol code is 1 (tcp).
	 */
	public static boolean isTcpUpstream = false ;
	public static boolean isP2pMode = false ;
    /**
     * Incremented for every level-2 result in detectCallQuality; since that runs on every second
     * tick it can reach at most about half of callDuration.
     */
    public int totalBadCallQualityCount = 0;
	public int badCallQualityContinuousCount = 0;
	public int maxBadCallQualityContinuousCount = 0;
	/**
	 * Latest and previous results from detectCallQuality, both -1 right after startStatistic until
	 * samples arrive.
	 */
	public int callQuality;
	public int lastCallQuality;
	
	/**
	 * Counts onStatistics calls; the logs treat each one as a second of call time.
	 */
	public int callDuration = 0;
	public boolean isPstnCall = false;
	/**
	 * Zero after startStatistic; endStatistic sets it to System.nanoTime(), the reference for the
	 * two-minute prompt window.
	 */
	public long startTime = 0;
	
	private static final String TAG = "CallQualityStatisticMgr";
	public int networkType = 0;
	public String localIp = null;
	public String targetPhoneNumber = null;
	/**
	 * Whole percent of lost packets over lost plus received, truncated toward zero.
	 */
	public int packetLossRate = 0;
	
    /**
     * Cycles 1..4 through onStatistics and paces detectCallQuality.
     */
    public int statisticsCounter = 0;
	/**
	 * Number of consecutive detectCallQuality runs where both the previous and current result were
	 * 2.
	 */
	public int continuousBadTimes = 0;
	/**
	 * Received-packet baseline for the 10, 20 and 30 tick checks in onStatistics.
	 */
	public int lastTimePacketReceived = 0;
	/**
	 * Raised by onStatistics when too few packets arrive, cleared by startStatistic and
	 * endStatistic.
	 */
	public boolean badQualityPrompt = false;
	public boolean promptEnabled = false;
	/**
	 * Makes the poor-quality sound play at most once per startStatistic.
	 */
	public boolean badQualityPromptSoundPlayed = false;
	
	public CallQuality callQualityInfo = new CallQuality();
	
	/**
	 * Running maximum of getGlobalMaxReceivedJitter across ticks, reset to 0 by startStatistic.
	 */
	public int maxJitter = 0 ;
	
	/**
	 * Creates the instance on first call and returns the same object afterwards.
	 */
	public static CallQualityStatisticMgr getInstance()
	{
	     if(instance == null)
	     {
	    	 instance = new CallQualityStatisticMgr();
	     }
	     return instance;
	}

    // Returns 0 for good, 1 for fair and 2 for bad quality
    public final int evaluateCallQuality (DTCall call, int jitter, int lossRate, int roundTrip) {
        int quality = 2;
        if (null != call && call.isGroupCall2()) {
            lastCallQuality = 0;
            return 0;
        }
        
        // Every non-group evaluation, including those from updateCallQualityInfo, records a
        // feedback sample.
        CallQualityFeedbackManager.getInstance().recordSample(jitter, roundTrip, lossRate);               
        final int CONST_JITTER_VERY_GOOD = 300 ;
        final int CONST_LOSTRATE_VERY_GOOD = 51 ;
        final int CONST_ROUNDTTIP_VERY_GOOD = 300 ;
        
        final int CONST_JITTER_NORMAL = 500 ; 
        final int CONST_LOSTRATE_NORMAL = 102 ;
        
        final int CONST_JITTER_BAD = 1000 ;
        final int CONST_LOSTRATE_BAD = 204 ;
        final int CONST_ROUNDTTIP_BAD = 1000 ;
        
        
        // Level 0 needs all three at or below the very-good limits, e.g. jitter 250, loss 40,
        // round trip 280.
        if (jitter <= CONST_JITTER_VERY_GOOD && lossRate <= CONST_LOSTRATE_VERY_GOOD && roundTrip <= CONST_ROUNDTTIP_VERY_GOOD) {
            quality = 0;
        } else if (jitter < CONST_JITTER_BAD && lossRate < CONST_LOSTRATE_BAD 
        		&& roundTrip < CONST_ROUNDTTIP_BAD) {
            // In the middle band, jitter up to 500 and loss up to 102 gives 1; otherwise quality
            // keeps its initial 2, e.g. jitter 700, loss 50, round trip 400 returns 2.
            if (jitter <= CONST_JITTER_NORMAL && lossRate <= CONST_LOSTRATE_NORMAL ) {
                quality = 1;
            } else if (lossRate <= CONST_LOSTRATE_NORMAL && jitter <= CONST_JITTER_NORMAL) {
                quality = 0;
            }
        } else {
            // Any value at or above its bad limit (1000, 204, 1000) gives 2 regardless of the
            // others.
            quality = 2;
        }
        return quality;
    };

	/**
	 * Picks the metrics for the active transfer mode, scores them, and updates the bad-run
	 * counters that needPromptUserBadQuality and the sound prompt read.
	 */
	public final void detectCallQuality(DTCall call, NetwrokStatistics networkStatistics) {
    	// Cloud averages are the default, so modes 2, 3 and any unlisted mode score on cloud
    	// metrics; only mode 1 switches to P2P.
    	int jitter = networkStatistics.getCloud_averageJitterMs();
    	int lossRate = networkStatistics.getCloud_avergagePacketLossRate();
    	int roundTrip = networkStatistics.getCloud_averageRoundTripMs();
    	if(networkStatistics.getStreamTransferMode() == 3 /*TRANSFER_BOTH*/) {
    		jitter = networkStatistics.getCloud_averageJitterMs();
            lossRate = networkStatistics.getCloud_avergagePacketLossRate();
            roundTrip = networkStatistics.getCloud_averageRoundTripMs();
    	}else if(networkStatistics.getStreamTransferMode() == 1 /*TRANSFER_P2P*/) {
			jitter = networkStatistics.getP2p_averageJitterMs();
            lossRate = networkStatistics.getP2p_avergagePacketLossRate();
            roundTrip = networkStatistics.getP2p_averageRoundTripMs();
		} else if(networkStatistics.getStreamTransferMode() == 2 /*TRANSFER_CLOUD*/) {
			jitter = networkStatistics.getCloud_averageJitterMs();
            lossRate = networkStatistics.getCloud_avergagePacketLossRate();
            roundTrip = networkStatistics.getCloud_averageRoundTripMs();
		}
        int quality = this.evaluateCallQuality(call, jitter, lossRate, roundTrip);
        TZLog.d(TAG, "lastCallQuality = " + this.lastCallQuality + " currentCallQuality = " + quality);
        // Only level 2 counts as bad; levels 0 and 1 both end the current bad run.
        if (quality == 2) {
            this.totalBadCallQualityCount++;
            this.badCallQualityContinuousCount++;
            TZLog.d(TAG, " mBadCallqualityContinuousCount = " + badCallQualityContinuousCount );
            if (this.badCallQualityContinuousCount > this.maxBadCallQualityContinuousCount) {
        		TZLog.d(TAG, "detectCallQuality set mBadCallqualityContinuousCount = " + badCallQualityContinuousCount);
                this.maxBadCallQualityContinuousCount = this.badCallQualityContinuousCount;
            }
        }
        else {
        	this.badCallQualityContinuousCount = 0;
        }
        // Shifts the previous result before storing the new one, so the pair test below compares
        // two consecutive runs.
        lastCallQuality = callQuality;
        callQuality = quality;
        
        TZLog.d(TAG, "detect call quality lastCallQuality = " + lastCallQuality + " current call quality = " + callQuality);
        
        // Needs two bad results in a row to count, so the first bad run after a good one leaves
        // continuousBadTimes at 0.
        if (lastCallQuality == 2 && callQuality == 2) {
        	TZLog.d(TAG, "detect call quality become continus bad");
        	continuousBadTimes++;
        }
        else {
        	continuousBadTimes = 0;
        }
        TZLog.d(TAG, " call quality becomes continus bad times = " +  continuousBadTimes + " mBadQualityPromptSoundPlayed " + badQualityPromptSoundPlayed);
     
        // Four counted pairs means five consecutive bad runs, about ten ticks since detection runs
        // every second tick.
        if (continuousBadTimes >= 4 && !badQualityPromptSoundPlayed ) {
    		TZLog.d(TAG, "detectCallQuality create MediaPlayer");
        	DTAudioPlayerManager.getInstance().playSound(DTApplication.getInstance(), R.raw.poor_call_quality);
        	badQualityPromptSoundPlayed  = true;
        }
        
	}
	
	/**
	 * Call when the call ends: snapshots the time, network type and IP that
	 * needPromptUserBadQuality later compares against, and clears the low-packet flag.
	 */
	public void endStatistic(NetwrokStatistics networkStatistics) {
		startTime = System.nanoTime();
       	networkType = DTApplication.getInstance().getNetworkMonitor().getNetworkType();
       	localIp = DTSystemContext.getLocalIpAddress();
       	
       	this.setBadQualityPrompt(false);
       	// Skipped when no packets arrived, leaving the last value from onStatistics.
       	if(networkStatistics != null && networkStatistics.getGlobaltotalPacketsReceived() > 0){
       		packetLossRate=(int)(((float)networkStatistics.getGlobaltotalPacketsLost()) / ((float)(networkStatistics.getGlobaltotalPacketsLost()+networkStatistics.getGlobaltotalPacketsReceived()))*100f);
       	}      	
       	TZLog.i(TAG, "endStatistic networkType = " + networkType + " localIp = " + localIp + " mPacketLossRate = " 
       			+ packetLossRate);
	}
	
	
	 public int getCallDuration() {
		    
		 return this.callDuration;
	 }
	 
	 
    /**
     * Builds human-readable strings for callQualityInfo from one snapshot and sets the
     * isTcpUpstream and isP2pMode static flags. Its quality score comes from evaluateCallQuality,
     * so it also records a feedback sample.
     */
    public void updateCallQualityInfo(DTCall call, NetwrokStatistics networkStatistics) {
        // Loss rates are in 1/1024 units; convert them to percent
        int tmpPacketlossRate = networkStatistics.getP2p_packetLossRate();
        String p2pLossPoint = "-1";
        if (tmpPacketlossRate >= 0) {
            // Multiplication runs before the shift: 102 becomes 10200 >> 10 = 9 percent; negative
            // rates stay as the text -1.
            tmpPacketlossRate = tmpPacketlossRate * 100 >> 10;
            p2pLossPoint = String.format("%d", tmpPacketlossRate);

        }
        tmpPacketlossRate = networkStatistics.getP2p_avergagePacketLossRate();
        String p2pAvgLossPoint = "-1";
        if (tmpPacketlossRate >= 0) {
            tmpPacketlossRate = tmpPacketlossRate * 100 >> 10;
            p2pAvgLossPoint = String.format("%d", tmpPacketlossRate);
        }
        
        tmpPacketlossRate = networkStatistics.getCloud_packetLossRate();
        String cloudLossPoint = "-1";
        if (tmpPacketlossRate >= 0) {
            tmpPacketlossRate = tmpPacketlossRate * 100 >> 10;
            cloudLossPoint = String.format("%d", tmpPacketlossRate);
        }
        tmpPacketlossRate = networkStatistics.getCloud_avergagePacketLossRate();
        String cloudAvgLossPoint = "-1";
        if (tmpPacketlossRate >= 0) {
            tmpPacketlossRate = tmpPacketlossRate * 100 >> 10;
            cloudAvgLossPoint = String.format("%d", tmpPacketlossRate);
        }
        
        // Mode 3 shows P2P and cloud side by side, but the quality score uses only cloud metrics.
        if (networkStatistics.getStreamTransferMode() == 3) { //TRANSFER_BOTH
            this.callQualityInfo.setRoudtrip(String.format("P:%d v C:%d ms", 
                networkStatistics.getP2p_averageRoundTripMs(), networkStatistics.getCloud_averageRoundTripMs()));
            this.callQualityInfo.setPacketloss(String.format("P:%s%% v C:%s%%", 
                    p2pLossPoint, cloudLossPoint));
            this.callQualityInfo.setOveralldelay(String.format("Jit:%d v %dms", 
                    networkStatistics.getP2p_averageJitterMs(), networkStatistics.getCloud_averageJitterMs()));
            
            int quality = evaluateCallQuality(call, networkStatistics.getCloud_averageJitterMs(), 
                     networkStatistics.getCloud_avergagePacketLossRate(), networkStatistics.getCloud_averageRoundTripMs());
            this.callQualityInfo.setQuality(quality);
        } else if (networkStatistics.getStreamTransferMode() == 2) { //TRANSFER_CLOUD
             this.callQualityInfo.setRoudtrip(String.format("Cloud:%dms", networkStatistics.getCloud_averageRoundTripMs()));
            this.callQualityInfo.setPacketloss(String.format("(%s,%s,core:%d,%d)%%", 
                    cloudLossPoint, cloudAvgLossPoint, networkStatistics.getNeteq_packetLossRate(), 
                    networkStatistics.getNeteq_discardRate()));
            this.callQualityInfo.setOveralldelay(String.format("[%d %d]ms,core:%d %d", 
                    networkStatistics.getCloud_averageJitterMs(), networkStatistics.getCloud_maxJitterMs(),
                    networkStatistics.getNeteq_currentJitterMs(), networkStatistics.getNeteq_currentPeakJitterPkts()));
            int quality = evaluateCallQuality(call, networkStatistics.getCloud_averageJitterMs(), 
                    networkStatistics.getCloud_avergagePacketLossRate(), networkStatistics.getCloud_averageRoundTripMs());
            this.callQualityInfo.setQuality(quality);
        } else if (networkStatistics.getStreamTransferMode() == 1) { //TRANSFER_P2P
            this.callQualityInfo.setRoudtrip(String.format("P2P:%dms", networkStatistics.getP2p_averageRoundTripMs()));
            this.callQualityInfo.setPacketloss(String.format("(%s,%s,core:%d,%d)%%", 
                    p2pLossPoint, p2pAvgLossPoint, networkStatistics.getNeteq_packetLossRate(), 
                    networkStatistics.getNeteq_discardRate()));
            this.callQualityInfo.setOveralldelay(String.format("%d %dms,core:%d %d", 
                    networkStatistics.getP2p_averageJitterMs(), networkStatistics.getP2p_maxJitterMs(),
                    networkStatistics.getNeteq_currentJitterMs(), networkStatistics.getNeteq_currentPeakJitterPkts()));
            int quality = evaluateCallQuality(call, 
                    networkStatistics.getP2p_averageJitterMs(), networkStatistics.getP2p_avergagePacketLossRate(), networkStatistics.getP2p_averageRoundTripMs());
            this.callQualityInfo.setQuality(quality);
        }
        // Cloud node falls back to the text unknown when the connector has no server address.
        String serverAddress = Connector.INSTANCE.getServerAddress();
        if (serverAddress != null) {
            this.callQualityInfo.setCloud_node(String.format("%s", serverAddress));
        } else {
            this.callQualityInfo.setCloud_node(String.format("unknown"));
        }

        String trasfer_protocol = "udp";
        String receiver_protocol = "udp";
        // Protocol codes other than 1 display as udp.
        if (networkStatistics.getStreamTransferDownProtocol() == 1) {
            receiver_protocol = "tcp";
        }
        if (networkStatistics.getStreamTransferUpProtocol() == 1) {
            trasfer_protocol = "tcp";
        }


        String protocol_str = String.format("^:%s,v:%s", trasfer_protocol, receiver_protocol);
        isTcpUpstream = trasfer_protocol.equals("tcp") ;
        // Any positive host value adds the :H suffix to the delivery label.
        boolean is_host = networkStatistics.getIs_host() > 0;
        String delivery = "auto";
        if (is_host) {
            delivery = "auto:H";
        }
        // Modes 2 and 1 replace the label; mode 3 and other modes keep auto or auto:H.
        if (networkStatistics.getStreamTransferMode() == 2) {// TRANSFER_CLOUD
            if (is_host) {
                delivery = "cloud:H";
            } else {
                delivery = "cloud";
            }
        } else if (networkStatistics.getStreamTransferMode() == 1) { // TRANSFER_P2P
            
            if (is_host) {
                delivery = "p2p:H";
            } else {
                delivery = "p2p";
            }
        } 
        	// Mode 3 leaves isP2pMode false even though P2P metrics are active.
        	isP2pMode = networkStatistics.getStreamTransferMode() == 1 ; 
        // A conference value above 1 is appended as G(n), e.g. 3 gives ";cloud,G(3)".
        if(networkStatistics.getIs_in_conference() > 1) {
        	callQualityInfo.setPackey_delivery(String.format("%s;%s,G(%d)", protocol_str, delivery,networkStatistics.getIs_in_conference()));
        } else {
        	callQualityInfo.setPackey_delivery(String.format("%s;%s", protocol_str, delivery));
        }
        // Format is min-max wait in ms, then current and preferred buffer sizes.
        callQualityInfo.setWait_time(String.format("%d-%d,buf:%d,%d",
                networkStatistics.getNeteq_minWaitingTimeMs(), networkStatistics.getNeteq_maxWaitingTimeMs(),
                networkStatistics.getNeteq_currentBufferSize(), networkStatistics.getNeteq_preferredBufferSize()));
    }
    
    public int getMaxJitter() {
    	return maxJitter ;
    }

    public CallQuality getCallQualityInfo() {
        return this.callQualityInfo;
    }

    public boolean isBadQualityPrompt() {
        return badQualityPrompt;
    }

    public boolean isPromptEnabled() {
    	return promptEnabled;
    }
    
	/**
	 * Returns true only when every guard passes: same number, PSTN call, within 120 seconds of
	 * endStatistic, unchanged network type and IP, nonzero duration, then either high loss or a
	 * long bad run with a high bad ratio.
	 */
	public boolean needPromptUserBadQuality(String targetPhoneNumber) {
   		
    	TZLog.i(TAG, "needPromptUserBadQuality targetPhoneNumber = " + targetPhoneNumber + " previous targetPhoneNumber = " + this.targetPhoneNumber);
    	
    	//The call quality evaluation is for same target phone number
    	if ( targetPhoneNumber != null && !targetPhoneNumber.equals(this.targetPhoneNumber)) {
    		// A null argument skips the number check; a non-null one must match the number given
    		// to startStatistic.
    		return false;
    	}
    	 
        TZLog.i(TAG, "needPromptUserBadQuality isPstnCall = " + isPstnCall);
    	//Only check for PSTN call
        if (!isPstnCall) {
            return false;
        }
        
    	long endTime = System.nanoTime();
    	// Nanoseconds to whole seconds, truncated, so 120.9 seconds still counts as 120 and
    	// passes.
    	long ellapsedTime = (endTime - this.startTime) / (1000 * 1000 * 1000);
    	
    	TZLog.i(TAG, "needPromptUserBadQuality ellapsedTime = " + ellapsedTime);
    	
    	//Only check within 2 minutes
    	if (ellapsedTime > 120) {  //2min
    		return false;
    	}
    	int currentNetworkType = DTApplication.getInstance().getNetworkMonitor().getNetworkType();
    	TZLog.i(TAG, "needPromptUserBadQuality previous network type = " + networkType + " currentNetworkType = " + currentNetworkType);
    	
    	// A network change since endStatistic suppresses the prompt.
    	if (currentNetworkType != this.networkType ) {
    		return false;
    	}
    	
    	String currentLocalIp = DTSystemContext.getLocalIpAddress();
    	TZLog.i(TAG, "needPromptUserBadQuality localIp = " + currentLocalIp + " previous localIp = " + this.localIp);
    	
    	// A null current IP skips the comparison, but any non-null IP must equal the one saved at
    	// endStatistic.
    	if (currentLocalIp != null && !currentLocalIp.equals(this.localIp)) {
    		return false;
    	}
    	
    	// Also guards the division below against a zero duration.
    	if (this.callDuration == 0) {
    		return false;
    	}
    	
        // Example: 7 bad results in 60 ticks gives 14 / 60^1.1 (about 90.4) * 100 = 15.
        int badCallQualityRatio = (int) (totalBadCallQualityCount * 2.0 / Math.pow(this.callDuration, 1.1) * 100);
        TZLog.i(TAG, "needPromptUserBadQuality mTotalBadCallQualityCount = " + totalBadCallQualityCount + 
        		" mMaxBadCallqualityContinuousCount = " + maxBadCallQualityContinuousCount +
        		" mCallDuration = " + callDuration + " badCallQualityRatio = " + badCallQualityRatio +
        		" packetLoss = " + packetLossRate);
        
        // Sustained loss alone triggers the prompt once the call lasted at least 10 ticks, e.g. 15
        // lost of 100 packets gives 15.
        if (this.packetLossRate >= 15 && this.callDuration >= 10) {
        	return true;
        }
        // Needs both a run of at least five consecutive bad results and a ratio of at least 15.
        return (this.maxBadCallQualityContinuousCount >= 5 && (badCallQualityRatio >= 15));
       	
	}

    public void setBadQualityPrompt(boolean badQualityPrompt) {
        this.badQualityPrompt = badQualityPrompt;
    }

    public void setPromptEnabled(boolean promptEnabled) {
    	this.promptEnabled = promptEnabled;
    }
    
    /**
     * Resets all per-call counters and flags; call before the first onStatistics of a new call so
     * that counts from the previous call are cleared.
     */
    public void startStatistic(boolean pstncall, String targetPhoneNumber) {
    	
    	TZLog.i(TAG, "startStaticstic isPstncall = " + pstncall);
    	totalBadCallQualityCount = 0;
    	badCallQualityContinuousCount = 0;
    	maxBadCallQualityContinuousCount = 0;
    	
    	callDuration = 0;
    	// -1 matches no real level, so the first detection cannot form a bad pair.
    	callQuality = -1;
    	lastCallQuality = -1;
    	isPstnCall = pstncall;
    	startTime = 0;
    	this.targetPhoneNumber = targetPhoneNumber;
    	packetLossRate = 0;
        statisticsCounter = 0;
    	continuousBadTimes = 0;
    	lastTimePacketReceived = 0;
    	promptEnabled = false;
        badQualityPromptSoundPlayed = false;
        this.setBadQualityPrompt(false);
        maxJitter = 0 ;
     
    }
    
    
    /**
     * One tick: refreshes loss and max jitter, checks packet flow at ticks 10, 20 and 30, then
     * advances callDuration and runs detection on every second tick.
     */
    public void onStatistics(DTCall call, NetwrokStatistics networkStatistics){

    	// Division needs packets received; with none the previous loss value stays.
    	if(networkStatistics.getGlobaltotalPacketsReceived()!= 0){
            packetLossRate=(int)(((float)networkStatistics.getGlobaltotalPacketsLost()) /((float)( networkStatistics.getGlobaltotalPacketsLost()+networkStatistics.getGlobaltotalPacketsReceived()))*100f);
        }
    	
    	int maybeMaxJitter = networkStatistics.getGlobalMaxReceivedJitter() ;
    	maxJitter = Math.max(maxJitter, maybeMaxJitter) ;

    	
        // The first tick only records the received-packet baseline.
        if(callDuration == 0)
        {
        	lastTimePacketReceived = networkStatistics.getGlobaltotalPacketsReceived();
        	TZLog.d(TAG, this.callDuration + " seconds packetReceived " +  lastTimePacketReceived);
        	
        }
        else if (this.callDuration == 10 || this.callDuration ==  20 || this.callDuration == 30) 
        {		
        	int totalPacketReceived = networkStatistics.getGlobaltotalPacketsReceived() - lastTimePacketReceived;
        	TZLog.d(TAG, this.callDuration + " seconds packetReceived " +  networkStatistics.getGlobaltotalPacketsReceived() + " totalPacketReceived = " + totalPacketReceived);
        	
        	// Fewer than 30 new packets since the baseline raises the flag and keeps the old
        	// baseline, so the next check spans a longer window.
        	if(totalPacketReceived < 30) {
        		this.setBadQualityPrompt(true);
        	} else {
        		lastTimePacketReceived = networkStatistics.getGlobaltotalPacketsReceived();
        		TZLog.d(TAG, this.callDuration + " seconds reset mLastTimePacketReceived " +  lastTimePacketReceived);
        	}
        }
        
        
        // callDuration is incremented after the checks above, so they see the value before this
        // tick.
        this.callDuration++;
        this.statisticsCounter++;
        // Counter runs 1, 2, 3, 4 then resets, so detection fires on ticks 2, 4, 6 and so on.
        if (this.statisticsCounter == 2) {
        	this.detectCallQuality(call,  networkStatistics);
        }
        
        if (this.statisticsCounter >= 4) {
            this.statisticsCounter = 0;
            
            this.detectCallQuality(call,  networkStatistics);
        }
    }
    
}
