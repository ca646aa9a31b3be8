/*
 * Streams microphone PCM to a speech service over a WebSocket while saving the same audio to an
 * AAC file, and passes transcripts, volume levels, finish and disconnect events to a callback.
 * init must run once first: it starts a file-writer looper and a consumer thread. start then opens
 * the recorder, onReceivePcmData turns each chunk into a Base64 voice request on a bounded queue,
 * and the consumer sends those requests once onConnected has fired. stop sends an "end" packet and
 * resets per-session state, and disConnect also closes the socket. A keep-alive thread and a timer
 * thread are each created once, park on their own lock when idle, and handle keep-alives and the
 * duration, send and response timeouts. The flags mStart and mIsConnect are shared by every
 * thread.
 */
package com.netease.unisdk.ngvoice2;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Base64;

import com.netease.unisdk.ngvoice2.log.L;
import com.netease.unisdk.ngvoice2.recorder.PcmRecordThread;
import com.netease.unisdk.ngvoice2.utils.BluetoothUtil;
import com.netease.unisdk.ngvoice2.utils.PcmUtil;
import com.netease.unisdk.ngvoice2.utils.SocialMeshUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * AudioSendToSocialMesh - 将音频数据发送到Social Mesh服务器
 *
 * 核心功能：
 * - 录制PCM音频并保存为AAC文件
 * - 通过WebSocket发送音频数据到语音识别服务器
 * - 接收并处理语音识别结果
 * - 支持实时音量分析和文件保存
 */
public class AudioSendToSocialMesh implements PcmRecordThread.RecordCallback, NgVoiceWebSocket.WebSocketCallback {

    private static final String TAG = "AudioSendToSocialMesh";

    // 单例模式实现
    private static AudioSendToSocialMesh instance = new AudioSendToSocialMesh();

    // WebSocket管理器
    private final NgVoiceWebSocket wsManager = new NgVoiceWebSocket();

    // === 数据队列管理 ===
    // 音频数据发送队列，容量50避免内存溢出
    private final LinkedBlockingQueue<String> dataQueue=new LinkedBlockingQueue<>(50);

    // 文件写入线程管理
    private Handler fileWriteHandler;
    /**
     * Single looper thread for all AACRecorder calls; its handler runs posts in order, so
     * creation, each write and finish reach the recorder in the order they were posted.
     */
    private final HandlerThread fileWriteThread = new HandlerThread("FileWriter");

    // === 待发送音频数据缓存 ===
    private final ConcurrentHashMap<Integer, byte[]> pendingData = new ConcurrentHashMap<>();
    /**
     * start resets this to 1, so the first voice packet carries 1 and each later voice or end
     * packet takes the next value; each keep-alive also uses up one number.
     */
    private final AtomicInteger sequenceCounter =new AtomicInteger(0);

    /**
     * Lives as long as the object, parking while mIsConnect is false and otherwise draining
     * dataQueue onto the socket.
     */
    private Thread mPcmDataSendThread;                    // PCM数据发送线程

    // 录音和发送状态
    private PcmRecordThread pcmRecordThread;             // PCM录音线程
    /**
     * Created, written and cleared only on the file-writer thread; it is null before the creation
     * post runs and after a finish post.
     */
    private AACRecorder fileRecorder;                    // 文件录制器
    private String filePath;                             // 录音文件保存路径
    private boolean mInit = false;                       // 是否已初始化
    /**
     * Volatile because the timer and send threads read it without holding mLock.
     */
    private volatile boolean mStart = false;             // 是否已开始录音

    // 服务器连接参数
    private String serverToken;                          // 服务器访问令牌
    private String sessionId;                            // 当前会话ID

    // 线程同步锁
    private byte[] mLock = new byte[1];                 // 主要同步锁

    // 音频录制参数
    private int mSampleRate = 16000;                     // 采样率：16kHz
    /**
     * Passed as is to PcmRecordThread; for the AAC file the value 16 maps to one channel and any
     * other value to two.
     */
    private int mChannel = 16;                           // 单声道
    private int mBitRate = 2;                            // 16位PCM格式

