/*
 * Shows up to four images from a list in a horizontal RecyclerView, sizing each image to the
 * recycler's height while keeping its aspect ratio. The inner adapter reads the list and ids
 * straight from this view's fields, so setData only stores them and asks the adapter to rebind. A
 * tap on any item runs the Task given to setOnItemClickCallBack, provided a non-empty storyId has
 * been set.
 */
package com.eldevel.yuntooapk.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.yqritc.recyclerviewflexibledivider.VerticalDividerItemDecoration;
import com.eldevel.yuntooapk.R;
import com.eldevel.yuntooapk.base.Task;
import com.eldevel.yuntooapk.bean.HomeListBeanV2;
import com.eldevel.yuntooapk.utils.AppUtils;
import com.eldevel.yuntooapk.utils.UiUtils;
import com.eldevel.yuntooapk.utils.image.ImageLoader;

import java.util.List;

public class HomeItem_Arts_ImageList extends FrameLayout{
    private RecyclerView recyclerView;
    private Context context;
    private ImageListAdapter imageListAdapter;
    private List<HomeListBeanV2.DataEntity.ImageListEntry> imageList;
    private String storyId, galleryId;
    private Task onClickStartActivityListener;
    public HomeItem_Arts_ImageList(Context context) {
        super(context);
        initView(context);
    }
    public HomeItem_Arts_ImageList(Context context, AttributeSet attrs) {
        super(context,attrs);
        initView(context);
    }


    public HomeItem_Arts_ImageList(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Every constructor runs this. The adapter is attached before any data exists, so it reports
     * zero items until setData is called.
     */
    private void initView(Context context){
        this.context = context;
        inflate(context, R.layout.item_gallery,this);
        recyclerView = (RecyclerView) findViewById(R.id.home_rl_item_recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        //添加分隔线
        recyclerView.addItemDecoration(new VerticalDividerItemDecoration.Builder(context)
                .color(Color.TRANSPARENT)
                .sizeResId(R.dimen.base6dp)
                .build());
        imageListAdapter = new ImageListAdapter();
        recyclerView.setAdapter(imageListAdapter);
    }

    /**
     * Rebinds every item without changing the data, which also recomputes each image width against
     * the recycler's current measured height.
     */
    public void resetView() {
        recyclerView.getAdapter().notifyDataSetChanged();
    }


    public void setData( List<HomeListBeanV2.DataEntity.ImageListEntry> imageListEntries,
                         String storyId,
                         String galleryId ) {
        // The list is kept by reference. Later changes to it appear only after resetView or
        // another setData call.
        this.imageList=imageListEntries;
        this.storyId=storyId;
        this.galleryId=galleryId;
        recyclerView.getAdapter().notifyDataSetChanged();
    }
    public RecyclerView getRecyclerView(){
        return recyclerView;
    }


    private class ImageListAdapter extends RecyclerView.Adapter<ViewHolder>{

        @Override
        public ViewHolder onCreateViewHolder( ViewGroup parent, int viewType ) {
            return new ViewHolder( UiUtils.inflateView( R.layout.item_home_art_imagelist ) );
        }

        @Override
        public void onBindViewHolder( final ViewHolder holder, int position ) {
            try {
                // Sets a placeholder colour from image_ave so the slot shows a colour while the
                // image loads.
                AppUtils.setPlaceholderColor(imageList.get(position).image_ave, holder.simpleDraweeView);
                HomeListBeanV2.DataEntity.ImageListEntry entry = imageList.get(position);
                try {
                    // The cast needs the image's parent to be a RelativeLayout. If the cast or
                    // sizing fails, the inner catch keeps the width from the layout and the image
                    // still loads.
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.simpleDraweeView.getLayoutParams();
                    // width = image_width / image_height × measured height. For example, an
                    // 800×400 image in a 300 px tall recycler gets 2.0 × 300 = 600 px. Before the
                    // recycler is measured its height is 0, so the width becomes 0.
                    params.width = (int) ((float)(entry.image_width*1.0/entry.image_height)*recyclerView.getMeasuredHeight());
                    holder.simpleDraweeView.setLayoutParams(params);
                } catch ( Exception e ) {
                    e.printStackTrace();
                }
                ImageLoader.loadImage( entry.image_url, holder.simpleDraweeView );
                holder.itemView.setOnClickListener( new OnClickListener() {
                    @Override
                    public void onClick( View view ) {
                        // The position is not passed to the task, so every item triggers the same
                        // action. The callback is read at click time, so it may be set before or
                        // after setData.
                        if( !TextUtils.isEmpty( storyId ) && onClickStartActivityListener != null ) {
                            onClickStartActivityListener.execute();
                        }
                    }
                } );
            } catch( Exception e ) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            // A null list gives 0 items, 3 entries give 3, and 6 entries give 4, so at most four
            // images are shown.
            return imageList==null?0:imageList.size()<=4?imageList.size():4;
        }
    }

    /**
     * Caches the image view from item_home_art_imagelist so binding does not look it up each time.
     */
    private class ViewHolder extends RecyclerView.ViewHolder {

        private SimpleDraweeView simpleDraweeView;
        public ViewHolder(final View itemView) {
            super( itemView );
            simpleDraweeView=(SimpleDraweeView) itemView.findViewById(R.id.home_rl_item_iv);
        }
    }
    public void setOnItemClickCallBack(Task task){
        this.onClickStartActivityListener=task;
    }
}
