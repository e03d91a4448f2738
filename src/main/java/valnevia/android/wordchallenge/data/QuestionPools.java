/*
 * Keeps the list of question pools in a file in app-private storage, whose first line is the date
 * it was written and each later line a pool name and alias separated by a tab. The constructor
 * reads the file into mPoolList and Today. Callers can fill mPoolList and call SaveToCache, which
 * stamps the current date.
 */
package valnevia.android.wordchallenge.data;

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
	private Context mContext=null;
	private String mPoolName="pool";
	
	public String Today="";
	
	public QuestionPools(Context context){
		mPoolList=new ArrayList<QuestionPool>();
		
		this.mContext=context;
		this.LoadFromCache();
	}
	
	/**
	 * Linear search by exact name; returns an empty string when no pool matches, so an unknown
	 * pool and an empty alias look the same.
	 */
	public String getQuestionPoolAlias(String poolName){
		for(QuestionPool pool:this.mPoolList){
			if(pool.Name.equals(poolName))
				return pool.Alias;
		}
		
		return "";
	}

	private void LoadFromCache() {
		File file = new File(this.mContext.getFilesDir(), (this.mPoolName + ".pool"));
		if(file.exists()){
			String path = file.getAbsolutePath();
			
			FileInputStream tmpstream;
			BufferedReader buf; 
			String readString;
			
			try {
				tmpstream = new FileInputStream(path);
				
				buf = new BufferedReader(new InputStreamReader(tmpstream));
				
				readString = new String();
				// The first line is read as the date; on an empty file readLine returns null, so
				// Today becomes null.
				readString=buf.readLine();
				this.Today=readString;
				

				while ((readString = buf.readLine()) != null) {
					
					QuestionPool pool = new QuestionPool();
					if( readString.indexOf("\t")!=-1){
						// A limit of -1 keeps trailing empty fields, so "name\t" yields an empty
						// alias instead of a one-element array; fields after the second are
						// ignored.
						String[] names=readString.split("\t", -1);
						pool.Name = names[0];
						pool.Alias = names[1];
					}else{
						// Lines without a tab keep the default empty alias.
						pool.Name = readString;						
					}
					
					this.mPoolList.add(pool);
					
					
				}

			} catch (IOException ex) {
			}
		}
	}

	public void SaveToCache() {
		File file = new File(this.mContext.getFilesDir(), this.mPoolName + ".pool");

		FileWriter fleWrt;
		try {
			StringBuilder sb = new StringBuilder();
			
			sb.append(TimeUtility.getCurDate());
			sb.append("\r\n");
			
			for (QuestionPool pool : this.mPoolList) {
				sb.append(pool.Name+'\t'+pool.Alias+"\r\n");	
			}		
			fleWrt = new FileWriter(file.getAbsolutePath());
			fleWrt.write(sb.toString());
			fleWrt.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
