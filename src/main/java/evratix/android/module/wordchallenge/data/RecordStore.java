/*
 * Keeps two histories of challenge results, user records and oe records, each backed by its own
 * file in the app's files directory. The constructor loads both files. Each add method inserts the
 * newest record first and rewrites that history's file. getBestScore and getBestOeScore scan one
 * history for the highest score in a pool, and getMotivation picks a message for a score. The
 * record lists are returned directly, so callers share the same lists.
 */
package evratix.android.module.wordchallenge.data;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class RecordStore {
	private ArrayList<ChallengeHistoryItem> userRecords = new ArrayList<ChallengeHistoryItem>();
	private ArrayList<ChallengeHistoryItem> oeRecords = new ArrayList<ChallengeHistoryItem>();
	
	private Context context = null;
	
	private String userFileName = "user.record";
	private String oeFileName = "oeuser.record";
	
	public RecordStore(Context context){
		this.context = context;
		this.loadFile(this.userFileName, this.userRecords);
		this.loadFile(this.oeFileName, this.oeRecords);
	}
	
	public void addOeRecord(ChallengeHistoryItem newOne){
		// Inserting at index 0 keeps the list newest first, which decides which records saveFile
		// keeps.
		oeRecords.add(0, newOne);
		
		Thread worker = new Thread(){
			public void run() {
				RecordStore.this.saveFile(RecordStore.this.oeFileName, RecordStore.this.oeRecords);
			};
		};
		// run() is called directly, so the save runs on the calling thread and the file is written
		// before this method returns.
		worker.run();
	}
	public void addUserRecord(ChallengeHistoryItem newOne){
		userRecords.add(0, newOne);
		
		Thread worker = new Thread() {
			public void run() {
				RecordStore.this.saveFile(RecordStore.this.userFileName, RecordStore.this.userRecords);
			}
		};
		worker.run();
	}
	
	/**
	 * Lines are read in file order and appended, so a newest-first file loads newest first.
	 */
	private void loadFile(String fileName, ArrayList<ChallengeHistoryItem> records){
		File file = new File(context.getFilesDir(), fileName);
		if (!file.exists())
			return;
		
		String path = file.getAbsolutePath();
		
		FileInputStream is;
		try {
			is = new FileInputStream(path);
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			
			String line = new String();
			while ((line = br.readLine()) != null) {
				// Each line needs pool name, date, total and score separated by tabs. A short line
				// or a non-numeric count throws, and the catch ends loading but keeps the records
				// already read.
				String[] contents = line.split("\t");
				records.add(new ChallengeHistoryItem(contents[0], contents[1], Integer.valueOf(contents[2]), Integer.valueOf(contents[3])));
			}
		} catch (IOException e) {
			return;
		} catch (Exception e) {
			return;
		}
	}
	private void saveFile(String fileName, ArrayList<ChallengeHistoryItem> records){
		File file = new File(context.getFilesDir(), fileName);
		
		try {
			StringBuilder sb = new StringBuilder();
			int counter = 0;
			for (ChallengeHistoryItem chi : records) {
				// counter is compared before it is incremented, so records pass at counts 0
				// through 10: at most 11 are saved, the newest ones.
				if(counter++ > 10){ // 限制保存的记录数
					break;
				}
				
				sb.append(chi.poolName+"\t"+chi.date+"\t"+chi.total+"\t"+chi.score+"\r\n");
			}
			
			// 写文件
			FileWriter writer = new FileWriter(file.getAbsolutePath());
			writer.write(sb.toString());
			writer.close();
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public int getBestScore(String poolName){
		// Starting at zero means a pool with no records, or with only zero or negative scores,
		// reports 0.
		int score = 0;
		for (ChallengeHistoryItem chi : userRecords) {
			if(chi.poolName.equals(poolName)){
				if(chi.score > score)
					score = chi.score;
			}
		}
		
		return score;
	}
	public int getBestOeScore(String poolName){
		int score = 0;
		for (ChallengeHistoryItem chi : oeRecords) {
			if(chi.poolName.equals(poolName)){
				if(chi.score > score)
					score = chi.score;
			}
		}
		
		return score;
	}
	
	public ArrayList<ChallengeHistoryItem> getUserRecords(){
		return this.userRecords;
	}
	public ArrayList<ChallengeHistoryItem> getOeRecords(){
		return this.oeRecords;
	}
	
	/**
	 * The score is checked against ascending bands, and the first upper bound it falls below picks
	 * the message. A score of 0 has its own message, 12 lands in the under-15 band, and 95 or more
	 * gets the last message.
	 */
	public String getMotivation(int score){
		if(score == 0)
			return "在该类别中还没有成绩，快来挑战吧！";
		else if(score < 5)
			return "单词是横渡英文世界的航船。";
		else if(score < 10)
			return "天天努力不放弃，今天一定会比昨天好。";
		else if(score < 15)
			return "别让单词打败你！努力才能体会到成功的喜悦！";
		else if(score < 20)
			return "单词之路漫漫，坚持才是好汉！相信你！You can make it!";
		else if(score < 25)
			return "你的努力，咱们都知道。坚持不懈，不愁不进步。";
		else if(score < 30)
			return "英语有路勤为径，单词无涯苦作舟。再加一把油！";
		else if(score < 35)
			return "举头望明月，低头背单词 ；天天来挑战，金榜题名时。";
		else if(score < 40)
			return "背单词的大道上荆棘丛生，常人望而却步，我去孤独求索。";
		else if(score < 50)
			return "行百里者半九十，都已经到这里了，要坚持啊少年！";
		else if(score < 60)
			return "展现自己价值的最好方法就是去挑战背单词，哈哈！";
		else if(score < 65)
			return "只有每天战斗不惜的人，才能享受背单词的快乐。";
		else if(score < 70)
			return "元芳是靠不住的，关键时刻还得靠自己。";
		else if(score < 80)
			return "士别三日当乱目相看，再挑战一次试试吧！";
		else if(score < 85)
			return "让我今天再给大家树立个新的标杆吧！";
		else if(score < 90)
			return "大人！我对您的景仰有如长江之水绵绵不绝，又如黄河泛滥一发不可收拾也！威武！";
		else if(score < 95)
			return "文无第一，武无第二；逆水行舟，不进则退。今天的第一不能成为明天的第二啊！";
		else
			return "别躺在过去的功劳上睡大觉哦，别人都要追上来啦。再show把好成绩！";
	}
}
