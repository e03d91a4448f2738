/*
 * Clickable span that colours a word without an underline and passes clicks to a SuggestCallback.
 * The constructor chosen sets the click route. With an anchor view, a click opens a popup or a
 * word lookup at that view. With a query index, it runs a query. The player constructor sets no
 * listener, so clicks do nothing.
 */
package evratix.android.widget;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import evratix.android.module.radio.activity.PlayActivity;
import evratix.android.query.callback.SuggestCallback;

public class WordClickSpan extends ClickableSpan {
	private int linkColor;
	private String text = "";
	private int playIndex = -1;
	private int queryIndex = -1;
	private View anchorView = null;

	private SuggestCallback clickListener = null;

	public WordClickSpan(String text, int linkColor, SuggestCallback clickListener, int queryIndex) {
		this.text = text;
		this.linkColor = linkColor;
		this.queryIndex = queryIndex;
		this.clickListener = clickListener;
	}

	public WordClickSpan(String text, int linkColor, SuggestCallback clickListener, View anchor) {
		this.text = text;
		this.linkColor = linkColor;
		this.anchorView = anchor;
		this.clickListener = clickListener;
	}

	public WordClickSpan(String text, int linkColor, boolean isPlayer) {
		this.text = text;
		this.linkColor = linkColor;
	}

	public int getPlayIndex() {
		return playIndex;
	}

	public void setPlayIndex(int index) {
		this.playIndex = index;
	}

	@Override
	public void onClick(View widget) {

		// Empty text ends the click before any callback is reached.
		if (text.isEmpty())
			return;

		if (clickListener != null) {
			if (anchorView != null) {

				// A PlayClickCallback also receives the play index, which stays -1 unless
				// setPlayIndex was called.
				if (clickListener instanceof PlayActivity.PlayClickCallback) {
					((PlayActivity.PlayClickCallback) clickListener).showPopup(text, anchorView, playIndex);
				} else if (clickListener instanceof SuggestCallback) {
					clickListener.onWordClick(text, anchorView);
				}

			} else {
				clickListener.onQuery(text, queryIndex);
			}
		}
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		ds.setColor(linkColor);
		ds.setUnderlineText(false);
		// The shadow is cleared so the link colour draws flat.
		ds.clearShadowLayer();
	}
}
