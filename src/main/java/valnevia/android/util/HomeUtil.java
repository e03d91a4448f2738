/*
 * Fetches, caches and restores the home page content and its pictures. getHomePageOnWeb downloads
 * the page text, turns escaped angle brackets back into markup, parses it with HomeParser and
 * stamps it with today's "MM-dd" date. saveHomeData and readHomeData serialize that HomePage to
 * homePage.dat in the app's data directory; readHomeData first writes a built-in default page when
 * no file exists. Pictures are fetched by URL and kept as numbered PNG files in the same
 * directory, and most failures are printed and reported by returning null.
 */
package valnevia.android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import evratix.android.activity.MainActivity;
import evratix.android.activity.R;

import valnevia.android.parser.HomeParser;
import valnevia.android.scheme_HomePage.HomePage;
import valnevia.android.scheme_HomePage.Picture;
import valnevia.android.scheme_HomePage.TodaySen;
import valnevia.android.scheme_HomePage.TodayWord;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

public class HomeUtil 
{
	
	static public String convertStreamToString(InputStream is) 
	{
		 
	   StringBuilder sb = new StringBuilder();	   
	   String tempStr = null;

	   try 
	   {
		  // Decodes the stream as UTF-8 and gives every line a "\n", so "a\r\nb" becomes "a\nb\n".
		  BufferedReader reader = new BufferedReader(
			      new InputStreamReader(is,"UTF-8") , 8192);

	      String line = null;
	      while ((line = reader.readLine()) != null) 
	      {
	    	  sb.append(line + "\n");
	      }
	     
	   } 
	   catch (IOException ignored) 
	   { 
		   // On a read error the buffer is emptied, so callers get "" instead of partial text.
		   sb.delete(0, sb.length());
	   } 
	   finally 
	   {
	      try 
	      {
	         // The stream is closed on every path. If close throws, tempStr is never set and null
	         // is returned.
	         is.close();
	         tempStr = sb.toString();
	      } 
	      catch (IOException squish) {}
	   }
	   
	   return tempStr;
	}
	
	static public InputStream convertStringToStream(String tempContent) 
	{
		InputStream returnStream = null;
		try
		{
			// The result is null only if UTF-8 were unsupported, and every Java platform must
			// support it.
			returnStream = new ByteArrayInputStream(tempContent.getBytes("UTF-8"));
		}
		catch(UnsupportedEncodingException ex)
		{
			ex.printStackTrace();
		}
		return returnStream;
	}
	/**
	 * Unescapes only &lt; and &gt; so escaped markup can be parsed as XML, e.g. "&lt;a&gt;"
	 * becomes "<a>". Other entities stay as they are.
	 */
	static public String convertToXML(String source)
	{
		// replaceAll takes a regex, but these patterns hold no special characters, so they match
		// literally.
		source = source.replaceAll("&lt;", "<");
		source = source.replaceAll("&gt;", ">");
		return source;
	}
	
	static public Bitmap getPictureOnWeb(String urlStr)
	{
		Bitmap returnBitmap = null;
		 URL url = null;  
         HttpURLConnection conn =null;
         
         try 
         { 
             url = new URL(urlStr);  
             conn = (HttpURLConnection)url.openConnection();  
             conn.setRequestMethod("GET");  
             conn.setRequestProperty("Accept", "*/*");  
             conn.setRequestProperty("Connection", "Keep-Alive");  
             conn.setDoInput(true);       
             conn.connect();                 
             InputStream is = conn.getInputStream(); 
             // decodeStream returns null when the bytes are not an image, so callers get null both
             // for network failures and for bad data.
             returnBitmap = BitmapFactory.decodeStream(is);
         } 
         catch (MalformedURLException e) 
         {  
        	 e.printStackTrace();
         }         
         catch (IOException e) 
         {  
        	e.printStackTrace();
         }
         
         return returnBitmap;
         
	}
	
	static public HomePage getHomePageOnWeb(String urlStr)
	{
		URL url;
	    HttpURLConnection conn;
	    InputStream sourceStream;
	    String tempContent;
	    HomePage tempHomePage=null;
		try 
		{
			url = new URL(urlStr);
			conn = (HttpURLConnection)url.openConnection();  					
			conn.setDoInput(true);
			sourceStream = conn.getInputStream();
			tempContent = HomeUtil.convertStreamToString(sourceStream);
			// The text is unescaped before parsing, so "&lt;b&gt;" reaches the parser as "<b>".
			tempHomePage = HomeParser.getHomePage(HomeUtil.convertStringToStream(HomeUtil.convertToXML(tempContent)));
			// The date uses the getCurDate format, for example "03-05", so it can be compared with
			// today's date.
			tempHomePage.setDate(HomeUtil.getCurDate());
		}
		catch (MalformedURLException e)
		{
			e.printStackTrace();
		}			
		catch (IOException e)
		{
			e.printStackTrace();
		}
		// Returns null when the URL is malformed or the request fails.
		return tempHomePage;
	}
	
	
	static public void saveHomeData(HomePage homePage)
	{
		File file = new File("/data/data/evratix.android.activity/homePage.dat");        
		try 
		{	
			// HomePage and every object it holds must be Serializable; otherwise the resulting
			// IOException is only printed.
			ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(file));
			oos.writeObject(homePage);
			oos.flush();
			oos.close();


		} 
		catch (FileNotFoundException e) 
		{
			e.printStackTrace();
		} 
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	

