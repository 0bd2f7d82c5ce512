package me.syvovik.app.im.call;

/** Call network statistics filled by the native core. */
public class NetwrokStatistics {
	public int cloud_averageJitterMs;
	public int cloud_averageRoundTripMs;
	public int cloud_avergagePacketLossRate;
	public int cloud_maxJitterMs;
	public int cloud_packetLossRate;
	public int globalMaxReceivedJitter;
	public int globaltotalPacketsLost;
	public int globaltotalPacketsReceived;
	public int is_host;
	public int is_in_conference;
	public int neteq_currentBufferSize;
	public int neteq_currentJitterMs;
	public int neteq_currentPeakJitterPkts;
	public int neteq_discardRate;
	public int neteq_maxWaitingTimeMs;
	public int neteq_minWaitingTimeMs;
	public int neteq_packetLossRate;
	public int neteq_preferredBufferSize;
	public int p2p_averageJitterMs;
	public int p2p_averageRoundTripMs;
	public int p2p_avergagePacketLossRate;
	public int p2p_maxJitterMs;
	public int p2p_packetLossRate;
	public int streamTransferDownProtocol;
	public int streamTransferMode;
	public int streamTransferUpProtocol;

	public int getCloud_averageJitterMs() {
		return cloud_averageJitterMs;
	}

	public int getCloud_averageRoundTripMs() {
		return cloud_averageRoundTripMs;
	}

	public int getCloud_avergagePacketLossRate() {
		return cloud_avergagePacketLossRate;
	}

	public int getCloud_maxJitterMs() {
		return cloud_maxJitterMs;
	}

	public int getCloud_packetLossRate() {
		return cloud_packetLossRate;
	}

	public int getGlobalMaxReceivedJitter() {
		return globalMaxReceivedJitter;
	}

	public int getGlobaltotalPacketsLost() {
		return globaltotalPacketsLost;
	}

	public int getGlobaltotalPacketsReceived() {
		return globaltotalPacketsReceived;
	}

	public int getIs_host() {
		return is_host;
	}

	public int getIs_in_conference() {
		return is_in_conference;
	}

	public int getNeteq_currentBufferSize() {
		return neteq_currentBufferSize;
	}

	public int getNeteq_currentJitterMs() {
		return neteq_currentJitterMs;
	}

	public int getNeteq_currentPeakJitterPkts() {
		return neteq_currentPeakJitterPkts;
	}

	public int getNeteq_discardRate() {
		return neteq_discardRate;
	}

	public int getNeteq_maxWaitingTimeMs() {
		return neteq_maxWaitingTimeMs;
	}

	public int getNeteq_minWaitingTimeMs() {
		return neteq_minWaitingTimeMs;
	}

	public int getNeteq_packetLossRate() {
		return neteq_packetLossRate;
	}

	public int getNeteq_preferredBufferSize() {
		return neteq_preferredBufferSize;
	}

	public int getP2p_averageJitterMs() {
		return p2p_averageJitterMs;
	}

	public int getP2p_averageRoundTripMs() {
		return p2p_averageRoundTripMs;
	}

	public int getP2p_avergagePacketLossRate() {
		return p2p_avergagePacketLossRate;
	}

	public int getP2p_maxJitterMs() {
		return p2p_maxJitterMs;
	}

	public int getP2p_packetLossRate() {
		return p2p_packetLossRate;
	}

	public int getStreamTransferDownProtocol() {
		return streamTransferDownProtocol;
	}

	public int getStreamTransferMode() {
		return streamTransferMode;
	}

	public int getStreamTransferUpProtocol() {
		return streamTransferUpProtocol;
	}
}
