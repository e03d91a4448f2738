/*
 * Text content item that also carries anchor text; getAnchorText turns a null anchor text into an
 * empty string, so it never returns null.
 */
package evratix.android.module.model;

public class AnchorItem extends ContentItem{
    private String mAnchorText;

    public AnchorItem(Validity validity, String text, String anchorText) {
        super(text, ContentType.Text, validity);

        mAnchorText = anchorText;
    }

    public String getAnchorText() {
        if (mAnchorText == null)
            mAnchorText = "";

        return mAnchorText;
    }
}
