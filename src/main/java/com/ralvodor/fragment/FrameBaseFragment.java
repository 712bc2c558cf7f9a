/*
 * Base for tab pages. Subclasses build and fill their view through four abstract hooks. A tab
 * selection that arrives before the view exists is remembered and replayed as onRefresh once the
 * view has been created.
 */
package com.ralvodor.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base tab page. onCreateView runs createView, initView, bindListeners and initData, in this
 * order.
 */
public abstract class FrameBaseFragment extends Fragment implements View.OnClickListener {

    protected View rootView;
    /**
     * Records an onSelected call made while rootView was null; onViewCreated consumes it once.
     */
    private boolean selectedBeforeView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = createView(inflater, container);
        initView();
        bindListeners();
        initData();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onViewCreated runs after onCreateView has returned, so the four hooks have finished
        // before the deferred refresh runs.
        if (selectedBeforeView) {
            selectedBeforeView = false;
            onRefresh();
        }
    }

    protected abstract View createView(LayoutInflater inflater, ViewGroup container);

    protected abstract void initView();

    protected abstract void bindListeners();

    protected abstract void initData();

    protected void setWindowBackground(int resId) {
        // getActivity is null while the fragment is detached, so this must be called only while
        // attached.
        getActivity().getWindow().setBackgroundDrawableResource(resId);
    }

    /** The page's tab was shown: the page refreshes, once its view is there. */
    public void onSelected() {
        if (rootView == null) {
            selectedBeforeView = true;
            return;
        }
        onRefresh();
    }

    /**
     * Does nothing here, so pages override it. onSelected always calls it with no arguments.
     */
    public void onRefresh(Object... args) {
    }

    protected View findViewById(int id) {
        // Works only after createView has set rootView; before that it throws a
        // NullPointerException.
        return rootView.findViewById(id);
    }

    public View findViewById(View parent, int id) {
        return parent.findViewById(id);
    }

    @Override
    public void onClick(View v) {
    }
}
