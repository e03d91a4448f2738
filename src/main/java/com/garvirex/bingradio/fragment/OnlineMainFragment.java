/*
 * Shows a web page in a WebView, lets that page's JavaScript call back into the fragment under the
 * name "fmradio", and fetches a category list from a server. Each fetch runs when the page
 * finishes loading and on every resume. Its result arrives on mHandler, which keeps the list and
 * passes it to the player binder if one is set. setBinder also passes any list it already holds,
 * so whichever of the two arrives second completes the handoff. If the page fails to load, the
 * WebView is hidden and a refresh text is shown that reloads it.
 */
package com.garvirex.bingradio.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import evratix.android.activity.R;

import evratix.android.module.radio.activity.OnlineArticleListActivity;
import evratix.android.module.radio.adapter.OnlineMainAdapter;
import evratix.android.module.radio.service.Radioservice;
import evratix.android.module.radio.datamodel.RadioSource;
import com.garvirex.bingradio.tools.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 在线模式的主页面fragment
 *
 */
public class OnlineMainFragment extends Fragment {
	/**
	 * Message codes for mHandler; only SOURCELIST_HANDLE_MSG is acted on, and all other codes fall
	 * through to default.
	 */
	public static final int ERROR_HANDLE_MSG = 0;	
	public static final int SOURCELIST_HANDLE_MSG = 1;	
	
	public View mRootView;
	private Context context;

	private OnlineMainAdapter sourceListAdapter;
	private ListView source_list;
	private WebView webView;
	private LinearLayout hot_item;
	private Radioservice.PlayerBinder binder=null;
	
	private TextView refresh_button;
	private List<Map<String, Object>> articleSourceData;	

	/**
	 * 接口得到的数据，栏目列表
	 */
	private ArrayList<RadioSource> mArticleSourceList;
	
	 @Override  
	 public void onCreate(Bundle savedInstanceState) {  		 
	        super.onCreate(savedInstanceState);
	        // The application context outlives the fragment's activity, so onlineArticle can still
	        // start an activity from it, but that requires FLAG_ACTIVITY_NEW_TASK.
	        context = this.getActivity().getApplicationContext();
	 }  
	 

	public void setBinder(Radioservice.PlayerBinder binder) {
		this.binder = binder;	

		// Covers the case where the list arrived before the binder was set.
		if (binder != null && mArticleSourceList != null) {
			binder.setCategories(mArticleSourceList);
		}
		
	}
 
	/**
	   * 设置列表里面的数据
	   */
	private List<Map<String, Object>> getArticleSourceData(ArrayList<RadioSource> newsList) {
		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
       
        // One map per source, holding only its name under the key "title"; an empty list gives an
        // empty result.
        for (int i = 0; i < newsList.size(); i++) {
            Map<String, Object> map = new HashMap<String, Object>();
          
            map.put("title", newsList.get(i).getSourceName());            
            data.add(map);
        }
        return data;
    }	
	 /**
	   * 请求数据
	   */
	private void getOnlineData(){
		
		String path = "http://info.dict.bing.com.cn/appinterface/BingRadio.svc/getsource";
		// The handler passed here receives the parsed result.
		HttpUtil.getDataFromServer(mHandler, path, 1); 
	}
	@Override  
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {  
		
		mRootView = inflater.inflate(R.layout.online_home_page_web, null);
		webView=(WebView) mRootView.findViewById(R.id.online_home_webview);
		refresh_button =(TextView) mRootView.findViewById(R.id.refresh_button);
		
		WebSettings webSettings = webView.getSettings();
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(false);
		// Exposes the @JavascriptInterface methods of this fragment, here onlineArticle, to the
		// page as the object fmradio.
		webView.addJavascriptInterface(this,"fmradio");
		
		webView.setWebViewClient(new WebViewClient()
		{
			public void onReceivedError(WebView view,int errorCode,String description,String failingUrl)
			{
				
				webView.setVisibility(View.GONE);
				refresh_button.setVisibility(View.VISIBLE);
				// A new listener is attached on each error, replacing the previous one.
				refresh_button.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						webView.setVisibility(View.VISIBLE);
						refresh_button.setVisibility(View.GONE);
						webView.loadUrl("https://bing.msn.cn/bingradio/mobile/content/fmRadion/FmRadio_Android.html");
					}
				});
			
			}
			
			 public void onPageFinished(WebView view, String url) {
				 // Runs after every finished load, including reloads from the refresh text.
				 getOnlineData();
			 } 
		});
		webView.loadUrl("https://bing.msn.cn/bingradio/mobile/content/fmRadion/FmRadio_Android.html");

		
		return mRootView;  

	 }
	/**
	 * 在线模式：点击热点或是主页上的“听进去”跳转到栏目下的文章列表界面
	 */
	@JavascriptInterface
	public void onlineArticle(String articleSource,int sourceID){
		

		Intent toOnlineArticle = new Intent(context, OnlineArticleListActivity.class); 
		// Required because the activity is started from a non-Activity context.
		toOnlineArticle.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		toOnlineArticle.putExtra("sourceName", articleSource);
		toOnlineArticle.putExtra("sourceID", sourceID);
		context.startActivity(toOnlineArticle);

	}
	
	private Handler mHandler  = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SOURCELIST_HANDLE_MSG://栏目列表的消息
				
				// Replaces any earlier list; the cast assumes the sender always puts an ArrayList
				// of RadioSource in obj.
				mArticleSourceList = (ArrayList<RadioSource>) msg.obj;
				if (binder != null) {
					binder.setCategories(mArticleSourceList);
				}
				

				break;

			default:
				break;
			}

		}

	};
	@Override
    public void onResume() {		
		
		// Fetches again on each resume, so a resume that follows a page load can request the data
		// twice.
		getOnlineData();
        super.onResume();
		
    }


}
