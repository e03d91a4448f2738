/*
 * Stand-in for TagCloudView (com.moxun.tagcloudlib, not served by Maven Central): only the members
 * this app uses, with the library's behaviour: the tags sit on a turning sphere, nearer ones
 * larger and clearer.
 */
package com.moxun.tagcloudlib.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/** Supplies the tags of a TagCloudView. */
public abstract class TagsAdapter {

    private TagCloudView view;

    public abstract int getCount();

    public abstract View getView(Context context, int position, ViewGroup parent);

    public abstract Object getItem(int position);

    /** Weight of the tag, for its colour between the light and dark theme colour. */
    public abstract int getPopularity(int position);

    /** The tag's colour changed as it turned (nearer is darker). */
    public abstract void onThemeColorChanged(View view, int themeColor);

    void attach(TagCloudView view) {
        this.view = view;
    }

    public final void notifyDataSetChanged() {
        if (view != null) {
            view.reload();
        }
    }
}
