/*
 * Header view for a profile page that shows a name, intro, avatar and subscribe button. setInfo
 * stores the id, shows any preview values from a map and starts requestInfo. A successful response
 * fills artsInfo and calls updateArtsInfo, which redraws the header, hands a summary map to the
 * Continuable and sets the button state. showEmptyMessage, showIndicator and updateArtsInfo each
 * read headContent's measured height 100 ms later and report it to OnHeightChangeListener.
 * currentHeight keeps the last value, so a listener set later receives it at once.
 */
package com.eldevel.yuntooapk.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.analytics.MobclickAgent;
import com.eldevel.yuntooapk.R;
import com.eldevel.yuntooapk.activity.login_regist.LoginActivity;
import com.eldevel.yuntooapk.base.Continuable;
import com.eldevel.yuntooapk.bean.ArtsInfoBean;
import com.eldevel.yuntooapk.bean.parser.ArtsInfoBeanParser;
import com.eldevel.yuntooapk.utils.AppUtils;
import com.eldevel.yuntooapk.utils.Logger;
import com.eldevel.yuntooapk.utils.StringCodec;
import com.eldevel.yuntooapk.utils.UiUtils;
import com.eldevel.yuntooapk.utils.image.ImageLoader;
import com.eldevel.yuntooapk.utils.http.Http;
import com.eldevel.yuntooapk.utils.http.core.AppConfig;
import com.eldevel.yuntooapk.utils.request.ApiParams;

import java.util.HashMap;
import java.util.Map;

public class ArtsHeadView extends FrameLayout {

    private Context context;
    private String id;


    private View headContent;
    private TextView mName;
    private TextView mInfo;
    private SimpleDraweeView mMyImage;
    private TextView mSubscribeButton;

    private View line;
    private View indicatorLayout;
    private View indicatorView;

    private View emptyMessageView;


    /**
     * Last profile loaded by requestInfo. It stays null until a response with success 1 and
     * non-null data arrives, and while it is null the subscribe click does nothing.
     */
    private ArtsInfoBean.DataEntity artsInfo;
    private Continuable onContinueRunnable;

    /**
     * Last measured height of headContent. Zero means no height is known yet, and
     * setOnHeightChangeListener reports only when it is above zero.
     */
    private int currentHeight=0;
    private OnHeightChangeListener onHeightChangeListener;
    private Map<String,String> simpleArtInfo;

    /**
     * Builds the profile endpoint from AppConfig.BASE_URL; for example, id 42 gives BASE_URL +
     * "api/profile/42/", and a null id is concatenated as the text "null".
     */
    private String buildProfileUrl(String id) {
        return AppConfig.BASE_URL + "api/profile/" + id + "/";
    }



    public ArtsHeadView(Context context) {
        super(context);
        initView(context);
    }

