/*
 * Records audio from either the microphone or the voice-call source with AudioRecord, turns each
 * buffer read into a frequency value on a background thread, and broadcasts that value. Callers
 * bind and use ServiceBinder, or the service's own methods, to start or stop a source. Starting
 * creates the recorder if needed, begins recording and restarts the worker thread. Stopping clears
 * the running flag and releases that source's recorder. The recorders, thread, running flag and
 * current source are static, so every instance of the service shares them.
 */
package com.evnevia.vibratingegg;

import android.app.Service;
import android.content.Intent;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.vellalor.dsllib.AudioFrequency;

public class AudioRecordAnalyzeService extends Service implements AudioRecordAnalyzeInterface {
	private static final String TAG = "(Mylog) AudioRecordAnalyzeService ";
	
	/**
	 * Each init method releases the other source's recorder before creating its own, so after an
	 * init only the newly chosen source holds a recorder.
	 */
	private static AudioRecord moAudioRecForMedia = null;
	private static AudioRecord moAudioRecForPhone = null;
	
	/**
	 * Filled in by InitAudioRecordForMedia from the recorder that was actually found; the worker
	 * thread uses the buffer size both as the length of its short array and as the read count.
	 */
	private int mintSampleRateForMedia;
	private int mintMinBufSizeForMedia = 0;
	private String mstrAudioConfigForMedia = null;
	
	private int mintSampleRateForPhone;
	private int mintMinBufSizeForPhone = 0;
	
	private static Thread moThread = null;
	/**
	 * Written by the control calls and read on the worker thread, hence volatile; clearing it ends
	 * the loop at its next check.
	 */
	private static volatile boolean mblnThreadIsRunning = false;
	private AudioFrequency moAF = null;
	/**
	 * -1 means no source has been chosen yet; the worker looks at this value on every pass to pick
	 * which recorder to read.
	 */
	private static int mintCurAudioSource = -1;
	private static StringBuffer moStrBuf = new StringBuffer();
	
	private ServiceBinder moServiceBinder = new ServiceBinder();
	
	public IBinder onBind(Intent intent) {
		return moServiceBinder;
	}
	
	public void onCreate() {
		try {
			super.onCreate();
			
			moAF = new AudioFrequency();
			
			mblnThreadIsRunning = false;
		}
		catch (Exception e) {
			Log.e(TAG + cPblFun.GetCurrentDateTime(true) + ".onCreate()", e.getMessage());
		}
	}
	
	public void onStart(Intent oIntent, int intStartID) {
		try {
			super.onStart(oIntent, intStartID);
		}
		catch (Exception e) {
			Log.e(TAG + cPblFun.GetCurrentDateTime(true), e.getMessage());
		}
	}
	
	/**
	 * The flag is cleared before the recorders are released so the loop stops on its next check,
	 * but the thread is not joined here.
	 */
	public void onDestroy() {
		try {
			mblnThreadIsRunning = false;
			
			ReleaseAudioRecordForMedia();
			ReleaseAudioRecordForPhone();
			
			if (moAF != null) {
				moAF = null;
			}
			
			super.onDestroy();
		}
		catch (Exception e) {
			Log.e(TAG + cPblFun.GetCurrentDateTime(true) + ".onDestroy()", e.getMessage());
		}
	}
	
	/**
	 * stop() is called only while recording; the field is then set to null so that the next start
	 * creates a new recorder.
	 */
	private void ReleaseAudioRecordForMedia() {
		try {
			if (moAudioRecForMedia != null) {
				if (moAudioRecForMedia.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
					moAudioRecForMedia.stop();
				}
				
				moAudioRecForMedia.release();
				moAudioRecForMedia = null;
			}
		}
		catch (Exception e) {
			Log.e(TAG + cPblFun.GetCurrentDateTime(true) + ".ReleaseAudioRecordForMedia()", e.getMessage());
		}
	}
	
	private void ReleaseAudioRecordForPhone() {
		try {
			if (moAudioRecForPhone != null) {
				if (moAudioRecForPhone.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
					moAudioRecForPhone.stop();
				}
				
				moAudioRecForPhone.release();
				moAudioRecForPhone = null;
			}
		}
		catch (Exception e) {
			Log.e(TAG + cPblFun.GetCurrentDateTime(true) + ".ReleaseAudioRecordForPhone()", e.getMessage());
		}
	}
	
