/*
 * Shows a paged carousel of picked images, filled first from the JSON cached in preferences under
 * "CACHE_HOME_BANNER" and then from a network request to the pick endpoint. initView wires up the
 * adapter and the page listener, applies the cache, and only then calls requestData. requestData
 * overwrites the cache with each new response and passes a successful result to setData. setData
 * replaces homeBannerList, which the adapter, the page listener and both click handlers share.
 * Clicking a page opens ImageDetailActivity_revise with the full list and the current index.
 */
package com.eldevel.yuntooapk.view;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.viewpagerindicator.IconPagerAdapter;
import com.eldevel.yuntooapk.R;
import com.eldevel.yuntooapk.activity.ImageDetailActivity_revise;
import com.eldevel.yuntooapk.base.BaseApplication;
import com.eldevel.yuntooapk.bean.EldevelImageListBean;
import com.eldevel.yuntooapk.bean.parser.EldevelImageListBeanParser;
import com.eldevel.yuntooapk.utils.AppUtils;
import com.eldevel.yuntooapk.utils.Logger;
import com.eldevel.yuntooapk.utils.StringCodec;
import com.eldevel.yuntooapk.utils.UiUtils;
import com.eldevel.yuntooapk.utils.ViewUtils;
import com.eldevel.yuntooapk.utils.http.Http;
import com.eldevel.yuntooapk.utils.http.core.AppConfig;
import com.eldevel.yuntooapk.utils.request.ApiParams;
import com.eldevel.yuntooapk.utils.image.ImageLoader;

import java.util.List;

/**
 * 首页 精选图片 轮播图
 */
public class LoopViewPager_ChoiceImageList extends FrameLayout {
    /**
     * Endpoint for the picked images; requestData sends the common API params to it.
     */
    private static final String requestUrl = AppConfig.BASE_URL + "api/picture/pick/";
    private static final String TAG = "LoopViewPager";
    private Context context;
    /**
     * Views for page 0 and the last page that instantiateItem keeps for reuse; requestData and
     * setData both null them so that new data rebuilds those pages.
     */
    private View viewPagerItem_first;
    private View viewPagerItem_last;
    private TextView mHomeRlItemTv;
    private TextView mHomeLoopViewPagerTagText;
    private HomeViewPagerAdapter adapter;
    /**
     * Shared by the adapter, the page listener and the click handlers; setData assigns it as
     * given, even when the value is null or empty.
     */
    private List<EldevelImageListBean.DataEntity> homeBannerList;
    private HeadViewPager viewPager;
    /**
     * Kept so that setData can call onPageSelected itself when the pager is already on page 0.
     */
    private ViewPager.OnPageChangeListener pageChangeListener;

    public LoopViewPager_ChoiceImageList(Context context) {
        super(context);
        initView(context);
    }

