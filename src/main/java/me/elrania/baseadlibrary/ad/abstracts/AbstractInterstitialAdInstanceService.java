package me.elrania.baseadlibrary.ad.abstracts;

/**
 * Base of the full-screen interstitial ad instances.
 */
public abstract class AbstractInterstitialAdInstanceService extends AbstractAdInstanceService {
}
