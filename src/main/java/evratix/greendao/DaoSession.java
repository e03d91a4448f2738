/*
 * Builds one session over a Database. The constructor copies each DAO's template config out of the
 * map and gives the copy an identity scope of the requested type. It then builds the DAO on that
 * copy and registers the DAO under its entity class. The getters hand out those same DAO instances
 * for the session's life. clear() empties every scope, so later loads read rows from the database
 * again.
 */
package evratix.greendao;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import evratix.android.dictionary.history.LanguageHistory;
import evratix.android.module.voicetranslate.entity.VoiceTranslateBean;
import evratix.android.mvp.bean.Adv;
import evratix.android.mvp.bean.SceneConversationFinalBean;
import evratix.android.mvp.bean.WordShowPosition;

/** The DAOs of one session of the app's database. */
public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session copies of the template configs. Each holds the identity scope its DAO caches
     * entities in, so clear() must reach every one of them.
     */
    private final DaoConfig advDaoConfig;
    private final DaoConfig wordShowPositionDaoConfig;
    private final DaoConfig sceneConversationFinalBeanDaoConfig;
    private final DaoConfig translateLanguageHistoryDaoConfig;
    private final DaoConfig voiceTranslateBeanDaoConfig;

    private final AdvDao advDao;
    private final WordShowPositionDao wordShowPositionDao;
    private final SceneConversationFinalBeanDao sceneConversationFinalBeanDao;
    private final TranslateLanguageHistoryDao translateLanguageHistoryDao;
    private final VoiceTranslateBeanDao voiceTranslateBeanDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning leaves the map's template untouched, so two sessions never share one identity
        // scope. If a DAO class is missing from the map, get returns null and the clone call
        // throws.
        advDaoConfig = daoConfigMap.get(AdvDao.class).clone();
        advDaoConfig.initIdentityScope(type);

        wordShowPositionDaoConfig = daoConfigMap.get(WordShowPositionDao.class).clone();
        wordShowPositionDaoConfig.initIdentityScope(type);

        sceneConversationFinalBeanDaoConfig = daoConfigMap.get(SceneConversationFinalBeanDao.class).clone();
        sceneConversationFinalBeanDaoConfig.initIdentityScope(type);

        translateLanguageHistoryDaoConfig = daoConfigMap.get(TranslateLanguageHistoryDao.class).clone();
        translateLanguageHistoryDaoConfig.initIdentityScope(type);

        voiceTranslateBeanDaoConfig = daoConfigMap.get(VoiceTranslateBeanDao.class).clone();
        voiceTranslateBeanDaoConfig.initIdentityScope(type);

        // The DAOs are built only after every scope is set up, because each DAO takes its identity
        // scope from its config when it is constructed.
        advDao = new AdvDao(advDaoConfig, this);
        wordShowPositionDao = new WordShowPositionDao(wordShowPositionDaoConfig, this);
        sceneConversationFinalBeanDao = new SceneConversationFinalBeanDao(sceneConversationFinalBeanDaoConfig, this);
        translateLanguageHistoryDao = new TranslateLanguageHistoryDao(translateLanguageHistoryDaoConfig, this);
        voiceTranslateBeanDao = new VoiceTranslateBeanDao(voiceTranslateBeanDaoConfig, this);

        // Keys the session's generic entity methods by entity class. LanguageHistory goes to
        // translateLanguageHistoryDao, whose name follows its table rather than its entity.
        registerDao(Adv.class, advDao);
        registerDao(WordShowPosition.class, wordShowPositionDao);
        registerDao(SceneConversationFinalBean.class, sceneConversationFinalBeanDao);
        registerDao(LanguageHistory.class, translateLanguageHistoryDao);
        registerDao(VoiceTranslateBean.class, voiceTranslateBeanDao);
    }

    /**
     * Only drops cached entities. Rows in the database are left as they are, and DAO references
     * held by callers stay valid.
     */
    public void clear() {
        advDaoConfig.clearIdentityScope();
        wordShowPositionDaoConfig.clearIdentityScope();
        sceneConversationFinalBeanDaoConfig.clearIdentityScope();
        translateLanguageHistoryDaoConfig.clearIdentityScope();
        voiceTranslateBeanDaoConfig.clearIdentityScope();
    }

    public AdvDao getAdvDao() {
        return advDao;
    }

    public WordShowPositionDao getWordShowPositionDao() {
        return wordShowPositionDao;
    }

    public SceneConversationFinalBeanDao getSceneConversationFinalBeanDao() {
        return sceneConversationFinalBeanDao;
    }

    public TranslateLanguageHistoryDao getTranslateLanguageHistoryDao() {
        return translateLanguageHistoryDao;
    }

    public VoiceTranslateBeanDao getVoiceTranslateBeanDao() {
        return voiceTranslateBeanDao;
    }
}
