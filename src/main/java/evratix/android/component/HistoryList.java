/*
 * Keeps the search history, newest first, as a list of strings mirrored by a column of inflated
 * rows, and stores it as one word per line in a file on external storage. The constructor's order
 * matters: initFile creates the directory and file, initHisStrs reads it, firstGetMax picks the
 * size limit from the settings file, and initViews then trims the list to that limit and builds
 * one row per entry. addWord updates the list and may add a row, but row text is only written by
 * showList, which also rebuilds the rows when the limit setting has changed. saveHistory writes
 * the list back.
 */
package evratix.android.component;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import zendezo.android.instrumentation.InstrumentEvents;
import zendezo.android.instrumentation.InstrumentationLogger;
import zendezo.android.instrumentation.SendingType;

import evratix.android.activity.MainActivity;
import evratix.android.activity.R;
import evratix.android.activity.SettingActivity;
import evratix.android.dataMng.LocalDictionary;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class HistoryList {
	
	/**
	 * Current history limit taken from hisNums; initViews trims to it and addWord evicts against
	 * it.
	 */
	private int MAX;
	private File dir; 
	private File myFile;
	
	// 布局用变量
	private MainActivity host = null;
	private TopBar parent = null;
	private LinearLayout hisListFrame = null;
	private LinearLayout hisWholeFrame = null;
	ScrollView scrollView = null;
	
	private ArrayList<String> hisStrs = null;
	private int[] hisNums = null;
	
	private LayoutInflater mInflater = null;
	ArrayList<TextView> wordViews = null;
	ArrayList<TextView> expViews = null;
	
	/**
	 * 埋点日志
	 */
	private InstrumentationLogger mlogger = null;
	
	
	// 构造方法
	public HistoryList(MainActivity h, TopBar p){
		host = h;
		parent = p;
		hisListFrame = (LinearLayout) host.findViewById(R.id.main_hisListFrame);
		hisWholeFrame = (LinearLayout) host.findViewById(R.id.main_hisWholeFrame);
		scrollView = (ScrollView) host.findViewById(R.id.main_hisScrollView);
		hisListFrame.setFocusableInTouchMode(true);//getFocus
		//获取日志类
		mlogger = InstrumentationLogger.getInstance(h);
		
		// The three allowed limits; the settings value on the third line of set.dat, and the one
		// returned by getSettingValue(2), is used as an index into this array.
		hisNums = new int[3];
		hisNums[0] = 100;
		hisNums[1] = 300;
		hisNums[2] = 500;
		
		initFile();
		initHisStrs();
		firstGetMax();
		initViews();
	}
	
	private void firstGetMax(){
		File setDir = new File("/mnt/sdcard/valnevia");
		File setFile = new File("/mnt/sdcard/valnevia/set.dat");
		
		// Without the settings directory and file, the smallest limit, 100, is used.
		if(setDir.exists() && setFile.exists()){
			
		}
		else{
			MAX = hisNums[0];
			return;
		}
		
		BufferedReader reader;
		
		try {
			reader = new BufferedReader(new FileReader(setFile));
			String tempStr = null;
			int line = 0;
			while((tempStr = reader.readLine()) != null){
				switch(line){
				// Only the third line (index 2) is used; its integer selects the limit, so "1"
				// gives hisNums[1] = 300.
				case 2:
					MAX = hisNums[Integer.parseInt(tempStr)];
					break;
				default:
					break;
				}
				line++;
			}
			reader.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 初始化view，根据hisStrs中的字符串插入列表项
	 */
	private void initViews(){
		// 清空
		hisListFrame.removeAllViews();
		//查看是不是超过MAX
		while(hisStrs.size()>MAX){
			// Entries past MAX are removed from the end, which holds the oldest words because new
			// words are inserted at index 0.
			hisStrs.remove(hisStrs.size()-1);
		}
		// 添加元素
		mInflater = LayoutInflater.from(host);
		// The view lists are recreated so that their indices line up with hisStrs from position 0.
		wordViews = new ArrayList<TextView>();
		expViews = new ArrayList<TextView>();
		int itemNum;
		// After the trim above, the size is at most MAX, so itemNum equals the list size.
		if(hisStrs.size() > MAX){
			itemNum = MAX;
		}
		else{
			itemNum = hisStrs.size();
		}
		for(int i=0 ; i < itemNum ; i++){
			insertView(i);
		}
		
	}
	
	private void insertView(final int index){
		LinearLayout tempView;
		TextView tempText1;
		TextView tempText2;
		// Rows are created without text; showList fills in the word and explanation by index.
		tempView= (LinearLayout) mInflater.inflate(R.layout.history_item, null);
		tempText1 = (TextView) tempView.findViewById(R.id.history_item_word);
		tempText2 = (TextView) tempView.findViewById(R.id.history_item_exp);
		tempView.setClickable(true);
		tempView.setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						//点击列表记录打点
						if(index<hisStrs.size()){
							parent.searchByClick(hisStrs.get(index));
							MainActivity.value.imm.hideSoftInputFromWindow(v.getWindowToken(), 0);//隐藏输入法
						}
						HashMap<String, String> dataMap = new HashMap<String, String>();
		     			dataMap.put("T", InstrumentEvents.CIClick);
		     		    dataMap.put("Client", InstrumentEvents.CurrentClient);
		     		    dataMap.put("name", "history");
		     		    dataMap.put("class", "App");		    
		     		    mlogger.log(SendingType.Immediate, dataMap, InstrumentEvents.GeneralEventName);
					}
				});
		
		hisListFrame.addView(tempView);
		wordViews.add(tempText1);
		expViews.add(tempText2);
	}
	
	public void addWord(String word){
		
		// A case-insensitive duplicate is removed first, so searching a word again moves it to the
		// front instead of listing it twice.
		for(int i=0 ; i < hisStrs.size() ; i++){
			if(word.equalsIgnoreCase(hisStrs.get(i))){
				hisStrs.remove(i);
				break;
			}
		}
		
		// 若到达最大，则删除最后一项
		if(hisStrs.size() == MAX){
			hisStrs.remove(MAX-1);
		}
		hisStrs.add(0, word);
		// A row is added only when entries outnumber rows, which keeps at least one row per entry
		// for showList's index-based fill.
		if(hisStrs.size() > wordViews.size()){
			insertView(hisStrs.size() - 1);
		}
	}
	
	private void initHisStrs(){
		
		hisStrs = new ArrayList<String>();
		
		FileReader read;
		try {
			// A missing file is caught and leaves the list empty; initFile runs first to create
			// the file.
			read = new FileReader(myFile);
			BufferedReader reader = new BufferedReader(read);
			String tempStr;
			while((tempStr =reader.readLine()) != null){
				hisStrs.add(tempStr);
			}
			reader.close();
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void saveHistory(){
		try {
			// FileWriter without append replaces the file, so it holds the current list in order,
			// newest first, which initHisStrs reads back the same way.
			BufferedWriter writer = new BufferedWriter(new FileWriter(myFile));
			for(String s : hisStrs){
				writer.write(s+"\n");
			}
			writer.flush();
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private void initFile(){
		
		dir = new File("/mnt/sdcard/valnevia");
		if(!dir.exists()){
			dir.mkdirs();
		}
		
		myFile = new File("/mnt/sdcard/valnevia/his.dat");
		if(!myFile.exists()){
			try {
				myFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	//滑动到头
	public void scrollToTop(){
		scrollView.smoothScrollTo(0, 0);
	}
	
	//隐藏历史列表
	public void hideList(){
		hisWholeFrame.setVisibility(View.GONE);
	}
	
	//删除数据
	public void deleteData(){
		hisStrs.clear();
		// Rebuilding the views removes every row; the file keeps the old words until saveHistory
		// is called.
		initViews();
	}
	
	// 显示历史列表
	public void showList(){
		//在重新展示前看看最大值是不是改变了
		int setValue = SettingActivity.getSettingValue(2);
		if(MAX != hisNums[setValue]){
			MAX = hisNums[setValue];
			initViews();
		}
		//重新刷新展示
		hisWholeFrame.setVisibility(View.VISIBLE);
		// Relies on wordViews and expViews having at least hisStrs.size() entries, which initViews
		// and addWord maintain.
		for(int i=0 ; i<hisStrs.size() ; i++){
			wordViews.get(i).setText(hisStrs.get(i));
			// Words not found in the dictionary get an empty explanation, so a row does not keep
			// text from an earlier word.
			if(LocalDictionary.engMap.containsKey(hisStrs.get(i))){
				String src = LocalDictionary.engMap.get(hisStrs.get(i));
				expViews.get(i).setText(AutoList.getExpStr(src));
			}
			else{
				expViews.get(i).setText("");
			}
		}
	}
	
	//获取列表的显示
	public int getListVisibility(){
		return hisWholeFrame.getVisibility();
	}
}
