/*
 * Runs one-time SDK setup behind a boolean flag. initialize rejects a null context, then on its
 * first call sets the flag and initializes mediation, adapter loading, configuration and consent,
 * in that order; later calls do nothing.
 */
package app.mopub;

import android.content.Context;

import common.ConsentInitializer;
import common.MediationInitializer;
import common.AdapterLoader;
import util.ConfigLoader;
import me.syvovik.app.im.util.Preconditions;

public class MoPubCore {

    public boolean initialized;

    public String getVersion() {
        return "1.3.4-Mopub";
    }

    public void initialize(final Context context) {
        checkContext(context);

        if (!isInitialized()) {
            // The flag is set before the four steps, so if one of them throws, later calls still
            // skip setup.
            setInitialized(true);
            MediationInitializer.getInstance().initialize(context);
            AdapterLoader.getInstance().initialize(context);
            ConfigLoader.loadConfig(context);
            ConsentInitializer.getInstance().initialize(context);
        }
    }

    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    public final void checkContext(Context context) {
        Preconditions.checkNotNull("Application Context cannot be null", context);
    }

    public boolean isInitialized() {
        return initialized;
    }

}
