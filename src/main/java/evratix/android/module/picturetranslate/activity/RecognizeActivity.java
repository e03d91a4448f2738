/*
 * Turns a camera shot or a picked gallery image into a translated overlay. The photo is
 * compressed, decoded, rotated, shown in the lower PhotoView, sent to the Vision OCR client, and
 * its recognized lines are passed to TranslateManager. The results are drawn by OcrBitmapRenderer
 * into a second PhotoView stacked above the photo. The bitmap, imagePath, fromAlbum, cameraReady
 * and the two language indices are shared by the capture, album, recognition and drawing paths,
 * and each path reads what the previous one left there. onCreate must bind views before
 * initSurface and load language arrays in initData before setupListeners builds the spinners from
 * them.
 */
package evratix.android.module.picturetranslate.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import evratix.android.activity.R;
import evratix.android.data.settings.SettingsStore;
import evratix.android.module.picturetranslate.camera.AppConfig;
import evratix.android.module.picturetranslate.camera.CameraUtil;
import evratix.android.module.picturetranslate.camera.ImageUtil;
import evratix.android.module.translate.request.TranslateCallback;
import evratix.android.module.translate.request.TranslateManager;
import evratix.android.utility.FileUtil;
import evratix.android.utility.NetworkUtil;
import evratix.android.utility.OrientationUtil;
import evratix.android.utility.PermissionHelper;
import evratix.android.utility.ToastUtil;
import evratix.android.utility.UmengEvents;
import evratix.android.view.OcrBitmapRenderer;
import evratix.android.view.animation.EasyProgress;

import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import com.github.chrisbanes.photoview.OnMatrixChangedListener;
import com.github.chrisbanes.photoview.OnPhotoTapListener;
import com.github.chrisbanes.photoview.PhotoView;
import com.microsoft.projectoxford.vision.VisionServiceClient;
import com.microsoft.projectoxford.vision.VisionServiceRestClient;
import com.microsoft.projectoxford.vision.contract.Line;
import com.microsoft.projectoxford.vision.contract.OCR;
import com.microsoft.projectoxford.vision.contract.Region;
import com.microsoft.projectoxford.vision.contract.Word;
import com.umeng.analytics.MobclickAgent;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;

import permissions.dispatcher.RuntimePermissions;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The annotation marks this class for PermissionsDispatcher, whose storage-permission callbacks
 * are the annotated methods near the end of the class.
 */
@RuntimePermissions
public class RecognizeActivity extends com.trello.rxlifecycle2.components.support.RxAppCompatActivity {

    /**
     * onActivityResult only handles results carrying this code, which is the one
     * selectImageInAlbum passes to the picker.
     */
    private static final int REQUEST_PICK_IMAGE = 1;
    /**
     * The current photo, replaced at each stage: the decoded capture or pick, then the compressed
     * decode, then the rotated copy. So later stages and overlay scaling see the newest one. When
     * null, surfaceCreated opens the camera and a target-language change does not re-run
     * recognition.
     */
    private Bitmap bitmap;
    private ArrayAdapter sourceAdapter;
    private ArrayAdapter targetAdapter;
    /**
     * Both subscriptions are disposed by cancelTasks when the user returns from a shown result to
     * the live camera.
     */
    private Disposable recognizeSubscription;
    private Disposable pictureSubscription;
    private OcrBitmapRenderer resultDrawer;
    private SurfaceView surfaceView;
    private EasyProgress loadingProgress;
    private ImageView selectPhotoView;
    private RelativeLayout triggerLayout;
    private ImageView flashStateView;
    private TextView closeView;
    private PhotoView bottomImageView;
    private PhotoView resultPhotoView;

    private Spinner sourceSpinner;
    private Spinner targetSpinner;


    /**
     * Null whenever no camera is held; releaseCamera resets it so openCamera and surfaceCreated
     * know to open a new one.
     */
    private Camera camera;
    private Camera.Parameters cameraParams = null;

    /**
     * Entries are split at ';' with field 0 used as the display name and field 1 as the code sent
     * to OCR or translation, e.g. "English;en" gives "English" and "en".
     */
    private String[] ocrLanguages;
    private String[] translatorLocales;
    private String[] sourceNames;
    private String[] targetNames;

    /**
     * For camera shots this is a bare file name inside cacheDir; for album picks it is the
     * absolute path, and recognizeImage chooses how to build the file from fromAlbum.
     */
    private String imagePath;
    private File cacheDir;

    /**
     * Size of a picked image fitted to the screen; 0 means no fitted size, so the overlay falls
     * back to the SurfaceView size.
     */
    private int displayHeight = 0;
    private int displayWidth = 0;
    private VisionServiceClient ocrClient;
    private int screenWidth;
    private int screenHeight;
    private boolean fromAlbum = false;
    /**
     * True while a preview is running, meaning the next shutter tap takes a picture instead of
     * reopening the camera.
     */
    private boolean cameraReady = false;

