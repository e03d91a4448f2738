/*
 * Builds a centered popup with a grid of 20 numbered cells, four to a row across five rows, so the
 * player can jump straight to a question. The constructor gives each cell a border style based on
 * the state of the matching question in the list. Tapping a cell passes its 1-based number to
 * numberSelectedCallback. The caller sets that callback after construction and calls show to
 * display the popup.
 */
package evratix.android.wordchallenge.activity;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TableRow;
import android.widget.TextView;

import evratix.android.wordchallenge.R;
import evratix.android.wordchallenge.data.Choice;
import evratix.android.wordchallenge.data.Question;

import java.util.ArrayList;

public class QuickJumpPopupWindow extends PopupWindow{
	private Context mContext = null;
	public interface NumberSelectedCallback{
		void numberSelected(int number);
	}
	/**
	 * Public and may stay null, in which case taps do nothing; it receives the 1-based cell
	 * number, so the third cell of the second row reports 7.
	 */
	public NumberSelectedCallback numberSelectedCallback = null;
	private ArrayList<Question> mQuestionList = null;
	/**
	 * Chooses the colouring rule in JudgeColorIndex: answered or unanswered in answer mode, right
	 * or wrong in review mode.
	 */
	private boolean mReviewMode = false;
	
	public QuickJumpPopupWindow(Context context,ArrayList<Question> questionList, boolean reviewMode) {
		super(context);
		mContext = context;
		mQuestionList = questionList;
		mReviewMode = reviewMode;
		
        View container = LayoutInflater.from(context).inflate(R.layout.popup_quickjump, null);
        TableRow tr1 = (TableRow)container.findViewById(R.id.row1);
        TableRow tr2 = (TableRow)container.findViewById(R.id.row2);
        TableRow tr3 = (TableRow)container.findViewById(R.id.row3);
        TableRow tr4 = (TableRow)container.findViewById(R.id.row4);
        TableRow tr5 = (TableRow)container.findViewById(R.id.row5);
        // The grid always has 20 cells, so questionList needs at least 20 entries, because
        // JudgeColorIndex reads index i-1 for each of them.
        for(int i=1;i<=20;i++){
        	int colorIndex = JudgeColorIndex(i-1);
        	// Each group of four numbers fills the next row: 1 to 4 go in row1, 5 to 8 in row2,
        	// and 17 to 20 in row5.
        	if(i<=4){
        		tr1.addView(getJumpItem(i, colorIndex));
        	}else if(i<=8){
        		tr2.addView(getJumpItem(i, colorIndex));
        	}else if(i<=12){
        		tr3.addView(getJumpItem(i, colorIndex));
        	}else if(i<=16){
        		tr4.addView(getJumpItem(i, colorIndex));
        	}else if(i<=20){
        		tr5.addView(getJumpItem(i, colorIndex));
        	}
        }
        // 设置弹出窗体的View
        this.setContentView(container);
        // 设置弹出窗体的高
        this.setHeight(LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体的宽
        this.setWidth(LayoutParams.WRAP_CONTENT);
	}
	
    /**
     * 显示popupWindow
     * 
     * @param parent
     */
    public void show(View parent) {
        this.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }
    
    
    /**
     * Builds one cell showing num, where type 0 to 3 selects the border drawable; any other value
     * leaves the layout's own background.
     */
    private View getJumpItem(final int num,int type){
    	LinearLayout jumpItem = (LinearLayout) LayoutInflater.
    			from(mContext).inflate(R.layout.quickjump_element, null);
    	
    	TextView tv_num = (TextView)jumpItem.findViewById(R.id.tv_num);
    	tv_num.setText(String.valueOf(num));
    	LinearLayout innerItem = (LinearLayout)jumpItem.findViewById(R.id.ll_inner);
    	switch(type){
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
    	// The listener is set on the inner layout rather than on the outer view that is returned.
    	innerItem.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				if(numberSelectedCallback!=null){
					numberSelectedCallback.numberSelected(num);
				}
				
			}
    	});
    	return jumpItem;
    }
    
    /**
     * Maps a 0-based question index to a style. In answer mode it gives 1 if any choice is
     * checked, otherwise 0. In review mode it gives 2 if a checked choice is a right answer,
     * otherwise 3, so an unanswered question is also styled as incorrect.
     */
    private int JudgeColorIndex(int num){
    	int colorIndex = 0;
    	if(!mReviewMode){
    		//答题模式，0：未作答 1:已作答
    		for(Choice ch:mQuestionList.get(num).Choices){
    			if(ch.UserChecked){
    				colorIndex = 1;
    				break;
    			}
    		}
    	}else{
    		//回顾模式，2：用户答对题目 3:用户答错的题
    		colorIndex = 3;
    		for(Choice ch:mQuestionList.get(num).Choices){
    			if(ch.UserChecked && ch.RightAnswer){
    				colorIndex = 2;
    				break;
    			}
    		}
    	}
    	return colorIndex;
    }
}
