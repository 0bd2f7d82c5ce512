package me.syvovik.im.core.connect;

/**
 * Receives the new network state, then the earlier one, so a listener can compare them.
 */
public interface NetworkChangeListener {
    void onNetworkChanged(NetworkSnapshot current, NetworkSnapshot previous);
}
