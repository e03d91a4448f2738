/*
 * Shows text in which words, or single non-punctuation characters, can be tapped, and passes the
 * tapped string to a listener. Each setText stores the raw text and rebuilds a SpannableString:
 * highlight spans come first, then one ClickableSpan per WordSplitter range or per character, and
 * the result goes to TextView. A tap reads the span bounds from the view's selection, paints a
 * background span over them and forwards the string. clearSelection or refreshText removes that
 * span again. Highlight and mode settings take effect only on the next rebuild.
 */
package evratix.android.view.GetWordTextView;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import evratix.android.activity.R;

public class GetWordTextView extends TextView {
    /**
     * Copy of the text that carries the spans and is shown; selection spans are added to and
     * removed from this same object, which is then handed to TextView again.
     */
    private SpannableString spannable;
    /**
     * Raw text from the last setText, kept so that every rebuild starts from text without spans.
     */
    private CharSequence text;
    private BufferType bufferType;
    private OnWordClickListener listener;
    /**
     * 0 makes each word range clickable; any other value makes each non-punctuation character its
     * own clickable span.
     */
    private int mode = 0;
    /**
     * Created on the first tap and then reused, so each new tap moves this one background span
     * instead of adding another.
     */
    private BackgroundColorSpan selectedBackground;
    private ForegroundColorSpan selectedForeground;
    private int selectedBackgroundColor;
    private int highlightColor;
    private String highlightText;

    public GetWordTextView(Context context) {
        this(context, null);
    }

    public GetWordTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GetWordTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.GetWordTextView);
        // Styleable entries are read by index; the defaults are opaque red for the highlight and
        // opaque blue for the selection background.
        highlightColor = typedArray.getColor(0, 0xFFFF0000);
        highlightText = typedArray.getString(1);
        selectedBackgroundColor = typedArray.getColor(3, 0xFF0000FF);
        mode = typedArray.getInt(2, 0);
        typedArray.recycle();
        // TextView's constructor can call setText before these attributes are read, so spans built
        // then lacked the highlight and mode; they are rebuilt here.
        if (text != null) {
            applySpans();
        }
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        this.text = text;
        this.bufferType = type;
        // A zero highlight color hides the pressed-state tint of a ClickableSpan, and
        // LinkMovementMethod is what delivers touches to the spans.
        setHighlightColor(0);
        setMovementMethod(LinkMovementMethod.getInstance());
        applySpans();
    }

    private void applySpans() {
        // A fresh SpannableString drops every earlier highlight, click and selection span before
        // they are added again.
        spannable = new SpannableString(text);
        setHighLightSpan(spannable);
        if (mode == 0) {
            setWordSpans();
        } else {
            setCharacterSpans();
        }
        super.setText(spannable, bufferType);
    }

    public void refreshText() {
        // Going back through setText rebuilds all spans from the stored text, which also removes
        // any selection background.
        setText(text);
    }

    private void setCharacterSpans() {
        // Spaces are not in the punctuation list, so each space here also gets a clickable span.
        for (int i = 0; i < text.length(); i++) {
            if (WordSplitter.isWordChar(text.charAt(i))) {
                spannable.setSpan(getClickableSpan(), i, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    private void setWordSpans() {
        List<WordRange> wordRanges = WordSplitter.splitWords(text.toString());

        for (WordRange wordRange : wordRanges) {
            // Ranges are half-open, so each span covers the word but not the delimiter after it.
            spannable.setSpan(getClickableSpan(), wordRange.getStart(), wordRange.getEnd(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        }
    }

    private void setHighLightSpan(SpannableString spannable) {
        // An empty pattern would be found at every index without ever advancing, so it is skipped.
        if (TextUtils.isEmpty(highlightText)) {
            return;
        }

        // Matches never overlap, because the search resumes after each match: "aa" in "aaaa"
        // colors 0 to 2 and 2 to 4.
        int index = text.toString().indexOf(highlightText);
        while (index != -1) {
            spannable.setSpan(new ForegroundColorSpan(highlightColor), index, index + highlightText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            index += highlightText.length();
            index = text.toString().indexOf(highlightText, index);
        }

    }

    private void setSelectedSpan(TextView widget) {
        // The spans are created on the first tap; on later taps the old ones are removed first, so
        // only the newly tapped range is painted.
        if (selectedBackground == null || selectedForeground == null) {
            selectedBackground = new BackgroundColorSpan(selectedBackgroundColor);
            selectedForeground = new ForegroundColorSpan(0xFFFFFFFF);
        } else {
            spannable.removeSpan(selectedBackground);
            spannable.removeSpan(selectedForeground);
        }
        // The selection at this point holds the bounds of the tapped ClickableSpan.
        spannable.setSpan(selectedBackground, widget.getSelectionStart(), widget.getSelectionEnd(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        super.setText(spannable, bufferType);
    }

    public void clearSelection() {
        spannable.removeSpan(selectedBackground);
        spannable.removeSpan(selectedForeground);
        super.setText(spannable, bufferType);
    }

    private ClickableSpan getClickableSpan() {
        return new ClickableSpan() {

            @Override
            public void updateDrawState(TextPaint ds) {
                // keep the text free of link styling
            }

            @Override
            public void onClick(View widget) {
                TextView tv = (TextView) widget;
                // A missing selection reports -1, and the tap is then ignored.
                if (tv.getSelectionStart() >= 0 && tv.getSelectionEnd() >= 0 ) {
                    String clicked = tv.getText().subSequence(tv.getSelectionStart(), tv.getSelectionEnd()).toString();
                    if (GetWordTextView.this.listener != null) {
                        // With a listener the word is painted as selected and passed on; without
                        // one, the view's ordinary click listener runs instead.
                        GetWordTextView.this.setSelectedSpan((TextView) widget);
                        GetWordTextView.this.listener.onClick(clicked);
                    } else {
                        GetWordTextView.this.callOnClick();
                    }
                }
            }
        };
    }

    public void setOnWordClickListener(OnWordClickListener listener) {
        // Removing the listener rebuilds the text, which drops any selection painted by earlier
        // taps.
        if (listener == null) {
            refreshText();
        }
        this.listener = listener;
    }

    public void setHighLightText(String highLightText) {
        // Only stored; it shows after the next setText or refreshText, as does the color below.
        this.highlightText = highLightText;
    }

    public void setHighLightColor(int hightLightColor) {
        this.highlightColor = hightLightColor;
    }

    public interface OnWordClickListener {
        void onClick(String word);
    }

}
