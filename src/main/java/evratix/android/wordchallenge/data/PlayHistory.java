/*
 * Keeps two newest-first lists of play records, one for the word challenge and one for
 * pronunciation scoring, each mirrored in its own file in the app's files directory. The
 * constructor reads both files once. Each add inserts at the front and rewrites that list's file
 * with its 11 newest records. getMaxRank and getMaxOERank scan the in-memory lists, and
 * getRankText turns a rank into an encouragement message.
 */
package evratix.android.wordchallenge.data;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class PlayHistory {
	private ArrayList<Record> mRecordList=new ArrayList<Record>();
	private ArrayList<Record> mOERecordList = new ArrayList<Record>();
	private Context mContext = null;
	private String fileName = "user.record";
	private String OEfileName="oeuser.record";
	
	public PlayHistory(Context context) {
		mContext = context;
		loadRecordList(fileName, mRecordList);
		loadRecordList(OEfileName, mOERecordList);
	}
	
	/**
	 *	增加发音评测的历史记录
	 */
	public void addOERecord(Record record){
		mOERecordList.add(0, record);
		new Thread(){
			public void run() {
				saveRecordList(OEfileName, mOERecordList);
			};
		}.run();
	}
	public void addRecord(Record record) {
		mRecordList.add(0, record);
		new Thread() {
			public void run() {
				saveRecordList(fileName, mRecordList);
			};
		}.run();
	}

	/**
	 * Each line holds tab-separated level, time text, elapsed time and rank, in the order
	 * saveRecordList writes them, and readLine drops the \r\n ending. A line with too few fields
	 * or a bad number ends loading, keeping the records already added.
	 */
	private void loadRecordList(String filename,ArrayList<Record> list) {
		File file = new File(mContext.getFilesDir(), filename);
		if (file.exists()) {
			String path = file.getAbsolutePath();
			try {
				FileInputStream is = new FileInputStream(path);
				BufferedReader buf = new BufferedReader(new InputStreamReader(
						is));
				String readString = new String();
				while ((readString = buf.readLine()) != null) {
					String[] strs = readString.split("\t");
					Record record = new Record(strs[0], strs[1], Integer
							.valueOf(strs[2]).intValue(), Integer.valueOf(
							strs[3]).intValue());
					list.add(record);
				}
			} catch (IOException e) {

			} catch (Exception e) {

			}
		}
	};

	private void saveRecordList(String fileName,ArrayList<Record> list) {

		File file = new File(mContext.getFilesDir(), fileName);
		try {
			StringBuilder sb = new StringBuilder();
			int counter = 0;
			for (Record record : list) {
				// counter is tested before it is incremented, so entries 0 to 10 pass: with 15
				// records, the twelfth check sees 11 > 10 and stops after 11 lines.
				if (counter++ > 10) break;	// 只保存最新的前11条记录
				sb.append(record.Level + "\t" + record.TimeStr + "\t"
						+ record.ElipsedTime + "\t" + record.Rank + "\r\n");
			}
			// FileWriter replaces the whole file, so records past the first 11 leave the disk
			// while staying in memory.
			FileWriter fw = new FileWriter(file.getAbsolutePath());
			fw.write(sb.toString());
			fw.close();
		} catch (FileNotFoundException e) {

			e.printStackTrace();
		} catch (IOException e) {

			e.printStackTrace();
		}
	};


	public int getMaxRank(String level) {
		// Starting at 0 means a level with no records yields 0, which getRankText reports as
		// having no score yet.
		int maxRank = 0;
		for (Record record : mRecordList) {
			if (record.Level.equals(level)) {
				if (record.Rank > maxRank) {
					maxRank = record.Rank;
				}
			}
		}
		return maxRank;
	};
	/**
	 *	获取发音评测历史记录中的最高成绩
	 */
	public int getMaxOERank(String level) {
		int maxRank = 0;
		for (Record record : mOERecordList) {
			if (record.Level.equals(level)) {
				if (record.Rank > maxRank) {
					maxRank = record.Rank;
				}
			}
		}
		return maxRank;
	};

	public String getRankText(int rank) {
		// Bands are checked in ascending order, so each message covers a half-open range: rank 12
		// fails <5 and <10, then matches <15, and 95 or more gets the last message.
		if(rank==0)
			return "在该类别中还没有成绩，快来挑战吧！";
		else if(rank<5)
			return "单词是横渡英文世界的航船。";
		else if(rank<10)
			return "天天努力不放弃，今天一定会比昨天好。";
		else if(rank<15)
			return "别让单词打败你！努力才能体会到成功的喜悦！";
		else if(rank<20)
			return "单词之路漫漫，坚持才是好汉！相信你！You can make it!";
		else if(rank<25)
			return "你的努力，咱们都知道。坚持不懈，不愁不进步。";
		else if(rank<30)
			return "英语有路勤为径，单词无涯苦作舟。再加一把油！";
		else if(rank<35)
			return "举头望明月，低头背单词 ；天天来挑战，金榜题名时。";
		else if(rank<40)
			return "背单词的大道上荆棘丛生，常人望而却步，我去孤独求索。";
		else if(rank<50)
			return "行百里者半九十，都已经到这里了，要坚持啊少年！";
		else if(rank<60)
			return "展现自己价值的最好方法就是去挑战背单词，哈哈！";
		else if(rank<65)
			return "只有每天战斗不惜的人，才能享受背单词的快乐。";
		else if(rank<70)
			return "元芳是靠不住的，关键时刻还得靠自己。";
		else if(rank<80)
			return "士别三日当乱目相看，再挑战一次试试吧！";
		else if(rank<85)
			return "让我今天再给大家树立个新的标杆吧！";
		else if(rank<90)
			return "大人！我对您的景仰有如长江之水绵绵不绝，又如黄河泛滥一发不可收拾也！威武！";
		else if(rank<95)
			return "文无第一，武无第二；逆水行舟，不进则退。今天的第一不能成为明天的第二啊！";
		else
			return "别躺在过去的功劳上睡大觉哦，别人都要追上来啦。再show把好成绩！";
	};
	public ArrayList<Record> getRecordList() {
		return mRecordList;
	}
	public ArrayList<Record> getmOERecordList() {
		return mOERecordList;
	}
	
}