    public ArtsHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ArtsHeadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Empty state: the indicator row is shown, but the empty message replaces the indicator and
     * the divider line is hidden. The delayed read gives layout a chance to run after the
     * visibility changes, and here even a zero height is reported.
     */
    public void showEmptyMessage(){ //暂无
        if (indicatorLayout!=null){
            indicatorLayout.setVisibility(VISIBLE);
        }
        if (emptyMessageView!=null){
            emptyMessageView.setVisibility(VISIBLE);
            if (line!=null)
            line.setVisibility(GONE);
        }
        if (indicatorView!=null){
            indicatorView.setVisibility(GONE);
        }
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (headContent!=null){
                    currentHeight=headContent.getMeasuredHeight();
                }
                if (onHeightChangeListener != null) {
                    onHeightChangeListener.onHeightChange(currentHeight);
                }
            }
        },100);
    }

    /**
     * Opposite of showEmptyMessage: the indicator is shown and the empty message hidden. The
     * divider line is shown only when emptyMessageView exists.
     */
    public void showIndicator(){   //可进入
        if (indicatorLayout!=null)
            indicatorLayout.setVisibility(VISIBLE);
        if (indicatorView!=null){
            indicatorView.setVisibility(VISIBLE);
        }
        if (emptyMessageView!=null){
            emptyMessageView.setVisibility(GONE);
            if (line!=null)
                line.setVisibility(VISIBLE);
        }
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (headContent!=null){
                    currentHeight=headContent.getMeasuredHeight();
                }
                if (onHeightChangeListener != null) {
                    onHeightChangeListener.onHeightChange(currentHeight);
                }
            }
        },100);
    }

    /**
     * A listener set after a height was already measured receives it immediately, so late
     * registration does not miss the value.
     */
    public void setOnHeightChangeListener(OnHeightChangeListener onHeightChangeListener) {
        this.onHeightChangeListener = onHeightChangeListener;
        if(currentHeight>0){
            onHeightChangeListener.onHeightChange(currentHeight);      //如果获取到高度了
        }
    }

    /**
     * Each call re-requests the profile and replaces the click listener on mSubscribeButton, which
     * initView must already have found.
     */
    public void setInfo(String id, Map<String,String> simpleArtInfo,Continuable onContinueRunnable){
        this.id = id;
        this.onContinueRunnable = onContinueRunnable;
        this.simpleArtInfo=simpleArtInfo;
        requestInfo();

        mSubscribeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logged-out users are sent to LoginActivity instead of toggling.
                if (!AppUtils.isLoggedIn()) {
                    UiUtils.startActivity(LoginActivity.class, new Intent());
                    return;
                }
                if (artsInfo == null) {
                    return;
                }
                MobclickAgent.onEvent(UiUtils.getTopActivity(), "MuseumSubscribeClick");
                // The button is disabled and flipped before the request. The callback then either
                // commits the flip to artsInfo or restores the old state, and re-enables the
                // button, so no second toggle can start while one is pending.
                mSubscribeButton.setEnabled(false);
                changeSubscribeButtonState(!artsInfo.is_subscribed_user);
                AppUtils.setSubscribed(""+artsInfo.user_id, !artsInfo.is_subscribed_user, new AppUtils.ResultCallback() {
                    @Override
                    public void successTotal(int total) {

                    }

                    @Override
                    public void onSuccessResult(boolean isSuccess) {
                        if (isSuccess) {
                            artsInfo.is_subscribed_user = !artsInfo.is_subscribed_user;
                            changeSubscribeButtonState(artsInfo.is_subscribed_user);
                        } else {
                            changeSubscribeButtonState(artsInfo.is_subscribed_user);
                        }
                        mSubscribeButton.setEnabled(true);
                    }
                });
            }
        });

        // Once a profile has loaded, the preview map is skipped so it cannot overwrite server
        // data.
        if (artsInfo!=null){
            return;
        }
        // Preview values use the keys name, info and cover, the same keys updateArtsInfo puts in
        // the map it passes to the Continuable.
        if (simpleArtInfo!=null){
            mName.setText(simpleArtInfo.get("name"));
            if(TextUtils.isEmpty(simpleArtInfo.get("info"))){
                mInfo.setVisibility(GONE);
            }else{
                mInfo.setText(simpleArtInfo.get("info"));
                mInfo.setVisibility(VISIBLE);
            }
            ImageLoader.loadImage(simpleArtInfo.get("cover"), mMyImage);
        }else{
            mName.setText("");
            mInfo.setText("");
            mName.setVisibility(GONE);
            mInfo.setVisibility(GONE);
        }

    }

    private void initView(Context context){
        this.context = context;
        inflate(context, R.layout.item_arts_head_revised_2,this);
        headContent=findViewById(R.id.headContent);
        line = findViewById(R.id.line);
        mName = (TextView) findViewById(R.id.name);
        mInfo = (TextView) findViewById(R.id.info);
        mMyImage = (SimpleDraweeView) findViewById(R.id.my_head_image);
        mSubscribeButton = (TextView) findViewById(R.id.subscribeButton);
        indicatorLayout = findViewById(R.id.indicatorLayout);
        indicatorView=findViewById(R.id.newIndicator);
        emptyMessageView=findViewById(R.id.artsEmptyMessage);
    }

    /**
     * Nickname and intro are URL-decoded before display, and an empty decoded intro hides the info
     * line.
     */
    private void updateArtsInfo(){
        mName.setText(StringCodec.urlDecode(artsInfo.user_nickname));
        mName.setVisibility(VISIBLE);
        String info = StringCodec.urlDecode(artsInfo.user_intro);
        mInfo.setText(info);
        if(TextUtils.isEmpty(info)){
            mInfo.setVisibility(GONE);
        }else{
            mInfo.setVisibility(VISIBLE);
        }
        ImageLoader.loadImage(artsInfo.user_avatar, mMyImage);
        // The summary map carries has_artwork as a string built by concatenation, alongside the
        // decoded name and info and the raw avatar value.
        if (onContinueRunnable != null) {
            Map<String,String> map = new HashMap<>();
            map.put("name",StringCodec.urlDecode(artsInfo.user_nickname));
            map.put("info",info);
            map.put("cover",artsInfo.user_avatar);
            map.put("has_artwork",""+artsInfo.has_artwork);
            onContinueRunnable.continueRunnable(map);
        }
        changeSubscribeButtonState(artsInfo.is_subscribed_user);

        //使用测量
        headContent.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY));

        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (headContent!=null){
                    Logger.debug("height --> "+headContent.getMeasuredHeight()+"  h -?> "+headContent.getHeight()+" top --> "+headContent.getTop()+" bottom --> "+headContent.getBottom());
                    currentHeight=headContent.getMeasuredHeight();
                }
                // Unlike the two show methods, this path does not report a zero height.
                if (onHeightChangeListener != null&&currentHeight!=0) {
                    onHeightChangeListener.onHeightChange(currentHeight);
                }
            }
        }, 100);
    }

    /**
     * Both states use the same text color; only the label and the selected flag differ, and
     * isSubscribe reads that flag.
     */
    private void changeSubscribeButtonState(boolean isSubscribed) {
        if (isSubscribed) {
            mSubscribeButton.setText(getResources().getString(R.string.subscribeText));
            mSubscribeButton.setTextColor(getResources().getColor(R.color.colorBlack4));
            mSubscribeButton.setSelected(true);
        } else {
            mSubscribeButton.setText(getResources().getString(R.string.subscribeText_add));
            mSubscribeButton.setTextColor(getResources().getColor(R.color.colorBlack4));
            mSubscribeButton.setSelected(false);
        }
    }

    /**
     * Returns the button's displayed state, which can be the flipped value while a subscribe
     * request is still pending.
     */
    public boolean isSubscribe(){
        return mSubscribeButton != null ? mSubscribeButton.isSelected() : false;
    }




    /**
     * Receives headContent's measured height in pixels.
     */
    public interface OnHeightChangeListener {
        void onHeightChange(int height);
    }

    /**
     * Only a parsed ArtsInfoBean with success equal to 1 and non-null data updates the view. An
     * error response is logged, an exception inside onSuccess has its stack trace printed, and in
     * both cases the view is left as it was.
     */
    public void requestInfo() {
        String url = buildProfileUrl(id);
        Http.get(url, ApiParams.commonParams(), new ArtsInfoBeanParser(), new Http.ResponseCallback() {
                    @Override
                    public void saveJson(String json) {
                    }


                    @Override
                    public void onSuccess(Object o) {
                        try {
                            ArtsInfoBean bean = (ArtsInfoBean) o;
                            if (1 == bean.success) {
                                artsInfo = bean.data;
                                if (artsInfo != null) {
                                    updateArtsInfo();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(String res) {
                        Logger.error(res);
                    }
                }
        );
    }

}
