package evratix.android.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lazy-loading base. onFirstVisible runs once, only after the view exists and the fragment is
 * visible, whichever happens last.
 */
public abstract class BaseFragment extends Fragment {
    protected Context context;
    /**
     * Simple name of the runtime subclass, not of BaseFragment.
     */
    protected String className = getClass().getSimpleName();

    protected View rootView;

    /**
     * true if the view has been created, else false
     */
    protected boolean viewCreated = false;

    /**
     * true if the view is visible, else false
     */
    protected boolean visible;

    /**
     * true if the content has been loaded, else false
     */
    protected boolean contentLoaded = false;

    @Override
    public abstract View onCreateView(LayoutInflater inflater, ViewGroup container,
                                      Bundle savedInstanceState);

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Replaces rootView with the view passed in, which is the one onCreateView returned.
        rootView = view;
        viewCreated = true;
        tryLoadContent();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reads the hint back from the superclass rather than trusting the argument, so visible
        // matches what was stored.
        if (getUserVisibleHint()) {
            visible = true;
            onVisible();
        } else {
            visible = false;
            onInvisible();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            visible = true;
            onVisible();
        } else {
            visible = false;
            onInvisible();
        }
    }

    /**
     * Be called when the fragment has been visible for the first time.
     */
    protected abstract void onFirstVisible();

    /**
     * Be called when the fragment became visible.
     */
    protected void onVisible() {
        tryLoadContent();
    }

    /**
     * Be called when the fragment became invisible.
     */
    protected void onInvisible() {
    }

    /**
     * Loads the content once, when the view has been created and the fragment is visible.
     */
    protected void tryLoadContent() {
        // Nothing here resets contentLoaded, so recreating the view does not call onFirstVisible
        // again on the same instance.
        if (!viewCreated || !visible || contentLoaded) {
            return;
        }
        // Set before the callback, so a visibility change raised inside onFirstVisible cannot run
        // it a second time.
        this.contentLoaded = true;
        onFirstVisible();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // context is null after detach; launchActivity and launchActivityForResult need an
        // attached fragment.
        this.context = null;
    }

    /**
     * Launch an activity with the given explicit intent.
     */
    public void launchActivity(Class<?> cls, Bundle b) {
        Intent i = new Intent();
        i.setClass(context, cls);
        if (b != null)
            i.putExtras(b);
        context.startActivity(i);
    }

    public void launchActivityForResult(Class<?> cls, Bundle b, final int requestCode) {
        Intent i = new Intent();
        i.setClass(context, cls);
        if (b != null)
            i.putExtras(b);
        startActivityForResult(i, requestCode);
    }
}
