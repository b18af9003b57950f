/*
 * Records GL-rendered frames into video files in segments through a VideoRecorderBase, counting
 * each finished segment against a shared maximum duration. The state field drives the flow.
 * startRecord frees GL resources on the GL thread and sets state 1. The next updateTexture then
 * builds and starts a recorder, starts the 50 ms progress poll (message 13) and moves to state 2.
 * Later frames are optionally drawn through a watermark FBO and passed to the recorder. stopRecord
 * queues teardown on the GL thread. The recorder's stopped callback, run on the main thread, adds
 * the segment's length to segmentDurations and savedDuration; delVideo and finish take those
 * totals back off.
 */
package com.cydelor.stickersdk.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lanrovo.render.engine.program.WatermarkProgram;
import com.cydelor.bzmedia.BZMedia;
import com.cydelor.bzmedia.bean.VideoSize;
import com.cydelor.bzmedia.listener.OnRecordPCMListener;
import com.cydelor.bzmedia.listener.OnRecorderErrorListener;
import com.cydelor.bzmedia.recorder.RecorderItem;
import com.cydelor.bzmedia.recorder.VideoRecorderBase;
import com.cydelor.bzmedia.recorder.VideoRecorderBuild;
import com.cydelor.bzmedia.recorder.VideoTacticsManager;
import com.cydelor.bzmedia.utils.BZLogUtil;
import com.cydelor.common.utils.LogUtils;
import com.cydelor.mediabridgelib.bean.watermark.Watermark;
import com.cydelor.mediabridgelib.bean.watermark.WatermarkUtil;
import com.cydelor.mediabridgelib.encoder.IEncodeInterface;
import com.cydelor.mediabridgelib.encoder.VideoRecorderCallBack;
import com.cydelor.mediabridgelib.gles.FBO;
import com.cydelor.mediabridgelib.gles.Texture;
import com.cydelor.mediabridgelib.util.ScreenSizeUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 这个类只用作于录制 Mpeg 视频，不负责视频的后期处理，和读取 Mpeg 视频
 * <p>
 * 该类支持多段录制
 */
public class MpegEncoder implements IEncodeInterface {

    //录制工具
    private VideoRecorderBase recorder = null;
    //FBO Helper
    private FBO mainFbo = null;
    //录制时长 ms
    private long currentDuration = 0L;
    //GLSurface 用于加载 录制资源
    private GLSurfaceView surfaceView = null;
    //最大录制时长 ms 默认 20s
    private static long maxDuration = 20 * 1000L;
    //输出路径
    private String outputPath = null;
    //视频段的时长
    private List<Long> segmentDurations = new ArrayList<>();
    //已保存各段的总时长
    private long savedDuration;
    //录制节点的回调
    private VideoRecorderCallBack callBack;
    //速度
    private float recordSpeed = 1f;
    /**
     * The recorder is rebuilt for each segment, so this listener and the next are kept here for
     * setupRecorder to attach again to every new recorder.
     */
    private OnRecordPCMListener pcmListener = null;
    private OnRecorderErrorListener errorListener = null;
    /**
     * 0 means not computed yet. updateTexture fills it once from the screen-fit video size and
     * never resets it.
     */
    private int targetSize = 0;//编码的目标 短边 size

    private Watermark watermark = null;//水印
    /**
     * Built lazily from the first watermarked frame and sized to that frame's texture. startRecord
     * and stopRecord free it with the program and main FBO.
     */
    private FBO watermarkFbo = null;//水印FBO
    private WatermarkProgram watermarkProgram = null;//水印Program

    /**
     * 状态 0 未开始 1 准备 2 录制中
     */
    private int state = 0;

