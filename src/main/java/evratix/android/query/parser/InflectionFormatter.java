/*
 * Turns an inflection label, given as a short form such as pl or a full English name such as
 * plural, into the matching localized string resource. Matching is exact and case-sensitive, so
 * Plural returns n/a, as does any unknown value. Null or empty input yields an empty string, and
 * text that TextUtil.isChineseText accepts is returned unchanged without a lookup.
 */
package evratix.android.query.parser;

import android.content.Context;

import evratix.android.utility.R;
import evratix.android.utility.TextUtil;

public class InflectionFormatter {
    public static String getInflectionLabel(String abbreviation, Context context){
        if(abbreviation==null || abbreviation.isEmpty())
            return "";
        if(TextUtil.isChineseText(abbreviation)){
            return abbreviation;
        }
        String inf;
        // Each pair of case labels shares one resource, so pp and past participle both resolve to
        // R.string.inf_pp.
        switch (abbreviation){
            case "adj":
            case "adjective":
                inf=context.getString(R.string.inf_adj);
                break;
            case "cp":
            case "comparative":
                inf=context.getString(R.string.inf_cp);
                break;
            case "pl":
            case "plural":
                inf=context.getString(R.string.inf_pl);
                break;
            case "pp":
            case "past participle":
                inf=context.getString(R.string.inf_pp);
                break;
            case "prp":
            case "present participle":
                inf=context.getString(R.string.inf_prp);
                break;
            case "pt":
            case "past tense":
                inf=context.getString(R.string.inf_pt);
                break;
            case "sp":
            case "superlative":
                inf=context.getString(R.string.inf_sp);
                break;
            case "3pps":
            case "third person singular":
                inf=context.getString(R.string.inf_3pps);
                break;
            case "prt":
            case "present tense":
                inf=context.getString(R.string.inf_prt);
                break;
            case "s":
            case "source":
                inf=context.getString(R.string.inf_s);
                break;
            default:
                inf="n/a";
                break;
        }
        return inf;
    }
}
