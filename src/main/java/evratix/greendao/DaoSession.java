package evratix.greendao;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import evratix.android.mvp.bean.Adv;

/** The DAOs of one session of the app's database. */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig advDaoConfig;

    private final AdvDao advDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        advDaoConfig = daoConfigMap.get(AdvDao.class).clone();
        advDaoConfig.initIdentityScope(type);

        advDao = new AdvDao(advDaoConfig, this);

        registerDao(Adv.class, advDao);
    }

    public void clear() {
        advDaoConfig.clearIdentityScope();
    }

    public AdvDao getAdvDao() {
        return advDao;
    }
}
