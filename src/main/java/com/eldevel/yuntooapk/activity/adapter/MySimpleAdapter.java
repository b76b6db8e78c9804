/*
 * Drives the personal page list: a head view with the avatar, an inspired count and a message
 * badge, followed by three rows (subscriptions, collections, publications) whose counts come from
 * the user info. setUserInfo stores the bean, fills the head view and then refreshes the rows, so
 * until it runs bindDataItem prints "(0)" on every row. The head view's widgets are first set by
 * SimpleViewHolder when the head holder is created. If they are still null, they are looked up
 * from headView on first use.
 */
package com.eldevel.yuntooapk.activity.adapter;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.eldevel.yuntooapk.R;
import com.eldevel.yuntooapk.activity.MyMessageActivity;
import com.eldevel.yuntooapk.activity.login_regist.LoginActivity;
import com.eldevel.yuntooapk.bean.MyInfoBean;
import com.eldevel.yuntooapk.utils.AppUtils;
import com.eldevel.yuntooapk.utils.Logger;
import com.eldevel.yuntooapk.utils.UiUtils;
import com.eldevel.yuntooapk.utils.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class MySimpleAdapter extends BaseRecyclerViewAdapter{
    /**
     * Head-view widgets shared by the holder, setUserInfo and showMessageCount; whichever runs
     * first fills them.
     */
    private SimpleDraweeView headImage;
    private TextView headCountView, messageCountView;
    private View messageView;
    private MyInfoBean.DataEntity userInfo;
    /**
     * Row labels; their order decides which count each position shows in bindDataItem.
     */
    private List<String> titles = new ArrayList<>();

    public MySimpleAdapter() {
        titles.add(UiUtils.getString2(R.string.my_subscribeUser));
        titles.add(UiUtils.getString2(R.string.my_collect));
        titles.add(UiUtils.getString2(R.string.my_publish));

        // The head view carries the avatar, count and message entry that SimpleViewHolder and
        // setUserInfo read by id.
        setHeadView(UiUtils.inflateView(R.layout.item_myhead));
        setFootView(UiUtils.inflateView(R.layout.nullview));
    }

    @Override
    protected ViewHolder createViewHolder(View view) {
        return new SimpleViewHolder(view);
    }

    @Override
    protected View createItemView(ViewGroup parent, int viewType) {
        return UiUtils.inflateView(R.layout.item_mypager);
    }

    @Override
    protected int getItemType(int position) {
        // Every data row uses one layout, so one constant type is returned.
        return 99;//固定
    }

    @Override
    protected boolean bindDataItem(final ViewHolder holder, final int position, int itemType) {
        SimpleViewHolder simpleViewHolder = (SimpleViewHolder)holder;
        // position indexes titles directly, so only 0 to 2 are valid.
        simpleViewHolder.titleView.setText(titles.get(position));
        // Before setUserInfo has run, all three rows show "(0)".
        if(userInfo == null){
            simpleViewHolder.countView.setText("(0)");
        }else {
            switch(position){
                case 0:
                    int my_subscribe_count = userInfo.my_subscribe_count;
                    simpleViewHolder.countView.setText(my_subscribe_count == 0 ? "(0)" : "(" + my_subscribe_count + ")");
                    break;
                case 1:
                    int my_collect_story = userInfo.my_collect_story;
                    int my_collect_picture = userInfo.my_collect_picture;
                    // Collections add stories and pictures together: 3 stories plus 2 pictures
                    // shows "(5)".
                    simpleViewHolder.countView.setText(my_collect_story+my_collect_picture == 0 ? "(0)" : "(" + (my_collect_story+my_collect_picture) + ")");
                    break;
                case 2:
                    // Reads through the nested my_post_story bean, so that bean must be non-null
                    // here.
                    int post_story_count = userInfo.my_post_story.post_story_count;
                    simpleViewHolder.countView.setText(post_story_count == 0 ? "(0)" : "(" + post_story_count + ")");
                    break;
            }
        }
        return true;
    }

    @Override
    public int getDataCount() {
        return titles == null ? 0 : titles.size();
    }

    /**
     * Expects a non-null bean, since its fields are read without a check. The closing
     * notifyDataSetChanged rebinds the rows with the new counts.
     */
    public void setUserInfo(MyInfoBean.DataEntity userInfo) {
        this.userInfo = userInfo;
        if(headImage == null) headImage = (SimpleDraweeView)headView.findViewById(R.id.my_head_image);
        ImageLoader.loadImage(userInfo.user_avatar, headImage);
        Logger.debug("头像url:"+userInfo.user_avatar);
        if(headCountView == null) headCountView = (TextView)headView.findViewById(R.id.my_head_count);
        headCountView.setText(""+userInfo.inspired_count);

        // A failure while updating the badge is printed and swallowed, so the rows below are still
        // refreshed.
        try {
            showMessageCount(userInfo.new_message_count);
        } catch (Exception e) {
            e.printStackTrace();
        }
        notifyDataSetChanged();
    }

    /**
     * Caps the badge at 99, so 150 new messages shows "99". A count of zero or less hides the
     * badge, clears its text and deselects the message view.
     */
    private void showMessageCount(int message_count){
        if(messageCountView == null)messageCountView = (TextView)headView.findViewById(R.id.my_head_messageCount);
        if(messageView == null)messageView = headView.findViewById(R.id.my_head_message);
        if(message_count > 0){
            if (message_count > 99) {
                message_count = 99;
            }
            messageCountView.setVisibility(View.VISIBLE);
            messageView.setSelected(true);
            messageCountView.setText(""+message_count);
        }else {
            messageCountView.setVisibility(View.GONE);
            messageView.setSelected(false);
            messageCountView.setText("");
        }
    }

    /**
     * Builds either the head holder or a row holder, chosen by the integer tag on the view.
     */
    public class SimpleViewHolder extends ViewHolder {
        private TextView titleView;
        public TextView countView;

        public SimpleViewHolder(View view) {
            super(view);
            int type = (int) view.getTag();
            switch (type) {
                // The head holder writes its widgets into the outer adapter's fields so
                // setUserInfo can update them, and it gives the message entry its click handler.
                case -2://头部视图
                    headImage = (SimpleDraweeView)view.findViewById(R.id.my_head_image);
                    headCountView = (TextView)view.findViewById(R.id.my_head_count);
                    messageView = view.findViewById(R.id.my_head_message);
                    messageCountView = (TextView)view.findViewById(R.id.my_head_messageCount);
                    messageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!AppUtils.isLoggedIn()) {//未登录先去登录
                                UiUtils.startActivity(LoginActivity.class, new Intent());
                            } else {
                                UiUtils.startActivity(MyMessageActivity.class, new Intent());
                            }
                        }
                    });
                    break;
                default:
                    // Any other tag is a data row, with a title and a count view.
                    titleView = (TextView) view.findViewById(R.id.simpleAdapterItem_textView);
                    countView = (TextView) view.findViewById(R.id.simpleAdapterItem_count);
                    break;
            }
        }
    }
}
