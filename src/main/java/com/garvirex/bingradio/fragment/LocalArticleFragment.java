/*
 * Lists the downloaded articles of one source category and starts playing them. setSourceType
 * picks the category, 1 to 4, and its name; setBinder supplies the player binder; initList fills
 * the list once both the binder and the ListView exist. A tap on a row or on the top bar passes
 * the binder the list and start position, then opens PlayActivity. If something is already
 * playing, the list is scrolled to its item.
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
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import evratix.android.activity.R;

import com.garvirex.bingradio.PlayActivity;
import com.garvirex.bingradio.adapter.LocalListAdapter;
import com.garvirex.bingradio.aidl.Radioservice;
import com.garvirex.bingradio.domain.ArticleLocal;
import com.garvirex.bingradio.tools.HttpUtil;

import java.io.File;
import java.util.ArrayList;

public class LocalArticleFragment extends Fragment {
	public View mRootView;
	private Context context;
	private LocalListAdapter localListAdapter;
	private ListView local_article_list;
	private Radioservice.MyBinder binder;
	private int sourcetype;
	private ArrayList<ArticleLocal> articleList;
	private String sourceName;
	
	/** 处理Artcile */
	public static final int ERROR_HANDLE_MSG = 0x0000;
	public static final int SOURCELIST_HANDLE_MSG = 0x0001;

	/**
	 * Refetches the category list into the adapter before notifying, so added or removed downloads
	 * appear and not only redrawn rows.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HttpUtil.NOTIFY_ADAPTER_HANDLE:
				if (localListAdapter != null) {
					initAdapter(binder);
					localListAdapter.notifyDataSetChanged();
				}
				break;
			}
		}
	};
	
	/**
	 * Top-bar handler that plays the whole category from position 0 with looping off after setting
	 * play mode 0 through HttpUtil. It then opens PlayActivity with listtype and playtype both 1.
	 * With no binder or an empty list it does nothing.
	 */
	private View.OnClickListener cyclePlayClick = new View.OnClickListener(){

		@Override
		public void onClick(View arg0) {
			if(binder != null&& articleList!=null && articleList.size()>0){
				binder.setLoop(false);
				HttpUtil.setPlayMode(context, 0);						
				binder.setData(sourcetype, null, 0, sourceName);
				binder.stop();

				Intent intent = new Intent(context, PlayActivity.class);
				intent.putExtra("listtype", 1);	
				intent.putExtra("playtype", 1);										
				startActivity(intent);	
			}
		}	
	};

    private AdapterView.OnItemClickListener articleListItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if( binder != null ) {
                // position indexes articleList, which initAdapter keeps as the same list the
                // adapter shows.
                ArticleLocal article = articleList.get(position);
                File file = new File(article.getLocalpath());
                // A row whose file is gone from storage is deleted from the downloads instead of
                // played, and a toast reports it.
                if ( !file.exists() ) {
                    Toast.makeText(context, "没有发现文件，删除本条目", Toast.LENGTH_SHORT).show();
                    binder.deleteDownload(article);
                } else {
                    // Same launch as the top bar, but starting at the tapped position.
                    binder.setData(sourcetype, null, position, sourceName);
                    binder.stop();
                    Intent intent = new Intent(context,PlayActivity.class);
                    intent.putExtra("listtype", 1);
                    intent.putExtra("playtype", 1);
                    startActivity(intent);
                }
            }
        }
    };

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		context = this.getActivity().getApplicationContext();
	}
	
	@Override
	public void onResume() {	
		
		// On return, the rows are redrawn and, if something is playing, HttpUtil.setLocalItem2Top
		// is given its title so its row can be brought into view.
		if( localListAdapter != null ) {
			localListAdapter.notifyDataSetInvalidated();
			if( binder != null&& binder.isPlay()!=0) {
				HttpUtil.setLocalItem2Top( articleList,
						binder.getTitle(), local_article_list);
			}
		}
		super.onResume();
	}

	public void setBinder(Radioservice.MyBinder binder) {
		this.binder = binder;
		initList();
	}

	private void initList() {
		if (binder != null && local_article_list != null) {
			binder.setHandler(mHandler);
			initAdapter(binder);
			localListAdapter.setBinder(binder);
			local_article_list.setAdapter(localListAdapter);
			// isPlay returns an int; any non-zero value is taken as playing.
			if( binder.isPlay() != 0 ) {
				HttpUtil.setLocalItem2Top( articleList,
						binder.getTitle(), local_article_list );
			}
		}	
	}
	
	/**
	 * Maps sourcetype to a binder list: 1 fetches the full list and 2 to 4 fetch the three named
	 * lists. The first call builds the adapter, and later calls only swap its data so the ListView
	 * keeps the same adapter. Any other value leaves articleList and the adapter unchanged.
	 */
	private void initAdapter(Radioservice.MyBinder binder) {
		if( localListAdapter == null ) {
			switch( sourcetype ) {
			case 1:
				articleList = binder.getAllList();
				localListAdapter = new LocalListAdapter( context, articleList );
				break;
			case 2:
				articleList = binder.getMYMSList();
				localListAdapter = new LocalListAdapter( context,articleList );
				break;
			case 3:
				articleList = binder.getMRXWList();
				localListAdapter = new LocalListAdapter( context,articleList );
				break;
			case 4:
				articleList = binder.getSDBDList();
				localListAdapter = new LocalListAdapter( context,articleList );
				break;
			}
		} else {
			switch( sourcetype ) {
			case 1:
				articleList = binder.getAllList();
				localListAdapter.setData(articleList);
				break;
			case 2:
				articleList = binder.getMYMSList();
				localListAdapter.setData(articleList);
				break;
			case 3:
				articleList = binder.getMRXWList();
				localListAdapter.setData(articleList);
				break;
			case 4:
				articleList = binder.getSDBDList();
				localListAdapter.setData(articleList);
				break;
			}
		}
	}

	/**
	 * Set this before setBinder or onCreateView triggers initList, since the list fetched depends
	 * on sourcetype.
	 */
	public void setSourceType(int sourcetype , String sourceName) {
		this.sourcetype = sourcetype;
		this.sourceName = sourceName;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.local_second_page, null);
		// The top bar doubles as the play-all control here, while DownloadingFragment hides the
		// same bar.
		LinearLayout cyclePlay=((LinearLayout) mRootView.findViewById(R.id.local_second_listbar));
		cyclePlay.setOnClickListener(cyclePlayClick);
		local_article_list = (ListView) mRootView.findViewById(R.id.local_second_listview);
		local_article_list.setOnItemClickListener(articleListItemClick);
		initList();
		return mRootView;
	}
}
