/*
 * Builds and drives the app's settings screen. onCreateView inflates the layout, loads setting
 * values through SettingUtil and calls initViews, which labels each row in the current UI language
 * and gives it a click handler; onResume repeats this and onPause saves the values. Rows open
 * other activities, swap fragments into the activity_blank container, run an update check or share
 * the app with an instrumentation event. initView builds a second layout made of SetLayout choice
 * groups, data-maintenance buttons and a float-window toggle; a SetLayout row calls it again when
 * the language part changes. State is shared through the static MainActivity.activityInstance, the
 * static SettingUtil.setting_values array and the FloatOn flag in the "setting" preferences.
 */
package valnevia.android.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import evratix.android.personalization.update.UpdateHelper;
import zendezo.android.instrumentation.InstrumentEvents;
import zendezo.android.instrumentation.InstrumentationLogger;
import zendezo.android.instrumentation.SendingType;

import evratix.android.activity.MainActivity;
import evratix.android.activity.R;

import evratix.android.module.personalization.activity.setting_appearance_activity;
import evratix.android.module.personalization.activity.BasicSettingActivity;
import valnevia.android.dataMng.DataCache;
import evratix.android.service.FloatWindows;
import valnevia.android.util.Const;
import valnevia.android.util.DictUtil;
import valnevia.android.util.ExtraSettingUtil;
import valnevia.android.util.HomeUtil;
import valnevia.android.util.ServiceUtil;
import valnevia.android.util.SettingUtil;
import evratix.android.utility.SharingUtil;
import valnevia.android.util.UIString;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * View fields below are looked up in mParentView; most are reassigned each time initViews or
 * initView runs, so they always point into the current inflated layout.
 */
@SuppressLint("NewApi")
public class SettingFragment extends Fragment {

    // UI
    private View mParentView;

    //instrumentation 用于UI事件
    private InstrumentationLogger mlogger = null;
    
    // update frame
    private LinearLayout settingFrame = null;
    /**
     * One choice group per SettingUtil table, rebuilt by initView each time it runs.
     */
    private SetLayout webFrame;
    private SetLayout languageFrame;
    private SetLayout historyFrame;
    private SetLayout fontFrame;
    
    /**
     * Set by initFloatWindowItem and read by loadFWstatus and initView, so it must be set before
     * either of those runs.
     */
    private RelativeLayout floatOptItem;
    private TextView floatOptTitle;
    /**
     * Created in onCreateView; only CheckUpdate reads it, to record the last check date and reset
     * the postpone marker.
     */
    private ExtraSettingUtil extraSettings = null;
    
    // menu item
    private MenuItem settingMenuItem;
    /**
     * initView retitles these only when they are non-null.
     */
    private MenuItem aboutMenuItem;
    private MenuItem exitMenuItem;

    //关于我们
    private TextView aboutItem;
    /**
     * Taken from the static activity instance rather than the fragment's own context; used for
     * starting activities, toasts, dialogs and SharedPreferences.
     */
    private Context mContext=null;
    //下载离线词典
    private TextView downloadItem;
    
    // data
    private TextView dataTitle;
    /**
     * dataTitle doubles as a flag: while it is null, initView has not yet looked up and wired
     * these data buttons.
     */
    private TextView deleteHisBtn;
    private TextView clearCatheBtn;
    private TextView checkUpdateBtn;
    private TextView shareAppBtn;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps this fragment object across configuration changes, so field values survive, while
        // onCreateView still runs again and re-inflates mParentView.
        setRetainInstance(true);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    	// Must be set before the logger and initViews, because both the logger and every click
    	// handler use mContext.
    	mContext = MainActivity.activityInstance;
        mlogger = InstrumentationLogger.getInstance(mContext);

        // inflate ui view
        mParentView = inflater.inflate(R.layout.fragment_settings, null);
        // Looked up before initViews, which reads the title and menu button from mActionbar.
        mActionbar = (RelativeLayout) mParentView
				.findViewById(R.id.actionbar_main);
        // Loads setting values before any row is labelled; the language value among them is what
        // indexes UIString.uiStrs in the update-check handler.
        SettingUtil.initSettingValues();
        
