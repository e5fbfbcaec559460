/*
 * Shows a web page full screen under a title bar with back, forward, refresh and close buttons.
 * The page comes from the "url" intent extra, loaded directly, or from the "module" extra, whose
 * ids are sent as a GetModuleContentEvent through ConnectionService; the XML reply reaches
 * mHandler, which loads the first url element it finds. The WebChromeClient swaps the page and
 * title bar for a custom view such as full-screen video, and onBackPressed calls it to leave that
 * mode. webPageCount counts finished page loads and, for YouTube addresses, decides back
 * navigation in place of the WebView's own history.
 */
package com.bellero.lcrmlibrary;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellero.lcrm.connection.ConnectionService;
import com.bellero.lcrm.connection.event.ConnectionEvent;
import com.bellero.lcrm.connection.event.EventHandler;
import com.bellero.lcrm.connection.event.GetModuleContentEvent;
import com.bellero.lcrm.object.MemberModuleObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class WebviewActivity extends Activity implements View.OnClickListener{
    private WebView mWeb;
    private RelativeLayout mPre;
    private RelativeLayout mNext;
    private RelativeLayout mRefesh;
    private ImageView mClose;
    private TextView mTitle;
    private RelativeLayout mControlBar;

    /**
     * Goes up by one in each onPageFinished, down by one when a YouTube address is chosen, and
     * down by two on each YouTube back step in onBackPressed.
     */
    private int webPageCount = 0;

    private Handler mHistoryHandler;

    private WebChromeClient mWebChromeClient;

    /**
     * Held from onShowCustomView until onHideCustomView, so the shown view can be removed and the
     * page told that it has closed.
     */
    private View mCustomView;
    private WebChromeClient.CustomViewCallback mCustomViewCallback;
    private FrameLayout mWebViewLayout;
    /**
     * Added to webview_layout after mWeb, so it is drawn on top and a custom view placed in it
     * covers the page.
     */
    private FrameLayout mVedioLayout;

    private final String userAgent = "Mozilla/5.0 (X11; U; Linux i686; en-US; rv:1.9.0.4)" +
            " Gecko/20100101 Firefox/4.0";

    /**
     * Set when the loaded address contains "youtube" in any letter case; it switches onBackPressed
     * to use webPageCount instead of canGoBack.
     */
    private boolean isYoutube = false;

    /**
     * True only between onShowCustomView and onHideCustomView.
     */
    private boolean isPlayMode = false;

    @SuppressLint("JavascriptInterface")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        mTitle = (TextView)findViewById(R.id.title);
        mPre = (RelativeLayout)findViewById(R.id.btn_pre);
        mNext = (RelativeLayout)findViewById(R.id.btn_next);
        mRefesh = (RelativeLayout)findViewById(R.id.btn_refresh);
        mClose = (ImageView)findViewById(R.id.btn_close);
        mControlBar = (RelativeLayout)findViewById(R.id.title_layout);
        mWebViewLayout = (FrameLayout)findViewById(R.id.webview_layout);

        // Both views are made in code rather than in the layout; the order of addView sets which
        // one is on top.
        mVedioLayout = new FrameLayout(this);
        mWeb = new WebView(this);

        mWebViewLayout.addView(mWeb);
        mWebViewLayout.addView(mVedioLayout);

        // The title is optional; without it the layout's own text stays.
        if(getIntent().getStringExtra("title") != null) {
            mTitle.setText(getIntent().getStringExtra("title"));
        }



        mPre.setOnClickListener(this);
        mNext.setOnClickListener(this);
        mRefesh.setOnClickListener(this);
        mClose.setOnClickListener(this);

        // The url extra wins over the module extra; with neither extra, nothing is loaded and the
        // page stays blank.
        if(getIntent().getStringExtra("url") != null) {

            // YouTube pages finish loading one extra time, so start the count one lower
            if(getIntent().getStringExtra("url").toLowerCase().contains("youtube")){
                isYoutube = true;
                webPageCount--;
            }

            mWeb.loadUrl(getIntent().getStringExtra("url"));
        }else if(getIntent().getSerializableExtra("module") != null){
            // The module's apid and moid go into the request; the reply comes back later on
            // mHandler, which is a field and so already exists when onCreate runs.
            MemberModuleObject module = (MemberModuleObject)getIntent().getSerializableExtra("module");

            GetModuleContentEvent web = new GetModuleContentEvent(this, module.apid, module.moid);
            web.setHandler(mHandler);
            ConnectionService.getInstance().addAction(web);
        }

        // While a custom view is shown, the page and title bar are hidden with INVISIBLE, and
        // onBackPressed checks that state to tell play mode apart from normal browsing.
        mWebChromeClient = new WebChromeClient(){
            @Override
            public void onShowCustomView(View view,
                                         CustomViewCallback callback) {
                mVedioLayout.addView(view);
                mWeb.setVisibility(View.INVISIBLE);
                mControlBar.setVisibility(View.INVISIBLE);
                isPlayMode = true;
                mCustomView = view;
                mCustomViewCallback = callback;
            }

            @Override
            public void onHideCustomView() {
                // Makes repeated hide calls do nothing, such as onBackPressed calling this after
                // the view is already gone.
                if (mCustomView == null) {
                    return;
                }

                mCustomView.setVisibility(View.GONE);
                mVedioLayout.removeView(mCustomView);
                mCustomView = null;
                // onCustomViewHidden lets the WebView know the custom view has closed; the
                // callback is cleared so it is called only once.
                if (mCustomViewCallback != null) {
                    mCustomViewCallback.onCustomViewHidden();
                    mCustomViewCallback = null;
                }
                mWeb.setVisibility(View.VISIBLE);
                mControlBar.setVisibility(View.VISIBLE);
                isPlayMode = false;
            }
        };

        mWeb.setWebViewClient(new WebViewClient() {
            boolean isError = false;

            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs after each load, including back, forward and reload, so the counter and the
                // button visibility follow every navigation. INVISIBLE keeps the buttons' space in
                // the title bar.
                webPageCount++;
                if(view.canGoBack()){
                    mPre.setVisibility(View.VISIBLE);
                }else{
                    mPre.setVisibility(View.INVISIBLE);
                }
                if(view.canGoForward()){
                    mNext.setVisibility(View.VISIBLE);
                }else{
                    mNext.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                isError = true;
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });
        mWeb.setWebChromeClient(mWebChromeClient);
        WebSettings websettings = mWeb.getSettings();
        websettings.setJavaScriptEnabled(true);
        websettings.setLoadWithOverviewMode(true);
        websettings.setUseWideViewPort(true);
        websettings.setBuiltInZoomControls(true);
    }

    @Override
    public void onBackPressed(){
        // mWeb is INVISIBLE only while a custom view is shown, so in that case back leaves play
        // mode instead of navigating or closing.
        if(mWeb.getVisibility() == View.INVISIBLE){
            if(mVedioLayout.getChildCount() > 0){
                mVedioLayout.removeAllViews();
            }
            mWebChromeClient.onHideCustomView();
            return;
        }

        // Two are taken off because the goBack load adds one back in onPageFinished. Example: at
        // 2, back sets it to 0, goBack runs, and the load brings it to 1; a second back press then
        // fails the test and the activity closes.
        if(isYoutube && webPageCount > 1){
            webPageCount--;
            webPageCount--;
            mWeb.goBack();
        }else if(mWeb.canGoBack() && !isYoutube){
            // Pages that are not YouTube use the WebView history, and the activity closes once
            // that history is empty.
            mWeb.goBack();
        }else{
            finish();
            overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
        }
    }

    @Override
    protected void onPause(){
        super.onPause();

        if(mWeb != null){
            mWeb.onPause();
        }
        if(mHistoryHandler != null){
            mHistoryHandler.removeMessages(0);
        }
    }

    @Override
    protected void onResume(){
        super.onResume();

        if(mWeb != null){
            mWeb.onResume();
        }
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();

        // The WebView is detached from its parent before stopLoading and destroy are called.
        mWebViewLayout.removeAllViews();

        if (mWeb != null) {
            mWeb.stopLoading();
            mWeb.destroy();
        }
    }

    /**
     * Back and forward are not checked here; onPageFinished hides those buttons when there is no
     * history in that direction.
     */
    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.btn_pre){
            mWeb.goBack();
        }else if(v.getId() == R.id.btn_next){
            mWeb.goForward();
        }else if(v.getId() == R.id.btn_refresh){
            mWeb.reload();
        }else if(v.getId() == R.id.btn_close){
            finish();
            overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
        }
    }

    /**
     * Acts only on GetModuleContentEvent messages whose what is SUCCESS; any other class or result
     * is ignored.
     */
    EventHandler mHandler = new EventHandler(){
        @Override
        public void dispatchMessage(Message msg) {
            if(getClassName(msg).equals(GetModuleContentEvent.class.getName())){
                if(msg.what == ConnectionEvent.SUCCESS){
                    try {
                        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                        DocumentBuilder builder = factory.newDocumentBuilder();
                        // msg.obj is taken to be the reply's XML as a String and is parsed as
                        // UTF-8 bytes.
                        Document document = builder.parse(new InputSource(new ByteArrayInputStream(((String)msg.obj).getBytes("utf-8"))));
                        NodeList message = document.getDocumentElement().getElementsByTagName("url");
                        // Looks for url elements anywhere below the root and uses the text of the
                        // first child of the first match. With no match, or if parsing fails and
                        // the exception is printed, nothing is loaded.
                        if(message.getLength() > 0){
                            Element msgElement = (Element)message.item(0);
                            String url = msgElement.getFirstChild().getNodeValue();

                            // Applies the same YouTube counter adjustment as onCreate, for
                            // addresses that come from module content.
                            if(url.toLowerCase().contains("youtube")){
                                isYoutube = true;
                                webPageCount--;
                            }

                            mWeb.loadUrl(url);
                        }
                    } catch (ParserConfigurationException e) {
                        e.printStackTrace();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (SAXException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
            }
        }
    };
}