    private AudioSendCallback callback;                  // 回调接口
    /**
     * Milliseconds allowed since the last decodable server message before the timer disconnects;
     * the check is skipped until a first message sets mResponseTime.
     */
    private final long RESPONSE_TIME_OUT = 30000L;       // 响应超时时间：30秒

    // === 定时器和状态管理 ===
    private Thread mTimeCounterThread;                   // 时间计数线程
    /**
     * In seconds; the timer multiplies by 1000, so 180 becomes 180000 ms, and the same limit also
     * serves as the send timeout.
     */
    private final long MAX_RECORD_TIME = 180;                         // 最大录音时长：180秒
    private long mMaxRecordDuration = MAX_RECORD_TIME;               // 实际最大录音时长（可配置）
    private long mSendTime;                              // 最后发送时间
    private long mResponseTime;                          // 最后响应时间
    /**
     * Zero until the first start, which keeps the duration check off until then.
     */
    private long mStartTime;                             // 开始录音时间
    private final byte[] mTimeCounterLock = new byte[1]; // 定时器线程锁

    // === 保活机制 ===
    private Thread mKeepAliveThread;                     // 保活线程
    private final byte[] mKeepAliveDataLock = new byte[1]; // 保活线程锁

    // 错误处理
    private int mErrorCode = 0;                          // 错误代码
    private String mErrorString = "";                    // 错误描述

    /**
     * Wait/notify monitor shared by the send thread and onConnected.
     */
    private final byte[] mPcmDataLock = new byte[1];    // PCM数据发送线程锁

    /**
     * 音频发送回调接口
     * 定义音频处理过程中的各种事件回调
     */
    public interface AudioSendCallback {
        // 录音完成回调
        void onVoiceFinish(String audioFile, boolean isResponse, int errCode, String errString);

        // 断开连接回调
        void onDisConnect();

        // 语音识别结果回调
        void onTranslateText(String text, boolean isFinished, boolean isDown);

        // 实时录音数据回调（用于音量显示等）
        void onRecordVolumeData(String pcmData, int volume);
    }

    /**
     * 获取单例实例
     * @return AudioSendToSocialMesh的单例实例
     */
    public static AudioSendToSocialMesh getInstance() {
        // Created when the class loads, so every caller shares one instance and its background
        // threads.
        return instance;
    }

    /**
     * 初始化语音转发器
     * @param callback 回调接口实例
     */
    public void init(AudioSendCallback callback) {
        // 防止重复初始化
        if (mInit) {
            // Repeat calls keep the first callback; starting fileWriteThread a second time would
            // throw.
            return;
        }

        this.callback = callback;

        // 启动文件写入线程
        fileWriteThread.start();
        // Must exist before start or onReceivePcmData run, since both post to this handler.
        fileWriteHandler = new Handler(fileWriteThread.getLooper());

        // 启动PCM数据发送线程
        startPcmSendThread();

        mInit = true;
        L.d(TAG, "init");
    }

