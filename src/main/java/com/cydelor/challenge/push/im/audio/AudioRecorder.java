/*
 * Records microphone audio into files under one shared directory and plays voice clips back
 * through a single static MediaPlayer. Recording is per instance: startRecording creates the
 * MediaRecorder and output file, and the restart, async stop, cancel-release, pause and resume
 * calls queue their recorder work on a single-thread executor, so that work runs in submission
 * order off the caller's thread. A state field plus start, stop and pause times and the
 * accumulated paused duration feed getRecordLength and isInvalid. Playback state is static and
 * shared by all instances: playRecord plays a local file when it exists, otherwise downloads it
 * first, and startRecording stops any playback before recording.
 */
package com.cydelor.challenge.push.im.audio;

import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Environment;

import com.cydelor.challenge.push.im.server.ChatMessageModel;
import com.cydelor.common.network.download.DownloadListener;
import com.cydelor.common.network.download.DownloadManager;
import com.cydelor.common.utils.FileUtils;
import com.cydelor.common.utils.LogUtils;
import com.cydelor.common.utils.ResourceUtils;
import com.cydelor.common.utils.StringUtils;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The STATE_ constants are the values of state, but the constructor sets state to 0, which matches
 * none of them until a recorder method changes it.
 */
public class AudioRecorder {

    private final static String TAG = "LanrovoRecorder";
    /**
     * 录音文件存放目录
     */
    private static String recordDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/.lanrovo/";
    /**
     * Null whenever no recorder is held; startRecording assigns it and every release path sets it
     * back to null.
     */
    private MediaRecorder recorder;
    /**
     * 录音文件
     */
    private File recordFile;
    /**
     * 录音文件开始时间
     */
    private long startTime;
    /**
     * 录音文件结束时间
     */
    private long stopTime;
    // 录音文件暂停时间
    private long pauseTime;
    // 已经暂停的录音时长
    private long pausedDuration;
    /**
     * Single-thread executor, so queued stop, pause, resume and release tasks never run
     * concurrently with each other.
     */
    private ExecutorService executor;
    /**
     * 播放消息
     */
    public static MediaPlayer player;
    // 状态：递增式
    /**
     * 初始化状态
     */
    public static final int STATE_INITIAL = 1;
    /**
     * 录音中
     */
    public static final int STATE_RECORDING = 2;
    /**
     * 录音完成
     */
    public static final int STATE_COMPLETE = 3;
    /**
     * 录音失败
     */
    public static final int STATE_FAIL = 4;
    /**
     * 录音取消
     */
    public static final int STATE_CANCEL = 5;
    /**
     * 录音暂停
     */
    public static final int STATE_PAUSED = 6;

    /**
     * 完成监听器
     */
    public static MediaPlayer.OnCompletionListener completionListener;
    /**
     * 当前状态
     */
    private int state = STATE_INITIAL;
    /**
     * 录音文件名
     */
    private String fileTag = "";
    // 录音失败错误代码
    private int errorCode = 0;

