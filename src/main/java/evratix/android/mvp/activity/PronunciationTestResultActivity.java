/*
 * Shows the outcome of a pronunciation test: a score header, the tested sentences as list rows and
 * a footer with two links, all held by one PronunResultAdapter. initData reads the sentences, the
 * per-sentence results, the score and the tips from the launching Intent. Tapping a row selects
 * it. Tapping a row's play buttons plays either the reference audio or the user's recording
 * through one shared MediaPlayer. currentPosition, isPrevious and mPlayer together track which row
 * and which track is sounding. stopMPlayer resets both the player and that row's playing flags, so
 * it has to run before currentPosition moves to another row.
 */
package evratix.android.mvp.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import evratix.android.base.BaseActivity2;
import evratix.android.base.contract.MvpContract;
import evratix.android.activity.R;
import evratix.android.mvp.adapter.PronunResultAdapter;
import evratix.android.mvp.entity.ConversationSentence;
import evratix.android.mvp.other.PronunPopupWindowUtils;
import evratix.android.mvp.other.TypeDef;
import evratix.android.query.dictionary.AudioPlayer;
import evratix.android.utility.HashUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class PronunciationTestResultActivity extends BaseActivity2 implements BaseQuickAdapter.OnItemChildClickListener, BaseQuickAdapter.OnItemClickListener {

    private RecyclerView rv_result;
    /**
     * Row whose playing flags the player code sets and clears. It starts at 0, so the first row
     * counts as current before any tap.
     */
    private int currentPosition = 0;
    private List<ConversationSentence> mList;
    private PronunResultAdapter mAdapter;
    /**
     * One player shared by every row. It is null before the first play and after stopMPlayer has
     * released it.
     */
    private MediaPlayer mPlayer;
    /**
     * True when the last track started was the reference audio, false when it was the user's
     * recording. This lets a second tap on the same button stop playback instead of restarting it.
     */
    private boolean isPrevious;

    @Override
    protected MvpContract.MvpPresenter<? extends MvpContract.MvpView> getPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pronunciation_test_result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        rv_result = (RecyclerView) findViewById(evratix.android.activity.R.id.rv_result);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        linearLayoutManager.setAutoMeasureEnabled(true);
        rv_result.setLayoutManager(linearLayoutManager);
    }

    @Override
    protected void initData() {
        // Sentences passed in by the launching screen under "list". The HashMap under "resultList"
        // is handed to the adapter with them in setResults.
        mList = (List<ConversationSentence>) getIntent().getSerializableExtra("list");
        mAdapter = new PronunResultAdapter();
        mAdapter.setOnClickPosition(new PronunPopupWindowUtils.OnClickPosition() {
            @Override
            public void clickPosition(int position, String text) {
                // Word taps from the adapter's popup play audio keyed by the lowercased text, so
                // "Hello" and "hello" give the same key.
                String audioPath = HashUtils.md5UnicodeHash(text.toLowerCase());
                AudioPlayer.getInstance(PronunciationTestResultActivity.this).playAudio(audioPath, true, true);
            }
        });
        mAdapter.setNewData(mList);
        mAdapter.setResults((List) getIntent().getSerializableExtra("list"),
                (HashMap) getIntent().getSerializableExtra("resultList"));

        View headerView = getLayoutInflater().inflate(evratix.android.activity.R.layout.activity_pronunciation_test_result_top, null);
        headerView.findViewById(R.id.btn_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView tv_score = (TextView) headerView.findViewById(R.id.tv_score);
        TextView tv_score_text = (TextView) headerView.findViewById(R.id.tv_score_text);
        TextView tv_tips = (TextView) headerView.findViewById(R.id.tv_tips);

        // A missing score defaults to 0, which falls in the lowest band.
        int score = getIntent().getIntExtra("score", 0);

        tv_score.setText(String.valueOf(score));
        // Bands are checked from the top down, so each branch covers ten points. For example, 75
        // fails <=59 and <=69 and takes the <=79 line. A score above 100 matches no branch and
        // leaves the text unset.
        if(score <= 59){
            tv_score_text.setText("不要放弃任何一个说英语的机会哦~");
        }else if(score <= 69){
            tv_score_text.setText("大胆的去和歪国仁搭讪吧~");
        }else if(score <= 79){
            tv_score_text.setText("说的辣么溜，求传授秘诀~");
        }else if(score <= 89){
            tv_score_text.setText("音美色佳，耳朵都要怀孕了~");
        }else if(score <= 100){
            tv_score_text.setText("疯狂打call，可以考虑去当播音员啦~");
        }

        tv_tips.setText(getIntent().getStringExtra("tips"));

        // Header and footer are attached before setAdapter, so the list draws with both in place
        // from the start.
        mAdapter.addHeaderView(headerView);

        View footerView = getLayoutInflater().inflate(evratix.android.activity.R.layout.rv_titles_footer, null);
        TextView tv_ystk = (TextView) footerView.findViewById(R.id.tv_ystk);
        tv_ystk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both footer links open GlobalWebViewActivity with the same tag; they differ only
                // in title and url.
                Intent intent = new Intent(PronunciationTestResultActivity.this, GlobalWebViewActivity.class);
                intent.putExtra(TypeDef.Tag, TypeDef.TYPE_ADV_WEB);
                intent.putExtra("title", "隐私条款");
                intent.putExtra("url", "https://privacy.example/en-us/privacystatement");
                PronunciationTestResultActivity.this.startActivity(intent);
            }
        });
        TextView tv_syxy = (TextView) footerView.findViewById(R.id.tv_syxy);
        tv_syxy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PronunciationTestResultActivity.this, GlobalWebViewActivity.class);
                intent.putExtra(TypeDef.Tag, TypeDef.TYPE_ADV_WEB);
                intent.putExtra("title", "使用协议");
                intent.putExtra("url", "https://www.terms.example/v2/termsandconditions");
                PronunciationTestResultActivity.this.startActivity(intent);
            }
        });
        mAdapter.addFooterView(footerView);

        rv_result.setAdapter(mAdapter);
        // Row taps change the selection; taps on a row's play buttons go to onItemChildClick.
        mAdapter.setOnItemClickListener(this);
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
    public void showError(Throwable e) {
    }

    @Override
    public void complete() {

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen stops and releases any playback and clears the current row's playing
        // flags.
        stopMPlayer();
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Tapping a new row makes it the only selected one, and tapping the current row again
        // toggles its selection. Because currentPosition starts at 0, the first tap on row 0
        // toggles rather than selects.
        if (position != currentPosition) {
            currentPosition = position;
            List<ConversationSentence> item = mAdapter.getData();
            for (int i = 0; i < item.size(); i++) {
                if (item.get(i).isSelect()) {
                    item.get(i).setSelect(false);
                }
            }
            mAdapter.getData().get(position).setSelect(true);
            mAdapter.notifyDataSetChanged();
        } else {
            mAdapter.getData().get(position).setSelect(!mAdapter.getData().get(position).isSelect());
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Starts one track for the current row. stopMPlayer first releases any earlier player and
     * clears the row's flags, then the row is marked as playing reference or user audio before the
     * player is created. Callers set isPrevious after this returns.
     */
    public void playAudio(String preAudioPath, final boolean isPrevious) {
        stopMPlayer();
        if (isPrevious) {
            mAdapter.getData().get(currentPosition).setPlayingPrevious(true);
            mAdapter.notifyDataSetChanged();
        } else {
            mAdapter.getData().get(currentPosition).setPlayingUser(true);
            mAdapter.notifyDataSetChanged();
        }
        mPlayer = MediaPlayer.create(this, Uri.parse(preAudioPath));
        // MediaPlayer.create returns null when the URI cannot be opened. In that case stopMPlayer
        // clears the playing flag that was just set.
        if (mPlayer == null) {
            stopMPlayer();
            return;
        }
        mPlayer.start();
        // On completion only the row's flag is cleared. mPlayer stays non-null but is not playing,
        // so the next tap on the same button goes to the replay branch.
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (isPrevious) {
                    mAdapter.getData().get(currentPosition).setPlayingPrevious(false);
                } else {
                    mAdapter.getData().get(currentPosition).setPlayingUser(false);
                }
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Runs even when there is no player, so it also serves to reset the current row's playing
     * icons.
     */
    public void stopMPlayer() {
        // Any existing player is torn down: stop if playing, reset, release, then null, so
        // the next call sees no player.
        if (mPlayer != null) {
            if (mPlayer.isPlaying()) {
                mPlayer.stop();
            }
            mPlayer.reset();
            mPlayer.release();
            mPlayer = null;
        }
        // Flags are cleared on currentPosition only. This is why a row switch calls this method
        // before currentPosition is updated.
        mAdapter.getData().get(currentPosition).setPlayingPrevious(false);
        mAdapter.getData().get(currentPosition).setPlayingUser(false);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        // On the same row each button toggles its own track. A tap stops playback only when that
        // same track is playing, which isPrevious tells apart. Otherwise it starts that track,
        // switching away from the other one if needed.
        if (currentPosition == position) {

            switch (view.getId()) {
                case evratix.android.activity.R.id.iv_play:

                    if (mPlayer != null) {
                        if (mPlayer.isPlaying() && isPrevious) {
                            stopMPlayer();
                        } else {
                            playAudio(mAdapter.getData().get(position).getAudioPath(), true);
                            isPrevious = true;
                        }
                    } else {
                        playAudio(mAdapter.getData().get(position).getAudioPath(), true);
                        isPrevious = true;
                    }
                    break;

                case evratix.android.activity.R.id.iv_play_user:

                    if (mPlayer != null) {
                        if (mPlayer.isPlaying() && !isPrevious) {
                            stopMPlayer();
                        } else {
                            // The recording plays only if its file exists on disk. Otherwise a
                            // toast is shown and isPrevious keeps its value.
                            File file = new File(mAdapter.getData().get(position).getUserAudioPath());
                            if (file.exists()) {
                                playAudio(mAdapter.getData().get(position).getUserAudioPath(), false);
                                isPrevious = false;
                            } else {
                                toast("音频文件不存在");
                            }
                        }
                    } else {
                        File file = new File(mAdapter.getData().get(position).getUserAudioPath());
                        if (file.exists()) {
                            playAudio(mAdapter.getData().get(position).getUserAudioPath(), false);
                            isPrevious = false;
                        } else {
                            toast("音频文件不存在");
                        }
                    }
                    break;
            }

        } else {
            // On a different row the player is stopped first, so the old row's flags are cleared.
            // Then currentPosition moves and the chosen track starts without any toggle check.
            stopMPlayer();
            currentPosition = position;

            switch (view.getId()) {
                case evratix.android.activity.R.id.iv_play:

                    playAudio(mAdapter.getData().get(position).getAudioPath(), true);
                    isPrevious = true;
                    break;

                case evratix.android.activity.R.id.iv_play_user:

                    File file = new File(mAdapter.getData().get(position).getUserAudioPath());
                    if (file.exists()) {
                        playAudio(mAdapter.getData().get(position).getUserAudioPath(), false);
                        isPrevious = false;
                    } else {
                        toast("音频文件不存在");
                    }
                    break;
            }
        }
    }
}
