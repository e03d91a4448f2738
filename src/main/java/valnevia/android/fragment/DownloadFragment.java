/*
 * Lists the offline dictionary offered by DownloadListManager, starts its download and polls its
 * progress. onCreateView builds the message handler, the views and the manager in that order, then
 * requests the list. The list callback inflates a row for the first entity only, uses the entity's
 * GUID as the row's view id, and keeps the entity in current. The row button starts the download
 * and a Timer that posts what=292 or 296 to the handler every 100 ms; the handler redraws the row
 * on the UI thread and keeps MainActivity.activityInstance.isDownloading in step. onPause stops
 * the timer, and onResume restarts it if a download is still marked as running.
 */
package valnevia.android.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import zendezo.android.instrumentation.InstrumentationLogger;
import zendezo.android.instrumentation.SendingCondition;

import evratix.android.activity.MainActivity;
import evratix.android.activity.R;

import valnevia.android.dataMng.DownloadListManager;
import valnevia.android.util.DownloadableEntity;
import valnevia.android.util.DownloadableList;
import valnevia.android.util.ExtraSettingUtil;
import valnevia.android.util.UIString;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class DownloadFragment extends Fragment{
	private View mParentView=null;
	private Context mContext=null;
	private RelativeLayout mActionbar=null;
	private LinearLayout ll_main=null;
	private ProgressBar pb_refresh=null;
	private DownloadListManager downloadManager = null;
	private Button forceRefreshBtn=null;
	private LayoutInflater downloadInflater=null;
	private Timer timer=null;
	private Handler handler=null;
    private DownloadableEntity current = null;
	/**
	 * Holds the result of hasEnoughSDCard; -1 means no storage fits. It is a field so that the
	 * dialog's positive button can still read it after onClick has returned.
	 */
	private int storageType=-1;
	public static boolean isDbFileStale = false;
	private	InstrumentationLogger mLogger = null;

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setRetainInstance(true);
		mContext=MainActivity.activityInstance;
		mLogger = InstrumentationLogger.getInstance(getActivity());
	}
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		mParentView=inflater.inflate(R.layout.fragment_download, null);
		downloadInflater=inflater;
		// Restores the activity-wide flag written by onSaveInstanceState; a null or empty bundle
		// leaves the activity's current value untouched.
		if (savedInstanceState!=null&&!savedInstanceState.isEmpty())
		{
			MainActivity.activityInstance.isDownloading=savedInstanceState.getBoolean("isDownloading");
		}
		// The order matters: the handler must exist before any timer posts to it, and the views
		// must be bound before initMembers, because the list callback writes into ll_main and the
		// refresh controls.
		setUIHandler();
		initView();
		initMembers();
		return mParentView;
	}
	private void initView()
	{
		mActionbar=(RelativeLayout)mParentView.findViewById(R.id.actionbar_download);
		TextView tv_header=(TextView)mActionbar.findViewById(R.id.main_dictTextView);
		tv_header.setText(UIString.getUIString(UIString.StrIndex.DOWNLOAD));
		Button btn_logo=(Button)mActionbar.findViewById(R.id.main_homePageBtn);
		btn_logo.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.logo_back_level_icon));

		btn_logo.setOnClickListener(new View.OnClickListener(){			
			@Override
			public void onClick(View v) 
			{
				FragmentTransaction fragmentTransaction=getFragmentManager().beginTransaction();
				fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
				fragmentTransaction.replace(R.id.activity_blank,new SettingFragment(),"setting");
				fragmentTransaction.commit();
			}
		});
		ll_main = (LinearLayout) mParentView.findViewById(R.id.ll_main);
		pb_refresh = (ProgressBar) mActionbar.findViewById(R.id.pr_refresh);
		forceRefreshBtn = (Button) mActionbar.findViewById(R.id.force_refresh);
		// In the idle state the refresh button is shown and the spinner hidden; a forced refresh
		// swaps them, and the list callback swaps them back.
		forceRefreshBtn.setVisibility(View.VISIBLE);
		pb_refresh.setVisibility(View.GONE);
	}
	private void initMembers()
	{
		downloadManager = DownloadListManager.getDownloadManagerInstance(mContext);
		// The first load passes false; only the refresh button asks the manager with true.
		getDownloadableList(false);
		forceRefreshBtn.setOnClickListener(new View.OnClickListener()
		{
             public void onClick(View arg0) 
             {
            	// Ignored while a download runs, so the list is not rebuilt under the row that the
            	// timer is updating.
            	if (!MainActivity.activityInstance.isDownloading) 
          		{
        			forceRefreshBtn.setVisibility(View.GONE);
        			pb_refresh.setVisibility(View.VISIBLE);
         			getDownloadableList(true); 
				}
             }
		});
	}
	private void getDownloadableList(boolean forceRefresh)
	{
		downloadManager.getDownloadableList(forceRefresh, new DownloadListManager.DownloadListCallback() {
			@Override
			public void getDownloadableListCompleted(DownloadableList result)
			{
				// The refresh controls are restored on every result, including a failed load that
				// ends in the toast.
				forceRefreshBtn.setVisibility(View.VISIBLE);
				pb_refresh.setVisibility(View.GONE);
				if (result != null && !result.isNullOrEmpty())
				{
					ll_main.removeAllViews();
					// only the first downloadable entry is shown
					for (DownloadableEntity entity : result.getDownloadableList()) 
					{
						RelativeLayout downloadable_item = (RelativeLayout) downloadInflater.inflate(R.layout.downloadable_item, null);
						// The GUID becomes the view id through Integer.valueOf, so it must be a
						// decimal integer string or a NumberFormatException is thrown; the handler
						// and onResume find the row again by this id.
						downloadable_item.setId(Integer.valueOf(entity.getGUID()));
						refreshView(entity, downloadable_item);
						initStatus(entity, downloadable_item);
						ll_main.addView(downloadable_item);
						current = entity;
						break;
					}
				}else 
					Toast.makeText(mContext, "载入失败，请检查网络！ ", Toast.LENGTH_SHORT).show();
			}
		});
	}
	private void getDownloadableFile(DownloadableEntity entity, Context context)
	{
		downloadManager.getOfflineDict(entity, context, new DownloadListManager.DownloadOfflineDictCallback() {	
			@Override
			public void downloadOfflineDictCompleted(DownloadableEntity result) {
				// Only a non-null result is logged; the row's state is driven by the polling
				// timer, not by this callback.
				if(result != null){
					mLogger.addClickEvent("offlinedict_download_success");
				}
			}
		});
	}
	private void setUIHandler()
	{
		handler = new Handler()
		{
			public void handleMessage(Message msg)
			{
				DownloadableEntity entity = (DownloadableEntity)msg.obj;
				// msg.obj is always the entity passed to setTimerToHandleUI, and the row is found
				// again by its GUID id.
				RelativeLayout downloadable_item=(RelativeLayout)ll_main.findViewById(Integer.valueOf(entity.getGUID()));
				// 292: still downloading, 296: download finished
				if(msg.what == 292)
				{
					// A complete length of -1 is treated as not downloading and redraws the idle
					// row. The start button sets the length to 0 first, so the early ticks take
					// the progress branch and show 0%.
					if (entity.getCompleteLength() == -1) 
					{
						MainActivity.activityInstance.isDownloading = false;
						refreshView(entity,downloadable_item);
					}else 
					{
						MainActivity.activityInstance.isDownloading = true;
						refreshUIWhenDownloading(entity,downloadable_item);
					}
				}
				else if(msg.what == 296)
				{
					refreshView(entity,downloadable_item);
					MainActivity.activityInstance.isDownloading = false;
				}
			}
		};
	}
	/**
	 * Reuses an existing timer or creates one, then schedules a task with no delay and a 100 ms
	 * period. The task runs on the Timer thread and only posts messages, leaving all view work to
	 * the handler on the UI thread.
	 */
	private void setTimerToHandleUI(final DownloadableEntity entity)
	{
		if (timer == null) 
			timer = new Timer();
		current = entity;
		timer.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				Message msg = new Message();
				msg.obj = entity;	
				// Finished only when the entity is flagged saved and its file exists; a saved flag
				// with a deleted file keeps posting 292.
				if (entity.isSaved() && new File(entity.getPhysicalPath()).exists()) 
				{
					// Cancelling inside run stops further runs, but the current run still sends
					// its 296 message.
					timer.cancel();
					msg.what = 296;
					handler.sendMessage(msg);
				}else 
				{
					msg.what = 292;
					handler.sendMessage(msg);
				}				
			}
		}, 0, 100);
	}
	private void refreshUIWhenDownloading(DownloadableEntity entity,RelativeLayout downloadable_item)
	{
		TextView tvDownloadName=(TextView)downloadable_item.findViewById(R.id.download_name);
		tvDownloadName.setText(entity.getDisplayName());	
		TextView tvDownloadNum=(TextView)downloadable_item.findViewById(R.id.download_number);
		tvDownloadNum.setVisibility(View.GONE);
		TextView tvDownloadSize=(TextView)downloadable_item.findViewById(R.id.download_size);
		tvDownloadSize.setVisibility(View.GONE);
		Button btnDownload=(Button)downloadable_item.findViewById(R.id.btn_download);
		btnDownload.setClickable(false);
		ProgressBar pr_downloading = (ProgressBar)downloadable_item.findViewById(R.id.pr_downloading);
		btnDownload.setVisibility(View.GONE);
		pr_downloading.setVisibility(View.VISIBLE);
		ProgressBar download_pb = (ProgressBar)downloadable_item.findViewById(R.id.download_pb);
		download_pb.setVisibility(View.VISIBLE);
		TextView tvCompleteNum=(TextView)downloadable_item.findViewById(R.id.download_complete_num);
		tvCompleteNum.setVisibility(View.VISIBLE);
		// The rate is scaled and truncated, and anything at 97 or above is shown as full: a rate
		// of 0.975 gives 97 and then 100%, while 0.969 gives 96%.
		int percent=(int) (entity.getDownloadCompleteRate()*100);
		if(percent >= 97){
			percent = 100;
		}
		tvCompleteNum.setText(percent + "%");
		download_pb.setProgress(percent);
	}
	/**
	 * Draws the idle row, showing the name, word count and size and hiding both progress bars, and
	 * rebinds the download button's listener on every call.
	 */
	private void refreshView(final DownloadableEntity entity,RelativeLayout downloadable_item)
	{
		TextView tvDownloadName=(TextView)downloadable_item.findViewById(R.id.download_name);
		tvDownloadName.setText(entity.getDisplayName());	
		TextView tvDownloadNum=(TextView)downloadable_item.findViewById(R.id.download_number);
		tvDownloadNum.setVisibility(View.VISIBLE);
		tvDownloadNum.setText("词条数：" + entity.getWordCount());
		TextView tvDownloadSize=(TextView)downloadable_item.findViewById(R.id.download_size);
		tvDownloadSize.setVisibility(View.VISIBLE);
		tvDownloadSize.setText("大小：" + entity.getSizeM() + "M");
		Button btnDownload=(Button)downloadable_item.findViewById(R.id.btn_download);
		btnDownload.setVisibility(View.VISIBLE);
		ProgressBar pr_downloading = (ProgressBar)downloadable_item.findViewById(R.id.pr_downloading);
		pr_downloading.setVisibility(View.GONE);
		ProgressBar download_pb = (ProgressBar)downloadable_item.findViewById(R.id.download_pb);
		download_pb.setVisibility(View.GONE);
		TextView tvCompleteNum=(TextView)downloadable_item.findViewById(R.id.download_complete_num);
		tvCompleteNum.setVisibility(View.GONE);
		btnDownload.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{	
				mLogger.addClickEvent("offlinedict_download_start");
				if(downloadManager.checkNetwork(mContext))
				{
					// When no storage fits the size, the click ends here without any message.
					storageType = downloadManager.hasEnoughSDCard(entity.getSizeM());
					if(storageType != -1)
					{	
						final String actualSize = entity.getActualSize();
						// A non-empty actual size first shows a confirmation dialog whose positive
						// button runs the same start sequence as the else branch; the negative
						// button only closes it.
						if(actualSize != null && !actualSize.isEmpty()) 
						{
							AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
							builder.setTitle("温馨提示");
							builder.setMessage("请确保您的存储卡有足够剩余空间");
							builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) 
								{
								}
							});
							builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) 
								{
									// The length is reset to 0 before the timer starts so the
									// first tick does not see -1, and the storage type is set
									// before the download request is made.
									entity.setCompleteLength(0);
									downloadManager.setStorageType(storageType);
									getDownloadableFile(entity,mContext);
									setTimerToHandleUI(entity);
								}
							});
							builder.create().show();
						}else 
						{
							entity.setCompleteLength(0);
							downloadManager.setStorageType(storageType);
							getDownloadableFile(entity,mContext);
							setTimerToHandleUI(entity);
						}																				
					}
				}	
			}
		});
		// The button look follows the saved flag here; initStatus then checks it again against the
		// file on disk.
		if(entity.isSaved()){
			btnDownload.setClickable(false);
			btnDownload.setBackgroundResource(R.drawable.download_compelete_btn);
		}else{
			btnDownload.setClickable(true);
			btnDownload.setBackgroundResource(R.drawable.download_btn);
		}
	}
	/**
	 * Shows the connection label only when the stored databaseInUse value matches this GUID,
	 * ignoring case, and the entity has a non-empty path.
	 */
	private void resetConnectionState(DownloadableEntity entity, RelativeLayout layout)
	{
		if(entity != null && layout != null){
			TextView connection = (TextView)layout.findViewById(R.id.connection_state);
			String connectDatabaseGuid = new ExtraSettingUtil(mContext).getSettingValue("databaseInUse");
			if(connectDatabaseGuid.equalsIgnoreCase(entity.getGUID()) && !entity.getPhysicalPath().isEmpty())
			{
				connection.setVisibility(View.VISIBLE);				
			}
			else
			{
				connection.setVisibility(View.GONE);	
			}
		}
	}
	private void initStatus(DownloadableEntity entity,RelativeLayout layout)
	{
		if(entity != null && layout != null)
		{
			String physicalPath=entity.getPhysicalPath();
			Button btnDownload=(Button)layout.findViewById(R.id.btn_download);
			btnDownload.setVisibility(View.VISIBLE);
			// An empty path or a missing file resets the entity to unsaved with an empty path, so
			// the timer and refreshView treat it as not downloaded.
			if(physicalPath.isEmpty() || !new File(physicalPath).exists())
			{
				entity.setSaved(false);
				entity.setPhysicalPath("");
				btnDownload.setClickable(true);
				btnDownload.setBackgroundResource(R.drawable.download_btn);
			}else
			{
				btnDownload.setClickable(false);
				btnDownload.setBackgroundResource(R.drawable.download_compelete_btn);
			}
			resetConnectionState(entity, layout);
		}
	}
	@Override
	public void onResume()
	{
		super.onResume();
		// The timer was cancelled in onPause, so a download that is still running needs polling
		// restarted; otherwise the row is redrawn if it is still in the list.
		if(MainActivity.activityInstance.isDownloading && current != null)
			setTimerToHandleUI(current);
		else if(current != null)
		{
			View tmp = ll_main.findViewById(Integer.valueOf(current.getGUID()));
			if(tmp!=null)
			{
				refreshView(current, (RelativeLayout)tmp);
				initStatus(current, (RelativeLayout)tmp);
			}
		}
	}
	@Override
	public void onPause()
	{
		super.onPause();
		// Nulling the field makes setTimerToHandleUI create a fresh Timer, because a cancelled
		// Timer cannot schedule new tasks.
		if(null!=timer){
			timer.cancel();
			timer=null;
		}
		// 日志传送管理
		mLogger.SubmitPendingLogs(SendingCondition.AnyNetwork);
	}
    /**
     * Reacts to any key code, not just back, and replaces this fragment with SettingFragment
     * without the slide animation used by the header button.
     */
    public void onKeyDown(int keyCode, KeyEvent event) {
    	FragmentTransaction fragmentTransaction=getActivity().getSupportFragmentManager().beginTransaction();
    	fragmentTransaction.replace(R.id.activity_blank,new SettingFragment(),"setting");
    	fragmentTransaction.commit();
    }

    @Override
	public void onSaveInstanceState(Bundle outState)
    {
    	super.onSaveInstanceState(outState);
    	// Saves the activity-wide download flag under the key that onCreateView reads back.
    	outState.putBoolean("isDownloading", MainActivity.activityInstance.isDownloading);
    }
}
