/*
 * Runs AI enhancement of an image for a numbered slot and hands the result to an EnhanceView.
 * enhance picks a scale factor from the image size. At zero, the local file goes straight to the
 * filter. Otherwise a background thread uploads the file and submits a job, and delayed
 * main-thread polls follow until a result URL arrives. Either path loads the bitmap with Glide and
 * runs it through the enhance filter, whose callback takes the slot index from a FIFO queue; the
 * bitmap is then cached in the service and passed to the view on the main thread, as are errors
 * from any step.
 */
package com.cydelor.justshot.templateedit.edit.enhance.presenter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.cydelor.common.utils.LogUtil;
import com.cydelor.core.AppContextProvider;
import com.cydelor.justshot.templateedit.edit.enhance.EnhanceCallback;
import com.cydelor.justshot.templateedit.edit.enhance.EnhancePresenter;
import com.cydelor.justshot.templateedit.edit.enhance.EnhanceService;
import com.cydelor.justshot.templateedit.edit.enhance.EnhanceView;
import com.cydelor.justshot.templateedit.edit.enhance.data.EnhanceJobResult;
import com.cydelor.justshot.templateedit.edit.enhance.data.SelectEnhanceResult;
import com.cydelor.justshot.templateedit.edit.enhance.model.EnhanceModel;
import com.cydelor.justshot.templateedit.edit.enhance.model.EnhanceRepository;
import com.cydelor.mediabridgelib.bean.Filter;
import com.cydelor.thread.ThreadPool;
import com.cydelor.util.ThreadUtils;
import com.calnonex.component.base.ComponentFactory;
import com.calnonex.component.base.component.filter.FilterListener;
import com.calnonex.component.base.component.filter.IFilterComponent;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

/**
 * Ai 增强实现类.
 */
public class EnhancePresenterImpl implements EnhancePresenter {

    /**
     * Filter asset applied to every loaded bitmap, whether the image was enhanced remotely or used
     * as is.
     */
    private Filter enhanceFilter;

    /**
     * Null when the factory offers no filter component; loaded bitmaps are then dropped and no
     * result is delivered.
     */
    private IFilterComponent filterComponent;

    /**
     * Cleared in onDestroy; the load, delivery and error paths check it, so callbacks arriving
     * afterwards do nothing.
     */
    private EnhanceView listener;

    private EnhanceService service;

    /**
     * Slot indices of bitmaps handed to the filter, in submission order; each onBitmapsReady call
     * removes the oldest one.
     */
    private final ArrayDeque<Integer> targetIndices = new ArrayDeque<>();


    /**
     * Sets up the repository first, then the filter, whose component is initialised on bind.
     */
    public EnhancePresenterImpl(EnhanceView listener, ViewGroup bind) {
        this.listener = listener;
        service = new EnhanceRepository();
        initFilter(bind);
    }

