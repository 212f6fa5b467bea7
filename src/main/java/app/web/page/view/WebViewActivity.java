/*
 * Loads the "url" extra in a WebView after checking that it is an http or https address, and
 * closes at once for any other or missing value. A plain WebViewClient keeps link navigation
 * inside this WebView, and the chrome client drives the progress bar. The back key first steps
 * through the WebView's history, while the toolbar's up arrow always closes. The WebView is
 * destroyed together with the activity.
 */
package app.web.page.view;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.lorvono.ui.ThemedBaseActivity;
import com.valbelix.sty.R;

/**
 * An in-app page: shows the web page of the "url" extra under a toolbar titled with the "title"
 * extra. Only http and https pages are loaded; links open inside the page, and back goes back
 * through the visited pages before it closes the screen.
 */
public class WebViewActivity extends ThemedBaseActivity {
    private WebView webView;
    private ProgressBar progressBar;

    @Override
    public boolean isHaveToolbar() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.g1_activity_web_view);

        Toolbar toolbar = (Toolbar) findViewById(R.id.g1_web_toolbar);
        String title = getIntent().getStringExtra("title");
        // A missing title extra gives the toolbar an empty title.
        toolbar.setTitle(title != null ? title : "");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        progressBar = (ProgressBar) findViewById(R.id.g1_web_progress);
        webView = (WebView) findViewById(R.id.g1_web_view);
        // Without a WebViewClient, link taps would go to an outside browser; this default client
        // loads them in this view.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // The bar hides when progress reaches 100 and shows again when the next page
                // starts loading.
                progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
            }
        });

        String url = getIntent().getStringExtra("url");
        if (isWebUrl(url)) {
            webView.loadUrl(url);
        } else {
            finish();
        }
    }

    /** Whether the text is an http or https address. */
    public static boolean isWebUrl(String url) {
        if (url == null) {
            return false;
        }
        // The scheme is compared without regard to case, so "HTTPS" passes; text without a scheme
        // has a null scheme and fails.
        String scheme = Uri.parse(url).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed only while the page has history; otherwise the default handling closes
        // the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the screen outright, without walking the page history.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Releases the WebView's resources before the activity is torn down.
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
