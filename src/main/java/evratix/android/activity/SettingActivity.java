/*
 * Shows a settings screen with four single-choice groups (online lookup, language, history size,
 * font size) and buttons to clear history, clear the cache and check for updates. The chosen
 * option indexes live in a static int array. initSettingValues loads it from a text file holding
 * one value per line, in onCreate and onResume, and saveSettingValues writes it back in onPause.
 * Other code reads the values through getSettingValue. The inner SetLayout builds each group's
 * rows with labels picked by the language value at index 1, and changing the language rebuilds the
 * whole screen and raises the static refresh flags.
 */
package evratix.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import evratix.android.personalization.update.UpdateHelper;

import evratix.android.component.TopBar;
import valnevia.android.dataMng.DataCache;
import valnevia.android.util.Const;
import valnevia.android.util.DictUtil;
import valnevia.android.util.ExtraSettingUtil;
import valnevia.android.util.HomeUtil;
import valnevia.android.util.UIString;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

public class SettingActivity extends Activity {
	// 在此处定义自己的组件变量
	private LinearLayout settingFrame = null;
	/**
	 * The four groups hold setting indexes 0 to 3 in this order, matching the positions in
	 * setting_values and in the file.
	 */
	private SetLayout webFrame, languageFrame, historyFrame, fontFrame;
	private TextView dataTitle, deleteHisBtn, clearCatheBtn;
	private TextView checkUpdateBtn;
	// 菜单项
	private MenuItem settingMenuItem;
	private MenuItem aboutMenuItem;
	private MenuItem exitMenuItem;
	// 设置项变量
	private static int[] setting_values = null;
	/**
	 * Set to true only when the language group is changed, so other screens can tell their text
	 * must be redrawn; this class never sets them back to false.
	 */
	public static boolean homeRefresh = false;
	public static boolean resultRefresh = false;
	public static boolean topBarRefresh = false;
	public static boolean aboutRefresh = false;
	/**
	 * Holds four integer lines in the order web, language, history, font.
	 */
	private File myFile; // 设置ini文件

	private File dir; // 设置文件所在的目录

	// 额外设置
	private ExtraSettingUtil extraSettings = null;

	/**
	 * Every group starts at its first option except font size, whose value 1 selects the middle
	 * size.
	 */
	private final String SET_DEFAULT = "0\n0\n0\n1\n"; // 默认设置值

	/**
	 * Each label table is indexed first by the language value (0 for Chinese, 1 for English) and
	 * then by the option index stored in setting_values.
	 */
	private final String SET_WEB[][] = { { "仅在Wi-Fi环境下自动联网查询", "总是自动联网查询",
			"手动控制联网查询" }, { "Automatic on Wi-Fi", "Automatic", "Manual Only" } };

	private final String SET_LANGUAGE[][] = { { "简体中文", "English" },
			{ "简体中文", "English" } };
	/**
	 * History labels are the same in both languages, but both rows are still needed because the
	 * table is indexed by language.
	 */
	private final String SET_HISTORY[][] = { { "100", "300", "500" },
			{ "100", "300", "500" } };
	private final String SET_FONTSIZE[][] = { { "小", "中", "大" },
			{ "Small", "Middle", "Big" } };

