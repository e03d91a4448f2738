/*
 * Shows a tooltip bubble from the dynamictip layout, with an up pointer, framed content, a down
 * pointer and a shadow. setToolTip applies a ToolTipConfig and stores the anchor. Placement needs
 * the content width, which is only known at the first pre-draw. So onPreDraw and setToolTip each
 * call reposition only when the other has already run, and the tip is placed once both have
 * happened, in either order. reposition puts the bubble above the anchor, or below it when there
 * is no room, keeps it within the visible frame and lines the pointer up with the anchor's centre.
 * A click dismisses the tip and then notifies the listener. On platforms before Honeycomb,
 * position and alpha go through ViewHelper.
 */
package evratix.android.module.dynamictips;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import evratix.android.activity.R;

import com.nineoldandroids.view.ViewHelper;

public class DynamicTipView extends LinearLayout implements View.OnClickListener, ViewTreeObserver.OnPreDrawListener {

    public static final String TRANSLATION_Y = "translationY";
    public static final String TRANSLATION_X = "translationX";
    public static final String SCALE_X = "scaleX";
    public static final String SCALE_Y = "scaleY";
    public static final String ALPHA = "alpha";

    private ImageView pointerUp;
    private ImageView pointerDown;
    private TextView text;
    private View shadow;
    private ViewGroup contentHolder;
    private View topFrame;
    private View bottomFrame;

    private OnToolTipClickListener clickListener;
    private ToolTipConfig config;

    private View anchor;
    private int anchorX;
    private int anchorY;

    private int tipWidth;
    /**
     * Set at the first pre-draw; from then on setToolTip repositions right away instead of
     * waiting.
     */
    private boolean preDrawn;



    public DynamicTipView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setOrientation(VERTICAL);

        LayoutInflater.from(getContext()).inflate(R.layout.dynamictip, this, true);
        pointerUp = (ImageView) findViewById(R.id.tooltip_pointer_up);
        topFrame = findViewById(R.id.tooltip_topframe);
        contentHolder = (ViewGroup) findViewById(R.id.tooltip_contentholder);
        text = (TextView) findViewById(R.id.tooltip_contenttv);
        bottomFrame = findViewById(R.id.tooltip_bottomframe);
        pointerDown = (ImageView) findViewById(R.id.tooltip_pointer_down);
        shadow = findViewById(R.id.tooltip_shadow);

