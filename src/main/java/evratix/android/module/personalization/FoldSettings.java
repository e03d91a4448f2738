/*
 * Keeps one static fold flag per result section, shared by every caller in the process. Section
 * type strings select a flag through isFolded and toggleFolded, and setAllFolded sets many flags
 * at once. saveFoldState and loadFoldState copy the flags to and from PreferenceStore as
 * "true"/"false" strings. loadFoldState only overwrites flags whose key is stored, so it should
 * run before the flags are read, and saveFoldState after they change if the state is to outlive
 * the process.
 */
package evratix.android.module.personalization;

import android.content.Context;

public class FoldSettings {

    /**
     * Type keys are compared with String.equals, so matching is exact and case-sensitive; any
     * other string reaches no flag.
     */
    public static final String oxfordType="oxford";
    public static final String enenType="enen";
    public static final String encnType="encn";
    public static final String cnenType="cnen";
    public static final String netType="net";
    public static final String synType="syn";
    public static final String antonType="anton";
    public static final String phraseType="phrase";
    public static final String serpType="serp";
    public static final String sentType="sent";
    public static final String mtType="mt";
    public static final String imageType="image";

    /**
     * Returns false for null and for any unmatched string. Because || binds tighter than ?:, the
     * leading false || merges with the oxford test, and the chain reads as one condition per type
     * in order. For example, "syn" fails the oxford, enen, encn, cnen and net tests and returns
     * synoFolded. The cncn, inf and related flags have no type string, so they are never returned
     * here.
     */
    public static boolean isFolded(String type) {
        return (null == type) ? false :
                (false
                        || type.equals(oxfordType) ? oxfordFolded
                        : type.equals(enenType) ? enenFolded
                        : type.equals(encnType) ? encnFolded
                        : type.equals(cnenType) ? cnenFolded
                        : type.equals(netType) ? FoldSettings.netFolded
                        : type.equals(synType) ? synoFolded
                        : type.equals(antonType) ? antoFolded
                        : type.equals(phraseType) ? phraseFolded
                        : type.equals(serpType) ? serpFolded
                        : type.equals(sentType) ? sentFolded
                        : type.equals(mtType) ? mtFolded
                        : type.equals(imageType) ? imageFolded
                        : false
                );
    };

    /**
     * Flips the flag for the matching type, since x ^= true turns false into true and true into
     * false, so two calls restore the original value. A null or unknown type leaves every flag
     * unchanged.
     */
    public static void toggleFolded(String type) {
        if (null == type) return;

        if (type.equals(oxfordType)) oxfordFolded^=true;
        else if (type.equals(enenType)) enenFolded^=true;
        else if (type.equals(encnType)) encnFolded^=true;
        else if (type.equals(cnenType)) cnenFolded^=true;
        else if (type.equals(netType)) FoldSettings.netFolded^=true;
        else if (type.equals(synType)) synoFolded^=true;
        else if (type.equals(antonType)) antoFolded^=true;
        else if (type.equals(phraseType)) phraseFolded^=true;
        else if (type.equals(serpType)) serpFolded^=true;
        else if (type.equals(sentType)) sentFolded^=true;
        else if (type.equals(mtType)) mtFolded^=true;
        else if (type.equals(imageType)) imageFolded^=true;
    };

    public static boolean imageFolded = false;

    /**
     * Sets the shared flags plus one language group: with chineseUI true the cnen and cncn flags,
     * otherwise the enen, encn and oxford flags. The other group keeps its current value, and
     * infFolded and relatedFolded are never changed here.
     */
    public static void setAllFolded(boolean folded, boolean chineseUI) {
        antoFolded = folded;
        if (chineseUI) {
            cnenFolded = folded;
            cncnFolded = folded;
        } else {
            enenFolded = folded;
            encnFolded = folded;
            oxfordFolded = folded;
        }
        netFolded = folded;
        synoFolded = folded;
        phraseFolded = folded;
        serpFolded = folded;
        mtFolded = folded;
        sentFolded = folded;
        imageFolded = folded;
    }

    /**
     * Within this class only loadFoldState assigns it; isFolded, toggleFolded and setAllFolded
     * never touch it.
     */
    public static boolean infFolded = false;

