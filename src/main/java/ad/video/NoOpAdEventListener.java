package ad.video;

/**
 * Convenience base class for {@link AdEventListener}. Subclasses should override the
 * implemented methods as necessary.
 */
public abstract class NoOpAdEventListener implements AdEventListener {

    /**
     * Default NOOP handler for an ad event.
     */
    @Override
    public void onAdEvent() {
    }

    /**
     * Empty default; subclasses override it to react to a reset.
     */
    public void onReset() {
    }
}
