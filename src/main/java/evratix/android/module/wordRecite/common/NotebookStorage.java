/*
 * Stores the ReciteBookList with Java serialization in the SETTING_FILE_NAME file inside the
 * app-private "NotebookDir" directory. save and load build the same path. Both open the file in
 * "rw" mode, which creates it when absent, so a load before any save sees an empty file and
 * returns a new empty list.
 */
package evratix.android.module.wordRecite.common;

import android.content.Context;

import evratix.android.module.wordRecite.model.ReciteBookList;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.RandomAccessFile;

public class NotebookStorage {

    /**
     * A null list is ignored. Writing starts at offset 0 of the file. IOExceptions are printed and
     * swallowed, so the caller gets no failure signal.
     */
    public static void save(Context context,ReciteBookList books) {
        if(books==null)return;
        File notebook = context.getDir("NotebookDir", 0);
        File file=new File(notebook.getAbsolutePath(), NotebookConstants.SETTING_FILE_NAME);
        RandomAccessFile raf= null;
        try {
            raf = new RandomAccessFile(file,"rw");
            FileOutputStream fos=new FileOutputStream(raf.getFD());
            ObjectOutputStream oos=new ObjectOutputStream(fos);
            oos.writeObject(books);
            oos.flush();

            oos.close();
            raf.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a new empty ReciteBookList unless a stored object is read. Read and class errors are
     * printed, and the list held at that point is returned.
     */
    public static ReciteBookList load(Context context) {
        ReciteBookList books=new ReciteBookList();
        File notebook = context.getDir("NotebookDir", 0);
        File file=new File(notebook.getAbsolutePath(), NotebookConstants.SETTING_FILE_NAME);
        System.out.println(notebook.getAbsolutePath());
        RandomAccessFile raf= null;
        try {
            raf = new RandomAccessFile(file, "rw");

            FileInputStream fis=new FileInputStream(raf.getFD());
            // an empty file means nothing has been saved yet
            if(fis.available() > 0){
                ObjectInputStream ois=new ObjectInputStream(fis);
                if(ois.available() > -1) {
                    books = (ReciteBookList) ois.readObject();
                }
                ois.close();
            }
            fis.close();
            raf.close();
        } catch (OptionalDataException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return books;
    }
}
