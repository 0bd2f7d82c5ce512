package me.elrania.baseadlibrary.exception.data;

import me.elrania.baseadlibrary.ad.data.EnumAdStatus;
import me.elrania.baseadlibrary.config.data.AdInstanceConfiguration;

/**
 * A failed load or play: the configuration of the instance (null when no instance was ready) and
 * the status it reported.
 */
public class ErrorMsg {
    public final AdInstanceConfiguration adInstanceConfiguration;
    public final EnumAdStatus adStatus;

    public ErrorMsg(AdInstanceConfiguration adInstanceConfiguration, EnumAdStatus adStatus) {
        this.adInstanceConfiguration = adInstanceConfiguration;
        this.adStatus = adStatus;
    }

    public String getErrorMsg() {
        return String.valueOf(adStatus);
    }

    @Override
    public String toString() {
        return "ErrorMsg{adStatus=" + adStatus + ", adProviderType="
                + (adInstanceConfiguration == null ? "" : adInstanceConfiguration.adProviderType + ", adPlacementId=" + adInstanceConfiguration.adPlacementId) + "}";
    }
}