        getViewTreeObserver().addOnPreDrawListener(this);
        setOnClickListener(this);

    }

    @Override
    public boolean onPreDraw() {
        // The listener removes itself, so the tip is placed only once; later layout changes do not
        // move it.
        getViewTreeObserver().removeOnPreDrawListener(this);
        preDrawn=true;
        tipWidth=contentHolder.getWidth();

        // Without a config there is no anchor yet, so placement waits for setToolTip.
        if(null!=config) reposition();

        // Returning true lets this frame draw.
        return true;
    }

    public void setToolTip(ToolTipConfig config,View anchor){
        this.config=config;
        this.anchor=anchor;
        // A literal text wins over a resource id, though ToolTipConfig's setters already clear one
        // when the other is set.
        if (null != this.config.getText()) {
            text.setText(this.config.getText());
        } else if (0 != this.config.getTextResId()) {
            text.setText(this.config.getTextResId());
        }

        if(null!= this.config.getTypeface()) text.setTypeface(this.config.getTypeface());
        // Zero means unset for both colours, so a colour value of 0 can never be applied.
        if(0!=this.config.getTextColor()) text.setTextColor(this.config.getTextColor());
        if (0 != this.config.getColor()) setColor(this.config.getColor());
        if (null != this.config.getContentView()) setContentView(this.config.getContentView());
        // The shadow is only ever hidden here; nothing in this class makes it visible again.
        if (!this.config.isShadowVisible()) shadow.setVisibility(View.GONE);

        if(preDrawn) reposition();

    }


    private void reposition() {
        int anchorLocation[] = new int[2];
        anchor.getLocationOnScreen(anchorLocation);
        Rect frame = new Rect();
        anchor.getWindowVisibleDisplayFrame(frame);


        // 相对位置
        int location[]=new int[2];
        ((View)this.getParent()).getLocationOnScreen(location);


        int pW = anchor.getWidth();
        int pH = anchor.getHeight();
        anchorX = anchorLocation[0] - location[0] ;
        anchorY = anchorLocation[1] - location[1] ;
        int px = anchorX + pW / 2;
        // py puts the bubble's bottom at the anchor's top, and py2 puts its top at the anchor's
        // bottom, clamped to at least 0.
        int py = anchorY - this.getHeight();
        int py2 = Math.max(0, anchorY + pH);
        // Example: an anchor at (400,100), 80x40, with a 200-wide bubble, gives px 440 and tx 340.
        // If frame.right is 480, then 340+200 > 480, so the next line pulls tx back to 280.
        int tx = Math.max(0, px - tipWidth / 2);

        tx = tx + tipWidth <= frame.right ? tx : frame.right - tipWidth;
        setX(tx);
        // Must follow setX, because setPointerCenterX subtracts the bubble's own x to get the
        // pointer's offset inside it.
        setPointerCenterX(px);

        // If the bubble would rise above the parent's top, it goes below the anchor and points up.
        // Example: a 120-tall bubble over an anchor at y 100 gives py -20, so the bubble uses py2
        // = 140.
        boolean ptrUp = py < 0;
        // Before Honeycomb the pointers are hidden with alpha instead of GONE, so both keep their
        // space in the layout.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            ViewHelper.setAlpha(pointerUp, ptrUp ? 1 : 0);
            ViewHelper.setAlpha(pointerDown, ptrUp ? 0 : 1);
        } else {
            pointerUp.setVisibility(ptrUp ? VISIBLE : GONE);
            pointerDown.setVisibility(ptrUp ? GONE : VISIBLE);
        }
        ViewHelper.setTranslationY(this, ptrUp ? py2 : py);
        ViewHelper.setTranslationX(this,tx);
    }



    /**
     * Centres both pointers on centerX, which is in parent coordinates, by converting it to the
     * bubble's own coordinates. The wider pointer's measured width is used for both.
     */
    public void setPointerCenterX(int centerX) {
        int pointerMargin = Math.max(pointerUp.getMeasuredWidth(), pointerDown.getMeasuredWidth());
        ViewHelper.setX(pointerUp, centerX - pointerMargin / 2 - (int) getX());
        ViewHelper.setX(pointerDown, centerX - pointerMargin / 2 - (int) getX());
    }

    public void setOnToolTipViewClickedListener(OnToolTipClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setColor(int color) {
        // MULTIPLY tints the pointer images and frame backgrounds while keeping their shading, but
        // the content holder gets the flat colour.
        pointerUp.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        topFrame.getBackground().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        pointerDown.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        bottomFrame.getBackground().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        contentHolder.setBackgroundColor(color);
    }

    private void setContentView(View view) {
        // Replaces the default text view with the caller's view, so the configured text is no
        // longer shown.
        contentHolder.removeAllViews();
        contentHolder.addView(view);
    }

    public void dismiss() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            // Before Honeycomb, the layout margins are moved into the x and y offsets and then
            // zeroed, just before the tip is removed.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
            setX(params.leftMargin);
            setY(params.topMargin);
            params.leftMargin = 0;
            params.topMargin = 0;
            setLayoutParams(params);
        }
        // After removal getParent is null, so calling dismiss again removes nothing.
        if (getParent() != null) ((ViewManager) getParent()).removeView(this);
    }




    @Override
    public void onClick(View view) {
        // The tip is already detached when the listener runs.
        dismiss();
        if (null != clickListener) clickListener.onToolTipClicked(this);
    }

    @Override
    @SuppressLint("NewApi")
    public float getX() {
        // View.getX and the other position accessors exist from Honeycomb on, so older versions go
        // through ViewHelper.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? super.getX() : ViewHelper.getX(this);
    }

    @Override
    @SuppressLint("NewApi")
    public void setX(float x) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) super.setX(x);
        else ViewHelper.setX(this, x);
    }

    @Override
    @SuppressLint("NewApi")
    public float getY() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? super.getY() : ViewHelper.getY(this);
    }

    @Override
    @SuppressLint("NewApi")
    public void setY(float y) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) super.setY(y);
        else ViewHelper.setY(this, y);
    }

    /**
     * When an animation ends, moves the tip's position back into its layout margins and resets the
     * x and y offsets to 0.
     */
    private class RestoreLayoutListener extends AnimatorListenerAdapter {
        private final float marginLeft;
        private final float marginTop;

        RestoreLayoutListener(float marginLeft, float marginTop) {
            this.marginLeft = marginLeft;
            this.marginTop = marginTop;
        }

        @SuppressLint("NewApi")
        @Override
        public void onAnimationEnd(Animator animation) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
            params.leftMargin = (int) marginLeft;
            params.topMargin = (int) marginTop;
            setX(0);
            setY(0);
            setLayoutParams(params);
        }
    }

    /**
     * Removes the tip from its parent when an animation ends.
     */
    private class RemoveOnEndListener extends AnimatorListenerAdapter {
        @Override
        public void onAnimationEnd(Animator animation) {
            if (getParent() != null) ((ViewManager) getParent()).removeView(DynamicTipView.this);
        }
    }

    /**
     * Receives the tip after a click has already dismissed it.
     */
    public interface OnToolTipClickListener {
        public void onToolTipClicked(DynamicTipView toolTipView);
    }
}
