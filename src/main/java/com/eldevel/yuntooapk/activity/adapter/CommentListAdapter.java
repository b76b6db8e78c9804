/*
 * Shows a story's comments in a RecyclerView, below a header built from the story's title and
 * description and above a loading footer. The constructor calls loadFirstPage, which replaces the
 * comment list and reports the server's total to the Continuable. requestLoadMore then appends
 * further pages from the offset held in loadedCount, and the inherited loadEnabled flag stops two
 * requests from overlapping. bindDataItem fills each row from one comment and wires its avatar,
 * like, report and first-reply views; the like button posts to the inspire endpoint and updates
 * the row's flag and count.
 */
package com.eldevel.yuntooapk.activity.adapter;

import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.eldevel.yuntooapk.R;
import com.eldevel.yuntooapk.event.CommentReplyEvent;
import com.eldevel.yuntooapk.activity.AccountHomeActivity_reverse;
import com.eldevel.yuntooapk.activity.CommentActivity;
import com.eldevel.yuntooapk.activity.DetailActivity_revise;
import com.eldevel.yuntooapk.activity.ReportCommentActivity;
import com.eldevel.yuntooapk.activity.login_regist.LoginActivity;
import com.eldevel.yuntooapk.base.BaseApplication;
import com.eldevel.yuntooapk.base.Continuable;
import com.eldevel.yuntooapk.bean.CommentInspireInfoBean;
import com.eldevel.yuntooapk.bean.CommentListBean;
import com.eldevel.yuntooapk.bean.parser.CommentInspireInfoBeanParser;
import com.eldevel.yuntooapk.bean.parser.CommentListBeanParser;
import com.eldevel.yuntooapk.utils.AppUtils;
import com.eldevel.yuntooapk.utils.Logger;
import com.eldevel.yuntooapk.utils.StringCodec;
import com.eldevel.yuntooapk.utils.UiUtils;
import com.eldevel.yuntooapk.utils.http.Http;
import com.eldevel.yuntooapk.utils.http.core.AppConfig;
import com.eldevel.yuntooapk.utils.image.ImageLoader;
import com.eldevel.yuntooapk.utils.request.ApiParams;
import com.eldevel.yuntooapk.view.YT_TextView;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommentListAdapter extends BaseRecyclerViewAdapter {

    /**
     * Loaded comments in display order. It is null until the first page succeeds, is replaced by
     * loadFirstPage and is extended by requestLoadMore.
     */
    private List<CommentListBean.DataEntity> comments;

    private View commentHeadView;

    /**
     * Story identity passed to the constructor: storyId selects the comment endpoint, and the
     * title and description fill the header.
     */
    private String storyId,storyTitle,storyDescription;

    /**
     * Holder of the row most recently bound by bindDataItem; the like callbacks write to it when a
     * response arrives.
     */
    private StoryCommentViewHolder currentHolder;

    /**
     * Comment most recently bound; openCommenterHome only proceeds once a bind has set it.
     */
    private CommentListBean.DataEntity currentComment;

    /**
     * First reply of the most recently bound comment, used to build that row's reply line.
     */
    private CommentListBean.DataEntity.ReplyCommentListEntity currentReply;

    /**
     * Number of comments fetched so far, used as the offset of the next page request.
     */
    private int loadedCount=0;
    /**
     * Count asked for by each request after the first.
     */
    private int pageSize = 7;

    private Continuable listener;
    /**
     * Count asked for by the first request; a first page shorter than this is taken to mean there
     * is nothing more to load.
     */
    private int firstPageSize = 10;

    /**
     * Builds the paged comment endpoint for a story, e.g. story "42" gives BASE_URL +
     * "api/story/42/new_comment/".
     */
    private String buildCommentUrl(String sId)
    {
        return  AppConfig.BASE_URL + "api/story/" + sId + "/new_comment/";
    }

    /**
     * openDetail decides whether tapping the header does anything: the header listener only acts
     * when it is false. The listener receives the total comment count once the first page loads.
     */
    public CommentListAdapter(final String storyId,final String storyTitle,final String storyDescription,final boolean openDetail,Continuable listener)
    {
        this.storyId = storyId;
        this.storyTitle = storyTitle;
        this.storyDescription=storyDescription;
        this.listener = listener;
        loadFirstPage();
        Logger.debug("  time  -->  "+ BaseApplication.getCurrentDate());
        initHeader();
        // A header tap passes the story id, the story ids of the loaded comments and pageSize as
        // the limit to DetailActivity_revise.
        if(headView!=null) {
            headView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!openDetail) {
                        Intent intent = new Intent();
                        intent.putExtra("storyId", storyId+"");
                        intent.putExtra("isStoryList", false);
                        StringBuilder builder = new StringBuilder();
                        // The ids are joined with a trailing comma, so story ids 3 and 5 give
                        // "3,5,"; a null list gives an empty string.
                        for (int i = 0; comments != null && i < comments.size(); i++) {
                            builder.append(comments.get(i).story_id + ",");
                        }
                        intent.putExtra("storyIdList", builder.toString());
                        intent.putExtra("limit", pageSize);
                        intent.putExtra("style", "1");
                        UiUtils.startActivity(DetailActivity_revise.class, intent);
                    }
                }
            });
        }

        // The footer is the loading indicator; it is shown while a page is in flight and hidden
        // when paging ends or fails.
        View v = UiUtils.inflateView(R.layout.item_foot_loadingview);
        setFootView(v);
    }

    /**
     * The title is wrapped in book-title marks after a dash. The hot-comment section of the header
     * stays hidden, and loadFirstPage reveals the new-comment section only when comments exist.
     */
    private void initHeader(){
        commentHeadView = UiUtils.inflateView(R.layout.item_comment_head);

        ((TextView)commentHeadView.findViewById(R.id.itemCommentHeadName)).setText("———— 《"+storyTitle+"》");
        ((TextView)commentHeadView.findViewById(R.id.itemCommentHeadContent)).setText(storyDescription);
        ((LinearLayout)commentHeadView.findViewById(R.id.ll_hot_comment)).setVisibility(View.GONE);

        setHeadView(commentHeadView);
    }

    /**
     * Does nothing without a story id. It asks for offset "0" and firstPageSize items and on
     * success replaces the whole list, so onRetry also uses it as a reload.
     */
    public void loadFirstPage(){
        if(!TextUtils.isEmpty(storyId)){
            if(footView!=null)
                footView.setVisibility(View.VISIBLE);
            Http.getWithBody(buildCommentUrl(storyId),  CommentActivity.class, ApiParams.pageParams("0", "" + firstPageSize), new CommentListBeanParser(), new Http.ResponseCallback() {
                @Override
                public void onSuccess(Object response) {
                    try {
                        CommentListBean commentListBean = (CommentListBean) response;
                        // Only a success value of 1 counts. Any other value, a thrown exception or
                        // a network error just hides the footer and leaves the list as it was.
                        if (1 == commentListBean.success) {
                            comments = commentListBean.data;
                            if(comments!=null) {
                                // loadedCount restarts from the size of this page: 10 results set
                                // it to 10 and keep the footer visible, while 6 results hide it.
                                loadedCount = comments.size();
                                notifyDataSetChanged();
                                if(loadedCount < firstPageSize) {
                                    if(footView!=null)footView.setVisibility(View.GONE);
                                }
                            }
                            LinearLayout itemCommentHead =  (LinearLayout)getHeadView().findViewById(R.id.ll_new_comment);
                            if(comments!=null&&comments.size()>0)
                            {
                                itemCommentHead.setVisibility(View.VISIBLE);
                            }
                            // The total comes from the response, not from the list size, so the
                            // listener sees the full count even when only the first page is
                            // loaded.
                            int commentTotal = commentListBean.total;
                            if(listener!=null)
                            {
                                Map<String,String> map = new HashMap<>();
                                map.put("itemCount","" + commentTotal);

                                // The count is passed as a string under the key "itemCount".
                                listener.continueRunnable(map);
                            }
                        }else {
                            if(footView!=null)
                                footView.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        if(footView!=null)
                            footView.setVisibility(View.GONE);
                    }

                }

                @Override
                public void onError(String message) {
                    Logger.error(message);
                    if(footView!=null)
                        footView.setVisibility(View.GONE);
                }

                @Override
                public void saveJson(String json) {

                }
            });
        }
    }
    @Override
    protected ViewHolder createViewHolder(View view) {
        return new StoryCommentViewHolder(view);
    }

    @Override
    protected View createItemView(ViewGroup parent,int type){
        return UiUtils.inflateView(R.layout.item_comment_content);
    }

    /**
     * Every data row uses the same view type, so all rows share item_comment_content and
     * StoryCommentViewHolder.
     */
    @Override
    protected int getItemType(int position){
        return 99;
    }


    /**
     * Endpoint for lighting one comment, e.g. comment "7" gives BASE_URL +
     * "api/comment/7/inspire/".
     */
    private static String buildInspireUrl(String cId) {
        return AppConfig.BASE_URL + "api/comment/" + cId + "/inspire/";
    }

    /**
     * Installs one listener that dispatches on the clicked view's id. The position is captured, so
     * it refers to the row as it was at bind time.
     */
    private void bindClickListener(View view, final int position) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Ids not listed fall through to the empty default and do nothing.
                switch (v.getId()){
                    //进入评论者主页
                    case R.id.itemCommentImage:{
                        openCommenterHome(position);
                        break;
                    }

                    case R.id.itemReply_nickname:
                    case R.id.itemReply_targetNickname:
                    case R.id.itemReplyTime:
                    case R.id.itemReplyInfo:{
                        // The event carries the row's comment id as a string.
                        EventBus.getDefault().post(new CommentReplyEvent("" + comments.get(position).id));
                        break;
                    }

                    default:{

                    }
                }
            }
        });
    }

    /**
     * Opens the commenter's home page with the id, name and avatar of the comment at the given
     * position, each passed through AppUtils.toSafeString. Any exception, such as an index out of
     * range, is printed and swallowed.
     */
    public void openCommenterHome(int positon){
        try{
            if(currentComment!=null)
            {
                Map<String, String> map = new HashMap<String, String>();
                map.put("id",AppUtils.toSafeString(comments.get(positon).user_id));
                map.put("name", AppUtils.toSafeString(comments.get(positon).user_nickname));
                map.put("cover", AppUtils.toSafeString(comments.get(positon).user_avatar));
                UiUtils.startActivity(AccountHomeActivity_reverse.class, map);
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Binds one comment row: avatar, like count and state, nickname, relative time, content and
     * the first reply. Errors are swallowed, which can leave the row partly bound, and the method
     * always returns false.
     */
    @Override
    protected boolean bindDataItem(ViewHolder holder, final int position, int sub) {

        currentHolder = (StoryCommentViewHolder) holder;

        try {
            currentComment = comments.get(position);
            if (currentComment != null) {
                /**
                 * 头像
                 */
                ImageLoader.loadImage(currentComment.user_avatar, currentHolder.avatarView);
                // Only the avatar and the itemReplyInfo view get the dispatching listener here.
                // Avatar taps open the commenter home, and reply-info taps post a reply event.
                bindClickListener(currentHolder.avatarView,position);
                bindClickListener(currentHolder.itemView.findViewById(R.id.itemReplyInfo),position);

                /**
                 * 给出的喜欢过这条评论数量
                 */
                int likeCount = currentComment.inspired_count;
                currentHolder.likeCountView.setText(AppUtils.intToString(likeCount));
                // The selected state on both the count and the icon marks a comment the current
                // user has already lit. Both branches set it because holders are reused.
                if(comments.get(position).is_inspired_comment)
                {
                    currentHolder.likeCountView.setSelected(true);
                    currentHolder.likeIcon.setSelected(true);
                }
                else{
                    currentHolder.likeCountView.setSelected(false);
                    currentHolder.likeIcon.setSelected(false);
                }

                currentHolder.likeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Logged-out users are sent to the login screen and no request is made.
                        if (!AppUtils.isLoggedIn()) {
                            UiUtils.startActivity(LoginActivity.class, new Intent());
                        } else {
                            if (comments != null && comments.size() != 0) {
                                String commentId = comments.get(position).id + "";
                                boolean likeState = comments.get(position).is_inspired_comment;
                                if (!TextUtils.isEmpty(commentId)) {
                                    // A comment that is already lit only shows a toast; this path
                                    // offers no way to undo it.
                                    if (likeState)
                                        UiUtils.showToast("已经点亮了");
                                    else {
                                        // The flag turns true before the request goes out, so a
                                        // second tap while waiting reaches the toast branch. The
                                        // failure callbacks clear it again.
                                        comments.get(position).is_inspired_comment=(likeState==true?false:true);
                                        Http.post(buildInspireUrl(commentId), ApiParams.commonParams(), new CommentInspireInfoBeanParser(), new Http.ResponseCallback() {
                                            @Override
                                            public void onSuccess(Object response) {
                                                try {
                                                    CommentInspireInfoBean baseBean = (CommentInspireInfoBean) response;
                                                    // On success the local count rises by one, e.g. 4
                                                    // becomes 5, and the row is refreshed both directly
                                                    // and through notifyDataSetChanged.
                                                    if (1 == baseBean.success) {
                                                        comments.get(position).is_inspired_comment=true;
                                                        comments.get(position).inspired_count+=1;
                                                        currentHolder.likeCountView.setText(AppUtils.intToString(comments.get(position).inspired_count));
                                                        currentHolder.likeCountView.setSelected(true);
                                                        currentHolder.likeIcon.setSelected(true);
                                                        notifyDataSetChanged();
                                                    } else {
                                                        // A rejected request clears the flag and shows the
                                                        // server's error message.
                                                        comments.get(position).is_inspired_comment=false;
                                                        UiUtils.showToast(baseBean.error_message);
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }

                                            @Override
                                            public void onError(String message) {
                                                // A network failure also clears the flag, so the
                                                // user can tap again.
                                                comments.get(position).is_inspired_comment=false;
                                                Logger.error(message);
                                            }

                                            @Override
                                            public void saveJson(String json) {

                                            }
                                        });
                                    }
                                }
                            }
                        }
                    }
                });

                /**
                 * 昵称
                 */
                currentHolder.nicknameView.setText(StringCodec.urlDecode(currentComment.user_nickname));

                /**
                 * 时间
                 */
                currentHolder.timeView.setText(AppUtils.formatTimeAgo(currentComment.create_time));

                /**
                 * 评论内容
                 */
                currentHolder.contentView.setText(StringCodec.urlDecode(currentComment.comment_text));

                // Long-pressing the comment opens the report screen for this comment's id;
                // returning false leaves the event unconsumed.
                currentHolder.commentRootLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        Intent intent = new Intent();
                        intent.putExtra("comment_id",comments.get(position).id+"");
                        UiUtils.startActivity(ReportCommentActivity.class,intent);
                        return false;
                    }
                });

                // The empty click listener keeps the root layout clickable but does nothing on
                // tap.
                currentHolder.commentRootLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });


                /**
                 * 回复部分
                 */
                List<CommentListBean.DataEntity.ReplyCommentListEntity> replies = currentComment.reply_comment_list;
                // Only the first reply is shown. A null or empty reply list hides the reply area,
                // which also resets reused rows that showed a reply before.
                if (replies != null) {

                    if (replies.size() > 0) {
                        currentHolder.replyLayout.setVisibility(View.VISIBLE);
                        currentReply = replies.get(0);

                        // The nickname and text are URL-decoded and joined with a colon, e.g.
                        // "Ann" and "hi" give "Ann:hi".
                        String replyInfo = StringCodec.urlDecode(currentReply.user_nickname)+":" + StringCodec.urlDecode(currentReply.comment_text);
                        SpannableString spannableString = new SpannableString(replyInfo);
                        ClickableSpan click = new ClickableSpan() {
                            public void updateDrawState(TextPaint ds) {
                                ds.setUnderlineText(false);
                            }

                            @Override
                            public void onClick(View widget) {
                            }
                        };
                        ForegroundColorSpan fcsGreen = new ForegroundColorSpan(Color.parseColor("#349b99"));//设置颜色
                        //昵称和冒号部分
                        spannableString.setSpan(click, 0, (StringCodec.urlDecode(currentReply.user_nickname)).length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannableString.setSpan(fcsGreen, 0, (StringCodec.urlDecode(currentReply.user_nickname)).length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        currentHolder.replyInfoView.setText(spannableString);
                        // Long-pressing the reply reports the first reply's id, not the parent
                        // comment's.
                        currentHolder.replyInfoView.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                Intent intent = new Intent();
                                intent.putExtra("comment_id",replies.get(0).id+"");
                                UiUtils.startActivity(ReportCommentActivity.class,intent);
                                return false;
                            }
                        });

                        currentHolder.replyInfoView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        });
                    } else {
                        //没有回复
                        currentHolder.replyLayout.setVisibility(View.GONE);
                    }

                } else {
                    //没有回复
                    currentHolder.replyLayout.setVisibility(View.GONE);
                }

            }
        }catch (Exception e){
        }

        return false;
    }

    /**
     * Counts data rows only and gives 0 before the first page arrives.
     */
    @Override
    public int getDataCount() {
        return comments == null ? 0 : comments.size();
    }

    /**
     * Appends the next page of pageSize comments, starting at loadedCount.
     */
    @Override
    public void requestLoadMore() {
        // A first page shorter than firstPageSize means there is nothing more to fetch; e.g. 6
        // comments give 6 < 10, so the method returns.
        if(loadedCount < firstPageSize)return;
        if (comments == null||TextUtils.isEmpty(storyId)) {
            setFootAutoHide(true);
        } else {
            // loadEnabled blocks a second request while one is pending; onError and saveJson clear
            // it.
            if (!loadEnabled) {
                loadEnabled = true;
                footAutoHide = false;
                if(footView != null) footView.setVisibility(View.VISIBLE);
                Http.getWithBody(buildCommentUrl(storyId), CommentActivity.class, ApiParams.pageParams("" + loadedCount,"" +pageSize), new CommentListBeanParser(), new Http.ResponseCallback() {
                    @Override
                    public void onSuccess(Object response) {
                        CommentListBean commentListBean = (CommentListBean) response;
                        if (1 == commentListBean.success && commentListBean.data != null && commentListBean.data.size() > 0) {
                            // The offset moves by pageSize rather than by the number of comments
                            // returned, e.g. from 10 to 17 after one page.
                            loadedCount += pageSize;

                            // Insertion starts at the old size plus one, past the header row, so
                            // with 10 comments the new rows go in from position 11.
                            int position = comments.size() + 1;
                            comments.addAll(commentListBean.data);
                            notifyItemRangeInserted(position, commentListBean.data.size());
                        } else {
                            // A failed or empty page ends paging: the footer auto-hides, and it is
                            // hidden at once if the adapter is attached.
                            setFootAutoHide(true);
                            if (footView != null && recyclerView != null) {
                                footView.setVisibility(View.GONE);
                            }
                        }
                    }

                    @Override
                    public void onError(String message) {
                        loadEnabled = false;
                        Logger.error(message);
                        setFootAutoHide(true);
                    }

                    @Override
                    public void saveJson(String json) {
                        loadEnabled = false;
                    }
                });
            }
        }
    }

    /**
     * Shows the loading state and repeats the first-page request, which replaces whatever was
     * loaded.
     */
    @Override
    public void onRetry() {
        showLoading();
        loadFirstPage();
    }


    /**
     * Scrolls to the row after the given index, or to the index itself when it is the last
     * comment. With 5 comments, 2 scrolls to 3 and 4 stays at 4; indices outside 0..size-1 do
     * nothing.
     */
    public void smoothScrollToNext(int position) {
        if (position > -1 && position < comments.size()) {
            if (position == comments.size() - 1) {
                recyclerView.smoothScrollToPosition(position);
            } else
                recyclerView.smoothScrollToPosition(position + 1);

        }
    }

    /**
     * Looks up the row's child views once per inflated item, so bindDataItem can fill them without
     * further lookups.
     */
    public class StoryCommentViewHolder extends BaseRecyclerViewAdapter.ViewHolder {

        private SimpleDraweeView avatarView;

        private YT_TextView nicknameView;

        private YT_TextView timeView;

        private YT_TextView replyInfoView;

        public YT_TextView likeCountView;

        private YT_TextView contentView;

        private FrameLayout replyLayout;

        public ImageView likeIcon;
        private RelativeLayout contentLayout;

        private LinearLayout likeLayout;

        private View commentLayout;

        private RelativeLayout commentRootLayout;



        public StoryCommentViewHolder(View view) {
            super(view);
            // The item view's tag is unboxed to int, so it must hold an Integer; a missing tag
            // throws.
            int pos = (int) view.getTag();
            commentLayout = view.findViewById(R.id.itmeCommentLayout);

            avatarView = (SimpleDraweeView) view.findViewById(R.id.itemCommentImage);

            nicknameView = (YT_TextView) view.findViewById(R.id.itemCommentTitle);

            replyInfoView = (YT_TextView) view.findViewById(R.id.itemCommentInfoReply);

            likeCountView = (YT_TextView) view.findViewById(R.id.itemComment_count);

            likeIcon = (ImageView) view.findViewById(R.id.itemComment_count_image);

            timeView = (YT_TextView) view.findViewById(R.id.itemCommentTime);

            contentView = (YT_TextView) view.findViewById(R.id.itemCommentInfo);

            contentLayout = (RelativeLayout) view.findViewById(R.id.itemCommentContent);

            replyLayout = (FrameLayout) view.findViewById(R.id.itemCommentReply);

            likeLayout = (LinearLayout) view.findViewById(R.id.itemCommentLight);

            commentRootLayout = (RelativeLayout) view.findViewById(R.id.comment_rl);
        }
    }

}
