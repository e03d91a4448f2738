/*
 * Groups nested data types for scored quiz answers: a Question is a WordList of Word2, each Word2
 * is a SyllableList of Syllable, and each Syllable is a PhoneList of Phone. The nested classes are
 * non-static, so creating one needs an enclosing QuizData instance.
 */
package evratix.android.module.wordchallenge.data;

import java.util.ArrayList;

public class QuizData {
	
	// data dictionary
	public class WordList<TWord>{
		public TWord[] words;
	}
	public class SyllableList<TSyllable>{
		public int total;
		public int offset;
		public int length;
		public int count;
		public String label;
		public TSyllable[] syllables;
	}
	public class PhoneList<TPhone>{
		public String label;
		public TPhone[] phones;
	}
	public class PhoneBase{
		public String text;
		public int start;
		public int end;
	}
	public class Phone extends PhoneBase{
		public double duration;
	}
	public class Syllable extends PhoneList<Phone>{
		public double weight;
	}
	public class Word2 extends SyllableList<Syllable>{
		public double score;
	}
	public class Question extends WordList<Word2>{
		public double accuracy;
		public double speed;
	}
	public class QuestionRecord{

		public int count = 0;
		public String answer = "";
		public Question question = null;
		public long timestamp = 0;
	}
	public class Payload{
		public String title = "";
		public Byte[] data = null;
		public String mimeType = "";
	}
	public class Cache{
		public ArrayList<byte[]> blocks = new ArrayList<byte[]>();
		public ArrayList<String> keys = new ArrayList<String>();
	}
	public class Pair2{
		public String key = "";
		public String value = "";
	}
	
	// rating enum
	public enum Rating{
	        Bad,
	        Fair,
	        Good,
	        Perfect
	}
}
