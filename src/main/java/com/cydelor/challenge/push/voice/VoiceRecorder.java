/*
 * Records microphone audio to AAC files under a fixed external directory and plays files back
 * through one static MediaPlayer shared by all instances. Each instance owns a MediaRecorder and a
 * single-thread executor: pauseRecording, resumeRecording and stopRecordingAsync update state and
 * timestamps on the calling thread, then queue the recorder call, and queued tasks run in
 * submission order. getRecordLength and isInvalid are computed from state, startTime, pauseTime,
 * pausedDuration and stopTime. playRecord resolves a local path, downloads the file through
 * DownloadCallback when it is missing, and startPlayback ignores calls while a player exists, so
 * stopPlayback must come first.
 */
package com.cydelor.challenge.push.voice;

import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Environment;

import com.cydelor.challenge.push.im.server.ChatMessageModel;
import com.cydelor.common.network.download.DownloadManager;
import com.cydelor.common.utils.DisplayUtils;
import com.cydelor.common.utils.FileUtils;
import com.cydelor.common.utils.LogUtils;
import com.cydelor.common.utils.StringUtils;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VoiceRecorder {
    private static final String TAG = "LanrovoRecorder";

    /**
     * playRecord treats any path not containing this string as relative to it; both path builders
     * at the end start with it.
     */
    private static String recordDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/.lanrovo/";

    private MediaRecorder recorder;
    private ExecutorService executor;
    private File recordFile;
    /**
     * 0 no error; 1 recorder or file creation failed; 2 configuration, prepare or start failed; 3
     * stopRecording saw under one second.
     */
    private int errorCode = 0;
    private int state = State.IDLE;
    private long startTime;
    private long stopTime;
    private long pauseTime;
    private long pausedDuration;

    private String fileName = "";

    /**
     * Static and shared, so at most one playback runs across all instances; null means none.
     */
    public static MediaPlayer mediaPlayer;
    /**
     * stopPlayback calls this only while mediaPlayer is still set, so a playback that already
     * finished is not reported twice.
     */
    public static MediaPlayer.OnCompletionListener completionListener;

    public VoiceRecorder(String fileName) {
        // One worker thread, so queued start, pause, resume and stop tasks reach the recorder in
        // submission order.
        executor = Executors.newSingleThreadExecutor();
        this.fileName = fileName;
        state = State.PREPARING;
    }

    // >>>>>>>>>>>>>>>>>>>>>状态<<<<<<<<<<<<<<<<<<<<<<<<
    public static class State {
        public static final int IDLE = 1; //闲置状态
        public static final int PREPARING = 0; //准备状态
        public static final int PAUSED = 6; //暂停状态
        public static final int RECORDING = 2; //录制中状态
        public static final int RECORDED = 3; //录制成功
        public static final int ERROR = 4; //录制错误
        public static final int CANCEL = 5; //取消录音
    }

    // >>>>>>>>>>>>>>>>>>>>>对外方法<<<<<<<<<<<<<<<<<<<<<<<<

    /**
     * 播放录制的音频
     */
    public static void playRecord(final String context, final String path,
                                  final MediaPlayer.OnCompletionListener listener) {
        if (StringUtils.isEmpty(context) && StringUtils.isEmpty(path)) {
            return;
        }
        String localPath = path;
        // Example: path "a.scv" becomes recordDir + "a.scv"; a path already containing recordDir
        // is used unchanged.
        if (!path.contains(recordDir)) {
            localPath = recordDir + path;
        }
        final File file = new File(localPath);
        if (file.exists()) {
            final String filePath = localPath;

            DisplayUtils.post(new Runnable() {
                @Override
                public void run() {
                    startPlayback(filePath, listener);
                }
            });

        } else {
            // A context starting with http in any letter case is downloaded to localPath and then
            // played; otherwise nothing plays and the listener is never called.
            if (context.toLowerCase().startsWith("http")) {
                LogUtils.logDebug(TAG, "play record download start");
                DownloadManager.download(context, localPath, new DownloadCallback(localPath, listener));
            } else {
                LogUtils.logDebug(TAG, "file is not exit");
            }
        }
    }

    public static boolean isPlaying() {
        try {
            return mediaPlayer != null && mediaPlayer.isPlaying();
        } catch (Exception e) {
        }
        return false;
    }

    public static boolean stopPlayback() {
        if (completionListener != null && mediaPlayer != null) {
            completionListener.onCompletion(mediaPlayer);
        }
        boolean result = false;
        try {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 开始录音
     *
     * @return 是否成功
     */
    public boolean startRecording() {
        // Any playback is stopped, and its listener told, before recording starts.
        stopPlayback();

        // Unless an existing recorder is RECORDING, a new recorder and a new file from newFilePath
        // are made, so a restart never reuses the previous file.
        if (recorder == null || state != State.RECORDING) {
            try {
                LogUtils.logDebug(TAG, "create recorder");
                recorder = new MediaRecorder();
                recordFile = new File(newFilePath(fileName));
                if (!recordFile.getParentFile().exists()) {
                    recordFile.getParentFile().mkdirs();
                }
                recordFile.createNewFile();
            } catch (Exception e) {
                errorCode = 1;
                state = State.ERROR;
                return false;
            }

            try {
                // MediaRecorder needs the source first, then the output format, then encoder
                // settings and output file, all before prepare.
                recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                recorder.setAudioSamplingRate(32000);
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                recorder.setAudioEncodingBitRate(32000);
                recorder.setOutputFile(recordFile.getAbsolutePath());
            } catch (Exception e) {
                e.printStackTrace();
                errorCode = 2;
                state = State.ERROR;
                return false;
            }
        }

        try {
            recorder.prepare();
            recorder.start();
            // Synchronized with pauseRecording: a pause that arrives mid-start keeps state PAUSED
            // and is counted from startTime, and under startRecordingAsync its queued
            // recorder.pause runs after this task.
            synchronized (this) {
                startTime = System.currentTimeMillis();
                pausedDuration = 0;
                if (state == State.PAUSED) {
                    pauseTime = startTime;
                } else {
                    state = State.RECORDING;
                }
            }
            LogUtils.logDebug(TAG, "start recording");
        } catch (Exception e) {
            e.printStackTrace();
            errorCode = 2;

            // stop throws on a recorder that never started, so the catch still releases it.
            try {
                recorder.stop();
                recorder.reset();
                recorder.release();
                recorder = null;
            } catch (Exception ex) {
                recorder.release();
                recorder = null;
            }
            state = State.ERROR;
            return false;
        }
        return true;
    }

    /**
     * 停止录音
     *
     * @return 是否成功
     */
    public boolean stopRecording() {
        try {
            LogUtils.logDebug(TAG, "stop recording start ... ...");
            // stopRecordingAsync has already folded the open pause and set RECORDED, so this
            // branch does not add it twice.
            if (state == State.PAUSED) {
                pausedDuration += (System.currentTimeMillis() - pauseTime);
            }
            state = State.RECORDED;
            recorder.stop();
            recorder.reset();
            recorder.release();
            recorder = null;

            stopTime = System.currentTimeMillis();
            // Whole seconds of wall time, pauses included: 800 ms gives 0 and returns false with
            // errorCode 3; 1500 ms gives 1 and passes.
            if ((int) (stopTime - startTime) / 1000 < 1) {
                errorCode = 3;
                LogUtils.logDebug(TAG, "recording cancel");
                return false;
            }
            LogUtils.logDebug(TAG, "stop recording");
        } catch (Exception e) {
            // Even if stop or reset throws, the recorder is released and dropped so it is not used
            // again.
            if (recorder != null) {
                recorder.release();
                recorder = null;
            }
            e.printStackTrace();
        }
        return true;
    }

    public void cancelRecord() {
        LogUtils.logDebug(TAG, "cancel record");
        state = State.CANCEL;
        startTime = 0;
        pauseTime = 0;
        if (recordFile != null) {
            FileUtils.deleteFile(recordFile.getPath());
        }

        if (recorder != null) {
            recorder.release();
        }

        recordFile = null;
    }

    /**
     * 获取可能存在的错误代码
     *
     * @return 错误代码
     */
    public int getErrorCode() {
        return errorCode;
    }

    /**
     * 获取录音时长
     *
     * @return 录音时长
     */
    public int getRecordLength() {
        int length = 0;
        // PREPARING and CANCEL also give 0 below, since startTime is 0 before the first start and
        // after cancelRecord.
        if (state == State.IDLE || state == State.ERROR) {
            LogUtils.logDebug(TAG, "record length : 0");
            return 0;
        }
        if (startTime == 0) {
            return 0;
        }
        // Seconds minus pauses; for RECORDED, start 10000, stop 25500 and paused 3000 give (25500
        // - 10000 - 3000) / 1000 = 12.
        if (state == State.RECORDING) {
            length = (int) ((System.currentTimeMillis() - startTime - pausedDuration) / 1000);
        } else if (state == State.PAUSED) {
            length = (int) ((pauseTime - startTime - pausedDuration) / 1000);
        } else if (state == State.RECORDED) {
            length = (int) ((stopTime - startTime - pausedDuration) / 1000);
        }
        // A negative span falls back to the file size in bytes divided by 1600.
        if (length < 0) {
            if (recordFile != null) {
                length = (int) recordFile.length() / 1600;
            }
        }
        LogUtils.logDebug(TAG, "record length : " + length);
        return length;
    }

    /**
     * 获取录音结果
     *
     * @return 录音结果文件路径
     */
    public String getRecordPath() {
        if (recordFile != null && recordFile.exists()) {
            LogUtils.logDebug(TAG, "record file : " + recordFile.getAbsolutePath());
            return recordFile.getAbsolutePath();
        }

        return "";
    }

    public int getState() {
        return state;
    }

    public boolean isFailed() {
        return state == State.ERROR;
    }

    /**
     * 录制音频文件是否无效
     */
    public boolean isInvalid() {
        // Time is measured from startTime to now, not to stopTime; a missing file also makes it
        // invalid.
        return (recordFile == null || StringUtils.isEmpty(getRecordPath())) || (System
                .currentTimeMillis() - startTime) / 1000 < 1;
    }

    public void release() {
        if (executor != null) {
            // shutdownNow drops queued tasks and interrupts a running one; stopPlayback is static,
            // so it ends playback started by any instance.
            executor.shutdownNow();
        }
        stopPlayback();
        releaseRecorder();
    }


    // >>>>>>>>>>>>>>>>>>>>>异步方法<<<<<<<<<<<<<<<<<<<<<<<<
    public void pauseRecording() {
        // MediaRecorder.pause and resume exist from Android N; below that, pauseRecording and
        // resumeRecording do nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) return;
        synchronized (this) {
            // State and pauseTime change at once so getRecordLength stops growing; the recorder
            // itself pauses later on the executor.
            state = State.PAUSED;
            pauseTime = System.currentTimeMillis();
        }
        LogUtils.logDebug(TAG, "pause record");
        executor.submit(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    recorder.pause();
                }
            }
        });
    }

    public void resumeRecording() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) return;
        state = State.RECORDING;
        pausedDuration += (System.currentTimeMillis() - pauseTime);
        executor.submit(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    recorder.resume();
                }
            }
        });
        LogUtils.logDebug(TAG, "resume record");
    }


    public void startRecordingAsync() {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                // Releasing first leaves recorder null, so startRecording builds a new recorder
                // and file.
                releaseRecorder();
                if (!startRecording()) {
                    handleFailure();
                }
            }
        });
    }

    public void handleFailure() {
        // Marks ERROR and deletes the partial file, so getRecordPath returns an empty string and
        // isInvalid is true.
        state = State.ERROR;
        FileUtils.deleteFile(recordFile.getPath());
        recordFile = null;
        LogUtils.logDebug(TAG, "record fail");
    }

    public void releaseRecorder() {
        // After a successful stopRecording the field is already null, so this is then a no-op and
        // an ERROR set by handleFailure stays.
        if (recorder != null) {
            recorder.release();
            state = State.RECORDED;
            recorder = null;
        }
    }

    public void stopRecordingAsync() {
        // State and stopTime are set before queuing so getRecordLength stops growing at once;
        // stopRecording later overwrites stopTime.
        if (state == State.PAUSED) {
            pausedDuration += (System.currentTimeMillis() - pauseTime);
        }
        state = State.RECORDED;
        stopTime = System.currentTimeMillis();
        executor.submit(new Runnable() {
            @Override
            public void run() {
                if (!stopRecording()) {
                    handleFailure();
                }
                releaseRecorder();
            }
        });
    }

    static void startPlayback(String filePath, final MediaPlayer.OnCompletionListener listener) {
        // A call while a player exists is ignored and its listener is never called.
        if (mediaPlayer != null) {
            return;
        }
        LogUtils.logDebug(TAG, "play record create");
        File file = new File(filePath);
        mediaPlayer = new MediaPlayer();
        completionListener = listener;
        try {
            mediaPlayer.setDataSource(file.getAbsolutePath());
            mediaPlayer.setVolume(1, 1);
            mediaPlayer.setLooping(false);
            // Returning true marks the error handled, so MediaPlayer does not also call the
            // completion listener.
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer player, int i, int i1) {
                    //先停止播放！
                    if (mediaPlayer != null) {
                        listener.onCompletion(mediaPlayer);
                        mediaPlayer.release();
                        mediaPlayer = null;
                        LogUtils.logDebug(TAG, "play record fail");
                    }
                    return true;
                }
            });
            mediaPlayer.prepare();
            mediaPlayer.start();
            // The handler passes the shared player to the listener, then releases and clears it so
            // a new playback can start.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer1) {
                    //停止播放！
                    if (mediaPlayer != null) {
                        listener.onCompletion(mediaPlayer);
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                }
            });
            LogUtils.logDebug(TAG, "play record start");
        } catch (Exception e) {
            e.printStackTrace();

            // The listener is told playback ended, as on a playback error.
            if (mediaPlayer != null) {
                if (listener != null) {
                    listener.onCompletion(mediaPlayer);
                }
                mediaPlayer.release();

            }
            mediaPlayer = null;
            LogUtils.logDebug(TAG, "play record fail");
        }
    }

    public static String messageFilePath(ChatMessageModel model) {
        // Parts are joined with no separator: fromUid 42 and sendTime 1700 give recordDir +
        // "421700.scv".
        return recordDir + model.fromUid + model.sendTime + ".scv";
    }

    public static String newFilePath(String fileName) {
        // Uses seconds: fileName "v" at 1000500 ms gives recordDir + "v1000.scv", so two takes in
        // the same second share a path.
        return recordDir + fileName + System.currentTimeMillis() / 1000 + ".scv";
    }

}
