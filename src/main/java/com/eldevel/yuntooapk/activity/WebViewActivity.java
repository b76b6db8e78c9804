/*
 * Shows a web page in a WebView, taking the URL from the intent's action string. When the intent
 * marks the page as a story, the title comes from the extras. Otherwise the title bar follows the
 * page's own title. Every link opens in the same WebView.
 */
package com.eldevel.yuntooapk.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldevel.yuntooapk.R;
import com.eldevel.yuntooapk.base.BaseActivity;
import com.eldevel.yuntooapk.utils.Logger;
import com.eldevel.yuntooapk.utils.UiUtils;

public class WebViewActivity extends BaseActivity {
    private String url;
    private WebView webView;
    private ImageView backButton;
    private Intent intent;
    private TextView titleView;
    private String title="";
    private boolean isStory=false;

    @Override
    protected void initData() {
        intent=getIntent();
        // The page address travels in the intent action, not in data or an extra.
        url=intent.getAction();
        // title and isStory are read only when the isstory extra exists. A missing title extra
        // gives null, which the later isEmpty check handles.
        if(intent.hasExtra("isstory")){
            try {
                title=intent.getStringExtra("title");
                isStory=intent.getBooleanExtra("isstory",false);
            }catch (Exception e){

            }

        }
        Logger.debug("链接："+url);

    }

    @Override
    protected View createContentView() {
        return UiUtils.inflateView(R.layout.activity_webview);
    }

    @Override
    protected void initView() {
        webView=(WebView)findViewById(R.id.webView);
        // JavaScript is enabled for every page this screen loads.
        webView.getSettings().setJavaScriptEnabled(true);
        //定义webviewclient拦截页面刷新
        if (url != null && !"".equals(url)) {
            UrlInterceptClient uc = new UrlInterceptClient();
            // The initial page is loaded by calling the override directly, which calls loadUrl.
            uc.shouldOverrideUrlLoading(webView, url);
            webView.setWebViewClient(uc);
        }
        backButton=(ImageView) findViewById(R.id.backButton);
        titleView=(TextView)findViewById(R.id.webTextTitle);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Story pages keep the fixed title from the intent. Other pages update the title whenever
        // the WebView reports one.
        if(isStory){
            if(!TextUtils.isEmpty(title)){
                titleView.setText(title);
            }
        }else{
            webView.setWebChromeClient(new WebChromeClient(){
                @Override
                public void onReceivedTitle(WebView view, String title) {
                    super.onReceivedTitle(view, title);
                    titleView.setText(title);
                }
            });
        }
    }
    //用于拦截页面刷新，链接都在当前WebView中打开
    class UrlInterceptClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }
}
