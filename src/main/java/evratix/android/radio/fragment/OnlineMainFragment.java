/*
 * Shows an online home page whose four rows each open OnlineArticleListActivity with a display
 * name and a source id, and requests the source list from the server. HttpUtil.getDataFromServer
 * is given mHandler and SOURCELIST_HANDLE_MSG. The handler caches the list it receives and passes
 * it to the binder. setBinder forwards any cached list, so the list reaches the binder whichever
 * arrives first.
 */
package evratix.android.radio.fragment;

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

import evratix.android.radio.R;
import evratix.android.radio.activity.BingRadioContainerActivity;
import evratix.android.radio.activity.OnlineArticleListActivity;
import evratix.android.radio.adapter.SourceListAdapter;
import evratix.android.radio.datamodel.ArticleSource;
import evratix.android.radio.service.Radioservice;
import evratix.android.radio.tools.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OnlineMainFragment extends Fragment {

	private Context context;
	public View mRootView;
	private Radioservice.MyBinder binder;

	/**
	 * Last source list received; kept so that setBinder can pass it to a binder that arrives after
	 * the fetch.
	 */
	private ArrayList<ArticleSource> mArticleSourceList;

	private WebView webView;
	public static final int ERROR_HANDLE_MSG = 0;
	public static final int SOURCELIST_HANDLE_MSG = 1;

	private List<Map<String, Object>> articleSourceData;
	private ListView source_list;
	private SourceListAdapter sourceListAdapter;

	private LinearLayout hot_item;

	private TextView refresh_button;

	private Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SOURCELIST_HANDLE_MSG:

				// The cast is unchecked, so the element type is not verified here; the sender must
				// put an ArrayList of ArticleSource in msg.obj.
				mArticleSourceList = (ArrayList<ArticleSource>) msg.obj;
				// With no binder yet, the list is only cached, and setBinder forwards it later.
				if (binder != null) {
					binder.setSourceList(mArticleSourceList);
				}
				break;

			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this.getActivity().getApplicationContext();
	}

	public void setBinder(Radioservice.MyBinder binder) {
		this.binder = binder;
		if (binder != null && mArticleSourceList != null) {
			binder.setSourceList(mArticleSourceList);
		}
	}

	/**
	 * Builds one map per source, with its name under the "title" key, in list order; an empty list
	 * gives an empty result.
	 */
	private List<Map<String, Object>> getArticleSourceData(
			ArrayList<ArticleSource> list) {
		List<Map<String, Object>> lists = new ArrayList<Map<String, Object>>();

		for (int i = 0; i < list.size(); i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("title", list.get(i).getSourceName());
			lists.add(map);
		}

		return lists;
	}

	private void getOnlineData() {
		HttpUtil.getDataFromServer(mHandler,
				"http://radio-info.example/appinterface/RadioService.svc/getsource",
				SOURCELIST_HANDLE_MSG);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.online_home_page_web_local, null);
		
		RelativeLayout rl_remen=(RelativeLayout)mRootView.findViewById(R.id.rl_remen);
		rl_remen.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Each row passes a display name and a source id; this row uses -1, while the
				// other three use positive ids.
				onlineArticle("热门推荐", -1);
				
			}
		});
		
		RelativeLayout ll_mansu=(RelativeLayout)mRootView.findViewById(R.id.ll_mansu);
		ll_mansu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onlineArticle("美音慢速英语",4);
				
			}
		});
		
		RelativeLayout rl_meiri=(RelativeLayout)mRootView.findViewById(R.id.rl_meiri);
		rl_meiri.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onlineArticle("CRI每日新闻",2);
				
			}
		});
		
		RelativeLayout rl_shendu=(RelativeLayout)mRootView.findViewById(R.id.rl_shendu);
		rl_shendu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onlineArticle("CRI深度报道",1);
				
			}
		});

		// Throws ClassCastException under any other host activity, and replaces any binder given
		// earlier through setBinder.
		binder = ((BingRadioContainerActivity) this.getActivity())
				.getBinder();
		// Runs on each view creation and again in onResume, so coming back to the fragment
		// requests the list again.
		getOnlineData();
		return mRootView;
	}
	
	public void onlineArticle(String name,int id){
		 Intent intent=new Intent(context,OnlineArticleListActivity.class);
         // Needed because context is the application context, not an Activity.
         intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
         intent.putExtra("sourceName", name);
         intent.putExtra("sourceID", id);
         context.startActivity(intent);
		
	}

	@Override
	public void onResume() {
		getOnlineData();
		super.onResume();
	}

}
