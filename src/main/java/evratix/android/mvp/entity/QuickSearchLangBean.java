/*
 * Value object pairing a display label with a source and a target language code.
 */
package evratix.android.mvp.entity;

public class QuickSearchLangBean {
    String displayText;
    String sourceCode;
    String targetCode;

    public String getDisplayText() {
        return displayText;
    }

    public void setDisplayText(String displayText) {
        this.displayText = displayText;
    }

    public String getSourceCode() {
        return sourceCode;
    }

    public void setSourceCode(String sourceCode) {
        this.sourceCode = sourceCode;
    }

    public String getTargetCode() {
        return targetCode;
    }

    public void setTargetCode(String targetCode) {
        this.targetCode = targetCode;
    }

    public QuickSearchLangBean(String displayText, String sourceCode, String targetCode) {
        this.displayText = displayText;
        this.sourceCode = sourceCode;
        this.targetCode = targetCode;
    }

    @Override
    public boolean equals(Object o) {
        // Equality ignores displayText: two beans with different labels but the same source and
        // target codes are equal, and null codes match only null.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        QuickSearchLangBean that = (QuickSearchLangBean) o;

        if (sourceCode != null ? !sourceCode.equals(that.sourceCode) : that.sourceCode != null)
            return false;
        return targetCode != null ? targetCode.equals(that.targetCode) : that.targetCode == null;
    }

    @Override
    public int hashCode() {
        // Hashes only the two codes, consistent with equals, so beans equal by code collide as
        // HashMap or HashSet keys.
        int result = sourceCode != null ? sourceCode.hashCode() : 0;
        result = 31 * result + (targetCode != null ? targetCode.hashCode() : 0);
        return result;
    }
}
