/*
 * Shows a home screen for either the pronunciation test or the conversation test. After Start it
 * shows a pager of five category pages, whose icons open the titles screen for the chosen
 * category. The launching intent's function type picks the header image, the title, and which
 * category-name array is sent onward. A mode field tracks whether the home panel (1) or the
 * category panel (2) is showing. The on-screen back control and the hardware back key both go
 * through goBack, which returns from categories to home before finishing.
 */
package evratix.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import evratix.android.adapter.ListPagerAdapter;
import evratix.android.mvp.activity.GlobalWebViewActivity;
import evratix.android.mvp.activity.PronunciationTitlesActivity;
import evratix.android.mvp.other.TypeDef;

import java.util.ArrayList;

public class PronunciationTestHomeActivity extends BaseActivity  implements View.OnClickListener {
    /**
     * Intent extra key that is read here and passed on to the titles screen; any value other than
     * FUNCTION_PRONUNCIATION is handled as conversation.
     */
    public static final String FUNCTION_TYPE_EXTRA = "function_type";
    public static final int FUNCTION_PRONUNCIATION = 1;
    public static final int FUNCTION_CONVERSATION = 2;

    private LinearLayout homeLayout;
    private RelativeLayout typesLayout;
    private RelativeLayout backLayout;
    private Button startButton;
    private TextView privacyTextView;
    private TextView termsTextView;
    private ViewPager typesPager;
    private View leftButton;
    private View rightButton;
    private ArrayList<View> typeViews;
    private ImageView headerBackground;
    private TextView titleText;

