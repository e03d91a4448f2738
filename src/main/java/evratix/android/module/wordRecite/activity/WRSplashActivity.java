/*
 * Entry screen for the module: after the base has loaded the book list, it opens the main
 * recitation screen and closes when any book exists, and otherwise shows the dialog for creating
 * one, which can close this screen through FinishCallback.
 */
package evratix.android.module.wordRecite.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import evratix.android.activity.R;
import evratix.android.module.dialog.fragment.CreateCardDialog;

public class WRSplashActivity extends WRBaseActivity {
    private FinishCallback finishCallback;

    /**
     * Handed to the create-book dialog; calling onFinish closes this splash screen.
     */
    public interface FinishCallback {
        void onFinish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void inflateLayout() {
        contentView = getLayoutInflater().inflate(R.layout.activity_wrsplash, null);
        super.setContentView(contentView);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void refreshData(){
    }

    @Override
    protected void bindListeners() {
        if (headerBackIcon != null) {
            headerBackIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    finish();
                }
            });
        }

        finishCallback = new FinishCallback() {
            @Override
            public void onFinish() {
                finish();
            }
        };

        // Decided in bindListeners because it runs last in onCreate, after initViews has loaded
        // bookList.
        if (bookList.books == null || bookList.books.size() == 0) {
            // Posted 100 ms later through a Handler, so the dialog is shown after onCreate has
            // returned.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    CreateCardDialog dialog = new CreateCardDialog();
                    dialog.setup(finishCallback, WRSplashActivity.this);
                    dialog.show(getFragmentManager().beginTransaction(), "ReciteDialog");
                }
            }, 100);

        } else {
            launch(WRCardMainActivity.class, null);
            finish();
        }
    }
}
