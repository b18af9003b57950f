/*
 * Runs the particle effect editor panel, where particle effects are drawn over the current photo
 * on a GLSurfaceView and the result is saved back into the edit engine. Construction inflates the
 * panel, sets up GL rendering and the horizontal picker, and creates a ParticleEditor once a
 * source image exists. Picker taps, the previous/next arrows, touches and GL renderer callbacks
 * are all forwarded to that one ParticleEditor. Confirm checks the used particles for locked ones,
 * may show an unlock view, then captures a bitmap and hands it to the edit engine. The adapter is
 * registered on EventBus at construction and unregistered when the exit animation starts.
 */
package com.cydelor.advanceditor.photoedit.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cydelor.advanceditor.editbase.AdvanceEditor;
import com.cydelor.advanceditor.editbase.EditorConfig;
import com.cydelor.advanceditor.editbase.base.ItemClickListener;
import com.cydelor.advanceditor.editbase.base.ResourceCounter;
import com.cydelor.advanceditor.editbase.base.ResourceDownloadListener;
import com.cydelor.advanceditor.editbase.base.ResourceInfo;
import com.cydelor.advanceditor.editbase.onevent.OnEventHelper;
import com.cydelor.advanceditor.editbase.shop.mvp.model.info.ShopResourcePackageV2;
import com.cydelor.advanceditor.editbase.shop.mvp.model.ResourceStatusHelper;
import com.cydelor.advanceditor.editbase.shop.mvp.presenter.ShopResourcePresenter;
import com.cydelor.advanceditor.editbase.util.ToastUtil;
import com.cydelor.advanceditor.editbase.track.EventTracker;
import com.cydelor.advanceditor.photoedit.R;
import com.cydelor.advanceditor.photoedit.particle.BitmapCallback;
import com.cydelor.advanceditor.photoedit.particle.ParticleAdapter;
import com.cydelor.advanceditor.photoedit.particle.ParticleInfoLoader;
import com.cydelor.advanceditor.photoedit.particle.ParticleEditor;
import com.cydelor.advanceditor.photoedit.util.ClickUtil;
import com.cydelor.common.utils.ClickGuard;
import com.cydelor.iaa.sdk.IaaAdHelper;
import com.cydelor.particlelib.bean.ParticleImageEditInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.greenrobot.eventbus.EventBus;

/**
 * Acts as the GLSurfaceView renderer itself and passes each GL callback to the ParticleEditor, and
 * also receives the picker's item clicks.
 */
public class EditorViewParticle extends PhotoEditorViewBase implements GLSurfaceView.Renderer, ItemClickListener<ParticleImageEditInfo> {

    private View particleView;
    private GLSurfaceView glSurfaceView;
    //粒子滚动条
    private RecyclerView particleRecyclerView = null;
    //粒子信息列表
    private List<ParticleImageEditInfo> particleInfos = new ArrayList<>();
    //粒子编辑类
    private ParticleEditor particleEditor = null;
    //粒子适配器
    private ParticleAdapter particleAdapter = null;

    //当前粒子info
    private ParticleImageEditInfo selectedParticle = null;

    /**
     * Maps particle names to their shop type value for each locked particle seen on confirm;
     * entries are only added, never removed here, and the map feeds
     * getUsedPurchaseResourceInfoList.
     */
    Map<String, Integer> purchaseCounts = new HashMap<>();


    public EditorViewParticle(Context context, EditorConfig config) {
        // The third value is passed to the base class as given.
        super(context, config, 23);
        initViews();
    }