    /**
     * 1 means the home panel is visible and 2 the category pager; only onClick and goBack change
     * it.
     */
    private int mode = 1;
    /**
     * The icon, name and alternate-name arrays are indexed together by page position, so they must
     * keep the same length and order as the five pages built in setupTypePager.
     */
    private int [] typeIconIds = {R.drawable.type_richang, R.drawable.type_xiaoyuan, R.drawable.type_renji, R.drawable.type_lvyou, R.drawable.type_zhichang};
    private String [] typeNames = {"日常生活", "校园生活", "人际交往", "旅游出行", "职场办公"};
    /**
     * Differs from typeNames only in the last entry and is the array used when the function type
     * is conversation.
     */
    private String [] typeNamesAlt = {"日常生活", "校园生活", "人际交往", "旅游出行", "工作场所"};
    private int functionType = FUNCTION_PRONUNCIATION;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pronunciation_test_home);
        // initViews must run first, because setupTypePager writes into the header views and the
        // pager that it looks up.
        initViews();
        setupTypePager();
    }

    private void setupTypePager() {
        if(getIntent() != null) {
            // A missing extra falls back to the pronunciation function.
            functionType = getIntent().getIntExtra(FUNCTION_TYPE_EXTRA, FUNCTION_PRONUNCIATION);
        }
        headerBackground.setImageResource(functionType==FUNCTION_PRONUNCIATION ? R.drawable.pronun_home_header : R.drawable.learn_conversation_home_bg);
        titleText.setText(getResources().getString(functionType==FUNCTION_PRONUNCIATION ? R.string.pronunciation_test_title : R.string.conversation_test_title));
        typeViews = new ArrayList<>();
        // The page count is fixed at 5 rather than taken from the arrays, so it matches their
        // current length.
        for(int i=0; i<5; i++) {
            RelativeLayout typeView = (RelativeLayout) View.inflate(this, R.layout.pronun_type_item, null);
            ImageView typeIcon = (ImageView) typeView.findViewById(R.id.iv_type_item);
            typeIcon.setImageResource(typeIconIds[i]);
            // Copied into a final local so each listener captures its own page index.
            final int index = i;
            typeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(PronunciationTestHomeActivity.this, PronunciationTitlesActivity.class);
                    // Example: tapping the fifth icon sends typeNamesAlt[4] in conversation mode
                    // and typeNames[4] in pronunciation mode.
                    intent.putExtra("type", functionType==FUNCTION_PRONUNCIATION ? typeNames[index] : typeNamesAlt[index]);
                    intent.putExtra(FUNCTION_TYPE_EXTRA, functionType);
                    startActivity(intent);
                }
            });
            typeViews.add(typeView);
        }
        // A limit of 5 keeps every page alive, so swiping never destroys the inflated item views.
        typesPager.setOffscreenPageLimit(5);
        typesPager.setAdapter(new ListPagerAdapter(typeViews));
        typesPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float v, int i1) {
            }
            @Override
            public void onPageSelected(int position) {
                // Hides the left arrow on page 0 and the right arrow on the last page, size()-1 =
                // 4. This runs only on page changes, so the arrows' state before any swipe comes
                // from the layout.
                if(position==0){
                    leftButton.setVisibility(View.GONE);
                }else {
                    leftButton.setVisibility(View.VISIBLE);
                }
                if(position==typeViews.size()-1){
                    rightButton.setVisibility(View.GONE);
                }else {
                    rightButton.setVisibility(View.VISIBLE);
                }
            }
            @Override
            public void onPageScrollStateChanged(int state) { }
        });
    }

    private void initViews(){
        titleText = (TextView)findViewById(R.id.tv_title);
        headerBackground = (ImageView)findViewById(R.id.iv_home_bg);
        homeLayout = (LinearLayout)findViewById(R.id.ll_home);
        typesLayout = (RelativeLayout)findViewById(R.id.ll_types);
        backLayout = (RelativeLayout) findViewById(R.id.rl_back);
        startButton = (Button)findViewById(R.id.btn_start);
        typesPager = (ViewPager) findViewById(R.id.vp_types);
        privacyTextView = (TextView) findViewById(R.id.tv_ystk);
        termsTextView = (TextView) findViewById(R.id.tv_syxy);
        leftButton = findViewById(R.id.btn_left);
        rightButton = findViewById(R.id.btn_right);
        startButton.setOnClickListener(this);
        backLayout.setOnClickListener(this);
        privacyTextView.setOnClickListener(this);
        termsTextView.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.rl_back:
                goBack();
                break;
            case R.id.btn_start:
                homeLayout.setVisibility(View.GONE);
                typesLayout.setVisibility(View.VISIBLE);
                mode = 2;
                break;
            case R.id.btn_left:
                typesPager.setCurrentItem(typesPager.getCurrentItem()-1, true);
                break;
            case R.id.btn_right:
                typesPager.setCurrentItem(typesPager.getCurrentItem()+1, true);
                break;
            case R.id.tv_ystk:
                // Both links open the shared web view screen in advertising-web mode with a fixed
                // title and URL.
                Intent ppIntent = new Intent(this, GlobalWebViewActivity.class);
                ppIntent.putExtra(TypeDef.Tag, TypeDef.TYPE_ADV_WEB);
                ppIntent.putExtra("title", "隐私条款");
                ppIntent.putExtra("url", "https://privacy.example/en-us/privacystatement?cw_redirect=true&feid=15550438e23b537804c4d79a6ec736a6&ftid=33981d81b8c745948973bf6ebca8986d");
                startActivity(ppIntent);
                break;
            case R.id.tv_syxy:
                Intent asIntent = new Intent(this, GlobalWebViewActivity.class);
                asIntent.putExtra(TypeDef.Tag, TypeDef.TYPE_ADV_WEB);
                asIntent.putExtra("title", "使用协议");
                asIntent.putExtra("url", "https://terms.example/v2/termsandconditions");
                startActivity(asIntent);
                break;
        }
    }

    private void goBack() {
        // In category mode, back returns to the home panel and resets mode; the activity closes
        // only when back is pressed from the home panel.
        if(mode==2) {
            homeLayout.setVisibility(View.VISIBLE);
            typesLayout.setVisibility(View.GONE);
            mode = 1;
        }else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the back key sends it through the same two-step logic as the on-screen back
        // control; all other keys keep the default handling.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
