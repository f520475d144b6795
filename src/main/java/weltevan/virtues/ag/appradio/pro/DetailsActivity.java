/*
 * Shows one FeedItem, passed in the intent extras under "list", as an HTML page built locally and
 * displayed in a WebView. buildHtml combines the title, optional presenter and time lines, an
 * image and the item content into a Bootstrap page loaded with loadDataWithBaseURL. The inner
 * chrome client handles full-screen video by swapping the WebView for customViewContainer.
 * customView is non-null exactly while full-screen is shown, and the back key and onStop use it to
 * leave full-screen first.
 */
package weltevan.virtues.ag.appradio.pro;

import android.FeedItem;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

public class DetailsActivity
extends AppCompatActivity {

    public FrameLayout customViewContainer;
    /**
     * Full-screen view supplied by the chrome client; null when none is shown.
     */
    public View customView;
    public myWebChromeClient chromeClient;
    /**
     * Tells the WebView that the full-screen view was removed; only meaningful while customView is
     * set.
     */
    public WebChromeClient.CustomViewCallback customViewCallback;
    public WebView webView;
    public ProgressBar progressBar;
    public FeedItem item;

    /**
     * Empty unless both start and end times are set, so the page never shows half a time line.
     */
    public final String buildDateLine() {
        if (this.item.getStartTime() == null || this.item.getEndTime() == null) {
            return "";
        }
        return new StringBuilder().append("<p class='lead'><i style='font-size:16px; position: relative; top:3px;' class='material-icons'>query_builder</i> ").append(this.getString(R.string.inicio)).append(" ").append(this.item.getStartTime()).append(" / ").append(this.getString(R.string.fim)).append(" ").append(this.item.getEndTime()).append("</p><hr/>").toString();
    }

    public final String buildHtml() {
        // The item content goes through plain text substitutions: escaped angle brackets are
        // turned back into real ones so embedded markup renders, and each iframe gets line breaks
        // before it plus frame and scrolling attributes.
        return new StringBuilder().append("<!DOCTYPE html><html lang='pt-br' xmlns='http://www.w3.org/1999/xhtml' ><head><meta http-equiv='content-type' content='text/html;charset=utf-8'><link rel='stylesheet' href='https://fonts.googleapis.com/icon?family=Material+Icons'><meta http-equiv='X-UA-Compatible' content='IE=6,IE=7,IE=8,IE=9,IE=10,IE=edge,chrome=1'><meta name='viewport' content='width=device-width, initial-scale=1, minimum-scale=1.0'><meta name='description' content=''><meta name='author' content=''><link href='file:///android_asset/css/bootstrap.min.css' rel='stylesheet'></head><body><div class='container'><div class='row'><div class='col-lg-8'><h3>").append(this.item.getTitle()).append("</h3><hr/>").append(this.buildPresenterLine()).append(this.buildDateLine()).append("<div align='center' ><img class='img-responsive' src='").append(this.getImageUrl()).append("' alt=''></div><hr/>").append("<div class='lead'>").append(this.item.getContent().replace("width=", "width='100%'").replace("height=", "height='40%'").replace("&gt;", ">").replace("&lt;", "<").replace("<iframe", "<br/><br/><iframe frameborder='0' scrolling='auto' ")).append("<br/><br/>").append("</div>").append("</div></body></html>").toString();
    }

    /**
     * Empty when there is no presenter; otherwise a paragraph with the localized label and the
     * name.
     */
    public final String buildPresenterLine() {
        if (this.item.getPresenter() == null) {
            return "";
        }
        return new StringBuilder().append("<p class='lead'>").append(this.getString(R.string.locutor)).append(" ").append(this.item.getPresenter()).append("</p><hr/>").toString();
    }

    /** Uses the item's image while a network is available, otherwise the bundled placeholder. */
    public final String getImageUrl() {
        if (((ConnectivityManager)this.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo() != null) {
            // Image strings of length 0 or 1 count as missing; a usable one is trimmed and has all
            // spaces removed.
            int length = this.item.getImage().length();
            if (length != 0 && length != 1) {
                Log.e("feeds", this.item.getImage());
                return this.item.getImage().trim().replace(" ", "");
            }
        }
        // Bundled asset path, readable because file access is enabled in the WebView settings.
        return "file:///android_asset/noimage.jpeg";
    }

    public final void initViews() {
        this.customViewContainer = this.findViewById(R.id.customViewContainer);
        this.webView = this.findViewById(R.id.webView1);
        this.progressBar = this.findViewById(R.id.progressBar1);
        this.chromeClient = new myWebChromeClient();
        this.webView.setWebChromeClient(this.chromeClient);
        this.webView.getSettings().setLoadWithOverviewMode(true);
        this.webView.getSettings().setUseWideViewPort(true);
        // Replaced by the client set below, which is the one that stays active.
        this.webView.setWebViewClient(new WebViewClient());
        // JavaScript and plugins are on so that embedded iframe players can run.
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setAllowFileAccess(true);
        this.webView.getSettings().setBuiltInZoomControls(true);
        this.webView.getSettings().setDisplayZoomControls(false);
        // No cache during load, and the cache is cleared afterwards, so each visit fetches remote
        // resources again.
        this.webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        this.webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        this.webView.loadDataWithBaseURL(null, this.buildHtml(), "text/html", "utf-8", null);
        this.webView.clearCache(true);
        this.webView.setWebViewClient(new WebViewClient(){

            @Override
            public void onPageFinished(WebView webView, String url) {
                DetailsActivity.this.progressBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                DetailsActivity.this.progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // web links are opened outside the app
                if (url != null && url.startsWith("http://") || url != null && url.startsWith("https://")) {
                    webView.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                }
                return false;
            }
        });
    }

    public boolean isCustomViewShown() {
        return this.customView != null;
    }

    public void hideCustomView() {
        this.chromeClient.onHideCustomView();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.activity_webview);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The item must be in the extras before initViews, because buildHtml reads it.
        this.item = (FeedItem)this.getIntent().getExtras().getSerializable("list");
        this.initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            this.onBackPressed();
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Back first leaves full-screen, then steps back in WebView history, and only after that
        // falls through to the default, which closes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (this.isCustomViewShown()) {
                this.hideCustomView();
                return true;
            }
            if (this.customView == null && this.webView.canGoBack()) {
                this.webView.goBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaving the screen ends full-screen so the callback is notified and the view is removed.
        if (this.isCustomViewShown()) {
            this.hideCustomView();
        }
    }

    public class myWebChromeClient
    extends WebChromeClient {
        public Bitmap mDefaultVideoPoster;
        public View mVideoProgressView;

        public myWebChromeClient() {
        }

        @Override
        public View getVideoLoadingProgressView() {
            // Inflated lazily once, then reused.
            if (this.mVideoProgressView == null) {
                this.mVideoProgressView = LayoutInflater.from(DetailsActivity.this).inflate(R.layout.content_video, null);
            }
            return this.mVideoProgressView;
        }

        @Override
        @SuppressLint(value={"NewApi"})
        public void onHideCustomView() {
            super.onHideCustomView();
            DetailsActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            if (DetailsActivity.this.customView != null) {
                DetailsActivity.this.webView.setVisibility(View.VISIBLE);
                DetailsActivity.this.customViewContainer.setVisibility(View.GONE);
                DetailsActivity.this.customView.setVisibility(View.GONE);
                DetailsActivity.this.customViewContainer.removeView(DetailsActivity.this.customView);
                DetailsActivity.this.customViewCallback.onCustomViewHidden();
                DetailsActivity.this.customView = null;
            }
        }

        @Override
        public void onProgressChanged(WebView webView, int newProgress) {
            DetailsActivity.this.progressBar.setProgress(newProgress);
            // At 100 the bar is removed from layout with GONE, while onPageFinished uses
            // INVISIBLE.
            if (newProgress == 100) {
                DetailsActivity.this.progressBar.setVisibility(View.GONE);
            }
        }

        @Override
        public void onShowCustomView(View view, int requestedOrientation, WebChromeClient.CustomViewCallback customViewCallback) {
            // The overload with an orientation ignores requestedOrientation and delegates.
            this.onShowCustomView(view, customViewCallback);
        }

        @Override
        @SuppressLint(value={"NewApi"})
        public void onShowCustomView(View view, WebChromeClient.CustomViewCallback customViewCallback) {
            // Sensor rotation is allowed while full-screen.
            DetailsActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
            // A second request while one view is shown is refused by telling its callback at once
            // that it was hidden.
            if (DetailsActivity.this.customView != null) {
                customViewCallback.onCustomViewHidden();
                return;
            }
            DetailsActivity.this.customView = view;
            // The WebView is hidden and the supplied view placed in the container; the callback is
            // kept for onHideCustomView.
            DetailsActivity.this.webView.setVisibility(View.GONE);
            DetailsActivity.this.customViewContainer.setVisibility(View.VISIBLE);
            DetailsActivity.this.customViewContainer.addView(view);
            DetailsActivity.this.customViewCallback = customViewCallback;
        }
    }

}
