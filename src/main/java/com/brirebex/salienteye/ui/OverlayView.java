/*
 * Base for full-screen overlays added on top of an activity's content. The subclass's layout is
 * inflated and attached once, on the first show; later shows and hides only toggle visibility.
 * hide must not run before the first show, since contentView is null until then.
 */
package com.brirebex.salienteye.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public abstract class OverlayView {

    protected View contentView = null;
    protected Activity activity;
    protected int layoutId;
    protected boolean visible = false;

    protected OverlayView(Activity activity) {
        this.activity = activity;
        // getLayoutResId runs inside this constructor, before subclass field initializers, so
        // overrides must not depend on subclass state.
        layoutId = getLayoutResId();
    }

    protected abstract int getLayoutResId();

    protected abstract void initViews();

    public final void show() {
        if(contentView==null) {
            contentView = activity.getLayoutInflater().inflate(layoutId,null);
            activity.addContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            initViews();
        }
        contentView.setVisibility(View.VISIBLE);
        contentView.bringToFront();
        visible = true;
    }

    public final void hide() {
        contentView.setVisibility(View.GONE);
        visible = false;
    }
}