	// 上下文件环境变量，提供系统相关的资源
	private Context mContext = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mContext = this;
		setContentView(R.layout.activity_setting);
		// 初始化设置项，由于布局的加载与语言项有关，所以初始化与布局分开进行
		initSettingValues();
		initView();
		// Created after the view, but it is only used by CheckUpdate from a button tap, so it
		// exists before it is needed.
		extraSettings = new ExtraSettingUtil(this);
	}

	/**
	 * Runs in onCreate and again when the language changes. On the second run it removes the old
	 * groups and rebuilds them with new labels. The data buttons are looked up and wired only
	 * once, guarded by dataTitle being null, but relabelled on every run.
	 */
	private void initView() {
		// 设置项加载到主界面
		if (settingFrame == null) {
			settingFrame = (LinearLayout) findViewById(R.id.setting_frame);
		} else {
			settingFrame.removeAllViews();
		}
		String title = UIString.getUIString(UIString.StrIndex.Online_Def);
		webFrame = new SetLayout(this, title, SET_WEB, 0);
		title = UIString.getUIString(UIString.StrIndex.Language);
		languageFrame = new SetLayout(this, title, SET_LANGUAGE, 1);
		title = UIString.getUIString(UIString.StrIndex.History);
		historyFrame = new SetLayout(this, title, SET_HISTORY, 2);
		title = UIString.getUIString(UIString.StrIndex.Font_Size);
		fontFrame = new SetLayout(this, title, SET_FONTSIZE, 3);
		// 添加项目到LinearLayout
		settingFrame.addView(webFrame);
		settingFrame.addView(languageFrame);
		settingFrame.addView(historyFrame);
		settingFrame.addView(fontFrame);
		// 清除数据设置
		if (null == dataTitle) {
			dataTitle = (TextView) findViewById(R.id.setting_dataTitle);
			deleteHisBtn = (TextView) findViewById(R.id.setting_clearHistory);
			clearCatheBtn = (TextView) findViewById(R.id.setting_clearCathe);
			checkUpdateBtn = (TextView) findViewById(R.id.setting_checkUpdate);
			checkUpdateBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// With no network it shows the error toast in the current language by indexing
					// uiStrs directly with the language setting value.
					if (DictUtil.getNetworkType(mContext) == Const.Web_State.NO_NET) {
						int LanguageSetValue = SettingActivity
								.getSettingValue(1);
						String temp = UIString.uiStrs[LanguageSetValue][UIString.StrIndex.Web_Err];
						Toast.makeText(mContext, temp, Toast.LENGTH_LONG)
								.show();
					} else {
						CheckUpdate();
					}

				}
			});
			deleteHisBtn.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							SettingActivity.this);
					builder.setIcon(R.drawable.icon);
					builder.setTitle(UIString.getUIString(UIString.StrIndex.Ask_Clear_His));
					builder.setNegativeButton(UIString.getUIString(UIString.StrIndex.Clear),
							new DialogInterface.OnClickListener() {
								// Clearing is delegated to the parent MainActivity's top bar; the
								// Clear action sits on the negative button and Cancel on the
								// positive one.
								public void onClick(DialogInterface dialog,
										int whichButton) {
									((MainActivity) getParent()).topBar
											.clearHistoryData();
								}
							});
					builder.setPositiveButton(UIString.getUIString(UIString.StrIndex.Cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.cancel();
								}
							});
					builder.show();
				}
			});
			clearCatheBtn.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							SettingActivity.this);
					builder.setIcon(R.drawable.icon);
					builder.setTitle(UIString.getUIString(UIString.StrIndex.Ask_Clear_Cathe));
					builder.setNegativeButton(UIString.getUIString(UIString.StrIndex.Clear),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// The same dialog pattern as above, but the Clear action
									// empties DataCache instead of the history.
									DataCache.clearCache();
								}
							});
					builder.setPositiveButton(UIString.getUIString(UIString.StrIndex.Cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.cancel();
								}
							});
					builder.show();
				}
			});
		}
		dataTitle.setText(UIString.getUIString(UIString.StrIndex.Data_Maintenance));
		deleteHisBtn.setText(UIString.getUIString(UIString.StrIndex.Clear_His));
		clearCatheBtn.setText(UIString.getUIString(UIString.StrIndex.Clear_Cache));
		checkUpdateBtn.setText(UIString.getUIString(UIString.StrIndex.CHECKUDPATE));
		// 菜单项标题
		if (settingMenuItem != null) {
			settingMenuItem.setTitle(UIString.getUIString(UIString.StrIndex.Settings));
		}
		if (aboutMenuItem != null) {
			aboutMenuItem.setTitle(UIString.getUIString(UIString.StrIndex.About));
		}
		if (exitMenuItem != null) {
			exitMenuItem.setTitle(UIString.getUIString(UIString.StrIndex.Quit));
		}
	}

	private void initSettingValues() {
		// A new array is made on every call, so entries the file fails to supply stay 0.
		setting_values = new int[4];
		// Fixed external storage path; the directory is created when missing so the file below can
		// be created.
		dir = new File("/mnt/sdcard/valnevia");
		if (dir.exists() == false)
			dir.mkdirs();
		myFile = new File("/mnt/sdcard/valnevia/set.dat");
		// The default values are written only when the file does not exist yet; an existing file
		// is never reset.
		if (myFile.exists() == false) {
			try {
				myFile.createNewFile();
				BufferedWriter myWriter = new BufferedWriter(new FileWriter(
						myFile));
				myWriter.write(SET_DEFAULT);
				myWriter.flush();
				myWriter.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		BufferedReader myReader;
		try {
			myReader = new BufferedReader(new FileReader(myFile));
			for (int i = 0; i < setting_values.length; i++) {
				// readLine returns null at end of file, and parseInt(null) throws
				// NumberFormatException, which is caught below. For example, a file with only two
				// lines leaves history and font at 0.
				int value = Integer.parseInt(myReader.readLine());
				setting_values[i] = value;
			}
			myReader.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void saveSettingValues() {
		BufferedWriter myWriter;
		try {
			// Overwrites the whole file with the four current values, one per line.
			myWriter = new BufferedWriter(new FileWriter(myFile));
			for (int i = 0; i < setting_values.length; i++) {
				myWriter.write(setting_values[i] + "\n");
			}
			myWriter.flush();
			myWriter.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Static so other classes can read settings: 0 is web, 1 is language, 2 is history, 3 is font.
	 * It fails before the first initSettingValues call or with an index outside 0 to 3.
	 */
	public static int getSettingValue(int SET_TYPE) {
		// 输入设置项索引，返回设置值
		return setting_values[SET_TYPE];
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without adding any items.
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rereads the file, which onPause saved, so the array reflects the stored values each time
		// the screen returns.
		initSettingValues();
	}

	@Override
	protected void onPause() {
		super.onPause();
		saveSettingValues();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bReturn;
		switch (keyCode) {
		// Back is consumed here. It goes to the result page when TopBar.lastState is 1 and to the
		// home page otherwise.
		case KeyEvent.KEYCODE_BACK:
			bReturn = true;
			// 返回到上一个页面
			if (TopBar.lastState == 1) {
				((MainActivity) getParent()).topBar.changeTab("ResultPage");
				((MainActivity) getParent()).topBar.toResultState();
			} else {
				((MainActivity) getParent()).topBar.changeTab("HomePage");
				((MainActivity) getParent()).topBar.toHomeState();
			}
			break;
		default:
			bReturn = super.onKeyDown(keyCode, event);
		}
		return bReturn;
	}

	/**
	 * 刷新TopBar的内容
	 */
	private void refreshBar() {
		((MainActivity) getParent()).topBar.toSettingState();
	}

	/**
	 * 类SetLayout，由于重复的元素比较多，采用程序初始化，而不是用内容初始化
	 */
	class SetLayout extends LinearLayout {
		/**
		 * Rows of this group in option order, so a row's position equals the option value it sets.
		 */
		ArrayList<RelativeLayout> itemsView = null;

		public SetLayout(Context context, String title, String[][] items,
				final int Set_Part_Index) {
			super(context);
			// 布局中组件顺序：标题，选项
			final SetLayout sl = this;
			itemsView = new ArrayList<RelativeLayout>();
			setOrientation(LinearLayout.VERTICAL);
			addTitleView(title, sl);
			// Labels come from the row for the current language. The loop count is taken from
			// items[0], so every language row must have the same length.
			final int languageSettingValue = setting_values[1];
			for (int i = 0; i < items[0].length; i++) {
				addItemView(items[languageSettingValue][i], Set_Part_Index, i,
						sl, itemsView);
			}
		}

		private void addTitleView(String title, SetLayout sl) {
			TextView titleView = (TextView) MainActivity.value.mInflater
					.inflate(R.layout.setting_title, null);
			titleView.setText(title);
			sl.addView(titleView);
		}

		private void addItemView(String itemName, final int Set_Part_Index,
				final int Set_Item_Index, SetLayout sl,
				final ArrayList<RelativeLayout> tvViews) {
			// 第一项与其余项使用不同的布局
			RelativeLayout itemFrame;
			// The first option uses a different row layout from the rest.
			if (Set_Item_Index == 0) {
				itemFrame = (RelativeLayout) MainActivity.value.mInflater
						.inflate(R.layout.setting_item, null);
			} else {
				itemFrame = (RelativeLayout) MainActivity.value.mInflater
						.inflate(R.layout.setting_item_secondary, null);
			}
			final TextView itemView = (TextView) itemFrame
					.findViewById(R.id.setting_item_text);
			final ImageView right_sign_img = (ImageView) itemFrame
					.findViewById(R.id.settting_item_img);
			// Highlights the row whose index matches the stored choice and shows its marker icon.
			if (Set_Item_Index == setting_values[Set_Part_Index]) {
				itemView.setTextColor(MainActivity.value.Color_setting_selected);
				// 必须显示一个图标
				right_sign_img.setVisibility(View.VISIBLE);
			}
			itemView.setText(itemName);
			tvViews.add(itemFrame);
			itemView.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// Only updates memory; the value reaches the file when onPause calls
					// saveSettingValues.
					setting_values[Set_Part_Index] = Set_Item_Index;

					// A language change makes initView replace all groups, this one included, with
					// relabelled ones. The top bar is switched to its settings state again so it
					// picks up the new language.
					if (Set_Part_Index == 1) {
						initView();
						refreshBar();
						// 注意！修改属于自己的全局静态变量，否则只会显示上一次的内容（即当前内容之前的值）
						aboutRefresh = true;
						topBarRefresh = true;
						resultRefresh = true;
						homeRefresh = true;
					}
					// Recolours the rows of this group, relying on each row layout having its text
					// at child 0 and its icon at child 1. For example, tapping 500 in history
					// stores 2, highlights row 2 and hides the icons on rows 0 and 1.
					for (int i = 0; i < tvViews.size(); i++) {
						if (i == Set_Item_Index) {
							((TextView) ((RelativeLayout) tvViews.get(i))
									.getChildAt(0))
									.setTextColor(MainActivity.value.Color_setting_selected);
							((ImageView) ((RelativeLayout) tvViews.get(i))
									.getChildAt(1))
									.setVisibility(View.VISIBLE);
						} else {
							((TextView) ((RelativeLayout) tvViews.get(i))
									.getChildAt(0))
									.setTextColor(MainActivity.value.Color_word);
							((ImageView) ((RelativeLayout) tvViews.get(i))
									.getChildAt(1))
									.setVisibility(View.GONE);
						}
					}
				}
			});
			sl.addView(itemFrame);
		}
	}

	/**
	 * 记录检查日期并检查更新
	 */
	private void CheckUpdate() {
		// Records today's date as the last check and resets the postpone marker before asking
		// UpdateHelper to check.
		String currentDate = HomeUtil.getCurDate();
		extraSettings.putSettingValue("LastChecked", currentDate);
		extraSettings.putSettingValue("UserPostpone", "na");
		UpdateHelper mUpdateHelper = new UpdateHelper(this, true);
		mUpdateHelper.checkUpdate(true);
	}

}
