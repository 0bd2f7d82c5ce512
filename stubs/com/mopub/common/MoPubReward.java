// Stand-in for the MoPub SDK's MoPubReward (com.mopub.common, not served): no reward is ever given.
package com.mopub.common;

public class MoPubReward {
}
