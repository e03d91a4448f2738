/*
 * Holds a word with its pronunciation entries, cross-language definitions and an inflection list
 * whose element type is left open. Each nested bean carries two strings. The class has no logic
 * beyond getters and setters, and any list may be null if never set.
 */
package evratix.android.mvp.entity;

import java.util.List;

/****
 * @describe 单词音标
 */
public class WordPronunciations {

    private String Word;
    private List<PronunciationsBean> Pronunciations;
    private List<CrossLangDefBean> CrossLangDef;
    /**
     * Declared as List<?>, so callers can read elements only as Object and cannot add typed items.
     */
    private List<?> Inflections;

    public String getWord() {
        return Word;
    }

    public void setWord(String Word) {
        this.Word = Word;
    }

    public List<PronunciationsBean> getPronunciations() {
        return Pronunciations;
    }

    public void setPronunciations(List<PronunciationsBean> Pronunciations) {
        this.Pronunciations = Pronunciations;
    }

    public List<CrossLangDefBean> getCrossLangDef() {
        return CrossLangDef;
    }

    public void setCrossLangDef(List<CrossLangDefBean> CrossLangDef) {
        this.CrossLangDef = CrossLangDef;
    }

    public List<?> getInflections() {
        return Inflections;
    }

    public void setInflections(List<?> Inflections) {
        this.Inflections = Inflections;
    }

    /**
     * One pronunciation: a category string paired with its value, both kept as given.
     */
    public static class PronunciationsBean {
        private String Category;
        private String Value;

        public String getCategory() {
            return Category;
        }

        public void setCategory(String Category) {
            this.Category = Category;
        }

        public String getValue() {
            return Value;
        }

        public void setValue(String Value) {
            this.Value = Value;
        }
    }

    /**
     * One definition in another language, paired with its part-of-speech string.
     */
    public static class CrossLangDefBean {
        private String POS;
        private String Definition;

        public String getPOS() {
            return POS;
        }

        public void setPOS(String POS) {
            this.POS = POS;
        }

        public String getDefinition() {
            return Definition;
        }

        public void setDefinition(String Definition) {
            this.Definition = Definition;
        }
    }
}
