/*
 * Shows the radio service's play history as a list and lets the user replay, delete or clear
 * entries. The list is bound only once both the service binder (setRadioService) and the list view
 * (onCreateView) exist, so either may arrive first; the later call does the binding and hands the
 * fragment's handler to the service. Messages the service sends to that handler rebuild or redraw
 * the adapter and post a RadioEvent on the default EventBus. Taps start playback through the
 * binder and open PlayActivity, a long press opens a bubble popup that removes one entry, and the
 * clear button asks for confirmation before emptying the history.
 */
package evratix.android.module.radio.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import evratix.android.activity.R;
import evratix.android.module.radio.activity.LocalSecondActivity;
import evratix.android.module.radio.activity.PlayActivity;
import evratix.android.module.radio.adapter.ArticleListAdapter;
import evratix.android.module.radio.datamodel.PlayHistoryItem;
import evratix.android.module.radio.event.RadioEvent;
import evratix.android.module.radio.helper.RadioHelper;
import evratix.android.module.radio.service.Radioservice;
import evratix.android.utility.UmengEvents;

import com.daasuu.bl.ArrowDirection;
import com.daasuu.bl.BubbleLayout;
import com.daasuu.bl.BubblePopupHelper;

import org.greenrobot.eventbus.EventBus;

public class LocalHistoryFragment extends Fragment
{
    private ListView listView;
    private ArticleListAdapter historyAdapter;
    private Radioservice.PlayerBinder radioService;
    private Context context;

