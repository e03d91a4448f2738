/*
 * Lists the conversation titles for one topic and opens a test for the tapped title. The launching
 * Intent gives the topic ("type") and the mode ("function_type", default 1). Mode 1 fills an
 * EngConversationTitlesAdapter and mode 2 a SceneConversationTitlesAdapter, both shown in the same
 * RecyclerView. Mode 1 first looks for a JSON copy of its list in SharedPreferences and asks the
 * presenter only when none is stored, while mode 2 always asks the presenter. Lists arrive through
 * setData or showSceneConversation, which attach the adapter, and errors arrive through showError.
 * In mode 2 a row tap goes through RECORD_AUDIO permission handling before
 * SceneConversationTestActivity is started.
 */
package evratix.android.mvp.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import evratix.android.base.BaseActivity2;
import evratix.android.base.contract.MvpContract;
import evratix.android.activity.R;
import evratix.android.module.voicetranslate.view.ChainToast;
import evratix.android.mvp.activity.SceneConversation.SceneConversationTestActivity;
import evratix.android.mvp.adapter.EngConversationTitlesAdapter;
import evratix.android.mvp.adapter.SceneConversationTitlesAdapter;
import evratix.android.mvp.bean.SceneConversation.SceneConversationData;
import evratix.android.mvp.contract.PronunciationTitlesContract;
import evratix.android.mvp.entity.EngConversationData;
import evratix.android.mvp.other.TypeDef;
import evratix.android.mvp.presenter.PronunciationTitlesPresenterImpl;
import evratix.android.utility.HashUtils;
import evratix.android.utility.PermissionHelper;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

import java.io.Serializable;
import java.util.List;

@RuntimePermissions
public class PronunciationTitlesActivity extends BaseActivity2 implements PronunciationTitlesContract.PronunciationTitlesView, BaseQuickAdapter.OnItemClickListener {

    private RecyclerView rv_conversation_titles;
    /**
     * Created in getPresenter and kept so initData can call getData and getSceneConversation on
     * it.
     */
    private PronunciationTitlesPresenterImpl mPresenter;
    private EngConversationTitlesAdapter engConversationAdapter;
    private SceneConversationTitlesAdapter sceneAdapter;
    private LinearLayoutManager linearLayoutManager;
    private RelativeLayout rl_back;
    private String type;
    private TextView tv_title;
    private int type_function; //1为发音测试   2为场景会话
    /**
     * Index of the last tapped row. verifyPermissions reads it once the permission flow finishes.
     */
    private int currentPosition = 0;
    private ChainToast toastUtil;

    @Override
    protected MvpContract.MvpPresenter<? extends MvpContract.MvpView> getPresenter() {
        mPresenter = new PronunciationTitlesPresenterImpl();
        return mPresenter;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pronunciation_titles;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        rv_conversation_titles = (RecyclerView) findViewById(R.id.rv_conversation);
        linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        linearLayoutManager.setAutoMeasureEnabled(true);
        rv_conversation_titles.setLayoutManager(linearLayoutManager);
    }

