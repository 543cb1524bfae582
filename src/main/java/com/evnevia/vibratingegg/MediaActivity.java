/*
 * Plays a playlist of audio and video files loaded from a database table. While playback runs, it
 * turns the frequency reported by the audio analyzer into motor-strength commands sent over BLE.
 * onCreate builds the views, creates the MediaPlayer and the progress thread, starts analyzer
 * recording and registers two receivers. onResume reloads the playlist when
 * cVariable.HolderMedia.NeedToRefreshPlaylist is set and tries to put the device into media mode.
 * Playback state (current index, play state, play mode, media type and the list of per-row maps)
 * lives in the static cVariable.HolderMedia, which the playback, list and progress code all read
 * and write. A background thread posts a progress message every
 * DELAY_MS_FOR_UPDATE_PLAY_PROGRESS_BAR ms to MyHandler, which moves the seek bar on the main
 * thread, while the recording receiver decides per broadcast whether to send a strength or a stop
 * command.
 */
package com.evnevia.vibratingegg;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.elvarex.mysecretlover.R;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * The lint suppression covers the locale-free toLowerCase() used when LoadPlaylistFromDB checks
 * file extensions.
 */
@SuppressLint("DefaultLocale")
public class MediaActivity extends Activity {
    /**
     * Used as the log tag prefix and inside every error text; each catch block appends a timestamp
     * from cPblFun.GetCurrentDateTime so entries can be told apart.
     */
    private static final String TAG = "(Mylog) MediaActivity ";
    /**
     * The what value the progress thread puts on its messages; MyHandler acts on this value and
     * ignores any other.
     */
    private static final int CONST_UPDATE_PROGRESS = 1;

    //MediaPlayer声明
    private MediaPlayer moMediaPlayerAudio = null;
    /**
     * Shares MediaOnCompletion with the audio player. PlayVideo stops the audio player and
     * PlayMusic stops this view, so only one of them is left playing after a start.
     */
    private VideoView moVideoView;

    /**
     * Shows the frequency, strength and send-result line built by UpdateUIForVolFreq; the
     * recording receiver blanks it when nothing is playing or the strength is out of range.
     */
    private TextView mtxtVOLFreq;
    /**
     * Status line for media mode. ShowModeFailureInfo and CheckIfEnteredMediaMode write HTML into
     * it, onResume writes the entered-mode text, and the GATT receiver passes it to BluetoothCtrl.
     */
    private TextView mtxtEnterMode;
    /**
     * Exists only in the default layout and is null in the company-specific one, which is why
     * PlayMedia checks it before hiding it once a file starts.
     */
    private TextView mtxtTempSpace;

    /**
     * Starts as the generic media title and is replaced by the file name each time PlayMedia loads
     * a file.
     */
    private TextView motxtTitle;
    /**
     * Started once by InitMedia. It stops by seeing mblnExitPage or an interrupt; onDestroy only
     * drops this reference.
     */
    private Thread moThreadUpdateProgress = null;

    /**
     * Receives the video and song counts written by UpdateUIForTotalMedia.
     */
    private TextView motxtTotalMedias;
    /**
     * Progress is kept as a percentage of the item's duration: MyHandler sets it and MySeekbar
     * turns it back into milliseconds when the drag ends.
     */
    private SeekBar moseekbarProgress;
    private TextView moCurPlayingTime;
    private TextView motxtDuration;

    /**
     * The three fields below are set to null by the company-specific layout branch, so code that
     * uses them must allow for null; mimgTemperature is checked before its listener is set.
     */
    private TextView mtxtTemperature = null;
    private ImageView mimgTemperature = null;
    private ImageView mimgBluetooth = null;

    private Button mobtnPlayPause;
    private Button mbtnPlayMode;
    private Button mobtnFullscreen;

    /**
     * Shown for audio and hidden for video, the reverse of moLinearVideo;
     * SetCtrlVisibleForAudioVideo switches both together.
     */
    LinearLayout moLinearPic;
    LinearLayout moLinearVideo;

    //判断tracking时，避免进度条同时更新
    private boolean mblnIsTrackingTouch = false;

    //判断在退出页面时，线程自动结束
    private boolean mblnExitPage = false;

    // Carries the delayed strength commands, so onDestroy can drop those still pending.
    private Handler moHandlerDelayedCmd = new Handler();

    /**
     * The registration flags are static, so they are shared by every instance of this activity;
     * onCreate resets both to false before registering.
     */
    private static boolean mblnRegisteredBRRAudioRecordAnalyzeService = false;
    private static boolean mblnRegisteredBBRGattUpdateReceiver = false;
    /**
     * True while a stop command is still owed to the motor. The receiver sets it again on every
     * broadcast during playback, and clears it only when a stop send reports success.
     */
    private static boolean mblnNeedToSendCMDForStopMotor = true;

    //ListView
    private ListView moListView = null;
    /**
     * Rebuilt by every InitListview call, that is each time onResume reloads the playlist.
     */
    private MyAdapter moMyAdapter; //ListView的Adapter

    /**
     * Built during construction on the main thread, so the no-argument Handler inside MyHandler
     * binds to the main looper and handleMessage can touch views.
     */
    MyHandler moHandlerUpdateProgress = new MyHandler(this);


