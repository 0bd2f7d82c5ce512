/*
 * Per-session greenDAO container holding the single AdEventDao. It clones the master's config for
 * AdEventDao, so the identity scope set up here stays private to this session.
 */
package ad.event.db;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.identityscope.IdentityScopeType;

import java.util.Map;

import me.core.app.im.db.greendao.AdEventDao;

import de.greenrobot.dao.internal.DaoConfig;

import de.greenrobot.dao.AbstractDaoSession;

public class AdEventDaoSession extends AbstractDaoSession {
    public final DaoConfig daoConfig;
    public final AdEventDao adEventDao;

    public AdEventDaoSession(SQLiteDatabase db, IdentityScopeType type, Map daoConfigMap) {
        super(db);
        daoConfig = ((DaoConfig) daoConfigMap.get(AdEventDao.class)).clone();
        daoConfig.initIdentityScope(type);

        adEventDao = new AdEventDao(daoConfig, this);

        // Lets the session's generic entity methods find the DAO for AdEvent objects.
        registerDao(AdEvent.class, adEventDao);
    }

    public AdEventDao getAdEventDao() {
        return adEventDao;
    }
}
