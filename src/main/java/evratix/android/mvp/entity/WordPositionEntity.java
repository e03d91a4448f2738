/*
 * Manages the display order of the word-detail sections. Keys and their quick and detail names
 * come from two string-array resources of "key;name" entries. The order is persisted as greenDAO
 * rows with a position. init builds the name maps once and loads the stored order, seeding the
 * table in resource order if it is empty. reset restores that order. changeShowPosition moves one
 * entry and rebuilds keyList, which the name-list getters then follow. The name maps must be built
 * by init before getShowQuickNameList or getKeyByQuickName are used.
 */
package evratix.android.mvp.entity;

import evratix.android.activity.BingDictionaryApplication;
import evratix.android.mvp.bean.WordShowPosition;
import evratix.android.utility.R;
import evratix.greendao.GreenDaoHelper;
import evratix.greendao.WordShowPositionDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WordPositionEntity {

    //word_show_position_quick_name 中的配置有顺序区别
    private static ArrayList<String> keyList;
    /**
     * Key to quick name, paired with quickNameRevertMap for the reverse lookup; both are filled
     * only by init.
     */
    private static HashMap<String,String> quickNameMap;
    private static HashMap<String,String> quickNameRevertMap;
    private static HashMap<String,String> detailNameMap;
    private static HashMap<String,String> detailNameRevertMap;
    /**
     * Persisted rows ordered by position. changeShowPosition needs init or reset to have filled
     * this first.
     */
    private static List<WordShowPosition> wordShowPositions;

    public static void init(){
        // The maps are built only when one of them is missing, so later calls just reload the
        // order from the database.
        if (keyList==null||quickNameMap==null||detailNameMap==null||quickNameRevertMap==null||detailNameRevertMap==null){
            keyList =  new ArrayList<>();
            quickNameMap = new HashMap<>();
            quickNameRevertMap = new HashMap<>();
            detailNameMap = new HashMap<>();
            detailNameRevertMap = new HashMap<>();
            String[] quickNames = BingDictionaryApplication.getInstance().getResources().getStringArray(R.array.word_show_position_quick_name);
            for (String quickName : quickNames){
                // Entries that do not split into exactly two parts on ';' are skipped, so a name
                // containing ';' is dropped.
                String[] temp = quickName.split(";");
                if (temp.length==2){
                    keyList.add(temp[0]);
                    quickNameMap.put(temp[0],temp[1]);
                    quickNameRevertMap.put(temp[1],temp[0]);
                }
            }
            String[] detailNames = BingDictionaryApplication.getInstance().getResources().getStringArray(R.array.word_show_position_detail_name);
            for (String detailName : detailNames){
                String[] temp = detailName.split(";");
                if (temp.length==2){
                    detailNameMap.put(temp[0],temp[1]);
                    detailNameRevertMap.put(temp[1],temp[0]);
                }
            }
        }
        try {
            GreenDaoHelper.getDaoInstance().getWordShowPositionDao().loadAll();
            // Any failure here leaves wordShowPositions as it was, and a null or empty list then
            // triggers seeding below.
            wordShowPositions = GreenDaoHelper.getDaoInstance().getWordShowPositionDao().queryBuilder().orderAsc(WordShowPositionDao.Properties.Position).list();
        }catch (Exception e){

        }
        if (wordShowPositions==null||wordShowPositions.size()<=0){
            // An empty table is seeded with resource order, giving positions 0 to n-1.
            for (int i = 0;i<keyList.size();i++){
                WordShowPosition wordShowPosition = new WordShowPosition();
                wordShowPosition.setKey(keyList.get(i));
                wordShowPosition.setPosition(i);
                GreenDaoHelper.getDaoInstance().getWordShowPositionDao().insert(wordShowPosition);
            }
            wordShowPositions = GreenDaoHelper.getDaoInstance().getWordShowPositionDao().queryBuilder().orderAsc(WordShowPositionDao.Properties.Position).list();
        }else {
            // A non-empty table wins over resource order, so keyList is replaced by the stored key
            // order.
            keyList.clear();
            for (int i = 0;i<wordShowPositions.size();i++){
                keyList.add(i,wordShowPositions.get(i).getKey());
            }
        }
    }

    /**
     * Rebuilds only keyList and the table; the name maps keep whatever init built.
     */
    public static void reset(){
        keyList =  new ArrayList<>();
        String[] quickNames = BingDictionaryApplication.getInstance().getResources().getStringArray(R.array.word_show_position_quick_name);
        for (String quickName : quickNames){
            String[] temp = quickName.split(";");
            if (temp.length==2){
                keyList.add(temp[0]);
            }
        }
        // All rows are deleted before reinserting, so any saved order is discarded.
        GreenDaoHelper.getDaoInstance().getWordShowPositionDao().deleteAll();
        for (int i = 0;i<keyList.size();i++){
            WordShowPosition wordShowPosition = new WordShowPosition();
            wordShowPosition.setKey(keyList.get(i));
            wordShowPosition.setPosition(i);
            GreenDaoHelper.getDaoInstance().getWordShowPositionDao().insert(wordShowPosition);
        }
        wordShowPositions = GreenDaoHelper.getDaoInstance().getWordShowPositionDao().queryBuilder().orderAsc(WordShowPositionDao.Properties.Position).list();
    }
    public static ArrayList<String> getPositionList(){
        if (keyList==null)
            init();
        return keyList;
    }

    /**
     * The parameter shadows the static keyList. The loop walks the stored order and keeps only the
     * keys in the parameter. If "mt" is requested, its hard-coded label always comes first, and a
     * key without a quick name adds null.
     */
    public static ArrayList<String> getShowQuickNameList(ArrayList<String> keyList){
        ArrayList<String> showNameList = new ArrayList<>();
        if (keyList.contains("mt")){
            showNameList.add("翻译");
        }
        for (String key : WordPositionEntity.keyList){
            if (keyList.contains(key)){
               showNameList.add(quickNameMap.get(key));
            }
        }
        return showNameList;
    }
    /**
     * Inverse of getShowQuickNameList: the hard-coded label maps back to "mt", and an unknown name
     * returns null.
     */
    public static String getKeyByQuickName(String quickName){
        if ("翻译".equals(quickName)){
            return "mt";
        }else {
            return quickNameRevertMap.get(quickName);
        }
    }

    /**
     * Returns detail names in display order; a key missing from the detail resource contributes
     * null.
     */
    public static ArrayList<String> getShowDetailNameList(){
        if (keyList == null)
            init();
        ArrayList<String> temp = new ArrayList<>();
        for (String key : keyList){
            temp.add(detailNameMap.get(key));
        }
        return temp;
    }
    /**
     * Shifts the entries between the two positions by one and places the moved entry at
     * toPosition; equal positions change nothing. For example, with positions 0 to 4, moving 3 to
     * 1 makes 1 and 2 become 2 and 3, and 3 becomes 1. Each changed row is saved immediately.
     */
    public static void changeShowPosition(int fromPosition,int toPosition){
        for (WordShowPosition wordShowPosition : wordShowPositions){
            if (fromPosition>toPosition){
                if (wordShowPosition.getPosition()<fromPosition&&wordShowPosition.getPosition()>=toPosition){
                    wordShowPosition.setPosition(wordShowPosition.getPosition()+1);
                    GreenDaoHelper.getDaoInstance().getWordShowPositionDao().update(wordShowPosition);
                }else if (wordShowPosition.getPosition()==fromPosition){
                    wordShowPosition.setPosition(toPosition);
                    GreenDaoHelper.getDaoInstance().getWordShowPositionDao().update(wordShowPosition);
                }
            }else if (fromPosition<toPosition){
                if (wordShowPosition.getPosition()>fromPosition&&wordShowPosition.getPosition()<=toPosition){
                    wordShowPosition.setPosition(wordShowPosition.getPosition()-1);
                    GreenDaoHelper.getDaoInstance().getWordShowPositionDao().update(wordShowPosition);
                }else if (wordShowPosition.getPosition()==fromPosition){
                    wordShowPosition.setPosition(toPosition);
                    GreenDaoHelper.getDaoInstance().getWordShowPositionDao().update(wordShowPosition);
                }
            }
        }
        // Reloads rows by position so keyList reflects the new order; an empty result leaves
        // keyList untouched.
        wordShowPositions = GreenDaoHelper.getDaoInstance().getWordShowPositionDao().queryBuilder().orderAsc(WordShowPositionDao.Properties.Position).list();
        if (wordShowPositions!=null&&wordShowPositions.size()>0) {
            keyList.clear();
            for (int i = 0; i < wordShowPositions.size(); i++) {
                keyList.add(i, wordShowPositions.get(i).getKey());
            }
        }
    }
}
