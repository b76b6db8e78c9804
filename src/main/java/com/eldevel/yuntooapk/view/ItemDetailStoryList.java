/*
 * Lists stories related to a detail page as a two-column grid of cover images with decoded titles.
 * setData stores the list, sets the view height from the row count and refreshes the adapter.
 * Tapping a cover opens the detail screen for that story and passes the ids of every listed story
 * with it.
 */
package com.eldevel.yuntooapk.view;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.eldevel.yuntooapk.R;
import com.eldevel.yuntooapk.activity.DetailActivity_revise;
import com.eldevel.yuntooapk.bean.DetailStoryListBean;
import com.eldevel.yuntooapk.utils.StringCodec;
import com.eldevel.yuntooapk.utils.UiUtils;
import com.eldevel.yuntooapk.utils.image.ImageLoader;

import java.util.List;

public class ItemDetailStoryList extends FrameLayout {
    private RecyclerView recyclerView;
    private List<DetailStoryListBean> listData;
    private Context context;
    private SimpleStoryListAdapter simpleStoryListAdapter;
    /**
     * Height in dp of one grid row; it is converted to pixels when the view is sized.
     */
    private final int ITEM_HEIGHT = 210;
    /**
     * Sent to the detail screen as the "limit" extra; nothing here changes it.
     */
    private int limit=4;
    public ItemDetailStoryList(Context context) {
        super(context);
        initView(context);
    }

    public ItemDetailStoryList(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ItemDetailStoryList(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        inflate(context, R.layout.item_recyclerview, this);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // The grid uses two columns, which setData assumes when it counts rows.
        recyclerView.setLayoutManager(new D_GridLayoutManager(context, 2, LinearLayoutManager.VERTICAL, false));
        recyclerView.invalidateItemDecorations();
        simpleStoryListAdapter = new SimpleStoryListAdapter();
        recyclerView.setAdapter(simpleStoryListAdapter);
    }

    public void setData(List<DetailStoryListBean> listData) {
        // A null or empty list is ignored, so any earlier data and height stay in place.
        if (listData == null || listData.size() == 0) {
            //数据大小为0或空 不加载
            return;
        }
        this.listData = listData;
        // Must match the two columns set on the layout manager in initView, or the height will not
        // fit the rows.
        int spanCount = 2;
        // Rounds up to whole rows. For example, 5 stories give 5 / 2 + 1 = 3 rows, so the height
        // is 3 * dp2px(210).
        int rowCount = listData.size() % spanCount == 0 ? listData.size() / spanCount : listData.size() / spanCount + 1;
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        if (layoutParams != null) {
            // Writes the height into the existing params object; without params, as before the
            // view is attached, no height is set.
            layoutParams.height = rowCount * UiUtils.dp2px(ITEM_HEIGHT);
        }
        simpleStoryListAdapter.notifyDataSetChanged();

    }

    private class SimpleStoryListAdapter extends RecyclerView.Adapter<SimpleStoryListViewHolder> {
        @Override
        public SimpleStoryListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = UiUtils.inflateView(R.layout.item_detail_storylist);
            return new SimpleStoryListViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(SimpleStoryListViewHolder holder, int position) {
            final DetailStoryListBean detailStoryListBean = listData.get(position);
            ImageLoader.loadImage(detailStoryListBean.story_cover, holder.mStoryCover);
            // Titles arrive URL-encoded and are decoded for display and again for the "storyTitle"
            // extra.
            holder.mStoryInfo.setText(StringCodec.urlDecode(detailStoryListBean.story_title));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (detailStoryListBean != null) {
                        Intent intent=new Intent();
                        intent.putExtra("storyId",""+detailStoryListBean.story_id);
                        intent.putExtra("storyTitle",""+StringCodec.urlDecode(detailStoryListBean.story_title));
                        intent.putExtra("isStoryList",false);//是否是故事列表
                        // Joins every story id in the list with a trailing comma. For example, ids
                        // 11 and 12 give "11,12,".
                        StringBuilder builder=new StringBuilder();
                        for (int i=0;i<listData.size();i++){
                            builder.append(listData.get(i).story_id+",");
                        }
                        intent.putExtra("storyIdList",builder.toString());
                        intent.putExtra("limit",limit);
                        intent.putExtra("style","1");
                        intent.putExtra("isRecommend",true);
                        UiUtils.startActivity(DetailActivity_revise.class,intent);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return listData == null ? 0 : listData.size();
        }
    }

    private class SimpleStoryListViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView mStoryCover;
        private YT_TextView mStoryInfo;

        public SimpleStoryListViewHolder(View itemView) {
            super(itemView);
            mStoryCover = (SimpleDraweeView) itemView.findViewById(R.id.storyCover);
            mStoryInfo = (YT_TextView) itemView.findViewById(R.id.storyInfo);
        }
    }
}
