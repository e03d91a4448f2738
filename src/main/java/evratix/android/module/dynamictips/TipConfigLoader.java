/*
 * Reads tip catalogues from an XML file with a pull parser. Each Layout element opens a
 * TipsCatalog that takes its Id, PageId and Version attributes. Each Item element inside it
 * becomes a TipItem that is added to that open catalogue. A closing Layout adds the catalogue to
 * the result list. clearCache deletes the files in the tips storage directory.
 */
package evratix.android.module.dynamictips;

import android.util.Xml;

import evratix.android.utility.StoragePaths;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class TipConfigLoader {

    public void clearCache(){
        try{
            File dir=new File(StoragePaths.getTipsDirectory());
            if(dir.exists()) {
                File[] files=dir.listFiles();
                // Files are deleted only when there are between 1 and 8 entries, so a directory
                // with 9 or more is left alone.
                if(files.length>0 && files.length <=8){
                    for(File file:files){
                        file.delete();
                    }
                }
            }
        }catch(Exception e){}
    }

    /**
     * 解析动态提示配置文件
     * @param path 配置文件路径
     */
    public List<TipsCatalog> parseLayouts(String path) throws Exception {
        File f=new File(path);
        FileInputStream is=new FileInputStream(f);
        List<TipsCatalog> tipsCatalogs=null;
        TipsCatalog currentTipsCatalog = null;
        XmlPullParser parser = Xml.newPullParser();    //由android.util.Xml创建一个XmlPullParser实例
        parser.setInput(is, "UTF-8");    //设置输入流 并指明编码方式

        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    // The list is created at document start, so a file with no Layout returns an
                    // empty list.
                    tipsCatalogs = new ArrayList<TipsCatalog>();
                    break;

                case XmlPullParser.START_TAG:

                    if ("Layout".equals(parser.getName())) {
                        // String.valueOf turns a missing attribute into the text "null", not a
                        // null reference; PageId is stored as the catalogue's name.
                        String id=String.valueOf(parser.getAttributeValue("","Id"));
                        String name=String.valueOf(parser.getAttributeValue("","PageId"));
                        String version=String.valueOf(parser.getAttributeValue("","Version"));


                        currentTipsCatalog = new TipsCatalog();
                        currentTipsCatalog.id=id;
                        currentTipsCatalog.name=name;
                        currentTipsCatalog.version=version;
                    }
                    if ("Item".equals(parser.getName())) {
                        TipItem tipItem=new TipItem();

                        String bondId=String.valueOf(parser.getAttributeValue("","bondId"));
                        String text=String.valueOf(parser.getAttributeValue("","tvalue"));
                        String imagesrc=String.valueOf(parser.getAttributeValue("","imagesrc"));
                        // Both numeric attributes are required. A missing or malformed value, such
                        // as scale="1.5", throws and aborts the whole parse.
                        Float alpha=Float.valueOf(parser.getAttributeValue("","alpha"));
                        Integer scale=Integer.valueOf(parser.getAttributeValue("","scale"));

                        tipItem.imageSrc=imagesrc;
                        tipItem.text=text;
                        tipItem.bondId=bondId;
                        tipItem.alpha=alpha;
                        tipItem.scale=scale;

                        // An Item must sit inside a Layout; otherwise currentTipsCatalog is null
                        // here and the parse throws.
                        if(null==currentTipsCatalog.items) currentTipsCatalog.items=new ArrayList<TipItem>();
                        currentTipsCatalog.items.add(tipItem);
                    }
                    break;

                case XmlPullParser.END_TAG:
                    if ("Layout".equals(parser.getName())) {
                        // A Layout with no Item elements is still added, with items left null.
                        tipsCatalogs.add(currentTipsCatalog);
                        currentTipsCatalog = null;
                    }
                    break;
            }
            eventType = parser.next();
        }
        return tipsCatalogs;
    }
}
