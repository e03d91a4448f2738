/*
 * Keeps the player's past round records, newest first, in memory and mirrored in a tab-separated
 * file in app-private storage. The constructor loads the file, and addRecord inserts at the front
 * and then rewrites the file. getMaxRank scans the records of one level, and getRankText maps a
 * rank to a message band. getRecordList hands out the live internal list, so callers' changes
 * affect what is saved next.
 */
package valnevia.android.wordchallenge.data;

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
	private ArrayList<Record> mRecordList = new ArrayList<Record>();
	private Context mContext = null;
	private String fileName = "user.record";

	public PlayHistory(Context context) {
		this.mContext = context;
		LoadRecordList();
	}

	public void addRecord(Record record) {
		// Index 0 keeps the list newest first, which matters because saving writes only the first
		// records.
		this.mRecordList.add(0, record);

		new Thread() {

			@Override
			public void run() {
				SaveRecordList();
			}
		}.run();

	}

	/**
	 * Each line holds level, time text, elapsed time and rank separated by tabs; a line with too
	 * few fields or a non-integer number throws, which the catch below turns into an early stop
	 * that keeps the records read so far. A missing file leaves the list empty.
	 */
	private void LoadRecordList() {

		File file = new File(this.mContext.getFilesDir(), this.fileName);
		if (file.exists()) {
			String path = file.getAbsolutePath();

			FileInputStream tmpstream;
			BufferedReader buf;
			String readString;
			try {
				tmpstream = new FileInputStream(path);

				buf = new BufferedReader(new InputStreamReader(tmpstream));

				readString = new String();
				while ((readString = buf.readLine()) != null) {
					String[] strs = readString.split("\t");
					this.mRecordList.add(new Record(strs[0], strs[1],
							Integer.valueOf(strs[2]), Integer.valueOf(strs[3])));
				}
			} catch (IOException ex) {
			} catch (Exception ex) {
			}
		}
	}

	private void SaveRecordList() {
		File file = new File(this.mContext.getFilesDir(), this.fileName);

		FileWriter fleWrt;
		try {
			StringBuilder sb = new StringBuilder();
			int counter = 0;
			for (Record record : this.mRecordList) {
				// The counter is tested before it is incremented, so values 0 through 10 pass and
				// at most the 11 newest records are written; older ones are dropped from the file.
				if (counter++ > 10)
					break;
				sb.append(record.Level + "\t" + record.TimeStr + "\t"
						+ record.ElipsedTime + "\t" + record.Rank + "\r\n");
			}
			// FileWriter replaces the whole file on each save rather than appending.
			fleWrt = new FileWriter(file.getAbsolutePath());
			fleWrt.write(sb.toString());
			fleWrt.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns 0 when no record has this level, which getRankText treats as having no score yet.
	 */
	public int getMaxRank(String level) {
		int rank = 0;
		
		for( Record record : this.mRecordList ){
			if( ( record.Level.equals(level)) && (record.Rank>rank) )
				rank=record.Rank;
			
		}
		return rank;
	}
	
	/**
	 * Bands are tested in ascending order and the first bound above the rank wins: rank 12 fails
	 * the under-5 and under-10 tests and gets the under-15 message, while 95 and above get the
	 * last one.
	 */
	public String getRankText(int rank){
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
	}

	public ArrayList<Record> getRecordList() {
		return this.mRecordList;
	}

}
