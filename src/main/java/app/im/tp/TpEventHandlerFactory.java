/*
 * Creates TpEventHandler instances, letting callers swap in another implementation.
 */
package app.im.tp;

import me.core.app.im.tpevent.TpEventHandler;

public interface TpEventHandlerFactory {
    TpEventHandler createTpEventHandler();
}