    /**
     * 启动PCM数据发送线程
     * 独立线程处理从队列中取出的数据并通过WebSocket发送
     */
    private void startPcmSendThread() {
        mPcmDataSendThread = new Thread(() -> {
            // Errors in an iteration are printed and the loop goes on, so an interrupt from
            // disConnect only ends the current take and sends the thread back to the connection
            // check.
            while (true) {
                try {
                    // 连接建立前等待
                    if (!mIsConnect) {
                        synchronized (mPcmDataLock) {
                            // Parks until onConnected notifies. The state is checked again under
                            // the lock, so a notify between the check above and wait is not lost.
                            while (!mIsConnect) {
                                mPcmDataLock.wait();
                            }
                        }
                    }

                    // 从队列中获取数据(队列为空时阻塞)
                    String socketData = dataQueue.take();

                    // 发送数据到服务器
                    wsManager.sendSocketData(socketData);

                    // 更新发送时间
                    mSendTime = System.currentTimeMillis();

                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }, "SocketDataConsumer");

        mPcmDataSendThread.start();
    }

    /**
     * 接收PCM音频数据回调
     * 处理实时录制的音频数据，包括编码发送和文件保存
     *
     * @param pcmData PCM音频数据
     * @param size 数据大小
     */
    @Override
    public void onReceivePcmData(byte[] pcmData, int size) {
        try {
            // Holding mLock keeps packet building from interleaving with start or stop, so no
            // voice packet is queued after stop has cleared the queue, and sequence ids enter the
            // queue in order.
            synchronized (mLock) {
                // 检查录音状态
                if (!mStart) {
                    // Chunks arriving before start or after stop are not sent, but the file write
                    // below still runs if a recorder exists.
                    return;
                }

                // 获取序列号并更新计数器
                int currentSequence = sequenceCounter.getAndIncrement();

                // 数据处理流程：PCM → Base64
                String base64Data = Base64.encodeToString(pcmData, 0, size, Base64.NO_WRAP);


                // 构建语音数据模型
                SocialMeshUtil.VoiceModel voiceModel = new SocialMeshUtil.VoiceModel();
                voiceModel.uid = NgVoiceSettings.uid;
                voiceModel.type = "voice";
                voiceModel.voice = base64Data;
                voiceModel.sessionId = sessionId;
                voiceModel.sequenceId = currentSequence;
                String voiceJson = voiceModel.sendVoiceToJson();


                // 将数据添加到发送队列
                String request = wsManager.buildRequest(NgVoiceSettings.uid, serverToken, 2, voiceJson);

                // offer never blocks the recording thread; with 50 requests already waiting the
                // chunk is lost from the stream but is still written to the file below.
                if (!dataQueue.offer(request)) {
                    L.e(TAG, "Data queue full, dropping audio packet");
                    // 队列满时丢弃数据，避免内存溢出
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // 异步写入文件
        fileWriteHandler.post(new Runnable() {
            @Override
            public void run() {
                // Checked on the file thread itself, so a write posted before the recorder is
                // created or after finish is skipped.
                if (fileRecorder != null) {
                    L.d("数据写入:" + size);
                    fileRecorder.onReceiveData(pcmData, size);
                }
            }
        });

        try {
            // 音量分析
            if (mVolumeInterval > 0){
                // 计算当前音频块的音量
                int currentVolume = PcmUtil.calculateVolume(pcmData);
                // When mListSendVolumeTime is 0, as after stop, the first chunk is reported alone;
                // after that values collect until more than mVolumeInterval ms have passed since
                // the last report.
                mVolumeList.add(currentVolume);

                // 检查是否到了发送音量数据的时间
                if (mListSendVolumeTime == 0 || (System.currentTimeMillis() - mListSendVolumeTime > mVolumeInterval)) {
                    // 计算平均音量
                    int totalVolume = 0;
                    for (int volume : mVolumeList) {
                        totalVolume += volume;
                    }
                    // The list holds at least the value just added, so the size is never zero
                    // here; volumes 12, 20 and 31 give 63 / 3 = 21 with integer division.
                    int averageVolume = totalVolume / mVolumeList.size();

                    // 确保平均音量不小于0
                    averageVolume = averageVolume > 0 ? averageVolume : 0;

                    // 调用回调方法发送音量数据
                    if (callback != null) {
                        // The int argument of onRecordVolumeData receives this report counter,
                        // which starts at 1 after each stop; the level itself goes as a decimal
                        // string.
                        mVolumeSeq++;
                        callback.onRecordVolumeData(String.valueOf(averageVolume), mVolumeSeq);
                    }

                    // 重置音量列表并更新发送时间
                    mVolumeList.clear();
                    mListSendVolumeTime = System.currentTimeMillis();
                }
            }
        }catch (Throwable e) {
           e.printStackTrace();
        }
    }



    /**
     * 录制完成回调
     * 处理录音结束后的清理工作
     */
    @Override
    public void onRecordFinish() {
        // Posting the finish makes it run after every write already queued on the file thread, so
        // the file gets all chunks before it is closed; the callback reports the error code and
        // text held at that moment, which onError may have set.
        L.d(TAG, "onRecordFinish");

        // 在文件写入线程中完成文件保存
        fileWriteHandler.post(new Runnable() {
            @Override
            public void run() {
                // 完成文件录制
                fileRecorder.finish();
                fileRecorder = null;

                // 通知录音完成
                if (callback != null) {
                    callback.onVoiceFinish(filePath, false, mErrorCode, mErrorString);
                }
            }
        });
    }

    /**
     * 开始语音发送流程
     * 启动录音、连接WebSocket等核心功能
     *
     * @param wsUrl WebSocket服务器地址
     * @param token 访问令牌
     * @param recordFile 录音文件保存路径
     * @param maxDuration 最大录音时长(秒)
     * @param disableBluetooth 是否禁用蓝牙
     * @param volumeNotifyMode 音量通知模式
     * @param volumeInterval 音量通知间隔(毫秒)
     * @return 是否成功启动
     */
    public boolean start(final String wsUrl, String token, final String recordFile, int maxDuration, boolean disableBluetooth,int volumeNotifyMode,int volumeInterval) {
        synchronized (mLock) {
            // 防止重复启动
            if (mStart) {
                // A second start during a session changes nothing, not even the token, and reports
                // success.
                return true;
            }
            // Used by every request built from here on, including keep-alives.
            serverToken = token;

            L.d(TAG, "startAudioSendToSocialMesh : " + wsUrl);
            // 不在日志中输出令牌内容
            L.d(TAG, "startAudioSendToSocialMesh token set: " + (token != null && !token.isEmpty()));

            // 重置状态
            sequenceCounter.set(1);
            // Clears the last session's error so onVoiceFinish reports 0 and an empty string
            // unless something fails again.
            mErrorCode = 0;
            // The session id built next is the current millisecond count followed by a number from
            // 1000 to 9999, since a random value in [0, 9000) is cast to int and 1000 is added.
            mErrorString = "";

            // 生成会话ID：时间戳 + 随机数
            sessionId = System.currentTimeMillis() + "" + ((int) (Math.random() * 9000) + 1000);

            // 初始化PCM录音线程
            if (pcmRecordThread == null) {
                // Only built when none exists; stop and the failure branch below both set it back
                // to null, so each session gets a new recording thread.
                pcmRecordThread = new PcmRecordThread(mSampleRate, mChannel, mBitRate);

                final File file = new File(recordFile);
                filePath = recordFile;

                // 在文件写入线程中初始化文件录制器
                fileWriteHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Created on the file thread before any chunk's write is posted, so those
                        // writes find it.
                        fileRecorder = new AACRecorder(mSampleRate, 16, mChannel == 16 ? 1 : 2, file.getAbsolutePath());
                        fileRecorder.start();
                    }
                });

                // 处理蓝牙设置
                if (!disableBluetooth && BluetoothUtil.getInstance().isBluetoothConnected()) {
                    // SCO is turned on only when Bluetooth is allowed, a device is connected and
                    // SCO is not already on; stop turns it off in every case.
                    if (!BluetoothUtil.getInstance().isBluetoothSco()) {
                        BluetoothUtil.getInstance().SetBluetoothSCOEnable(true);
                    }
                }

                // 音量通知模式为1时启用实时音量回调
                if (volumeNotifyMode == 1) {
                    // Any other mode leaves the interval at 0, which turns off volume reports in
                    // onReceivePcmData.
                    mVolumeInterval = volumeInterval;
                }

                // 启动录音，失败时清理资源
                if (!pcmRecordThread.startRecord(this)) {
                    // This post follows the recorder creation post, so on the file thread
                    // fileRecorder already exists when finish runs.
                    fileWriteHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            fileRecorder.finish();
                            fileRecorder = null;

                            // Code 12 with this text is what onVoiceFinish receives when the
                            // recorder fails to open.
                            mErrorCode = 12;
                            mErrorString = "open pcm record error";

                            if (callback != null) {
                                callback.onVoiceFinish(recordFile, false, mErrorCode, mErrorString);
                            }
                        }
                    });
                    // As stop does: the next start builds a new recorder, the volume interval
                    // goes back to 0 and SCO is turned off.
                    pcmRecordThread = null;
                    mVolumeInterval = 0;
                    BluetoothUtil.getInstance().SetBluetoothSCOEnable(false);

                    return mStart; // 返回false
                }
            }

            // 连接WebSocket（如果未连接）
            if (!mIsConnect) {
                // A socket kept open between sessions is reused; packets queued before the
                // connection is up wait in the send thread until onConnected.
                wsManager.connect(wsUrl, this);
            }

            // 设置启动状态
            mStart = true;
            // The timer thread measures the duration limit from this moment.
            mStartTime = System.currentTimeMillis();

            // 启动计时线程
            countDownThread(maxDuration);
            return mStart;
        }
    }

    /**
     * 检查录音是否已启动
     * @return true-已启动，false-未启动
     */
    public boolean isStart() {
        synchronized (mLock) {
            return mStart;
        }
    }

    /**
     * 停止语音发送并发送END消息
     * 包括清理资源和发送结束标识
     */
    public void stop() {
        synchronized (mLock) {
            // 检查是否已经停止
            if (!mStart) {
                // Calls from onDisconnected, onError, disConnect and the timer may overlap; only
                // the first call after a start does the work.
                return;
            }

            // 停止PCM录音
            pcmRecordThread.stopRecord();
            // Cleared so the next start builds a new recorder thread; queued voice packets still
            // waiting are then dropped rather than sent after the end packet.
            pcmRecordThread = null;

            // 清空数据队列
            dataQueue.clear();

            // 发送END消息到服务器
            if (mIsConnect) {
                // The end packet takes the next number after the last voice packet or keep-alive.
                int currentSequence = sequenceCounter.getAndIncrement();

                // 构建结束消息模型
                SocialMeshUtil.VoiceModel endSpeechModel = new SocialMeshUtil.VoiceModel();
                endSpeechModel.uid = NgVoiceSettings.uid;
                endSpeechModel.type = "end";
                endSpeechModel.sessionId = sessionId;
                endSpeechModel.sequenceId = currentSequence;
                String endSpeechJson = endSpeechModel.sendVoiceToJson();

                // 发送END请求
                String endRequest = wsManager.buildRequest(NgVoiceSettings.uid, serverToken, 2, endSpeechJson);
                // Sent directly rather than through dataQueue, so a full queue cannot drop it;
                // with no connection nothing is sent.
                wsManager.sendSocketData(endRequest);
            }

            L.d(TAG, "stopAudioSendToSocialMesh");

            // 重置状态
            mStart = false;

            // 重置音量相关状态
            mVolumeInterval = 0;
            // Volume state returns to its starting values, so the next session sends its first
            // level at once with counter 1.
            mVolumeList.clear();
            mListSendVolumeTime = 0;
            mVolumeSeq = 0;

            // 关闭蓝牙SCO
            BluetoothUtil.getInstance().SetBluetoothSCOEnable(false);
        }
    }

    /**
     * 断开WebSocket连接
     * 如果正在录音则先停止录音
     */
    public void disConnect() {
        // Java monitors are reentrant, so the call to stop below can take mLock again on this
        // thread.
        synchronized (mLock) {
            try {
                // 如果正在录音，先停止
                if (mStart) {
                    stop();
                }

                L.d(TAG, "disConnectAudioSendToSocialMesh:" + mIsConnect);

                // 断开WebSocket连接
                if (mIsConnect) {
                    // onDisConnect fires only when a connection was open.
                    wsManager.disconnect();

                    // 通知回调
                    if (callback != null) {
                        callback.onDisConnect();
                    }
                }

                // 重置连接状态
                mIsConnect = false;
                // With mIsConnect false, the send, keep-alive and timer threads each park at their
                // next check.
                mStart = false;
                // Wakes the send thread out of take(), so it waits for the next onConnected
                // before sending.
                if (mPcmDataSendThread != null) {
                    mPcmDataSendThread.interrupt();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * WebSocket连接建立回调
     */
    @Override
    public void onConnected() {
        // Set before notify so the woken send thread sees the flag in its wait loop.
        mIsConnect = true;

        // 唤醒PCM发送线程
        synchronized (mPcmDataLock) {
            mPcmDataLock.notify();
        }

        // 启动保活线程
        keepAliveThread();
    }

    /**
     * WebSocket连接断开回调
     */
    @Override
    public void onDisconnected() {
        // 停止录音和断开连接
        stop();
        // stop runs while mIsConnect is still true, so it still tries to send the end packet;
        // disConnect then finds mStart false and only closes and resets.
        disConnect();
    }

    /**
     * WebSocket错误回调
     * @param errorCode 错误代码
     * @param errorStr 错误描述
     */
    @Override
    public void onError(int errorCode, String errorStr) {
        // 记录错误信息
        mErrorCode = errorCode;
        // Stored before stop so that onRecordFinish, when it runs, reports this code and text.
        mErrorString = errorStr;

        // 清理资源
        stop();
        disConnect();
    }

    /**
     * WebSocket消息接收回调
     * @param data 接收到的数据
     */
    @Override
    public void onMessage(String data) {
        // 解码CMD数据 - 使用SocialMeshUtil的统一解码方法
        SocialMeshUtil.DecodedMessage decodedMessage = SocialMeshUtil.decodeResponseCMD(data);
        // Undecodable messages are dropped without refreshing mResponseTime.
        if (decodedMessage == null) {
            L.e(TAG, "WebSocket bad message: %s");
            return;
        }

        // 更新响应时间
        mResponseTime = System.currentTimeMillis();

        // 获取响应体
        String responseBody = SocialMeshUtil.getResponseBody(data);

        // 检查响应状态
        if (!SocialMeshUtil.checkResponseHeader(responseBody)) {
            // A failed header is reported through onVoiceFinish with isResponse true and the
            // server's code and message; the session is not stopped here.
            SocialMeshUtil.ErrorModel errorModel = SocialMeshUtil.getResponseError(responseBody);
            // 构造错误信息
            L.e("responseError:" + errorModel.toString());
            // 通知录音完成
            if (callback != null) {
                callback.onVoiceFinish(filePath, true, errorModel.code, errorModel.message);
            }
        }else {
            // 处理不同类型的响应
            if (decodedMessage.maincmd == 16 && decodedMessage.subcmd == 101) {
                // 语音识别结果
                SocialMeshUtil.VoiceModel voicModel = SocialMeshUtil.VoiceModel.ResponseFromJson(SocialMeshUtil.decodeBodyResponse(responseBody));
                // Only main command 16 with sub command 101 carries transcript text; speech,
                // isFinish and isDone go straight to onTranslateText.
                if (voicModel != null) {
                    L.d(TAG, "voicModel:" + voicModel);
                    if (callback != null) {
                        callback.onTranslateText(voicModel.speech, voicModel.isFinish, voicModel.isDone);
                    }
                }else {
                    L.e(TAG, "voicModel is null");
                }
            } else if (decodedMessage.maincmd == 1) {
                // 连接相关响应（暂不处理）
            }
            L.d("response:" + SocialMeshUtil.decodeBodyResponse(responseBody));
        }
    }

    // 保活相关（是否在连接状态）
    private volatile boolean mIsConnect = false;

    /**
     * 保活线程
     * 定期发送保活消息防止连接超时断开
     * 每20秒发送一次KEEPALIVE消息
     */
    private void keepAliveThread() {
        // Only one keep-alive thread is ever created; later connections just wake it if it is
        // parked.
        if (mKeepAliveThread != null) {
            synchronized (mKeepAliveDataLock) {
                mKeepAliveDataLock.notify();
                return;
            }
        }
        mKeepAliveThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    L.d(TAG, "KeepAlive start");
                    try {
                        // 每20秒发送一次保活消息
                        Thread.sleep(20 * 1000);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }

                    // Each loop sleeps 20 s first, so the first keep-alive goes out about 20 s
                    // after connecting; sending it leaves mSendTime alone, so keep-alives do not
                    // hold off the send timeout.
                    if (mIsConnect) {
                        // 发送保活消息
                        sequenceCounter.getAndIncrement();
                        // The number is used up even though the keep-alive request does not carry
                        // it.
                        String data = wsManager.buildKeepAliveRequest(NgVoiceSettings.uid,serverToken,2, "keepalive");
                        wsManager.sendSocketData(data);
                    } else {
                        try {
                            synchronized (mKeepAliveDataLock) {
                                // Rechecked under the lock, so a notify from onConnected that
                                // lands before wait is not lost, because the flag is already set.
                                while (!mIsConnect) {
                                    mKeepAliveDataLock.wait();
                                }
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        mKeepAliveThread.start();
    }

    // === 音量显示和分析 ===
    private List<Integer> mVolumeList = new ArrayList<Integer>();          // 音量数据列表
    /**
     * Zero turns volume reporting off.
     */
    private int mVolumeInterval = 0;                    // 音量获取间隔(毫秒)
    private long mListSendVolumeTime = 0;               // 上次发送音量的时间
    private int  mVolumeSeq = 0;                             // 音量数据序列号

    /**
     * 计数线程
     * 负责录音时间控制和各种超时检测：
     * 每10秒检查一次，包括录音时长超时、发送超时和响应超时
     *
     * @param maxDurationSeconds 最大录音时间(秒)，0表示使用默认值
     */
    private void countDownThread( int maxDurationSeconds) {
        // 设置录音超时时间
        if (maxDurationSeconds > 0) {
            // A non-positive argument falls back to 180 s; either value replaces the limit from an
            // earlier session.
            mMaxRecordDuration = maxDurationSeconds;
        } else {
            mMaxRecordDuration = MAX_RECORD_TIME;  // 默认值
        }

        // 线程复用，避免重复创建
        if (mTimeCounterThread != null) {
            // A thread started by an earlier session is reused; the notify wakes it if it parked
            // with nothing connected or started.
            synchronized (mTimeCounterLock) {
                mTimeCounterLock.notify();
                return;
            }
        }

        mTimeCounterThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        L.d(TAG, "TimeCounter start");
                        // Checks run every 10 s, so the duration stop can come up to about 10 s
                        // after the limit.
                        Thread.sleep(10 * 1000);  // 每10秒检查一次
                        // 检查录音时长超时
                        if (mStartTime > 0 && (System.currentTimeMillis() - mStartTime) > (mMaxRecordDuration * 1000L) && mStart) {
                            L.d(TAG, "TimeCounter start time out:" + mMaxRecordDuration);
                            stop();
                        }
                        if (mIsConnect){
                            // 检查发送超时
                            if (mSendTime > 0 && (System.currentTimeMillis() - mSendTime) > (mMaxRecordDuration * 1000L)) {
                                // No voice packet sent for longer than the recording limit, 180000
                                // ms by default, drops the connection.
                                L.d(TAG, "TimeCounter send time out:" + mMaxRecordDuration);
                                disConnect();
                            }

                            // 检查响应超时
                            if (mResponseTime > 0 && (System.currentTimeMillis() - mResponseTime) > RESPONSE_TIME_OUT) {
                                // More than 30 s since the last decodable message also drops the
                                // connection.
                                L.d(TAG, "TimeCounter response time out");
                                disConnect();
                            }
                        }

                        // 等待下一次检查
                        if (!mIsConnect && !mStart){
                            // With neither a connection nor a session the thread parks until a
                            // later start calls countDownThread again.
                            synchronized (mTimeCounterLock) {
                                while (!mIsConnect && !mStart) {
                                    mTimeCounterLock.wait();
                                }
                            }
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        mTimeCounterThread.start();
    }
}
