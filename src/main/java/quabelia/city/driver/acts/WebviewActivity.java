/*
 * Displays a web page in a WebView under a title bar, using the URL and title passed as the DATA
 * and Title extras. onCreate only stores the extras and starts a MyAsyncTask. doSecondTask then
 * finds the views, loads the URL, enables JavaScript and DOM storage, and keeps link navigation
 * inside the WebView. Back first steps through the WebView history and closes the activity only
 * when there is no earlier page.
 */
package quabelia.city.driver.acts;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import quabelia.city.driver.R;
import quabelia.city.driver.utils.Transitions;
import quabelia.city.driver.utils.helper.MyAsyncTask;

public class WebviewActivity extends AppCompatActivity implements MyAsyncTask.SecondTask {

    private Context context = this;

    private String url = "";
    private String title = "";
    private WebView webView;
    private ImageView ivBack;
    private TextView tvTitle;
    private LinearLayout llProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        url = getIntent().getStringExtra("DATA");
        title = getIntent().getStringExtra("Title");

        new MyAsyncTask(context, this).execute();
    }

    @Override
    public void onBackPressed() {
        // webView stays null until doSecondTask has run, so a back press before then closes the
        // activity directly.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
            Transitions.finishActivity(context);
        }
    }

    @Override
    public void doSecondTask() {
        llProgress = findViewById(R.id.llProgress);
        webView = findViewById(R.id.webview);
        tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText(title);
        ivBack = findViewById(R.id.ivBack);
        webView.loadUrl(url);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Hides the loading overlay once a page finishes.
                llProgress.setVisibility(View.GONE);
            }
        });
        ivBack.setOnClickListener(v -> onBackPressed());
    }
}