    /**
     * 播放录音
     * @param taskId
     * @param recordPath
     * @param completionListener
     */
    public static void playRecord(String taskId, String recordPath, MediaPlayer.OnCompletionListener completionListener) {
        // Returns only when both the URL or id and the path are empty.
        if (StringUtils.isEmpty(taskId) && StringUtils.isEmpty(recordPath)) {
            return;
        }
        // Names without the record directory are resolved inside it, so "a.sca" becomes recordDir
        // + "a.sca", while a path already containing recordDir is kept as is.
        if (!recordPath.contains(recordDir)) {
            recordPath = recordDir + recordPath;
        }
        File recordFile = new File(recordPath);
        //如果本地文件存在，直接播放本地文件，否则先下载，然后播放
        if (recordFile.exists()) {
            // recordPath is reassigned above, so a final copy is needed for the anonymous Runnable
            // to capture it.
            final String playPath = recordPath;
            // Playback is always started on the UI thread.
            ResourceUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    startPlayback(playPath, completionListener);
                }
            });
        } else if (taskId.toLowerCase().startsWith("http")) {
            // A taskId starting with "http" in any letter case is treated as a download URL, and
            // the file is saved to recordPath before playing.
            LogUtils.log(TAG, "play record download start");
            final String playPath = recordPath;
            DownloadManager.download(taskId, recordPath, new DownloadListener() {
                @Override
                public void onSuccess(String url) {
                    LogUtils.log(TAG, "play record download success");
                    ResourceUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            startPlayback(playPath, completionListener);
                        }
                    });
                }

                @Override
                public void onFailure(String url, int code, String reason) {
                    LogUtils.log(TAG, "play record download fail");
                    // On download failure the listener gets a null player, so callers must handle
                    // onCompletion(null) as "nothing played".
                    completionListener.onCompletion(null);
                }
            });
        } else {
            // With no local file and no URL, nothing plays and the listener is not called.
            LogUtils.log(TAG, "file is not exit");
        }
    }

    /**
     * 播放录音文件
     * @param filePath
     * @param listener
     */
    private static void startPlayback(final String filePath, final MediaPlayer.OnCompletionListener listener) {
        // Only one clip plays at a time; while a player exists this call does nothing and the new
        // listener is not stored, so callers stop playback first to switch clips.
        if (player == null) {
            LogUtils.log(TAG, "play record create");
            File recordFile = new File(filePath);
            player = new MediaPlayer();
            // Kept in a static field so stopPlayback can notify whoever started the current clip.
            completionListener = listener;
            try {
                player.setDataSource(recordFile.getAbsolutePath());
                player.setVolume(1, 1);
                player.setLooping(false);
                // Returning true marks the error as handled, so MediaPlayer does not also invoke
                // the completion listener for it.
                player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                        if (player != null) {
                            listener.onCompletion(player);
                            player.release();
                            player = null;
                            LogUtils.log(TAG, "play record fail");
                        }
                        return true;
                    }
                });
                // prepare is synchronous and runs on the UI thread here, which suits local files
                // only.
                player.prepare();
                player.start();

                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        // The null checks in the error and completion listeners make the listener
                        // call and release happen once per player.
                        if (player != null) {
                            listener.onCompletion(player);
                            player.release();
                            player = null;
                        }
                    }
                });
                LogUtils.log(TAG, "play record start");
            } catch (Exception e) {
                e.printStackTrace();
                // A failure in setDataSource, prepare or start still notifies the listener and
                // clears player so the next call can create a fresh one.
                if (player != null) {
                    if (listener != null) {
                        listener.onCompletion(player);
                    }
                    player.release();
                }
                player = null;
                LogUtils.log(TAG, "play record fail");
            }
        }
    }

    /**
     * 停止播放
     * @return
     */
    public static boolean stopPlayback() {
        // The listener is told before stop so it still receives the live player; the method
        // returns true only if a player existed and stop and release finished without throwing.
        if (completionListener != null && player != null) {
            completionListener.onCompletion(player);
        }
        boolean hasStopped = false;
        try {
            if (player != null) {
                player.stop();
                player.release();
                player = null;
                hasStopped = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hasStopped;
    }

    /**
     * 录音类
     * @param fileTag
     */
    public AudioRecorder(String fileTag) {
        // One worker thread keeps queued recorder operations strictly ordered.
        executor = Executors.newSingleThreadExecutor();
        this.fileTag = fileTag;
        // With state 0, getRecordLength returns 0 through its startTime check and isFailed returns
        // false.
        state = 0;
    }

    public void restartRecording() {
        // Restart releases the current recorder and starts a new one with a new file; if starting
        // fails, the new file is deleted and state becomes FAIL.
        executor.submit(new Runnable() {
            @Override
            public void run() {
                releaseRecorder();
                if (!startRecording()){
                    // 重新录音如果失败就丢弃音频文件
                    discardRecord();
                }
            }
        });
    }

    /**
     * 释放recorder
     */
    public void releaseRecorder() {
        // Releases without stopping and sets COMPLETE only when a recorder was held.
        if (recorder != null) {
            recorder.release();
            state = STATE_COMPLETE;
            recorder = null;
        }
    }

    /**
     * 开始录音
     *
     * @return
     */
    public boolean startRecording() {
        stopPlayback();

        boolean result = true;
        // A new recorder and file are created unless a recorder exists and the state is already
        // RECORDING.
        if (recorder == null || state != STATE_RECORDING) {
            try {
                LogUtils.log(TAG, "create recorder");
                recorder = new MediaRecorder();
                // The file name is the tag plus the current epoch second, e.g. tag "u1" at second
                // 12345 gives recordDir + "u112345.sca".
                recordFile = new File(buildRecordPath(fileTag));

                if (!recordFile.getParentFile().exists()) {
                    recordFile.getParentFile().mkdirs();
                }

                recordFile.createNewFile();
            } catch (Exception e) {
                // errorCode 1 means creating the recorder or file failed; 2 means configuration,
                // prepare or start failed; 3 means the recording stopped under one second.
                errorCode = 1;
                state = STATE_FAIL;
                if (recorder != null) {
                    recorder.release();
                    recorder = null;
                }
                return false;
            }
            try {
                // MediaRecorder needs this order: source, then output format, then encoder, then
                // output file, all before prepare.
                recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                recorder.setAudioSamplingRate(32000);
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                recorder.setAudioEncodingBitRate(32000);
                recorder.setOutputFile(recordFile.getAbsolutePath());
            } catch (Exception e) {
                e.printStackTrace();
                errorCode = 2;
                state = STATE_FAIL;
                recorder.release();
                recorder = null;
                return false;
            }
        }

        try {
            recorder.prepare();
            recorder.start();
            // Timing restarts here so lengths count from this start with no carried-over pauses.
            startTime = System.currentTimeMillis();
            pausedDuration = 0;
            state = STATE_RECORDING;
            LogUtils.log(TAG, "start recording");
        } catch (Exception e) {
            e.printStackTrace();
            errorCode = 2;
            result = false;
            // If stop throws because the recorder never started, the inner catch still releases
            // it.
            try {
                recorder.stop();
                recorder.reset();
                recorder.release();
                recorder = null;
            } catch (Exception e1) {
                recorder.release();
                recorder = null;
            }

            state = STATE_FAIL;
        }

        return result;
    }

    /**
     * 获取录音状态
     * @return
     */
    public int getState() {
        return state;
    }

    /**
     * 结束录音
     */
    public boolean stopRecording() {
        boolean result = true;
        try {
            LogUtils.log(TAG, "stop recording start ... ...");
            // State is set to COMPLETE before the native stop so getState reflects completion
            // immediately.
            state = STATE_COMPLETE;
            // MediaRecorder.stop throws when no valid audio was captured; the catch then releases
            // the recorder.
            recorder.stop();
            recorder.reset();   // You can reuse the object by going back to setAudioSource() step
            recorder.release(); // Now the object cannot be reused
            recorder = null;

            stopTime = System.currentTimeMillis();
            // The difference is cast to int before dividing, and pauses are not subtracted; e.g.
            // 900 ms gives 0, so errorCode 3 and false, which makes stopRecordingAsync discard the
            // file.
            if((int)(stopTime - startTime) / 1000 < 1) {
                errorCode = 3;
                LogUtils.log(TAG, "recording cancel");
                result = false;
            } else {
                LogUtils.log(TAG, "stop recording");
            }
        } catch (Exception e) {
            if (recorder != null) {
                recorder.release();
                recorder = null;
            }
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 获取录音文件路径
     * @return
     */
    public String getRecordFilePath() {
        // Returns an empty string when there is no file or it no longer exists on disk; isInvalid
        // depends on this.
        String result = "";
        if(recordFile != null && recordFile.exists()) {
            LogUtils.log(TAG, "record file : " + recordFile.getAbsolutePath());
            result = recordFile.getAbsolutePath();
        }

        return result;
    }

    /**
     * 获取录音长度
     * @return
     */
    public int getRecordLength() {
        int recordLength = 0;
        // INITIAL and FAIL always report 0 seconds.
        if (state == STATE_INITIAL || state == STATE_FAIL) {
            recordLength = 0;
            LogUtils.log(TAG, "record length : " + recordLength);
            return recordLength;
        }

        // startTime is 0 before any start and after cancelRecord, so a cancelled recording reports
        // 0.
        if (startTime == 0) {
            return recordLength;
        }

        // Whole seconds excluding pauses, e.g. start 10000, paused 3000 ms, now 20000 gives
        // (20000-10000-3000)/1000 = 7; in PAUSED the end point is pauseTime, so the length stops
        // growing.
        if(state == STATE_RECORDING) {
            recordLength = (int) ((System.currentTimeMillis() - startTime - pausedDuration) / 1000);
        } else if(state == STATE_COMPLETE) {
            recordLength = (int) ((stopTime - startTime - pausedDuration) / 1000);
        } else if(state == STATE_PAUSED) {
            recordLength = (int) ((pauseTime - startTime - pausedDuration) / 1000);
        }

        // A negative result falls back to 1600 bytes per second of file, e.g. 16000 bytes gives
        // 10.
        if (recordLength < 0 && recordFile != null) {
            recordLength = (int) recordFile.length() / 1600;
        }
        LogUtils.log(TAG, "record length : " + recordLength);
        return recordLength;
    }

    /**
     * 丢弃录音文件
     */
    public void discardRecord() {
        // Requires recordFile to be non-null; afterwards getRecordFilePath returns "" and
        // isInvalid returns true.
        state = STATE_FAIL;
        FileUtils.deleteFile(recordFile.getPath());
        recordFile = null;
        LogUtils.log(TAG, "record fail");
    }

    public void stopRecordingAsync() {
        // State and stopTime are set on the caller's thread so getRecordLength stops growing at
        // once; stopRecording later overwrites stopTime when the task runs.
        state = STATE_COMPLETE;
        stopTime = System.currentTimeMillis();
        executor.submit(new Runnable() {
            @Override
            public void run() {
                if(!stopRecording()){
                    // 停止录音如果失败就丢弃音频文件
                    discardRecord();
                }
                // Usually a no-op, because stopRecording has already released the recorder and set
                // it to null.
                releaseRecorder();
            }
        });
    }

    /**
     * 销毁录音机
     */
    public void destroy() {
        if (executor != null) {
            // shutdownNow drops queued tasks such as a pending stop and interrupts the running
            // one; the recorder is then released on the caller's thread.
            executor.shutdownNow();
        }

        stopPlayback();
        releaseRecorder();
    }

    public boolean isFailed() {
        return state == STATE_FAIL;
    }

    /**
     * 取消录音
     */
    public void cancelRecord() {
        LogUtils.log(TAG, "cancel record");
        // The file is deleted immediately, while the recorder is released on the executor after
        // any earlier queued tasks.
        state = STATE_CANCEL;
        startTime = 0;
        pauseTime = 0;
        if (recordFile != null) {
            FileUtils.deleteFile(recordFile.getPath());
        }

        if (recorder != null) {
            final MediaRecorder canceledRecorder = recorder;
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    canceledRecorder.release();
                    // The identity check keeps a recorder created after this cancel from being
                    // cleared.
                    if (recorder == canceledRecorder) {
                        recorder = null;
                    }
                }
            });
        }

        recordFile = null;
    }
    /**
     * 暂停录音
     */
    public void pauseRecord() {
        // Pause and resume exist only from API 24 (N); on older versions both calls leave state
        // and timing unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            state = STATE_PAUSED;
            pauseTime = System.currentTimeMillis();
            LogUtils.log(TAG, "pause record");
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        recorder.pause();
                    }
                }
            });
        }
    }

    public void resumeRecord() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            state = STATE_RECORDING;
            // The pause length is accumulated, e.g. paused at 5000 and resumed at 8000 adds 3000
            // ms.
            pausedDuration += (System.currentTimeMillis() - pauseTime);
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        recorder.resume();
                    }
                }
            });

            LogUtils.log(TAG, "resume record");
        }
    }


    public boolean isInvalid() {
        // Invalid when there is no file, the file is missing, or less than one second has passed
        // since startTime, measured up to now.
        return recordFile == null || StringUtils.isEmpty(getRecordFilePath()) || ((System.currentTimeMillis() - startTime) / 1000 < 1);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public static String buildRecordPath(ChatMessageModel chatMessage) {
        // The sender uid and send time are concatenated with no separator, e.g. uid "7" and time
        // "89" give "789.sca".
        String path = recordDir + chatMessage.fromUid + chatMessage.sendTime + ".sca";
        return path;
    }

    public static String buildRecordPath(String tag) {
        // Two recordings with the same tag in the same second produce the same path.
        String path = recordDir + tag + System.currentTimeMillis() / 1000 + ".sca";
        return path;
    }
}
