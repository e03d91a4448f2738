/*
 * Displays HttpUtil.results as a full-screen tag cloud, with a close button that finishes the
 * activity. The adapter is built once in onCreate from whatever that static field holds at that
 * moment, so the results must be filled in before this activity starts.
 */
package evratix.android.activity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import evratix.android.adapter.TagCloudAdapter;
import evratix.android.utility.HttpUtil;

import com.moxun.tagcloudlib.view.TagCloudView;

public class WordEmbeddingActivity extends AppCompatActivity {

    private TagCloudView tagCloudView;
    private TagCloudAdapter tagCloudAdapter;
    public static String defaultTitle;

    /**
     * Both toggles are public so the cloud's scroll mode can be changed from elsewhere. They
     * depend on onCreate having run, because tagCloudView is null before then.
     */
    public void disableAutoScroll(){
        tagCloudView.setAutoScrollMode(0);
    }

    public void enableAutoScroll(){
        tagCloudView.setAutoScrollMode(2);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // draw behind transparent system bars
        if (Build.VERSION.SDK_INT >= 21) {
            // These flags and colours are applied only on API 21 and above; on older versions the
            // system bars keep their defaults.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setNavigationBarColor(Color.TRANSPARENT);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        setContentView(R.layout.view_wordembedding);

        tagCloudView = (TagCloudView) findViewById(R.id.tag_cloud);
        tagCloudView.setBackgroundColor(Color.WHITE);

        tagCloudAdapter = new TagCloudAdapter(HttpUtil.results);

        tagCloudView.setAdapter(tagCloudAdapter);

        ( (ImageView)findViewById(R.id.btn_tagcloud_close) ).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
