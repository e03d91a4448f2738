/*
 * Stores each NotebookUnit by Java serialization in its own file inside the app-private
 * "NotebookDir" directory, named by TextUtil.md5 of the notebook key, so saving, reading, deleting
 * and checking a notebook all hash the key the same way. Listing works the other way round: it
 * takes the stored file names as they are and reads each one through getNotebookForList, which
 * therefore expects an already hashed name. Built-in notebooks can also be parsed straight from
 * the wordlist assets. Failures are printed and turned into null or false rather than thrown.
 */
package valnevia.android.wordlist.tools;

import android.content.Context;
import android.content.res.AssetManager;

import valnevia.android.parser.NotebookParser;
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

/**
 * 下面方法均是同步调用
 */
public class WordListStorage {

	/**
	 * "rw" creates the file when it does not exist. An IOException is printed and swallowed, so
	 * callers get no signal that a save failed.
	 */
	public static void saveNotebook(String key, NotebookUnit notebook,
			Context context) {
		File NotebookDir = context.getDir("NotebookDir", Context.MODE_PRIVATE);
		File notebookFile = new File(NotebookDir.getAbsolutePath(),
				TextUtil.md5(key));
		try {
			long time1 = System.currentTimeMillis();
			RandomAccessFile raf = new RandomAccessFile(notebookFile, "rw");
			FileOutputStream fos = new FileOutputStream(raf.getFD());
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(notebook);
			oos.flush();
			oos.close();
			System.out.println("save " + (System.currentTimeMillis() - time1));
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	public static NotebookUnit getNotebook(String key, Context context) {
		NotebookUnit notebook = null;
		File NotebookDir = context.getDir("NotebookDir", Context.MODE_PRIVATE);
		File notebookFile = new File(NotebookDir.getAbsolutePath(),
				TextUtil.md5(key));
		System.out.println(NotebookDir.getAbsolutePath());
		try {
			// "r" mode creates no file; when none exists, opening fails and null is
			// returned.
			RandomAccessFile raf = new RandomAccessFile(notebookFile, "r");
			FileInputStream fis = new FileInputStream(raf.getFD());
			ObjectInputStream ois = new ObjectInputStream(fis);
			// A class or stream mismatch is printed and null is returned, the same as when no file
			// exists.
			notebook = (NotebookUnit) ois.readObject();
			ois.close();
		} catch (OptionalDataException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return notebook;
	}

	public static List<NotebookUnit> getNotebookList(Context context) {
		List<NotebookUnit> list = new ArrayList<NotebookUnit>();
		File NotebookDir = context.getDir("NotebookDir", Context.MODE_PRIVATE);
		// An element is null when its file cannot be read, so the list can hold nulls; an empty
		// directory gives an empty list.
		for (String filename : NotebookDir.list()) {
			NotebookUnit elem = getNotebookForList(filename, context);
			list.add(elem);
		}
		return list;
	}

	public static boolean deleteNotebook(Context context, String key) {
		boolean result = false;
		try {
			File NotebookDir = context.getDir("NotebookDir",
					Context.MODE_PRIVATE);
			File notebookFile = new File(NotebookDir.getAbsolutePath(),
					TextUtil.md5(key));
			// False when no file exists for the key or it could not be removed; any exception is
			// swallowed into false.
			result = notebookFile.delete();
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Deletes every file in the directory and reports true only if each delete succeeded; an empty
	 * directory returns true.
	 */
	public static boolean emptyNotebookList(Context context) {
		boolean result = true;
		try {
			File NotebookDir = context.getDir("NotebookDir",
					Context.MODE_PRIVATE);
			for (String filename : NotebookDir.list()) {
				File notebookFile = new File(NotebookDir.getAbsolutePath(),
						filename);
				if (notebookFile.delete() == false) {
					result = false;
				}
			}
		} catch (Exception e) {
			result = false;
		}
		return result;
	}

	public static boolean containNotebook(Context context, String key) {
		File NotebookDir = context.getDir("NotebookDir", Context.MODE_PRIVATE);
		File notebookFile = new File(NotebookDir.getAbsolutePath(),
				TextUtil.md5(key));
		return notebookFile.exists();
	}

	/**
	 * Takes a name that is already hashed, as returned by listing the directory; a raw GUID here
	 * would name a different file. The file is opened "rw" although only read, so a missing name
	 * creates an empty file, the read then fails, and null is returned.
	 */
	public static NotebookUnit getNotebookForList(String md5key, Context context) {
		NotebookUnit notebook = null;
		File NotebookDir = context.getDir("NotebookDir", Context.MODE_PRIVATE);
		File notebookFile = new File(NotebookDir.getAbsolutePath(), md5key);
		try {
			RandomAccessFile raf = new RandomAccessFile(notebookFile, "rw");
			FileInputStream fis = new FileInputStream(raf.getFD());
			ObjectInputStream ois = new ObjectInputStream(fis);
			notebook = (NotebookUnit) ois.readObject();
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
	 * Looks for an asset named GUID plus ".txt", ignoring case, and parses it with NotebookParser;
	 * returns null when no asset matches or listing fails.
	 */
	public static NotebookUnit getBuildinNotebookFromXML(String GUID,
			Context context) {
		NotebookUnit unit = null;
		try {
			String filename = GUID + ".txt";
			AssetManager asm;

			asm = context.getAssets();
			String[] list = asm.list("wordlist");
			for (String str : list) {
				if (str.equalsIgnoreCase(filename)) {
					InputStream inputStream = asm.open("wordlist/" + str);
					unit = NotebookParser.getNotebook(inputStream);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();

		}
		return unit;
	}

}