    public static boolean oxfordFolded = false;

    public static boolean enenFolded = false;

    public static boolean encnFolded = false;

    public static boolean cncnFolded = false;

    public static boolean cnenFolded = false;

    public static boolean netFolded = false;

    public static boolean synoFolded = false;

    public static boolean antoFolded = false;

    /**
     * Like infFolded, only loadFoldState assigns it in this class.
     */
    public static boolean relatedFolded = false;

    public static boolean phraseFolded = false;

    public static boolean serpFolded = false;

    public static boolean mtFolded = false;

    public static boolean sentFolded = false;

    /**
     * Writes each flag with String.valueOf, giving "true" or "false". Every putString commits on
     * its own, so the writes do not form one atomic update. sentFolded is stored under the key
     * "sent", and loadFoldState reads it back under that same name.
     */
    public static void saveFoldState(Context context) {
        PreferenceStore pref = PreferenceStore.getInstance(context);

        pref.putString("inf_fold", String.valueOf(infFolded));
        pref.putString("enen_fold", String.valueOf(enenFolded));
        pref.putString("encn_fold", String.valueOf(encnFolded));
        pref.putString("cncn_fold", String.valueOf(cncnFolded));
        pref.putString("cnen_fold", String.valueOf(cnenFolded));
        pref.putString("net_fold", String.valueOf(netFolded));
        pref.putString("syno_fold", String.valueOf(synoFolded));
        pref.putString("anto_fold", String.valueOf(antoFolded));
        pref.putString("related_fold", String.valueOf(relatedFolded));
        pref.putString("phrase_fold", String.valueOf(phraseFolded));
        pref.putString("serp_fold", String.valueOf(serpFolded));
        pref.putString("oxford_fold", String.valueOf(oxfordFolded));
        pref.putString("image_fold", String.valueOf(imageFolded));
        pref.putString("sent", String.valueOf(sentFolded));
    }

    /**
     * A missing key leaves the flag at its current value, so a first run keeps the false defaults.
     * Boolean.parseBoolean yields true only for "true" in any letter case, so any other stored
     * text sets the flag to false.
     */
    public static void loadFoldState(Context context) {
        PreferenceStore pref = PreferenceStore.getInstance(context);

        if (pref.hasKey("enen_fold")) {
            enenFolded = Boolean.parseBoolean(pref.getString("enen_fold"));
        }

        if (pref.hasKey("encn_fold")) {
            encnFolded = Boolean.parseBoolean(pref.getString("encn_fold"));
        }

        if (pref.hasKey("cncn_fold")) {
            cncnFolded = Boolean.parseBoolean(pref.getString("cncn_fold"));
        }

        if (pref.hasKey("cnen_fold")) {
            cnenFolded = Boolean.parseBoolean(pref.getString("cnen_fold"));
        }

        if (pref.hasKey("net_fold")) {
            netFolded = Boolean.parseBoolean(pref.getString("net_fold"));
        }

        if (pref.hasKey("syno_fold")) {
            synoFolded = Boolean.parseBoolean(pref.getString("syno_fold"));
        }

        if (pref.hasKey("anto_fold")) {
            antoFolded = Boolean.parseBoolean(pref.getString("anto_fold"));
        }

        if (pref.hasKey("related_fold")) {
            relatedFolded = Boolean.parseBoolean(pref.getString("related_fold"));
        }

        if (pref.hasKey("phrase_fold")) {
            phraseFolded = Boolean.parseBoolean(pref.getString("phrase_fold"));
        }

        if (pref.hasKey("serp_fold")) {
            serpFolded = Boolean.parseBoolean(pref.getString("serp_fold"));
        }

        if (pref.hasKey("oxford_fold")) {
            oxfordFolded = Boolean.parseBoolean(pref.getString("oxford_fold"));
        }

        if (pref.hasKey("image_fold")) {
            imageFolded = Boolean.parseBoolean(pref.getString("image_fold"));
        }
        if (pref.hasKey("inf_fold")) {
            infFolded = Boolean.parseBoolean(pref.getString("inf_fold"));
        }
        if (pref.hasKey("sent")) {
            sentFolded = Boolean.parseBoolean(pref.getString("sent"));
        }
    }
}
