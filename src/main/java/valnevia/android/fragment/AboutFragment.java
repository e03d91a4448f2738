package valnevia.android.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import evratix.android.activity.MainActivity;
import evratix.android.activity.R;

import valnevia.android.util.Const;
import valnevia.android.util.DictUtil;
import valnevia.android.util.SettingUtil;
import valnevia.android.util.UIString;

public class AboutFragment extends Fragment {
	private RelativeLayout mActionbar=null;
	private Button tempbutton=null;
	private View mParentView=null;
	private ImageView aboutLogo=null;
	private Drawable chiDrawable,engDrawable;
	private TextView versionTv=null;
	private TextView userTv=null;
	private TextView stateTv=null;
	private TextView feedbackTv=null;
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Keeps the fragment instance across configuration changes, but onCreateView still
		// inflates a fresh view each time, so initView must rebind every view field.
		setRetainInstance(true);
	}
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState)
	{
		mParentView=inflater.inflate(R.layout.fragment_about, null);
		initView();
		return mParentView;
	}
	private void initView()
	{
		mActionbar=(RelativeLayout)mParentView.findViewById(R.id.actionbar_main);
		TextView tv_header=(TextView)mActionbar.findViewById(R.id.main_dictTextView);
		tv_header.setText(UIString.getUIString(UIString.StrIndex.About));
		Button btn_logo=(Button)mActionbar.findViewById(R.id.main_homePageBtn);
		btn_logo.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.logo_back_level_icon));
		btn_logo.setOnClickListener(new View.OnClickListener(){			
			@Override
			public void onClick(View arg0) {
				goBackToSetting();
			}
		});
		aboutLogo=(ImageView)mParentView.findViewById(R.id.about_logo_img);
		chiDrawable=getResources().getDrawable(R.drawable.about_logo);
		engDrawable=getResources().getDrawable(R.drawable.about_logo_en);
		versionTv=(TextView)mParentView.findViewById(R.id.about_version);
		userTv=(TextView)mParentView.findViewById(R.id.about_user);
		stateTv=(TextView)mParentView.findViewById(R.id.about_statement);
		feedbackTv=(TextView)mParentView.findViewById(R.id.about_feedback);
		// The flag is raised before refreshUIText so a newly inflated view is always filled; if an
		// earlier pass had cleared the flag, the new views would keep their layout defaults.
		SettingUtil.aboutRefresh=true;
		refreshUIText();
	}
	/**
	 * Puts one MyClickable span over the whole text, from 0 to text.length(). The
	 * LinkMovementMethod is what sends touches to the span; without it the link is drawn but never
	 * reacts.
	 */
	private void initClickTv(TextView tv,String text,String url)
	{
		SpannableString ss=new SpannableString(text);
		ss.setSpan(new MyClickable(url), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv.setText(ss);
		tv.setMovementMethod(LinkMovementMethod.getInstance());
	}
	private void refreshUIText()
	{
		if(SettingUtil.aboutRefresh)
		{
			versionTv.setText(UIString.getUIString(UIString.StrIndex.Copy_Right));
			initClickTv(userTv,UIString.getUIString(UIString.StrIndex.User),"http://windows.microsoft.com/zh-CN/windows-live/microsoft-services-agreement");
			initClickTv(stateTv,UIString.getUIString(UIString.StrIndex.Privercy),"http://privacy.microsoft.com/ZH-CN/fullnotice.mspx");
			initClickTv(feedbackTv,UIString.getUIString(UIString.StrIndex.FeedBack),"http://bing.msn.cn/dict/feedback/mobile");
			// language setting 0 selects the Chinese logo
			if(SettingUtil.getSettingValue(Const.Setting_Value_Index.LANGUAGE)==Const.Language.CHINESE)
				aboutLogo.setImageDrawable(chiDrawable);
			else
				aboutLogo.setImageDrawable(engDrawable);	
		}
		// Cleared on every call, whether or not the block ran, so later onResume calls are no-ops
		// until something sets the flag again.
		SettingUtil.aboutRefresh=false;
	}
	@Override
	public void onResume()
	{
		super.onResume();
		refreshUIText();
	}
    /**
     * Only the back key acts; every other key code falls through to the default branch and does
     * nothing.
     */
    public void onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            	goBackToSetting();
                break;
            default:
            	break;
        }
    }
    private void goBackToSetting()
    {
		// Goes through the static MainActivity.activityInstance rather than getActivity(), so it
		// relies on that field being set, and it builds a new SettingFragment on each call.
		FragmentTransaction fragmentTransaction=MainActivity.activityInstance.getSupportFragmentManager().beginTransaction();
    	fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
		fragmentTransaction.replace(R.id.activity_blank,new SettingFragment(),"setting");
    	fragmentTransaction.commit();
    }
    /**
     * A link span that opens its URL with ACTION_VIEW, or shows a long toast with the
     * network-error text when DictUtil reports NO_NET.
     */
    class MyClickable extends ClickableSpan implements View.OnClickListener{
    	String url;
    	public MyClickable(String u)
    	{
    		url=u;
    	}
		@Override
		public void onClick(View widget) {
			if (DictUtil.getNetworkType(getActivity())==Const.Web_State.NO_NET) {
				int LanguageSetValue = SettingUtil.getSettingValue(Const.Setting_Value_Index.LANGUAGE);
				// Reads the table directly: the row is the language setting value and the column
				// is Web_Err.
				String temp = UIString.uiStrs[LanguageSetValue][UIString.StrIndex.Web_Err];
				Toast.makeText(getActivity().getApplicationContext(), temp, Toast.LENGTH_LONG).show();
			}else{
				Uri uri=Uri.parse(url);
				Intent intent=new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		}
		@Override
		public void updateDrawState(TextPaint ds) {						
			// Replaces the default link styling with the click_link colour resource and keeps the
			// underline.
			ds.setColor(getResources().getColor(R.color.click_link));
			ds.setUnderlineText(true);
		}
    	
    }
}
