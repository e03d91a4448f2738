/*
 * Provides a screen that translates a typed sentence between Chinese and English. The translate
 * button hides the keyboard and reads the input. It picks a direction by comparing the count of
 * Chinese characters with the count of space-separated pieces, builds a request URL from the
 * URL-encoded text, and hands it to SentenceTranslationAsyncTask together with the result box and
 * the copy and unfold buttons. Those two buttons start disabled and return to their disabled look
 * whenever the input is cleared or empty input is submitted. The unfold button shows or hides the
 * input area and translate button together, and copy puts the result on the system clipboard.
 */
package evratix.android.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import valnevia.android.instrumentation.LoggerWithQuasar;
import valnevia.android.query.asynctask.SentenceTranslationAsyncTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 句子翻译 中英互译界面 这是中英互译页面，包括英译中、中译英
 * 
 */
public class SentenceTranslationActivity extends Activity implements View.OnClickListener, TextWatcher {
    private LinearLayout mTransHeader = null; // 顶部标题栏
    private RelativeLayout mInputSpace = null; // 输入空间

    /** 自定义按钮 */
    private Button mTranslation = null; // 翻译按钮
    private Button mCopy = null; // 复制按钮
    private Button mUnfold = null; // 展开和收起按钮

    private ImageView mClear = null; // 清除用户输入内容按钮
    private EditText mInputText = null; // 输入框
    private EditText mResult = null; // 显示翻译内容
    /**
     * These three fields are overwritten on every non-empty translation: the direction segment,
     * the encoded text and the full request URL built from both.
     */
    private String mTransformationMode;// 翻译模式，zh-cn/en-us是中译英，en-us/zh-cn是英译中
    private String mEncode; // mEncode表示 待翻译内容URL编码
    private String URL;// API URL(原文语言/目标译文语言)
    // 输入法管理器
    private InputMethodManager mIme;