    /**
     * Hands each GATT broadcast to BluetoothCtrl with this screen's Bluetooth, temperature and
     * mode views; the three trailing arguments are passed as null. Views missing from the company
     * layout arrive as null as well.
     */
    private final BroadcastReceiver BBRGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent oIntent) {
            try {
                BluetoothCtrl.HandleDataAfterReceiving(getApplicationContext(),
                        oIntent,
                        cConst.FROM_WHERE_MEDIA,
                        mimgBluetooth,
                        mimgTemperature,
                        mtxtTemperature,
                        mtxtEnterMode,
                        null,
                        null,
                        null);
            } catch (Exception e) {
                // As in every catch here, the error is logged and shown as a toast but not
                // rethrown, so the caller carries on as if the step had returned.
                String strErrorInfo = e.getMessage() + TAG + cPblFun.GetCurrentDateTime(true) + ".BBRGattUpdateReceiver()";
                Log.e(TAG + cPblFun.GetCurrentDateTime(true), strErrorInfo);
                Toast.makeText(getApplicationContext(), strErrorInfo, Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Registers only when the BLE service object exists and this receiver is not yet registered.
     * The flag is set only after registerReceiver returns, so a failure leaves it false and
     * CheckIfEnteredMediaMode then reports the register failure. From API 33 RECEIVER_NOT_EXPORTED
     * keeps broadcasts from other apps out.
     */
    private void RegisterBBRGattUpdateReceiver() {
        try {
            if (cVariable.gsBLEService != null && mblnRegisteredBBRGattUpdateReceiver == false) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    registerReceiver(BBRGattUpdateReceiver, cVariable.gsBLEService.GetGattUpdateIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
                } else {
                    registerReceiver(BBRGattUpdateReceiver, cVariable.gsBLEService.GetGattUpdateIntentFilter());
                }
                mblnRegisteredBBRGattUpdateReceiver = true;
            }
        } catch (Exception e) {
            Log.e(TAG + cPblFun.GetCurrentDateTime(true), "RegisterBBRGattUpdateReceiver()" + e.getMessage());
            Toast.makeText(getApplicationContext(), "RegisterBBRGattUpdateReceiver()" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Guarded by the flag, so a second call, or a call when registration never happened, does
     * nothing instead of throwing from unregisterReceiver.
     */
    private void UnregisterBBRGattUpdateReceiver() {
        try {
            if (mblnRegisteredBBRGattUpdateReceiver == true) {
                unregisterReceiver(BBRGattUpdateReceiver);
                mblnRegisteredBBRGattUpdateReceiver = false;
            }
        }catch (Exception e) {
            String strErrorInfo = e.getMessage() + TAG + cPblFun.GetCurrentDateTime(true) + " UnregisterBBRGattUpdateReceiver()";
            Log.e(TAG + cPblFun.GetCurrentDateTime(true), strErrorInfo);
            Toast.makeText(getApplicationContext(), strErrorInfo, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reacts only to ACTION_RECORDING. While the play state is MEDIA_STATUS_PLAY it sends a
     * strength derived from the reported frequency; otherwise it clears the display line and sends
     * the stop strength until one send succeeds.
     */
    private final BroadcastReceiver BRRAudioRecordAnalyzeService = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                boolean blnSent = false;
                if (intent.getAction().equals(cConst.ACTION_RECORDING)) {
                    // Any playing broadcast re-arms the stop flag, so the first broadcast after a
                    // pause or stop triggers a stop command.
                    if (cVariable.HolderMedia.CurPlayState == cConst.MEDIA_STATUS_PLAY) {
                        if (mblnNeedToSendCMDForStopMotor == false) {
                            mblnNeedToSendCMDForStopMotor = true;
                        }

                        // A missing frequency extra arrives as -1 and goes through the same
                        // conversions and range check as a real value.
                        int intFreqOfAudio = intent.getIntExtra(cConst.ACTION_PARA_FREQ, -1);

                        // Two conversions are chained: cSysFun.GetMotorStrength maps the frequency
                        // to a level, and the second cSysFun call maps that level to the value the
                        // device takes. The byte cast keeps only the low 8 bits before the
                        // MIN..MAX check.
                        byte byteMotorStrength = (byte) cSysFun.GetMotorStrengthForElvarex(cSysFun.GetMotorStrength(intFreqOfAudio), false);
                        Log.i(TAG, "new motor strength:" + (int) byteMotorStrength);
                        // A value outside MOTOR_STRENGTH_MIN..MOTOR_STRENGTH_MAX sends nothing and
                        // blanks the line.
                        if (byteMotorStrength >= cConst.MOTOR_STRENGTH_MIN && byteMotorStrength <= cConst.MOTOR_STRENGTH_MAX) {
                            String strAudioConfig = intent.getStringExtra(cConst.ACTION_PARA_AUDIO_CONFIG);
                            // Outside media mode the frequency-line number goes first, and the
                            // strength follows DELAY_MS_FOR_BLE_SENDING later on
                            // moHandlerDelayedCmd. Every broadcast in this state queues another
                            // such pair.
                            if (cVariable.HolderMedia.EnteredMediaMode == false) {
                                BluetoothCtrl.FreqCtrl(getApplicationContext(), cVariable.gbyteFreqNoOfLine, false);
                                moHandlerDelayedCmd.postDelayed(new Runnable() {
                                    public void run() {
                                        BluetoothCtrl.MotorStrengthCtrl(getApplicationContext(), byteMotorStrength, false);
                                    }
                                }, cConst.DELAY_MS_FOR_BLE_SENDING);
                            } else {
                                // In media mode the strength is sent at once and the send result
                                // is shown on the line.
                                blnSent = BluetoothCtrl.MotorStrengthCtrl(getApplicationContext(), byteMotorStrength, false);
                            }

                            // Before media mode the strength goes out 500 ms later, so blnSent
                            // stays false and the line shows the unsuccessful-send text.
                            UpdateUIForVolFreq(intFreqOfAudio, strAudioConfig, blnSent);
                        } else {
                            mtxtVOLFreq.setText("");
                        }
                    } else {
                        mtxtVOLFreq.setText("");
                        // If the stop send fails, the flag stays true and the next non-playing
                        // broadcast tries again, so the stop is retried until one succeeds.
                        if (mblnNeedToSendCMDForStopMotor == true) {
                            blnSent = BluetoothCtrl.MotorStrengthCtrl(getApplicationContext(), cConst.MOTOR_STRENGTH_NO_FOR_STOPPING, false);
                            if (blnSent == true) {
                                mblnNeedToSendCMDForStopMotor = false;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                String strErrorInfo = e.getMessage() + TAG + cPblFun.GetCurrentDateTime(true) + ".onReceive()";
                Log.e(TAG + cPblFun.GetCurrentDateTime(true), strErrorInfo);
                Toast.makeText(getApplicationContext(), strErrorInfo, Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Listens for ACTION_RECORDING only. The flag, set after registration, stops a second
     * registration of the same receiver.
     */
    private void RegisterBRRAudioRecordAnalyzeService() {
        try {
            if (mblnRegisteredBRRAudioRecordAnalyzeService == false) {
                IntentFilter oIntentFilter = new IntentFilter();
                oIntentFilter.addAction(cConst.ACTION_RECORDING);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    registerReceiver(BRRAudioRecordAnalyzeService, oIntentFilter, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    registerReceiver(BRRAudioRecordAnalyzeService, oIntentFilter);
                }
                mblnRegisteredBRRAudioRecordAnalyzeService = true;
            }
        } catch (Exception e) {
            String strErrorInfo = e.getMessage() + TAG + cPblFun.GetCurrentDateTime(true) + " RegisterBRRAudioRecordAnalyzeService()";
            Log.e(TAG + cPblFun.GetCurrentDateTime(true), strErrorInfo);
            Toast.makeText(getApplicationContext(), strErrorInfo, Toast.LENGTH_SHORT).show();
        }
    }

    private void UnregisterBRRAudioRecordAnalyzeService() {
        try {
            if (mblnRegisteredBRRAudioRecordAnalyzeService == true) {
                unregisterReceiver(BRRAudioRecordAnalyzeService);
                mblnRegisteredBRRAudioRecordAnalyzeService = false;
            }
        } catch (Exception e) {
            String strErrorInfo = e.getMessage() + TAG + cPblFun.GetCurrentDateTime(true) + " UnregisterBRRAudioRecordAnalyzeService()";
            Log.e(TAG + cPblFun.GetCurrentDateTime(true), strErrorInfo);
            Toast.makeText(getApplicationContext(), strErrorInfo, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds the status text on the UI thread because the caller may not be on it. The level shown
     * comes from cSysFun.GetMotorStrength(intFreq), the value before the second conversion, so it
     * can differ from the byte actually sent. Example: intFreq 440 shows the frequency label,
     * "440Hz", the strength label, that level, the unit and the sent or not-sent text.
     */
    private void UpdateUIForVolFreq(final int intFreq, final String strAudioConfig, final boolean blnSent) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    int intPowerLevel = cSysFun.GetMotorStrength(intFreq);
                    String strMsg = "";
                    strMsg += getApplicationContext().getString(R.string.media_music_freq_with_colon) + Integer.toString(intFreq) + "Hz";
                    strMsg += "," + getApplicationContext().getString(R.string.vibrating_strength_with_colon) + Integer.toString(intPowerLevel);
                    strMsg += getApplicationContext().getString(R.string.unit_of_vibrating_strength);
                    if (blnSent == true) {
                        strMsg += "," + getApplicationContext().getResources().getString(R.string.ble_succesfully_sent);
                    } else {
                        strMsg += "," + getApplicationContext().getResources().getString(R.string.ble_unsuccesfully_sent);
                    }
                    mtxtVOLFreq.setText(strMsg);
                } catch (Exception e) {
                    String strErrorInfo = e.getMessage() + TAG + cPblFun.GetCurrentDateTime(true) + ".UpdateUIForVolFreq()";
                    Log.e(TAG + cPblFun.GetCurrentDateTime(true), strErrorInfo);
                    Toast.makeText(getApplicationContext(), strErrorInfo, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    /**
     * Must run after InitCtrls because it sets a listener on moVideoView. It marks nothing
     * selected (type and index -1), order mode and stopped state, then starts the progress thread
     * once for this activity instance.
     */
    private void InitMedia() {
        try {
            moMediaPlayerAudio = new MediaPlayer();
            moMediaPlayerAudio.setLooping(false);

            // Both players end in MediaOnCompletion, so the play mode decides what follows
            // regardless of media type.
            moMediaPlayerAudio.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    MediaOnCompletion();
                }
            });

            moVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    MediaOnCompletion();
                }
            });

            // An index of -1 means no selection: PlayMedia turns it into 0, and releasing the seek
            // bar shows the select-to-play toast.
            cVariable.HolderMedia.CurMediaType = -1;
            cVariable.HolderMedia.CurIndex = -1;
            cVariable.HolderMedia.CurPlayMode = cConst.PLAY_MODE_ORDER;
            cVariable.HolderMedia.CurPlayState = cConst.MEDIA_STATUS_STOP;

            //启动一个线程，用于定时更新播放进度
            moThreadUpdateProgress = new Thread(new ThreadUpdateProgress());
            moThreadUpdateProgress.start();
        } catch (Exception e) {
            String strErrorInfo = e.getMessage() + TAG + cPblFun.GetCurrentDateTime(true) + ".InitMedia()";
            Log.e(TAG + cPblFun.GetCurrentDateTime(true), strErrorInfo);
            Toast.makeText(getApplicationContext(), strErrorInfo, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Picks the follow-up item by play mode. Order moves to the next item and wraps to 0;
     * repeat-once replays CurIndex; shuffle takes a random index. MyHandler also calls this for
     * ogg files near their end.
     */
    private void MediaOnCompletion() {
        try {
            switch (cVariable.HolderMedia.CurPlayMode) {
                case cConst.PLAY_MODE_ORDER:
                    NextMedia();
                    break;
                case cConst.PLAY_MODE_REPEAT_ONCE:
                    PlayMedia(false, cVariable.HolderMedia.CurIndex);
                    break;
                case cConst.PLAY_MODE_SHUFFLE:
                    // The random result is clamped to 0..size-1. With 5 items a result of 5
                    // becomes 4 and -1 becomes 0. With an empty list CurIndex becomes 0 and
                    // PlayMedia does nothing.
                    int intNewPst = cPblFun.GetRandom(cVariable.HolderMedia.arraylstPlaylist.size());
                    if (intNewPst > cVariable.HolderMedia.arraylstPlaylist.size() - 1) {
                        intNewPst = cVariable.HolderMedia.arraylstPlaylist.size() - 1;
                    }
                    if (intNewPst < 0) {
                        intNewPst = 0;
                    }
                    cVariable.HolderMedia.CurIndex = intNewPst;
                    PlayMedia(false, cVariable.HolderMedia.CurIndex);
                    break;
            }
        } catch (Exception e) {
            String strErrorInfo = e.getMessage() + TAG + cPblFun.GetCurrentDateTime(true) + ".MeidaOnCompletion()";
            Log.e(TAG + cPblFun.GetCurrentDateTime(true), strErrorInfo);
            Toast.makeText(getApplicationContext(), strErrorInfo, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The order matters: InitCtrls must create the views before InitMedia and
     * SetCtrlVisibleForAudioVideo use them. The mode fields are reset before the receivers are
     * registered, so the first strength broadcast sends the frequency line first.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);

            InitCtrls();

            // Makes the first onResume load the playlist from the database.
            cVariable.HolderMedia.NeedToRefreshPlaylist = true;

            cVariable.HolderMedia.EnteredMediaMode = false;
            // Both device-side values start invalid, so nothing is treated as already sent to the
            // device.
            cVariable.HolderMedia.CurFreqNo = cConst.FREQ_INVALID;
            cVariable.HolderMedia.CurStrengthNo = cConst.MOTOR_STRENGTH_INVALID;

            mblnRegisteredBRRAudioRecordAnalyzeService = false;
            mblnRegisteredBBRGattUpdateReceiver = false;

            //初始化MediaPlayer
            InitMedia();

            // Starts in audio layout: picture panel shown, video panel and fullscreen button
            // hidden.
            SetCtrlVisibleForAudioVideo(true);

            StartToRecord();

            // Refreshes the Bluetooth icon from the current connection state before any GATT
            // broadcast arrives.
            BluetoothCtrl.UpdateUIForConnection(getApplicationContext(), mimgBluetooth, false, cConst.FROM_WHERE_MEDIA);
            RegisterBRRAudioRecordAnalyzeService();

            RegisterBBRGattUpdateReceiver();
        } catch (Exception e) {
            String strErrorInfo = e.getMessage() + TAG + cPblFun.GetCurrentDateTime(true) + ".onCreate()";
            Log.e(TAG + cPblFun.GetCurrentDateTime(true), strErrorInfo);
            Toast.makeText(getApplicationContext(), strErrorInfo, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Does nothing once EnteredMediaMode is true. Otherwise it sends the frequency-line number;
     * with blnNeedToResend it also sends the stop strength twice, at DELAY_MS_FOR_BLE_SENDING and
     * again that long later. The two-step delay uses fresh Handlers, not moHandlerDelayedCmd, so
     * onDestroy's removeCallbacksAndMessages does not cancel them.
     */
    private void TryToEnterMediaMode(boolean blnNeedToResend) {
        try {
            if (cVariable.HolderMedia.EnteredMediaMode == false) {
                BluetoothCtrl.FreqCtrl(getApplicationContext(), cVariable.gbyteFreqNoOfLine, false);
                if (blnNeedToResend == true) {
                    Handler oHandler1 = new Handler();
                    oHandler1.postDelayed(new Runnable() {
                        public void run() {
                            BluetoothCtrl.MotorStrengthCtrl(getApplicationContext(), cConst.MOTOR_STRENGTH_NO_FOR_STOPPING, false);

                            Handler oHandler2 = new Handler();
                            oHandler2.postDelayed(new Runnable() {
                                public void run() {
                                    BluetoothCtrl.MotorStrengthCtrl(getApplicationContext(), cConst.MOTOR_STRENGTH_NO_FOR_STOPPING, false);
                                }
                            }, cConst.DELAY_MS_FOR_BLE_SENDING);
                        }
                    }, cConst.DELAY_MS_FOR_BLE_SENDING);
                }
            }
        } catch (Exception e) {
            Log.e(TAG + cPblFun.GetCurrentDateTime(true) + " TryToEnterTouchMode()" , e.getMessage());
            Toast.makeText(getApplicationContext(), " TryToEnterTouchMode()" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs on first start and on every return from the library, remove, fullscreen, Bluetooth or
     * about screens. It re-asserts recording, re-registers the GATT receiver, then checks media
     * mode and the playlist.
     */
    @Override
    protected void onResume() {
        try {
            super.onResume();

            StartToRecord();
            RegisterBBRGattUpdateReceiver();
            // A frequency-line number of zero or below means the device type is not known yet, so
            // a device-type read is requested.
            if (cVariable.gbyteFreqNoOfLine <= 0) {
                BluetoothCtrl.ReadDeviceType();
            }

            // When the checks pass but the mode is not entered, TryToEnterMediaMode(true) sends
            // the frequency line and two stop commands; when it is entered, the entered text
            // replaces any earlier failure text.
            if (CheckIfEnteredMediaMode() == false) {
                TryToEnterMediaMode(true);
            } else {
                mtxtEnterMode.setText(getApplicationContext().getString(R.string.media_entered_media_mode));
            }
            BluetoothCtrl.UpdateUIForConnection(getApplicationContext(), mimgBluetooth, false, cConst.FROM_WHERE_MEDIA);

            // The library and remove launches clear this flag before starting their screens, so
            // the list reloads on return only if the flag is set true again.
            if (cVariable.HolderMedia.NeedToRefreshPlaylist == true) {
                //装载播放列表
                ClearArraylistPlaylist();
                LoadPlaylistFromDB();
                InitListview();

                cVariable.HolderMedia.NeedToRefreshPlaylist = false;

                // The index can exceed the reloaded list when items were removed. Example:
                // CurIndex 4 with 3 items resets to 0 and restarts playback there if the state was
                // playing. An emptied list also resets to 0, and PlayMedia then does nothing.
                if (cVariable.HolderMedia.CurIndex > cVariable.HolderMedia.arraylstPlaylist.size() - 1) {
                    cVariable.HolderMedia.CurIndex = 0;
                    if (cVariable.HolderMedia.CurPlayState == cConst.MEDIA_STATUS_PLAY) {
                        PlayMedia(false, cVariable.HolderMedia.CurIndex);
                    }
                }
            }

            // When a seek is flagged for a current video, it jumps to CurPlayingTimeMS once,
            // clears the flag and resumes only if the stored state is playing.
            if (cVariable.HolderMedia.CurMediaType == cConst.MEDIA_TYPE_VIDEO && cVariable.HolderMedia.NeedToSeekVideo == true) {
                moVideoView.seekTo(cVariable.HolderMedia.CurPlayingTimeMS);
                cVariable.HolderMedia.NeedToSeekVideo = false;

                if (cVariable.HolderMedia.CurPlayState == cConst.MEDIA_STATUS_PLAY) {
                    if (moVideoView.isPlaying() == false) {
                        moVideoView.start();
                    }
                }
            }
        } catch (Exception e) {
            String strErrorInfo = e.getMessage() + TAG + cPblFun.GetCurrentDateTime(true) + ".onResume()";
            Log.e(TAG + cPblFun.GetCurrentDateTime(true), strErrorInfo);
            Toast.makeText(getApplicationContext(), strErrorInfo, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Switches the analyzer to recording for AUDIO_SOURCE_FOR_MEDIA only when it is not already
     * recording; with no analyzer object it does nothing.
     */
    private void StartToRecord() {
        try {
            if (cVariable.giAudioRecAnalyze != null) {
                int intState = cVariable.giAudioRecAnalyze.GetAudioRecordState(cConst.AUDIO_SOURCE_FOR_MEDIA);
                if (intState != AudioRecord.RECORDSTATE_RECORDING) {
                    cVariable.giAudioRecAnalyze.SetAudioRecordState(AudioRecord.RECORDSTATE_RECORDING, cConst.AUDIO_SOURCE_FOR_MEDIA);
                }
            }
        } catch (Exception e) {
            String strErrorInfo = e.getMessage() + TAG + cPblFun.GetCurrentDateTime(true) + " StartToRecord()";
            Log.e(TAG + cPblFun.GetCurrentDateTime(true), strErrorInfo);
            Toast.makeText(getApplicationContext(), strErrorInfo, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Wraps the failure text and reason in a font tag with COLOR_FOR_FAILURE_INFO and lets
     * cPblFun.HtmlOutput render it into the mode line.
     */
    private void ShowModeFailureInfo(String strReason) {
        try {
            String strMsg = "<font color=" + cConst.COLOR_FOR_FAILURE_INFO + ">";
            strMsg += getApplicationContext().getResources().getString(R.string.media_failed_to_enter_media_mode) + " " + getApplicationContext().getResources().getString(R.string.reason) + strReason;
            strMsg += "</font>";
            cPblFun.HtmlOutput(mtxtEnterMode, strMsg);
        } catch (Exception e) {
            Log.e(TAG + cPblFun.GetCurrentDateTime(true), "ShowMode()" + e.getMessage());
            Toast.makeText(getApplicationContext(), "ShowMode()" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Once BLE is supported, Bluetooth is ready and the GATT receiver is registered, returns
     * EnteredMediaMode, showing the trying message while it is false.
     * The checks run in this order, and the first failure shows its reason and returns false. An
     * exception also returns false.
     */
    private boolean CheckIfEnteredMediaMode() {
        // Stays false on every early return and on an exception; it takes the holder's value only
        // when all three checks pass.
        boolean blnEnteredMode = false;
        try {
            if (cVariable.gblnIsSupportedBLE == false) {
                String strReason = getApplicationContext().getResources().getString(R.string.ble_not_supported_brief);
                ShowModeFailureInfo(strReason);
                return blnEnteredMode;
            }

            if (BluetoothCtrl.BluetoothIsOK(getApplicationContext(), true) == false) {
                String strReason = getApplicationContext().getResources().getString(R.string.ble_status_not_ready);
                ShowModeFailureInfo(strReason);
                return blnEnteredMode;
            }

            if (mblnRegisteredBBRGattUpdateReceiver == false) {
                String strReason = getApplicationContext().getResources().getString(R.string.tel_fail_to_register_bbr);
                ShowModeFailureInfo(strReason);
                return blnEnteredMode;
            }

            if (cVariable.HolderMedia.EnteredMediaMode == false) {
                String strMsg = "<font color=" + cConst.COLOR_FOR_FAILURE_INFO + ">";
                strMsg += getApplicationContext().getResources().getString(R.string.media_trying_to_enter_media_mode);
                strMsg += "</font>";
                cPblFun.HtmlOutput(mtxtEnterMode, strMsg);
            }

            blnEnteredMode = cVariable.HolderMedia.EnteredMediaMode;

        } catch (Exception e) {
            Log.e(TAG + cPblFun.GetCurrentDateTime(true), "CheckIfEnteredMediaMode()" + e.getMessage());
            Toast.makeText(getApplicationContext(), "CheckIfEnteredMediaMode()" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }

        return blnEnteredMode;
    }

    /**
     * Clears the shared list in place, so anything holding the same list object sees it empty too.
     */
    private void ClearArraylistPlaylist() {
        try {
            if (cVariable.HolderMedia.arraylstPlaylist.size() > 0) {
                cVariable.HolderMedia.arraylstPlaylist.clear();
            }
        } catch (Exception e) {
            String strErrorInfo = e.getMessage() + TAG + cPblFun.GetCurrentDateTime(true) + ".ClearArraylistPlaylist()";
            Log.e(TAG + cPblFun.GetCurrentDateTime(true), strErrorInfo);
            Toast.makeText(getApplicationContext(), strErrorInfo, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Binds a fresh adapter over the shared playlist. A tap loads and plays that row from the
     * start; a long press opens the remove screen with the row position and skips the reload on
     * return unless the flag is set again.
     */
    private void InitListview() {
        try {
            moMyAdapter = new MyAdapter(MediaActivity.this);//得到一个MyAdapter对象
            moListView.setAdapter(moMyAdapter);//为ListView绑定Adapter
            moListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, final View view, final int intPosition, long id) {
                    PlayMedia(false, intPosition);
                }
            });

            moListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> av, View v, final int pos, long id) {
                    cVariable.HolderMedia.NeedToRefreshPlaylist = false;

                    Intent oIntent = new Intent(MediaActivity.this, MediaRemoveActivity.class);
                    oIntent.putExtra(cConst.INTENT_EXTRA_MEDIA_CURRENT_INDEX, pos);
                    startActivity(oIntent);
                    return true;
                }
            });
        } catch (Exception e) {
            String strErrorInfo = e.getMessage() + TAG + cPblFun.GetCurrentDateTime(true) + ".InitListview()";
            Log.e(TAG + cPblFun.GetCurrentDateTime(true), strErrorInfo);
            Toast.makeText(getApplicationContext(), strErrorInfo, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Has two paths. With blnFromPauseToPlay and a non-negative index it resumes the already
     * loaded player. Otherwise it clamps a negative index to 0 and loads the file at that
     * position. An empty list does nothing. Example: the first play press after start has CurIndex
     * -1, so item 0 is loaded.
     */
    private void PlayMedia(boolean blnFromPauseToPlay, int intPosition) {
        try {
            if (cVariable.HolderMedia.arraylstPlaylist.size() > 0) {
                // With Bluetooth ready and media mode not entered, it sends the frequency line
                // without the stop resend.
                if (BluetoothCtrl.BluetoothIsOK(getApplicationContext(), true)) {
                    if (cVariable.HolderMedia.EnteredMediaMode == false) {
                        TryToEnterMediaMode(false);
                    }
                }

                byte byteCurMediaType;
                //从暂停切换到播放
                if (blnFromPauseToPlay == true && intPosition >= 0) {
                    // The map value is a Byte boxed by LoadPlaylistFromDB, so the cast unboxes it;
                    // the media type picks which player to resume.
                    byteCurMediaType = (byte) cVariable.HolderMedia.arraylstPlaylist.get(intPosition).get(cConst.KEY_MEDIA_TYPE);
                    if (byteCurMediaType == cConst.MEDIA_TYPE_VIDEO) {
                        moVideoView.start();
                    } else {
                        moMediaPlayerAudio.start();
                    }
                } else {
                    if (intPosition < 0) {
                        intPosition = 0;
                    }

                    byteCurMediaType = (byte) cVariable.HolderMedia.arraylstPlaylist.get(intPosition).get(cConst.KEY_MEDIA_TYPE);
                    String strPath = (String) cVariable.HolderMedia.arraylstPlaylist.get(intPosition).get(cConst.KEY_MEDIA_PATH);
                    String strMediaName = (String) cVariable.HolderMedia.arraylstPlaylist.get(intPosition).get(cConst.KEY_MEDIA_NAME);

                    // A missing path shows a toast and returns with index, state and buttons
                    // unchanged, so the previous item's state remains.
                    File oDir = new File(strPath);
                    if (oDir.exists() == false) {
                        Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.dir_donot_exist) + "(" + strPath + ")", Toast.LENGTH_SHORT).show();
                        Log.e(TAG + cPblFun.GetCurrentDateTime(true), strPath + "不存在");
                        return;
                    }

                    if (byteCurMediaType == cConst.MEDIA_TYPE_AUDIO) {
                        // A file that fails to prepare leaves nothing playing and nothing
                        // selected, as at the start, so the play button then starts the first item.
                        if (PlayMusic(strPath) == false) {
                            cVariable.HolderMedia.CurIndex = -1;
                            cVariable.HolderMedia.CurPlayState = cConst.MEDIA_STATUS_STOP;
                            UpdateButtonForPlayPause(cVariable.HolderMedia.CurPlayState);
                            return;
                        }
                    } else {
                        // PlayVideo catches its own errors and returns nothing, so a video that
                        // fails to start still goes through the state updates below.
                        PlayVideo(strPath);
                    }

                    cVariable.HolderMedia.CurIndex = intPosition;
                    motxtTitle.setText(strMediaName);
                    if (mtxtTempSpace != null) {
                        mtxtTempSpace.setVisibility(View.GONE);
                    }
                }

                // Set again here so the resume path, which skips the load branch, also records the
                // index.
                cVariable.HolderMedia.CurIndex = intPosition;
                cVariable.HolderMedia.CurPlayState = cConst.MEDIA_STATUS_PLAY;
                cVariable.HolderMedia.CurMediaType = byteCurMediaType;

                //更新进度条
                moCurPlayingTime.setText("00:00");
                String strDuration = (String) cVariable.HolderMedia.arraylstPlaylist.get(intPosition).get(cConst.KEY_MEDIA_DURATION);
                motxtDuration.setText(strDuration);

                UpdateButtonForPlayPause(cVariable.HolderMedia.CurPlayState);

                UpdateUIForLsvSelection(intPosition);
            }
        } catch (Exception e) {
            String strErrorInfo = e.getMessage() + TAG + cPblFun.GetCurrentDateTime(true) + ".PlayMedia()";
            Log.e(TAG + cPblFun.GetCurrentDateTime(true), strErrorInfo);
            Toast.makeText(getApplicationContext(), strErrorInfo, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Uses the TextView references that getView stored in each row map. It paints every stored row
     * light pink, then the row at intPosition dark pink; rows never bound have no stored view and
     * are skipped. notifyDataSetChanged then rebinds visible rows, and getView recolours them from
     * CurIndex.
     */
    private void UpdateUIForLsvSelection(int intPosition) {
        TextView otxtCurMediaName = null;
        TextView otxtCurDuration = null;
        TextView otxtMediaName = null;
        TextView otxtDuraton = null;

        try {
            for (int intI = 0; intI < cVariable.HolderMedia.arraylstPlaylist.size(); intI++) {
                otxtMediaName = (TextView) cVariable.HolderMedia.arraylstPlaylist.get(intI).get(cConst.KEY_TEXT_OF_MEDIA_NAME);
                if (otxtMediaName != null) {
                    otxtMediaName.setTextColor(cConst.COLOR_LIGHT_PINK);

                    otxtDuraton = (TextView) cVariable.HolderMedia.arraylstPlaylist.get(intI).get(cConst.KEY_TEXT_OF_MEDIA_DURATION);
                    otxtDuraton.setTextColor(cConst.COLOR_LIGHT_PINK);

                    if (intI == intPosition) {
                        otxtCurMediaName = otxtMediaName;
                        otxtCurDuration = otxtDuraton;
                    }
                }
            }

            if (otxtCurMediaName != null) {
                otxtCurMediaName.setTextColor(cConst.COLOR_DARK_PINK);
            }

            if (otxtCurDuration != null) {
                otxtCurDuration.setTextColor(cConst.COLOR_DARK_PINK);
            }

            moMyAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            String strErrorInfo = e.getMessage() + TAG + cPblFun.GetCurrentDateTime(true) + " UpdateUIForLsvSelection()";
            Log.e(TAG + cPblFun.GetCurrentDateTime(true), strErrorInfo);
            Toast.makeText(getApplicationContext(), strErrorInfo, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Pauses whichever player matches the given type, marks the state paused and stops the motor.
     * The next recording broadcast then takes the non-playing branch.
     */
    private void PauseMedia(int intCurMediaType) {
        try {
            //暂停播放
            if (intCurMediaType == cConst.MEDIA_TYPE_VIDEO) {
                moVideoView.pause();
            } else {
                moMediaPlayerAudio.pause();
            }

            cVariable.HolderMedia.CurPlayState = cConst.MEDIA_STATUS_PAUSE;
            UpdateButtonForPlayPause(cVariable.HolderMedia.CurPlayState);

            BluetoothCtrl.StopMotor(getApplicationContext());
        } catch (Exception e) {
            String strErrorInfo = e.getMessage() + TAG + cPblFun.GetCurrentDateTime(true) + ".PauseMedia()";
            Log.e(TAG + cPblFun.GetCurrentDateTime(true), strErrorInfo);
            Toast.makeText(getApplicationContext(), strErrorInfo, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The pause icon is shown only for the play state; stop and pause both show the play icon.
     */
    private void UpdateButtonForPlayPause(final int intPlayState) {
        try {
            Drawable oDrawable;
            //更改按钮样式
            if (intPlayState == cConst.MEDIA_STATUS_PLAY) {
                oDrawable = getApplicationContext().getResources().getDrawable(R.drawable.ic_button_pause);
            } else {
                oDrawable = getApplicationContext().getResources().getDrawable(R.drawable.ic_button_play);
            }
            mobtnPlayPause.setBackground(oDrawable);
        } catch (Exception e) {
            String strErrorInfo = e.getMessage() + TAG + cPblFun.GetCurrentDateTime(true) + ".UpdateButtonForPlayPause()";
            Log.e(TAG + cPblFun.GetCurrentDateTime(true), strErrorInfo);
            Toast.makeText(getApplicationContext(), strErrorInfo, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Chooses the layout by cVariable.HolderSys.COMPANY_ID. The company-specific layout has no
     * temperature views or spacer and adds a logo that opens the about screen; the default layout
     * has temperature views. Both branches then share the listener setup below.
     */
    private void InitCtrls() {
        try {
            ImageView oimgGoback;
            Button obtnVOL;
            Button obtnMediaLib;
            Button obtnPrev;
            Button obtnNext;

            // Every view field used later is assigned in both branches; the company branch sets
            // the missing ones to null on purpose.
            switch (cVariable.HolderSys.COMPANY_ID) {
                case cConst.COMPANY_ID_ELVAREX:
                    setContentView(R.layout.media_elvarex);
                    mtxtVOLFreq = (TextView) findViewById(R.id.txtVoiceFreqAndMotorStrength_media_elvarex);
                    mtxtEnterMode = (TextView) findViewById(R.id.txtEnterMode_media_elvarex);
                    mtxtTempSpace = null;
                    motxtTitle = (TextView) findViewById(R.id.txtTitle_media_elvarex);
                    motxtTitle.setText(getApplicationContext().getResources().getString(R.string.media_title));
                    motxtTotalMedias = (TextView) findViewById(R.id.txtTotalMedia_media_elvarex);
                    moseekbarProgress = (SeekBar) findViewById(R.id.seekbarProgress_media_elvarex);
                    moseekbarProgress.setOnSeekBarChangeListener(new MySeekbar());
                    moCurPlayingTime = (TextView) findViewById(R.id.txtCurPlayingTime_media_elvarex);
                    motxtDuration = (TextView) findViewById(R.id.txtDuration_meida_elvarex);

                    mtxtTemperature = null;
                    oimgGoback = (ImageView) findViewById(R.id.imgGoback_media_elvarex);
                    mimgTemperature = null;
                    mimgBluetooth = (ImageView) findViewById(R.id.imgBluetooth_media_elvarex);
                    obtnVOL = (Button) findViewById(R.id.btnVOL_media_elvarex);
                    obtnMediaLib = (Button) findViewById(R.id.btnMediaLib_media_elvarex);
                    mobtnPlayPause = (Button) findViewById(R.id.btnPlayPause_media_elvarex);
                    obtnPrev = (Button) findViewById(R.id.btnPrev_media_elvarex);
                    obtnNext = (Button) findViewById(R.id.btnNext_media_elvarex);
                    mbtnPlayMode = (Button) findViewById(R.id.btnPlayMode_media_elvarex);
                    mobtnFullscreen = (Button) findViewById(R.id.btnFullscreen_media_elvarex);
                    moListView = (ListView) findViewById(R.id.lsvPlaylist_media_elvarex);
                    moVideoView = (VideoView) findViewById(R.id.video_media_elvarex);
                    moLinearPic = (LinearLayout) findViewById(R.id.linearPic_media_elvarex);
                    moLinearVideo = (LinearLayout) findViewById(R.id.linearVideo_media_elvarex);

                    ImageView oimgLogo = (ImageView) findViewById(R.id.imgLogoTop_media_elvarex);
                    oimgLogo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent oIntent = new Intent(MediaActivity.this, AboutActivity.class);
                            startActivity(oIntent);
                        }
                    });
                    break;
                default:
                    setContentView(R.layout.media);
                    mtxtVOLFreq = (TextView) findViewById(R.id.txtVoiceFreqAndMotorStrength_media);
                    mtxtEnterMode = (TextView) findViewById(R.id.txtEnterMode_media);
                    mtxtTempSpace = (TextView) findViewById(R.id.txtTempSpace_media);
                    mtxtTempSpace.setVisibility(View.INVISIBLE); //设为不可见，但仍占据位置
                    motxtTitle = (TextView) findViewById(R.id.txtTitle_media);
                    motxtTitle.setText(getApplicationContext().getResources().getString(R.string.media_title));
                    motxtTotalMedias = (TextView) findViewById(R.id.txtTotalMedia_media);
                    moseekbarProgress = (SeekBar) findViewById(R.id.seekbarProgress_media);
                    moseekbarProgress.setOnSeekBarChangeListener(new MySeekbar());
                    moCurPlayingTime = (TextView) findViewById(R.id.txtCurPlayingTime_media);
                    motxtDuration = (TextView) findViewById(R.id.txtDuration_meida);

                    mtxtTemperature = (TextView) findViewById(R.id.txtTemp_media);
                    oimgGoback = (ImageView) findViewById(R.id.imgGoback_media);
                    mimgTemperature = (ImageView) findViewById(R.id.imgTemp_media);
                    mimgBluetooth = (ImageView) findViewById(R.id.imgBluetooth_media);
                    obtnVOL = (Button) findViewById(R.id.btnVOL_media);
                    obtnMediaLib = (Button) findViewById(R.id.btnMediaLib_media);
                    mobtnPlayPause = (Button) findViewById(R.id.btnPlayPause_media);
                    obtnPrev = (Button) findViewById(R.id.btnPrev_media);
                    obtnNext = (Button) findViewById(R.id.btnNext_media);
                    mbtnPlayMode = (Button) findViewById(R.id.btnPlayMode_media);
                    mobtnFullscreen = (Button) findViewById(R.id.btnFullscreen_media);
                    moListView = (ListView) findViewById(R.id.lsvPlaylist_media);
                    moVideoView = (VideoView) findViewById(R.id.video_media);
                    moLinearPic = (LinearLayout) findViewById(R.id.linearPic_media);
                    moLinearVideo = (LinearLayout) findViewById(R.id.linearVideo_media);
                    break;
            }

            oimgGoback.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            if (mimgTemperature != null) {
                mimgTemperature.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent oIntent = new Intent(MediaActivity.this, TemperatureActivity.class);
                        startActivity(oIntent);
                    }
                });
            }

            mimgBluetooth.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (BluetoothCtrl.IsSupportedBLE(getApplicationContext(), true)) {
                        Intent oIntent = new Intent(MediaActivity.this, BluetoothBLEActivity.class);
                        startActivity(oIntent);
                    }
                }
            });

            // ADJUST_SAME with FLAG_SHOW_UI leaves the music volume unchanged and only shows the
            // system volume panel.
            obtnVOL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AudioManager audioManager = (AudioManager) MediaActivity.this.getSystemService(Context.AUDIO_SERVICE);
                    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
                }
            });

            obtnMediaLib.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cVariable.HolderMedia.NeedToRefreshPlaylist = false;

                    Intent oIntent = new Intent(MediaActivity.this, MediaLibActivity.class);
                    startActivity(oIntent);
                }
            });

            // Starts with the play icon, matching the stopped state that InitMedia sets.
            Drawable oDrawable = getApplicationContext().getResources().getDrawable(R.drawable.ic_button_play);
            mobtnPlayPause.setBackground(oDrawable);
            mobtnPlayPause.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Anything other than playing, stopped or paused, resumes through
                    // PlayMedia(true, CurIndex); a CurIndex of -1 fails the resume test and loads
                    // item 0 instead.
                    switch (cVariable.HolderMedia.CurPlayState) {
                        case cConst.MEDIA_STATUS_PLAY:
                            PauseMedia(cVariable.HolderMedia.CurMediaType);
                            break;
                        default:
                            PlayMedia(true, cVariable.HolderMedia.CurIndex);
                            break;
                    }
                }
            });

            obtnPrev.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PrevMedia();
                }
            });

            obtnNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NextMedia();
                }
            });

            mbtnPlayMode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PlayModeChanging();
                }
            });

            // Pauses the inline video and hands its index and position in milliseconds to the
            // fullscreen activity.
            mobtnFullscreen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (moVideoView.isPlaying() == true) {
                        moVideoView.pause();
                    }

                    // Cleared so this screen does not seek on return unless the flag is set again.
                    cVariable.HolderMedia.NeedToSeekVideo = false;
                    int intPlayingPstMS = moVideoView.getCurrentPosition();

                    Intent oIntent = new Intent(MediaActivity.this, MediaVideoFullscreenActivity.class);
                    oIntent.putExtra(cConst.INTENT_EXTRA_MEDIA_CURRENT_INDEX, cVariable.HolderMedia.CurIndex);
                    oIntent.putExtra(cConst.INTENT_EXTRA_MEDIA_CURRENT_PLAYING_PST_MS, intPlayingPstMS);
                    startActivity(oIntent);
                }
            });

            // Hidden until a video is played; SetCtrlVisibleForAudioVideo(false) shows it.
            mobtnFullscreen.setVisibility(View.GONE);
        } catch (Exception e) {
            String strErrorInfo = e.getMessage() + TAG + cPblFun.GetCurrentDateTime(true) + ".InitCtrls()";
            Log.e(TAG + cPblFun.GetCurrentDateTime(true), strErrorInfo);
            Toast.makeText(getApplicationContext(), strErrorInfo, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * true shows the picture panel and hides the video panel and fullscreen button; false does the
     * reverse.
     */
    private void SetCtrlVisibleForAudioVideo(boolean blnIsAudio) {
        try {
            int intVisibleForAudio;
            int intVisibleForVideo;

            if (blnIsAudio == true) {
                intVisibleForAudio = View.VISIBLE;
                intVisibleForVideo = View.GONE;
            } else {
                intVisibleForAudio = View.GONE;
                intVisibleForVideo = View.VISIBLE;
            }

            moLinearPic.setVisibility(intVisibleForAudio);
            moLinearVideo.setVisibility(intVisibleForVideo);
            mobtnFullscreen.setVisibility(intVisibleForVideo);
        } catch (Exception e) {
            String strErrorInfo = e.getMessage() + TAG + cPblFun.GetCurrentDateTime(true) + ".SetCtrlVisibleForAudioVideo()";
            Log.e(TAG + cPblFun.GetCurrentDateTime(true), strErrorInfo);
            Toast.makeText(getApplicationContext(), strErrorInfo, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Switches to video layout, stops the audio player if it is playing and starts the video at
     * strPath. It sets state and type itself, and PlayMedia sets them again after it returns.
     */
    private void PlayVideo(String strPath) {
        try {
            SetCtrlVisibleForAudioVideo(false);
            if (moMediaPlayerAudio.isPlaying()) {
                moMediaPlayerAudio.stop();
            }
            moVideoView.setVideoPath(strPath);
            moVideoView.start();

            cVariable.HolderMedia.CurPlayState = cConst.MEDIA_STATUS_PLAY;
            cVariable.HolderMedia.CurMediaType = cConst.MEDIA_TYPE_VIDEO;
        } catch (Exception e) {
            String strErrorInfo = e.getMessage() + TAG + cPblFun.GetCurrentDateTime(true) + ".PlayVideo()";
            Log.e(TAG + cPblFun.GetCurrentDateTime(true), strErrorInfo);
            Toast.makeText(getApplicationContext(), strErrorInfo, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns true only after the file starts playing. A missing path or an IOException from
     * setDataSource or prepare returns false, and PlayMedia then clears the selection. Other
     * exception types are not caught here and go on to PlayMedia's own catch.
     */
    private boolean PlayMusic(String strPath) {
        boolean blnSuccess = false;
        try {
            SetCtrlVisibleForAudioVideo(true);

            File oDir = new File(strPath);
            if (oDir.exists() == false) {
                Toast.makeText(getApplicationContext(), strPath + getApplicationContext().getString(R.string.dir_donot_exist), Toast.LENGTH_SHORT).show();
                Log.e(TAG + cPblFun.GetCurrentDateTime(true), strPath + "不存在");
                return blnSuccess;
            }

            if (moVideoView.isPlaying() == true) {
                moVideoView.stopPlayback();
            }

            // reset() returns the player to the idle state, which MediaPlayer requires before
            // setDataSource on a player that already played. prepare() is synchronous and blocks
            // the calling thread until the file is ready.
            moMediaPlayerAudio.reset();//重置为初始状态
            moMediaPlayerAudio.setDataSource(strPath);
            moMediaPlayerAudio.prepare();
            moMediaPlayerAudio.setLooping(false);
            moMediaPlayerAudio.start();

            cVariable.HolderMedia.CurMediaType = cConst.MEDIA_TYPE_AUDIO;

            blnSuccess = true;
        } catch (IOException e) {
            String strErrorInfo = e.getMessage() + TAG + cPblFun.GetCurrentDateTime(true) + ".PlayMusic()";
            Log.e(TAG + cPblFun.GetCurrentDateTime(true), strErrorInfo);
            Toast.makeText(getApplicationContext(), strErrorInfo, Toast.LENGTH_SHORT).show();
        }
        return blnSuccess;
    }

    /**
     * Steps back and wraps to the last item. Example: with 4 items, index 0 becomes -1 and then 3;
     * from -1 (no selection), -2 also becomes 3.
     */
    private void PrevMedia() {
        try {
            cVariable.HolderMedia.CurIndex--;
            if (cVariable.HolderMedia.CurIndex < 0) {
                cVariable.HolderMedia.CurIndex = cVariable.HolderMedia.arraylstPlaylist.size() - 1;
            }
            PlayMedia(false, cVariable.HolderMedia.CurIndex);
        } catch (Exception e) {
            String strErrorInfo = e.getMessage() + TAG + cPblFun.GetCurrentDateTime(true) + ".PrevMedia()";
            Log.e(TAG + cPblFun.GetCurrentDateTime(true), strErrorInfo);
            Toast.makeText(getApplicationContext(), strErrorInfo, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Steps forward and wraps to 0. Example: with 4 items, index 3 becomes 4 and then 0; from -1
     * (no selection) it becomes 0.
     */
    private void NextMedia() {
        try {
            cVariable.HolderMedia.CurIndex++;
            if (cVariable.HolderMedia.CurIndex > cVariable.HolderMedia.arraylstPlaylist.size() - 1) {
                cVariable.HolderMedia.CurIndex = 0;
            }
            PlayMedia(false, cVariable.HolderMedia.CurIndex);
        } catch (Exception e) {
            String strErrorInfo = e.getMessage() + TAG + cPblFun.GetCurrentDateTime(true) + ".NextMedia()";
            Log.e(TAG + cPblFun.GetCurrentDateTime(true), strErrorInfo);
            Toast.makeText(getApplicationContext(), strErrorInfo, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Advances the play mode through HolderMedia.arrayPlayMode and updates the button icon and a
     * toast.
     */
    private void PlayModeChanging() {
        try {
            int intNewPlayMode;
            int intIndex = -1;
            for (int intI = 0; intI < cVariable.HolderMedia.arrayPlayMode.length; intI++) {
                if (cVariable.HolderMedia.CurPlayMode == cVariable.HolderMedia.arrayPlayMode[intI]) {
                    // intIndex takes the matched mode value itself, not the loop position, and is
                    // then incremented and wrapped. Example: a value of 2 in a three-entry array
                    // gives 3, which wraps to 0. With no match, -1 becomes 0, the first entry.
                    intIndex = cVariable.HolderMedia.arrayPlayMode[intI];
                    break;
                }
            }

            intIndex += 1;
            if (intIndex > cVariable.HolderMedia.arrayPlayMode.length - 1) {
                intIndex = 0;
            }
            intNewPlayMode = cVariable.HolderMedia.arrayPlayMode[intIndex];

            String strPlayMode;
            Drawable oDrawable;
            switch (intNewPlayMode) {
                case cConst.PLAY_MODE_ORDER:
                    strPlayMode = getApplicationContext().getResources().getString(R.string.OderPlay);
                    oDrawable = getApplicationContext().getResources().getDrawable(R.drawable.ic_button_order_play);
                    break;
                case cConst.PLAY_MODE_REPEAT_ONCE:
                    strPlayMode = getApplicationContext().getResources().getString(R.string.RepeatOnce);
                    oDrawable = getApplicationContext().getResources().getDrawable(R.drawable.ic_button_repeat_once);
                    break;
                case cConst.PLAY_MODE_SHUFFLE:
                    strPlayMode = getApplicationContext().getResources().getString(R.string.Shuffle);
                    oDrawable = getApplicationContext().getResources().getDrawable(R.drawable.ic_button_shuffle);
                    break;
                // A mode with no icon leaves the current mode and button unchanged.
                default:
                    return;
            }
            mbtnPlayMode.setBackground(oDrawable);
            cVariable.HolderMedia.CurPlayMode = intNewPlayMode;

            Toast.makeText(getApplicationContext(), strPlayMode, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            String strErrorInfo = e.getMessage() + TAG + cPblFun.GetCurrentDateTime(true) + ".PlayModeChanging()";
            Log.e(TAG + cPblFun.GetCurrentDateTime(true), strErrorInfo);
            Toast.makeText(getApplicationContext(), strErrorInfo, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * mblnExitPage is set first, so the progress thread stops posting during teardown. The
     * analyzer is set to state 1, the pending strength dropped and the motor stopped before the
     * receivers go away.
     */
    @Override
    protected void onDestroy() {
        try {
            mblnExitPage = true;

            if (cVariable.giAudioRecAnalyze != null) {
                cVariable.giAudioRecAnalyze.SetAudioRecordState(AudioRecord.RECORDSTATE_STOPPED, cConst.AUDIO_SOURCE_FOR_MEDIA);
            }
            // removeCallbacksAndMessages(null) drops every runnable still pending on this handler,
            // including strength sends queued by the recording receiver.
            moHandlerDelayedCmd.removeCallbacksAndMessages(null);
            BluetoothCtrl.StopMotor(getApplicationContext());

            if (moMediaPlayerAudio != null) {
                if (moMediaPlayerAudio.isPlaying() == true) {
                    moMediaPlayerAudio.stop();
                }
                // After release() this player cannot be used again, and no code here recreates it.
                moMediaPlayerAudio.release();
            }

            if (moVideoView != null) {
                if (moVideoView.isPlaying() == true) {
                    moVideoView.stopPlayback();
                }
            }

            // Unregistered after the motor stop, so no later broadcast can send another strength
            // from this screen.
            UnregisterBRRAudioRecordAnalyzeService();
            UnregisterBBRGattUpdateReceiver();


            // Only the reference is cleared; the thread leaves its loop after its current sleep,
            // once it sees mblnExitPage.
            if (moThreadUpdateProgress != null) {
                moThreadUpdateProgress = null;
            }

            super.onDestroy();
        } catch (Exception e) {
            String strErrorInfo = TAG + cPblFun.GetCurrentDateTime(true) + " onDestroy() " + e.getMessage();
            Log.e(TAG + cPblFun.GetCurrentDateTime(true), strErrorInfo);
            Toast.makeText(getApplicationContext(), strErrorInfo, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * If the list already has rows it only recounts them. Otherwise it reads every row of
     * TABLE_PLAY_LIST into one map per row and appends it to the shared list. Returns true on
     * success and false when an exception is caught; the finally block closes the cursor on both
     * paths.
     */
    private boolean LoadPlaylistFromDB() {
        Cursor oCursor = null;
        boolean blnSuccess = false;

        try {
            if (cVariable.HolderMedia.arraylstPlaylist != null && cVariable.HolderMedia.arraylstPlaylist.size() > 0) {
                UpdateUIForTotalMedia();
                return true;
            }

            String strTable = cConst.TABLE_PLAY_LIST;
            String[] arraystrColumns = new String[]{cConst.FIELD_MEDIA_ID, cConst.FIELD_MEDIA_NAME, cConst.FIELD_MEDIA_TYPE, cConst.FIELD_MEDIA_PATH, cConst.FIELD_MEDIA_DURATION, cConst.FIELD_MEDIA_DURATION_MS};
            String strSelection = null;//select查询条件
            String[] arraystrSelectionArgs = null;//select查询参数数组
            // Only MediaName carries ASC, but SQL sorts ascending by default, so rows are grouped
            // by media type value and then by name.
            String strOrderBy = "MediaType,MediaName ASC ";
            String strGroupBy = null;
            String strHaving = null;
            oCursor = cDB.GetCnn().query(strTable, arraystrColumns, strSelection, arraystrSelectionArgs, strGroupBy, strHaving, strOrderBy, null);
            oCursor.moveToFirst();

            int intMediaID;
            String strMediaName;
            byte byteMedaiType;
            String strPath;
            String strDuration;
            int intDurationInMS;
            Map<String, Object> oMap = null;
            // The loop moves the cursor once per row, from the first row, in the column order
            // fixed by arraystrColumns.
            if (oCursor.getCount() > 0) {
                for (int intI = 0; intI < oCursor.getCount(); intI++) {
                    oMap = new HashMap<String, Object>();

                    intMediaID = oCursor.getInt(0);
                    oMap.put(cConst.KEY_MEDIA_ID, intMediaID);

                    strMediaName = oCursor.getString(1);
                    oMap.put(cConst.KEY_MEDIA_NAME, strMediaName);

                    // Stored as a Byte; the rest of the class casts map values back to byte and
                    // compares them with the media type constants.
                    byteMedaiType = (byte) oCursor.getInt(2);
                    oMap.put(cConst.KEY_MEDIA_TYPE, byteMedaiType);

                    strPath = oCursor.getString(3);
                    oMap.put(cConst.KEY_MEDIA_PATH, strPath);

                    strDuration = oCursor.getString(4);
                    oMap.put(cConst.KEY_MEDIA_DURATION, strDuration);

                    intDurationInMS = oCursor.getInt(5);
                    oMap.put(cConst.KEY_MEDIA_DURATION_MS, intDurationInMS);

                    // IS_OGG is 1 only for an audio row whose lowercased extension equals
                    // EXT_OGG_LOWER_LETTERS; video rows always get 0. MyHandler uses it to end
                    // such files early.
                    byte byteIsOgg = 0;
                    if (byteMedaiType == cConst.MEDIA_TYPE_AUDIO) {
                        String strExt = cPblFun.GetExtensionName(strPath).toLowerCase();
                        if (strExt.equals(cConst.EXT_OGG_LOWER_LETTERS)) {
                            byteIsOgg = 1;
                        } else {
                            byteIsOgg = 0;
                        }
                    }
                    oMap.put(cConst.KEY_MEDIA_IS_OGG, byteIsOgg);

                    cVariable.HolderMedia.arraylstPlaylist.add(oMap);

                    oCursor.moveToNext();
                }
            }

            oCursor.close();
            UpdateUIForTotalMedia();

            blnSuccess = true;
        } catch (Exception e) {
            String strErrorInfo = TAG + cPblFun.GetCurrentDateTime(true) + " LoadPlaylistFromDB()" + e.getMessage();
            Log.e(TAG + cPblFun.GetCurrentDateTime(true), strErrorInfo);
            Toast.makeText(getApplicationContext(), strErrorInfo, Toast.LENGTH_SHORT).show();
        } finally {
            if (oCursor != null) {
                oCursor.close();
            }
        }
        return blnSuccess;
    }

    /**
     * Counts audio rows and treats every other type as video. Example: 3 audio and 2 video rows
     * show the video title with 2, spaces, then the song title with 3, and store totals 3, 2 and
     * 5.
     */
    private void UpdateUIForTotalMedia() {
        try {
            int intToalAudio = 0;
            int intTotalVideo = 0;
            byte byteMediaType;

            for (int intI = 0; intI < cVariable.HolderMedia.arraylstPlaylist.size(); intI++) {
                byteMediaType = (byte) cVariable.HolderMedia.arraylstPlaylist.get(intI).get(cConst.KEY_MEDIA_TYPE);
                if (byteMediaType == cConst.MEDIA_TYPE_AUDIO) {
                    intToalAudio += 1;
                } else {
                    intTotalVideo += 1;
                }
            }

            int intTotal = intToalAudio + intTotalVideo;
            motxtTotalMedias.setText(
                    cSysFun.getVideoTitle(this, intTotalVideo)+intTotalVideo+" "+
                    " " + " " + " " + " "+
                    cSysFun.getSongTitle(this, intToalAudio)+intToalAudio);
            cVariable.HolderMedia.TotalAudioPlaylist = intToalAudio;
            cVariable.HolderMedia.TotalVideoPlaylist = intTotalVideo;
            cVariable.HolderMedia.TotalMediaPlaylist = intTotal;
        } catch (Exception e) {
            String strErrorInfo = e.getMessage() + TAG + cPblFun.GetCurrentDateTime(true) + ".UpdateUIForTotalMedia()";
            Log.e(TAG + cPblFun.GetCurrentDateTime(true), strErrorInfo);
            Toast.makeText(getApplicationContext(), strErrorInfo, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Static with a weak reference, so pending progress messages do not keep a destroyed activity
     * alive. It acts only while the list is non-empty, CurIndex is in range and the user is not
     * dragging, and logs an out-of-range index.
     */
    private static class MyHandler extends Handler {
        WeakReference<MediaActivity> mWeakActivity;

        MyHandler(MediaActivity oActivity) {
            mWeakActivity = new WeakReference<MediaActivity>(oActivity);
        }

        @Override
        public void handleMessage(Message oMsg) {
            MediaActivity oTheActivity = mWeakActivity.get();
            byte byteIsOgg = 0;

            try {
                switch (oMsg.what) {
                    case CONST_UPDATE_PROGRESS:
                        if (cVariable.HolderMedia.arraylstPlaylist.size() > 0) {
                            if (cVariable.HolderMedia.CurIndex >= 0 && cVariable.HolderMedia.CurIndex <= cVariable.HolderMedia.arraylstPlaylist.size() - 1) {
                                if (oTheActivity.mblnIsTrackingTouch == false) {
                                    int intPstMS;
                                    if (cVariable.HolderMedia.CurMediaType == cConst.MEDIA_TYPE_AUDIO) {
                                        // The player is chosen from CurMediaType; only the audio
                                        // path reads the ogg flag, so video always keeps 0.
                                        intPstMS = oTheActivity.moMediaPlayerAudio.getCurrentPosition();
                                        byteIsOgg = (byte) cVariable.HolderMedia.arraylstPlaylist.get(cVariable.HolderMedia.CurIndex).get(cConst.KEY_MEDIA_IS_OGG);
                                    } else {
                                        intPstMS = oTheActivity.moVideoView.getCurrentPosition();
                                    }

                                    int intDurationMS = (int) cVariable.HolderMedia.arraylstPlaylist.get(cVariable.HolderMedia.CurIndex).get(cConst.KEY_MEDIA_DURATION_MS);
                                    // A duration of zero or below would divide by zero below, so
                                    // the tick is logged and skipped.
                                    if (intDurationMS <= 0) {
                                        Log.e(TAG + cPblFun.GetCurrentDateTime(true) + ".handleMessage()", "intDurationMS:" + intDurationMS);
                                        break;
                                    }

                                    String strCurPlayingTime = cPblFun.GetDuration(intPstMS);
                                    // Example: position 45000 ms of 180000 ms gives
                                    // 45000*100/180000 = 25 percent. The product stays in int
                                    // range for positions up to 21474836 ms.
                                    int intPercent = intPstMS * 100 / intDurationMS;

                                    oTheActivity.moseekbarProgress.setProgress(intPercent);
                                    oTheActivity.moCurPlayingTime.setText(strCurPlayingTime);

                                    // ogg files are treated as finished near the end
                                    if (byteIsOgg == 1) {
                                        if (intPercent >= 98) {
                                            oTheActivity.MediaOnCompletion();
                                        }
                                    }
                                }
                            } else {
                                Log.e(TAG + cPblFun.GetCurrentDateTime(true) + ".handleMessage()", "HolderMedia.CurIndex error:" + cVariable.HolderMedia.CurIndex);
                            }
                        }
                        break;
                }
            } catch (Exception e) {
                String strErrorInfo = e.getMessage() + TAG + cPblFun.GetCurrentDateTime(true) + ".moHandlerUpdateProgress.handleMessage()";
                Log.e(TAG + cPblFun.GetCurrentDateTime(true), strErrorInfo);
                Toast.makeText(oTheActivity.getApplicationContext(), strErrorInfo, Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Dragging sets mblnIsTrackingTouch, which stops both the progress thread and MyHandler from
     * moving the bar. Release converts the bar's percent to milliseconds and seeks the current
     * player.
     */
    class MySeekbar implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            //拖动过程中调用次方法
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            //拖动开始调用次方法
            mblnIsTrackingTouch = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar oSeekBar) {
            try {
                // With no selection there is nothing to seek; the flag is still cleared so
                // progress updates can resume.
                if (cVariable.HolderMedia.CurIndex < 0) {
                    String strMsg = getApplicationContext().getString(R.string.media_select_to_play);
                    Toast.makeText(getApplicationContext(), strMsg, Toast.LENGTH_SHORT).show();
                    mblnIsTrackingTouch = false;
                    return;
                }

                int intDurationMS = (int) cVariable.HolderMedia.arraylstPlaylist.get(cVariable.HolderMedia.CurIndex).get(cConst.KEY_MEDIA_DURATION_MS);
                if (intDurationMS <= 0) {
                    Log.e(TAG + cPblFun.GetCurrentDateTime(true) + ".handleMessage()", "intDurationMS:" + intDurationMS);
                    mblnIsTrackingTouch = false;
                    return;
                }

                // Example: a 180000 ms item released at 40 gives 180000*40/100 = 72000 ms. The
                // multiplication runs before the division so whole percents are not lost.
                int intMS = intDurationMS * oSeekBar.getProgress() / 100;

                if (cVariable.HolderMedia.CurMediaType == cConst.MEDIA_TYPE_AUDIO) {
                    moMediaPlayerAudio.seekTo(intMS);
                } else {
                    moVideoView.seekTo(intMS);

                }
                //拖动结束调用此方法
                mblnIsTrackingTouch = false;
            } catch (Exception e) {
                String strErrorInfo = e.getMessage() + TAG + cPblFun.GetCurrentDateTime(true) + ".onStopTrackingTouch()";
                Log.e(TAG + cPblFun.GetCurrentDateTime(true), strErrorInfo);
                Toast.makeText(getApplicationContext(), strErrorInfo, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Loops until interrupted or mblnExitPage is set. Each pass posts one progress message if the
     * list is non-empty, an item is selected, the state is playing and no drag is active, then
     * sleeps DELAY_MS_FOR_UPDATE_PLAY_PROGRESS_BAR ms.
     */
    class ThreadUpdateProgress implements Runnable {

        public void run() {
            try {
                while (!Thread.currentThread().isInterrupted() && mblnExitPage == false) {
                    //防止同时在播放和拖动进度条
                    if (cVariable.HolderMedia.arraylstPlaylist.size() > 0) {
                        if (cVariable.HolderMedia.CurIndex >= 0) {
                            if (cVariable.HolderMedia.CurPlayState == cConst.MEDIA_STATUS_PLAY) {
                                if (mblnIsTrackingTouch == false) {
                                    Message oMsg = new Message();
                                    oMsg.what = CONST_UPDATE_PROGRESS;
                                    moHandlerUpdateProgress.sendMessage(oMsg);
                                }
                            }
                        }
                    }

                    //在页面退出时，线程自动结束
                    if (mblnExitPage == true) {
                        break;
                    }

                    //每秒更新进度条
                    try {
                        Thread.sleep(cConst.DELAY_MS_FOR_UPDATE_PLAY_PROGRESS_BAR);
                    } catch (InterruptedException e) {
                        // Restores the interrupt flag cleared by sleep, so the loop condition sees
                        // it and the thread ends.
                        Thread.currentThread().interrupt();
                    }
                }
            } catch (Exception e) {
                String strErrorInfo = e.getMessage() + TAG + cPblFun.GetCurrentDateTime(true) + ".ThreadUpdateProgress.run()";
                Log.e(TAG + cPblFun.GetCurrentDateTime(true), strErrorInfo);
                Toast.makeText(getApplicationContext(), strErrorInfo, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Binds the shared playlist to the list view. It stores each row's name and duration TextViews
     * in that row's map for UpdateUIForLsvSelection, colours the current row dark pink, picks the
     * audio or video icon and hides the checkbox the shared row layout carries.
     */
    private class MyAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        public MyAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Returned only if reading the list size throws; otherwise the live list size is
            // returned.
            int intSize = 0;
            try {
                return cVariable.HolderMedia.arraylstPlaylist.size();
            } catch (Exception e) {
                String strErrorInfo = e.getMessage() + TAG + cPblFun.GetCurrentDateTime(true) + ".getCount()";
                Log.e(TAG + cPblFun.GetCurrentDateTime(true), strErrorInfo);
                Toast.makeText(getApplicationContext(), strErrorInfo, Toast.LENGTH_SHORT).show();
            }

            return intSize;
        }

        @Override
        public Object getItem(int intPosition) {
            // Always returns null; rows are read straight from
            // cVariable.HolderMedia.arraylstPlaylist by position.
            return null;
        }

        @Override
        public long getItemId(int intPosition) {
            return 0;
        }

        @Override
        public View getView(final int intPST, View convertView, ViewGroup parent) {

            ViewHolder holder;

            try {
                Context ocontext = getApplicationContext();
                Resources oRes = ocontext.getResources();

                // A new row view is inflated only when no recycled view is supplied; a recycled
                // view brings back the holder saved in its tag.
                if (convertView == null) {
                    holder = new ViewHolder();

                    convertView = mInflater.inflate(R.layout.media_lib_lsv_item, null);

                    holder.Icon = (ImageView) convertView.findViewById(R.id.imgIcon_media_lib_lsv_item);
                    holder.MediaName = (TextView) convertView.findViewById(R.id.txtMediaName_media_lib_lsv_item);
                    holder.Duration = (TextView) convertView.findViewById(R.id.txtDuration_media_lib_lsv_item);
                    holder.Checker = (CheckBox) convertView.findViewById(R.id.chkmedia_lib_lsv_item);

                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                // Positions past the list end leave the recycled view as it was and only return
                // it.
                if (cVariable.HolderMedia.arraylstPlaylist.size() > 0 && intPST <= cVariable.HolderMedia.arraylstPlaylist.size() - 1) {
                    //保存MediaName和Duration的实例
                    cVariable.HolderMedia.arraylstPlaylist.get(intPST).put(cConst.KEY_TEXT_OF_MEDIA_NAME, holder.MediaName);
                    cVariable.HolderMedia.arraylstPlaylist.get(intPST).put(cConst.KEY_TEXT_OF_MEDIA_DURATION, holder.Duration);

                    String strMediaName = (String) cVariable.HolderMedia.arraylstPlaylist.get(intPST).get(cConst.KEY_MEDIA_NAME);
                    holder.MediaName.setText(strMediaName);

                    // Colouring follows CurIndex, so after notifyDataSetChanged the selected row
                    // is dark pink whichever TextView instance it now uses.
                    if (intPST == cVariable.HolderMedia.CurIndex) {
                        holder.MediaName.setTextColor(cConst.COLOR_DARK_PINK);
                        holder.Duration.setTextColor(cConst.COLOR_DARK_PINK);
                    } else {
                        holder.MediaName.setTextColor(cConst.COLOR_LIGHT_PINK);
                        holder.Duration.setTextColor(cConst.COLOR_LIGHT_PINK);
                    }

                    Drawable oDrawable;
                    byte byteMediaType = (byte) cVariable.HolderMedia.arraylstPlaylist.get(intPST).get(cConst.KEY_MEDIA_TYPE);
                    if (byteMediaType == cConst.MEDIA_TYPE_AUDIO) {
                        oDrawable = oRes.getDrawable(R.drawable.lsv_audio);
                    } else {
                        oDrawable = oRes.getDrawable(R.drawable.lsv_video);
                    }
                    holder.Icon.setBackground(oDrawable);

                    String strDuration = (String) cVariable.HolderMedia.arraylstPlaylist.get(intPST).get(cConst.KEY_MEDIA_DURATION);
                    holder.Duration.setText(strDuration);

                    // The right-align rule is added on every bind; adding it again to a recycled
                    // view's parameters leaves the same rule.
                    RelativeLayout.LayoutParams oParamsDuration = (RelativeLayout.LayoutParams) holder.Duration.getLayoutParams();
                    oParamsDuration.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    holder.Duration.setLayoutParams(oParamsDuration);

                    holder.Checker.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                String strErrorInfo = e.getMessage() + TAG + cPblFun.GetCurrentDateTime(true) + ".getView()";
                Log.e(TAG + cPblFun.GetCurrentDateTime(true), strErrorInfo);
                Toast.makeText(getApplicationContext(), strErrorInfo, Toast.LENGTH_SHORT).show();
            }

            return convertView;
        }

        /**
         * Caches a row's child views in the row's tag so getView does not repeat findViewById on
         * recycled rows.
         */
        class ViewHolder {
            ImageView Icon;
            TextView MediaName;
            TextView Duration;
            CheckBox Checker;
        }

    }
}