	/**
	 * Returns false when cPblFun.FindAudioRecord yields no recorder, and also when an exception is
	 * thrown; in both cases the media fields keep their old values.
	 */
	private boolean InitAudioRecordForMedia() {
		boolean blnSuccess = false;
		
		try {
			ReleaseAudioRecordForPhone();
			
			moAudioRecForMedia = cPblFun.FindAudioRecord(MediaRecorder.AudioSource.MIC);
			if (moAudioRecForMedia == null) {
				return blnSuccess;
			}
			
			mintSampleRateForMedia = moAudioRecForMedia.getSampleRate();
			int intCHConfiguration = moAudioRecForMedia.getChannelConfiguration();
			int intAudioFormat = moAudioRecForMedia.getAudioFormat();
			// The minimum buffer size comes from the rate, channel configuration and format the
			// recorder actually uses, not from requested values.
			mintMinBufSizeForMedia = AudioRecord.getMinBufferSize(mintSampleRateForMedia, intCHConfiguration, intAudioFormat);
			
			// A label with the sample rate in Hz, for example 44100Hz, sent as the audio-config
			// extra with each broadcast.
			mstrAudioConfigForMedia = "采样率:" + mintSampleRateForMedia + "Hz";
			
			blnSuccess = true;
		}
		catch (Exception e) {
			Log.e(TAG + cPblFun.GetCurrentDateTime(true) + ".InitAudioRecordForMedia()", e.getMessage());
		}
		
		return blnSuccess;
	}
	
	private boolean InitAudioRecordForPhone() {
		boolean blnSuccess = false;
		
		try {
			ReleaseAudioRecordForMedia();
			
			moAudioRecForPhone = cPblFun.FindAudioRecord(MediaRecorder.AudioSource.VOICE_CALL);
			if (moAudioRecForPhone == null) {
				return blnSuccess;
			}
			
			mintSampleRateForPhone = moAudioRecForPhone.getSampleRate();
			int intCHConfiguration = moAudioRecForPhone.getChannelConfiguration();
			int intAudioFormat = moAudioRecForPhone.getAudioFormat();
			mintMinBufSizeForPhone = AudioRecord.getMinBufferSize(mintSampleRateForPhone, intCHConfiguration, intAudioFormat);
			
			blnSuccess = true;
		}
		catch (Exception e) {
			Log.e(TAG + cPblFun.GetCurrentDateTime(true) + ".InitAudioRecordForPhone()", e.getMessage());
		}
		
		return blnSuccess;
	}
	
	/**
	 * Returns the AudioRecord recording state for MIC or VOICE_CALL, or -1 when the source is any
	 * other value or that source has no recorder.
	 */
	public int GetAudioRecordState(int intAudioSource) {
		int intState = -1;

		try {
			if (intAudioSource == MediaRecorder.AudioSource.MIC) {
				if (moAudioRecForMedia != null) {
					intState = moAudioRecForMedia.getRecordingState();
				}
			}
			else if (intAudioSource == MediaRecorder.AudioSource.VOICE_CALL) {
				if (moAudioRecForPhone != null) {
					intState = moAudioRecForPhone.getRecordingState();
				}
			}
		}
		catch (Exception e) {
			Log.e(TAG + cPblFun.GetCurrentDateTime(true) + " GetAudioRecordState()", e.getMessage());
		}
		
		return intState;
	}
	
