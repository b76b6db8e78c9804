/*
 * Base fragment that builds its root view once and reuses it. It runs loadData only when the
 * fragment is both user-visible and past onActivityCreated, from whichever of those two callbacks
 * comes last. It also reports page start and end to MobclickAgent and, on destroy, hands its class
 * object to Http.cancelByTag as the tag.
 */
package com.eldevel.yuntooapk.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.umeng.analytics.MobclickAgent;
import com.eldevel.yuntooapk.utils.ViewUtils;
import com.eldevel.yuntooapk.utils.http.Http;

/**
 * 本框架的fragment基类
 *
 */
public abstract class BaseFragment extends Fragment {
    public RefreshListener listener;

    protected View contentView;

    /** 创建视图的方法 */
    protected abstract View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    protected abstract void loadData(Bundle savedInstanceState);

    private boolean activityCreated = false;

    public boolean loaded = false;

    private boolean visible;

    private String pageName;

    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reset with every new view so loading waits for the next onActivityCreated; visible is
        // left as is, so a hint already received still counts.
        loaded = false;
        activityCreated = false;
        pageName = getClass().getSimpleName();
        // A reused root is detached from its old parent first, because Android will not add a view
        // that already has a parent.
        if (rootView == null)
            rootView = createView(inflater, container, savedInstanceState);
        else
            ViewUtils.removeFromParent(rootView);
        return rootView;
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Every hint that turns true after onActivityCreated runs loadData again; a false hint
        // only clears visible.
        if(getUserVisibleHint()){
            lazyLoad();
        }else{
            onHidden();
        }
    }

    protected void lazyLoad(){
        visible = true;
        // Example: a true hint that arrives before onActivityCreated loads nothing here, and
        // onActivityCreated does the loading instead; a true hint that arrives afterwards loads
        // right here.
        if (activityCreated && visible) {
            loadData((Bundle) null);
        }
    }

    protected void onHidden(){
        visible = false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activityCreated = true;
        if (activityCreated && visible) {
            loadData((Bundle) null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (TextUtils.isEmpty(pageName)) {
            pageName = getClass().getSimpleName();
        }
        MobclickAgent.onPageStart(pageName);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (TextUtils.isEmpty(pageName)) {
            pageName = getClass().getSimpleName();
        }
        MobclickAgent.onPageEnd(pageName);
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            Http.cancelByTag(getClass());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns null unless a subclass overrides it.
     */
    public RecyclerView getRecyclerView(){
        return null;
    }

    public void setContentView(View contentView) {
        this.contentView = contentView;
    }

    public void setListener(RefreshListener listener) {
        this.listener = listener;
    }


    public boolean isLoaded() {
        return loaded;
    }
}
