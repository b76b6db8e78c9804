/*
 * A list-item video view: it lays a cover image, a play button, a loading indicator and a control
 * bar over a VideoPlayerView, and all playback goes through one static SingleVideoPlayerManager
 * that every instance shares. currentVideoState moves from 0 to 2 when startPlay fires after 500
 * ms, between 2 and 1 through pause/play, and back to 0 in reset. When the player reports
 * prepared, the listener hides the cover, fills the seek bar and time labels, and starts a
 * one-second polling runnable on the view's Handler. Completion, error and stop all call
 * resetView. Full screen moves this view from its FrameLayout parent into a layout added to the
 * top BaseActivity's content view, and back again, in delayed steps.
 */
package com.eldevel.yuntooapk.view;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Handler;
import android.support.design.widget.CoordinatorLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.volokh.danylo.video_player_manager.manager.PlayerItemChangeListener;
import com.volokh.danylo.video_player_manager.manager.SingleVideoPlayerManager;
import com.volokh.danylo.video_player_manager.manager.VideoPlayerManager;
import com.volokh.danylo.video_player_manager.meta.MetaData;
import com.volokh.danylo.video_player_manager.ui.VideoPlayerView;
import com.volokh.danylo.video_player_manager.ui.MainThreadMediaPlayerListener;
import com.eldevel.yuntooapk.R;
import com.eldevel.yuntooapk.base.BaseActivity;
import com.eldevel.yuntooapk.base.Continuable;
import com.eldevel.yuntooapk.base.VideoPlayListener;
import com.eldevel.yuntooapk.utils.Logger;
import com.eldevel.yuntooapk.utils.UiUtils;
import com.eldevel.yuntooapk.utils.ViewUtils;
import com.eldevel.yuntooapk.utils.http.Http;
import com.eldevel.yuntooapk.utils.image.ImageLoader;

import java.util.Map;

/**
 * Every constructor inflates item_videoview_rl into this frame through initView, so the view ids
 * used below must exist in that layout.
 */
public class ItemVideoView extends FrameLayout {

    /*
    0  准备播放
    1  暂停
    2  播放中
     */
    private int currentVideoState = 0;

    private Context context;

    private TextView mVideoToteTime;
    private VideoPlayerView mHomeRlItemVideoPlayerView;//视频播放视图
    private SimpleDraweeView mHomeRlItemImageView;//新的缩略图
    private View mHomeRlItemPlayButton;//开始按钮
    private View videoControl_play;//暂停播放按钮
    private TextView mVideoCurrentProgress;//当前进度
    private SeekBar mVideoSeekBar;//播放进度
    private View mVideoTagLayout;//标记图层
    private TextView mVideoTag_totalTime;//标记总时间
    private View mProgressBar;//Loading

    /**
     * Static, so one manager instance serves every ItemVideoView in the process; its item-change
     * callback does nothing.
     */
    private static VideoPlayerManager<MetaData> videoPlayerManager = new SingleVideoPlayerManager(new PlayerItemChangeListener() {
        @Override
        public void onPlayerItemChanged(MetaData currentItem) {

        }
    });

    //控件
    private View videoControl;

    //全屏
    private boolean isFull = false;
    /**
     * Inflated again on each entry to full screen and added to the activity's content view;
     * exitFullScreen needs it non-null to move the view back.
     */
    private FrameLayout fullLayout;
    /**
     * Recorded only when the parent at full-screen entry is a FrameLayout; otherwise the view is
     * never reparented and exit has nowhere to return it.
     */
    private FrameLayout currentItemVideoViewParent;

    //轮询进度条
    private Handler handler = new Handler();
    /**
     * Created lazily, and set to null by reset so the next prepare builds a fresh runnable around
     * the new MediaPlayer.
     */
    private Runnable runnable_updateVideoProgress;//更新播放进度
    private Runnable  runnable_showControl;

    //视频里的  播放控制按钮
    private boolean seekBar_StopTouch = false;
    private boolean startTouchSeekBar = false;

    //播放前参数和试图
    private String videoUrl;
    private FrameLayout frameLayout;
    private RotateAnimation rotateAnimation;
    /**
     * Set to the full duration at prepare, then to the remaining time on each poll, e.g. 60000 -
     * 15000 = 45000 ms.
     */
    private long rawDuration;
    private VideoPlayListener onPlayListener;

    /**
     * True only between onVideoPrepared and the next reset; it gates showControl and the pause
     * before full screen.
     */
    private boolean isCanEnterFullScreen = false;

