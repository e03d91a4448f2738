/*
 * Shows a full query result for the word in the "query" extra. A QueryResultController is set up
 * over ll_secondary_contents and searches the word. The activity listens on the default EventBus
 * for WordPositionChangeEvent and refreshes the result on the main thread. On destroy it posts a
 * refresh event through the controller, then unregisters.
 */
package evratix.android.activity;

import android.os.Bundle;
import android.widget.RelativeLayout;
import android.widget.TextView;

import evratix.android.mvp.entity.WordPositionChangeEvent;
import evratix.android.result.QueryResultController;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 选词 独立页面
 *
 */

public class LEXSecondaryActivity extends BaseActivity {

    @BindView(R.id.tv_lex_sencond_header_title)
    TextView tv_title;

    @OnClick(R.id.iv_lex_second_header_back)
    void onFinish() {
        finish();
    }

    @BindView(R.id.ll_secondary_contents)
    RelativeLayout ll_Contents;

    private String query;
    private QueryResultController renderer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lexsecondary);
        // Binding must precede initRenderer, which hands the bound layout to the controller.
        ButterKnife.bind(this);
        initRenderer();
        loadQuery();
    }

    private void initRenderer() {
        renderer = new QueryResultController();
        renderer.init(this, ll_Contents, null);
        tv_title.setText(getString(R.string.lex_secondary_title));
    }

    private void loadQuery() {
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            query = bundle.getString("query");
            renderer.searchWord(query, false, false);
        }
        // Registration happens even without extras, so the unregister in onDestroy always has a
        // matching register.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        if (renderer != null) {
            renderer.postRefreshEvent();
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWordShowPositionChanged(WordPositionChangeEvent entity) {
        renderer.refresh();
    }
}
