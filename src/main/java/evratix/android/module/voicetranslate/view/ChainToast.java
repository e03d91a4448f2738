/*
 * Wraps one Android Toast behind chainable setters that each return this, so a call chain can
 * build the toast and then show it. The toast is created either by the three-argument constructor
 * around a caller-supplied view or by the first setMessage/setLongMessage call. show calls the
 * toast directly, so one of those must run first. The layout field is set only by addView, and it
 * decides whether a later message call reuses the current toast or replaces it.
 */
package evratix.android.module.voicetranslate.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import evratix.android.activity.R;

public class ChainToast {

    /**
     * Null after the no-argument constructor until a message setter creates it.
     */
    private Toast toast;
    /**
     * Set by addView; when it holds more than one child, the next message setter builds a new
     * toast and clears this field.
     */
    private LinearLayout layout;

    public ChainToast() {

    }

    public ChainToast(Context context, View v, int length) {
        toast = new Toast(context);
        toast.setView(v);
        toast.setDuration(length);
    }

    /**
     * Casts the toast's view to LinearLayout and inserts v at index, so the toast must already
     * hold a LinearLayout view. The layout is kept so the message setters can check its child
     * count.
     */
    public ChainToast addView(View v, int index) {
        layout = (LinearLayout) toast.getView();
        layout.addView(v, index);
        return this;
    }

    /**
     * Colors the standard message TextView inside the toast's view. It does nothing when the toast
     * has no view.
     */
    public ChainToast setColors(int fontColor, int bgColor) {
        View view = toast.getView();
        if (view != null) {
            TextView mst = (TextView) view.findViewById(android.R.id.message);
            mst.setBackgroundColor(bgColor);
            mst.setTextColor(fontColor);
        }
        return this;
    }

    /**
     * Puts the shape background on the whole view and centers the toast. The message text gets the
     * given background resource, the font color and a 30f text size.
     */
    public ChainToast setCountDownStyle(int fontColor, int bgColorRes) {
        View view = toast.getView();
        if (view != null) {
            TextView mst = (TextView) view.findViewById(android.R.id.message);
            view.setBackgroundResource(R.drawable.shape_toast_count_down);
            toast.setGravity(Gravity.CENTER, 0, 0);
            mst.setBackgroundResource(bgColorRes);
            mst.setTextColor(fontColor);
            mst.setTextSize(30f);
        }
        return this;
    }

    public ChainToast setMessage(Context context, CharSequence message) {
        // A fresh toast is made when none exists or when addView has left the layout with more
        // than one child. For example, one view added to a one-child layout gives a count of 2, so
        // the custom toast is dropped. Otherwise the text and a short duration are set on the
        // existing toast. Clearing layout lets the next call reuse the new toast.
        if (toast == null || (layout != null && layout.getChildCount() > 1)) {
            toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
            layout = null;
        } else {
            toast.setText(message);
            toast.setDuration(Toast.LENGTH_SHORT);
        }
        return this;
    }

    /**
     * Same rule as the CharSequence version, using a string resource id.
     */
    public ChainToast setMessage(Context context, int resId) {
        if (toast == null || (layout != null && layout.getChildCount() > 1)) {
            toast = Toast.makeText(context, resId, Toast.LENGTH_SHORT);
            layout = null;
        } else {
            toast.setText(resId);
            toast.setDuration(Toast.LENGTH_SHORT);
        }
        return this;
    }

    /**
     * Same rule, but the duration is Toast.LENGTH_LONG.
     */
    public ChainToast setLongMessage(Context context, CharSequence message) {
        if (toast == null || (layout != null && layout.getChildCount() > 1)) {
            toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
            layout = null;
        } else {
            toast.setText(message);
            toast.setDuration(Toast.LENGTH_LONG);
        }
        return this;
    }

    public ChainToast setLongMessage(Context context, int resId) {
        if (toast == null || (layout != null && layout.getChildCount() > 1)) {
            toast = Toast.makeText(context, resId, Toast.LENGTH_LONG);
            layout = null;
        } else {
            toast.setText(resId);
            toast.setDuration(Toast.LENGTH_LONG);
        }
        return this;
    }

    /**
     * The duration is passed to Toast unchanged, in both the new-toast path and the reuse path.
     */
    public ChainToast setMessage(Context context, CharSequence message, int duration) {
        if (toast == null || (layout != null && layout.getChildCount() > 1)) {
            toast = Toast.makeText(context, message, duration);
            layout = null;
        } else {
            toast.setText(message);
            toast.setDuration(duration);
        }
        return this;
    }

    public ChainToast setMessage(Context context, int resId, int duration) {
        if (toast == null || (layout != null && layout.getChildCount() > 1)) {
            toast = Toast.makeText(context, resId, duration);
            layout = null;
        } else {
            toast.setText(resId);
            toast.setDuration(duration);
        }
        return this;
    }

    public ChainToast show() {
        toast.show();
        return this;
    }


    public Toast getToast() {
        return toast;
    }

    /**
     * The null check lets this run before any toast was created.
     */
    public void cancel() {
        if (toast != null) {
            toast.cancel();
        }
    }
}