    @Override
    protected void initData() {
        toastUtil = new ChainToast();
        type = getIntent().getStringExtra("type");
        type_function = getIntent().getIntExtra("function_type", 1);
        ImageView iv_header = (ImageView) findViewById(R.id.iv_header);

        // The topic name picks the header image. Any other value, including a missing type, falls
        // back to header_zhichang.
        if ("校园生活".equals(type)) {
            iv_header.setImageResource(R.drawable.header_xiaoyuan);
        } else if ("日常生活".equals(type)) {
            iv_header.setImageResource(R.drawable.header_richang);
        } else if ("人际交往".equals(type)) {
            iv_header.setImageResource(R.drawable.header_renji);
        } else if ("旅游出行".equals(type)) {
            iv_header.setImageResource(R.drawable.header_lvyou);
        } else {
            iv_header.setImageResource(R.drawable.header_zhichang);
        }

        // One footer view serves whichever adapter the mode creates.
        View footerView = getLayoutInflater().inflate(R.layout.rv_titles_footer, null);
        TextView tv_ystk = (TextView) footerView.findViewById(R.id.tv_ystk);
        tv_ystk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PronunciationTitlesActivity.this, GlobalWebViewActivity.class);
                intent.putExtra(TypeDef.Tag, TypeDef.TYPE_ADV_WEB);
                intent.putExtra("title", getResources().getString(evratix.android.utility.R.string.personal_bar));
                intent.putExtra("url", "https://privacy.example/en-us/privacystatement");
                PronunciationTitlesActivity.this.startActivity(intent);
            }
        });
        TextView tv_syxy = (TextView) footerView.findViewById(R.id.tv_syxy);
        tv_syxy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PronunciationTitlesActivity.this, GlobalWebViewActivity.class);
                intent.putExtra(TypeDef.Tag, TypeDef.TYPE_ADV_WEB);
                intent.putExtra("title", getResources().getString(evratix.android.utility.R.string.user_protocol));
                intent.putExtra("url", "https://www.terms.example/v2/termsandconditions");
                PronunciationTitlesActivity.this.startActivity(intent);
            }
        });

        // Only modes 1 and 2 build an adapter. Any other function_type leaves the list empty and
        // shows no loading dialog.
        if (type_function == 1) {

            tv_title.setText(getResources().getString(evratix.android.utility.R.string.pronunciation_test_title));
            engConversationAdapter = new EngConversationTitlesAdapter();

            // A non-empty stored string skips the presenter. It is parsed with a TypeToken into a
            // list of beans and passed straight to setData.
            if (!TextUtils.isEmpty(getResultByType(type))) {

                String jsonArray = getResultByType(type);
                Gson gson = new Gson();
                List<EngConversationData.EngConversationDataBean> list = gson.fromJson(jsonArray, new com.google.gson.reflect.TypeToken<List<EngConversationData.EngConversationDataBean>>() {
                }.getType());
                setData(list);
            } else {
                // Nothing is stored, so the loading dialog is shown and the presenter is asked for
                // the list.
                showLoadingDialog(getResources().getString(evratix.android.utility.R.string.scene_test_jiazaichangjing));
                mPresenter.getData(type);
            }
            engConversationAdapter.addFooterView(footerView);
            engConversationAdapter.setOnItemClickListener(this);

        } else if (type_function == 2) {

            tv_title.setText(getResources().getString(evratix.android.utility.R.string.conversation_test_title));
            sceneAdapter = new SceneConversationTitlesAdapter();
            showLoadingDialog(getResources().getString(evratix.android.utility.R.string.scene_test_jiazaichangjing));
            // Scene lists are never stored, so every visit asks the presenter.
            mPresenter.getSceneConversation(type);
            sceneAdapter.addFooterView(footerView);
            sceneAdapter.setOnItemClickListener(this);
        }
    }

    /**
     * The storage key is the hash of the topic name. A missing entry returns "", which initData
     * treats as nothing stored.
     */
    public String getResultByType(String type) {
        SharedPreferences preferences = getSharedPreferences("PronunciationTest", MODE_PRIVATE);
        return preferences.getString(HashUtils.md5UnicodeHash(type), "");
    }

    /**
     * commit writes synchronously, so the entry is saved before setData returns. Within this class
     * only setData writes it.
     */
    public void setResultByType(String type, String jsonArray) {
        SharedPreferences.Editor edit = getSharedPreferences("PronunciationTest", MODE_PRIVATE).edit();
        edit.putString(HashUtils.md5UnicodeHash(type), jsonArray);
        edit.commit();
    }

    @Override
    protected void configViews() {
        rl_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void complete() {

    }

    @Override
    public void showError(Throwable e) {
        // Errors that are null or have no message are ignored without any feedback.
        if (e == null || TextUtils.isEmpty(e.getMessage())) {
            return;
        }

        switch (e.getMessage()) {

            // Error kinds are told apart by message text. "ERROR_NO_RESULT" gets a ChainToast,
            // while "ERROR_NO_NET" and every other message show the same no-network toast.
            case "ERROR_NO_RESULT":

                toastUtil.setMessage(PronunciationTitlesActivity.this, getResources().getString(evratix.android.utility.R.string.voice_translate_no_result))
                        .setCountDownStyle(-1, 0)
                        .show();
                break;
            case "ERROR_NO_NET":

                toast(getResources().getString(evratix.android.utility.R.string.NoNetworkError));
                break;

            default:

                toast(getResources().getString(evratix.android.utility.R.string.NoNetworkError));
                break;
        }
    }

    @Override
    public void setData(List<EngConversationData.EngConversationDataBean> datas) {
        // A null or empty list returns before setAdapter and before storing, so the list stays
        // blank and nothing is saved.
        if (datas == null || datas.size() <= 0) {
            return;
        }

        datas.get(0).setSelect(true);
        engConversationAdapter.setNewData(datas);
        rv_conversation_titles.setAdapter(engConversationAdapter);

        // Each list that arrives rewrites the stored copy, including when the list itself was read
        // from storage.
        Gson gson = new Gson();
        String jsonArray = gson.toJson(datas);
        setResultByType(type, jsonArray);
    }

    @Override
    public void showSceneConversation(List<SceneConversationData.SceneConversationBean> datas) {
        if (datas == null || datas.size() <= 0) {
            return;
        }
        datas.get(0).setSelect(true);
        sceneAdapter.setNewData(datas);
        rv_conversation_titles.setAdapter(sceneAdapter);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Set before branching, so that verifyPermissions, which runs after the permission flow,
        // opens the row that was tapped.
        currentPosition = position;
        if (type_function == 1) {
            List<EngConversationData.EngConversationDataBean> item = adapter.getData();
            // Clearing every row and then selecting the tapped one keeps exactly one title
            // selected.
            for (int i = 0; i < item.size(); i++) {
                if (item.get(i).isSelect()) {
                    item.get(i).setSelect(false);
                }
            }
            item.get(position).setSelect(true);
            adapter.notifyDataSetChanged();

            String audioUrl = item.get(position).getAudioUrl();
            // The file name is whatever follows the last "/": for example ".../audio/12.mp3" gives
            // "12.mp3". With no "/", lastIndexOf returns -1, so the whole URL is kept.
            String fileName = audioUrl.substring(audioUrl.lastIndexOf("/") + 1);

            Intent intent = new Intent(this, PronunciationTestActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("bean", (Serializable) engConversationAdapter.getData().get(currentPosition));
            // The sentence count is the number of "--" separated parts, so "A--B--C" gives 3.
            // String.split drops trailing empty parts, so "A--B--" gives 2.
            bundle.putInt("number", item.get(position).getConversationsStr().split("--").length);
            bundle.putString("id", fileName);
            intent.putExtras(bundle);
            startActivity(intent);
        } else if (type_function == 2) {
            List<SceneConversationData.SceneConversationBean> item = adapter.getData();
            for (int i = 0; i < item.size(); i++) {
                if (item.get(i).isSelect()) {
                    item.get(i).setSelect(false);
                }
            }
            item.get(position).setSelect(true);
            adapter.notifyDataSetChanged();

            // The scene test screen is opened only through the RECORD_AUDIO permission flow.
            requestPermission();
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void requestPermission() {
        // The PronunciationTitlesActivityPermissionsDispatcher class checks RECORD_AUDIO, then
        // calls one of verifyPermissions, showRationale, permissionDenied or neverAskAgain.
        PronunciationTitlesActivityPermissionsDispatcher.verifyPermissionsWithCheck(this);
    }

    @NeedsPermission(Manifest.permission.RECORD_AUDIO)
    void verifyPermissions() {
        // A second check through PermissionHelper must also pass. If it fails, nothing opens and
        // no message is shown.
        if (PermissionHelper.checkRecordPermission(PronunciationTitlesActivity.this)) {
            Intent intent = new Intent(PronunciationTitlesActivity.this, SceneConversationTestActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("bean", (Serializable) sceneAdapter.getData().get(currentPosition));
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding the result lets the dispatcher call the annotated methods after the system
        // permission dialog closes.
        PronunciationTitlesActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @OnShowRationale(Manifest.permission.RECORD_AUDIO)
    void showRationale(final PermissionRequest request) {
        new AlertDialog.Builder(this)
                .setMessage(getResources().getString(evratix.android.utility.R.string.request_record_permission))
                .setPositiveButton(getResources().getString(evratix.android.utility.R.string.request_record_permission_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // proceed asks the system for the permission again.
                        request.proceed();
                    }
                })
                .show();
    }

    @OnPermissionDenied(Manifest.permission.RECORD_AUDIO)
    void permissionDenied() {
        toast(getResources().getString(evratix.android.utility.R.string.request_record_permission_denied));
    }

    @OnNeverAskAgain(Manifest.permission.RECORD_AUDIO)
    void neverAskAgain() {
        // Shown after the user has refused and chosen not to be asked again. The positive button
        // hands this activity to PermissionHelper, and the negative button has no listener.
        new AlertDialog.Builder(this)
                .setMessage(getResources().getString(evratix.android.utility.R.string.request_record_permission_again))
                .setPositiveButton(getResources().getString(evratix.android.utility.R.string.request_record_permission_goto), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PermissionHelper.openMiuiPermissionSettings((Context) PronunciationTitlesActivity.this);
                    }
                })
                .setNegativeButton(getResources().getString(evratix.android.utility.R.string.request_record_permission_cancel), null)
                .show();
    }

}