    /**
     * initView must run before listener, because listener attaches handlers to the views that
     * initView looks up and would otherwise dereference null fields.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sentence_translation_activity);
        initView();
        listener();
    }

    /**
     * 初始化View对象
     */
    private void initView() {
        mTransHeader = (LinearLayout) findViewById(R.id.sentence_sl_topBarBackFrame);
        mTranslation = (Button) findViewById(R.id.trans_btn);
        mCopy = (Button) findViewById(R.id.trans_copy);
        mUnfold = (Button) findViewById(R.id.trans_unfold);
        mClear = (ImageView) findViewById(R.id.trans_clear);
        mInputText = (EditText) findViewById(R.id.trans_edit);
        mResult = (EditText) findViewById(R.id.trans_result);
        mInputSpace = (RelativeLayout) findViewById(R.id.trans_input);
        // 初始化按钮样式，复制和收缩按钮不可点击
        mCopy.setEnabled(false);
        mUnfold.setEnabled(false);
        // Fetched once here and reused by onClick to show, hide or toggle the soft keyboard.
        mIme = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * The activity itself is the click listener for every clickable view and the text watcher of
     * the input box, so onClick dispatches on the view id.
     */
    private void listener() {
        mTransHeader.setOnClickListener(this);
        mTranslation.setOnClickListener(this);
        mCopy.setOnClickListener(this);
        mUnfold.setOnClickListener(this);
        mClear.setOnClickListener(this);
        mInputText.addTextChangedListener(this);
        mInputSpace.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sentence_sl_topBarBackFrame:// 返回
                finish();
                break;
            case R.id.trans_input:// 点击输入区域，切换软键盘
                // Tapping anywhere in the input area toggles the soft keyboard instead of only
                // focusing the box.
                mIme.toggleSoftInput(0, 1);
                break;
            case R.id.trans_btn:// 翻译按钮事件处理
                // 上报 点击事件
                LoggerWithQuasar.getInstance().addClickEvent("sentenceTranslate");

                // The keyboard is hidden using the clicked button's window token before the
                // request is started.
                mIme.hideSoftInputFromWindow(v.getWindowToken(), 0); // 隐藏软键盘
                sentenceTranslation();
                break;
            case R.id.trans_copy:// 复制按钮事件处理
                // Copies whatever the result box currently holds; the success toast is shown
                // unconditionally afterwards.
                copy(mResult.getEditableText().toString());
                Toast.makeText(this, R.string.translationCopyPromt, Toast.LENGTH_SHORT).show();// 复制成功
                break;
            case R.id.trans_unfold:// 展开按钮事件处理,默认
                // The input area's current visibility decides which way to toggle: GONE means
                // folded, so the area and translate button are shown; otherwise both are hidden.
                int visionInputSpace = mInputSpace.getVisibility();
                if (visionInputSpace == View.GONE) {// 展开
                    mUnfold.setText(R.string.translationUnfold);
                    mUnfold.setCompoundDrawablesWithIntrinsicBounds(R.drawable.unfold_gray, 0, 0, 0);// 改变展开点击后样式

                    mInputSpace.setVisibility(View.VISIBLE);
                    mTranslation.setVisibility(View.VISIBLE);
                } else {// 点击收缩
                    mUnfold.setCompoundDrawablesWithIntrinsicBounds(R.drawable.fold_gray, 0, 0, 0);// 改变收缩点击后样式
                    mUnfold.setText(R.string.translationfold);

                    mTranslation.setVisibility(View.GONE);
                    mInputSpace.setVisibility(View.GONE);
                }
                break;
            case R.id.trans_clear:// 清空输入内容事件处理
                // Setting empty text also triggers onTextChanged, which hides the clear icon
                // again.
                mInputText.setText("");
                mResult.setText("");

                // 初始化复制 和 展开/收起按钮样式
                initButtonStatus();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        LoggerWithQuasar.getInstance().onStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        LoggerWithQuasar.getInstance().onStop();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The clear icon is visible only while the input has at least one character.
        if (s.length() == 0) {
            mClear.setVisibility(View.GONE);
        } else {
            mClear.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * 英译中 或者 中译英 主要功能方法
     */
    private void sentenceTranslation() {
        try {
            // mToTrans表示 待翻译内容
            String mToTrans = mInputText.getText().toString();

            // Empty input sends no request; it clears the result, resets the buttons and prompts
            // the user instead.
            if (mToTrans.equals("")) {
                mResult.setText("");

                // 初始化复制 和 展开/收起 按钮样式
                initButtonStatus();

                Toast.makeText(SentenceTranslationActivity.this, "请输入要翻译的内容", Toast.LENGTH_SHORT).show();
            } else {
                // UTF-8 URL encoding makes the text fit the query string, e.g. "hi there" becomes
                // "hi+there" and each Chinese character becomes three %XX bytes.
                mEncode = URLEncoder.encode(mToTrans, "utf-8");
                boolean chinese = isChinese(mToTrans);
                if (chinese) {// 中文数据 中-英
                    mTransformationMode = "zh-cn/en-us";
                    URL = "http://dict.bing.com.cn/api/http/v3/YOUR_API_KEY/" + mTransformationMode
                            + "/translation/?q=" + mEncode + "&format=application/xml";
                    // A new task is created for each request because an AsyncTask instance can be
                    // executed only once.
                    new SentenceTranslationAsyncTask(mResult, mCopy, mUnfold, SentenceTranslationActivity.this)
                            .execute(URL);

                } else {// 英文数据 英-中
                    mTransformationMode = "en-us/zh-cn";
                    URL = "http://dict.bing.com.cn/api/http/v3/YOUR_API_KEY/" + mTransformationMode
                            + "/translation/?q=" + mEncode + "&format=application/xml";
                    new SentenceTranslationAsyncTask(mResult, mCopy, mUnfold, SentenceTranslationActivity.this)
                            .execute(URL);
                }
            }
        } catch (UnsupportedEncodingException e) {
            // On encoding failure the result box and button states are left untouched.
            Toast.makeText(this, "转码错误,请再试一次", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * isChinese方法，判断字符串是否为汉字没过滤标点符号
     * 
     * @param string 待判断字符串
     * @return true表示中文汉字 false表示英语单词短语
     */
    private boolean isChinese(String string) {
        // Counts characters in the CJK range U+4E00 to U+9FA5 (n) and compares that with the
        // number of space-separated pieces (m); the text is treated as Chinese only when n exceeds
        // m.
        boolean b = true;// true表示中文数据，false表示英文数据
        int n = 0;// 中文字符的字数
        // A lone CJK character returns true at once; any other single character falls through and
        // ends as false, since m is 1 and n is 0.
        if (string.length() == 1) {
            b = string.matches("[\u4e00-\u9fa5]");
            if (b)
                return b;
        }
        int m = 0;// 字符串分割后的个数
        String regex = "[\u4e00-\u9fa5]";
        Pattern p = Pattern.compile(regex);
        char[] chars = string.toCharArray();
        // 字符串分割后的个数
        m = string.split(" ").length;
        for (int i = 0; i < string.length(); i++) {
            // Each char is matched as a one-character string, so characters outside the basic
            // plane, stored as surrogate halves, never count.
            Matcher m1 = p.matcher("" + chars[i]);
            if (m1.matches()) {
                n++;
            }
        }
        // 全英文数据
        if (m >= n) {
            b = false;
        }
        return b;
    }

    /**
     * 复制方法 实现：兼容Android2.x和3.x之后的框架剪贴功能
     */
    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    private void copy(String content) {
        // API level 11 introduced ClipData and android.content.ClipboardManager; older devices
        // only have the text-only android.text.ClipboardManager.
        if (Build.VERSION.SDK_INT < 11) {
            // 低版本
            ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            clipboardManager.setText(content);
        } else {
            android.content.ClipboardManager clipboardManager = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clipData = ClipData.newPlainText("text", content);
            clipboardManager.setPrimaryClip(clipData);
        }
    }

    /**
     * 初始化复制 和 展开/收缩 按钮样式 使用于内容填充前和清除按钮后 初始化翻译内容
     */
    private void initButtonStatus() {
        // Both buttons get their disabled icons, a grey (170,170,170) text color and are disabled,
        // undoing any enabled state set after a previous translation.
        mCopy.setCompoundDrawablesWithIntrinsicBounds(R.drawable.copy_disable, 0, 0, 0);
        mUnfold.setCompoundDrawablesWithIntrinsicBounds(R.drawable.unfold_disable, 0, 0, 0);
        mCopy.setTextColor(Color.rgb(170, 170, 170));
        mUnfold.setTextColor(Color.rgb(170, 170, 170));
        mCopy.setEnabled(false);
        mUnfold.setEnabled(false);
    }
}
