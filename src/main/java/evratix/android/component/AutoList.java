/*
 * Drives the autocomplete drop-down under the top bar: the constructor builds a fixed pool of
 * AUTO_SIZE item rows once, and refreshAutoList refills them from the sorted English dictionary
 * map each time it is called with the current input. refreshStrs collects up to AUTO_SIZE
 * consecutive keys, starting at the first key at or after the input in map order. Each row that
 * passes the prefix check shows the matched part, the rest of the word and an explanation built by
 * getExpStr. A row click sends the word at that row's index to the TopBar for searching, hides the
 * keyboard and logs an event.
 */
package evratix.android.component;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import zendezo.android.instrumentation.InstrumentEvents;
import zendezo.android.instrumentation.InstrumentationLogger;
import zendezo.android.instrumentation.SendingType;

import evratix.android.activity.MainActivity;
import evratix.android.activity.R;
import evratix.android.dataMng.LocalDictionary;
import evratix.android.parser.LocParser;
import valnevia.android.query.schema.LOC;

import java.util.ArrayList;
import java.util.HashMap;

public class AutoList {
	
	// 自动匹配列表的构件
	MainActivity host = null;
	TopBar parent = null;
	LinearLayout autoListFrame = null;//item的父框
	LinearLayout autoWholeFrame = null;//整个自动列表框框
	/**
	 * Candidate words for the rows, index-aligned with frameList and the view lists; row clicks
	 * read it at click time, so a click always uses the words from the latest refresh.
	 */
	ArrayList<String> autoStrs = null;
	ArrayList<String> expStrs = null;
	ScrollView scrollView = null;
	final int AUTO_SIZE = 15;//当前版本，显示AUTO_SIZE个单词
	ArrayList<LinearLayout> frameList = null;//item的列表
	ArrayList<TextView> wordViews_part1 = null;//item的单词第一部分（与主字符串相匹配的）
	ArrayList<TextView> wordViews_part2 = null;//item的单词第二部分（不匹配的）
	ArrayList<TextView> expViews = null;//item的解释
	
	/**
	 * 埋点日志
	 */
	private InstrumentationLogger mlogger = null;
	
	// 构造函数
	public AutoList(MainActivity h, TopBar p){
		host = h;
		parent = p;
		autoWholeFrame = (LinearLayout) host.findViewById(R.id.main_autoWholeFrame);
		autoListFrame = (LinearLayout) host.findViewById(R.id.main_autoListFrame);
		scrollView = (ScrollView) host.findViewById(R.id.main_autoScrollView);
		
		autoListFrame.setFocusableInTouchMode(true);//getFocus
		autoStrs = new ArrayList<String>();
		expStrs = new ArrayList<String>();
		frameList = new ArrayList<LinearLayout>();
		wordViews_part1 = new ArrayList<TextView>();
		wordViews_part2 = new ArrayList<TextView>();
		expViews = new ArrayList<TextView>();
		//获取日志的类
		mlogger = InstrumentationLogger.getInstance(h);
		
		// 插入AUTO_SIZE个列表项
		LinearLayout tempView;
		TextView tempText1_part1;
		TextView tempText1_part2;
		TextView tempText2;
		for(int i=0; i<AUTO_SIZE ; i++){
			// Copied into a final local so each click listener captures its own row index rather
			// than the loop variable.
			final int staticINT = i;
			// 初始化view
			tempView= (LinearLayout) MainActivity.value.mInflater.inflate(R.layout.auto_item, null);
			tempText1_part1 = (TextView) tempView.findViewById(R.id.auto_word_part1);
			tempText1_part2 = (TextView) tempView.findViewById(R.id.auto_word_part2);
			tempText2 = (TextView) tempView.findViewById(R.id.auto_exp);
			tempView.setClickable(true);
			tempView.setOnClickListener(
					new View.OnClickListener() {
						public void onClick(View v) {
							parent.searchByClick(autoStrs.get(staticINT));
							MainActivity.value.imm.hideSoftInputFromWindow(v.getWindowToken(), 0);//隐藏输入法
							//点击列表记录打点
							HashMap<String, String> dataMap = new HashMap<String, String>();
			     			dataMap.put("T", InstrumentEvents.CIClick);
			     		    dataMap.put("Client", InstrumentEvents.CurrentClient);
			     		    dataMap.put("name", "autoCompletion");
			     		    dataMap.put("class", "App");		    
			     		    mlogger.log(SendingType.Immediate, dataMap, InstrumentEvents.GeneralEventName);
						}
					});
			
			// 将view和相关的list补充
			autoListFrame.addView(tempView);
			frameList.add(tempView);
			wordViews_part1.add(tempText1_part1);
			wordViews_part2.add(tempText1_part2);
			expViews.add(tempText2);
		}
		
	}
	
