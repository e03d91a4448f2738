/*
 * Maps a Chinese part-of-speech name to a short English abbreviation, such as n or adj, by exact
 * match. Null or empty input yields an empty string. Any unrecognized value, including one that is
 * already abbreviated, is returned unchanged.
 */
package evratix.android.query.parser;

public class PartOfSpeechMapper {
    public static String toPosAbbreviation(String partOfSpeech){
        if(partOfSpeech==null || partOfSpeech.isEmpty())
            return "";
        String pos="";
        switch (partOfSpeech){
            case "形容词":
                pos="adj";
                break;
            case "代词":
                pos="pron";
                break;
            case "动词":
                pos="v";
                break;
            case "介词":
                pos="prep";
                break;
            case "副词":
                pos="adv";
                break;
            case "网络":
                pos="web";
                break;
            case "连词":
                pos="conj";
                break;
            case "冠词":
                pos="art";
                break;
            case "数词":
                pos="num";
                break;
            case "名词":
                pos="n";
                break;
            default:
                pos=partOfSpeech;
                break;
        }
        return pos;
    }
}