        initViews();
        
        // Built after initViews, but only a tap on the update row reaches CheckUpdate, so it
        // exists before it can be used.
        extraSettings = new ExtraSettingUtil(mContext);
        
        return mParentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Relabels and rewires every row on return to this screen, so text follows the current
        // language setting after the setting activities close.
        initViews();
    }
    
    @Override
    public void onPause() {
        super.onPause();
        // SetLayout clicks write only the in-memory setting_values array; saving here persists
        // them whenever the fragment leaves the foreground.
        SettingUtil.saveSettingValues();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 新界面的实现
     */
    private RelativeLayout mActionbar = null;
    private TextView tv_lookup=null;
    private TextView tv_appearance=null;
    
    
    /**
     * Safe to call repeatedly: setOnClickListener replaces a view's single listener, so calls from
     * onCreateView and each onResume do not stack handlers.
     */
    private void initViews(){
    	TextView main_dictTextView = (TextView) mActionbar.findViewById(R.id.main_dictTextView);
    	main_dictTextView.setText( UIString.getUIString(UIString.StrIndex.Settings) );
    	
    	Button btnMenut = (Button) mActionbar.findViewById(R.id.main_homePageBtn);
		btnMenut.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				MainActivity.activityInstance.Toggle();
			}
		});
       

        // setting items
		tv_lookup = (TextView) mParentView.findViewById(R.id.setting_lookup);
		tv_appearance = (TextView) mParentView.findViewById(R.id.setting_appearance);
		downloadItem = (TextView) mParentView.findViewById(R.id.setting_offlinedictionary);
		aboutItem = (TextView) mParentView.findViewById(R.id.setting_about);
		shareAppBtn = (TextView) mParentView.findViewById(R.id.setting_share_with_friends);
		checkUpdateBtn = (TextView) mParentView.findViewById(R.id.setting_checkupdate);
		
		// Both rows start an activity with mContext and wait for no result; onResume relabels the
		// screen when the user returns.
		tv_lookup.setOnClickListener(new OnClickListener() {
        	@Override 
        	public void onClick(View v) {
				mContext.startActivity(new Intent(mContext,BasicSettingActivity.class));
			}
		});
		tv_lookup.setText(UIString.getUIString(UIString.StrIndex.LOOKUP_OPTIONS));

		tv_appearance.setOnClickListener(new OnClickListener() {
        	@Override 
        	public void onClick(View v) {
				mContext.startActivity(new Intent(mContext,setting_appearance_activity.class));
			}
		});
		tv_appearance.setText(UIString.getUIString(UIString.StrIndex.APPEARANCE_SETTING));
        
        downloadItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reuses the existing "download" fragment only while the activity's isDownloading
                // flag is set, so a running download keeps its screen; otherwise, even when a
                // tagged fragment exists, a new DownloadFragment replaces it under the same tag.
                FragmentTransaction fragmentTransaction = MainActivity.activityInstance
                        .getSupportFragmentManager().beginTransaction();
                // Animations must be set before replace, since they apply only to operations added
                // after them in the transaction.
                fragmentTransaction.setCustomAnimations(R.anim.slide_in_right,
                        R.anim.slide_out_left);
                DownloadFragment downloadFrag = (DownloadFragment) MainActivity.activityInstance
                        .getSupportFragmentManager().findFragmentByTag(
                                "download");
                if (downloadFrag != null && MainActivity.activityInstance.isDownloading) {
                    fragmentTransaction.replace(R.id.activity_blank,
                            downloadFrag, "download");
                } else {
                    Log.i("fragmentTransaction",
                            "new DownloadFragment()");
                    fragmentTransaction.replace(R.id.activity_blank,
                            new DownloadFragment(),
                            "download");
                }
                fragmentTransaction.commit();
            }
        });
        downloadItem.setText(UIString.getUIString( UIString.StrIndex.OFFLINE_DICTIONARY ) );
        
		// Always shows a new AboutFragment in activity_blank; no back-stack entry is added to this
		// transaction.
		aboutItem.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				FragmentTransaction fragmentTransaction = MainActivity.activityInstance
						.getSupportFragmentManager().beginTransaction();
				fragmentTransaction.setCustomAnimations(R.anim.slide_in_right,
						R.anim.slide_out_left);
				fragmentTransaction.replace(R.id.activity_blank,
						new AboutFragment(), "about");
				fragmentTransaction.commit();

			}
		});
		
		aboutItem.setText(UIString.getUIString(UIString.StrIndex.About));
		
		checkUpdateBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Offline case reads the message straight from uiStrs using the stored language as
				// the row, e.g. language value 1 gives uiStrs[1][Web_Err].
				if(DictUtil.getNetworkType(mContext) == Const.Web_State.NO_NET) {
					int LanguageSetValue = SettingUtil.getSettingValue(Const.Setting_Value_Index.LANGUAGE); 
					String temp = UIString.uiStrs[LanguageSetValue][UIString.StrIndex.Web_Err]; 
					
					Toast.makeText(mContext, temp, Toast.LENGTH_LONG).show();
				} else {
					// With any network, CheckUpdate records the check date and then starts the
					// update helper.
					CheckUpdate();
				}
			}
		});
		checkUpdateBtn.setText(UIString.getUIString(UIString.StrIndex.CHECKUDPATE));		
		
		shareAppBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
                // Share text comes from a string resource; the second doShare argument is passed
                // as null.
                String text = MainActivity.activityInstance.getResources().getString(R.string.share_content);
                SharingUtil.doShare(MainActivity.activityInstance, null, text);

                //instrumentation
                HashMap<String, String> dataMap = new HashMap<String, String>();     
                // Event is logged right after doShare returns, whatever the user then does in the
                // share flow, with class "App" and name "ShareApp".
                dataMap.put("T", InstrumentEvents.CIClick);
                dataMap.put("Client", InstrumentEvents.CurrentClient);
                dataMap.put("class", "App");
                dataMap.put("name", "ShareApp");
                mlogger.log(SendingType.Immediate,  dataMap, InstrumentEvents.GeneralEventName);
			}
		});
		shareAppBtn.setText(UIString.getUIString(UIString.StrIndex.Share_App));
    }
    
    // for split window set list view
    class SetLayout extends LinearLayout {
        ArrayList<RelativeLayout> itemsView = null;

        @SuppressLint("InflateParams")
        public SetLayout(Context context, String title, String[][] items, int SetPartIndex) {
            super(context);

            itemsView = new ArrayList<RelativeLayout>();
            setOrientation(LinearLayout.VERTICAL);
            addTitleView( title, this );

            // first language
            int languageSettingValue = SettingUtil.setting_values[Const.Setting_Value_Index.LANGUAGE];

            for (int i = 0; i < items[0].length; i++) {
                addItemView( items[ languageSettingValue ][ i ], SetPartIndex, i, this, itemsView );
            }

        }

        @SuppressLint("InflateParams")
        private void addTitleView( String str, SetLayout sl) {
            TextView titleView = (TextView) LayoutInflater.from(
                    MainActivity.activityInstance).inflate(
                    R.layout.setting_title, null);
            titleView.setText( str );
            sl.addView(titleView);
        }
        
        @SuppressLint("InflateParams")
        private void addItemView(String itemName, final int Set_Part_Index, final int Set_Item_Index, SetLayout sl , final ArrayList<RelativeLayout> tvViews ) {
            final RelativeLayout itemFrame;
            // The first choice uses the primary item layout and every later choice uses the
            // secondary one.
            if(Set_Item_Index == 0){
                itemFrame = (RelativeLayout) LayoutInflater
                        .from(MainActivity.activityInstance).inflate(
                                R.layout.setting_item, null);
            }else {
                itemFrame = (RelativeLayout) LayoutInflater
                        .from(MainActivity.activityInstance).inflate(
                                R.layout.setting_item_secondary, null);  
            }
            
            final TextView itemView = (TextView) itemFrame.findViewById(R.id.setting_item_text);
            final ImageView right_sign_img=(ImageView)itemFrame.findViewById(R.id.setting_item_img);
            // Only the row whose index equals the stored value for this part starts highlighted
            // with its check image visible; the others keep the layout defaults.
            if( Set_Item_Index == SettingUtil.setting_values[ Set_Part_Index ] ) {
                itemView.setTextColor( MainActivity.activityInstance.getResources().getColor(R.color.setting_selected) );
                right_sign_img.setVisibility(View.VISIBLE);
            }
            itemView.setText(itemName);
            // Rows are added in loop order 0..n-1, so a row's list position equals its
            // Set_Item_Index, and the click loop relies on that.
            tvViews.add(itemFrame);

            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Writes the choice into the shared array only; onPause saves it.
                    SettingUtil.setting_values[ Set_Part_Index ] = Set_Item_Index;

                    // A language change rebuilds the whole legacy layout in the new language,
                    // raises refresh flags for the result, home and top-bar screens, and has the
                    // activity's menu fragment rebuild its list items.
                    if( Set_Part_Index == Const.Setting_Value_Index.LANGUAGE ) { // language changed
                        initView();

                        SettingUtil.resultRefresh = true;
                        SettingUtil.homeRefresh = true;
                        SettingUtil.topBarRefresh = true;
                        MainActivity.activityInstance.mFrag.initFragListItems();
                    }

                    // Both item layouts must keep the TextView as child 0 and the ImageView as
                    // child 1. E.g. tapping choice 2 of 3 gives rows 0 and 1 the word colour with
                    // images gone, and row 2 the selected colour with its image shown.
                    for(int i=0; i < tvViews.size(); i++){
                        if( i == Set_Item_Index ) {
                            ( (TextView) tvViews.get(i).getChildAt(0)).setTextColor(MainActivity.activityInstance.getResources().getColor(R.color.setting_selected) );
                            ((ImageView)tvViews.get(i).getChildAt(1)).setVisibility(View.VISIBLE);
                        } else {
                            ( (TextView) tvViews.get(i).getChildAt(0)).setTextColor(MainActivity.activityInstance.getResources().getColor(R.color.word) );
                            ((ImageView)tvViews.get(i).getChildAt(1)).setVisibility(View.GONE);
                        }
                    }
                }
            });            
            sl.addView(itemFrame);
        }
    }

    //旧界面的初始化
    private void initView() {
    	//Action Bar
        TextView main_dictTextView = (TextView) mActionbar.findViewById(R.id.main_dictTextView);
    	// initView relabels the action bar, rebuilds the choice groups in the current language,
    	// wires the data and float-window rows on its first run only, and relabels everything else
    	// on every run.
    	main_dictTextView.setText( UIString.getUIString(UIString.StrIndex.Settings) );
    	
    	Button btnMenut = (Button) mActionbar.findViewById(R.id.main_homePageBtn);
		btnMenut.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				MainActivity.activityInstance.Toggle();
			}
		});
       

        // setting items
        if (settingFrame == null) {
            // First run finds the container; later runs empty it, so the rebuilt groups replace
            // the old ones instead of being appended after them.
            settingFrame = (LinearLayout) mParentView.findViewById(R.id.setting_frame);
        } else {
            settingFrame.removeAllViews();
        }

        // init ui elements
        String title = UIString.getUIString( UIString.StrIndex.Online_Def );
        // Each group is built from its SettingUtil table and setting index, and its title is
        // fetched in the language current at this moment.
        webFrame = new SetLayout(MainActivity.activityInstance, title, SettingUtil.webItems, Const.Setting_Value_Index.NET);
        title = UIString.getUIString( UIString.StrIndex.Language );
        languageFrame = new SetLayout(MainActivity.activityInstance, title, SettingUtil.languageItems, Const.Setting_Value_Index.LANGUAGE);
        title = UIString.getUIString( UIString.StrIndex.History );
        historyFrame = new SetLayout(MainActivity.activityInstance, title, SettingUtil.historyItems, Const.Setting_Value_Index.HISTORY);
        title = UIString.getUIString( UIString.StrIndex.Font_Size );
        fontFrame = new SetLayout(MainActivity.activityInstance, title, SettingUtil.fontItems, Const.Setting_Value_Index.FONT_SIZE);
        
		// About and download rows are rebound on every run; the download row here uses the
		// setting_download id.
		aboutItem = (TextView) mParentView.findViewById(R.id.setting_about);
		aboutItem.setText(UIString.getUIString( UIString.StrIndex.About ) );
		
		//添加关于我们的响应
		aboutItem.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				FragmentTransaction fragmentTransaction = MainActivity.activityInstance
						.getSupportFragmentManager().beginTransaction();
				fragmentTransaction.setCustomAnimations(R.anim.slide_in_right,
						R.anim.slide_out_left);
				fragmentTransaction.replace(R.id.activity_blank,
						new AboutFragment(), 
						"about");
				fragmentTransaction.commit();
			}
		});
		
		//添加下载字典的响应
		downloadItem = (TextView) mParentView.findViewById(R.id.setting_download);
		downloadItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                FragmentTransaction fragmentTransaction = MainActivity.activityInstance
                        .getSupportFragmentManager().beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.slide_in_right,
                        R.anim.slide_out_left);
                DownloadFragment downloadFrag = (DownloadFragment) MainActivity.activityInstance
                        .getSupportFragmentManager().findFragmentByTag(
                                "download");
                if (downloadFrag != null && MainActivity.activityInstance.isDownloading) {
                    fragmentTransaction.replace(R.id.activity_blank, downloadFrag, "download");
                } else {
                	Log.i("fragmentTransaction", "new DownloadFragment()");
                    fragmentTransaction.replace(R.id.activity_blank, new DownloadFragment(), "download");
                }
                fragmentTransaction.commit();
            }
        });
		
        // Groups are attached in the order web, language, font, which sets their on-screen order.
        settingFrame.addView(webFrame);
        settingFrame.addView(languageFrame);
        settingFrame.addView(fontFrame);
        
        
        // data option
        if(dataTitle == null) {
            initFloatWindowItem();
            dataTitle = (TextView) mParentView.findViewById(R.id.setting_dataTitle);
            downloadItem = (TextView) mParentView.findViewById(R.id.setting_download);
            deleteHisBtn = (TextView) mParentView.findViewById(R.id.setting_clearHistory);
            clearCatheBtn = (TextView) mParentView.findViewById(R.id.setting_clearCathe);
            checkUpdateBtn = (TextView) mParentView.findViewById(R.id.setting_checkUpdate);
            shareAppBtn = (TextView) mParentView.findViewById(R.id.setting_share);

			checkUpdateBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(DictUtil.getNetworkType(mContext) == Const.Web_State.NO_NET) {
						int LanguageSetValue = SettingUtil.getSettingValue(Const.Setting_Value_Index.LANGUAGE); 
						String temp = UIString.uiStrs[LanguageSetValue][UIString.StrIndex.Web_Err]; 
						
						Toast.makeText(mContext, temp, Toast.LENGTH_LONG).show();
					} else {
						CheckUpdate();
					}
				}
			});
            
            deleteHisBtn.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    // Confirmation dialog: the positive button clears history through SettingUtil
                    // and the negative one just cancels.
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setIcon(R.drawable.icon);              
                    builder.setTitle( UIString.getUIString(UIString.StrIndex.Ask_Clear_His) );
                    builder.setNegativeButton( UIString.getUIString(UIString.StrIndex.Cancel), new DialogInterface.OnClickListener() {
	                        public void onClick(DialogInterface dialog, int whichButton) {
	                            dialog.cancel();  
	                        }  
	                  } );
                    
	                  builder.setPositiveButton( UIString.getUIString(UIString.StrIndex.Clear), new DialogInterface.OnClickListener() {                
	                        public void onClick(DialogInterface dialog, int whichButton) {                
	                            SettingUtil.clearHistoryData();
	                        }
	                  } );
                  // show() does not block, so the event below is logged when the dialog opens. It
                  // counts taps on the row, not confirmed clears.
                  builder.show();  
                  
                  //instrumentation
			        HashMap<String, String> dataMap = new HashMap<String, String>();     
			        dataMap.put("T", InstrumentEvents.CIClick);
			        dataMap.put("Client", InstrumentEvents.CurrentClient);
			        dataMap.put("class", "App");
			        dataMap.put("name", "ClearHistory");
			        dataMap.put("from", "SettingPage");
			        mlogger.log(SendingType.Immediate, dataMap, InstrumentEvents.GeneralEventName);
                }
            });

            // Same confirm pattern for the cache, with DataCache.clearCache on confirm and no
            // instrumentation event.
            clearCatheBtn.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setIcon(R.drawable.icon);              
                    builder.setTitle( UIString.getUIString(UIString.StrIndex.Ask_Clear_Cathe) );
                    builder.setNegativeButton( UIString.getUIString(UIString.StrIndex.Cancel), new DialogInterface.OnClickListener() {
                    	public void onClick(DialogInterface dialog, int whichButton) {
                    		dialog.cancel();  
                    	}  
                    } );
                    
                    builder.setPositiveButton( UIString.getUIString(UIString.StrIndex.Clear) , new DialogInterface.OnClickListener() {                
                    	public void onClick(DialogInterface dialog, int whichButton) {                
                    		DataCache.clearCache();
                    	}
                    } );
                    builder.show();                  
                }
            });
            
            //初始化“推荐给好友”组件
            shareAppBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                	String text = MainActivity.activityInstance.getResources().getString(R.string.share_content);
                    SharingUtil.doShare(MainActivity.activityInstance,
                            null,
                            text);
                    //instrumentation
                    HashMap<String, String> dataMap = new HashMap<String, String>();     
                    dataMap.put("T", InstrumentEvents.CIClick);
                    dataMap.put("Client", InstrumentEvents.CurrentClient);
                    dataMap.put("class", "App");
                    dataMap.put("name", "ShareApp");
                    mlogger.log(SendingType.Immediate,  dataMap, InstrumentEvents.GeneralEventName);
                }
            });
            
            // This handler reuses any existing "download" fragment without checking isDownloading,
            // unlike the download handlers above it.
            downloadItem.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    FragmentTransaction fragmentTransaction = MainActivity.activityInstance.getSupportFragmentManager()
                            .beginTransaction();
                    fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
                    DownloadFragment downloadFrag = (DownloadFragment) MainActivity.activityInstance
                    		.getSupportFragmentManager().findFragmentByTag( "download" );
                    if (downloadFrag != null) {
                        fragmentTransaction.replace(R.id.activity_blank, downloadFrag,"download");
                    } else {
                        fragmentTransaction.replace(R.id.activity_blank, new DownloadFragment(),"download");
                    }
                    fragmentTransaction.commit();
                }
            });
        }
        // Runs on every call, so a language switch also relabels the data section.
        dataTitle.setText(UIString.getUIString(UIString.StrIndex.Data_Maintenance));
        downloadItem.setText(UIString.getUIString(UIString.StrIndex.DOWNLOAD));
        deleteHisBtn.setText(UIString.getUIString(UIString.StrIndex.Clear_His));
        clearCatheBtn.setText(UIString.getUIString(UIString.StrIndex.Clear_Cache));
        checkUpdateBtn.setText(UIString.getUIString( UIString.StrIndex.CHECKUDPATE ) ); 
        shareAppBtn.setText(UIString.getUIString(UIString.StrIndex.Share_App));
        
        // Relies on floatOptItem having been set by initFloatWindowItem during the first run.
        TextView floatItemtext = (TextView) floatOptItem.findViewById(R.id.setting_item_text);
        floatOptTitle.setText(UIString.getUIString( UIString.StrIndex.Quick_Title ) ) ;
        floatItemtext.setText( UIString.getUIString( UIString.StrIndex.Float_Window ) );
        
        // Menu titles are updated only for items that have been set.
        if (settingMenuItem != null )
        	settingMenuItem.setTitle( UIString.getUIString(UIString.StrIndex.Settings) );
        
        if (aboutMenuItem != null )
        	aboutMenuItem.setTitle( UIString.getUIString(UIString.StrIndex.About) );
        
        if ( exitMenuItem != null )
        	exitMenuItem.setTitle( UIString.getUIString(UIString.StrIndex.Quit) );
    }

    private void initFloatWindowItem() 
    {
        // Looks up the float-window row, gives it the unselected look by default, then lets
        // loadFWstatus apply the stored state both now and after each tap.
        floatOptTitle = (TextView) mParentView.findViewById(R.id.setting_floatTitle);
        floatOptItem = (RelativeLayout) mParentView.findViewById(R.id.setting_floatOption);
        TextView floatItemtext = (TextView) floatOptItem.findViewById(R.id.setting_item_text);
        ImageView floatItemImg = (ImageView) floatOptItem.findViewById(R.id.setting_item_img);
        floatOptTitle.setText( UIString.getUIString(UIString.StrIndex.Quick_Title) );
        floatItemtext.setText( UIString.getUIString(UIString.StrIndex.Float_Window) );
        floatItemtext.setTextColor( MainActivity.activityInstance.getResources().getColor(R.color.word) );
        floatItemImg.setVisibility(View.GONE);

        floatItemtext.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the stored FloatOn flag, treating an absent key as false; commit finishes
                // before loadFWstatus reads the value back.
                SharedPreferences sp = mContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
                Editor editor = sp.edit();
                boolean status = sp.getBoolean("FloatOn", false);
                if ( status ) {
                    editor.putBoolean("FloatOn", false);
                } else {
                    editor.putBoolean("FloatOn", true);
                }
                editor.commit();
                loadFWstatus();
            }
        });
        loadFWstatus();
    }

    // for float window
    private void loadFWstatus()
    {
        // Brings the FloatWindows service into line with the FloatOn flag. Running and on:
        // highlight. Running and off: unhighlight and stop. Stopped and on: highlight and start.
        // Stopped and off: unhighlight.
        SharedPreferences sp = mContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
        TextView floatItemtext = (TextView) floatOptItem.findViewById(R.id.setting_item_text);
        ImageView floatItemImg = (ImageView) floatOptItem.findViewById(R.id.setting_item_img);
        
        // The running check uses a class-name string, which has to match FloatWindows' fully
        // qualified name for the check to find the service.
        boolean status = ServiceUtil.isServRunning( MainActivity.activityInstance, "evratix.android.service.FloatWindows");
        boolean onInset = sp.getBoolean("FloatOn", false);
        Intent intent = new Intent( MainActivity.activityInstance, FloatWindows.class);
        if ( status ) {
            if (onInset) {
                floatItemtext.setTextColor( MainActivity.activityInstance.getResources().getColor(R.color.setting_selected) );
                floatItemImg.setVisibility(View.VISIBLE);
            } else {
                floatItemtext.setTextColor( MainActivity.activityInstance.getResources().getColor(R.color.word) );
                floatItemImg.setVisibility(View.GONE);
                mContext.stopService(intent);
            }
        } else {
            if ( onInset ) {
                floatItemtext.setTextColor( MainActivity.activityInstance.getResources().getColor(R.color.setting_selected) );
                floatItemImg.setVisibility(View.VISIBLE);
                mContext.startService(intent);
            } else {
                floatItemtext.setTextColor( MainActivity.activityInstance.getResources().getColor(R.color.word) );
                floatItemImg.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * Records today's date as LastChecked and resets UserPostpone to "na" before starting the
     * check; any exception from these steps or from UpdateHelper is printed and swallowed, so a
     * failed check cannot crash the tap handler.
     */
    private void CheckUpdate() {
    	try {    		
			String currentDate = HomeUtil.getCurDate();		
			extraSettings.putSettingValue("LastChecked", currentDate); 
			extraSettings.putSettingValue("UserPostpone", "na");
    		
	        new UpdateHelper(mContext, true).checkUpdate(true);	        	        
        } catch (Exception e) {
        	e.printStackTrace();
        }
    }
    
    /**
     * Fragment declares no onKeyDown, so this runs only when called directly. It ignores keyCode
     * and event and always replaces this screen with a new MainFragment tagged "main".
     */
    public void onKeyDown(int keyCode, KeyEvent event) {
        FragmentTransaction fragmentTransaction = getActivity()
                .getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.activity_blank, new MainFragment(),
                "main");
        fragmentTransaction.commit();
    }
    
}
