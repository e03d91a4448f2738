/*
 * Nothing in this class sets its fields, so they hold whatever the response parser writes into
 * them; the list is null when nothing does.
 */
package evratix.android.mvp.bean;

import java.util.List;

/**
 * The banners shown under the translation history (DictionaryApi.getTranslateBottomAdv).
 */
public class TranslateBottomAdvResult {
    private List<TranslateBottomAdvListBean> translateBottomAdvList;

    public List<TranslateBottomAdvListBean> getTranslateBottomAdvList() {
        return translateBottomAdvList;
    }

    public static class TranslateBottomAdvListBean {
        private int type;
        private String imageUrl;
        private String linkUrl;
        private String linkTitle;

        public int getType() {
            return type;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public String getLinkUrl() {
            return linkUrl;
        }

        public String getLinkTitle() {
            return linkTitle;
        }
    }
}
