/*
 * Home page of the online radio section: fixed tiles each open OnlineArticleListActivity with a
 * source name and numeric id and log the tap under that id. One tile hides the three top-level
 * tiles and shows four sub-category tiles; collapseCategories puts them back and tells the caller
 * whether it did. Separately, the list of radio sources is fetched in the background through
 * RadioHelper, on view creation and again on every resume, and each result arriving on
 * sourceHandler is cached in sources and passed to the current binder. setSourceCallback pushes
 * any cached list to a new binder at once.
 */
package evratix.android.module.radio.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import evratix.android.activity.R;
import evratix.android.module.radio.activity.BingRadioContainerActivity;
import evratix.android.module.radio.activity.OnlineArticleListActivity;
import evratix.android.module.radio.adapter.OnlineMainAdapter;
import evratix.android.module.radio.datamodel.RadioSource;
import evratix.android.module.radio.helper.RadioHelper;
import evratix.android.module.radio.service.Radioservice;
import evratix.android.utility.UmengEvents;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OnlineHomeFragment extends Fragment
{
    private RelativeLayout mansuLayout,shenduLayout;
    private RelativeLayout famousSpeechLayout;
    private RelativeLayout economistLayout;
    private RelativeLayout famousPeopleLayout;
    private RelativeLayout businessEnglishLayout;
    private RelativeLayout faSpeechLayout;
    private WebView webView;
    private LinearLayout bottomBar;
    private Context context;

    private ListView listView;
    private TextView titleView;
    private List<Map<String, Object>> titleItems;
    private OnlineMainAdapter adapter;
    /**
     * Last list delivered by the source fetch; null until the first result arrives, replaced by
     * each later one.
     */
    private ArrayList<RadioSource> sources;
    /**
     * Binder that receives the categories; while it is null, results are only cached.
     */
    private Radioservice.PlayerBinder sourceCallback;
    public static final int SOURCE_TYPE_LIST = 0;
    public static final int SOURCE_TYPE_GRID = 1;

    public View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        context = getActivity().getApplicationContext();
    }

    public void setSourceCallback(Radioservice.PlayerBinder binder)
    {
        this.sourceCallback = binder;
        if ((binder != null) && (sources != null)) {
            binder.setCategories(sources);
        }
    }

    /**
     * Builds one map per source with the key "title" holding its name, in source order; an empty
     * list gives an empty result.
     */
    private List<Map<String, Object>> toTitleItems(ArrayList<RadioSource> source)
    {
        List<Map<String, Object>> items = new ArrayList<>();
        for (int i = 0; i < source.size(); i++) {
            Map<String, Object> item = new HashMap<>();
            item.put("title", source.get(i).getSourceName());
            items.add(item);
        }
        return items;
    }

    /**
     * The result comes back on sourceHandler with what == FETCH_SOURCES, the only code it reacts
     * to, so the two must stay in step.
     */
    private void loadSources()
    {
        String url = "https://service.example/Service.svc/getSource";
        RadioHelper.startArticleListTask(sourceHandler, url, RadioHelper.FETCH_SOURCES);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // Inflated with a null parent, so the root's XML layout parameters are not applied.
        rootView = inflater.inflate(R.layout.online_home_page_web_local,null);

        mansuLayout = (RelativeLayout)rootView.findViewById(R.id.ll_mansu);
        mansuLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tile passes a display name and a source id; the same id goes to
                // trackSourceClick, which keeps its own fixed labels for analytics.
                openArticleList("美音慢速英语", 4);
                trackSourceClick(4);
            }
        });

        shenduLayout = (RelativeLayout)rootView.findViewById(R.id.rl_shendu);
        shenduLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openArticleList("CRI深度报道", 1);
                trackSourceClick(1);

            }
        });

        faSpeechLayout = (RelativeLayout)rootView.findViewById(R.id.rl_faSpeech);
        famousSpeechLayout = (RelativeLayout)rootView.findViewById(R.id.rl_famousSpeech);
        famousSpeechLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sub-category tiles take their display names from string resources, while
                // trackSourceClick logs its own literal labels for ids 21 to 24.
                openArticleList(getString(evratix.android.utility.R.string.radioFamousSpeech), 21);
                trackSourceClick(21);
            }
        });

        economistLayout = (RelativeLayout)rootView.findViewById(R.id.rl_Economist);
        economistLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openArticleList(getString(evratix.android.utility.R.string.radioEconomist), 22);
                trackSourceClick(22);
            }
        });

        famousPeopleLayout = (RelativeLayout)rootView.findViewById(R.id.rl_famousPeopleStory);
        famousPeopleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openArticleList(getString(evratix.android.utility.R.string.radioFamousPeople),23);
                trackSourceClick(23);
            }
        });

        businessEnglishLayout = (RelativeLayout)rootView.findViewById(R.id.rl_BusinessEnglish);
        businessEnglishLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openArticleList(getString(evratix.android.utility.R.string.radioBusinessEnglish),24);
                trackSourceClick(24);
            }
        });

        // Swaps the top-level entries for the sub-categories
        faSpeechLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tiles hidden here and shown below are exactly the set collapseCategories
                // reverses; a GONE mansuLayout is the marker it checks.
                mansuLayout.setVisibility(View.GONE);
                shenduLayout.setVisibility(View.GONE);
                faSpeechLayout.setVisibility(View.GONE);

                famousSpeechLayout.setVisibility(View.VISIBLE);
                economistLayout.setVisibility(View.VISIBLE);
                famousPeopleLayout.setVisibility(View.VISIBLE);
                businessEnglishLayout.setVisibility(View.VISIBLE);

                UmengEvents.logEvent(null, context, UmengEvents.radioOnlineCategoryClick);
            }
        });

        // The cast assumes the host is BingRadioContainerActivity and throws ClassCastException
        // otherwise; the binder is read before loadSources so the result can be passed on when it
        // arrives.
        sourceCallback = ((BingRadioContainerActivity)getActivity()).getBinder();
        loadSources();

        return rootView;
    }

    public void openArticleList(String sourceName, int sourceId)
    {
        Intent intent = new Intent(context , OnlineArticleListActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the application
        // context rather than an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("sourceName", sourceName);
        intent.putExtra("sourceID", sourceId);
        context.startActivity(intent);
    }

    @Override
    public void onResume()
    {
        // On first display both onCreateView and onResume call loadSources, so two fetches start
        // and sources ends up holding whichever result is handled last.
        loadSources();
        super.onResume();
    }

    /**
     * Runs on the looper of the thread that creates the fragment.
     */
    private Handler sourceHandler = new Handler()
    {
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case RadioHelper.FETCH_SOURCES:
                    // Relies on the fetch task putting an ArrayList of RadioSource in msg.obj; the
                    // cast checks only that it is an ArrayList, not its element type.
                    sources = (ArrayList<RadioSource>) msg.obj;
                    if (sourceCallback != null) {
                        sourceCallback.setCategories(sources);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Restores the top-level entries if the sub-categories are shown.
     * @return true when nothing was collapsed
     */
    public boolean collapseCategories(){

        // The null check covers calls before onCreateView, which return true; a GONE mansuLayout
        // means the sub-category tiles are showing.
        if((mansuLayout != null) && (mansuLayout.getVisibility() == View.GONE)){
            mansuLayout.setVisibility(View.VISIBLE);
            shenduLayout.setVisibility(View.VISIBLE);
            faSpeechLayout.setVisibility(View.VISIBLE);

            famousSpeechLayout.setVisibility(View.GONE);
            economistLayout.setVisibility(View.GONE);
            famousPeopleLayout.setVisibility(View.GONE);
            businessEnglishLayout.setVisibility(View.GONE);
            return false;
        }else{
            return true;
        }
    }

    /**
     * Maps a source id to a fixed label for the click event; an id other than 1, 4 or 21 to 24
     * logs a null label.
     */
    private void trackSourceClick(int sourceID) {
        String sourceName = null;
        switch (sourceID) {
            case 1:
                sourceName = "CRI深度报道";
                break;
            case 4:
                sourceName = "美音慢速英语";
                break;
            case 21:
                sourceName = "著名演讲";
                break;
            case 22:
                sourceName = "经济学人";
                break;
            case 23:
                sourceName = "名人轶事";
                break;
            case 24:
                sourceName = "商务英语";
                break;
            default:
                break;
        }
        UmengEvents.logEvent(sourceName, context, UmengEvents.radioOnlineCategoryClick);
    }
}