	/**
	 * 显示自动补齐列表
	 * 若当前不在英文状态下，一切工作都是无效的
	 * 若当前字符串长度大于某一词条的长度，则该词条无效，本次刷新到此结束
	 * 与查询的字符串前缀相符的词条才显示
	 * 类变量autoStrs存放了当前页面中的字符串
	 * str 当前输入的字符串
	 */
	public void refreshAutoList(String str){
		
		//先让所有列表隐藏
		for(LinearLayout temp : frameList){
			// Every row starts hidden on each refresh; only rows whose word passes the prefix
			// check below are made visible again, so rows from an earlier input do not linger.
			temp.setVisibility(View.GONE);
		}
		
		//若不处在英文状态，不显示内容
		if(parent.getCurState() != 2){
			return;
		}
		if(!MainActivity.isEngOver){
			return;
		}
		
		refreshStrs(str);
		
		// 显示AUTO_SIZE个中间部分
		String temp;
		String middleStr;
		String backStr;
		for(int i=0; i<AUTO_SIZE ; i++){
			
			try{
				// 解释的设置
				expViews.get(i).setText(getExpStr(LocalDictionary.engMap.get(autoStrs.get(i))));
				// 若当前的单词长度不够，则不进行任何刷新
				temp = autoStrs.get(i);
				// A key shorter than the input cannot have it as a prefix; returning here also
				// leaves every later row hidden.
				if(str.length() > temp.length()){
					return;
				}
				else{
					middleStr = temp.substring(0, str.length());
					// Case-insensitive match: for input "ap" and key "Apple", the row shows "Ap"
					// followed by "ple".
					if(middleStr.equalsIgnoreCase(str)){
						backStr = temp.substring(str.length(), temp.length());
						
						wordViews_part1.get(i).setText(middleStr);
						wordViews_part2.get(i).setText(backStr);
						
						frameList.get(i).setVisibility(View.VISIBLE);
					}
					else{	// 不显示
						
						// Rows that do not match get text but stay hidden from the reset at the
						// top of the method.
						wordViews_part1.get(i).setText("");
						wordViews_part2.get(i).setText(temp);
					}
				}
			}
			catch(IndexOutOfBoundsException e){
				continue;
			}
		}
	}
	
	/**
	 * 生成展开的string字符串
	 */
	public static String getExpStr(String src){
		String ret = "";
		LOC loc = LocParser.getLoc(src);
		
		
		// The sens list holds alternating label and text entries, read two at a time. For [n,
		// apple, v, eat]: i=0 gives "(n)apple", and since 1 is not the last index 3, "; " follows;
		// i=2 adds "(v)eat" with no separator, giving "(n)apple; (v)eat".
		for	(int i = 0 ; i < loc.getSens().size(); i+=2){
			
			ret = ret +
					"("+loc.getSens().get(i)+")"+
					loc.getSens().get(i+1);
			
			// 若不是最后的一项，则加上分号
			if(i+1 != loc.getSens().size()-1){
				ret += "; ";
			}
		}
		
		return ret;
	}
	
	/**
	 * 按照当前字符串刷新的最新的字符串
	 */
	private void refreshStrs(String str){
		if(LocalDictionary.engMap == null){
			return;
		}
		if(!MainActivity.isEngOver){
			return;
		}
		// ceilingKey returns the smallest key at or after the input in the map's ordering; a null
		// result means no key qualifies.
		String tempStr = (String) LocalDictionary.engMap.ceilingKey(str);	// 原子的索引
		Object tempKey = tempStr;
		// Cleared before the null check, so an input past the last key leaves no old words behind.
		autoStrs.clear();
		
		if(tempStr == null){
			return;
		}
		else{
			int i = 0;
			// Walks consecutive keys in map order until AUTO_SIZE keys are taken or no key remains.
			while(i<AUTO_SIZE && tempKey != null){
				autoStrs.add(tempKey.toString());
				tempKey= (String) LocalDictionary.engMap.higherKey(tempKey.toString());	// 原子的索引
				i++;
			}
		}
	}
	
	
	
	//隐藏列表
	public void hideList(){
		autoWholeFrame.setVisibility(View.GONE);
	}

	public void scrollToTop(){
		scrollView.smoothScrollTo(0, 0);
	}
	
	//显示列表
	public void showList(){
		autoWholeFrame.setVisibility(View.VISIBLE);
	}
	
	//获取列表的显示
	public int getListVisibility(){
		return autoWholeFrame.getVisibility();
	}
}
