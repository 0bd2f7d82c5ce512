/*
 * Default factory that returns a new TpEventHandler on every call, with no further setup.
 */
package app.im.tp;

import me.core.app.im.tpevent.TpEventHandler;

public class DefaultTpEventHandlerFactory implements TpEventHandlerFactory {

    @Override
    public TpEventHandler createTpEventHandler() {
        return new TpEventHandler();
    }
}
