package me.elrania.baseadlibrary.ad.abstracts.interfaces;

import me.elrania.baseadlibrary.ad.data.EnumAdStatus;
import me.elrania.baseadlibrary.config.data.AdInstanceConfiguration;

/**
 * One ad of one provider: set up once by init, then loaded and played; each step is reported as
 * an {@link EnumAdStatus}.
 */
public interface AdInstanceService {
    String getAdName();

    void init();

    void startLoad();

    void startPlay();

    void destroyInstance();

    EnumAdStatus getAdStatus();

    AdInstanceConfiguration getAdInstanceConfiguration();
}
