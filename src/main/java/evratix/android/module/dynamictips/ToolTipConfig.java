/*
 * Fluent holder of the display options that DynamicTipView.setToolTip reads. Text and a text
 * resource id exclude each other: setting one clears the other. Zero or null means unset, and the
 * tip view then keeps its default for that option. The shadow is off unless showShadow is called.
 */
package evratix.android.module.dynamictips;

import android.graphics.Typeface;
import android.view.View;

public class ToolTipConfig {

	public enum PointerPosition {
		FROM_MASTER_VIEW,
		FROM_TOP,
		NONE
	}

	private CharSequence text = null;
	private Typeface typeface = null;
	private int textResId=0;
	private int color = 0;
	/**
	 * Defaults to 0, which the tip view treats as leaving the text colour unchanged.
	 */
	private int textColor;
	private View contentView = null;
	/**
	 * False by default, so the tip view hides the shadow unless showShadow was called.
	 */
	private boolean shadowVisible;
	private PointerPosition pointerPosition = PointerPosition.FROM_MASTER_VIEW;
	
	public ToolTipConfig setText(CharSequence text) {
		this.text = text;
		textResId = 0;
		return this;
	}

	public ToolTipConfig setTextResId(int resourceId) {
		this.textResId = resourceId;
		this.text = null;
		return this;
	}

	/**
	 * Sets the resource text and its typeface in one call, clearing any literal text.
	 */
	public ToolTipConfig setTextResIdAndTypeface(int resourceId, Typeface typeface) {
		this.textResId = resourceId;
		this.text = null;
		setTypeface(typeface);
		return this;
	}

	public ToolTipConfig setColor(int color) {
		this.color = color;
		return this;
	}

	public ToolTipConfig setTextColor(int color) {
		this.textColor = color;
		return this;
	}


	public ToolTipConfig setContentView(View contentView) {
		this.contentView = contentView;
		return this;
	}

	public ToolTipConfig setPointerPosition(PointerPosition pointerPosition) {
		this.pointerPosition = pointerPosition;
		return this;
	}

	public ToolTipConfig showShadow() {
		shadowVisible = true;
		return this;
	}

	public ToolTipConfig hideShadow(){
		shadowVisible=false;
		return this;
	}

	/**
	 * Returns void, so unlike the other setters it cannot be chained.
	 */
	public void setTypeface(Typeface typeface) {
		this.typeface = typeface;
	}



	public CharSequence getText() {
		return text;
	}

	public int getTextResId() {
		return textResId;
	}

	public int getColor() {
		return color;
	}
	public int getTextColor() {
		return textColor;
	}

	public View getContentView() {
		return contentView;
	}

	public PointerPosition getPointerPosition() {
		return pointerPosition;
	}

	public boolean isShadowVisible(){
		return shadowVisible;
	}

	public Typeface getTypeface() {
		return typeface;
	}
}
