package com.core.adlibrary.ad.scheme.watchvideo;

/**
 * Lets a strategy report the key name identifying it.
 */
public interface IBaseStrategy {

    String getStrategyKeyName();

}
