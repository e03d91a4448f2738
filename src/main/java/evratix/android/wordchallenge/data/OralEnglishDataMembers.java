/*
 * Data shapes for pronunciation scoring, plus request and response records for the scoring
 * service. A scored sentence holds scored words, each word holds scored syllables, and each
 * syllable holds scored phones, with timing and text at the lower levels. The generic bases
 * TSentence, TWord and TSyllable carry the arrays, and the EO subclasses bind each one to the next
 * scored level and add scores. All classes are non-static inner classes, so creating one needs an
 * enclosing OralEnglishDataMembers instance.
 */
package evratix.android.wordchallenge.data;

import java.util.ArrayList;

public class OralEnglishDataMembers {
	// 发音评测结果
    public enum WordEOType
    {
        /// 发音不准
        Bad,
        /// 发音一般
        Fair,
        /// 发音很好
        Good,
        /// 发音完美
        Perfect
    }

    public class TSyllable<TPhone>
    {
        public TPhone[] Phones;
        public String Text;
    }

    // TSentence类非强类型化引用
    public class TSentence<TWord>
    {
        public TWord[] Words;
    }
    /**
     * The type parameter named TSyllable hides the TSyllable class inside this body, so Syllables
     * is an array of whatever type argument is given, here SyllableEO.
     */
    public class TWord<TSyllable>
    {
        public int EndBoundaryInPitch;
        public int EndTime;
        public int StartBoundaryInPitch;
        public int StartTime;
        public TSyllable[] Syllables;

        public String Text;
    }
    
    public class Phone
    {
        public int EndTime;
        public int StartTime;

        public String Text;
    }

    // 发音评测对象；包含评测结果
    public class PhoneEO extends Phone
    {
        public double Score;
    }

    public class SyllableEO extends TSyllable<PhoneEO>
    {
        public double Score;
    }

    public class WordEO extends TWord<SyllableEO>
    {
        public double Score; // 单词分数
    }

    public class SentenceEO extends TSentence<WordEO>
    {
        public double IntonationScore;  //单句情感分数
        public double PronunciationScore; //单词发音数
    }

    /**
     * EvaluationOutcome starts null, so code reading a record has to check it before walking the
     * sentence, word, syllable and phone levels.
     */
    public class ServiceRecord
    {
        /// <summary>
        /// 评测状态码
        /// </summary>
        /// <remarks>默认值0</remarks>
        public int Status = 0;

        /// <summary>
        /// 异常错误消息；
        /// </summary>
        /// <remarks>默认为空。</remarks>
        public String ErrorMessage = "";

        /// <summary>
        /// 发音评测结果对象 
        /// </summary>
        public SentenceEO EvaluationOutcome = null;

        /// <summary>
        /// 耗时
        /// </summary>
        public long ServiceRunTime = 0;
    }
    
    /// <summary>
        /// 发送请求参数内容
        /// </summary>
        public class EvaluationArg
        {
            /// <summary>
            /// 音频（单词、句子）内容
            /// </summary>
            public Byte[] wave = null;

            /// <summary>
            /// 请求类型 word sentence
            /// </summary>
            public String type = "";

            /// <summary>
            /// 单词或者句子唯一ID
            /// </summary>
            public String ID = "";
        };


        /**
         * Audio chunks and XML strings are kept in separate lists, and both start empty rather
         * than null.
         */
        public class ErrorPatternArg
        {
            /// <summary>
            /// 音频（单词、句子）内容
            /// </summary>
            public ArrayList<byte[]>  wave = new ArrayList<byte[]>();

            /// <summary>
            /// 句子信息的XML内容
            /// </summary>
            public ArrayList<String>  xml = new ArrayList<String>();

        }
        
        /// 句子解析评测请求
        public class SentenceEvaRequest
        {
            /// GUID
            public String Guid = "";
            /// 需要评估的语音文件（BASE64编码）
            public String WavBase64 = "";
        }

}