    public ItemVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ItemVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * Stores the URL before inflation, so startPlay can use it without a setVideoUrl call.
     */
    public ItemVideoView(Context context, String videoUrl) {
        super(context);
        this.videoUrl = videoUrl;
        initView(context);
    }

    public VideoPlayerView getmHomeRlItemVideoPlayerView() {
        return mHomeRlItemVideoPlayerView;
    }

    /**
     * Inflates the layout, binds the views, puts the UI into state 0 via reset, then registers the
     * single media-player listener that drives the prepared/stop/error transitions.
     */
    private void initView(Context context) {
        this.context = context;

        inflate(context, R.layout.item_videoview_rl, this);
        videoControl = findViewById(R.id.videoControl);
        // The empty listener makes the control bar clickable, so taps on it are consumed there and
        // do not fall through to the player view's tap handler behind it.
        videoControl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        mHomeRlItemVideoPlayerView = (VideoPlayerView) findViewById(R.id.home_rl_item_videoPlayerView);
        setClickListener(mHomeRlItemVideoPlayerView);//视频播放视图
        mHomeRlItemImageView = (SimpleDraweeView) findViewById(R.id.home_rl_item_imageView);//显示的图片
        mHomeRlItemPlayButton = findViewById(R.id.home_rl_item_playerButton);//开始按钮
        setClickListener(mHomeRlItemPlayButton);
        videoControl_play = findViewById(R.id.button_play);//暂停播放按钮
        setClickListener(videoControl_play);
        View videoViewFull_button = findViewById(R.id.videoViewFull_button);
        setClickListener(videoViewFull_button);

        mVideoCurrentProgress = (TextView) findViewById(R.id.video_currentProgress);//当前进度
        mVideoToteTime = (TextView) findViewById(R.id.video_toteTime);//总时间
        mVideoSeekBar = (SeekBar) findViewById(R.id.videoSeekBar);//播放进度条
        mVideoTagLayout = findViewById(R.id.video_tagLayout);//标记图层
        mVideoTag_totalTime = (TextView) findViewById(R.id.video_totalTime);//标记总时间
        mProgressBar = findViewById(R.id.home_rl_item_progressBar);//Loading

        //初始化
        reset();
        mHomeRlItemVideoPlayerView.addMediaPlayerListener(new MainThreadMediaPlayerListener() {
            @Override
            public void onVideoPreparedMainThread() {
                // From here on, showControl and entering full screen may act on the playing video.
                isCanEnterFullScreen = true;
                hideBuffering();

                mHomeRlItemImageView.setVisibility(GONE);//隐藏缩略图
                mHomeRlItemPlayButton.setVisibility(GONE);//隐藏播放按钮

                final MediaPlayer mediaPlayer = mHomeRlItemVideoPlayerView.getMediaPlayer();
                // Duration in milliseconds. It stays 0 if the player calls throw, and then the
                // seek bar listener is not installed.
                int min = 0;
                try {
                    mVideoCurrentProgress.setText(UiUtils.formatTime(mediaPlayer.getCurrentPosition(), "ms"));
                    min = mediaPlayer.getDuration();
                    mVideoToteTime.setText(UiUtils.formatTime((long) min, "ms"));
                    mVideoToteTime.setVisibility(VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // A zero or negative duration leaves the seek bar without a change listener, so
                // dragging it seeks nothing.
                if (min > 0) {
                    rawDuration = min;
                    mVideoSeekBar.setProgress(0);
                    mVideoSeekBar.setMax(min);
                    // The seek bar max is the duration in ms, so progress is directly a seek
                    // position: with 120000 ms and the thumb at the middle, progress is 60000 and
                    // seekTo(60000) is called.
                    mVideoSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {
                            // Marks a drag in progress; showControl then removes the pending hide
                            // and does not re-post it while the finger is down.
                            seekBar_StopTouch = false;
                            startTouchSeekBar = true;
                            showControl();
                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {
                            seekBar_StopTouch = true;
                            startTouchSeekBar = false;
                            // The flag was just set true, so the seek always runs when the finger
                            // lifts.
                            if (seekBar_StopTouch) {
                                try {
                                    Logger.debug(" progress --> " + seekBar.getProgress());
                                    mediaPlayer.seekTo(seekBar.getProgress());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // startTouchSeekBar was just cleared, so the 3-second auto-hide is
                            // always re-armed after a drag.
                            if (!startTouchSeekBar) {
                                try {
                                    handler.postDelayed(runnable_showControl, 3000);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                }
                // The runnable captures this MediaPlayer, so polling reads the player that was
                // current at prepare time.
                updateCurrentProgress(mediaPlayer);

                if (mediaPlayer != null) {
                    // Only BUFFERING_START and BUFFERING_END change the UI, by toggling the
                    // loading indicator; every other code is just logged. Returning false leaves
                    // the event unhandled.
                    mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                        @Override
                        public boolean onInfo(MediaPlayer mp, int what, int extra) {
                            switch (what) {
                                case MediaPlayer.MEDIA_INFO_UNKNOWN:
                                    Logger.warn("onInfo, MEDIA_INFO_UNKNOWN");
                                    break;
                                case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                                    Logger.warn("onInfo, MEDIA_INFO_VIDEO_RENDERING_START");
                                    break;
                                case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
                                    Logger.warn("onInfo, MEDIA_INFO_VIDEO_TRACK_LAGGING");
                                    break;
                                case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                                    Logger.warn("onInfo, MEDIA_INFO_BUFFERING_START " + extra);
                                    showBuffering();
                                    break;
                                case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                                    Logger.warn("onInfo, MEDIA_INFO_BUFFERING_END " + extra);
                                    hideBuffering();
                                    break;
                                case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
                                    Logger.warn("onInfo, MEDIA_INFO_BAD_INTERLEAVING");
                                    break;
                                case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
                                    Logger.warn("onInfo, MEDIA_INFO_NOT_SEEKABLE");
                                    break;
                                case MediaPlayer.MEDIA_INFO_METADATA_UPDATE:
                                    Logger.warn("onInfo, MEDIA_INFO_METADATA_UPDATE");
                                    break;

                                case MediaPlayer.MEDIA_INFO_UNSUPPORTED_SUBTITLE:
                                    Logger.warn("onInfo, MEDIA_INFO_UNSUPPORTED_SUBTITLE");
                                    break;
                                case MediaPlayer.MEDIA_INFO_SUBTITLE_TIMED_OUT:
                                    Logger.warn("onInfo, MEDIA_INFO_SUBTITLE_TIMED_OUT");
                                    break;
                            }
                            return false;
                        }
                    });
                }
            }

            @Override
            public void onVideoCompletionMainThread() {
                //当播放全屏时，点击播放完毕之后 重置视频
                //当播放完毕之后，回到播放界面
                resetView();
            }

            @Override
            public void onVideoSizeChangedMainThread(int width, int height) {
            }

            @Override
            public void onErrorMainThread(int what, int extra) {
                // resetView is posted to the UI thread rather than called directly.
                UiUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        resetView();
                    }
                });
            }

            @Override
            public void onVideoStoppedMainThread() {
                resetView();
            }

            @Override
            public void onBufferingUpdateMainThread(final int i) {
            }
        });

    }

    /**
     * Hiding the play button here is what lets pause act during loading: it requires the button
     * GONE and either state 2 or this indicator VISIBLE.
     */
    private void showBuffering() {
        mHomeRlItemPlayButton.setVisibility(GONE);
        mProgressBar.setVisibility(VISIBLE);
    }

    private void hideBuffering() {
        mProgressBar.setVisibility(GONE);
    }

    //视频点击事件监听
    private void setClickListener(View view) {
        // The lock is the class object, so clicks on all instances are serialized through the same
        // monitor.
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                synchronized (ItemVideoView.class) {
                    switch (v.getId()) {
                        case R.id.home_rl_item_videoPlayerView://视频播放视图
                            // A tap on the video while the controls are showing pauses playback;
                            // in every case the controls are then shown and their 3-second hide
                            // timer restarts.
                            if (videoControl.getVisibility() == VISIBLE) {
                                try {
                                    pause();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            showControl();
                            break;
                        case R.id.home_rl_item_playerButton://开始按钮
                            // In state 2 (playing) the big play button does nothing.
                            switch (currentVideoState) {
                                case 0://准备播放
                                    startPlay();
                                    break;
                                case 1://暂停
                                    play();
                                    break;
                            }
                            break;
                        case R.id.button_play://暂停播放按钮

                            // Toggles the same way as the control-bar button: paused resumes, idle
                            // starts, playing pauses.
                            if (currentVideoState == 1) {
                                play();
                            } else if (currentVideoState == 0) {
                                startPlay();
                            } else {
                                try {
                                    pause();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            break;
                        case R.id.videoViewFull_button:
                            // isFull flips right away, although the full-screen work itself runs
                            // 300 ms later in enterFullScreen.
                            if (isFull) {
                                exitFullScreen();
                                isFull = false;
                            } else {
                                enterFullScreen();
                                isFull = true;
                            }
                            break;
                        default:
                            Logger.debug("ItemVideoView 出现异常 - 406L");
                            break;
                    }
                }
            }
        });
    }

    /**
     * Without a network only a toast is shown. Otherwise the play listener is notified before the
     * URL check, so it runs even when the URL is empty.
     */
    private void startPlay() {
        //检测网络
        if (!Http.isNetworkAvailable()) {
            UiUtils.showToast("无法连接网络");
        } else {
            if (onPlayListener != null) {
                onPlayListener.onVideoPlay(this);
            }
            //播放的视频必须存在
            if (TextUtils.isEmpty(videoUrl)) {
                UiUtils.showToast("播放失败: 0");
            } else {
                mVideoTagLayout.setVisibility(GONE);
                mVideoTag_totalTime.setVisibility(GONE);
                showBuffering();
                videoControl_play.setSelected(true);

                // currentVideoState stays 0 for these 500 ms, so isPlay() is false and showControl
                // does nothing until the manager is asked to play. The metadata argument is null.
                postDelayed(new Runnable() {
                    public void run() {
                        currentVideoState = 2;//播放中
                        videoPlayerManager.playNewVideo(null, mHomeRlItemVideoPlayerView, videoUrl);
                    }
                }, 500);
            }
        }
    }

    //显示控制栏
    private void showControl() {
        // Shows the bar only once a video is past state 0 and prepared. The hide runnable is
        // removed before it is re-posted, so repeated taps restart the 3-second countdown instead
        // of stacking posts.
        if (videoControl != null
                && currentVideoState != 0
                && isCanEnterFullScreen) {
            videoControl.setVisibility(VISIBLE);
            //点击 3秒后 自动消失
            if (runnable_showControl == null) {
                runnable_showControl = new Runnable() {
                    @Override
                    public void run() {
                        // While paused (state 1) the bar stays visible, so the user can resume
                        // from it.
                        if (currentVideoState != 1) {
                            videoControl.setVisibility(GONE);
                        }
                    }
                };
            }
            handler.removeCallbacks(runnable_showControl);

            if (!startTouchSeekBar) {
                handler.postDelayed(runnable_showControl, 3000);
            }
        }
    }

    /**
     * pause(true) keeps the big play button hidden. Later the 100 ms check (state 1 and button
     * GONE) then resumes only playback paused by this move, not a pause the user made, which shows
     * the button.
     */
    private void enterFullScreen() {

        //播放中先暂停
        if (currentVideoState == 2
                && isCanEnterFullScreen) {
            try {
                pause(true);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // After 300 ms, it proceeds only if the top activity is a BaseActivity whose content view
        // is a FrameLayout or CoordinatorLayout; otherwise nothing is moved, though the caller has
        // already set isFull.
        postDelayed(new Runnable() {
            public void run() {//检测栈顶的 activity
                if (UiUtils.getTopActivity() instanceof BaseActivity) {
                    final BaseActivity activity = (BaseActivity) UiUtils.getTopActivity();
                    fullLayout = (FrameLayout) UiUtils.inflateView(R.layout.popw_video);
                    if (activity.getContentView() instanceof FrameLayout
                            || activity.getContentView() instanceof CoordinatorLayout) {
                        if (activity.getContentView() instanceof FrameLayout) {
                            ((FrameLayout) activity.getContentView()).addView(fullLayout);
                        } else {
                            ((CoordinatorLayout) activity.getContentView()).addView(fullLayout);
                        }
                        // When the activity runs this pending callback, full screen is left and
                        // isFull is cleared.
                        activity.setPendingCallback(new Continuable() {
                            @Override
                            public void continueRunnable(Map<String, String> responseData) {
                                //退出
                                exitFullScreen();
                                isFull = false;
                            }
                        });
                        //设置横屏
                        //不能息屏
                        //全屏
                        //移动布局到全屏layout
                        try {
                            UiUtils.getTopActivity().setRequestedOrientation(
                                    ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                            UiUtils.keepScreenOn(UiUtils.getTopActivity());
                            // Full-screen toggling here depends on isImmersiveStickyDisabled()
                            // returning true, while exitFullScreen toggles when it returns false.
                            if(UiUtils.isImmersiveStickyDisabled()) {
                                UiUtils.toggleFullScreen();
                            }
                            //监听隐藏
                            try {
                                UiUtils.getTopActivity().getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                                    @Override
                                    public void onSystemUiVisibilityChange(int visibility) {
                                        // Whenever the system bars become visible, the controls
                                        // are shown and the navigation bar is hidden again 2.5 s
                                        // later.
                                        if(visibility == View.SYSTEM_UI_FLAG_VISIBLE){
                                            showControl();

                                            //系统栏显示时，2.5秒后再隐藏导航栏
                                            postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    fullLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                                                }
                                            }, 2500);
                                        }
                                    }
                                });
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The view is detached from its list parent and added to fullLayout; the
                        // parent is remembered for exitFullScreen.
                        ViewParent viewParent = getParent();
                        if (viewParent instanceof FrameLayout) {
                            currentItemVideoViewParent = (FrameLayout) viewParent;
                            ViewUtils.removeFromParent(ItemVideoView.this);
                            fullLayout.addView(ItemVideoView.this);
                            postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Resumes after the move only if the pause came from
                                    // enterFullScreen, i.e. state 1 with the play button still
                                    // hidden.
                                    if (currentVideoState == 1 && mHomeRlItemPlayButton.getVisibility() == GONE) {
                                        play(true);
                                    }
                                }
                            }, 100);
                        }
                    }
                }
            }
        }, 300);
    }

    //更新播放进度
    private void updateCurrentProgress(final MediaPlayer mediaPlayer) {
        // Each tick reads position and duration. If either throws, both stay 0 and the label shows
        // zero time. The tick re-posts itself every 1000 ms until currentVideoState returns to 0
        // or reset removes it. Example: position 15000 of 60000 sets the bar to 15000/60000 and
        // rawDuration to 45000.
        if (runnable_updateVideoProgress == null) {
            runnable_updateVideoProgress = new Runnable() {
                @Override
                public void run() {
                    int progress = 0;
                    int min = 0;

                    try {
                        progress = mediaPlayer.getCurrentPosition();
                        min = mediaPlayer.getDuration();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    //当前播放时间
                    mVideoCurrentProgress.setText(UiUtils.formatTime((long) progress, "ms"));

                    // Progress is not written while the user drags, so the thumb is not pulled
                    // back under the finger.
                    if (!startTouchSeekBar) {
                        mVideoSeekBar.setProgress(progress);//播放进度
                        mVideoSeekBar.setMax(min);
                    }

                    rawDuration = min - progress;

                    if (currentVideoState != 0) {
                        handler.removeCallbacks(runnable_updateVideoProgress);
                        handler.postDelayed(runnable_updateVideoProgress, 1000);
                    }
                }
            };
        }
        handler.removeCallbacks(runnable_updateVideoProgress);
        // A zero delay runs the first tick on the next pass of the main looper rather than
        // synchronously.
        handler.postDelayed(runnable_updateVideoProgress, 0);
    }

    /**
     * Restores portrait and lets the screen turn off, and pauses without showing the play button
     * if playing. After 300 ms it detaches fullLayout and this view and re-adds the view to the
     * recorded parent with addView, which appends it as the last child. A further 100 ms later it
     * resumes playback paused by this path.
     */
    private void exitFullScreen() {
        //退出全屏
        try {
            UiUtils.getTopActivity().setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            UiUtils.allowScreenOff(UiUtils.getTopActivity());
            if(!UiUtils.isImmersiveStickyDisabled()) {
                UiUtils.toggleFullScreen();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // When reached from resetView, reset has already set state 0, so this pause and the
        // deferred resume both do nothing.
        if (currentVideoState == 2) {
            //正在播放  需要暂停
            try {
                pause(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // Both are null if full screen was never entered through a FrameLayout parent, and
                // then the view stays where it is.
                if (fullLayout != null && currentItemVideoViewParent != null) {
                    ViewUtils.removeFromParent(fullLayout);
                    ViewUtils.removeFromParent(ItemVideoView.this);
                    currentItemVideoViewParent.addView(ItemVideoView.this);
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (currentVideoState == 1 && mHomeRlItemPlayButton.getVisibility() == GONE) {
                                play(true);
                            }
                        }
                    }, 100);
                }
            }
        }, 300);
    }

    public void setOnPlayListener(VideoPlayListener onPlayListener) {
        this.onPlayListener = onPlayListener;
    }

    /**
     * The user-facing pause; it shows the big play button again.
     */
    private void pause() {
        pause(false);
    }

    /**
     * Acts only when the play button is hidden and either playback is running or loading is
     * showing. So a tap during the 500 ms start delay (state 0, loading visible) pauses the player
     * view and sets state 1.
     */
    private void pause(boolean isChangeParent) {
        if (mHomeRlItemPlayButton.getVisibility() == GONE
                && (currentVideoState == 2 || mProgressBar.getVisibility() == VISIBLE)) {
            mHomeRlItemVideoPlayerView.pause();//暂停
            currentVideoState = 1;//暂停
            videoControl_play.setSelected(false);//播放面板
            if(!isChangeParent) {
                mHomeRlItemPlayButton.setVisibility(VISIBLE);//开始按钮
            }
        }
    }

    /**
     * Resumes with the play button hidden, then re-arms the control bar auto-hide; the post is
     * wrapped in a try/catch.
     */
    public void play() {
        play(false);
        try {
            handler.postDelayed(runnable_showControl, 3000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Acts only from state 1; from state 0 the video has to go through startPlay instead.
     */
    public void play(boolean isChangeParent) {
        if (currentVideoState == 1) {//暂停
            mHomeRlItemVideoPlayerView.start();
            currentVideoState = 2;//播放中
            videoControl_play.setSelected(true);//播放面板
            if(!isChangeParent) {
                mHomeRlItemPlayButton.setVisibility(GONE);//开始按钮
            }
        }
    }

    public void setVideoUrl(String url, String cover) {
        videoUrl = url;
        if(TextUtils.isEmpty(cover)){
            ImageLoader.loadImage("res://com.eldevel.yuntooapk/" + R.drawable.video_placeholder, mHomeRlItemImageView);//缩略图
        }else {
            ImageLoader.loadImage(cover, mHomeRlItemImageView);//缩略图
        }
    }

    public SimpleDraweeView getCover(){
        return mHomeRlItemImageView;
    }

    /**
     * Order: reset the UI, leave full screen if needed, then call stopAnyPlayback() on the shared
     * manager. An exception from any step is caught and logged.
     */
    public void resetView() {
        // reset runs first and sets state 0, so the exitFullScreen call below only restores
        // orientation and layout and does not pause or resume.
        if (videoPlayerManager != null) {
            try {
                reset();

                //如果退出
                if (isFull) {
                    exitFullScreen();
                    isFull = false;
                }
                videoPlayerManager.stopAnyPlayback();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Clears every pending post on this Handler: progress polling and control hiding. It does not
     * clear posts made with the view's own postDelayed, such as the 500 ms start in startPlay or
     * the full-screen steps. All flags and visibilities go back to the idle state-0 layout.
     */
    private void reset() {
        try {
            //各种属性从新归纳
            if(handler != null){
                // Nulling the runnables makes updateCurrentProgress and showControl build new ones
                // next time, bound to the new MediaPlayer.
                runnable_updateVideoProgress = null;
                runnable_showControl = null;
                handler.removeCallbacksAndMessages(null);
            }

            seekBar_StopTouch = false;
            isCanEnterFullScreen = false;
            videoControl_play.setSelected(false);
            mVideoTag_totalTime.setVisibility(VISIBLE);
            mProgressBar.setVisibility(GONE);
            videoControl.setVisibility(GONE);
            currentVideoState = 0;
            mHomeRlItemPlayButton.setVisibility(VISIBLE);
            mHomeRlItemImageView.setVisibility(VISIBLE);
            mVideoTagLayout.setVisibility(VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True for both paused (1) and playing (2); false while idle, including the 500 ms before
     * startPlay switches to state 2.
     */
    public boolean isPlay() {
        return currentVideoState != 0;
    }

    public VideoPlayerView getVideoPlayerView() {
        return mHomeRlItemVideoPlayerView;
    }

    /**
     * Returns the static manager, the same object for every instance.
     */
    public VideoPlayerManager getVideoPlayerManager() {
        return videoPlayerManager;
    }

    /**
     * A null or empty time becomes an empty label instead of being passed through.
     */
    public void setTimeTag(String movieTime) {
        if(this.mVideoTag_totalTime != null){
            if(TextUtils.isEmpty(movieTime)) {
                movieTime = "";
            }
            this.mVideoTag_totalTime.setText(movieTime);
        }
    }
}