    public LoopViewPager_ChoiceImageList(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LoopViewPager_ChoiceImageList(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }


    private void initView(Context context) {
        this.context = context;
        View view = View.inflate(context, R.layout.item_loopviewpager_choice_images, this);
        mHomeRlItemTv = (TextView) view.findViewById(R.id.home_rl_item_tv);
        mHomeLoopViewPagerTagText = (TextView) view.findViewById(R.id.home_loopViewPagerTagText);
        // Final so that the anonymous page listener can write the "current/total" counter.
        final TextView indicator = (TextView) view.findViewById(R.id.indicator);

        // The adapter must be attached before any setData call, because setData notifies it
        // through the pager.
        viewPager = (HeadViewPager) view.findViewById(R.id.loopViewPager);

        //实例化适配器
        if (adapter == null) {
            adapter = new HomeViewPagerAdapter();
        }
        //给ViewPager添加适配器
        viewPager.setAdapter(adapter);
        //给ViewPager添加页面监听器,监听页面改变
        viewPager.addOnPageChangeListener(pageChangeListener = new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            //ViewPager页面改变时
            @Override
            public void onPageSelected(int position) {
                try {
                    // Shows a 1-based counter: position 0 in a list of 3 gives "1/3".
                    indicator.setText((position + 1) + "/" + homeBannerList.size());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                //获取DataEntity
                EldevelImageListBean.DataEntity dataEntity = homeBannerList.get(position);

                // Tags are split on commas and shown as hashtags: "a,b,c" becomes "#a, #b, #c".
                String[] arr = StringCodec.urlDecode(dataEntity.pro_tag_list).split(",");
                StringBuilder stringBuilder = new StringBuilder();
                for (int i = 0; i < arr.length; i++) {
                    if (i == arr.length - 1) {
                        String element = arr[i];
                        stringBuilder.append("#" + element);
                    } else {
                        String element = arr[i];
                        stringBuilder.append("#" + element + ", ");
                    }
                }

                // The raw value is tested because splitting an empty string yields one empty
                // element, which would display a bare "#".
                if (TextUtils.isEmpty(dataEntity.pro_tag_list)) {
                    mHomeRlItemTv.setText("");
                } else {
                    mHomeRlItemTv.setText(stringBuilder.toString());
                }

                mHomeLoopViewPagerTagText.setText(StringCodec.urlDecode(dataEntity.picture_intro));
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        //显示缓存数据
        String json = AppUtils.getPrefs().getString("CACHE_HOME_BANNER", "");
        // The cached list shows at once, and requestData below replaces it when the response
        // arrives.
        if (!TextUtils.isEmpty(json)) {
            try {
                EldevelImageListBean bean = new Gson().fromJson(json, EldevelImageListBean.class);
                // Only success == 1 shows data; any other value, or cached JSON that fails to
                // parse, collapses the view.
                if (bean.success == 1) {
                    showView();
                    //加载数据
                    setData(bean.data);
                } else {
                    hideView();
                }
            } catch (Exception e) {
                Log.e(TAG, "  缓存 Json 异常");
                e.printStackTrace();
                hideView();
            }
        }
        //请求数据
        requestData();
        setItemClick();
    }

    /**
     * 显示View
     */
    private void showView() {
        try {
            // In the constructor the layout params are normally still missing, so the exception is
            // caught and the height stays unchanged.
            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            layoutParams.height = LayoutParams.WRAP_CONTENT;
            setLayoutParams(layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 隐藏View
     */
    private void hideView() {
        try {
            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            // A height of 0 hides the carousel without removing it, and showView brings it back
            // with WRAP_CONTENT.
            layoutParams.height = 0;
            setLayoutParams(layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * viewPage的点击事件
     */
    private void setItemClick() {
        this.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int position = viewPager.getCurrentItem();
                // Checks keep the index inside the list before it is handed to the detail screen.
                if (homeBannerList != null && position < homeBannerList.size() && position >= 0 && homeBannerList.get(position) != null) {
                    Intent intent = new Intent();
                    // The list goes to the detail screen through this static field, and the start
                    // index goes through "imageIndex".
                    BaseApplication.imageList = homeBannerList;
                    intent.putExtra("imageIndex", position);
                    UiUtils.startActivity(ImageDetailActivity_revise.class, intent);
                }
            }
        });
    }

    /**
     * 请求顶部轮播图的数据
     */
    public void requestData() {
        viewPagerItem_first = null;
        viewPagerItem_last = null;
        // The parser turns the response into the object that onSuccess casts; saveJson gets the
        // raw text for the cache.
        Http.get(requestUrl, ApiParams.commonParams(), new EldevelImageListBeanParser(), new Http.ResponseCallback() {
            @Override
            public void onSuccess(Object result) {
                try {
                    EldevelImageListBean bean = (EldevelImageListBean) result;
                    // success == 1 shows the view and loads the list; any other value hides it.
                    if (bean.success == 1) {
                        showView();
                        //加载数据
                        setData(bean.data);
                    } else {
                        hideView();
                    }
                } catch (Exception e) {
                    // A result that is not a EldevelImageListBean fails the cast and lands here,
                    // collapsing the view.
                    Log.e(TAG, "  getDataByNet data异常");
                    e.printStackTrace();
                    hideView();
                }
            }

            @Override
            public void onError(String errorInfo) {
                // Errors are only logged, so whatever is on screen (cached data or nothing) stays.
                Logger.info(errorInfo);
            }

            @Override
            public void saveJson(String json) {
                //覆盖数据缓存
                AppUtils.getPrefs().edit().putString("CACHE_HOME_BANNER", json).commit();
            }

        });

    }

    /**
     * 加载数据
     */
    public void setData(List<EldevelImageListBean.DataEntity> dataList) {
        // Unlike the cache path, a null or empty list is stored as is, and getCount then returns 0
        // pages without hiding the view.
        this.homeBannerList = dataList;
        viewPagerItem_first = null;
        viewPagerItem_last = null;

        if (adapter != null) {
            // POSITION_NONE from getItemPosition makes this call drop and recreate every page with
            // the new list.
            viewPager.getMyPagerAdapter().notifyDataSetChanged();
            //请求数据回来时,设置ViewPager显示首页
            int oldItem = viewPager.getCurrentItem();
            // If the pager was already on page 0, no page change fires, so the listener is called
            // by hand to refresh the counter and texts, but only when the list is non-empty.
            viewPager.setCurrentItem(0, true);
            if (oldItem == 0 && homeBannerList != null && !homeBannerList.isEmpty()) {
                pageChangeListener.onPageSelected(0);
            }
        }
    }

    /**
     * 设置ViewPager显示的项
     */
    public void setCurrentItem(int position) {
        viewPager.setCurrentItem(position);
    }

    /**
     * 获取ViewPager显示的项的position
     *
     * @return 当前Item position
     */
    public int getCurrentItem() {
        return viewPager.getCurrentItem();
    }


    private class HomeViewPagerAdapter extends PagerAdapter implements IconPagerAdapter {
        @Override
        public int getIconResId(int index) {
            // All pages share one indicator drawable.
            return R.drawable.banner_indicator_selector;
        }

        @Override
        public int getCount() {
            return homeBannerList == null ? 0 : homeBannerList.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE means no page view survives a data change.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Each page object is its own view.
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // The entry is read first; it is needed only on the inflate branch, for the image URL.
            final EldevelImageListBean.DataEntity dataEntity = homeBannerList.get(position);

            View contentView;
            //第一页和最后一页的View已缓存时直接复用,setData时会重置为null
            if (position == 0 && viewPagerItem_first != null) {
                //防止view重复,
                ViewUtils.removeFromParent(viewPagerItem_first);
                // The reused view is first detached from its old parent, because ViewGroup refuses
                // a child that still has one.
                container.addView(viewPagerItem_first);
                contentView = viewPagerItem_first;
            } else if (position == homeBannerList.size() - 1 && viewPagerItem_last != null) {
                //防止view重复
                ViewUtils.removeFromParent(viewPagerItem_last);
                container.addView(viewPagerItem_last);
                contentView = viewPagerItem_last;
            } else {
                //------从布局初始化ViewPager中的图片
                contentView = UiUtils.inflateView(R.layout.item_loopviewpager);
                final SimpleDraweeView iv = (SimpleDraweeView) contentView.findViewById(R.id.home_rl_item_iv);
                // Image loading is started only when a page is inflated; a reused first or last
                // view keeps the image it already has.
                ImageLoader.loadImage(dataEntity.image_url, iv);

                iv.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The position is fixed when the page is built, so a reused page opens the
                        // index it was created for.
                        if (homeBannerList.get(position) != null) {
                            Intent intent = new Intent();
                            BaseApplication.imageList = homeBannerList;
                            intent.putExtra("imageIndex", position);
                            UiUtils.startActivity(ImageDetailActivity_revise.class, intent);
                        }
                    }
                });

                //缓存第一页和最后一页的View
                if (position == 0) {
                    // In a one-item list the only page is cached as the first page, because the
                    // first check wins.
                    viewPagerItem_first = contentView;
                } else if (position == homeBannerList.size() - 1) {
                    viewPagerItem_last = contentView;
                }

                container.addView(contentView);
            }

            return contentView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // destroyItem removes the view from the container, but the cached first and last views
            // stay referenced in their fields.
            container.removeView((View) object);
        }
    }
}
