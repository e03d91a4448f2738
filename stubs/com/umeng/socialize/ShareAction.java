package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

/**
 * Stand-in for the Umeng social SDK (social sign-in and share): a share. No platform app is installed, so share() reports an error to the callback, as the
 * SDK does for a missing client. open() picks the first platform of the board when a board
 * callback is set, else shares to it.
 */
public class ShareAction {
    private final Activity activity;
    private SHARE_MEDIA[] displayList = new SHARE_MEDIA[0];
    private SHARE_MEDIA platform;
    private String text;
    private UMWeb web;
    private UMImage image;
    private UMShareListener callback;
    private ShareBoardlistener boardListener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        displayList = list;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    /**
     * The text, web page and image are stored, but nothing here reads them, since share() sends
     * nothing; the real SDK hands them to the platform's client.
     */
    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        this.image = image;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    public ShareAction setListenerList(UMShareListener... listeners) {
        this.callback = listeners == null || listeners.length == 0 ? null : listeners[0];
        return this;
    }

    public ShareAction setShareboardclickCallback(ShareBoardlistener listener) {
        this.boardListener = listener;
        return this;
    }

    public void open() {
        if (displayList.length == 0) return;
        final SHARE_MEDIA first = displayList[0];
        if (boardListener != null) {
            boardListener.onclick(new SnsPlatform(first), first);
        } else {
            setPlatform(first).share();
        }
    }

    public void share() {
        final SHARE_MEDIA target = platform;
        final UMShareListener listener = callback;
        UMShareAPI.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                listener.onStart(target);
                listener.onError(target, new Throwable("no client app of " + (target == null ? "" : target.getName())));
            }
        });
    }
}
