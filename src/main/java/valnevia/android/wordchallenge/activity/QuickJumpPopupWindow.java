/*
 * Shows a centered popup grid of twenty numbered cells, one per question, so the user can jump
 * straight to a question. The constructor inflates the layout and walks the first twenty
 * questions. For each one, JudgeColorIndex turns the question's choices and the review flag into a
 * status code, and getJumpItem builds a cell with the matching border and a click handler. A
 * tapped cell reports its 1-based number through the public numberSelectedCallback, which the
 * caller sets after construction. show then places the popup at the center of the given parent.
 */
package valnevia.android.wordchallenge.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TableRow;
import android.widget.TextView;

import evratix.android.activity.R;

import valnevia.android.wordchallenge.data.Choice;
import valnevia.android.wordchallenge.data.Question;

import java.util.ArrayList;

//快速跳转到第几题
public class QuickJumpPopupWindow extends PopupWindow {

	private Context mContext=null;
	/**
	 * Assigned by the caller after construction; while it is null, taps on cells do nothing.
	 */
	public NumberSelectedCallback numberSelectedCallback = null;
	
	private ArrayList<Question> mQuestionList=null;
	/**
	 * Picks the status scheme: false marks questions as answered or unanswered, true marks them as
	 * right or wrong.
	 */
	private boolean mReviewMode=false;
	
	@SuppressLint("InflateParams")
	public QuickJumpPopupWindow(Context context,ArrayList<Question> questionlist,boolean reviewMode) {
		super(context);
		mContext=context;
		mQuestionList=questionlist;
		mReviewMode=reviewMode;
		
		View v = LayoutInflater.from(context).inflate(R.layout.popup_quickjump, null);
        TableRow tr1=(TableRow)v.findViewById(R.id.row1);
        TableRow tr2=(TableRow)v.findViewById(R.id.row2);
        TableRow tr3=(TableRow)v.findViewById(R.id.row3);
        TableRow tr4=(TableRow)v.findViewById(R.id.row4);
        TableRow tr5=(TableRow)v.findViewById(R.id.row5);
        
        // Display numbers are 1-based while the list is 0-based, so question i-1 backs cell i, and
        // the list must hold at least twenty questions or get throws IndexOutOfBoundsException;
        // cells fill four per row, e.g. 9 is above 8 and at most 12, so it lands in row3.
        for (int i=1;i<=20;i++)
        {
        	int colorIndex=JudgeColorIndex(i-1);
        	if (i<=4)
        		tr1.addView(getJumpItem(i,colorIndex));
        	else if (i<=8)
        		tr2.addView(getJumpItem(i,colorIndex));
        	else if (i<=12)
        		tr3.addView(getJumpItem(i,colorIndex));
        	else if (i<=16)
        		tr4.addView(getJumpItem(i,colorIndex));
        	else if (i<=20)
        		tr5.addView(getJumpItem(i,colorIndex));
        }
        
        //这里绘制窗体内容
        setContentView(v);
        setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
	}
	
    public void show(View parent) {
        showAtLocation(parent, Gravity.CENTER, 0, 0);
    }
    
    /**
     * num is the 1-based number shown and sent to the callback; type is a status code from
     * JudgeColorIndex that selects the border.
     */
    private View getJumpItem(final int num,int type)
    {
    	@SuppressLint("InflateParams")
    	LinearLayout jumpItem=(LinearLayout)LayoutInflater.from(mContext).inflate(R.layout.quickjump_element, null);
    	
    	TextView tv_num=(TextView)jumpItem.findViewById(R.id.tv_num);
    	tv_num.setText(String.valueOf(num));
    	
    	//type=0 未完成
    	//type=1 已完成
    	//type=2 做对了
    	//type=3 做错了
    	LinearLayout innerItem=(LinearLayout)jumpItem.findViewById(R.id.ll_inner);
    	// A code outside 0 to 3 keeps whatever background the element layout defines.
    	switch (type)
    	{
    	case 0:
    		innerItem.setBackgroundDrawable(mContext.getResources()
    				.getDrawable(R.drawable.border_nofill));
    		break;
    	case 1:
    		innerItem.setBackgroundDrawable(mContext.getResources()
    				.getDrawable(R.drawable.border_nofill_done));
    		break;
    	case 2:
    		innerItem.setBackgroundDrawable(mContext.getResources()
    				.getDrawable(R.drawable.border_nofill_correct));
    		break;
    	case 3:
    		innerItem.setBackgroundDrawable(mContext.getResources()
    				.getDrawable(R.drawable.border_nofill_incorrect));
    		break;
    	}
    	
    	// The listener sits on the inner layout and captures this cell's num, so each cell reports
    	// its own number.
    	innerItem.setOnClickListener(new View.OnClickListener()
    	{
    		@Override
			public void onClick(View arg0)
    		{
    			if(numberSelectedCallback != null) {
    				numberSelectedCallback.numberSelected(num);
    			}
    		}
    	});
    	
    	return jumpItem;
    }
    
    //0 - 未完成
    //1 - 已完成
    //2 - 做对了
    //3 - 做错了
    private int JudgeColorIndex(int num)
    {
    	// Outside review mode, any checked choice counts as answered (1); a question with no
    	// checked choice is 0.
    	if (!mReviewMode)
    	{
    		for (Choice c:mQuestionList.get(num).Choices)
    		{
    			if (c.UserChecked)
    				return 1;
    		}
    		return 0;
    	}
    	else
    	{
    		// In review mode a question gets 2 only if some choice is both checked and right;
    		// every other case, including a question left unanswered, gives 3.
    		int resultOfIndex;
    		for (Choice c:mQuestionList.get(num).Choices)
    		{
    			if(c.UserChecked&&c.RightAnswer)
    				return 2;
    		}
    		resultOfIndex=3;
    		return resultOfIndex;
    	}
    }
	
	/**
	 * num is the 1-based cell number, so the matching list index is num-1.
	 */
	public interface NumberSelectedCallback {
		void numberSelected(int num);
	}
}
