package evratix.android.query.schema;

import java.util.ArrayList;

public class WebResult {

    private String query;
    private String subtitle;
    private String signature;
    private Definition mainDefinition;
    private Definition headword;
    private ArrayList<Definition> phraseDefinitions = new ArrayList<Definition>();
    private ArrayList<Phrase> phraseGroups = new ArrayList<Phrase>();
    private ArrayList<Relation> relations = new ArrayList<Relation>();
    private ArrayList<SenseGroup> definitions = new ArrayList<SenseGroup>();
    private ArrayList<SenseGroup> examples = new ArrayList<SenseGroup>();
    private ArrayList<SenseGroup> explanations = new ArrayList<SenseGroup>();
    private ArrayList<SenseGroup> chineseDefinitions = new ArrayList<SenseGroup>();
    private ArrayList<SenseGroup> englishDefinitions = new ArrayList<SenseGroup>();
    private ArrayList<SenseGroup> derivations = new ArrayList<SenseGroup>();
    private ArrayList<Tag> tags = new ArrayList<Tag>();
    private ArrayList<WordGroup> wordGroups = new ArrayList<WordGroup>();
    private ArrayList<WordInfo> wordInfos = new ArrayList<WordInfo>();
    private ArrayList<Definition> phrases = new ArrayList<Definition>();
    private ArrayList<Relation> pronunciations = new ArrayList<Relation>();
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

    public Definition getMainDefinition() {
        return mainDefinition;
    }

    public void setMainDefinition(Definition mainDefinition) {
        this.mainDefinition = mainDefinition;
    }

    public Definition getHeadword() {
        return headword;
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

    /** The headword entry: the headword, else the main definition. */
    public Definition getHeadWordEntry() {
        return headword != null ? headword : mainDefinition;
    }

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

    public ArrayList<SenseGroup> getChineseDefinitions() {
        return chineseDefinitions;
    }

    public void setChineseDefinitions(ArrayList<SenseGroup> chineseDefinitions) {
        this.chineseDefinitions = chineseDefinitions;
    }

    public ArrayList<SenseGroup> getEnglishDefinitions() {
        return englishDefinitions;
    }

    public void setEnglishDefinitions(ArrayList<SenseGroup> englishDefinitions) {
        this.englishDefinitions = englishDefinitions;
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

    public ArrayList<Relation> getPronunciations() {
        return pronunciations;
    }

    public void setPronunciations(ArrayList<Relation> pronunciations) {
        this.pronunciations = pronunciations;
    }

    public ArrayList<Thesaurus> getThesauri() {
        return thesauri;
    }

    public void setThesauri(ArrayList<Thesaurus> thesauri) {
        this.thesauri = thesauri;
    }

    /** The headword text: the main definition's source, else the headword's word. */
    public String getMainText() {
        if (mainDefinition != null) {
            return mainDefinition.getSource();
        }
        return headword != null ? headword.getWord() : null;
    }
}
