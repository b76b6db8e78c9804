/*
 * Fills four fixed image slots from the first four entries of an image list. Each slot gets a
 * placeholder color from the entry's image_ave value before its image_url is loaded.
 */
package com.eldevel.yuntooapk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.eldevel.yuntooapk.R;
import com.eldevel.yuntooapk.bean.HomeListBeanV2;
import com.eldevel.yuntooapk.utils.AppUtils;
import com.eldevel.yuntooapk.utils.image.ImageLoader;

import java.util.List;

public class ItemGallery extends FrameLayout {
    private SimpleDraweeView sd1;
    private SimpleDraweeView sd2;
    private SimpleDraweeView sd3;
    private SimpleDraweeView sd4;
    private List<HomeListBeanV2.DataEntity.ImageListEntry> imageList;

    public ItemGallery(Context context) {
        super(context);
        initView(context);
    }

    public ItemGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ItemGallery(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.item_gallery_fourpic, this);

        sd1 = (SimpleDraweeView) findViewById(R.id.sd1);
        sd2 = (SimpleDraweeView) findViewById(R.id.sd2);
        sd3 = (SimpleDraweeView) findViewById(R.id.sd3);
        sd4 = (SimpleDraweeView) findViewById(R.id.sd4);
    }

    /**
     * Stores the list and fills the slots at once; later calls to setImage reuse the stored list.
     */
    public void setData(List<HomeListBeanV2.DataEntity.ImageListEntry> imageList) {
        this.imageList = imageList;
        setImage();
    }

    /**
     * Entries past the fourth are ignored, and slots with no entry keep whatever they showed
     * before. A null list throws on size(), and the catch below drops that error without logging
     * it.
     */
    public void setImage() {

        try {
            if (imageList.size() > 0) {
                AppUtils.setPlaceholderColor(imageList.get(0).image_ave, sd1);
                ImageLoader.loadImage(imageList.get(0).image_url, sd1);
            }
            if (imageList.size() > 1) {
                AppUtils.setPlaceholderColor(imageList.get(1).image_ave, sd2);
                ImageLoader.loadImage(imageList.get(1).image_url, sd2);
            }
            if (imageList.size() > 2) {
                AppUtils.setPlaceholderColor(imageList.get(2).image_ave, sd3);
                ImageLoader.loadImage(imageList.get(2).image_url, sd3);
            }
            if (imageList.size() > 3) {
                AppUtils.setPlaceholderColor(imageList.get(3).image_ave, sd4);
                ImageLoader.loadImage(imageList.get(3).image_url, sd4);
            }
        } catch (Exception e) {
            //数据出错的时候
        }
    }
}