    /**
     * Loads the image at a local path or result URL and feeds it to the filter; the slot index
     * travels through targetIndices because the filter callback carries none. An empty path or a
     * destroyed presenter ends the call silently.
     */
    private void applySourceImage(final int targetIndex, String filePath) {
        if (TextUtils.isEmpty(filePath) || listener == null) {
            return;
        }

        // Memory and disk caches are both skipped, so each call decodes the image afresh.
        Glide.with(AppContextProvider.getContext())
                .asBitmap()
                .load(filePath).skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource,
                                                Transition<? super Bitmap> transition) {
                        // A recycled bitmap cannot be filtered, and without a component or view
                        // there is nowhere to send the result.
                        if (filterComponent == null || listener == null || resource.isRecycled()) {
                            return;
                        }

                        ArrayList<Bitmap> list = new ArrayList<>();
                        list.add(resource);
                        // onBitmapsReady gets no index, so the index for this load is queued and
                        // taken there; filter results come back in the order they were asked for.
                        targetIndices.add(targetIndex);
                        filterComponent.filterBitmaps(list, enhanceFilter, 1f);
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        reportError("image load failed!");
                    }
                });

    }

    /**
     * Chooses the scale factor from the longer side. Under 720 px, slot 1 gets 2 and other slots
     * 4. Under 1280 px every slot gets 2. From 1280 to 1999 px only slot 2 gets 2, and anything
     * else gets 0, meaning no enhancement. Example: a 1500x1000 image gives 2 for slot 2 and 0 for
     * slot 1.
     */
    private int computeEnhanceMultiple(int targetIndex, String sourcePath) {

        BitmapFactory.Options options = new BitmapFactory.Options();
        // Reads only the dimensions without allocating pixels; if the file cannot be decoded the
        // sizes are -1 and fall into the smallest band.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(sourcePath, options);

        int enhanceMultiple = 0;
        int loadingImageMaxValue = Math.max(options.outWidth, options.outHeight);
        LogUtil.log("Enhancement", "image width = : " + options.outWidth);
        LogUtil.log("Enhancement", "image height = : " + options.outHeight);

        if (loadingImageMaxValue < 720) {
            enhanceMultiple = targetIndex == 1 ? 2 : 4;
        } else if (loadingImageMaxValue < 1280) {
            enhanceMultiple = 2;
        } else if ((targetIndex != 2) || loadingImageMaxValue >= 2000) {
            enhanceMultiple = 0;
        } else {
            enhanceMultiple = 2;
        }

        return enhanceMultiple;
    }

    /**
     * Creates the filter and registers the callback before init; only onBitmapsReady acts, the
     * other hooks are empty.
     */
    private void initFilter(ViewGroup viewGroup) {

        enhanceFilter = new Filter(AppContextProvider.getContext(), "filters/enhanceFilter", true);

        filterComponent = ComponentFactory.Companion.getInstance().getFilterComponent();
        if (filterComponent == null) {
            return;
        }

        filterComponent.setCallback(new FilterListener() {
            @Override
            public void conditionReady() {

            }

            @Override
            public void startHandleEffect() {

            }

            @Override
            public void finishHandleEffect() {

            }

            @Override
            public void onHandleDone() {

            }

            @Override
            public void onBitmapsReady(List<Bitmap> list) {
                // Taken before the size check so the queue stays aligned with requests even when
                // the filter returns nothing.
                int targetIndex = targetIndices.poll();
                if (list.size() == 0) {
                    reportError("Filter error");
                    return;
                }
                // Only the first bitmap is used, matching the single-bitmap lists sent from
                // applySourceImage.
                postDeliverBitmap(list.get(0), targetIndex);
            }

        });

        filterComponent.init(viewGroup, true);

    }

    /**
     * Runs on the ThreadPool thread because the upload call returns its URL directly; an empty URL
     * ends the chain with an error.
     */
    private void submitEnhanceJob(EnhanceModel enhanceModel,
                                  String sourcePath, int multiple, int targetIndex) {
        // 调用上传图片接口
        String uploadUrl = enhanceModel.uploadImage(AppContextProvider.getContext(), sourcePath);
        if (TextUtils.isEmpty(uploadUrl)) {
            reportError("image upload failed!");
            return;
        }

        // 调用任务提交接口，获取任务 ID
        service.submitEnhanceJob(multiple, uploadUrl, new EnhanceCallback<EnhanceJobResult, String>() {
            @Override
            public void onSuccess(EnhanceJobResult enhanceJobResult) {
                // Anything but code 200 with a result body is reported with the server message;
                // otherwise the first poll waits the server's waitTime in seconds.
                if ((enhanceJobResult.code != 200) || (enhanceJobResult.result == null)) {
                    reportError(enhanceJobResult.message);
                    return;
                }
                scheduleJobPoll(enhanceJobResult.result.waitTime, targetIndex, enhanceJobResult.result.jobId);
            }

            @Override
            public void onError(String s) {
                reportError(s);
            }
        });
    }

    private void notifyError(String errorMsg) {
        if (listener != null) {
            listener.onEnhanceFailed(errorMsg);
        }
    }

    /**
     * The bitmap is cached under its slot before the view is told, so getEnhancedBitmap already
     * returns it inside onEnhanceResult.
     */
    private void deliverBitmap(Bitmap bitmap, int targetIndex) {
        if (listener != null) {
            service.cacheBitmap(bitmap, targetIndex);
            listener.onEnhanceResult(bitmap, targetIndex);
        }
    }

    /**
     * A code 200 reply with at least one URL loads the first URL; any other reply that has a
     * result body schedules another poll.
     */
    private void pollEnhanceResult(String jobId, final int targetIndex) {
        service.querySelectResult(jobId, new EnhanceCallback<SelectEnhanceResult, String>() {
            @Override
            public void onSuccess(SelectEnhanceResult selectEnhanceResult) {
                SelectEnhanceResult.Result result = selectEnhanceResult.result;
                if (result == null) {
                    reportError(selectEnhanceResult.message);
                    return;
                }

                if ((selectEnhanceResult.code == 200) && (result.responseUrls != null) && (result.responseUrls.size() > 0)) {
                    applySourceImage(targetIndex, selectEnhanceResult.result.responseUrls.get(0));
                    return;
                }

                // The retry delay is clamped to 2..3 seconds whatever the server says: waitTime 10
                // gives min(10,3)=3, and waitTime 0 gives max(0,2)=2.
                scheduleJobPoll(Math.max(Math.min(selectEnhanceResult.result.waitTime, 3), 2), targetIndex, jobId);
            }

            @Override
            public void onError(String s) {
                reportError(s);
            }
        });
    }

    @Override
    public Bitmap getEnhancedBitmap(int targetIndex) {
        return service.getCachedBitmap(targetIndex);
    }

    @Override
    public void enhance(int targetIndex, String sourcePath) {
        int multiple = computeEnhanceMultiple(targetIndex, sourcePath);
        LogUtil.log("Enhancement", "enhance multiple = : " + multiple);

        if (multiple == 0) {
            LogUtil.log("Enhancement", "use source image!");
            applySourceImage(targetIndex, sourcePath);
            return;
        }

        final EnhanceModel model = new EnhanceModel(AppContextProvider.getContext());
        ThreadPool.getInstance().execute(() -> submitEnhanceJob(model, sourcePath, multiple, targetIndex));
    }

    @Override
    public void onDestroy() {
        // Clearing the view first makes pending polls, loads and filter results drop their output.
        listener = null;
        if (filterComponent != null) {
            filterComponent.destroy();
            filterComponent.setCallback(null);
        }
    }

    /**
     * 切换到主线程，更新 UI.
     */
    private void reportError(String errorMsg) {
        ThreadUtils.runOnMain(() -> notifyError(errorMsg));
    }

    private void postDeliverBitmap(Bitmap bitmap, int targetIndex) {
        // Moves delivery to the main thread, where the view is updated.
        ThreadUtils.runOnMain(() -> deliverBitmap(bitmap, targetIndex));
    }

    private void scheduleJobPoll(long delayTime, int targetIndex, String jobId) {
        // Delay is given in seconds and converted to milliseconds, so a waitTime of 3 waits 3000
        // ms.
        ThreadUtils.runOnMainDelayed(() -> pollEnhanceResult(jobId, targetIndex), delayTime * 1000);
    }

}