    private PopupWindow deletePopup;
    private View popupView;
    /**
     * Row index from the most recent long press; the popup's delete action reads it at tap time,
     * so it must be set before showDeletePopup runs.
     */
    private int selectedPosition = 0;
    public View rootView;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PLAY = 1;
    public static final int STATE_ONE = 1;
    public static final int MSG_REFRESH_DONE = 200;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The application context is stored once and reused for the adapter, intents, analytics
        // calls and popup inflation; it outlives the hosting activity.
        context = getActivity().getApplicationContext();
    }

    @Override
    public void onResume()
    {
        // Invalidating on every resume makes the list redraw from the adapter's items, so history
        // changes made while another screen was in front show up; before anything is bound the
        // adapter is null and this is skipped.
        if (historyAdapter != null) {
            historyAdapter.notifyDataSetInvalidated();
        }
        super.onResume();
    }

    public void setRadioService(Radioservice.PlayerBinder radioService)
    {
        this.radioService = radioService;
        refreshList();
    }

    /**
     * Does nothing until both the binder and the list view are present; setRadioService and
     * onCreateView each call it, so whichever comes last does the work. Repeated calls reuse the
     * adapter and only replace its items and service.
     */
    private void refreshList()
    {
        if ((radioService != null) && (listView != null))
        {
            // The service is given this fragment's handler so its later messages reach the switch
            // below.
            radioService.setHandler(handler);
            updateAdapter(radioService);
            historyAdapter.setService(radioService);
            listView.setAdapter(historyAdapter);
            // When the service state is not 0, the list is scrolled to the history entry matching
            // the service's current title.
            if (radioService.getState() != 0) {
                RadioHelper.scrollToHistory(radioService.getHistoryList(), radioService.getCurrentTitle(), listView);
            }
        }
    }

    /**
     * The adapter is created once from the first history list and afterwards only gets new items
     * through setItems, so the ListView keeps the same adapter object across refreshes.
     */
    private void updateAdapter(Radioservice.PlayerBinder service)
    {
        if (historyAdapter == null) {
            historyAdapter = new ArticleListAdapter(context, service.getHistoryList());
        } else {
            historyAdapter.setItems(service.getHistoryList());
        }
    }

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * the fragment. The codes 98, 99 and 100 are sent by the service and are not named in this
     * class.
     */
    private Handler handler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 98:
                    // The adapter only exists after refreshList has run with a bound service, so
                    // this check also keeps the rebuild from running before any service was set.
                    if (historyAdapter != null)
                    {
                        updateAdapter(radioService);
                        historyAdapter.notifyDataSetChanged();
                    }
                    EventBus.getDefault().post(new RadioEvent(1, "localarticle"));
                    break;
                // These two codes do not touch the adapter at once; they post the same event and
                // defer the redraw.
                case 99:
                case 100:
                    EventBus.getDefault().post(new RadioEvent(1, "localarticle"));
                    // Message.obtain takes a message from the shared pool instead of allocating a
                    // new one.
                    Message mainMessage = Message.obtain();
                    mainMessage.what = MSG_REFRESH_DONE;
                    // Redraws 1500 ms later, through MSG_REFRESH_DONE.
                    handler.sendMessageDelayed(mainMessage, 1500L);
                    break;
                case MSG_REFRESH_DONE:
                    if (historyAdapter != null) {
                        historyAdapter.notifyDataSetChanged();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflated with a null parent, so the root's own layout parameters from XML are not
        // applied.
        rootView = inflater.inflate(R.layout.local_second_page,null);

            LinearLayout listbar = (LinearLayout) rootView.findViewById(R.id.local_second_listbar);
            listbar.setOnClickListener(this.playAllListener);
            LinearLayout clearbutton = (LinearLayout)rootView.findViewById(R.id.local_second_delete_history);
            // The clear-history bar is set visible explicitly, so the layout's default visibility
            // for it does not apply here.
            clearbutton.setVisibility(View.VISIBLE);
            clearbutton.setOnClickListener(this.clearHistoryListener);

            listView = (ListView) rootView.findViewById(R.id.local_second_listview);
            listView.setOnItemClickListener(this.itemClickListener);
            listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
            {
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
                {
                    if (radioService != null)
                    {
                        selectedPosition = position;
                        showDeletePopup(view);
                    }
                    // Returning true consumes the long press so the item click listener does not
                    // fire as well; without a service the press is still consumed but no popup
                    // appears.
                    return true;
                }
            });
        refreshList();
        return rootView;
    }

    private View.OnClickListener clearHistoryListener = new View.OnClickListener()
    {
        public void onClick(View v) {
            showClearDialog();
        }
    };

    /**
     * The builder uses LocalSecondActivity.instance rather than the stored application context,
     * since an AlertDialog needs an activity window to attach to. The positive button clears the
     * history and logs it only when a service is bound; both buttons dismiss the dialog.
     */
    protected void showClearDialog()
    {
        AlertDialog.Builder dialog = new AlertDialog.Builder(LocalSecondActivity.instance);
        dialog.setMessage("确定要清空播放列表吗？");
        dialog.setTitle("提示");
        dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (radioService != null)
                {
                    radioService.clearHistory();
                    UmengEvents.logEvent(null, context, UmengEvents.radioClearPlayHistory);
                }
                dialog.dismiss();
            }
        });
        dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.create().show();
    }

    private View.OnClickListener playAllListener = new View.OnClickListener()
    {
        public void onClick(View v) {
            // Nothing happens before a service is bound or while the history is empty.
            if ((radioService != null) && (radioService.getHistoryList().size() > 0))
            {
                // Looping is turned off and play mode set to 0, then setPlayback gets position 0
                // (the item click passes the tapped row's position in the same slot) before the
                // current player is stopped and PlayActivity is opened with listtype 1.
                radioService.setLooping(false);
                RadioHelper.setPlayMode(context, 0);
                radioService.setPlayback(5, null, 0, null);
                radioService.stopPlayer();
                Intent intent = new Intent(context, PlayActivity.class);

                intent.putExtra("listtype", 1);
                intent.putExtra("playtype", STATE_PLAY);
                startActivity(intent);
            }
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
    {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            if (radioService != null)
            {
                // The tapped item is already the one playing: just show the player
                if ((radioService != null)
                        && (radioService.getState() != 0)
                        && (radioService.getHistoryCount() > 0)
                        && radioService.getHistoryList().get(position).getTitle().equals(radioService.getCurrentTitle())
                        && (radioService.getSourceFlag() == RadioHelper.getCategoryId(context, radioService.getHistoryList().get(position).getSourceName())))
                {
                    RadioHelper.openPlayActivity(context);
                }
                else
                {
                    // Otherwise the player is stopped, playback is set to the tapped position and
                    // the source flag is set to the category id of that item's source name, the
                    // same value the check above compares; then PlayActivity opens and the tap is
                    // logged.
                    radioService.stopPlayer();
                    radioService.setPlayback(5, null, position, null);
                    radioService.setSourceFlag(RadioHelper.getCategoryId(context, radioService.getHistoryList().get(position).getSourceName()));
                    Intent intent = new Intent(context, PlayActivity.class);

                    intent.putExtra("listtype", 1);
                    intent.putExtra("playtype", STATE_PLAY);
                    startActivity(intent);

                    UmengEvents.logEvent("HistoryList", context, UmengEvents.radioItemProns);
                }
            }
        }
    };

    /**
     * The popup and its view are built on first use and reused; the delete listener is replaced on
     * each call and reads selectedPosition when tapped, so it removes the row last long-pressed,
     * then invalidates the adapter so the list redraws without it.
     */
    private void showDeletePopup(View anchor)
    {
        if (deletePopup == null)
        {
            popupView = LayoutInflater.from(context).inflate(R.layout.popup_history_del, null);
            deletePopup = BubblePopupHelper.create(context, (BubbleLayout)popupView);
        }
        LinearLayout quickDeleLayout = (LinearLayout)popupView.findViewById(R.id.llquick_dele_his);

        quickDeleLayout.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                if ((radioService != null) && (historyAdapter != null))
                {
                    radioService.removeHistory(radioService.getHistoryList().get(selectedPosition));
                    historyAdapter.notifyDataSetInvalidated();
                }
                deletePopup.dismiss();
            }
        });
        deletePopup.setTouchable(true);
        deletePopup.setFocusable(true);
        deletePopup.setOutsideTouchable(false);

        // An interceptor that returns false lets every touch go on to the popup's normal handling.
        deletePopup.setTouchInterceptor(new View.OnTouchListener()
        {
            public boolean onTouch(View v, MotionEvent event)
            {
                return false;
            }
        });
        // getLocationOnScreen fills xy with the row's top-left corner in screen pixels; xy[1] is
        // used again below if the popup has to move above the row.
        int[] xy = new int[2];
        anchor.getLocationOnScreen(xy);
        int xPos = xy[0];
        int yPos = xy[1];

        int anchorHeight = anchor.getHeight();
        int anchorWidth = anchor.getWidth();
        int popWidth = (int)anchor.getResources().getDimension(evratix.android.utility.R.dimen.quick_del_history);
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        deletePopup.setWidth(popWidth);
        // measure(0, 0) passes MeasureSpec UNSPECIFIED with size 0, so the content reports the
        // size it wants; centering then uses this measured width, which can differ from the width
        // set just above.
        deletePopup.getContentView().measure(0, 0);
        int popHeight = deletePopup.getContentView().getMeasuredHeight();
        int popupWidthCurrent = deletePopup.getContentView().getMeasuredWidth();
        ((BubbleLayout)popupView).setArrowDirection(ArrowDirection.TOP);

        // Centered horizontally, below the item unless it would leave the screen
        xPos = screenWidth / 2 - popupWidthCurrent / 2 - anchor.getPaddingLeft();
        // Example: a row whose top is at 1700 and height is 150 gives y = 1850; with a popup 200
        // tall on a 1920-pixel screen, 2050 > 1920, so the arrow points down and y becomes 1700 -
        // 200 = 1500. For x, a 1080-wide screen, a 400-wide popup and no left padding give 540 -
        // 200 = 340.
        yPos += anchorHeight;
        if (yPos + popHeight > screenHeight)
        {
            ((BubbleLayout)popupView).setArrowDirection(ArrowDirection.BOTTOM);
            yPos = xy[1] - popHeight;
        }
        // A popup already on screen is left where it is instead of being shown again.
        if (!deletePopup.isShowing())
        {
            // Gravity.NO_GRAVITY makes x and y offsets from the window's top-left corner.
            deletePopup.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos);
        }
    }
}