	public void SetAudioRecordState(int intAudioRecordState, int intAudioSource) {
		try {
			try {
				// The source is stored first so the worker thread switches to it on its next pass,
				// even when the requested state matches neither branch.
				mintCurAudioSource = intAudioSource;
				
				if (intAudioSource == MediaRecorder.AudioSource.MIC) {
					if (intAudioRecordState == AudioRecord.RECORDSTATE_RECORDING) {
						if (moAudioRecForMedia == null) {
							InitAudioRecordForMedia();
						}
						
						// startRecording is skipped when already recording, so repeated start
						// calls leave the recorder alone but still clear the buffer and restart
						// the thread.
						if (moAudioRecForMedia.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
							moAudioRecForMedia.startRecording();
						}
						
						moStrBuf.setLength(0);
						StartThread();
					}
					else if (intAudioRecordState == AudioRecord.RECORDSTATE_STOPPED) {
						// The flag is cleared before the release so the worker stops reading from
						// this recorder.
						mblnThreadIsRunning = false;
						ReleaseAudioRecordForMedia();
					}
				}
				else if (intAudioSource == MediaRecorder.AudioSource.VOICE_CALL) {
					if (intAudioRecordState == AudioRecord.RECORDSTATE_RECORDING) {
						if (moAudioRecForPhone == null) {
							InitAudioRecordForPhone();
						}
						
						if (moAudioRecForPhone.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
							moAudioRecForPhone.startRecording();
						}
						
						moStrBuf.setLength(0);
						StartThread();
					}
					else if (intAudioRecordState == AudioRecord.RECORDSTATE_STOPPED) {
						mblnThreadIsRunning = false;
						ReleaseAudioRecordForPhone();
					}
				}
				else {
					// For any other source the worker is only told to stop; neither recorder is
					// released.
					mblnThreadIsRunning = false;
				}
			}
			catch (Exception e) {
				Log.e(TAG + cPblFun.GetCurrentDateTime(true), e.getMessage());
			}
		}
		catch (Exception e) {
			Log.e(TAG + cPblFun.GetCurrentDateTime(true), e.getMessage());
		}
	}
	
	/**
	 * Joins the previous worker before creating a new one, so this call blocks until the old loop
	 * has returned.
	 */
	private void StartThread() {
		try {
			// A thread from an earlier start is ended first, so only one thread reads and
			// broadcasts.
			if (moThread != null) {
				mblnThreadIsRunning = false;
				moThread.interrupt();
				moThread.join();
				moThread = null;
			}
			
			mblnThreadIsRunning = true;
			
			moThread = new Thread(new Runnable() {
				public void run() {
					while (mblnThreadIsRunning) {
						if (mintCurAudioSource == MediaRecorder.AudioSource.MIC) {
							if (moAudioRecForMedia != null) {
								// A new buffer is allocated on every pass, sized by the minimum
								// buffer size from init.
								short[] arrayshortBufRec = new short[mintMinBufSizeForMedia];
								
								if (moAudioRecForMedia.getState() == AudioRecord.STATE_INITIALIZED
										&& moAudioRecForMedia.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
									// Reads up to that many samples; only a positive count goes on
									// to analysis, so zero or a negative error code skips this
									// pass.
									int intSizeOfRead = moAudioRecForMedia.read(arrayshortBufRec, 0, mintMinBufSizeForMedia);
									
									if (intSizeOfRead > 0) {
										int intFreqLib = moAF.GetFrequency(mintSampleRateForMedia, arrayshortBufRec, mintMinBufSizeForMedia, intSizeOfRead);
										// Checked again after the analysis so that a stop
										// requested while GetFrequency was running produces no
										// further broadcast.
										if (!mblnThreadIsRunning) {
											return;
										}
										broadcastUpdate(cConst.ACTION_RECORDING, intFreqLib, intSizeOfRead, mstrAudioConfigForMedia);
									}
								}
							}
						}
						else if (mintCurAudioSource == MediaRecorder.AudioSource.VOICE_CALL) {
							if (moAudioRecForPhone != null) {
								short[] arrayshortBufRec = new short[mintMinBufSizeForPhone];
								
								if (moAudioRecForPhone.getState() == AudioRecord.STATE_INITIALIZED
										&& moAudioRecForPhone.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
									int intSizeOfRead = moAudioRecForPhone.read(arrayshortBufRec, 0, mintMinBufSizeForPhone);
									
									if (intSizeOfRead > 0) {
										int intFreqLib = moAF.GetFrequency(mintSampleRateForPhone, arrayshortBufRec, mintMinBufSizeForPhone, intSizeOfRead);
										if (!mblnThreadIsRunning) {
											return;
										}
										broadcastUpdate(cConst.ACTION_VOICE_CALL, intFreqLib, intSizeOfRead, mstrAudioConfigForMedia);
									}
								}
							}
						}
						
						if (!mblnThreadIsRunning) {
							break;
						}
						
						try {
							// An interrupt from StartThread or from elsewhere lands here; it is
							// logged, and the while condition, already false after a stop, then
							// ends the loop.
							Thread.sleep(cConst.DELAY_MS_FOR_AUDIO_ANALYZING);
						}
						catch (InterruptedException e) {
							Log.e(TAG + cPblFun.GetCurrentDateTime(true) + " StartThread() ", e.getMessage());
						}
					}
				}
			});
			
			moThread.start();
		}
		catch (Exception e) {
			Log.e(TAG + cPblFun.GetCurrentDateTime(true), e.getMessage());
		}
	}
	
