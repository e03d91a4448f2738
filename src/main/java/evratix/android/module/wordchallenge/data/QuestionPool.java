/*
 * Caches the list of question pools in a pool.pool file under the app's files directory and
 * resolves a pool's alias from its exact name. The constructor loads the file if it exists. save()
 * rewrites the file with today's date on the first line, followed by one tab-separated name, alias
 * and type line per entry.
 */
package evratix.android.module.wordchallenge.data;

import android.content.Context;

import evratix.android.utility.DateUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class QuestionPool{
	
	public ArrayList<PoolEntry> entries = null;
	
	public String date = "";
	
	private Context context = null;
	
	private String fileBaseName = "pool";
	
	public QuestionPool(Context context){
		this.entries = new ArrayList<PoolEntry>();
		this.context = context;
		this.load();
	}
	
	public String lookupAlias(String name){
		for (PoolEntry en : this.entries) {
			
			// equals makes the match exact and case-sensitive; the first match wins, and an
			// unknown name yields an empty string.
			if(en.name.equals(name)) // use exact name find question pools alias
				return en.alias;
		}
		return "";
	}
	
	private void load(){
		File file = new File(context.getFilesDir(), fileBaseName + ".pool");
		if(!file.exists())
			return;
		
		String path = file.getAbsolutePath();
		
		FileInputStream is;
		try{
			is = new FileInputStream(path);
			
			BufferedReader reader = new BufferedReader(new InputStreamReader(is));
			
			String line = new String();
			
			// The first line holds the date written by save() and is read before the entry lines.
			this.date = reader.readLine();
			while((line = reader.readLine()) != null){
				PoolEntry item = new PoolEntry();
				
				if(line.indexOf("\t")  != -1){
					// The -1 limit keeps trailing empty fields, so "a\tb\t" gives name a, alias b
					// and an empty type. A line with only one tab throws
					// IndexOutOfBoundsException, which ends loading but keeps the entries already
					// read.
					String[] contents = line.split("\t", -1);
					item.name = contents[0];
					item.alias = contents[1];
					item.poolType = contents[2];
				}else{
					// A line without a tab becomes an entry with only its name set.
					item.name = line;
				}
				this.entries.add(item);
			}
		}catch(IOException ex){
			return;
		}catch(IndexOutOfBoundsException ex){
			return;
		}
	}
	
	public void save(){
		File file  = new File(context.getFilesDir(), this.fileBaseName + ".pool");
		
		try{
			StringBuilder sb = new StringBuilder();
			
			sb.append(DateUtil.getTodayDate());
			sb.append("\r\n");
			
			for (PoolEntry entry : entries) {
				sb.append(entry.name + "\t" + entry.alias+"\t"+entry.poolType+"\r\n");
			}
			
			FileWriter writer = new FileWriter(file.getAbsolutePath());
			writer.write(sb.toString());
			writer.close();
		}catch(FileNotFoundException ex){
			ex.printStackTrace();
		}catch(IOException ex){
			ex.printStackTrace();
		}
	}
}
