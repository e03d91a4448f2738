/*
 * Static helpers that store and read VoiceTranslateBean history records through the DAO obtained
 * from GreenDaoHelper; queryAll returns every stored record.
 */
package evratix.android.module.voicetranslate.entity;

import evratix.greendao.GreenDaoHelper;

import java.util.List;

public class VoiceTranslateDao {

    /**
     * 插入语音翻译的记录
     * @param voiceTranslateBean
     */
    public static void insertHistory(VoiceTranslateBean voiceTranslateBean){
        GreenDaoHelper.getDaoInstance().getVoiceTranslateBeanDao().insert(voiceTranslateBean);
    }

    public static List<VoiceTranslateBean> queryAll(){
        return GreenDaoHelper.getDaoInstance().getVoiceTranslateBeanDao().loadAll();
    }
}
