/*
 * Holds the list of question pools and caches it in pool.pool in the app's files directory, with
 * the save date as the first line. The constructor loads the cache, and SaveToCache replaces the
 * file with today's date and every pool.
 */
package evratix.android.wordchallenge.data;

import android.content.Context;

import evratix.android.utility.TimeUtility;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class QuestionPools {

	public ArrayList<QuestionPool> mPoolList=null;
	// 用户cache最后更新的日期
	public String Today="";
	private Context mContext=null;
	private String mPoolName ="pool";	//  pool name

	public String getQuestionPoolAlias(String name)
	{
		// Returns the alias of the first pool whose name matches, or an empty string when none
		// does.
		for (QuestionPool child : mPoolList) {
			if (child.Name.equals(name)) {
				return child.Alias;
			}
		}
		return "";
	}
	public QuestionPools(Context context) {
		mPoolList = new ArrayList<QuestionPool>();
		mContext = context;
		
		LoadFromCache();
	}

	// 只在构造时调用，从缓存文件加载题库
	private void LoadFromCache() {
		File file = new File(mContext.getFilesDir(), mPoolName+".pool");
		
		if (file.exists()) {

			String path = file.getAbsolutePath();

			try {
				FileInputStream is = new FileInputStream(path);
				BufferedReader buf = new BufferedReader(new InputStreamReader(
						is));
				String readString = new String();
				// The first line is the save date, and an empty file leaves Today null.
				Today=buf.readLine();
				while ((readString = buf.readLine()) != null) {
					QuestionPool p = new QuestionPool();
					if(readString.indexOf("\t") != -1 ) {
						// The -1 limit keeps trailing empty fields, so "a\tb\t" yields three
						// fields with an empty type. A line with only one tab yields two, and
						// reading tp[2] throws, which ends loading with the earlier pools kept.
						String[]  	tp = readString.split("\t", -1);
						p.Name = tp[0];
						p.Alias = tp[1];
						p.QPType = tp[2];
					} else {
						p.Name = readString;
					}
					mPoolList.add(p);
				}
			} catch (IOException e) {
			}catch( IndexOutOfBoundsException e){;}
			
		}
	}

	public void SaveToCache() {

		File file = new File(mContext.getFilesDir(), mPoolName+".pool");
		try {
			StringBuilder sb = new StringBuilder();
			// 首行写入当前日期
			sb.append(TimeUtility.getCurDateStr());
			sb.append("\r\n");
			for (QuestionPool child : mPoolList) {
				sb.append(child.Name+"\t"+child.Alias+"\t"+ child.QPType+"\r\n");
			}
			FileWriter fw = new FileWriter(file.getAbsolutePath());
			fw.write(sb.toString());
			fw.close();
		} catch (FileNotFoundException e) {

			e.printStackTrace();
		} catch (IOException e) {

			e.printStackTrace();
		}
	};
}
