/*
 * Collects everything a web dictionary look-up returns for one query: the headword entry,
 * phonetics, sense groups, phrases, inflection tags, word groups and thesaurus entries. Several
 * getters are aliases that return the same field under the look-up's other names, so a write
 * through one name is seen through all of them. Every list starts empty and every getter returns
 * the live list, so a parser fills a result by adding to those lists. Setters keep the caller's
 * list without copying it.
 */
package evratix.android.query.schema;

import java.util.ArrayList;

public class WebResult implements java.io.Serializable {

    /**
     * The looked-up text; null until setQuery is called, unlike subtitle and signature, which
     * start as empty strings.
     */
    private String query;
    private String subtitle = "";
    private String signature = "";
    /**
     * Read by getHeadword, getMainDefinition, getHeadWordEntry and getMainText, and written by
     * both setHeadword and setMainDefinition, so those names are interchangeable.
     */
    private Definition headword;
    /**
     * Returned by both getPhraseDefinitions and getDefinitions; only setPhraseDefinitions replaces
     * it.
     */
    private ArrayList<Definition> phraseDefinitions = new ArrayList<Definition>();
    private ArrayList<Phrase> phraseGroups = new ArrayList<Phrase>();
    /**
     * Returned by getRelations, getPhonetics and getPronunciations alike.
     */
    private ArrayList<Relation> relations = new ArrayList<Relation>();
    /**
     * The quick definitions: read by getSenseGroups and replaced by setDefinitions.
     */
    private ArrayList<SenseGroup> definitions = new ArrayList<SenseGroup>();
    /**
     * Also returned by getEnglishDefinitions, so setExamples changes what that getter yields.
     */
    private ArrayList<SenseGroup> examples = new ArrayList<SenseGroup>();
    /**
     * Also returned by getChineseDefinitions, so setExplanations changes what that getter yields.
     */
    private ArrayList<SenseGroup> explanations = new ArrayList<SenseGroup>();
    private ArrayList<SenseGroup> derivations = new ArrayList<SenseGroup>();
    private ArrayList<Tag> tags = new ArrayList<Tag>();
    private ArrayList<WordGroup> wordGroups = new ArrayList<WordGroup>();
    private ArrayList<WordInfo> wordInfos = new ArrayList<WordInfo>();
    private ArrayList<Definition> phrases = new ArrayList<Definition>();
    private ArrayList<Thesaurus> thesauri = new ArrayList<Thesaurus>();

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }



    public Definition getHeadword() {
        return headword;
    }

    /** The headword entry; the look-up names it the main definition. */
    public Definition getMainDefinition() {
        return headword;
    }

    public void setMainDefinition(Definition mainDefinition) {
        this.headword = mainDefinition;
    }

    /** The bilingual (Chinese) definitions, which the look-up names explanations. */
    public ArrayList<SenseGroup> getChineseDefinitions() {
        return explanations;
    }

    /** The English definitions, which the look-up names examples. */
    public ArrayList<SenseGroup> getEnglishDefinitions() {
        return examples;
    }

    public void setHeadword(Definition headword) {
        this.headword = headword;
    }

    public ArrayList<Definition> getPhraseDefinitions() {
        return phraseDefinitions;
    }

    public void setPhraseDefinitions(ArrayList<Definition> phraseDefinitions) {
        this.phraseDefinitions = phraseDefinitions;
    }

    public ArrayList<Phrase> getPhraseGroups() {
        return phraseGroups;
    }

    public void setPhraseGroups(ArrayList<Phrase> phraseGroups) {
        this.phraseGroups = phraseGroups;
    }

    public ArrayList<Relation> getRelations() {
        return relations;
    }

    public void setRelations(ArrayList<Relation> relations) {
        this.relations = relations;
    }

    /** The phrase definitions (source and translation) of the result. */
    public ArrayList<Definition> getDefinitions() {
        return phraseDefinitions;
    }

    /** The quick definitions, one group per part of speech. */
    public ArrayList<SenseGroup> getSenseGroups() {
        return definitions;
    }

    public ArrayList<Relation> getPhonetics() {
        return relations;
    }

    public Definition getHeadWordEntry() {
        return headword;
    }

    /**
     * Replaces the list that getSenseGroups returns; getDefinitions reads phraseDefinitions, so a
     * list set here is not seen there.
     */
    public void setDefinitions(ArrayList<SenseGroup> definitions) {
        this.definitions = definitions;
    }

    public ArrayList<SenseGroup> getExamples() {
        return examples;
    }

    public void setExamples(ArrayList<SenseGroup> examples) {
        this.examples = examples;
    }

    public ArrayList<SenseGroup> getExplanations() {
        return explanations;
    }

    public void setExplanations(ArrayList<SenseGroup> explanations) {
        this.explanations = explanations;
    }





    public ArrayList<SenseGroup> getDerivations() {
        return derivations;
    }

    public void setDerivations(ArrayList<SenseGroup> derivations) {
        this.derivations = derivations;
    }

    public ArrayList<Tag> getTags() {
        return tags;
    }

    public void setTags(ArrayList<Tag> tags) {
        this.tags = tags;
    }

    public ArrayList<WordGroup> getWordGroups() {
        return wordGroups;
    }

    public void setWordGroups(ArrayList<WordGroup> wordGroups) {
        this.wordGroups = wordGroups;
    }

    public ArrayList<WordInfo> getWordInfos() {
        return wordInfos;
    }

    public void setWordInfos(ArrayList<WordInfo> wordInfos) {
        this.wordInfos = wordInfos;
    }

    public ArrayList<Definition> getPhrases() {
        return phrases;
    }

    public void setPhrases(ArrayList<Definition> phrases) {
        this.phrases = phrases;
    }

    /** The pronunciations, which the look-up names relations. */
    public ArrayList<Relation> getPronunciations() {
        return relations;
    }


    public ArrayList<Thesaurus> getThesauri() {
        return thesauri;
    }

    public void setThesauri(ArrayList<Thesaurus> thesauri) {
        this.thesauri = thesauri;
    }

    /** The headword text: its source (the look-up's name), else its word. */
    public String getMainText() {
        // Without a headword there is no text, so the method returns null instead of throwing an
        // exception.
        if (headword == null) {
            return null;
        }
        // Only a null source falls back to the word: source "ran" with word "run" gives "ran", and
        // source null with word "run" gives "run".
        return headword.getSource() != null ? headword.getSource() : headword.getWord();
    }
}