    public EditorViewParticle(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        // The panel starts invisible and is shown by the enter animation or by onViewInflated.
        inflate(getContext(), R.layout.adedit_editor_panel_particle_bottom, bottomPanel);
        bindButtons();
        initPanelViews();
        editorImageView.setEnableScaled(false);
        bottomPanel.setVisibility(INVISIBLE);
        extraPanel.setVisibility(View.GONE);
        //Layout for particle view
        particleView = inflate(getContext(), R.layout.adedit_editor_particle_view, null);
        glSurfaceView = particleView.findViewById(R.id.gl_surface_view);

        //Particle changer view
        previousView = particleView.findViewById(R.id.particle_previous_iv);
        previousView.setOnClickListener(this::onPreviousClicked);
        nextView = particleView.findViewById(R.id.particle_next_iv);
        nextView.setOnClickListener(this::onNextClicked);
        FrameLayout render_container = findViewById(R.id.render_container);
        FrameLayout.LayoutParams pren_lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        render_container.addView(particleView, 0, pren_lp);
        glSurfaceView.setOnTouchListener(this::onParticleTouch);

        // GLSurfaceView requires the client version and the config chooser to be set before
        // setRenderer, and the render mode only after it, so this order must be kept.
        glSurfaceView.setEGLContextClientVersion(2);
        // Set the Renderer for drawing on the GLSurfaceView
        glSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 0, 0);
        // From here on, onSurfaceCreated, onSurfaceChanged and onDrawFrame run on the GL thread.
        glSurfaceView.setRenderer(this);
        // Render the view only when there is a change in the drawing data
        glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

