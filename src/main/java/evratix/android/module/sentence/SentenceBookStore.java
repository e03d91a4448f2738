/*
 * Persists SentenceBook objects as Java-serialized files in one private app directory, one file
 * per book, named by the MD5 of the book's id. saveBook, loadBook, loadDates, deleteBook and
 * bookExists hash an id to find the file. loadRawBook and loadAllBooks take names already in the
 * directory as they stand, so passing a hashed name to a hashing method would hash it twice and
 * miss the file. loadDates scans a stored file's characters for slash-separated dates.
 * loadBookFromAssets reads bundled books through SentenceBookXml rather than serialization.
 */
package evratix.android.module.sentence;

import android.content.Context;
import android.content.res.AssetManager;

import evratix.android.utility.TextUtil;
import valnevia.android.analytics.GuidGenerator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SentenceBookStore {

    /**
     * 对指定的句子的标识符ID（GUID），
     * 用指定或者其所属的句子类别 (SentenceBook) 的句子（sentences）列表更新。
     * 
     * 如果以ID指定的句子本地不存在，则该句子会被保存到本地。
     * 如果以ID指定的句子本地存在，则更新该句子。
     * 
     * @param id 句子的标识符ID（GUID）。
     * @param context
     */
    public static void saveBook(String id, SentenceBook book, Context context) {
        // A null book is ignored, so nothing is written and no file is created.
        if (null == book)
            return;
        
        // 没有传入句子Id GUID
        if (null == id || id.isEmpty()){
            // The id is resolved in order: the argument, then the book's own GUID, then a freshly
            // generated one. For example, saving with a null argument and a book whose GUID is
            // empty generates a GUID and stores it on the book, so later saves of the same object
            // reach the same file.
            id = book.getGUID();
            
            // 句子的Id GUID 也都没有
            if (null == id || id.isEmpty()){
                id = GuidGenerator.generateGuid();
                
                book.setGUID(id);            
            }
        }
        
        File dir = context.getDir(DIR_SENTENCE_BOOK, Context.MODE_PRIVATE);
        // The file name is the MD5 of the id, so the same id always finds the same file, whatever
        // characters the id contains.
        String fileName = TextUtil.md5(id);
        File localBook = new File(dir.getAbsolutePath(), fileName);

        // removeIfNotBook gets the same id, and its deleteBook hashes it again to reach this very
        // file; a file holding some other serialized object is removed before the rewrite.
        try {
        	// 原文件内容不是生词本时先删除
        	removeIfNotBook(localBook, context, id);
            
        	// 开始写句子
            RandomAccessFile raFile = new RandomAccessFile(localBook, "rw");
            // The file is rewritten in place, so it is truncated first; otherwise a shorter new
            // book would leave bytes of the old one after the new stream's end.
            raFile.setLength(0);
            // The output stream shares the RandomAccessFile's descriptor, so it writes from the
            // start of the truncated file.
            FileOutputStream streamOut = new FileOutputStream(raFile.getFD());
            ObjectOutputStream objOut = new ObjectOutputStream(streamOut);
            objOut.writeObject(book);
            objOut.flush();
            objOut.close();
            raFile.close();
        } catch (IOException e) {
            // Write failures are only printed; the caller gets no signal, and a partly written
            // file can remain.
            e.printStackTrace();
        }
    }

    /**
     * 根据句子的标识符ID，返回一个SentenceBook对象，其中包含了在指定路径下存在的句子。
     * 
     * @param id    字典ID (GUID)
     * @param context
     * @return (SentenceBook)字典对象
     */
    public static SentenceBook loadBook(String id, Context context) {
        SentenceBook book = null;

        File dir = context.getDir(DIR_SENTENCE_BOOK, Context.MODE_PRIVATE);
        String fileName = TextUtil.md5(id);
        File localBook = new File(dir.getAbsolutePath(), fileName);
        
        System.out.println(dir.getAbsolutePath());

        try {
            // Opening in "rw" mode creates an empty file when none exists for the id, so a missing
            // book gives zero available bytes and a null result rather than an exception.
            RandomAccessFile raFile = new RandomAccessFile(localBook, "rw");
            FileInputStream streamIn = new FileInputStream(raFile.getFD());
            if (streamIn.available() > 0) {
                ObjectInputStream objIn = new ObjectInputStream(streamIn);
                if (objIn.available() > -1) {
                    book = (SentenceBook) objIn.readObject();
                }
                objIn.close();
            }
            streamIn.close();
            raFile.close();
        } catch (OptionalDataException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        // Null comes back for a missing or empty file and for any I/O or class-loading error, all
        // of which are only printed.
        return book;
    }
    
    public static List<String> loadDates(String id, Context context) {
    	
    	// Starts empty so a missing or empty file yields an empty list, never null.
    	List<String> dates = new ArrayList<String> ();  
    	
    	File dir = context.getDir(DIR_SENTENCE_BOOK, Context.MODE_PRIVATE);
        String fileName = TextUtil.md5(id);
        File localBook = new File(dir.getAbsolutePath(), fileName);

        try {      
        	FileReader fileReader = new FileReader( localBook ); 
        	// The buffer is sized from the file length in bytes and filled by one read; charCount
        	// bounds the string to the characters that read returned.
        	char[] buffer = new char[ (int)localBook.length() ];
        	int charCount = fileReader.read( buffer);
        	String content = new String(buffer, 0, charCount);
        	
        	if(content != null && content.length() > 0){
        		dates = extractDates(content);
        	}
        } catch (OptionalDataException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        return dates;
    }
    
    private static List<String> extractDates(String str) {
    	List<String> dates = new ArrayList<String>();
    	
    	if (str != null) {
			// Matches four digits, a slash, two digits, a slash and two digits; find() walks left
			// to right and collects every non-overlapping match in order. The digit values are not
			// range-checked.
			String r = "\\d{4}/\\d{2}/\\d{2}";
			Pattern p = Pattern.compile(r);
			Matcher m = p.matcher(str);
			while (m.find()) {
				dates.add(m.group());
			}
    	}
    	
    	return dates;
    }
    
    /**
     * 读取本地保存的所有生词本。
     * 
     * @param context
     * @return
     */
    public static List<SentenceBook> loadAllBooks(Context context) {
        List<SentenceBook> books = new ArrayList<SentenceBook>();
        File dir = context.getDir(DIR_SENTENCE_BOOK, Context.MODE_PRIVATE);
        
        // Listed names are already hashed, so loadRawBook is used rather than loadBook, which
        // would hash them again. Files that are not readable books come back null and are skipped.
        for (String fileName : dir.list()) {
            SentenceBook book = loadRawBook(fileName, context);
            if (null != book) {
                books.add(book);
            }
        }

        return books;
    }

    /**
     * 删除本地已存的生词本。删除指定的生词本。
     *  
     * @param context
     */
    public static boolean deleteBook(Context context, String bookName) {
        boolean result = false;
        
        try {
            File dir = context.getDir(DIR_SENTENCE_BOOK, Context.MODE_PRIVATE);
            // bookName is hashed like the ids in saveBook, so callers pass the book id, not a
            // stored file name.
            File book = new File(dir.getAbsolutePath(), TextUtil.md5(bookName));
            
            result = book.delete();
            
        } catch (Exception e) {
        }
        
        // False when the file did not exist, could not be removed, or an exception was swallowed.
        return result;
    }

    /**
     * 如果对应的文件不是 SentenceBook，则删除该文件。
     * 
     * @param book
     * @param context
     * @param bookName
     */
    public static void removeIfNotBook(File book, Context context, String bookName) {
    	
    	try {
    		RandomAccessFile raFile = new RandomAccessFile(book, "rw");
            FileInputStream streamIn = new FileInputStream(raFile.getFD());
            if (streamIn.available() > 0) {
                ObjectInputStream objIn = new ObjectInputStream(streamIn);
                if (objIn.available() > -1) {
                    Object object = objIn.readObject();
                    // Only content that deserializes to something other than a SentenceBook
                    // triggers deletion; an empty file, or one that fails to deserialize, is left
                    // in place and the error printed.
                    if(! (object instanceof SentenceBook)) {
                    	// deleteBook rebuilds the path from the MD5 of bookName, so bookName must
                    	// be the id whose hash names this file.
                    	deleteBook(context, bookName);
                    }
                    objIn.close();
                }
            }
            streamIn.close();
            raFile.close();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 清除所有已保存的生词本。 
     * 
     * @param context
     */
    public static boolean deleteAllBooks(Context context) {
        boolean result = false;
        
        try {
            File dir = context.getDir(DIR_SENTENCE_BOOK, Context.MODE_PRIVATE);
            String [] books =dir.list();
            boolean allDeleted = true;
            // allDeleted starts true and any failed delete clears it, so an empty directory
            // returns true, and one stuck file returns false while the rest are still removed.
            for (String book : books) {
            	File file = new File(dir.getAbsolutePath(), book);
                if(!file.delete())
                	allDeleted = false;
            }
            result = allDeleted;
        } catch (Exception e) {
        }
        
        return result;
    }

    /**
     * 检查并判断本地是否存在指定的词典。
     * 
     * @param context
     * @param bookName
     * @return
     */
    public static boolean bookExists(Context context, String bookName) {
        File dir = context.getDir(DIR_SENTENCE_BOOK, Context.MODE_PRIVATE);

        // Only the presence of the hashed file is checked, not whether it holds a SentenceBook.
        return (new File(dir.getAbsolutePath(), TextUtil.md5(bookName))).exists();
    }

    /**
     * 根据本地文件名，返回一个SentenceBook对象，其中包含了在指定路径下存在的句子。
     * 
     * @param bookName    本地文件名
     * @param context
     * @return (SentenceBook)字典对象
     */
    public static SentenceBook loadRawBook(String bookName, Context context) {
        SentenceBook book = null;

        File dir = context.getDir(DIR_SENTENCE_BOOK, Context.MODE_PRIVATE);
        File localBook = new File(dir.getAbsolutePath(), bookName);
        
        try {
            // As in loadBook, "rw" mode creates the named file if it is absent.
            RandomAccessFile raFile = new RandomAccessFile(localBook, "rw");
            FileInputStream streamIn = new FileInputStream(raFile.getFD());
            if (streamIn.available() > 0) {
                ObjectInputStream objIn = new ObjectInputStream(streamIn);
                if (objIn.available() > -1) {
                    Object object = objIn.readObject();
                    // Any other object type becomes a ClassNotFoundException, caught below, so the
                    // method returns null instead of a wrongly typed value.
                    if(object instanceof SentenceBook) {
                    	book = (SentenceBook) object;                	
                    } else 
                    	throw new ClassNotFoundException("生词本解析错误！");
                }
                objIn.close();
            }
            streamIn.close();
            raFile.close();
        } catch (OptionalDataException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch(Exception e) {
        	e.printStackTrace();
        }
        
        return book;
    }
    
    /**
     * 从assets中读取 bundle 句子
     * 
     * @param bookName
     * @param context
     * @return
     */
    public static SentenceBook loadBookFromAssets(String bookName, Context context){
    	InputStream stream = null;
    	SentenceBook book = null;
    	try {
    		// The asset name is the book name plus ".txt", matched case-insensitively in the
    		// "sentence" assets folder, so "daily" finds "Daily.TXT". If several names match, the
    		// last one listed wins.
    		bookName = bookName + ".txt";
			AssetManager am = context.getAssets();  
			for(String fileName : am.list("sentence")){
			    if(fileName.equalsIgnoreCase(bookName)){
			    	stream = am.open("sentence/" + fileName);
			    	book = SentenceBookXml.readBook(stream);
			    }       
			}
    	} catch(IOException e){
    		e.printStackTrace();
    		// Null on any listing or open failure; also null when no asset matches.
    		return null;
    	}
    	
    	return book;
    }

    /**
     * Directory name given to getDir; every method here reads or writes the same private directory
     * through it.
     */
    final static String DIR_SENTENCE_BOOK = "SentenceBookDir";
}
