/*
 * Holds one article record built by RadioXmlParser.parseArticles, which fills it through the
 * setters as it meets each child tag of an Article element. Every value is also reachable through
 * a public field, so getters and direct field access see the same state.
 */
package evratix.android.module.radio.datamodel;

public class Article {

    /**
     * Stays 0 until an ArticleID tag is parsed; the string fields stay null when their tags are
     * absent from the feed.
     */
    public int ArticleID;
    public String ArticleTitle;
    public String PlayUrl;
    public String DownloadUrl;
    public String OriginalText;
    public String originalUrl;

    public int getArticleID() {
        return ArticleID;
    }

    public void setArticleID(int articleID) {
        ArticleID = articleID;
    }

    public String getArticleTitle() {
        return ArticleTitle;
    }

    public void setArticleTitle(String articleTitle) {
        ArticleTitle = articleTitle;
    }

    public String getPlayUrl() {
        return PlayUrl;
    }

    public void setPlayUrl(String playUrl) {
        PlayUrl = playUrl;
    }

    public String getDownloadUrl() {
        return DownloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        DownloadUrl = downloadUrl;
    }

    public String getOriginalText() {
        return OriginalText;
    }

    public void setOriginalText(String originalText) {
        OriginalText = originalText;
    }

    public String getOriginalUrl() {
        return originalUrl;
    }

    public void setOriginalUrl(String originalUrl) {
        this.originalUrl = originalUrl;
    }

    public String getSearchKeyWord() {
        return SearchKeyWord;
    }

    public void setSearchKeyWord(String searchKeyWord) {
        SearchKeyWord = searchKeyWord;
    }

    public String getTxtKeyWord() {
        return txtKeyWord;
    }

    public void setTxtKeyWord(String txtKeyWord) {
        this.txtKeyWord = txtKeyWord;
    }

    public int getSourceID() {
        return SourceID;
    }

    public void setSourceID(int sourceID) {
        SourceID = sourceID;
    }

    public boolean isRecommend() {
        return IsRecommend;
    }

    public void setRecommend(boolean recommend) {
        IsRecommend = recommend;
    }

    /**
     * Set from the SearchKeyWord, TxtKeyWord and SourceID tags; tag names are matched
     * case-sensitively, so the TxtKeyWord tag feeds txtKeyWord.
     */
    public String SearchKeyWord;
    public String txtKeyWord;
    public int SourceID;
    /**
     * Only the exact text true inside an IsRecommend tag sets this; any other text, or a missing
     * tag, leaves it false.
     */
    public boolean IsRecommend;

}
