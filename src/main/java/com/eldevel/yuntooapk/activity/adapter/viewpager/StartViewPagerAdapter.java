/*
 * Shows at most one splash image, chosen from a JSON list cached in preferences, as a single pager
 * page with optional artwork text and a share button. The constructor picks the entry and checks
 * that its image is already on disk, then either stores the entry or reports failure to the
 * Continuable. instantiateItem builds the page, loads the image and reveals sharing once loading
 * finishes. Sharing captures a hidden copy of the page into an image file and hands that path to
 * SharePopView. The click listener serves both page taps and, with a null view, the end of
 * sharing.
 */
package com.eldevel.yuntooapk.activity.adapter.viewpager;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.JsonSyntaxException;
import com.vincestyling.netroid.Listener;
import com.eldevel.yuntooapk.R;
import com.eldevel.yuntooapk.activity.StartYtSplashActivity;
import com.eldevel.yuntooapk.base.BaseApplication;
import com.eldevel.yuntooapk.base.Continuable;
import com.eldevel.yuntooapk.bean.StartViewPagerListBean;
import com.eldevel.yuntooapk.utils.FileUtils;
import com.eldevel.yuntooapk.utils.JsonUtil;
import com.eldevel.yuntooapk.utils.UiUtils;
import com.eldevel.yuntooapk.utils.AppUtils;
import com.eldevel.yuntooapk.utils.ViewCapture;
import com.eldevel.yuntooapk.utils.StringCodec;
import com.eldevel.yuntooapk.utils.image.ImageLoader;
import com.eldevel.yuntooapk.utils.http.Http;
import com.eldevel.yuntooapk.utils.http.core.AppConfig;
import com.eldevel.yuntooapk.view.SharePopView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StartViewPagerAdapter extends PagerAdapter {
    private final String imageUrlPrefix = AppConfig.BASE_URL + "v2/image_mark/";
    /**
     * Null until the constructor finds a usable entry, then a one-element list; getCount follows
     * it.
     */
    private List<StartViewPagerListBean.DataEntity> entities;
    private int selectedIndex = 0;

    /**
     * These views are reassigned on every instantiateItem call, so they refer to the most recently
     * built page.
     */
    private TextView infoText;
    private TextView timeText;
    private TextView nameText;
    private SimpleDraweeView shareImage;
    private TextView shareNameText;
    private TextView shareTimeText;
    private TextView shareInfoText;
    private View.OnClickListener clickListener;
    /**
     * Receives an isFailure=true map when no entry can be shown, and the image loader's result for
     * page 0.
     */
    private Continuable loadCallback;
    private int defaultCount = 5;

    public StartViewPagerAdapter(Continuable callback, View.OnClickListener listener) {
        this.loadCallback = callback;
        this.clickListener = listener;
        StartViewPagerListBean bean;
        try {
            // Reads the list cached under CACHE_START_MARK; a null bean leaves entities null,
            // which ends in the failure path below.
            bean = JsonUtil.fromJson(
                    AppUtils.getPrefs().getString("CACHE_START_MARK", ""), StartViewPagerListBean.class);

            // -1 means nothing to show; it stays so unless an in-period entry with a cached image
            // is found.
            int position = -1;
            List<StartViewPagerListBean.DataEntity> entities = bean == null ? null : bean.data;
            if (entities != null) {
                try {
                    StartViewPagerListBean.DataEntity tmpEntity;
                    String url = "";
                    // Walking from the end and overwriting on each match leaves the lowest-index
                    // entry that is in its show period; with entries 1 and 3 in period, 3 is
                    // recorded first and then 1 replaces it.
                    for (int i = entities.size() - 1; i >= 0; i--) {
                        tmpEntity = entities.get(i);

                        // A missing end time is filled with a far-future default, so the entry has
                        // no effective end.
                        if (TextUtils.isEmpty(tmpEntity.end_time)) {
                            tmpEntity.end_time = "2999-1-1";
                        }

                        if (FileUtils.isInShowPeriod(tmpEntity.show_time, tmpEntity.end_time,
                                BaseApplication.getCurrentDate())) {
                            url = tmpEntity.image_url;

                            position = i;
                        }
                    }

                    // An empty url means no entry matched.
                    if (!TextUtils.isEmpty(url)) {
                        // not cached yet: download it for next time and show nothing now
                        if (!FileUtils.isImageCached(url)) {
                            final String tmpUrl = url;
                            // Only success is handled; a failed download saves nothing, and the
                            // same cache check runs on the next construction.
                            Http.download(url, new Listener<byte[]>() {

                                @Override
                                public void onSuccess(byte[] response) {
                                    FileUtils.saveImage(response, tmpUrl);
                                }

                            });
                            position = -1;
                        }
                    } else {
                        position = -1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any error while checking periods or the cache discards the selection.
                    position = -1;
                }
            }


            // Failure is reported only here; a JsonSyntaxException from parsing skips this step,
            // so the callback is never called and the adapter stays empty.
            if (position == -1) {
                if (loadCallback != null) {
                    Map<String, String> data = new HashMap<>();
                    data.put("isFailure", "true");

                    loadCallback.continueRunnable(data);
                }
            } else {
                // Only the chosen entry is kept, so the pager has a single page.
                this.entities = new ArrayList<>();
                this.entities.add(bean.data.get(position));
                notifyDataSetChanged();
            }
        } catch (JsonSyntaxException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public int getCount() {
        return entities == null ? 0 : (entities.size());
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so an identity comparison is
        // enough.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the same view that instantiateItem added and returned.
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        final View view = UiUtils.inflateView(R.layout.start_yuntoodialog);

        final SimpleDraweeView imageView = (SimpleDraweeView) view
                .findViewById(R.id.startDialogImage);
        infoText = (TextView) view.findViewById(R.id.startDialogImageInfo);
        timeText = (TextView) view.findViewById(R.id.startDialogImageTime);
        nameText = (TextView) view.findViewById(R.id.startDialogImageName);

        final View shareButton = view.findViewById(R.id.startDialogImageShare);
        // Hidden until the image-load callback below confirms the picture has loaded.
        shareButton.setVisibility(View.GONE);

        final RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.Share_View);
        // The share layout stays in the page but fully transparent, so it cannot be seen on screen
        // while it is still laid out for ViewCapture.
        layout.setAlpha(0);
        shareImage = (SimpleDraweeView) view.findViewById(R.id.Share_Image);
        shareNameText = (TextView) view.findViewById(R.id.Share_ImageName);
        shareTimeText = (TextView) view.findViewById(R.id.Share_ImageTime);
        shareInfoText = (TextView) view.findViewById(R.id.Share_ImageInfo);

        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
            }
        });
        // With the one-entry list the only position reached is 0.
        final StartViewPagerListBean.DataEntity entity = entities.get(position);
        if (entity != null) {
            ImageLoader.loadImage(entity.image_url, imageView, new Continuable() {

                @Override
                public void continueRunnable(Map<String, String> result) {
                    // Only page 0 forwards the loader's result to loadCallback; the share button
                    // is shown for any page.
                    if (position == 0 && loadCallback != null) {
                        loadCallback.continueRunnable(result);
                    }
                    shareButton.setVisibility(View.VISIBLE);
                }
            });
            // When inf_flag is false, both the visible and the shared text views are cleared, and
            // the share title passed below is empty too.
            if (entity.inf_flag) {
                infoText.setText(StringCodec.urlDecode(entity.description));
                nameText.setText(StringCodec.urlDecode(entity.artwork_name) + " — " + StringCodec.urlDecode(entity.artist_name));
                timeText.setText(StringCodec.urlDecode(entity.show_time));

                shareInfoText.setText(StringCodec.urlDecode(entity.description));
                shareNameText.setText(StringCodec.urlDecode(entity.artwork_name) + " — " + StringCodec.urlDecode(entity.artist_name));
                shareTimeText.setText(StringCodec.urlDecode(entity.show_time));
            } else {
                infoText.setText("");
                nameText.setText("");
                timeText.setText("");

                shareInfoText.setText("");
                shareNameText.setText("");
                shareTimeText.setText("");
            }


            // The share copy loads the same image separately into its own view.
            ImageLoader.loadImage(entity.image_url, shareImage);
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {//取消跳转
                        // Stops the splash activity's timeout when it is the top activity; an
                        // exception here is only logged and sharing continues.
                        Activity topActivity = UiUtils.getTopActivity();
                        if (topActivity instanceof StartYtSplashActivity) {
                            ((StartYtSplashActivity) topActivity).cancelTimeout();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    // Captures the hidden share layout to a file; an empty path means the capture
                    // failed and no popup is shown.
                    String path = ViewCapture.capture(layout);
                    if (!TextUtils.isEmpty(path)) {
                        SharePopView.showSharePopw_Imagepath(entity.inf_flag ? StringCodec.urlDecode(entity.artwork_name) + " — " + StringCodec.urlDecode(entity.artist_name) : "", entity.image_url, "", path, new Continuable() {
                            @Override
                            public void continueRunnable(Map<String, String> result) {
                                if (clickListener != null) {
                                    // The listener gets null rather than a view here, so it must
                                    // not dereference its argument.
                                    clickListener.onClick(null);
                                }
                            }
                        });
                    }
                }
            });
        }
        container.addView(view);
        return view;
    }

}
