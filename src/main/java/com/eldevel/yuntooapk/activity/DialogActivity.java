/*
 * Shows a full-screen stack of picture cards built from the ViewPaperBean passed under the "infos"
 * extra. Each card has editable title and description fields, an image preview and a share button.
 * onCreate inflates the layout, sets up keyboard detection and then calls loadData, which reads
 * the extra and runs setupStack. setupStack calls initViews to build the repeated card list and
 * its fragments, then configures the adapter and the stack. Whenever the adapter reports a primary
 * page, that DataBean becomes currentData: its decoded text fills the edit fields and mirror
 * views, its image is loaded, and edits are URL-encoded back into it.
 */
package com.eldevel.yuntooapk.activity;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bartoszlipinski.flippablestackview.FlippableStackView;
import com.bartoszlipinski.flippablestackview.StackPageTransformer;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.ImageViewState;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.eldevel.yuntooapk.R;
import com.eldevel.yuntooapk.base.BaseApplication;
import com.eldevel.yuntooapk.base.PositionListener;
import com.eldevel.yuntooapk.bean.ViewPaperBean;
import com.eldevel.yuntooapk.utils.AppUtils;
import com.eldevel.yuntooapk.utils.StringCodec;
import com.eldevel.yuntooapk.utils.UiUtils;
import com.eldevel.yuntooapk.utils.ViewCapture;
import com.eldevel.yuntooapk.utils.image.ImageLoader;
import com.eldevel.yuntooapk.view.ColorFragment;
import com.eldevel.yuntooapk.view.ResizeLayout;
import com.eldevel.yuntooapk.view.SharePopView;
import com.eldevel.yuntooapk.view.YT_TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DialogActivity extends FragmentActivity {

    private FlippableStackView stackView;
    private ImageView shareButton;
    private TextView paperTimeView;
    private EditText titleEdit;
    private EditText contentEdit;
    /**
     * One ColorFragment per dataList entry, in the same order, so a pager position indexes both
     * lists.
     */
    private List<Fragment> fragments;
    private DialogPagerAdapter pagerAdapter;

    private ViewPaperBean pageBean;

    private List<ViewPaperBean.DataBean> dataList;//浏览列表ViewPaperBean.DataBean对应的数据继合

    private List<ViewPaperBean.DataBean> allData;//是全部信息列表

    /**
     * Target of both text watchers' writes; replaced every time the adapter reports a primary
     * position.
     */
    private ViewPaperBean.DataBean currentData;//当前浏览的画
    private ResizeLayout saveView;
    public View rootView;
    private LinearLayout descLayout;
    private LinearLayout allLayout;
    private RelativeLayout bottomLayout;

    private ImageView closeShareButton;

    /**
     * Static handle to the live activity; sharePaper uses it for the permission request, and
     * onDestroy clears it only while it still points to this instance.
     */
    public static DialogActivity instance;

    private YT_TextView titleText2;
    private YT_TextView contentText2;
    private SimpleDraweeView searchImage;

    private SubsamplingScaleImageView longImage;

    private View dividerView;

    private int screenHeight = 0; //屏幕高度
    /**
     * Pixel change in layout height that counts as the soft keyboard opening or closing; onCreate
     * sets it to a quarter of screenHeight.
     */
    private int keyboardThreshold = 0;
    /**
     * True between a detected keyboard opening and closing; the stack's touch listener reads it to
     * decide whether to hide the keyboard.
     */
    private boolean keyboardShown = false;

    /**
     * Kept in fields so the previous page's watcher can be removed before the next page's text is
     * loaded.
     */
    private TextWatcher titleWatcher;
    private TextWatcher contentWatcher;

    public DialogActivity() {

    }

    /**
     * Runs at the end of onCreate, after the views are found; it must store pageBean and create
     * allData before setupStack, because initViews reads both.
     */
    public void loadData() {

        pageBean = (ViewPaperBean) getIntent().getSerializableExtra("infos");

        allData = new ArrayList<>();

        setupStack();


    }

    /**
     * Returns rootView once onCreate has inflated it; before that it looks up the window's
     * android.R.id.content view and returns null if the lookup throws.
     */
    public View getContentView() {
        View contentView = null;
        if (rootView == null) {
            try {
                contentView = getWindow().getDecorView().findViewById(android.R.id.content);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return contentView;
        } else {
            contentView = rootView;
        }
        return contentView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first so sharePaper can use it for the permission request.
        instance = this;
        rootView = View.inflate(this, R.layout.activity_dialog, null);
        setContentView(rootView);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;

        getWindow().setAttributes(layoutParams);

        dividerView = findViewById(R.id.view);

        bottomLayout = (RelativeLayout) findViewById(R.id.rl_bottom);

        closeShareButton = (ImageView) findViewById(R.id.closeShare);

        stackView = (FlippableStackView) findViewById(R.id.flippable_stack_view);
        saveView = (ResizeLayout) findViewById(R.id.save_view);

        descLayout = (LinearLayout) findViewById(R.id.ll_desc);
        allLayout = (LinearLayout) findViewById(R.id.ll_all);

        // Touches on the description area are passed to the stack, so swiping there flips cards
        // too.
        descLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return stackView.onTouchEvent(motionEvent);
            }
        });


        // Default stack height of 250 dp while the keyboard is hidden; the layout listener
        // switches between this and a screen-relative height.
        ViewGroup.LayoutParams params = stackView.getLayoutParams();

        params.height = UiUtils.dp2px(250);

        stackView.setLayoutParams(params);

        bottomLayout.setVisibility(View.VISIBLE);

        // Example: a 1920 px tall display gives a 480 px threshold, so only a bottom-edge move of
        // more than 480 px counts as the keyboard.
        screenHeight = this.getWindowManager().getDefaultDisplay().getHeight(); //获取屏幕高度
        keyboardThreshold = screenHeight / 4;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            allLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // allLayout's bottom edge moves up when the window shrinks for the keyboard; a
                    // drop larger than keyboardThreshold is treated as the keyboard opening.
                    if (oldBottom - bottom > keyboardThreshold) {//软键盘弹出

                        ViewGroup.LayoutParams params = stackView.getLayoutParams();

                        //动态设置stackView的布局高度
                        int dp = UiUtils.px2dp(UiUtils.getScreenHeight());
                        // Example: a screen 640 dp tall gives 640 * 4 / 15 = 170 dp with integer
                        // division.
                        params.height = UiUtils.dp2px(dp * 4 / 15); //设置4:15
                        stackView.setLayoutParams(params);
                        // The bottom bar and divider stay hidden while the keyboard is up and come
                        // back when it closes.
                        bottomLayout.setVisibility(View.GONE);
                        dividerView.setVisibility(View.GONE);


                        keyboardShown = true;

                    } else if (bottom - oldBottom > keyboardThreshold) {
                        //软键盘隐藏

                        ViewGroup.LayoutParams params = stackView.getLayoutParams();
                        // Restores the same 250 dp height that onCreate sets.
                        int desiredHeight = 250;
                        params.height = UiUtils.dp2px(desiredHeight);
                        stackView.setLayoutParams(params);
                        bottomLayout.setVisibility(View.VISIBLE);
                        dividerView.setVisibility(View.VISIBLE);

                        keyboardShown = false;
                    }
                }
            });
        }

        // Returns false so the stack still receives the touch and can flip; the touch only closes
        // the keyboard when keyboardShown is true.
        stackView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                if (keyboardShown) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }

                return false;
            }
        });

        loadData();
    }


    /**
     * Needs pageBean and allData from loadData; initViews fills dataList and fragments, which the
     * adapter and the starting position both rely on.
     */
    public void setupStack() {
        initViews();

        pagerAdapter = new DialogPagerAdapter(getSupportFragmentManager(), fragments);

        // Driven from setPrimaryItem, so it can run more than once for the same position; each run
        // reloads the page's fields and replaces both watchers.
        pagerAdapter.setListener(new PositionListener() {
            @Override
            public void onPositionChanged(int currentPosition) {

                if (dataList != null) {
                    // The position indexes dataList directly because fragments was built from it
                    // one to one.
                    ViewPaperBean.DataBean dataBean = dataList.get(currentPosition);
                    currentData = dataBean;

                    // load time
                    if (paperTimeView != null) {
                        paperTimeView.setText(AppUtils.formatChineseDate(dataBean.getUpdate_time()));
                    }


                    if (titleEdit != null) {
                        // Removed first so the setText calls below do not fire afterTextChanged
                        // and write the loaded text back into currentData.
                        titleEdit.removeTextChangedListener(titleWatcher);
                        String titleText = StringCodec.urlDecode(dataBean.getPicture_ref_info());

                        // A title is always shown with a leading #: a decoded "sunset" becomes
                        // "#sunset", while "#sunset" stays as it is.
                        if (titleText.startsWith("#")) {
                            titleEdit.setText(StringCodec.urlDecode(dataBean.getPicture_ref_info()));
                            titleText2.setText(StringCodec.urlDecode(dataBean.getPicture_ref_info()));

                        } else {
                            titleEdit.setText("#"+StringCodec.urlDecode(dataBean.getPicture_ref_info()));
                            titleText2.setText("#"+StringCodec.urlDecode(dataBean.getPicture_ref_info()));

                        }
                        titleWatcher = new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                            }

                            @Override
                            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                            }

                            @Override
                            public void afterTextChanged(Editable editable) {

                                if (titleText2 != null) {
                                    titleText2.setText(editable.toString());
                                    // The edited title, including its #, is URL-encoded back into
                                    // the current page's picture_ref_info.
                                    currentData.setPicture_ref_info(StringCodec.urlEncode(editable.toString()));
                                }

                            }
                        };
                        titleEdit.addTextChangedListener(titleWatcher);
                    }

                    if (contentEdit != null) {
                        contentEdit.removeTextChangedListener(contentWatcher);
                        contentEdit.setText(StringCodec.urlDecode(dataBean.getPicture_intro()));
                        // contentText2 mirrors the edit field; both start from the decoded
                        // picture_intro.
                        contentText2.setText(StringCodec.urlDecode(dataBean.getPicture_intro()));
                        contentWatcher = new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                            }

                            @Override
                            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                            }

                            @Override
                            public void afterTextChanged(Editable editable) {
                                currentData.setPicture_intro(StringCodec.urlEncode(editable.toString()));
                                if (contentText2 != null) {
                                    contentText2.setText(editable.toString());
                                }
                            }
                        };
                        contentEdit.addTextChangedListener(contentWatcher);
                    }

                    // Loading the image also rebinds the share button to this page's bean.
                    if (searchImage != null && longImage != null) {

                        loadImage(currentData);

                    }
                }


            }
        });

        int orientation = this.getResources().getConfiguration().orientation;
        boolean portrait = orientation == Configuration.ORIENTATION_PORTRAIT;


        // Portrait screens stack the cards vertically and landscape screens horizontally, with 4
        // pages stacked.
        stackView.initStack(4, portrait ? StackPageTransformer.Orientation.VERTICAL : StackPageTransformer.Orientation.HORIZONTAL);
        stackView.setAdapter(pagerAdapter);
        // Starts near the middle of the repeated list, on the last item of a ten-item block. With
        // 640 entries, 640 / 2 = 320 and 320 % 10 = 0, so the start is 319. That is dataList[9],
        // the first entry of allData.
        stackView.setCurrentItem(dataList.size() / 2 - dataList.size() / 2 % 10 - 1);

    }


    /**
     * Requested together, with request code 1, when write access has not been granted.
     */
    private static String[] storagePermissions = {
        Manifest.permission.READ_EXTERNAL_STORAGE,//SD卡读
        Manifest.permission.WRITE_EXTERNAL_STORAGE //SD卡写

    };

    /**
     * Without write permission it only requests it and returns, so the user has to share again
     * once it is granted. Otherwise it builds the text from tags, a full-width colon and the
     * decoded description, and copies it to the clipboard when it is non-empty. It then captures
     * saveView to a file and opens the share popup only if a path comes back.
     */
    private void sharePaper(ViewPaperBean.DataBean dataBean) {

        if (ActivityCompat.checkSelfPermission(UiUtils.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(DialogActivity.instance, storagePermissions, 1);
            return;
        }

        ClipboardManager clipboard = (ClipboardManager) UiUtils
            .getContext().getSystemService(Context.CLIPBOARD_SERVICE);

        if (dataBean == null) {
            return;
        }

        StringBuilder tagsBuilder = new StringBuilder();

        try {
            String tags = StringCodec.urlDecode(dataBean.getPro_tag_list());
            // Example: a decoded tag list "art, ,sky" splits into "art", " " and "sky"; the blank
            // piece is skipped, giving "#art，#sky".
            String[] split = tags.split(",");

            for (int i = 0; i < split.length; i++) {

                if (TextUtils.isEmpty(split[i]) || TextUtils.isEmpty(split[i].trim())) {
                    continue;
                }

                // The separator is placed only between tags that are actually appended.
                if (tagsBuilder.length() > 0) {
                    tagsBuilder.append("，");
                }
                tagsBuilder.append("#" + split[i]);
            }

        } catch (Exception e) {
            // A failure while decoding or splitting keeps whatever tags were appended before it.
            e.printStackTrace();
        }

        String text = "";

        if (!TextUtils.isEmpty(tagsBuilder.toString())) {
            // With tags "#art，#sky" and description "blue", the text becomes "#art，#sky：blue";
            // with no tags the colon is left out.
            text += tagsBuilder.toString() + "：";
        }

        if (!TextUtils.isEmpty(dataBean.getPicture_intro())) {
            text += StringCodec.urlDecode(dataBean.getPicture_intro());
        }

        if (!TextUtils.isEmpty(text)) {
            clipboard.setText(text);
            UiUtils.showToast("图片信息已为你复制到剪贴板");
        }

        // The capture runs even when the text is empty; only an empty path skips the popup.
        String imagePath = ViewCapture.capture(saveView);

        if (!TextUtils.isEmpty(imagePath)) {
            SharePopView.showSharePopw_Imagepath(text, dataBean.getImage_url(), "", imagePath);
        }

    }


    /**
     * Chooses the image view with UiUtils.isLargeImage on the bean's width, height and id. Large
     * images are downloaded to a file with Glide and shown in the subsampling view. Others go
     * through ImageLoader into the drawee view, over an optional placeholder colour. The share
     * button is then rebound, so it shares the bean loaded last.
     */
    private void loadImage(final ViewPaperBean.DataBean dataBean) {

        if (UiUtils.isLargeImage(dataBean.getImage_width(), dataBean.getImage_height(), dataBean.getPicture_id() + "")) {
            searchImage.setVisibility(View.GONE);
            longImage.setVisibility(View.VISIBLE);

            longImage.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP);
            //加载大图
            try {
                Glide.with(BaseApplication.getInstance()).load(dataBean.getImage_url()).downloadOnly(new SimpleTarget<File>() {
                    @Override
                    public void onResourceReady(File file, GlideAnimation<? super File> glideAnimation) {
                        // Starts at scale 1, centred on source point (0, 0), with orientation 0.
                        longImage.setImage(ImageSource.uri(Uri.fromFile(file)),
                            new ImageViewState(1, new PointF(0, 0), 0));
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            searchImage.setVisibility(View.VISIBLE);
            longImage.setVisibility(View.GONE);
            //设置默认底色
            if (!TextUtils.isEmpty(dataBean.getImage_ave())) {
                AppUtils.setPlaceholderColor(dataBean.getImage_ave(), searchImage);
            }

            ImageLoader.loadImage(dataBean.getImage_url(), searchImage);
        }

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (saveView != null) {

                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(saveView.getWindowToken(), 0);

                    sharePaper(dataBean);
                }


            }
        });

    }

    /**
     * Finds the views, sets up the edit fields and builds dataList and fragments from pageBean.
     * dataList holds the first ten items of allData in reverse order, repeated many times.
     */
    private void initViews() {
        paperTimeView = (TextView) findViewById(R.id.tv_paper_time);
        fragments = new ArrayList<>();
        titleEdit = (EditText) findViewById(R.id.tv_title);
        contentEdit = (EditText) findViewById(R.id.tv_content);

        // NOTE (init some properties)
        titleEdit.setCursorVisible(false);
        contentEdit.setCursorVisible(false);

        shareButton = (ImageView) findViewById(R.id.iv_share);
        titleText2 = (YT_TextView) findViewById(R.id.tv_title2);
        contentText2 = (YT_TextView) findViewById(R.id.tv_content2);
        searchImage = (SimpleDraweeView) findViewById(R.id.searchItemImage);
        longImage = (SubsamplingScaleImageView) findViewById(R.id.searchItemImage_s);

        // NOTE (user click edit)
        titleEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                titleEdit.setCursorVisible(true);
                contentEdit.setCursorVisible(true);

                titleEdit.requestFocus();
                return false;
            }
        });

        contentEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                titleEdit.setCursorVisible(true);
                contentEdit.setCursorVisible(true);

                contentEdit.requestFocus();
                return false;
            }
        });

        closeShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // allData receives every item, but only its first ten feed the stack.
        allData.addAll(pageBean.getData());

        //只翻10张图
        dataList = new ArrayList<>();

        // Example: allData items 0 to 9 are added as 9, 8, …, 0. With fewer than ten items nothing
        // is added, and dataList stays empty through the doubling below.
        if (pageBean.getData().size() >= 10) {
            for (int i = 0; i < 10; i++) {
                dataList.add(allData.get(9 - i));
            }
        }

        //重复列表,增加多图
        dataList.addAll(dataList);
        dataList.addAll(dataList);
        dataList.addAll(dataList);
        dataList.addAll(dataList);
        dataList.addAll(dataList);
        dataList.addAll(dataList);

        // Duplicate entries share the same DataBean objects, so an edit made on one card is seen
        // on every card of that picture.
        for (int i = 0; i < dataList.size(); i++) {
            ColorFragment fragment = ColorFragment.newInstance(dataList.get(i));
            fragments.add(fragment);
        }

    }

    /**
     * Serves the prebuilt fragment list and reports each primary position to its listener before
     * handing over to FragmentPagerAdapter.
     */
    private class DialogPagerAdapter extends FragmentPagerAdapter {

        private List<Fragment> fragments;
        public PositionListener listener;

        public void setListener(PositionListener listener) {
            this.listener = listener;
        }

        public DialogPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {

            if (listener != null) {
                listener.onPositionChanged(position);
            }

            super.setPrimaryItem(container, position, object);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // When MainActivity.dialogPending is set on return, this screen closes and MainActivity is
        // started in its place.
        if (MainActivity.dialogPending) {
            finish();
            Intent intent = new Intent(instance, MainActivity.class);
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static handle only if it still refers to this activity, so a newer
        // DialogActivity that set it in onCreate keeps it.
        if (instance == this) {
            instance = null;
        }
    }
}
