/*
 * Shows the page whose URL arrives in the "link" extra inside a WebView with JavaScript enabled,
 * under a fixed guide-maps title. Offline, it shows a connection error alert instead.
 */
package appfor.city.activities;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import appfor.city.classes.AppStatus;
import appfor.city.demo.R;

public class MapDetailActivity extends BaseActivity{
    private String link="";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frame);
        setColors();
        setLoading();

        ((TextView) findViewById(R.id.back_title)).setText(getString(R.string.guide_maps_title));
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        link = getIntent().getStringExtra("link");
        Log.i("APC","MAP URL = " + link);

        setData();
    }

    /**
     * Connectivity is checked once, when onCreate calls this method; nothing retries the load
     * later.
     */
    public void setData() {
        if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
            WebView wb = findViewById(R.id.frame);
            wb.getSettings().setJavaScriptEnabled(true);
            wb.loadUrl(link);
        } else {
            alert(getString(R.string.report_error_connect), getString(R.string.error));
        }
    }
}
