/*
 * Shows a finished scene conversation: a scrolling list of result items, with a header holding the
 * score and its rating text, and a footer holding a back-to-top arrow and two links that open a
 * web view. A tap on a sound area in an item goes through onItemChildClick to playAudio for the
 * user's recording, or to playNetworkAudio for the two sample voices. Both share one MediaPlayer
 * in mPlayer and one row position in lastPosition. Each new play releases the old player through
 * stopMPlayer, rebinds the previously played row and swaps the tapped row's icon for an animation
 * that runs while the audio plays.
 */
package evratix.android.mvp.activity.SceneConversation;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import evratix.android.base.BaseActivity2;
import evratix.android.base.contract.MvpContract;
import evratix.android.activity.R;
import evratix.android.mvp.activity.GlobalWebViewActivity;
import evratix.android.mvp.adapter.SceneConversationResultAdapter;
import evratix.android.mvp.bean.SceneConversationFinalBean;
import evratix.android.mvp.other.TypeDef;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.io.IOException;
import java.util.List;

public class SceneConversationResultActivity extends BaseActivity2 implements BaseQuickAdapter.OnItemChildClickListener {
    /**
     * Filled from the intent in initData and handed to the adapter as its data.
     */
    private List<SceneConversationFinalBean> mList;
    private RecyclerView rv_result;
    private SceneConversationResultAdapter mAdapter;
    private LinearLayoutManager linearLayoutManager;
    /**
     * The one player shared by every row, or null when none is loaded; each path that builds a new
     * one calls stopMPlayer first, so at most one exists at a time.
     */
    private MediaPlayer mPlayer;
    /**
     * Layout position of the row last played, which is the data index plus one because the header
     * sits at position 0; the starting value 0 therefore means nothing has been played yet.
     */
    private int lastPosition;
    /**
     * Type_A selects the voice drawn with the bing wave icon and Type_B the example wave;
     * playNetworkAudio and its listeners compare against these values.
     */
    private static int Type_A = 1;
    private static int Type_B = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_scene_conversation_result;
    }

    @Override
    protected MvpContract.MvpPresenter<? extends MvpContract.MvpView> getPresenter() {
        // No presenter is used; all data comes from the intent.
        return null;
    }

    @Override
    protected void initViews() {
        rv_result = (RecyclerView) findViewById(R.id.rv_result);
        linearLayoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false);
        linearLayoutManager.setAutoMeasureEnabled(true);
        rv_result.setLayoutManager(linearLayoutManager);
    }

    @Override
    protected void initData() {
        // Unchecked cast: the caller must put a Serializable List of SceneConversationFinalBean
        // under "list"; if the extra is absent, mList is null.
        mList = (List<SceneConversationFinalBean>) getIntent().getSerializableExtra("list");
        mAdapter = new SceneConversationResultAdapter();
        mAdapter.setNewData(mList);
        // The header is added to the adapter, so it takes layout position 0 and shifts every item
        // down by one.
        View head = getLayoutInflater().inflate(R.layout.view_scene_conversation_head, null);
        View tv_continue = head.findViewById(R.id.btn_continue);
        tv_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        final TextView tv_score = (TextView) head.findViewById(R.id.tv_score);
        final TextView tv_score_text = (TextView) head.findViewById(R.id.tv_score_text);
        // A missing score defaults to 0.
        int score = getIntent().getIntExtra("score", 0);
        tv_score.setText(String.valueOf(score));
        // Bands 0–59, 60–69, 70–79, 80–89 and 90–100 pick result texts 1 to 5; for example, 75
        // fails the 59 and 69 checks and lands on result_3. A score above 100 matches no branch,
        // so tv_score_text keeps its layout text, and a negative score takes the first band.
        if (score <= 59) {
            tv_score_text.setText(getResources().getString(evratix.android.utility.R.string.scene_test_result_1));
        } else if (score <= 69) {
            tv_score_text.setText(getResources().getString(evratix.android.utility.R.string.scene_test_result_2));
        } else if (score <= 79) {
            tv_score_text.setText(getResources().getString(evratix.android.utility.R.string.scene_test_result_3));
        } else if (score <= 89) {
            tv_score_text.setText(getResources().getString(evratix.android.utility.R.string.scene_test_result_4));
        } else if (score <= 100) {
            tv_score_text.setText(getResources().getString(evratix.android.utility.R.string.scene_test_result_5));
        }
        mAdapter.addHeaderView(head);
        View foot = getLayoutInflater().inflate(R.layout.rv_scene_conversation_result_footer, null);
        ImageView iv_top = (ImageView) foot.findViewById(R.id.iv_goto_top);
        iv_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Scrolls back to the header row.
                rv_result.smoothScrollToPosition(0);
            }
        });
        TextView tv_ystk = (TextView) foot.findViewById(R.id.tv_ystk);
        tv_ystk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens GlobalWebViewActivity with the TYPE_ADV_WEB tag, a title string and a
                // fixed url; tv_syxy below does the same with a different title and url.
                Intent intent = new Intent(SceneConversationResultActivity.this, GlobalWebViewActivity.class);
                intent.putExtra(TypeDef.Tag, TypeDef.TYPE_ADV_WEB);
                intent.putExtra("title", getResources().getString(evratix.android.utility.R.string.personal_bar));
                intent.putExtra("url", "https://privacy.example/en-us/privacystatement?cw_redirect=true");
                startActivity(intent);
            }
        });
        TextView tv_syxy = (TextView) foot.findViewById(R.id.tv_syxy);
        tv_syxy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SceneConversationResultActivity.this, GlobalWebViewActivity.class);
                intent.putExtra(TypeDef.Tag, TypeDef.TYPE_ADV_WEB);
                intent.putExtra("title", getResources().getString(evratix.android.utility.R.string.user_protocol));
                intent.putExtra("url", "https://www.terms.example/v2/termsandconditions");
                startActivity(intent);
            }
        });
        mAdapter.addFooterView(foot);
        // Binding gives the adapter its RecyclerView, which getViewByPosition needs in order to
        // find row views during playback.
        mAdapter.bindToRecyclerView(rv_result);
        rv_result.setAdapter(mAdapter);
        // Sends taps on item child views to onItemChildClick.
        mAdapter.setOnItemChildClickListener(this);
    }

    @Override
    protected void configViews() {
        findViewById(R.id.rl_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Releasing here stops any audio once the activity is hidden; a later tap builds a fresh
        // player.
        stopMPlayer();
    }

    /**
     * Plays the user's own recording for the row at the given layout position, which already
     * counts the header, and animates that row's user wave.
     */
    public void playAudio(String path, int position) {
        // Rebinding the previous row brings back its static icons; this is skipped on the first
        // play (0) and when the same row is tapped again.
        if (lastPosition > 0 && lastPosition != position) {
            //复原上一个播放语音的wave
            mAdapter.notifyItemChanged(lastPosition);
        }
        lastPosition = position;
        final String finalPath = path;
        final int finalPosition = position;
        // Player creation and the icon changes are posted to the UI thread; if the call is already
        // on that thread, the runnable runs at once.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                stopMPlayer();
                // MediaPlayer.create returns an already prepared player, or null if the source
                // cannot be opened; on null the method ends with the icons unchanged.
                mPlayer = MediaPlayer.create(SceneConversationResultActivity.this, Uri.parse(finalPath));
                if (mPlayer == null) {
                    return;
                }
                mPlayer.start();
                mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mAdapter.notifyDataSetChanged();
                    }
                });
                // The two other wave icons in the same row are set back to static images before
                // the user wave gets the animated drawable.
                final View wave = mAdapter.getViewByPosition(finalPosition, R.id.iv_user_wave);
                //复原示例说话波
                View user_wave = mAdapter.getViewByPosition(finalPosition, R.id.iv_example_wave);
                ((ImageView) user_wave).setImageResource(R.drawable.conversation_user_sound);
                //复原bing说话波
                View bing_wave = mAdapter.getViewByPosition(finalPosition, R.id.iv_bing_wave);
                ((ImageView) bing_wave).setImageResource(R.drawable.conversation_bing_sound);
                ((ImageView) wave).setImageResource(R.drawable.anim_scene_conversation_user_wave);
                // getDrawable returns the drawable just set, so this cast relies on
                // anim_scene_conversation_user_wave being an animation drawable.
                final AnimationDrawable animationDrawable = (AnimationDrawable) ((ImageView) wave).getDrawable();
                mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        animationDrawable.start();
                        mPlayer.start();
                    }
                });
                // When playback finishes, the animation stops and the user wave returns to its
                // static image.
                mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        //停止播放动画
                        animationDrawable.stop();
                        ((ImageView) wave).setImageResource(R.drawable.conversation_user_sound);
                    }
                });
                mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        //停止播放动画
                        animationDrawable.stop();
                        ((ImageView) wave).setImageResource(R.drawable.conversation_user_sound);
                        // Returning false makes MediaPlayer call the completion listener as well
                        // after the error.
                        return false;
                    }
                });
            }
        });
    }
    /**
     * 播放网络音频
     * @param networkUrl 网络音频URL
     */
    public void playNetworkAudio(String networkUrl, int position, int type) {
        // Rebinds the previous row so its icons return to static; this is skipped on the first
        // play and when the same row is tapped again.
        if (lastPosition > 0 && lastPosition != position) {
            //复原上一个播放语音的wave
            mAdapter.notifyItemChanged(lastPosition);
        }
        lastPosition = position;
        stopMPlayer();
        try {
            mPlayer = new MediaPlayer();
            mPlayer.setDataSource(networkUrl);
            // prepareAsync returns at once; playback and the animation start only in onPrepared,
            // after the icons below have been set.
            mPlayer.prepareAsync();
            View wave;
            // Type_A animates the bing wave and resets the user and example waves; any other type
            // animates the example wave and resets the user and bing waves.
            if (type == Type_A) {
                wave = mAdapter.getViewByPosition(position, R.id.iv_bing_wave);
                ((ImageView) wave).setImageResource(R.drawable.anim_scene_conversation_bing_wave);
                //bing 播放音频， 复原用户说话波
                View user_wave = mAdapter.getViewByPosition(position, R.id.iv_user_wave);
                ((ImageView) user_wave).setImageResource(R.drawable.conversation_user_sound);
                //bing 播放音频， 复原示例说话波
                View example_wave = mAdapter.getViewByPosition(position, R.id.iv_example_wave);
                ((ImageView) example_wave).setImageResource(R.drawable.conversation_user_sound);
            } else {
                wave = mAdapter.getViewByPosition(position, R.id.iv_example_wave);
                ((ImageView) wave).setImageResource(R.drawable.anim_scene_conversation_user_wave);
                View user_wave = mAdapter.getViewByPosition(position, R.id.iv_user_wave);
                //示例播放音频， 复原用户说话波
                ((ImageView) user_wave).setImageResource(R.drawable.conversation_user_sound);
                //示例播放音频， 复原bing说话波
                View bing_wave = mAdapter.getViewByPosition(position, R.id.iv_bing_wave);
                ((ImageView) bing_wave).setImageResource(R.drawable.conversation_bing_sound);
            }
            // Held as final so the listeners restore the same icon that was animated.
            final View lastView = wave;
            final AnimationDrawable lastAnimationDrawable = (AnimationDrawable) ((ImageView) wave).getDrawable();
            mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    lastAnimationDrawable.start();
                    mPlayer.start();
                }
            });

            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    //停止播放动画
                    lastAnimationDrawable.stop();
                    // Type_A goes back to the bing icon and Type_B to the user icon; any other
                    // type leaves the icon as it is.
                    if (type == Type_A) {
                        ((ImageView) lastView).setImageResource(R.drawable.conversation_bing_sound);
                    } else if (type == Type_B) {
                        ((ImageView) lastView).setImageResource(R.drawable.conversation_user_sound);
                    }
                }
            });
            mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    //停止播放动画
                    lastAnimationDrawable.stop();
                    if (type == Type_A) {
                        ((ImageView) lastView).setImageResource(R.drawable.conversation_bing_sound);
                    } else if (type == Type_B) {
                        ((ImageView) lastView).setImageResource(R.drawable.conversation_user_sound);
                    }
                    // False means the completion listener may also run after this error.
                    return false;
                }
            });
        } catch (IOException e) {

        }
    }

    /* *
     *  停止mPlayer
     *
     **/
    public void stopMPlayer() {
        // A player that is playing is stopped first; any existing player is then released.
        if (mPlayer != null) {
            if (mPlayer.isPlaying()) {
                mPlayer.stop();
            }
            mPlayer.reset();
            mPlayer.release();
            // Clearing the field lets later null checks see that no player is loaded.
            mPlayer = null;
        }
    }


    @Override
    public void complete() {

    }

    @Override
    public void showError(Throwable e) {

    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        // A sound still playing is stopped before a new one is chosen; both play methods also call
        // stopMPlayer themselves.
        if (mPlayer != null && mPlayer.isPlaying()) {
            stopMPlayer();
        }
        switch (view.getId()) {
            case R.id.ll_bing_sound:
                // position is the data index into getData(), while position + 1 is the layout
                // position that counts the header row.
                String path = mAdapter.getData().get(position).getAudioA();
                playNetworkAudio(path, position + 1, Type_A);
                break;

            case R.id.rl_conversation_b_user:
                // The user's recording goes through playAudio, which opens it with
                // MediaPlayer.create from a parsed Uri.
                path = mAdapter.getData().get(position).getUserAudio();
                playAudio(path, position + 1);
                break;
            case R.id.rl_conversation_b_normal:
                path = mAdapter.getData().get(position).getAudioB();
                playNetworkAudio(path, position + 1, Type_B);
                break;

        }
    }
}
