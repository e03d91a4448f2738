/*
 * Keeps an in-memory, most-recent-first list of (query, translation) pairs and stores it in a
 * private app file as one tab-separated line per pair. The constructor loads the file into the
 * list. add and remove change only the list in memory, while save trims the list and rewrites the
 * whole file, so callers must call save for changes to persist. getInstance shares one instance
 * backed by the default file name, and subclasses pass their own file name to the constructor.
 */
package evratix.android.query.database;

import android.content.Context;
import android.util.Pair;

import evratix.android.query.AppContext;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

public class QueryHistory {
    private static QueryHistory instance = null;
    private ArrayList<Pair<String, String>> items;
    private static String defaultFileName = "QueryHistory.dat";
    /**
     * The cap is applied only in save, so the list can grow past 100 entries in memory until save
     * runs.
     */
    private int maxSize = 100;
    private Context context =null;
    public String fileName;

    public QueryHistory(String fileName){
        this.fileName=fileName;
        this.context= AppContext.getContext();
        items = new ArrayList<Pair<String, String>>();
        load();
    }

    public static QueryHistory getInstance(){
        if (instance == null){
            instance = new QueryHistory(defaultFileName);
        }
        return instance;
    }

    public boolean add(Pair<String, String> input){
        int index=-1;
        // The scan does not stop at the first hit, so if duplicate queries exist, the last
        // matching index is the one replaced.
        for(int i=0;i<items.size(); i++){
            if(items.get(i).first.equals(input.first)){
                index=i;
            }
        }
        String trans=input.second;
        if(index!=-1){
            // An empty or null new translation keeps the stored one: adding (cat, null) over an
            // existing (cat, kitten) puts (cat, kitten) at the front.
            if(trans==null || trans.isEmpty()){
                trans=items.get(index).second;
            }
            items.remove(index);
        }
        // The newest entry always goes to index 0, which is why save keeps the first maxSize
        // items.
        items.add(0, new Pair<String, String>(input.first, trans));
        return true;
    }

    public void remove(int index){
        items.remove(index);
    }

    public void clear(){
        items = new ArrayList<Pair<String, String>>();
        save();
    }

    public ArrayList<Pair<String, String>> getItems(){
        return items;
    }

    public void save(){
        ArrayList<Pair<String, String>> temp = new ArrayList<Pair<String, String>>();
        // With 150 items, temp receives items 0 to 99, which are the most recent. At or under the
        // cap, temp stays empty and items is left untouched.
        if(items.size()>maxSize){
            for(int i=0; i<maxSize;i++){
                temp.add(items.get(i));
            }
        }
        if(temp.size()>0) {
            items = temp;
        }

        FileOutputStream writeStream = null;
        BufferedWriter writer = null;
        try {
            writeStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            OutputStreamWriter outstreamWriter = new OutputStreamWriter(writeStream);
            writer = new BufferedWriter(outstreamWriter);
            for (Pair<String, String> item: items){
                // A null translation is written as the text null. A tab inside either string adds
                // an extra field, and load then skips that line.
                writer.write(item.first + "\t" + item.second);
                writer.newLine();
            }
            writer.flush();
            writer.close();
            writeStream.flush();
            writeStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void load(){
        FileInputStream readStream = null;
        BufferedReader reader = null;

        if(context.getFileStreamPath(fileName).exists()){
            try {
                readStream = context.openFileInput(fileName);
                reader = new BufferedReader(new InputStreamReader(readStream));
                String input= "";
                while((input=reader.readLine())!=null){
                    String items[] = input.split("\\t");
                    // Lines with three or more tab-separated fields are dropped, and a line with
                    // no tab gets an empty translation.
                    if(items.length>2)
                        continue;
                    Pair<String, String> temp = new Pair<String, String>(items[0], items.length>1? items[1]:"");
                    this.items.add(temp);
                }
                reader.close();
                readStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception ex){
                ex.printStackTrace();
            }
        }
    }
}
