/*
 * Builds the navigation menu: a list of six screens (dictionary, word list, flash cards, word
 * challenge, radio, settings) plus two rows that launch other apps. onActivityCreated fills the
 * adapter, wires item clicks, then wires the launcher rows; all of this needs the inflated view,
 * so it must run after onCreateView. A click calls showContent on the activity's sm, then after
 * 345 ms replaces the content of activity_blank and re-highlights the entry whose tag matches.
 * Each row's isSelected flag decides whether the adapter draws the highlighted icon and color.
 * onPause submits pending instrumentation logs.
 */
package valnevia.android.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import zendezo.android.instrumentation.InstrumentationLogger;
import zendezo.android.instrumentation.SendingCondition;

import evratix.android.activity.MainActivity;
import evratix.android.activity.R;

import valnevia.android.util.Const;
import valnevia.android.util.SettingUtil;
import valnevia.android.util.UIString;
import valnevia.android.wordlist.fragment.WordlistHomePage;

import com.garvirex.bingradio.fragment.BingRadioMainFragment;

import java.util.ArrayList;

import superapp.android.SaUtility;

/**
 * Suppresses the lint error about the non-default constructor, which the system will not call when
 * it recreates the fragment.
 */
@SuppressLint("ValidFragment")
public class MenuListFragment extends ListFragment {

	/** Lifetime --- Set by constructor **/
	private MainActivity mainActivityInstance = null;
	private ArrayList<Fragment> mFragmentList = null;

	/** Local variables **/
	private InstrumentationLogger mLogger = null;
	/**
	 * Created in initFragListItems; ResetFragListHighlisted reads it without a null check, so it
	 * must not be called before onActivityCreated has run.
	 */
	private SampleAdapter adapter;

	public MenuListFragment() {

	}
	
	/**
	 * Both fields are set through this constructor; when the system recreates the fragment with
	 * the empty constructor, mainActivityInstance is taken from the host activity instead.
	 */
	public MenuListFragment(MainActivity activity, ArrayList<Fragment> fragmentlist) {
		this.mainActivityInstance = activity;
		this.mFragmentList = fragmentlist;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null root, so the layout's own root params are not resolved against the
		// container.
		return inflater.inflate(R.layout.menu_list, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (mainActivityInstance == null && getActivity() instanceof MainActivity) {
			mainActivityInstance = (MainActivity) getActivity();
		}

		// Order matters: the adapter must exist before clicks can reset highlights, and
		// FragmentSwitch and SuperAppItemLaunch both need getListView or getView to return the
		// inflated view.
		initFragListItems();
		FragmentSwitch();
		SuperAppItemLaunch();
	}


	public void initFragListItems() {
		//Initialize The adapter.
		adapter = new SampleAdapter(getActivity());
		// The order of these add calls fixes positions 0 to 5, which the switch in FragmentSwitch
		// maps to screens; each tag must match the one passed to ResetFragListHighlisted. Only the
		// dictionary entry starts selected.
		adapter.add(new SampleItem("main", UIString.getUIString(UIString.StrIndex.DICTIONARY),R.drawable.dictsearch_logo, R.drawable.dictsearch_logo_highlighted, true));
		adapter.add(new SampleItem("wordlist", UIString.getUIString(UIString.StrIndex.WORDLIST),R.drawable.wordlist_logo,R.drawable.wordlist_logo_highlighted, false));
		adapter.add(new SampleItem("flashcard_select", UIString.getUIString(UIString.StrIndex.FLASHCARD),R.drawable.flashcard_logo,R.drawable.flashcard_logo_highlighted,false));
		adapter.add(new SampleItem("challenge", UIString.getUIString(UIString.StrIndex.WORDCHALLENGE),R.drawable.wordchallenge_logo, R.drawable.wordchallenge_logo_highlighted,false));
		
		// Radio title depends on the language setting (0 selects the default title).
		int LanguageSetValue = SettingUtil.getSettingValue(Const.Setting_Value_Index.LANGUAGE);	
		// Only the CHINESE setting uses the localized radio title; any other value falls back to
		// the _en string resource.
		if( LanguageSetValue== Const.Language.CHINESE)
		{
			adapter.add(new SampleItem("radio_main",getResources().getString(R.string.radio_main_page_title),R.drawable.start_ico, R.drawable.start_ico_highlighted,false));
		}else
		{
			adapter.add(new SampleItem("radio_main",getResources().getString(R.string.radio_main_page_title_en),R.drawable.start_ico, R.drawable.start_ico_highlighted,false));
			
		}
		
		adapter.add(new SampleItem("setting", UIString.getUIString(UIString.StrIndex.Settings),R.drawable.setting_logo, R.drawable.setting_logo_highlighted,false));
		setListAdapter(adapter);
	}

	/**
	 * Reset the adapter after fragment switched.
	 */
	public void ResetFragListHighlisted(String tag) {
		//Check which one is highlighted and change the highlighted pattern.
		for (int i = 0; i < adapter.getCount(); i++) {
			SampleItem newSI = adapter.getItem(i);
			if (adapter.getItem(i).tag.equals(tag)) {
				newSI.isSelected = true;
			}
			else {
				newSI.isSelected = false;
			}
			adapter.remove(adapter.getItem(i));
			adapter.insert(newSI, i);
		}
		setListAdapter(adapter);
	}

	/**
	 * Launch MindReader / BingSearch by click.
	 */
	private void SuperAppItemLaunch() {
		// Both rows and both text views must exist in menu_list; a missing id yields null and the
		// calls below throw.
		LinearLayout ll_MindReader = (LinearLayout) getView().findViewById(R.id.ll_mindreader);
		LinearLayout ll_BingSearch = (LinearLayout) getView().findViewById(R.id.ll_bingsearch);
		ll_MindReader.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				SaUtility.launchMindReader();
			}
		});

		ll_BingSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				SaUtility.launchBingSearch();
			}
		});

		((TextView) getView().findViewById(R.id.tv_bingsearch)).setText(UIString.getUIString(UIString.StrIndex.BINGSEARCH));
		((TextView) getView().findViewById(R.id.tv_bingknows)).setText(UIString.getUIString(UIString.StrIndex.BINGKNOWS));


	}