    /**
     * 实时录制时长进度回调
     */
    private Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        // Message 13 polls the recorder time every 50 ms on the main thread. Pending copies are
        // removed first, so only one chain runs. The chain re-posts itself while state is not 0,
        // even with no recorder.
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 13:
                    handler.removeMessages(13);
                    if (null != recorder) {
                        currentDuration = recorder.getRecordTime();
                        if (null != callBack) {
                            // Progress is reported only in state 2 while the polled time of the
                            // current segment is below the maximum.
                            if (currentDuration < maxDuration && state == 2) {
                                callBack.onProcess(currentDuration);
                            }
                        }
                    }
                    // Holding the lock that release, stopRecord and the failed-start path use
                    // while they clear state keeps this from re-posting after they have removed
                    // pending polls.
                    synchronized (MpegEncoder.this) {
                        if (state != 0) {
                            handler.sendEmptyMessageDelayed(13, 50L);
                        }
                    }
                    break;
            }
            return false;
        }
    });

    @Override
    public void init() {
    }

    /**
     * 是否已达到最大录制时长
     *
     * @return
     */
    @Override
    public boolean attachEdgeTime() {
        // Includes the segment in progress. Example: 15000 ms saved plus 5000 ms current reaches
        // the default 20000 ms, so this returns true.
        boolean result = getTotalDuration() >= maxDuration;
        return result;
    }

    /**
     * 删除上次一段视频
     */
    @Override
    public void delVideo() {
        if (null != segmentDurations && segmentDurations.size() > 0) {
            // Removes only the newest segment's length from the total. The list is empty after
            // finish or when no segment has finished.
            Long delDuration = segmentDurations.remove(segmentDurations.size() - 1);
            savedDuration = savedDuration - delDuration;
        }
        // Keeps the total from going negative.
        if (savedDuration < 0) {
            savedDuration = 0;
        }
    }

    @Override
    public void finish() {
        // Clears only the duration bookkeeping. The recorder, state and GL resources are left as
        // they are.
        savedDuration = 0L;
        segmentDurations.clear();
    }

    /**
     * 视频最大的时长
     *
     * @return
     */
    @Override
    public long getMaxDuration() {
        return maxDuration;
    }

    /**
     * 释放资源
     */
    @Override
    public void release() {
        // Stops the polling, then stops the recorder and drops the GL resources on the GL thread.
        synchronized (this) {
            // Done under the lock so the progress poll cannot re-post itself after the removal.
            state = 0;
            handler.removeMessages(13);
        }
        // With a surface view, teardown goes to the GL thread through stopRecord. Without one, the
        // recorder is stopped on the calling thread and the field keeps its reference.
        if (null != surfaceView) {
            stopRecord();
        } else if (null != recorder) {
            recorder.stopRecord();
        }
    }

    /**
     * 重置录制
     */
    @Override
    public void resetRecord() {
        if (null != recorder) {
            // Clears the recorder's item list only. The segment durations in this class are left
            // unchanged.
            recorder.clearRecordItem();
        }
        currentDuration = 0L;
        state = 0;
    }

    /**
     * 设置用于录制的 GLSurfaceView
     *
     * @param surfaceView
     */
    @Override
    public void setGLSurfaceView(GLSurfaceView surfaceView) {
        this.surfaceView = surfaceView;
        if (null != recorder) {
            // The method name is spelled as the recorder class declares it.
            recorder.setGLSuerfaceView(surfaceView);
        }
    }

    /**
     * 设置最大录制时长 ms
     */
    @Override
    public void setMaxRecordDuration(long time) {
        // maxDuration is static, so this changes the limit for every encoder instance.
        maxDuration = time;
    }

    /**
     * 设置语音的 PCM 回调
     * @param listener
     */
    @Override
    public void setOnRecordPCMListener(OnRecordPCMListener listener) {
        this.pcmListener = listener;
        // With no recorder yet, the listener is only stored. setupRecorder calls this setter again
        // once a recorder exists.
        if (null == recorder) {
            return;
        }

        // Wraps the mediabridgelib listener in the bzmedia recorder's own interface type; a null
        // listener passes null to the recorder.
        recorder.setOnRecordPCMListener(listener == null ? null : new com.cydelor.bzmedia.recorder.OnRecordPCMListener() {
            @Override
            public byte[] onRecordPCM(byte[] bytes) {
                return listener.onRecordPCM(bytes);
            }
        });
    }

    /**
     * 设置 视频编码器的错误回调
     * @param listener
     */
    @Override
    public void setOnRecorderErrorListener(OnRecorderErrorListener listener) {
        this.errorListener = listener;
        if (null == recorder) {
            return;
        }

        // Same adapter pattern as the PCM listener, forwarding audio and video errors unchanged.
        recorder.setOnRecorderErrorListener(listener == null ? null : new com.cydelor.bzmedia.recorder.OnRecorderErrorListener() {
            @Override
            public void onAudioError(int what, String message) {
                listener.onAudioError(what, message);
            }

            @Override
            public void onVideoError(int what, int extra) {
                listener.onVideoError(what, extra);
            }
        });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setVideoRecorderCallBack(VideoRecorderCallBack callback) {
        this.callBack = callback;
    }

    /**
     * 设置录制时的 水印
     *
     * @param watermark 水印对象
     */
    @Override
    public void setWaterMark(Watermark watermark) {
        this.watermark = watermark;
    }

    /**
     * 开始录制，切换状态
     *
     * @param context
     * @param videoPath 输出路径
     */
    @Override
    public void startRecord(final Context context, String videoPath, final int rate) {
        if (null == context || null == videoPath) {
            LogUtils.logError("MpegEncoder", "null==context||null==texture|| null == videoPath");
            return;
        }

        outputPath = videoPath;
        BZLogUtil.d("MpegEncoder", "startRecord");
        currentDuration = 0L;
        // Setting state to 0 right away makes updateTexture drop frames until the queued cleanup
        // finishes and sets state 1.
        state = 0;
        // Without a surface view nothing is queued and state stays 0, so updateTexture never
        // starts a recorder.
        if (null != surfaceView) {
            surfaceView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    state = 0;
                    handler.removeMessages(13);
                    if (watermarkProgram != null) {
                        watermarkProgram.recycle();
                        watermarkProgram = null;
                    }
                    if (watermarkFbo != null) {
                        watermarkFbo.uninitFBO();
                        watermarkFbo = null;
                    }
                    if (mainFbo != null) {
                        mainFbo.uninitFBO();
                        mainFbo = null;
                    }
                    // State 1 is set last, after the old FBOs are freed on this GL thread, so the
                    // next frame on the same thread builds a new recorder.
                    state = 1;
                }
            });
        }
    }

    /**
     * 停止录制
     */
    @Override
    public void stopRecord() {
        BZLogUtil.d("MpegEncoder", "stopRecord");
        if (null != surfaceView) {
            surfaceView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    synchronized (MpegEncoder.this) {
                        state = 0;
                        handler.removeMessages(13);
                    }
                    if (null != recorder) {
                        recorder.stopRecord();
                        // The field is cleared so the next start builds a fresh recorder. The
                        // stopped callback still reaches this one through setupRecorder's
                        // parameter.
                        recorder = null;
                    }
                    if (watermarkProgram != null) {
                        watermarkProgram.recycle();
                        watermarkProgram = null;
                    }
                    if (watermarkFbo != null) {
                        watermarkFbo.uninitFBO();
                        watermarkFbo = null;
                    }
                    if (mainFbo != null) {
                        mainFbo.uninitFBO();
                        mainFbo = null;
                    }
                }
            });
        }
    }

    /**
     * 更新录制的纹理，使用前请先调用 setGLSurfaceView
     *
     * @param texture
     */
    @Override
    public void updateTexture(Context context, Texture texture, int width, int height, int audioBitrate) {
        // Frames are dropped once the total reaches the maximum, when there is no texture, or
        // before startRecord's cleanup has run.
        if (getTotalDuration() >= maxDuration || texture == null || state == 0) {
            return;
        }

        // Example: a fit video width of 1080 or more gives 720, 720 to 1079 gives 480, and
        // anything smaller is used as it is.
        if (targetSize == 0) {
            int screenWidth = ScreenSizeUtil.getScreenWidth();
            int screenHeight = ScreenSizeUtil.getScreenHeight();
            VideoSize videoSize = VideoTacticsManager.getFitVideoSize(screenWidth, screenHeight);
            int mainCropSideSize = videoSize.getVideoWidth();
            if (mainCropSideSize >= 1080) {
                mainCropSideSize = 720;
            } else if (mainCropSideSize >= 720) {
                mainCropSideSize = 480;
            }
            targetSize = mainCropSideSize;
        }

        //This is set using real surface texture width height
        if (targetSize != 0) {
            int shortSize = Math.min(width, height);
            // The short side is scaled down to targetSize and the long side scaled in proportion,
            // with integer division. Example: 1080x1920 with target 720 gives 720x1280.
            if (shortSize > targetSize) {
                int tWidth, tHeight;
                if (width < height) {
                    tWidth = targetSize;
                    tHeight = height * targetSize / width;
                } else {
                    tHeight = targetSize;
                    tWidth = width * targetSize / height;
                }
                width = tWidth;
                height = tHeight;
            }
        }

        // Only the first frame after startRecord creates a recorder. Later frames find state 2 and
        // skip this block.
        if (state == 1 && outputPath != null) {
            VideoSize mVideoSize = new VideoSize(width, height);
            recorder = VideoRecorderBuild.build();
            // The field is assigned before this call because setupRecorder's listener setters read
            // this.recorder.
            setupRecorder(recorder);
            recorder.setGLSuerfaceView(surfaceView);
            if (null != recorder) {
                recorder.clearRecordItem();
            }
            recorder.setVideoRotate(0);
            recorder.setPreviewWidth(mVideoSize.width);
            recorder.setPreviewHeight(mVideoSize.height);
            recorder.setRecordWidth(mVideoSize.width);
            recorder.setRecordHeight(mVideoSize.height);
            recorder.setNeedFlipVertical(true);//坐标系问题处理
            recorder.setVideoRate(audioBitrate);
            recorder.setNeedAudio(true);
            recorder.setRecordSpeed(recordSpeed);
            recorder.setAllFrameIsKey(false);
            recorder.setRecordPixelFormat(BZMedia.PixelFormat.TEXTURE);
            recorder.startNewRecord(outputPath);
            // Starts the progress poll chain that runs while state is non-zero.
            handler.sendEmptyMessage(13);
        }
        // From here on, frames skip recorder setup.
        state = 2;

        //水印
        if (watermark != null) {
            // Watermark resources are created on the GL thread from the first frame that needs
            // them.
            if (watermarkProgram == null || watermarkFbo == null) {
                initWatermark(context, texture);
            }
            if (watermarkProgram != null && watermarkFbo != null) {
                watermarkFbo.bindFrameBuffer();
                watermarkProgram.setInputTexture(texture);
                watermarkProgram.draw();
                watermarkFbo.unbindFrameBuffer();
                // The recorder receives the watermarked FBO texture instead of the input texture.
                texture = watermarkFbo.getTexture();
            }
        }

        GLES20.glDisable(GLES20.GL_BLEND);
        if (null != recorder) {
            recorder.updateTexture(texture.getTexName());
        }
    }

    /**
     * 获取总时长
     *
     * @return
     */
    private long getTotalDuration() {
        return currentDuration + savedDuration;
    }


    /**
     * 初始化视频编码器
     */
    private void setupRecorder(VideoRecorderBase recorder) {
        if (null == recorder) {
            BZLogUtil.e("MpegEncoder", "null==mVideoRecorder");
            return;
        }

        setOnRecordPCMListener(pcmListener);
        setOnRecorderErrorListener(errorListener);
        recorder.setOnVideoRecorderStateListener(new VideoRecorderBase.OnVideoRecorderStateListener() {
            @Override
            public void onVideoRecorderStarted(boolean success) {
                // On a failed start the field is cleared and polling stops, then the recorder is
                // stopped and released.
                if (!success) {
                    BZLogUtil.d("MpegEncoder", "onVideoRecorderStarted fail restart");
                    synchronized (MpegEncoder.this) {
                        state = 0;
                        handler.removeMessages(13);
                        // The field is cleared only if it still refers to this recorder, so a
                        // recorder built later is kept.
                        if (MpegEncoder.this.recorder == recorder) {
                            MpegEncoder.this.recorder = null;
                        }
                    }
                    recorder.stopRecord();
                    recorder.release();
                }
            }

            @Override
            public void onVideoRecorderStopped(final List<RecorderItem> list_delete, final boolean success) {
                BZLogUtil.d("MpegEncoder", "onVideoRecorderStopped");
                // Posted to the main-looper handler, so the segment bookkeeping and callbacks run
                // on the same thread as the progress poll.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // An empty list means nothing was recorded; onVideoStop gets null and no
                        // duration is stored.
                        int size = list_delete.size();
                        int index = size - 1;
                        if (index < 0) {
                            if (callBack != null) {
                                callBack.onVideoStop(null);
                            }
                            return;
                        }
                        // Reads from setupRecorder's parameter, not the field, because stopRecord
                        // has usually set the field to null by now.
                        RecorderItem item = recorder.getRecordItem(index);
                        // The list is cleared after the last item has been read from the recorder.
                        list_delete.clear();
                        if (item == null) {
                            //出错误恢复 不显示录制时长
                            if (null != callBack) {
                                callBack.onVideoStop(null);
                            }
                            return;
                        }
                        File file = new File(item.getVideoPath());
                        // Only a successful stop whose file exists is counted, using the last
                        // polled time. Example: segments of 5000 and 7000 ms leave savedDuration
                        // at 12000.
                        if (file.exists() && success) {
                            //时长统计
                            segmentDurations.add(currentDuration);
                            savedDuration += currentDuration;
                            currentDuration = 0L;

                            if (null != callBack) {
                                callBack.onVideoStop(item.getVideoPath());
                            }
                        } else if (null != callBack) {//出错误恢复
                            callBack.onVideoStop(null);
                        }
                    }
                });
            }
        });
    }

    private void initWatermark(Context context, Texture texture) {
        if (texture == null || watermark == null) {
            LogUtils.logError("MpegEncoder", "initWaterMarkProgram fail");
            return;
        }
        watermarkFbo = new FBO();
        watermarkFbo.initFBO();
        // The FBO matches the input texture's size, so the watermark is drawn at recording
        // resolution.
        watermarkFbo.setTexSize(texture.getWidth(), texture.getHeight());
        Bitmap bmWatermark = watermark.getImage(context.getResources());
        // An existing program is reused, and only its image and matrix are set again.
        if (watermarkProgram == null) {
            watermarkProgram = new WatermarkProgram();
        }
        watermarkProgram.setWatermarkImage(bmWatermark);

        //for video
        int width = texture.getWidth();
        int height = texture.getHeight();
        Rect targetRect = new Rect(0, 0, width, height);
        // The watermark matrix is computed for a rectangle covering the whole frame.
        watermarkProgram.setWatermarkMatrix(WatermarkUtil.getFilterWatermarkMatrix(context.getResources(), watermark, targetRect));
    }
}
