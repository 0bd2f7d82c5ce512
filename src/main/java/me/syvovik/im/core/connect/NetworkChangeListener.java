package me.syvovik.im.core.connect;

/**
 * Receives both the earlier and the new network state so a listener can compare them.
 */
public interface NetworkChangeListener {
    void onNetworkChanged(NetworkSnapshot previous, NetworkSnapshot current);
}
