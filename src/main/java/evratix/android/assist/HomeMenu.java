/*
 * Turns a home-screen popup menu into a launcher. Each entry found in the supplied layout closes
 * the popup and opens another screen by an intent action string. Listeners are attached once,
 * during construction, so the layout must already contain every looked-up id; otherwise
 * setOnClickListener fails on a null view. The popup is shown anchored below a given view and
 * shifted left by a dimension resource. A static choice value is shared across all instances and
 * is handed to the shake screen when that entry is tapped.
 */
package evratix.android.assist;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import evratix.android.activity.R;

/**
 * the class of HomeMenu.
 **/
public class HomeMenu {
    /**
     * Root of the menu content; every entry view is looked up inside it with findViewById.
     */
    private LinearLayout ll_homeMenu = null;
    /**
     * Supplied by the caller and dismissed before each launch, so the menu does not stay open over
     * the next screen.
     */
    private PopupWindow popupWindow = null;
    private Context mContext = null;
    private LinearLayout ll_wordlist = null;
    private LinearLayout ll_wordrecite = null;
    private LinearLayout ll_spockenlanguage=null;
    private LinearLayout ll_wordchallenge = null;
    private LinearLayout ll_bingradio = null;
    private LinearLayout ll_settings = null;
    private LinearLayout ll_audio_tl = null;
    private LinearLayout ll_sentence_tl = null;
    private LinearLayout ll_shake = null;
    private LinearLayout ll_bingsearch = null;

    /**
     * Static and public, so any code can change it and all HomeMenu instances share one value. It
     * is read at click time, so the extra carries whatever value is current when the shake entry
     * is tapped, starting at 5.
     */
    public static int currentChoose = 5;

    /**
     * The context is used both to start activities and to read the popup's offset dimension.
     */
    public HomeMenu(Context context, LinearLayout homeMenu, PopupWindow popupWindow) {
        super();
        this.ll_homeMenu = homeMenu;
        this.mContext = context;
        this.popupWindow = popupWindow;

        initEvent();
    }

    /**
     * Each item closes the popup first, then starts its screen by an action string. The strings
     * must match the receiving activities exactly, including the differing "valnevia." and
     * "evratix." prefixes. If no activity handles an action, startActivity throws
     * ActivityNotFoundException.
     */
    private void initEvent() {
        ll_wordlist = (LinearLayout) ll_homeMenu.findViewById(R.id.ll_wordlist);
        ll_wordlist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                popupWindow.dismiss();
                // No FLAG_ACTIVITY_NEW_TASK is added to this or any other launch intent here, so
                // mContext has to be an Activity context for startActivity to succeed.
                Intent intent = new Intent("valnevia.android.action.WORDLIST");
                mContext.startActivity(intent);
            }
        });

        ll_wordrecite = (LinearLayout) ll_homeMenu.findViewById(R.id.ll_wordrecite);
        ll_wordrecite.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                Intent intent = new Intent("valnevia.android.action.FLASHCARDHOME");
                mContext.startActivity(intent);
            }
        });

        ll_wordchallenge = (LinearLayout) ll_homeMenu.findViewById(R.id.ll_wordchallenge);
        ll_wordchallenge.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                Intent intent = new Intent("valnevia.android.action.WordChallenge.home");
                mContext.startActivity(intent);
            }
        });
        
        ll_spockenlanguage= (LinearLayout) ll_homeMenu.findViewById(R.id.ll_spockenlanguage);
        ll_spockenlanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                Intent intent = new Intent("valnevia.android.action.Spockenlanguage.home");                
                mContext.startActivity(intent);               
            }
        });
        

        ll_bingradio = (LinearLayout) ll_homeMenu.findViewById(R.id.ll_bingradio);
        ll_bingradio.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                Intent intent = new Intent("valnevia.android.action.BINGRADIOCONTAINER");
                mContext.startActivity(intent);
            }
        });

        ll_settings = (LinearLayout) ll_homeMenu.findViewById(R.id.ll_settings);
        ll_settings.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                Intent intent = new Intent("valnevia.android.action.SettingLookupPage");
                mContext.startActivity(intent);
            }
        });

        ll_shake = (LinearLayout) ll_homeMenu.findViewById(R.id.ll_bingshake);
        ll_shake.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
                popupWindow.dismiss();
                Intent intent = new Intent("evratix.android.personalization.activity.shakingactivity");
                // Only this launch attaches data: the shared choice value under the key
                // "currentchoose".
                intent.putExtra("currentchoose", currentChoose);
                mContext.startActivity(intent);
			}
        });


        ll_sentence_tl = (LinearLayout) ll_homeMenu.findViewById(R.id.ll_sentence_tl);
        ll_sentence_tl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
                popupWindow.dismiss();
                Intent intent = new Intent("evratix.android.activity.sentencetranslationactivity");
                mContext.startActivity(intent);
			}
        });



        ll_audio_tl = (LinearLayout) ll_homeMenu.findViewById(R.id.ll_audio_tl);
        ll_audio_tl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                Intent intent = new Intent("valnevia.android.activity.translatorhomeactivity");
                mContext.startActivity(intent);
            }
        });

    }

    /**
     * This function is to show PopUpWindows in given position.
     *
     * */

    public void showPopUpWindow(View parent) {
        // getDimension returns pixels as a float, and the cast truncates it. A value of 12.7 gives
        // an x offset of -12, moving the popup left of the anchor's left edge, while y of 0 places
        // it directly below the anchor.
        popupWindow.showAsDropDown(parent, -(int) mContext.getResources().getDimension(R.dimen.homepage_menu_marginright), 0);
    }

}
