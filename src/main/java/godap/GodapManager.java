package godap;

import app.reminder.PromotePrefs;
import me.core.app.im.mvp.modules.ad.superofferwall.promoteselfapp.data.source.local.PromoteLocalDataSourceForGodap;

/** The promoted Godap offer: shown while enabled and not yet completed. */
public class GodapManager {
    private static final GodapManager INSTANCE = new GodapManager();

    public static GodapManager getInstance() {
        return INSTANCE;
    }

    public boolean isEnabled() {
        return PromoteLocalDataSourceForGodap.getInstance().isValid();
    }

    public boolean shouldShowOffer() {
        return isEnabled() && !PromoteLocalDataSourceForGodap.getInstance().isCompetePromoteOffer();
    }

    public void setReinstallShowed(boolean reinstallShowed) {
        PromotePrefs.putBoolean("promote_godap_reinstall_showed", reinstallShowed);
    }
}