/**
 * Switch fragment by Click.
 */
	private void FragmentSwitch() {
		ListView lv = getListView();
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Copied into a final local so the delayed Runnable can capture the clicked
				// position.
				final int position = arg2;
				mainActivityInstance.sm.showContent();
				// The Handler is created during the click, so the Runnable runs on the same
				// thread, 345 ms after showContent.
				Handler mHandler = new Handler();
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						// The logger is fetched again on each run rather than reusing the field's
						// earlier value.
						mLogger  = InstrumentationLogger.getInstance(mainActivityInstance);
						FragmentTransaction fragmentTransaction = mainActivityInstance.getSupportFragmentManager().beginTransaction();
						fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
						// Positions follow the adapter's add order: 0 dictionary, 1 word list, 2
						// flash card, 3 word challenge, 4 radio, 5 settings. Case 4 records no
						// click event, unlike the others.
						switch (position) {
						case 0:
							mLogger.addClickEvent("DictionaryFragment");
							fragmentTransaction.replace(R.id.activity_blank,new MainFragment(), "main");
							ResetFragListHighlisted("main");
							fragmentTransaction.commit();break;
							
						case 1:
							mLogger.addClickEvent("WordlistFragment");
							// Unlike the other cases, which build a new fragment on each click,
							// the word list screen comes from WordlistHomePage.getInstance().
							fragmentTransaction.replace(R.id.activity_blank, WordlistHomePage.getInstance(), "wordlist");
							ResetFragListHighlisted("wordlist");
							fragmentTransaction.commit();break;
						case 2:
							mLogger.addClickEvent("FlashCardStart");
							fragmentTransaction.replace(R.id.activity_blank,new FlashCardFragment(), "flashcard_select");
							ResetFragListHighlisted("flashcard_select");
							fragmentTransaction.commit();break;
						case 3:
							mLogger.addClickEvent("WordChallengeFragment");
							fragmentTransaction.replace(R.id.activity_blank,new WordChallengeFragment(), "challenge");
							ResetFragListHighlisted("challenge");
							fragmentTransaction.commit();break;
						case 4:
							BingRadioMainFragment bmf= new BingRadioMainFragment(mainActivityInstance);
							bmf.setBottomIndex(0);
							fragmentTransaction.replace(R.id.activity_blank,bmf, "radio_main");
							ResetFragListHighlisted("radio_main");
							fragmentTransaction.commit();break;
						case 5:
							mLogger.addClickEvent("SettingsFragment");
							fragmentTransaction.replace(R.id.activity_blank,new SettingFragment(), "setting");
							ResetFragListHighlisted("setting");
							fragmentTransaction.commit();break;

						default:
							break;
						}
					}}, 345);



			}
		});
	}
/**
 * Define the Row content.
 */
	private class SampleItem {
		/**
		 * The title is what the row shows; tag identifies the entry when highlights are reset and
		 * names the fragment tag used in the transaction.
		 */
		public String title;
		public int iconRes;
		public int iconResHighlighted;
		public boolean isSelected;
		public String  tag;

		public SampleItem(String fragtag,String title, int iconRes,
				int iconResHighlighted, boolean isSelected) {
			this.title = title;
			this.tag = fragtag;
			this.iconRes = iconRes;
			this.isSelected = isSelected;
			this.iconResHighlighted = iconResHighlighted;
		}
	}
/**
 * Change the highlighted pattern.
 *
 */
	public class SampleAdapter extends ArrayAdapter<SampleItem> {
		private Context mContext;

		public SampleAdapter(Context context) {
			super(context, 0);
			mContext = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused when given; only the icon, title and selection color are
			// rebound.
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.menu_row, null);
			}
			ImageView icon = (ImageView) convertView
					.findViewById(R.id.row_icon);

			TextView title = (TextView) convertView
					.findViewById(R.id.row_title);

			title.setText(getItem(position).title);
			// A selected item gets the navigation color and the highlighted icon; an unselected
			// one gets the plain icon.
			if (getItem(position).isSelected) {
				//Set highlighted isSelected
				title.setTextColor(mContext.getResources().getColor(R.color.navigation));
				icon.setImageResource(getItem(position).iconResHighlighted);
			} else {
				icon.setImageResource(getItem(position).iconRes);
			}

			return convertView;
		}
	}

	@Override
	public void onPause() {
		// The logger comes from mainActivityInstance, so this depends on that field having been
		// set by the constructor or in onActivityCreated. Pending logs are submitted on any
		// network before the superclass pause runs.
		mLogger = InstrumentationLogger.getInstance(mainActivityInstance);
		mLogger.SubmitPendingLogs(SendingCondition.AnyNetwork);
		super.onPause();
	}
}