    private boolean imageShown;
    /**
     * Both indices stay -1 if the saved language name matches no entry.
     */
    private int targetIndex = -1;
    private int sourceIndex = -1;

    private CameraSurfaceCallback cameraCallback;
    /**
     * Milliseconds from elapsedRealtime of the last accepted shutter tap, used for the 200 ms
     * debounce.
     */
    private double lastTapTime;

    /**
     * Receives the JPEG bytes from takePicture. It releases the camera first because the frozen
     * frame is no longer previewed, then decodes and saves off the main thread before starting
     * recognition.
     */
    private Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(final byte[] data, Camera camera) {
            releaseCamera();
            selectPhotoView.setVisibility(View.GONE);
            loadingProgress.setVisibility(View.VISIBLE);
            pictureSubscription = Observable.create(new ObservableOnSubscribe<String>() {
                @Override
                public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                    bitmap = BitmapFactory.decodeByteArray(data, 0,
                            data.length);
                    // A fixed name, so every capture overwrites the same cache file that
                    // recognizeImage later reads as cacheDir + "/" + imagePath.
                    imagePath = "ocrTemp.jpg";
                    ImageUtil.saveBitmap(cacheDir.getAbsolutePath(), imagePath, bitmap);
                    // Emits one item, whose arrival on the main thread triggers recognizeImage.
                    emitter.onNext("success");
                }
            }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new Consumer() {
                        @Override
                        public void accept(Object o) throws Exception {
                            onPictureSaved((String) o);
                        }

                        public void onPictureSaved(String o) throws Exception {
                            recognizeImage();
                        }
                    }, new Consumer() {
                        @Override
                        public void accept(@NonNull Object o) throws Exception {
                            onPictureError((Throwable) o);
                        }

                        public void onPictureError(@NonNull Throwable o) throws Exception {
                            // Restores the picker button and sets cameraReady false, so the next
                            // shutter tap takes the reopen branch rather than calling takePicture
                            // on a released camera.
                            ToastUtil.showToast(getResources().getString(evratix.android.utility.R.string.NoNetworkError));
                            cameraReady = false;
                            loadingProgress.setVisibility(View.GONE);
                            selectPhotoView.setVisibility(View.VISIBLE);
                        }

                    });
        }
    };

    /**
     * Makes the preview surface visible and registers the callback whose surfaceCreated opens the
     * camera once the surface exists.
     */
    private void initSurface() {
        if (surfaceView != null) surfaceView.setVisibility(View.VISIBLE);
        // Push buffers are the surface type the legacy Camera preview needs on old Android
        // versions; newer versions set it automatically.
        surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        surfaceView.getHolder().setKeepScreenOn(true);
        if (cameraCallback == null) {
            cameraCallback = new CameraSurfaceCallback();
        }
        surfaceView.getHolder().addCallback(cameraCallback);
    }

    /**
     * Opens and configures a camera only if none is held, then optionally starts the preview. Any
     * exception is printed and swallowed, leaving camera as it was, null if opening failed.
     */
    private void openCamera(boolean isShowPreview) {
        try {
            surfaceView.setVisibility(View.VISIBLE);
            if (camera == null) {
                camera = Camera.open();
                // The preview is stopped before a display is attached because the display and
                // orientation are set while no preview runs.
                camera.stopPreview();
                camera.setPreviewDisplay(surfaceView.getHolder());
                camera.setDisplayOrientation(OrientationUtil.getDisplayRotationDegrees(this));
                configureCameraParams();
            }
            if (isShowPreview) {
                camera.startPreview();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fullscreen so the preview and the overlay can use the whole screen, whose size initData
        // records.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Settings must load before bindViews reads isFlashOpen and before setupListeners matches
        // the saved language names.
        SettingsStore.load(this);
        setContentView(R.layout.activity_new_recognize);
        bindViews();
        initSurface();
        initData();
        setupListeners();
    }

    private void bindViews() {
        bottomImageView = (PhotoView) findViewById(R.id.iv_bottom_image);
        resultPhotoView = (PhotoView) findViewById(R.id.iv_translate_result);
        surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
        triggerLayout = (RelativeLayout) findViewById(R.id.rl_triggerOCR);
        selectPhotoView = (ImageView) findViewById(R.id.iv_selectPhoto);
        flashStateView = (ImageView) findViewById(R.id.iv_flash_state);
        flashStateView.setImageResource(SettingsStore.isFlashOpen ? R.drawable.flash_open : R.drawable.flash_close);
        closeView = (TextView) findViewById(R.id.tv_close);
        loadingProgress = (EasyProgress) findViewById(R.id.pb_loading);
        loadingProgress.setVisibility(View.GONE);
        sourceSpinner = (Spinner) findViewById(R.id.sp_localeSource);
        targetSpinner = (Spinner) findViewById(R.id.sp_localeTarget);
    }

    /**
     * Builds both language spinners, preselecting the saved choices, and wires every tap handler.
     * cameraCallback is reassigned here, so later initSurface calls register this new instance.
     */
    private void setupListeners() {
        cameraCallback = new CameraSurfaceCallback();

        // Display names come from field 0 of each entry, and the entry whose name equals the saved
        // source language sets sourceIndex.
        sourceNames = new String[ocrLanguages.length];
        for (int i = 0; i < ocrLanguages.length; i++) {
            sourceNames[i] = ocrLanguages[i].split(";")[0];
            if (SettingsStore.sourceLanguage.equals(sourceNames[i])) {
                sourceIndex = i;
            }
        }
        sourceAdapter = new ArrayAdapter<String>(this, R.layout.spinner_main, sourceNames);
        sourceAdapter.setDropDownViewResource(R.layout.spinner_item);
        sourceSpinner.setAdapter(sourceAdapter);
        // The selection is applied only when the saved name was found; otherwise the spinner keeps
        // its default position.
        if (sourceIndex > -1 && sourceIndex < ocrLanguages.length) {
            sourceSpinner.setSelection(sourceIndex);
        }

        targetNames = new String[translatorLocales.length];
        for (int i = 0; i < translatorLocales.length; i++) {
            targetNames[i] = translatorLocales[i].split(";")[0];
            if (SettingsStore.targetLanguage.equals(targetNames[i])) {
                targetIndex = i;
            }
        }
        targetAdapter = new ArrayAdapter<String>(this, R.layout.spinner_main, targetNames);
        targetAdapter.setDropDownViewResource(R.layout.spinner_item);
        targetSpinner.setAdapter(targetAdapter);
        if (targetIndex > -1 && targetIndex < translatorLocales.length) {
            targetSpinner.setSelection(targetIndex);
        }
        // A source change is only stored; it does not re-run recognition, unlike a target change.
        sourceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                sourceIndex = position;
                SettingsStore.sourceLanguage = sourceNames[position];
                SettingsStore.save(RecognizeActivity.this);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // A target change hides the old overlay and re-runs the whole pipeline on the held photo,
        // because the overlay text depends on the target language.
        targetSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                targetIndex = position;
                SettingsStore.targetLanguage = targetNames[position];
                SettingsStore.save(RecognizeActivity.this);
                resultPhotoView.setVisibility(View.GONE);
                if (bitmap != null) {
                    loadingProgress.setVisibility(View.VISIBLE);
                    selectPhotoView.setVisibility(View.GONE);
                    recognizeImage();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        selectPhotoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAlbumPermission();
            }
        });
        // The shutter has three outcomes: leave an album image and restart the camera, reopen a
        // stopped camera, or capture from a running preview.
        triggerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The labelled block only groups the debounce; its return leaves onClick entirely.
                // For example, a second tap 150 ms after the first is ignored.
                anti_shaking:
                {
                    if (SystemClock.elapsedRealtime() - lastTapTime < 200) {
                        return;
                    }
                    lastTapTime = SystemClock.elapsedRealtime();
                }
                resultPhotoView.setVisibility(View.GONE);
                bottomImageView.setVisibility(View.GONE);
                loadingProgress.setVisibility(View.GONE);
                setZoomEnabled(false);
                imageShown = false;
                // Leaving an album image disposes running work, frees the bitmap and zeroes the
                // fitted size, so the next overlay scales to the surface again.
                if (fromAlbum) {
                    cancelTasks();
                    triggerLayout.setBackgroundResource(R.drawable.border_camera_nocolor);
                    recycleBitmap();
                    displayWidth = 0;
                    displayHeight = 0;
                    initSurface();
                    openCamera(true);
                    cameraReady = true;
                    fromAlbum = false;
                    selectPhotoView.setVisibility(View.VISIBLE);
                } else {
                    // After a capture, a result or a failed open, the first tap only restarts the
                    // preview; a second tap then captures.
                    if (!cameraReady || camera == null) {
                        cancelTasks();
                        triggerLayout.setBackgroundResource(R.drawable.border_camera_nocolor);
                        recycleBitmap();
                        initSurface();
                        openCamera(true);
                        selectPhotoView.setVisibility(View.VISIBLE);
                        cameraReady = true;
                    } else {
                        // cameraReady goes false at once, so a tap arriving before the capture
                        // finishes takes the reopen branch instead of capturing again.
                        triggerLayout.setBackgroundResource(R.drawable.border_camera);
                        takePicture();
                        cameraReady = false;
                    }
                }
            }
        });
        // The flash toggle is saved and applied to an open camera immediately. With no camera
        // open, configureCameraParams applies it on the next open.
        flashStateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsStore.isFlashOpen = !SettingsStore.isFlashOpen;
                flashStateView.setImageResource(SettingsStore.isFlashOpen ? R.drawable.flash_open : R.drawable.flash_close);
                SettingsStore.save(RecognizeActivity.this);
                if (camera != null) {
                    Camera.Parameters _params = camera.getParameters();
                    _params.setFlashMode(SettingsStore.isFlashOpen ? Camera.Parameters.FLASH_MODE_ON : Camera.Parameters.FLASH_MODE_OFF);
                    camera.setParameters(_params);
                }
            }
        });
        // Tapping the overlay hides it so the photo beneath is visible.
        resultPhotoView.setOnPhotoTapListener(new OnPhotoTapListener(){

            @Override
            public void onPhotoTap(ImageView view, float x, float y) {
                resultPhotoView.setVisibility(View.GONE);
            }
        });
        // Tapping the photo brings the overlay back and copies the photo's zoom to it when the
        // scale is between 1 and 3.
        bottomImageView.setOnPhotoTapListener(new OnPhotoTapListener() {

            @Override
            public void onPhotoTap(ImageView view, float x, float y) {
                resultPhotoView.setVisibility(View.VISIBLE);
                float scale = bottomImageView.getScale();
                if(scale <= 3 && scale >= 1){
                    // The focus point is mirrored against the screen size. For example,
                    // screenWidth 1080 and focusCenterX 700 give an overlay focus x of 380.
                    resultPhotoView.setScale(scale, screenWidth - focusCenterX, screenHeight - focusCenterY,false);
                }
            }
        });
        resultPhotoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        bottomImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Zoom stays off until a translated overlay exists; showOcrResult turns it on.
        setZoomEnabled(false);
        // Remembers the centre of the photo's displayed rectangle for the tap handler above, which
        // has no rectangle of its own.
        bottomImageView.setOnMatrixChangeListener(new OnMatrixChangedListener() {
            @Override
            public void onMatrixChanged(RectF rect) {
                focusCenterX = rect.centerX();
                focusCenterY = rect.centerY();
            }
        });
        // The reverse link: zooming the overlay sets the same scale on the photo, again with the
        // mirrored centre and only within 1 to 3.
        resultPhotoView.setOnMatrixChangeListener(new OnMatrixChangedListener() {
            @Override
            public void onMatrixChanged(RectF rect) {
                float scale = resultPhotoView.getScale();
                if(scale <= 3 && scale >= 1){
                    bottomImageView.setScale(scale, screenWidth - rect.centerX(), screenHeight - rect.centerY(),false);
                }
            }
        });

        // A tap on the preview requests one autofocus pass with no completion callback.
        surfaceView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if(camera != null){
                    camera.autoFocus(null);
                }
            }
        });
    }

    /**
     * Centre of bottomImageView's displayed rectangle in view coordinates; it stays 0 until the
     * first matrix change.
     */
    private float focusCenterX = 0;
    private float focusCenterY = 0;

    /**
     * Creates the OCR client once, loads the language arrays and records the screen size used for
     * preview sizing and image fitting. It also prepares the cache directory that camera shots are
     * saved into.
     */
    private void initData() {
        if (ocrClient == null) {
            ocrClient = new VisionServiceRestClient(AppConfig.VISION_API_KEY);
        }
        ocrLanguages = getResources().getStringArray(evratix.android.utility.R.array.ocr_text_language_support);
        String[] translateLanguages = getResources().getStringArray(evratix.android.utility.R.array.translator_locale);
        // The first translator_locale entry is dropped, so 5 entries give 4 and targetIndex always
        // refers to this trimmed array, never to the resource.
        translatorLocales = new String[translateLanguages.length - 1];
        System.arraycopy(translateLanguages, 1, translatorLocales, 0, translatorLocales.length);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        cacheDir = FileUtil.getCacheDirectory(null);
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        resultDrawer = new OcrBitmapRenderer();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Re-shows the album button, which capture and recognition hide while work runs.
        selectPhotoView.setVisibility(View.VISIBLE);
    }

    /**
     * Releasing here frees the device whenever the screen is left. The recognition chain is bound
     * until PAUSE, so it stops at the same moment, and the spinner is hidden to match.
     */
    @Override
    public void onPause() {
        super.onPause();
        releaseCamera();
        loadingProgress.setVisibility(View.GONE);
        SettingsStore.save(this);
        MobclickAgent.onPause(this);
    }

    /**
     * Opens the picker for a single image with no in-picker capture, locked to portrait; the
     * choice comes back through onActivityResult.
     */
    public void selectImageInAlbum() {
        Matisse.from(this)
                .choose(MimeType.ofImage())
                .theme(R.style.Matisse_ValneVia)
                .countable(true)
                .capture(false)
                .maxSelectable(1)
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .imageEngine(new com.zhihu.matisse.engine.impl.GlideEngine())
                .forResult(REQUEST_PICK_IMAGE);
    }

    /**
     * Callers only reach this when cameraReady is true and camera is non-null; only the JPEG
     * callback is supplied.
     */
    public void takePicture() {
        fromAlbum = false;
        camera.takePicture(null, null, pictureCallback);
    }

    /**
     * Takes the first picked path and decodes it at full size. imageShown is cleared just before
     * the check, so showing depends only on the decode succeeding. Hiding the SurfaceView destroys
     * its surface, whose callback releases the camera.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == RESULT_OK && data != null) {
            imagePath = Matisse.obtainPathResult(data).get(0);
            cameraReady = false;
            imageShown = false;
            fromAlbum = true;
            bitmap = BitmapFactory.decodeFile(imagePath);
            if (!imageShown && bitmap != null) {
                surfaceView.setVisibility(View.GONE);
                triggerLayout.setBackgroundResource(R.drawable.border_camera);
                showPickedImage();
            }
        }
    }

    /**
     * Runs the full pipeline: compress the file, decode it, rotate it and show it, run OCR, then
     * hand the result to showOcrResult. Each stage is bound until PAUSE, so pausing ends the chain
     * without reaching the error handler. Without a network or an image path it only reports and
     * returns, and on the no-path branch the spinner stays visible.
     */
    public void recognizeImage() {
        if (NetworkUtil.getNetworkType(this) == NetworkUtil.NETWORK_NONE) {
            ToastUtil.showToast(getResources().getString(evratix.android.utility.R.string.NoNetworkError));
            loadingProgress.setVisibility(View.GONE);
            return;
        }
        if (imagePath == null) {
            ToastUtil.showToast("图片检测失败");
            return;
        }
        trackRecognizeEvent();
        // Camera shots are read from cacheDir/ocrTemp.jpg and album picks from their own path;
        // Luban caps the output at 1920×1920 with a size limit of 1000.
        recognizeSubscription = me.shaohui.advancedluban.Luban.compress(this, new File(fromAlbum ? imagePath : cacheDir.getAbsolutePath() + "/" + imagePath))
                .setMaxSize(1000)
                .setMaxHeight(1920)
                .setMaxWidth(1920)
                .putGear(me.shaohui.advancedluban.Luban.CUSTOM_GEAR)
                .asObservable()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .map(new Function() {
                    @Override
                    public Object apply(Object o) throws Exception {
                        return decodeImage((File) o);
                    }

                    public Bitmap decodeImage(File o) throws Exception {
                        // The compressed decode replaces the field, so rotation and overlay
                        // scaling use the compressed dimensions.
                        bitmap = BitmapFactory.decodeFile(o.getAbsolutePath());
                        return bitmap;
                    }
                })
                .compose(this.<Bitmap>bindUntilEvent(com.trello.rxlifecycle2.android.ActivityEvent.PAUSE))
                .map(new Function() {
                    @Override
                    public Object apply(@NonNull Object o) throws Exception {
                        return rotate((Bitmap) o);
                    }

                    public Bitmap rotate(@NonNull Bitmap o) throws Exception {
                        // rotateBitmap ignores the argument and reads the field that decodeImage
                        // just set.
                        return rotateBitmap();
                    }
                })
                .compose(this.<Bitmap>bindUntilEvent(com.trello.rxlifecycle2.android.ActivityEvent.PAUSE))
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .map(new Function() {
                    @Override
                    public Object apply(@NonNull Object o) throws Exception {
                        return show((Bitmap) o);
                    }

                    public Bitmap show(@NonNull Bitmap o) throws Exception {
                        // This stage runs on the main thread because it touches a view; the bitmap
                        // passes through unchanged to the OCR stage.
                        return showBitmap(o);
                    }
                })
                .compose(this.<Bitmap>bindUntilEvent(com.trello.rxlifecycle2.android.ActivityEvent.PAUSE))
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .map(new Function() {
                    @Override
                    public Object apply(@NonNull Object o) throws Exception {
                        return recognize((Bitmap) o);
                    }

                    public OCR recognize(@NonNull Bitmap o) throws Exception {
                        // OCR is a blocking network call, hence the switch back to the io
                        // scheduler just before it.
                        return runOcr(o);
                    }
                })
                .compose(this.<OCR>bindUntilEvent(com.trello.rxlifecycle2.android.ActivityEvent.PAUSE))
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer() {
                    @Override
                    public void accept(Object ocr) throws Exception {
                        showResult((OCR) ocr);
                    }

                    public void showResult(OCR ocr) throws Exception {
                        showOcrResult(ocr);
                    }
                }, new Consumer() {
                    @Override
                    public void accept(Object o) throws Exception {
                        showError((Throwable) o);
                    }

                    // Any failure lands here, including a null from rotateBitmap, because RxJava 2
                    // rejects null values from map. The handler clears the views and frees the
                    // photo, then restarts the live camera with cameraReady true.
                    public void showError(Throwable o) throws Exception {
                        loadingProgress.setVisibility(View.GONE);
                        ToastUtil.showToast("图像识别失败");
                        bottomImageView.setVisibility(View.GONE);
                        resultPhotoView.setVisibility(View.GONE);
                        triggerLayout.setBackgroundResource(R.drawable.border_camera_nocolor);
                        selectPhotoView.setVisibility(View.VISIBLE);
                        recycleBitmap();
                        cameraReady = true;
                        openCamera(true);
                    }
                });
    }

    /**
     * Album images are rotated by the negated EXIF degrees and camera shots by the display
     * rotation, both about the centre. createBitmap returns the rotated bounds, so a 1920×1440
     * image turned 90° becomes 1440×1920. If createBitmap throws, the unrotated bitmap is kept.
     */
    private Bitmap rotateBitmap() throws com.microsoft.projectoxford.vision.a.b_2, IOException, OutOfMemoryError {
        if(bitmap == null){
            return null;
        }
        Matrix matrix = new Matrix();
        if (fromAlbum) {
            matrix.setRotate(-OrientationUtil.getExifRotationDegrees(imagePath), bitmap.getWidth() / 2.0f, bitmap.getHeight() / 2.0f);
        } else {
            matrix.setRotate(OrientationUtil.getDisplayRotationDegrees(this), bitmap.getWidth() / 2.0f, bitmap.getHeight() / 2.0f);
        }
        try {
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                    bitmap.getHeight(), matrix, true);
        } catch (Exception ignored) {
        }
        // A null here becomes an error downstream, which the recognition error handler turns back
        // into a live camera.
        if (bitmap == null) {
            cameraReady = false;
            return null;
        }
        return bitmap;
    }

    /**
     * Shows the rotated photo under the coming overlay and passes the same bitmap on to OCR.
     */
    private Bitmap showBitmap(Bitmap o) {
        bottomImageView.setVisibility(View.VISIBLE);
        bottomImageView.setImageBitmap(o);
        return o;
    }

    /**
     * Re-encodes the bitmap as full-quality JPEG bytes and sends them with field 1 of the selected
     * source entry as the language code. The final true asks the service to detect text
     * orientation.
     */
    private OCR runOcr(Bitmap o) throws com.microsoft.projectoxford.vision.a.b_2, IOException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        o.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
        ByteArrayInputStream inputStream = new ByteArrayInputStream(outputStream.toByteArray());
        return ocrClient.recognizeText(inputStream, ocrLanguages[sourceIndex].split(";")[1], true);
    }

    /**
     * Fits the picked image inside the screen while keeping its aspect ratio, then starts
     * recognition. For example, a 1080×1920 screen and a 3000×4000 image take the else branch:
     * displayHeight = 4000 × 1080 / 3000 = 1440 and displayWidth stays 1080. The caller guarantees
     * the bitmap is non-null.
     */
    private void showPickedImage() {
        if (bitmap.getWidth() > 0) {
            displayHeight = screenHeight;
            displayWidth = screenWidth;
            if (bitmap.getHeight() / bitmap.getWidth() > screenHeight / screenWidth) {
                displayWidth = (int) (bitmap.getWidth() *
                        ((float) displayHeight / (float) bitmap.getHeight()));
            } else {
                displayHeight = (int) (bitmap.getHeight() *
                        ((float) displayWidth / (float) bitmap.getWidth()));
            }
            resultPhotoView.setVisibility(View.GONE);
            imageShown = true;
            loadingProgress.setVisibility(View.VISIBLE);
            selectPhotoView.setVisibility(View.GONE);
            recognizeImage();
        }
    }

    /**
     * Builds the parameters in one batch and applies them with a single setParameters call. Focus
     * is auto and flash follows the saved setting. Preview and picture sizes are chosen by
     * CameraUtil from the supported lists against the screen size. The FPS range is passed as
     * minimum then maximum, and JPEG output is set to full quality.
     */
    private void configureCameraParams() {
        if (camera != null) {
            cameraParams = camera.getParameters();
            cameraParams.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            cameraParams.setFlashMode(SettingsStore.isFlashOpen ? Camera.Parameters.FLASH_MODE_ON : Camera.Parameters.FLASH_MODE_OFF);
            Camera.Size previewSize = CameraUtil.chooseOptimalSize(
                    cameraParams.getSupportedPreviewSizes(),
                    screenWidth, screenHeight);
            cameraParams.setPreviewSize(previewSize.width, previewSize.height);
            Camera.Size pictureSize = CameraUtil.chooseSizeUnder1080(cameraParams.getSupportedPictureSizes(), screenWidth, screenHeight);
            cameraParams.setPictureSize(pictureSize.width, pictureSize.height);
            int range[] = CameraUtil.chooseLargestArea(cameraParams.getSupportedPreviewFpsRange());
            cameraParams.setPreviewFpsRange(range[0], range[1]);
            cameraParams.setPictureFormat(ImageFormat.JPEG);
            cameraParams.setJpegThumbnailQuality(100);
            cameraParams.setJpegQuality(100);
            camera.setParameters(cameraParams);
        }
    }

    /**
     * Stops the preview before releasing and nulls the field, so the next open starts fresh;
     * exceptions are swallowed.
     */
    private void releaseCamera() {
        try {
            if (camera != null) {
                camera.setPreviewCallback(null);
                camera.stopPreview();
                camera.lock();
                camera.release();
                camera = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Flattens regions, then lines, then words into one string per line, each word followed by a
     * space, so "Hello" and "world" give "Hello world ". If no lines are found it shows an error
     * toast and stops. Otherwise it translates the lines from the language OCR reports into field
     * 1 of the target entry.
     */
    private void showOcrResult(final OCR ocr) {
        if (ocr == null || ocr.regions == null) {
            return;
        }
        List<String> list = new ArrayList<>();
        for (Region region : ocr.regions) {
            for (Line line : region.lines) {
                String lineText = "";
                for (Word word : line.words) {
                    lineText += word.text + " ";
                }
                list.add(lineText);
            }
        }
        if (list.size() == 0) {
            ToastUtil.showToast(getResources().getString(evratix.android.utility.R.string.ocr_error));
            loadingProgress.setVisibility(View.GONE);
        } else {
            ToastUtil.showToast(getResources().getString(evratix.android.utility.R.string.translate_begin));
            //do the translation
            TranslateManager manager = new TranslateManager(new TranslateCallback() {
                @Override
                public void onStart() {

                }

                @Override
                public void onError(int code, String errMsg) {
                    // Translation callbacks may run off the main thread, so UI work is posted with
                    // runOnUiThread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showToast(getResources().getString(evratix.android.utility.R.string.translate_error));
                            loadingProgress.setVisibility(View.GONE);
                        }
                    });
                }

                @Override
                public void onResult(final Object data) {
                    if (data != null) {
                        try {
                            final List<evratix.android.module.translate.result.TranslateResult> list = (List<evratix.android.module.translate.result.TranslateResult>) data;
                            if (list != null) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        resultPhotoView.setVisibility(View.VISIBLE);
                                        float scaleX, scaleY;
                                        // Album images use their fitted display size; camera
                                        // shots, which have it zeroed, use the SurfaceView's size.
                                        int surfaceHeight = (displayHeight == 0) ? surfaceView.getHeight() : displayHeight;
                                        int surfaceWidth = (displayWidth == 0) ? surfaceView.getWidth() : displayWidth;
                                        if (bitmap != null) {
                                            int portraitHeight = bitmap.getHeight();
                                            int portraitWidth = bitmap.getWidth();
                                            // For camera shots the pairing depends on orientation.
                                            // A portrait 1440×1920 bitmap on a 1080×1920 surface
                                            // gives scaleX = 1920/1920 = 1.0 and scaleY =
                                            // 1080/1440 = 0.75. Album images always pair height
                                            // with height and width with width.
                                            scaleX = portraitHeight > portraitWidth ? ((float) surfaceHeight / portraitHeight) : ((float) surfaceHeight / portraitWidth);
                                            scaleY = portraitHeight > portraitWidth ? ((float) surfaceWidth / portraitWidth) : ((float) surfaceWidth / portraitHeight);
                                            if (fromAlbum) {
                                                scaleY = (float) surfaceWidth / portraitWidth;
                                                scaleX = (float) surfaceHeight / portraitHeight;
                                            }
                                            resultDrawer.prepare(ocr, list, scaleX, scaleY, surfaceWidth, surfaceHeight);
                                            resultDrawer.drawRecognizedText();
                                            resultPhotoView.setImageBitmap(resultDrawer.getBitmap());
                                        }
                                        // Zoom is enabled only now, once a result exists for both
                                        // views to follow each other.
                                        setZoomEnabled(true);
                                        loadingProgress.setVisibility(View.GONE);
                                    }
                                });
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            cameraReady = false;
                        }
                    }
                    // Every result, failed or not, leaves cameraReady false, so the next shutter
                    // tap reopens the preview instead of capturing.
                    cameraReady = false;
                }
            });
            manager.translate(list, ocr.language, translatorLocales[targetIndex].split(";")[1], false);
        }
    }

    @Override
    protected void onDestroy() {
        recycleBitmap();
        super.onDestroy();
    }

    /**
     * The field is nulled after recycling so every null check treats the photo as gone rather than
     * touching a recycled bitmap.
     */
    private void recycleBitmap() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    /**
     * Disposing both chains stops stale captures or recognitions from drawing over a freshly
     * restarted camera.
     */
    private void cancelTasks() {
        if (recognizeSubscription != null && !recognizeSubscription.isDisposed()) {
            recognizeSubscription.dispose();
        }
        if (pictureSubscription != null && !pictureSubscription.isDisposed()) {
            pictureSubscription.dispose();
        }
    }

    /**
     * Both views are switched together because their tap and matrix listeners keep each other's
     * scale in step.
     */
    private void setZoomEnabled(boolean zoomable){
        bottomImageView.setZoomable(zoomable);
        resultPhotoView.setZoomable(zoomable);
    }


    /**
     * Ties the camera to the surface lifetime: it opens on creation when no photo is held and
     * releases on destruction.
     */
    private final class CameraSurfaceCallback implements SurfaceHolder.Callback {
        @Override
        public void surfaceCreated(SurfaceHolder surfaceHolder) {
            try {
                if (bitmap == null && camera == null) {
                    camera = Camera.open();
                    camera.setPreviewDisplay(surfaceHolder);
                    camera.setDisplayOrientation(OrientationUtil.getDisplayRotationDegrees(RecognizeActivity.this));
                    configureCameraParams();
                }
                // Runs even when the camera was not opened above. With a photo held and no camera,
                // this throws the NullPointerException handled below.
                camera.startPreview();
                cameraReady = true;
            } catch (NullPointerException e) {
                releaseCamera();
            } catch (IOException | RuntimeException exception) {
                releaseCamera();
                PermissionHelper.showCameraPermissionDialog(RecognizeActivity.this);
            } catch (Exception e) {
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
            // Hiding the SurfaceView destroys the surface, so showing an album image also releases
            // the camera through this path.
            releaseCamera();
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void checkAlbumPermission() {
        // Starts the storage permission request; onAlbumPermitted runs once it is granted.
        RecognizePermissionHelper.requestPermissions(this);
    }

    /**
     * Runs only with both storage permissions granted, then opens the image picker.
     */
    @permissions.dispatcher.NeedsPermission({Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void onAlbumPermitted() {
        selectImageInAlbum();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the request code and grant results to RecognizePermissionHelper after the
        // framework's own handling.
        RecognizePermissionHelper.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @permissions.dispatcher.OnShowRationale({Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void onPermissionRationale(final permissions.dispatcher.PermissionRequest request) {
        // Explains the storage request; the positive button continues the pending request through
        // request.proceed().
        new android.support.v7.app.AlertDialog.Builder(this)
                .setMessage("申请sd卡读写权限")
                .setPositiveButton("确定", (dialog, which) -> request.proceed())
                .show();
    }

    @permissions.dispatcher.OnPermissionDenied({Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void onPermissionDenied() {
        ToastUtil.showToast("权限被拒绝");
    }

    /**
     * After a permanent denial the request can no longer be shown, so the dialog offers to open
     * the settings screen instead.
     */
    @permissions.dispatcher.OnNeverAskAgain({Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void onPermissionNeverAskAgain() {
        new android.support.v7.app.AlertDialog.Builder(this)
                .setMessage("为确保词典正常运行,请前往app设置界面打开sd卡读写权限")
                .setPositiveButton("前往", (dialog, which) -> openAppSettings())
                .setNegativeButton("取消", null)
                .show();
    }


    private void openAppSettings() {
        // Delegates to PermissionHelper.openMiuiPermissionSettings.
        PermissionHelper.openMiuiPermissionSettings(this);
    }

    /**
     * Logs the picture source and the display names of both selected languages as one analytics
     * event. It needs sourceIndex and targetIndex to point into their arrays.
     */
    private void trackRecognizeEvent(){
        String picSource = fromAlbum ? "LocalPic" : "CameraPic";
        String sourceLanguage = ocrLanguages[sourceIndex].split(";")[0];
        String targetLanguage = translatorLocales[targetIndex].split(";")[0];
        HashMap<String,String> map = new HashMap<String,String>();
        map.put("picSource", picSource);
        map.put("sourceLanguage",sourceLanguage);
        map.put("targetLanguage",targetLanguage);
        UmengEvents.logNetworkEvent(RecognizeActivity.this, UmengEvents.radioPlayLast, map);
    }
}