	static public HomePage readHomeData()
	{
		
		HomePage homePage = null;		
		
		File dir = new File("/data/data/evratix.android.activity");  
        if (!dir.exists())  
        {  
            // mkdir creates only the last directory, not missing parents.
            dir.mkdir();  
        }  
		
        File file = new File("/data/data/evratix.android.activity/homePage.dat");
        
        // On first run a default page is built and written, so the read below has a file to
        // deserialize.
        if (!file.exists())
		{
			try
			{
				file.createNewFile();

				homePage = new HomePage();				
				// "12-24" follows the same MM-dd pattern as getCurDate.
				homePage.setDate("12-24");
				homePage.setTodayWord(new TodayWord("Welcome to Bing !"));
				homePage.getPictures().add(new Picture("jingle bell","铃铛"));
				homePage.getPictures().add(new Picture("reindeer","驯鹿"));
				homePage.getPictures().add(new Picture("Santa Claus","圣诞老人"));
				homePage.getPictures().add(new Picture("sleigh","雪橇"));
				
				TodaySen tempSen = new TodaySen();
				tempSen.setJsonStr("{\"$ID\":\"61847\",\"$WA\":\"13\",\"$RL\":\"13952\",\"CN\":{\"D\":" +
						"{\"$\":\"{8#娃娃$8}{1#们$1}{2#看到$2}{3#圣诞$3}{4#树$4}{5#喜欢$5}" +
						"{9#得$9}{6#尖$6}{10#声$10}{11#高$11}{12#叫$12}{13#起来$13}" +
						"{7#。$7}\"},\"S\":{\"$\":\"\"},\"$\":\"\"},\"EN\":{\"D\":{\"$\":\"The" +
						" {1#kids$1} {6#squealed$6} with {5#delight$5} at the {2#sight$2} of " +
						"the {3#Christmas$3} {4#tree$4}{7#.$7}\"},\"KTV\":{\"$\":\"\"},\"S\":" +
						"{\"$\":\"\"},\"P\":{\"$\":\"7187C038D982C147DB2CCCE4457C919B\"},\"$\":\"\"},\"$\":\"\"}");
				tempSen.setEngSen("The kids squealed with delight at the sight of the Christmas tree.");
				tempSen.setChiSen("娃娃们看到圣诞树喜欢得尖声高叫起来。");
				homePage.setTodaySen(tempSen);

				ObjectOutputStream oos = new ObjectOutputStream(new 
						FileOutputStream(file));
				oos.writeObject(homePage);
				oos.flush();
				oos.close();
	
			}
			catch(IOException ex)
			{
				ex.printStackTrace();
			}			
		}
					
		try 
		{
			ObjectInputStream ois = new ObjectInputStream(new 
					FileInputStream(file));
			// If reading fails, homePage keeps its earlier value: the freshly built default on
			// first run, otherwise null.
			homePage = (HomePage)ois.readObject();	
			ois.close();			
		}
		catch (ClassNotFoundException e) 
		{
			e.printStackTrace();
		}
		catch (StreamCorruptedException e)
		{
			e.printStackTrace();		
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e) 
		{
			e.printStackTrace();
		}

		

		if(homePage == null)
		{
			// Prints a diagnostic only; the caller still receives null.
			System.out.println("homePage can't read in readHomeDate()");
			homePage = null;
		}			

		return homePage;
	}
	
	public static String getCurDate()
	{
		// For 5 March this gives "03-05", using the device's default time zone.
		SimpleDateFormat formater=new SimpleDateFormat ("MM-dd");	
		Date curDate=new  Date(System.currentTimeMillis());
	    String str=formater.format(curDate);
	    return str;
	}
	
	public static void savePic(int index,Bitmap bitmap)
	{
			// A null bitmap is replaced by the bundled homepage_image drawable, so the index
			// always gets a file.
			if(bitmap==null)
				bitmap = BitmapFactory.decodeResource(MainActivity.value.r, 
						R.drawable.homepage_image);			
			// Index 2 maps to ".../2.png"; an existing file is overwritten.
			File file = new File("/data/data/evratix.android.activity/"+index+".png"); 
			if(!file.exists())
			{
				try 
				{
					file.createNewFile();
				} 
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			
			try 
            {
                FileOutputStream fos = new FileOutputStream(file);            
                	// PNG is lossless, so the quality value 100 has no effect.
                	bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush(); 
                fos.close();
            } 
            catch (FileNotFoundException e) 
            {
                e.printStackTrace();
            } 
            catch (IOException e)
            {
 
                e.printStackTrace();
            }

	}
	
	public static Bitmap readPic(int index)
	{
			Bitmap bitmap = null;			
			String path = "/data/data/evratix.android.activity/"+index+".png";
			File file = new File(path);
			
			// Null when the file is absent; decodeFile also returns null for a file it cannot
			// decode.
			if(!file.exists())
			{
				bitmap = null;				
			}
			else
			{
				bitmap = BitmapFactory.decodeFile(path);
			}
			return bitmap;
	}
	
}
