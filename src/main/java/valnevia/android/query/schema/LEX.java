/*
 * The lexicon part of a result. It holds the word, the query word and a signature as strings, and
 * one HW as the head word. It also holds lists of pronunciations, two groups of SENS (home and
 * cross), the string lists inflections and inflectionattr, phrases as HW, thesaurus entries and
 * collocation groups. Every list starts empty. Getters hand out the live list and setters store
 * the given list itself, so changes made through either show up in this object.
 */
package valnevia.android.query.schema;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Every type it holds (HW, PRON, SENS, THES, COLLS, String, ArrayList) is Serializable, so Java
 * serialization can write the whole entry.
 */
public class LEX implements Serializable {

    private String word;
    private String queryword;
    private String signature;
    /**
     * The only nested object not preset; it stays null until setHeadWord is called.
     */
    private HW headWord;
    private ArrayList<PRON> pronunciations = new ArrayList<PRON>();
    private ArrayList<SENS> homeSenses = new ArrayList<SENS>();
    private ArrayList<SENS> crossSenses = new ArrayList<SENS>();
    /**
     * Kept as two separate lists; nothing here makes their lengths match.
     */
    private ArrayList<String> inflections = new ArrayList<String>();
    private ArrayList<String> inflectionattr = new ArrayList<String>();
    private ArrayList<HW> phrases = new ArrayList<HW>();
    private ArrayList<THES> thesaurus = new ArrayList<THES>();
    private ArrayList<COLLS> lexCollocations = new ArrayList<COLLS>();

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public String getQueryword() {
        return queryword;
    }

    public void setQueryword(String queryword) {
        this.queryword = queryword;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public HW getHeadWord() {
        return headWord;
    }

    public void setHeadWord(HW headWord) {
        this.headWord = headWord;
    }

    public ArrayList<PRON> getPronunciations() {
        return pronunciations;
    }

    public void setPronunciations(ArrayList<PRON> pronunciations) {
        this.pronunciations = pronunciations;
    }

    public ArrayList<SENS> getHomeSenses() {
        return homeSenses;
    }

    public void setHomeSenses(ArrayList<SENS> homeSenses) {
        this.homeSenses = homeSenses;
    }

    public ArrayList<SENS> getCrossSenses() {
        return crossSenses;
    }

    public void setCrossSenses(ArrayList<SENS> crossSenses) {
        this.crossSenses = crossSenses;
    }

    public ArrayList<String> getInflections() {
        return inflections;
    }

    public void setInflections(ArrayList<String> inflections) {
        this.inflections = inflections;
    }

    public ArrayList<String> getInflectionattr() {
        return inflectionattr;
    }

    public void setInflectionattr(ArrayList<String> inflectionattr) {
        this.inflectionattr = inflectionattr;
    }

    public ArrayList<HW> getPhrases() {
        return phrases;
    }

    public void setPhrases(ArrayList<HW> phrases) {
        this.phrases = phrases;
    }

    public ArrayList<THES> getThesaurus() {
        return thesaurus;
    }

    public void setThesaurus(ArrayList<THES> thesaurus) {
        this.thesaurus = thesaurus;
    }

    public ArrayList<COLLS> getLexCollocations() {
        return lexCollocations;
    }

    public void setLexCollocations(ArrayList<COLLS> lexCollocations) {
        this.lexCollocations = lexCollocations;
    }
}