        particleInfos = ParticleInfoLoader.loadParticles(activityContext);
        // Without a source image yet, the editor is created later in onViewInflated, so every use
        // of particleEditor is null-checked.
        if (hasSourceImage()) {
            setupParticleEditor();
        }
        initRecyclerView();
        // Paired with the unregister in playExitAnimation; the adapter must exist here, which
        // initRecyclerView guarantees.
        EventBus.getDefault().register(particleAdapter);
    }

    private void initRecyclerView() {
        // Shop packages load asynchronously and arrive in onPackagesLoaded, which may run before
        // or after the adapter below is created.
        ShopResourcePresenter presenter = new ShopResourcePresenter((Activity) activityContext);
        presenter.setResourceCallback(this::onPackagesLoaded);
        presenter.loadResources(17);

        particleRecyclerView = findViewById(R.id.particle_recyclerview);
        LinearLayoutManager ms = new LinearLayoutManager(activityContext);
        ms.setOrientation(RecyclerView.HORIZONTAL);
        ms.setSmoothScrollbarEnabled(true);
        particleRecyclerView.setLayoutManager(ms);
        particleRecyclerView.setVerticalFadingEdgeEnabled(false);
        particleAdapter = new ParticleAdapter(activityContext, particleInfos);
        particleAdapter.setResourceRecorder(editEngine.getEditState().getResourceRecorder());
        particleAdapter.setItemClickListener(this);
        particleRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // The first item gets 6dp on its left and the last gets 6dp on its right; with a
                // single item only the left inset applies, because of the else-if.
                if (parent.getChildAdapterPosition(view) == 0) {
                    outRect.left = com.cydelor.common.utils.DensityUtil.dp2px(activityContext, 6.0F);
                } else if (parent.getChildAdapterPosition(view) == particleAdapter.getItemCount() - 1) {
                    outRect.right = com.cydelor.common.utils.DensityUtil.dp2px(activityContext, 6.0F);
                }
            }
        });
        particleRecyclerView.setAdapter(particleAdapter);
    }

    private void onCancelClicked(View v) {
        if (ClickGuard.isFastClick()) {
            return;
        }
        cancelEdit(-1);
    }

    /**
     * Locked particles are counted first so the unlock view can be offered before saving; without
     * a locked particle or an unlock view, the result is saved at once.
     */
    private void onConfirmClicked(View v) {
        if (ClickGuard.isFastClick()) {
            return;
        }
        if (particleEditor == null) {
            return;
        }
        List<String> particles = particleEditor.getUsedParticleNames();
        boolean hasLockParticle = false;
        int unlockCount = 0;
        if (particles != null) {
            for (String particle : particles) {
                Map<String, Object> values = new HashMap<>();
                values.put("category", OnEventHelper.getCategory(17));
                values.put("particle", particle);
                // A shop type of 3 marks a particle as locked; its name and type are recorded so
                // getUsedPurchaseResourceInfoList can report it.
                int shoptype = ResourceCounter.getShopType(17, particle);
                if (shoptype == 3) {
                    hasLockParticle = true;
                    purchaseCounts.put(particle, shoptype);
                    unlockCount += 1;
                }
            }
        }
        if (hasLockParticle && particleAdapter.getUnlockView() != null) {
            //有需要解锁但没有解锁的滤镜，显示解锁界面
            ParticleUnlockListener listener = new ParticleUnlockListener(this);
            if (unlockHelper.needShowUnlock(unlockScene, 2)) {
                //显示粒子解锁界面
                particleAdapter.getUnlockView().show(unlockCount >= 2, listener);
            } else {
                saveParticleResult();
            }
        } else {
            saveParticleResult();
        }
    }

    private void onPreviousClicked(View v) {
        if (particleEditor != null) {
            particleEditor.previous();
        }
    }

    private void onNextClicked(View v) {
        if (particleEditor != null) {
            particleEditor.next();
        }
    }

    /**
     * Returning true consumes every touch, so the following move and up events reach the editor as
     * one gesture even when no editor exists yet.
     */
    private boolean onParticleTouch(View v, MotionEvent event) {
        if (particleEditor != null) {
            particleEditor.onTouchEvent(event);
        }
        return true;
    }

    /**
     * Packages are ignored when null or empty or when eventId is not 17, and those with status 2
     * are dropped before being added.
     */
    private void onPackagesLoaded(List<ShopResourcePackageV2> packages, int eventId) {
        if (packages != null && !packages.isEmpty()) {
            if (eventId != 17) {
                return;
            }
            List<ResourceInfo> resList = new ArrayList<>();
            for (ShopResourcePackageV2 packageV2 : packages) {
                int status = ResourceStatusHelper.getStatus(activityContext, packageV2);
                if (status == 2) {
                    continue;
                }
                resList.add(packageV2.getResourceInfo());
            }
            if (particleAdapter == null) {
                // The adapter is not built yet, so adding is retried once after 300 ms; if it is
                // still null then, the list is dropped.
                postDelayed(() -> applyPackages(resList, eventId), 300);
            } else {
                particleAdapter.addShopResources(resList, eventId);
                // Scrolling is posted so it runs after the adapter change has been applied.
                post(this::scrollToSelected);
            }
        }
    }

    private void applyPackages(List<ResourceInfo> list, int eventId) {
        if (particleAdapter != null) {
            particleAdapter.addShopResources(list, eventId);
        }
        if (particleAdapter != null && particleRecyclerView != null) {
            particleRecyclerView.scrollToPosition(particleAdapter.getSelectedPosition());
        }
    }

    private void scrollToSelected() {
        if (particleAdapter != null && particleRecyclerView != null) {
            particleRecyclerView.scrollToPosition(particleAdapter.getSelectedPosition());
        }
    }

    /**
     * The tracking events fire as soon as the capture is requested, not when the bitmap arrives;
     * if there is no editor the callback is never called and nothing is saved.
     */
    private void saveParticleResult() {
        if (!ClickUtil.canClick()) {
            return;
        }
        requestBitmap(this::onBitmapReady);
        if (selectedParticle != null) {
            EventTracker.onEvent(getContext(), "PicEditPage_magicPage_apply", selectedParticle.getName());
            EventTracker.onResourceEvent(getContext(), "editpage_resource_save", "magic", "magic", selectedParticle.getName());
        }
    }

    private void showSaveError() {
        ToastUtil.show(appHolder.context, R.string.adedit_file_save_failed);
    }

    /**
     * The toast is posted so it runs on the view's UI queue whatever thread delivered the bitmap;
     * a null or recycled bitmap leaves the editor open.
     */
    private void onBitmapReady(Bitmap bmp) {
        if (bmp == null || bmp.isRecycled()) {
            post(this::showSaveError);
        } else {
            editEngine.getEditState().getImageStore().putBitmap(bmp);
            editEngine.setCurrentBitmap(bmp);
            finishEdit(0);
        }
    }

    private void showParticlePanel() {
        // The top panel slides down from one panel height above, and the bottom panel slides up
        // from one panel height below, both over 300 ms.
        Animation particleParentTransAnim = new TranslateAnimation(0, 0, -topPanel.getHeight(), 0);
        particleParentTransAnim.setDuration(300);
        topPanel.startAnimation(particleParentTransAnim);
        Animation particleTopTransAnim = new TranslateAnimation(0, 0, bottomPanel.getHeight(), 0);
        particleTopTransAnim.setDuration(300);
        bottomPanel.startAnimation(particleTopTransAnim);
        particleTopTransAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (bottomPanel != null) {
                    bottomPanel.setVisibility(VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Visibility changes are posted to run after the animation callback returns, and
                // the plain image view is hidden so only the GL surface shows.
                post(() -> {
                    bottomPanel.setVisibility(VISIBLE);
                    editorImageView.setVisibility(View.GONE);
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    private void hideParticlePanel(Animation.AnimationListener animationListener) {
        // The GL view is hidden right away and the plain image view shown, so the panels slide out
        // over the still image.
        particleView.setVisibility(GONE);
        editorImageView.setVisibility(VISIBLE);

        Animation particleParentTransAnim = new TranslateAnimation(0, 0, 0, -topPanel.getHeight());
        particleParentTransAnim.setDuration(300);
        topPanel.startAnimation(particleParentTransAnim);
        TranslateAnimation particleTopTransAnim = new TranslateAnimation(0, 0, 0, bottomPanel.getHeight());
        particleTopTransAnim.setDuration(300);
        particleTopTransAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        bottomPanel.startAnimation(particleTopTransAnim);
        if (animationListener != null) {
            // An Animation keeps one listener, so a caller's listener replaces the empty one above
            // and is told when the bottom slide ends.
            particleTopTransAnim.setAnimationListener(animationListener);
        }
    }

    @Override
    protected void bindButtons() {
        findViewById(R.id.editor_button_cancel).setOnClickListener(this::onCancelClicked);
        findViewById(R.id.editor_button_confirm).setOnClickListener(this::onConfirmClicked);
    }

    @Override
    protected void initPanelViews() {
    }

    @Override
    protected void onViewInflated() {
        // Builds a fresh editor on the now available preview and shows the panel without
        // animation.
        setupParticleEditor();
        bottomPanel.setVisibility(VISIBLE);
        editorImageView.setVisibility(GONE);
    }

    @Override
    public List<ResourceInfo> getUsedPurchaseResourceInfoList() {
        // Locked particles recorded on confirm are reported under the value 17 with their shop
        // type; with none, the base class answers.
        if (purchaseCounts.size() > 0) {
            List<ResourceInfo> resList = new ArrayList<>();
            for (Map.Entry<String, Integer> entry : purchaseCounts.entrySet()) {
                ResourceInfo resourceInfo = new ResourceInfo(17, entry.getKey());
                resourceInfo.setShoptype(entry.getValue());
                resList.add(resourceInfo);
            }
            return resList;
        }
        return super.getUsedPurchaseResourceInfoList();
    }

    /**
     * set glSurfaceView for particle editor
     */
    public void setupParticleEditor() {
        particleEditor = new ParticleEditor(glSurfaceView);
        particleEditor.setStepViews(previousView, nextView);
        if (particleInfos != null && particleInfos.size() > 0) {
            //确保粒子非空
            selectedParticle = particleInfos.get(0);
        }
        particleEditor.setParticle(selectedParticle);
        Map<String, Object> values = new HashMap<>();
        values.put("category", OnEventHelper.getCategory(17));
        values.put("type", "local");
        if (selectedParticle != null) {
            values.put("particle", selectedParticle.getName());
        }

        IaaAdHelper.onEditUsed();
        particleEditor.setSourceBitmap(editEngine.getPreview().getBitmap());

        int screenHeight = AdvanceEditor.getInstance().getScreenHeight();
        int screenWidth = AdvanceEditor.getInstance().screenWidth;

        // Fit the surface into the screen while keeping the image's aspect ratio
        ViewGroup.LayoutParams lp = glSurfaceView.getLayoutParams();
        // The surface is fit inside the screen keeping the image's aspect ratio, with integer
        // division truncating. Example: a 1080x1920 screen has ratio 0.5625; a 600x1200 image
        // (0.5) is narrower, so height is 1920 and width 1920*600/1200 = 960; a 1000x1000 image
        // (1.0) gives width 1080 and height 1080.
        float imageRatio = particleEditor.getImageWidth() * 1f / particleEditor.getImageHeight();
        float screenRatio = screenWidth * 1f / screenHeight;
        if (imageRatio < screenRatio) {
            lp.height = screenHeight;
            lp.width = screenHeight * particleEditor.getImageWidth() / particleEditor.getImageHeight();
        } else {
            lp.width = screenWidth;
            lp.height = screenWidth * particleEditor.getImageHeight() / particleEditor.getImageWidth();
        }
        glSurfaceView.setLayoutParams(lp);
    }

    /**
     * Runs on the GL thread and only when a render is requested, since the mode is
     * RENDERMODE_WHEN_DIRTY.
     */
    @Override
    public void onDrawFrame(GL10 gl) {
        if (particleEditor != null) {
            particleEditor.onDrawFrame();
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        if (particleEditor != null) {
            particleEditor.onSurfaceChanged(width, height);
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        if (particleEditor != null) {
            particleEditor.onSurfaceCreated();
        }
    }

    @Override
    public void onItemClick(View view, int position, ParticleImageEditInfo particleImageEditInfo) {
        // The selection is updated even before an editor exists, so it is what setParticle
        // receives if the editor is set up later, unless setupParticleEditor resets it.
        selectedParticle = particleImageEditInfo;
        EventTracker.onResourceEvent(getContext(), "editpage_resource_click", "magic", "magic", selectedParticle.getName());
        if (particleEditor != null) {
            particleEditor.setParticle(particleImageEditInfo);
            if (particleRecyclerView != null) {
                particleRecyclerView.scrollToPosition(position);
            }
        }
    }

    /**
     * Without an editor the callback is dropped and never invoked.
     */
    public void requestBitmap(BitmapCallback<Bitmap> callback) {
        if (null != particleEditor) {
            particleEditor.captureBitmap(callback);
        }
    }

    @Override
    public void setResourceListener(ResourceDownloadListener listener) {
        super.setResourceListener(listener);
        if (particleAdapter != null) {
            particleAdapter.setResourceListener(listener);
        }
    }

    /**
     * Lifecycle calls below are forwarded only when an editor has been created.
     */
    @Override
    public void onDestroy() {
        if (particleEditor != null) {
            particleEditor.onDestroy();
        }
    }

    @Override
    public void onPause() {
        if (particleEditor != null) {
            particleEditor.onPause();
        }
    }

    @Override
    public void onResume() {
        if (particleEditor != null) {
            particleEditor.onResume();
        }
    }

    @Override
    public void playEnterAnimation() {
        post(this::showParticlePanel);
    }

    @Override
    public void playExitAnimation(Animation.AnimationListener animationListener) {
        // Unregistering here pairs with the register in initViews, so the adapter stops getting
        // events once the panel starts leaving.
        EventBus.getDefault().unregister(particleAdapter);
        post(() -> hideParticlePanel(animationListener));
    }
}