	/**
	 * Sends a broadcast with the given action carrying the frequency and the audio-config label as
	 * extras; callers use ACTION_RECORDING for the microphone and ACTION_VOICE_CALL for the call
	 * source.
	 */
	private void broadcastUpdate(final String strAction, final int intFreq, final int intSizeOfRead, String strAudioConfig) {
		try {
			Intent oIntent = new Intent(strAction);
			oIntent.putExtra(cConst.ACTION_PARA_FREQ, intFreq);
			oIntent.putExtra(cConst.ACTION_PARA_AUDIO_CONFIG, strAudioConfig);
			sendBroadcast(oIntent);
		}
		catch (Exception e) {
			Log.e(TAG + cPblFun.GetCurrentDateTime(true), e.getMessage());
		}
	}
	
	/**
	 * Returned from onBind; its two methods behave like the service's own versions, work on the
	 * same static fields, and call the service's private init, release and thread helpers.
	 */
	public class ServiceBinder extends Binder implements AudioRecordAnalyzeInterface {
		public int GetAudioRecordState(int intAudioSource) {
			int intState = -1;
			
			try {
				if (intAudioSource == MediaRecorder.AudioSource.MIC) {
					if (moAudioRecForMedia != null) {
						intState = moAudioRecForMedia.getRecordingState();
					}
				}
				else if (intAudioSource == MediaRecorder.AudioSource.VOICE_CALL) {
					if (moAudioRecForPhone != null) {
						intState = moAudioRecForPhone.getRecordingState();
					}
				}
			}
			catch (Exception e) {
				Log.e(TAG + cPblFun.GetCurrentDateTime(true) + " GetAudioRecordState()", e.getMessage());
			}
			
			return intState;
		}
		
		public void SetAudioRecordState(int intAudioRecordState, int intAudioSource) {
			try {
				try {
					mintCurAudioSource = intAudioSource;
					
					if (intAudioSource == MediaRecorder.AudioSource.MIC) {
						if (intAudioRecordState == AudioRecord.RECORDSTATE_RECORDING) {
							if (moAudioRecForMedia == null) {
								InitAudioRecordForMedia();
							}
							
							if (moAudioRecForMedia.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
								moAudioRecForMedia.startRecording();
							}
							
							moStrBuf.setLength(0);
							StartThread();
						}
						else if (intAudioRecordState == AudioRecord.RECORDSTATE_STOPPED) {
							mblnThreadIsRunning = false;
							ReleaseAudioRecordForMedia();
						}
					}
					else if (intAudioSource == MediaRecorder.AudioSource.VOICE_CALL) {
						if (intAudioRecordState == AudioRecord.RECORDSTATE_RECORDING) {
							if (moAudioRecForPhone == null) {
								InitAudioRecordForPhone();
							}
							
							if (moAudioRecForPhone.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
								moAudioRecForPhone.startRecording();
							}
							
							moStrBuf.setLength(0);
							StartThread();
						}
						else if (intAudioRecordState == AudioRecord.RECORDSTATE_STOPPED) {
							mblnThreadIsRunning = false;
							ReleaseAudioRecordForPhone();
						}
					}
					else {
						mblnThreadIsRunning = false;
					}
				}
				catch (Exception e) {
					Log.e(TAG + cPblFun.GetCurrentDateTime(true), e.getMessage());
				}
			}
			catch (Exception e) {
				Log.e(TAG + cPblFun.GetCurrentDateTime(true), e.getMessage());
			}
		}
	}
}
