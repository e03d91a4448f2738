/*
 * Persists each notebook as a Java-serialized NotebookUnit in its own file inside the app's
 * private "NotebookDir" directory. Each file is named by the MD5 of its notebook's GUID, so a GUID
 * always maps to the same file. Save, load, delete and existence checks derive that name from the
 * GUID, while listing reads every file by its stored name. A separate lookup parses built-in lists
 * from the app assets.
 */
package evratix.android.wordlist;

import android.content.Context;
import android.content.res.AssetManager;

import evratix.android.wordlist.parser.NotebookParser;
import evratix.android.utility.TextUtil;

import valnevia.android.wordlist.obj.NotebookUnit;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

public class WordListStorage {

	
	/**
	 * Serializes obj into the GUID's file. Opening through RandomAccessFile in "rw" mode does not
	 * truncate, so a shorter object leaves older bytes after it; readers only read the first
	 * object. An IOException is printed and dropped, so the caller is not told of a failed save.
	 */
	public static void saveNotebook(String GUID, NotebookUnit obj,Context context)
	{
		File NotebookDir=context.getDir("NotebookDir", 0);
		File notebookFile=new File(NotebookDir.getAbsolutePath(),TextUtil.md5(GUID));
		
		try {
			
			RandomAccessFile raf=new RandomAccessFile(notebookFile,"rw");
			FileOutputStream fis=new FileOutputStream(raf.getFD());
			ObjectOutputStream oos=new ObjectOutputStream(fis);
			oos.writeObject(obj);
			oos.flush();
			oos.close();
			raf.close();
			
		} catch (IOException e) {
			
			e.printStackTrace();
		}
	}
	
	
	/**
	 * When no file exists, or reading it fails, null is returned.
	 */
	public static NotebookUnit getNotebook(String GUID, Context context)
	{
		NotebookUnit notebook=null;
		File NotebookDir=context.getDir("NotebookDir", 0);
		File notebookFile=new File(NotebookDir.getAbsolutePath(),TextUtil.md5(GUID));
		System.out.println(NotebookDir.getAbsolutePath());
		try {
			RandomAccessFile raf=new RandomAccessFile(notebookFile,"r");
			FileInputStream fis=new FileInputStream(raf.getFD());
			ObjectInputStream ois=new ObjectInputStream(fis);
			notebook=(NotebookUnit) ois.readObject();
			ois.close();
			raf.close();
			
		} catch (OptionalDataException e) {
			
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			
			e.printStackTrace();
		} catch (IOException e) {
			
			e.printStackTrace();
		}	
		
        return notebook;
	}
	
	
	/**
	 * The file names are already hashes, so they go straight to getNotebookForList. Files that
	 * fail to read are left out.
	 */
	public static List<NotebookUnit> getNotebookList(Context context)
	{
		List<NotebookUnit> tmpList=new ArrayList<NotebookUnit>();
		File NotebookDir=context.getDir("NotebookDir", 0);
		
		for(String filename:NotebookDir.list())
		{
			NotebookUnit nu=getNotebookForList(filename,context);
			if(nu!=null)
				tmpList.add(nu);
		}
		
		return tmpList;
	}
	
	/**
	 * Returns the result of File.delete, which is also false when the file was absent.
	 */
	public static boolean deleteNotebook(Context context, String GUID)
	{
		boolean result=false;
		try{
		File NotebookDir=context.getDir("NotebookDir", 0);
		File notebookFile=new File(NotebookDir.getAbsolutePath(),TextUtil.md5(GUID));
		result=notebookFile.delete();
		} catch(Exception e){
			
		}
		return result;
	}
	/**
	 * Keeps trying the remaining files after a failure, and returns false if any delete fails.
	 */
	public static boolean emptyNotebookList(Context context)
	{
		boolean result=true;
		try{
		File NotebookDir=context.getDir("NotebookDir", 0);
		for(String filename:NotebookDir.list())
		{
			File notebookFile=new File(NotebookDir.getAbsolutePath(),filename);
			if(!notebookFile.delete()) result=false;
		}
		}catch (Exception e){
			result=false;
		}
		return result;
	}
	
	public static boolean containNotebook(Context context,String GUID)
	{
		File NotebookDir=context.getDir("NotebookDir", 0);
		File notebookFile=new File(NotebookDir.getAbsolutePath(),TextUtil.md5(GUID));
        return (notebookFile.exists());
	}
	
	
	/**
	 * Takes the hashed file name, not a GUID, and returns null on any read or deserialization
	 * failure. The finally block closes the file even when reading fails.
	 */
	public static NotebookUnit getNotebookForList(String md5GUID,Context context)
	{
		NotebookUnit notebook=null;
		File NotebookDir=context.getDir("NotebookDir", 0);
		File notebookFile=new File(NotebookDir.getAbsolutePath(),md5GUID);
		try {
			RandomAccessFile raf=new RandomAccessFile(notebookFile,"rw");
			try {
				FileInputStream fis=new FileInputStream(raf.getFD());
				ObjectInputStream ois=new ObjectInputStream(fis);
				notebook=(NotebookUnit) ois.readObject();
				ois.close();
			} finally {
				raf.close();
			}
			
		} catch (OptionalDataException e) {
			
			
			e.printStackTrace();
			
		} catch (ClassNotFoundException e) {
			
			e.printStackTrace();
		} catch (IOException e) {
			
			e.printStackTrace();
		}	
		
        return notebook;
	}
	
	/**
	 * Looks in the wordlist assets for a file named GUID plus ".txt", matched case-insensitively,
	 * and parses it. Returns null when no file matches or reading fails.
	 */
	public static NotebookUnit getBuildinNotebookFromXML(String GUID,Context context) 
	{
		NotebookUnit nb=null;
		try {
		String WordFile=GUID+".txt";
		// 列出所有内置单词表文件
		AssetManager am = context.getAssets();
		String[] builtInFiles = am.list("wordlist");
		for(String file:builtInFiles)
		{
			if(file.equalsIgnoreCase(WordFile))
			{
			  InputStream is=am.open("wordlist/"+file);			  
			  nb=NotebookParser.getNotebook(is);
			}
		}
		} catch (IOException e) {
			e.printStackTrace();
			nb=null;
		}

		return nb;	
	}
}
