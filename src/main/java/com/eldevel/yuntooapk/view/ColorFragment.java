/*
 * Shows one image page, choosing between two viewers based on the image's size. newInstance packs
 * the image's width, height, URL, placeholder value and picture id into the argument bundle, and
 * onCreateView reads them back under the same keys. UiUtils.isLargeImage decides which viewer is
 * used. A large image goes to the zoomable subsampling view, which is fed a file downloaded
 * through Glide. Any other image goes to the Drawee view through ImageLoader, with an optional
 * placeholder colour. Exactly one of the two views is left visible.
 */
package com.eldevel.yuntooapk.view;

import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.Glide;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.ImageViewState;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.eldevel.yuntooapk.R;
import com.eldevel.yuntooapk.base.BaseApplication;
import com.eldevel.yuntooapk.bean.ViewPaperBean;
import com.eldevel.yuntooapk.utils.AppUtils;
import com.eldevel.yuntooapk.utils.UiUtils;
import com.eldevel.yuntooapk.utils.image.ImageLoader;

import java.io.File;

public class ColorFragment extends Fragment {

    FrameLayout mMainLayout;
    SimpleDraweeView mSearchItemImage;
    SubsamplingScaleImageView mSearchItemImage_s;

    public ColorFragment() {
    }

    /**
     * Stores values under "width", "height", "imageUrl", "imageAva" and "picture_id", which
     * onCreateView reads back by the same names. Renaming a key on only one side makes the read
     * return 0 or null.
     */
    public static ColorFragment newInstance(ViewPaperBean.DataBean dataBean) {
        ColorFragment fragment = new ColorFragment();
        Bundle args = new Bundle();
        args.putInt("width", dataBean.getImage_width());
        args.putInt("height", dataBean.getImage_height());
        args.putCharSequence("imageUrl", dataBean.getImage_url());
        args.putCharSequence("imageAva", dataBean.getImage_ave());
        args.putInt("picture_id", dataBean.getPicture_id());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_dummy, container, false);
        // This is null if the fragment was built with the empty constructor instead of
        // newInstance, and the getInt calls below would then throw.
        Bundle arguments = getArguments();
        mMainLayout = (FrameLayout) rootView.findViewById(R.id.main_layout);
        mSearchItemImage = (SimpleDraweeView) rootView.findViewById(R.id.searchItemImage);
        mSearchItemImage_s = (SubsamplingScaleImageView) rootView.findViewById(R.id.searchItemImage_s);

        int width = arguments.getInt("width");
        int height = arguments.getInt("height");
        CharSequence imageUrl = arguments.getCharSequence("imageUrl");
        CharSequence imageAva = arguments.getCharSequence("imageAva");
        // The id is turned into a string by concatenation, so picture id 42 is passed as "42".
        boolean largeImage = UiUtils.isLargeImage(width, height, arguments.getInt("picture_id") + "");
        if (largeImage) {
            mSearchItemImage.setVisibility(View.GONE);
            mSearchItemImage_s.setVisibility(View.VISIBLE);
            // With center-crop as the minimum scale, the image still fills the view when zoomed
            // out as far as it goes.
            mSearchItemImage_s.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP);
            try {
                // Glide is bound to the application object, so the download follows the
                // application's lifecycle rather than this fragment's. The callback can therefore
                // still reach mSearchItemImage_s after the fragment's view is gone.
                Glide.with(BaseApplication.getInstance())
                        .load(imageUrl)
                        .downloadOnly(new SimpleTarget<File>() {
                            @Override
                            public void onResourceReady(File resource, GlideAnimation<? super File> glideAnimation) {
                                // downloadOnly hands over a file on disk rather than a bitmap,
                                // which the subsampling view decodes in tiles. The start state is
                                // scale 1, centre at source point (0,0) and orientation 0.
                                mSearchItemImage_s.setImage(ImageSource.uri(Uri.fromFile(resource)), new ImageViewState(1f, new PointF(0, 0), 0));
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            mSearchItemImage.setVisibility(View.VISIBLE);
            mSearchItemImage_s.setVisibility(View.GONE);
            // The placeholder colour is set before loading so it shows while the image arrives. It
            // is skipped when imageAva is null or empty.
            if (!TextUtils.isEmpty(imageAva)) {
                AppUtils.setPlaceholderColor((String) imageAva, mSearchItemImage);
            }
            ImageLoader.loadImage((String) imageUrl, mSearchItemImage);
        }
        return rootView;
    }
}
