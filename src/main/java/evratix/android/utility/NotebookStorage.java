/*
 * Persists NotebookUnit objects with Java object serialization, one file per notebook in the
 * app-private "NotebookDir" directory, with each file named by TextUtil.md5 of the notebook name.
 * The save, load, exists and delete methods hash the name themselves, while loadFile takes a name
 * as it appears on disk, which is what loadAll passes from the directory listing. Built-in
 * notebooks are read separately from the assets "wordlist" folder through NotebookXmlCodec. I/O
 * and class errors are printed and swallowed, so callers see null or false instead of exceptions.
 */
package evratix.android.utility;

import android.content.Context;
import android.content.res.AssetManager;

import evratix.android.module.wordRecite.common.NotebookConstants;
import valnevia.android.analytics.GuidGenerator;
import valnevia.android.wordlist.obj.NotebookUnit;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

public class NotebookStorage {

    public static boolean exists(Context context, String notebookName) {
        File notebookDir = context.getDir("NotebookDir", Context.MODE_PRIVATE);
        File notebookFile = new File(notebookDir.getAbsolutePath(), TextUtil.md5(notebookName));
        return notebookFile.exists();
    }

    public static void save(String notebookName, NotebookUnit notebookUnit, Context context) {
        if (notebookUnit == null) return;

        // With no name given, the unit's GUID becomes the name; if the unit has no GUID, a new one
        // is generated and also stored into the unit, so a later save without a name reaches the
        // same file.
        if (notebookName == null || notebookName.isEmpty()) {
            if (notebookUnit.getGUID() == null || notebookUnit.getGUID().isEmpty()) {
                notebookName = GuidGenerator.generateGuid();
                notebookUnit.setGUID(notebookName);
            } else {
                notebookName = notebookUnit.getGUID();
            }
        }
        File notebookDir = context.getDir("NotebookDir", Context.MODE_PRIVATE);
        File notebookFile = new File(notebookDir.getAbsolutePath(), TextUtil.md5(notebookName));

        RandomAccessFile accessFile = null;
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        try {
            // Runs first so that an existing file holding some other object is removed before the
            // NotebookUnit is written.
            verifyFile(notebookFile, context, notebookName);
            // Mode "rw" creates the file when it does not exist, and the object is written from
            // offset 0.
            accessFile = new RandomAccessFile(notebookFile, "rw");
            fos = new FileOutputStream(accessFile.getFD());
            oos = new ObjectOutputStream(fos);

            oos.writeObject(notebookUnit);
            oos.flush();
            oos.close();

            accessFile.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // Deletes the stored notebook if the file does not hold a NotebookUnit
    public static void verifyFile(File file, Context context, String notebookName) {
        // An empty or newly created file has no bytes available, so nothing is read and nothing is
        // deleted.
        RandomAccessFile accessFile = null;
        FileInputStream is = null;
        ObjectInputStream ois = null;
        try {
            accessFile = new RandomAccessFile(file, "rw");
            is = new FileInputStream(accessFile.getFD());

            if (is.available() > 0) {
                ois = new ObjectInputStream(is);
                if(ois.available() > -1) {
                    Object object = ois.readObject();
                    if (!(object instanceof NotebookUnit)) {
                        NotebookStorage.delete(context, notebookName);
                    }
                    ois.close();
                }
            }
            is.close();
            accessFile.close();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Because notebookName is used unhashed here, it must already be an on-disk file name, such as
     * an entry from the directory listing.
     */
    public static NotebookUnit loadFile(String notebookName, Context context) {
        File notebookDir = context.getDir("NotebookDir", Context.MODE_PRIVATE);
        File notebookFile = new File(notebookDir.getAbsolutePath(), notebookName);

        NotebookUnit unit = null;
        RandomAccessFile accessFile = null;
        FileInputStream is = null;
        ObjectInputStream ois = null;
        try {
            // Mode "rw" creates an empty file when none exists, so asking for an unknown name
            // leaves an empty file behind and returns null.
            accessFile = new RandomAccessFile(notebookFile, "rw");
            is = new FileInputStream(accessFile.getFD());

            if (is.available() > 0) {
                ois = new ObjectInputStream(is);
                if(ois.available() > -1){
                    Object object = ois.readObject();
                    if (object instanceof NotebookUnit) {
                        unit = (NotebookUnit) object;
                    } else {
                        // Any other stored type is turned into a ClassNotFoundException, which is
                        // caught below, so the method returns null.
                        throw new ClassNotFoundException("生词本解析错误！");
                    }
                }
                ois.close();
            }
            is.close();
            accessFile.close();
        } catch (OptionalDataException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return unit;
    }

    /**
     * Looks for notebookName plus ".txt" in the assets "wordlist" folder, ignoring case; if
     * several names match, the last one parsed wins, and no match or an IOException gives null.
     */
    public static NotebookUnit loadFromAssets(String notebookName, Context context) {
        try{
            String notebookFileName = notebookName + ".txt";
            String notebookDirectoryName = "wordlist";

            AssetManager assetManager = context.getAssets();
            String[] files = assetManager.list(notebookDirectoryName);

            NotebookUnit unit = null;
            for (String file : files){
                if(!file.equalsIgnoreCase(notebookFileName)){
                    continue;
                }
                unit = NotebookXmlCodec.parseNotebook(assetManager.open(notebookDirectoryName + "/" + file));
            }
            return unit;
        }catch(IOException e){
            e.printStackTrace();
            return null;
        }
    }
    /**
     * Unlike loadFile, this casts directly, so a file holding another type throws a
     * ClassCastException that is not caught here and reaches the caller.
     */
    public static NotebookUnit load(String notebookName, Context context) {
        File notebookDir = context.getDir("NotebookDir", Context.MODE_PRIVATE);
        File notebookFile = new File(notebookDir.getAbsolutePath(), TextUtil.md5(notebookName));
        System.out.println(notebookDir.getAbsolutePath());

        NotebookUnit unit = null;
        RandomAccessFile accessFile = null;
        FileInputStream is = null;
        ObjectInputStream ois = null;
        try {
            accessFile = new RandomAccessFile(notebookFile, "rw");
            is = new FileInputStream(accessFile.getFD());

            if (is.available() > 0) {
                ois = new ObjectInputStream(is);
                if(ois.available() > -1){
                    unit = (NotebookUnit)ois.readObject();
                }
                ois.close();
            }

            is.close();
            accessFile.close();
        } catch (OptionalDataException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return unit;
    }

    public static List<NotebookUnit> loadAll(Context context){
        List<NotebookUnit> ret = new ArrayList<>();
        File notebookDir = context.getDir("NotebookDir", Context.MODE_PRIVATE);
        String[] files = notebookDir.list();
        for (String file : files) {
            // The settings file shares the directory with the notebooks and is skipped; files that
            // fail to load are dropped from the list.
            if (file.equals(NotebookConstants.SETTING_FILE_NAME)) continue;
            NotebookUnit unit = loadFile(file, context);
            if (unit != null) {
                ret.add(unit);
            }
        }
        return ret;
    }

    /**
     * Returns false when the file was missing or could not be removed.
     */
    public static boolean delete(Context context, String notebookName) {
        try{
            File notebookDir = context.getDir("NotebookDir", Context.MODE_PRIVATE);
            File fileToDelete = new File(notebookDir.getAbsolutePath(), TextUtil.md5(notebookName));
            return fileToDelete.delete();
        }catch(Exception e){
            return false;
        }
    }

    /**
     * Deletes every file in the directory, settings file included, and keeps going after a
     * failure; it returns true only if each deletion succeeded, which includes an empty directory.
     */
    public static boolean clearAll(Context context){
        try{
            File notebookDir = context.getDir("NotebookDir", Context.MODE_PRIVATE);
            boolean allSucceed = true;
            for(String file: notebookDir.list()){
                File fileToDelete = new File(notebookDir.getAbsolutePath(), file);
                if(!fileToDelete.delete()){
                    allSucceed = false;
                }
            }

            return allSucceed;
        }catch(Exception e){
            return false;
        }
    }
}
