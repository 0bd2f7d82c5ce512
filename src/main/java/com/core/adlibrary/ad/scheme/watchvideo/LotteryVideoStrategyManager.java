package com.core.adlibrary.ad.scheme.watchvideo;

/**
 * A video strategy of its own for the lottery, so its listener and ads stay apart from the shared
 * WatchVideoStrategy.
 */
public class LotteryVideoStrategyManager extends WatchVideoStrategy {
}
