/*
 * Moves an icon around the screen according to the accelerometer and, from the same sensor events,
 * picks a motor strength that it sends over Bluetooth LE through BluetoothCtrl. onCreate builds
 * the layout for the company ID, registers a GATT update receiver and adds SimulationView to the
 * layout. onResume tries to enter the shake mode, takes a screen wake lock and starts sensor
 * delivery; onPause stops the sensor and releases the lock. Each accelerometer event updates the
 * tilt values that onDraw feeds to a Verlet particle step. At most once per DELAY_MS_FOR_SHAKE, an
 * event is also filtered into a linear-acceleration peak that sets the motor strength. Shared
 * state lives in cVariable holders and static fields, and onDestroy clears the mode flag after
 * stopping the motor.
 */
package com.evnevia.vibratingegg;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvarex.mysecretlover.R;

public class ShakeActivity extends Activity {
    private static final String  TAG = " ShakeActivity ";
    private WindowManager moWindowManager;//窗口管理接口
    private Display moDisplay;
    private SensorManager moSensorManager;//传感器接口
    private PowerManager moPowerManager;//电源管理接口
    private PowerManager.WakeLock moWakeLock;//保持屏幕常亮
    private SimulationView moSimulationView;//计算过程

    private LinearLayout moLinearLayoutShake;
    /**
     * Static so the static moHandlerUpdateUI can reach it; each InitCtrls call points it at the
     * strength text view of the current layout.
     */
    private static TextView mtxtHint;
    private TextView mtxtTemperature, mtxtSpaceOfTemp, mtxtEnterMode;
    private ImageView mimgTemperature, mimgBluetooth;
    /**
     * Gravity estimate and gravity-free acceleration kept by HandleMotorCtrl; InitVariable starts
     * both at zero, so the filter needs several samples to settle.
     */
    private float[] marrayGravity, marrayLinearAcceleration;
    /**
     * Maximum range of the accelerometer, read in the SimulationView constructor and included in
     * HandleMotorCtrl's diagnostic text.
     */
    private float mfltMaxRange= 0;
    /**
     * Wall-clock milliseconds of the last accepted shake sample; because it is static, the
     * throttle in HandleMotorCtrl carries across instances until InitVariable resets it.
     */
    private static long mlngLastTime= 0;
    /**
     * Number of particles SimulationView creates, integrates and draws.
     */
    private static final int NUM_OF_ICONS    = 1;//小图标数量

    /**
     * The only message code moHandlerUpdateUI acts on; messages with any other code are ignored.
     */
    private final static int MSG_WHAT_UPDATE_UI= 1;
    // Carries the delayed frequency and strength commands, so onDestroy can drop those still
    // pending.
    private Handler moHandlerDelayedCmd= new Handler();
    @SuppressLint("HandlerLeak")
    private static Handler moHandlerUpdateUI= new Handler() {
        @Override
        public void handleMessage(final Message oMsg) {
            try {
                switch(oMsg.what) {
                    case MSG_WHAT_UPDATE_UI:
                        String strMsg= (String) oMsg.obj;
                        mtxtHint.setText(strMsg);
                        break;
                }
            } catch(Exception e) {
                Log.e(TAG, e.getMessage() + TAG + cPblFun.GetCurrentDateTime(true) + " moHandlerUpdateUI.handleMessage()");
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A failing step skips every later step and leaves their fields unset; the error is logged
        // and shown as a toast.
        try {
            super.onCreate(savedInstanceState);
            // InitCtrls must come first: it calls setContentView and finds moLinearLayoutShake and
            // the views the receiver and the UI updates write to.
            InitCtrls();
            InitVariable();
            RegisterBBRGattUpdateReceiver();
            moSensorManager= (SensorManager) getSystemService(Context.SENSOR_SERVICE);
            moPowerManager= (PowerManager) getSystemService(Context.POWER_SERVICE);
            moWindowManager= (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            moDisplay= moWindowManager.getDefaultDisplay();
            // Screen-bright wake lock; each acquire in onResume is matched by a release in
            // onPause.
            moWakeLock= moPowerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, this.getClass().getName());
            // Built only after moSensorManager is set, because the constructor asks it for the
            // accelerometer; moDisplay is also needed before any sensor event arrives.
            moSimulationView= new SimulationView(this);
            moSimulationView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            moLinearLayoutShake.addView(moSimulationView);
        } catch(Exception e) {
            Log.e(TAG, e.getMessage() + TAG + cPblFun.GetCurrentDateTime(true) + " onCreate()");
            Toast.makeText(getApplicationContext(), " onCreate()" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Puts the shake state back to its start: mode not entered, frequency and strength at their
     * invalid markers, filter arrays zeroed, and the throttle time cleared so the first sensor
     * event passes it.
     */
    private void InitVariable() {
        try {
            cVariable.HolderShake.EnteredMode= false;
            cVariable.HolderShake.CurFreqNo= cConst.FREQ_INVALID;
            cVariable.HolderShake.CurStrengthNo= cConst.MOTOR_STRENGTH_INVALID;

            marrayGravity= new float[3];
            marrayLinearAcceleration= new float[3];
            mlngLastTime= 0;
        } catch(Exception e) {
            Log.e(TAG, e.getMessage() + TAG + cPblFun.GetCurrentDateTime(true) + " InitVariable()");
            Toast.makeText(getApplicationContext(), " InitVariable()" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Static guard shared by all instances, so the receiver is registered at most once and is
     * unregistered only when it was registered.
     */
    private static boolean mblnRegisteredBBRGattUpdateReceiver= false;
    /**
     * Does nothing while cVariable.gsBLEService is null; onResume calls this again, so
     * registration can still happen later.
     */
    private void RegisterBBRGattUpdateReceiver() {
        try {
            if(cVariable.gsBLEService!= null) {
                if(!mblnRegisteredBBRGattUpdateReceiver) {
                    registerReceiver(BBRGattUpdateReceiver, cVariable.gsBLEService.GetGattUpdateIntentFilter());
                    mblnRegisteredBBRGattUpdateReceiver= true;
                }
            }
        } catch(Exception e) {
            Log.e(TAG + cPblFun.GetCurrentDateTime(true), "RegisterBBRGattUpdateReceiver()" + e.getMessage());
            Toast.makeText(getApplicationContext(), "RegisterBBRGattUpdateReceiver()" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
    private void UnregisterBBRGattUpdateReceiver() {
        try {
            if(mblnRegisteredBBRGattUpdateReceiver) {
                unregisterReceiver(BBRGattUpdateReceiver);
                mblnRegisteredBBRGattUpdateReceiver= false;
            }
        } catch(Exception e) {
            Log.e(TAG + cPblFun.GetCurrentDateTime(true), "UnregisterBBRGattUpdateReceiver()" + e.getMessage());
            Toast.makeText(getApplicationContext(), "UnregisterBBRGattUpdateReceiver()" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Passes every broadcast that matches the service's GATT filter to
     * BluetoothCtrl.HandleDataAfterReceiving, tagged FROM_WHERE_SHAKE, together with this screen's
     * Bluetooth, temperature and mode views; the last three arguments are null.
     */
    private final BroadcastReceiver BBRGattUpdateReceiver= new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent oIntent) {
            try {
                BluetoothCtrl.HandleDataAfterReceiving(ShakeActivity.this.getApplicationContext(), oIntent, cConst.FROM_WHERE_SHAKE, mimgBluetooth,
                        mimgTemperature, mtxtTemperature, mtxtEnterMode, null, null, null);
            } catch(Exception e) {
                Log.e(TAG + cPblFun.GetCurrentDateTime(true), "BBRGattUpdateReceiver()" + e.getMessage());
                Toast.makeText(getApplicationContext(), TAG + cPblFun.GetCurrentDateTime(true) + " BBRGattUpdateReceiver()" + e.getMessage(),
                        Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    protected void onResume() {
        try {
            super.onResume();
            // Repeated here because onCreate skips registration while the BLE service is null; the
            // static flag prevents a second registration.
            RegisterBBRGattUpdateReceiver();
            // When the line frequency number is zero or below, the device type is read first.
            if(cVariable.gbyteFreqNoOfLine<= 0) {
                BluetoothCtrl.ReadDeviceType();
            }
            // The mode command, with its resends, goes out only when BluetoothCtrl reports
            // Bluetooth ready.
            if(BluetoothCtrl.BluetoothIsOK(getApplicationContext(), true)) {
                TryToEnterMode(true);
            }
            BluetoothCtrl.UpdateUIForConnection(getApplicationContext(), mimgBluetooth, false, cConst.FROM_WHERE_SHAKE);
            BluetoothCtrl.UpdateUIForTemperature(getApplicationContext(), cConst.FROM_WHERE_SHAKE, mimgTemperature, mtxtTemperature,
                    true, cVariable.HolderTemperature.TemperatureReading, mtxtSpaceOfTemp);
            /*
             * when the activity is resumed, we acquire a wake-lock so that the
             * screen stays on, since the user will likely not be fiddling with
             * the screen or buttons.
             */
            moWakeLock.acquire();
            moSimulationView.startSimulation();
        } catch(Exception e) {
            Log.e(TAG, e.getMessage() + TAG + cPblFun.GetCurrentDateTime(true) + " onResume()");
            Toast.makeText(getApplicationContext(), " onResume()" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onPause() {
        try {
            super.onPause();
            moSimulationView.stopSimulation();
            // Stops sensor delivery and releases the wake lock taken in onResume, so both are held
            // only while the activity is resumed.
            moWakeLock.release();
        } catch(Exception e) {
            Log.e(TAG, e.getMessage() + TAG + cPblFun.GetCurrentDateTime(true) + " onPause()");
            Toast.makeText(getApplicationContext(), " onPause()" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        try {
            super.onDestroy();
            // The pending commands are dropped, the motor is stopped and EnteredMode cleared, so
            // the next instance sends the mode command again.
            moHandlerDelayedCmd.removeCallbacksAndMessages(null);
            BluetoothCtrl.StopMotor(getApplicationContext());
            UnregisterBBRGattUpdateReceiver();
            cVariable.HolderShake.EnteredMode= false;
        } catch(Exception e) {
            Log.e(TAG, e.getMessage() + TAG + cPblFun.GetCurrentDateTime(true) + " onPause()");
            Toast.makeText(getApplicationContext(), " onPause()" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends the frequency command for gbyteFreqNoOfLine only while EnteredMode is false. With
     * blnNeedToResend set, it sends the command again after DELAY_MS_FOR_BLE_SENDING. If
     * EnteredMode is still false at that point, it sends once more after a further delay, for at
     * most three sends. The second send does not check EnteredMode; only the third does. This
     * class never sets EnteredMode to true.
     */
    private void TryToEnterMode(boolean blnNeedToResend) {
        try {
            if(!cVariable.HolderShake.EnteredMode) {
                BluetoothCtrl.FreqCtrl(getApplicationContext(), cVariable.gbyteFreqNoOfLine, false);
                if(blnNeedToResend) {
                    moHandlerDelayedCmd.postDelayed(new Runnable() {
                        public void run() {
                            BluetoothCtrl.FreqCtrl(getApplicationContext(), cVariable.gbyteFreqNoOfLine, false);
                            if(!cVariable.HolderShake.EnteredMode) {
                                moHandlerDelayedCmd.postDelayed(new Runnable() {
                                    public void run() {
                                        BluetoothCtrl.FreqCtrl(getApplicationContext(), cVariable.gbyteFreqNoOfLine, false);
                                    }
                                }, cConst.DELAY_MS_FOR_BLE_SENDING);
                            }
                        }
                    }, cConst.DELAY_MS_FOR_BLE_SENDING);
                }
            }
        } catch(Exception e) {
            Log.e(TAG + cPblFun.GetCurrentDateTime(true) + " TryToEnterMode()", e.getMessage());
            Toast.makeText(getApplicationContext(), "TryToEnterMode()" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Picks the layout and view IDs by cVariable.HolderSys.COMPANY_ID; the company-specific layout
     * also makes the top logo open AboutActivity. Every branch must assign all the view fields,
     * because the listeners below and the BluetoothCtrl calls use them.
     */
    private void InitCtrls() {
        try {
            ImageView oimgGoback;
            switch(cVariable.HolderSys.COMPANY_ID) {
                case cConst.COMPANY_ID_ELVAREX:
                    setContentView(R.layout.shake_elvarex);
                    moLinearLayoutShake= (LinearLayout) this.findViewById(R.id.linearView_shake_elvarex);
                    mtxtTemperature= (TextView) this.findViewById(R.id.txtTemp_shake_elvarex);
                    mtxtSpaceOfTemp= (TextView) this.findViewById(R.id.txtSpaceOfTemp_shake_elvarex);
                    mimgTemperature= (ImageView) this.findViewById(R.id.imgTemp_shake_elvarex);
                    mimgBluetooth= (ImageView) this.findViewById(R.id.imgBluetooth_shake_elvarex);

                    oimgGoback= (ImageView) this.findViewById(R.id.imgGoback_shake_elvarex);
                    mtxtEnterMode= (TextView) this.findViewById(R.id.txtEnterMode_shake_elvarex);
                    mtxtEnterMode.setText("");
                    mtxtHint= (TextView) this.findViewById(R.id.txtStrengthInfo_shake_elvarex);
                    ImageView oimgLogo= (ImageView) this.findViewById(R.id.imgLogoTop_shake_elvarex);
                    oimgLogo.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            Intent oIntent= new Intent(ShakeActivity.this, AboutActivity.class);
                            startActivity(oIntent);
                        }
                    });
                    break;

                default:
                    setContentView(R.layout.shake);
                    moLinearLayoutShake= (LinearLayout) this.findViewById(R.id.linearView_shake);
                    mtxtTemperature= (TextView) this.findViewById(R.id.txtTemp_shake);
                    mtxtSpaceOfTemp= (TextView) this.findViewById(R.id.txtSpaceOfTemp_shake);
                    mimgTemperature= (ImageView) this.findViewById(R.id.imgTemp_shake);
                    mimgBluetooth= (ImageView) this.findViewById(R.id.imgBluetooth_shake);

                    oimgGoback= (ImageView) this.findViewById(R.id.imgGoback_shake);
                    mtxtEnterMode= (TextView) this.findViewById(R.id.txtEnterMode_shake);
                    mtxtEnterMode.setText("");
                    mtxtHint= (TextView) this.findViewById(R.id.txtStrengthInfo_shake);
                    break;
            }

            mimgTemperature.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent oIntent= new Intent(ShakeActivity.this, TemperatureActivity.class);
                    startActivity(oIntent);
                }
            });
            mimgBluetooth.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // BluetoothBLEActivity is opened only when BLE is reported as supported.
                    if(BluetoothCtrl.IsSupportedBLE(getApplicationContext(), true)) {
                        Intent oIntent= new Intent(ShakeActivity.this, BluetoothBLEActivity.class);
                        startActivity(oIntent);
                    }
                }
            });
            oimgGoback.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    ShakeActivity.this.finish();
                }
            });
        } catch(Exception e) {
            Log.e(TAG + cPblFun.GetCurrentDateTime(true), " InitCtrls()" + e.getMessage());
            Toast.makeText(getApplicationContext(), " InitCtrls()" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 处理累加反应、事件，控制马达
     *
     */
    public class SimulationView extends View implements SensorEventListener {
        // diameter of the balls in meters
        private static final float mfltBallDiameter= 0.008F;
        /**
         * Squared diameter, so the overlap test can compare squared distances without a square
         * root.
         */
        private static final float mfltBallDiameter2 = mfltBallDiameter*mfltBallDiameter;
        private final ParticleSystem moParticleSystem= new ParticleSystem();
        private Bitmap moBitmapIcon;
        private Sensor moAccelerometerSensor;
        private float mfltXDpi;
        private float mfltYDpi;
        /**
         * Pixels per meter, from dots per inch divided by 0.0254 m per inch; 320 dpi gives about
         * 12598.
         */
        private float mfltMetersToPixelsX;
        private float mfltMetersToPixelsY;

        private float mfltXOrigin;// the top-left corner of the bitmap
        private float mfltYOrigin;
        private float mfltHorizontalBound;// the bounds of the ball position in meters
        private float mfltVerticalBound;
        // Sensor event time stamp
        private long mlngSensorTimeStamp;
        // CPU time stamp
        private long mlngCpuTimeStamp;
        // 摩擦系数
        private static final float mfltFriction= 0.1F;
        /**
         * Length of the previous step in seconds; it stays zero until the second timestamp, which
         * keeps the first integration from dividing by zero.
         */
        private float mfltLastDeltaT;
        /**
         * Nanosecond time of the previous update; zero means no update has happened yet.
         */
        private long mlngLastT;
        /**
         * Tilt along the screen axes after onSensorChanged remaps the rotation; onDraw reads these
         * values.
         */
        private float mfltSensorX;
        private float mfltSensorY;

        /**
         * 粒子系统
         * 惯性、性质相同的粒子进行集团式处理，根据其运动状态改变，映射后进行描绘
         */
        class ParticleSystem {
            /**
             * Sized by NUM_OF_ICONS, and each particle gets its own randomized friction.
             */
            private Particle[] mBalls= new Particle[NUM_OF_ICONS];//小弹珠数量
            ParticleSystem() {
                /*
                 * 初始化、映射分子模型
                 */
                for(int intI= 0; intI< mBalls.length; intI++) {
                    mBalls[intI]= new Particle();
                }
            }

            /**
             * 分子更新数据
             *
             * @param sx
             *              加速度传感器X轴
             * @param sy
             *              加速度传感器Y轴
             * @param timestamp
             *              时间戳
             */
            private void updatePositions(float sx, float sy, long timestamp) {
                // The first call only stores the time. The second also stores dT but moves
                // nothing, because there is no earlier step to form dTC from. From the third call
                // on, every particle is integrated. Timestamps are in nanoseconds, so two calls 20
                // 000 000 ns apart give dT = 0.02 s.
                final long t= timestamp;
                if(mlngLastT!=0) {
                    final float dT= (float) (t- mlngLastT)* (1.0F/ 1000000000.0F);
                    if(mfltLastDeltaT!=0) {
                        // Ratio of this step to the previous one, used to scale the carried
                        // displacement for uneven sensor intervals: 0.02 s after 0.01 s gives 2.
                        final float dTC= dT/ mfltLastDeltaT;
                        final int intCount= mBalls.length;
                        for(int intI= 0; intI<intCount; intI++) {
                            Particle ball= mBalls[intI];
                            ball.computePhysics(sx, sy, dT, dTC);
                        }
                    }
                    mfltLastDeltaT= dT;
                }
                mlngLastT= t;
            }

            /*
             * 执行处理过程
             *
             * @param sx
             *              加速度传感器X轴
             * @param sy
             *              加速度传感器Y轴
             * @param lngNow
             *              时间
             */
            public void update(float sx, float sy, long lngNow) {
                // update the system's positions
                updatePositions(sx, sy, lngNow);
                // 分子相互作用断定
                boolean blnMore = true;
                final int intCount= mBalls.length;
                // The outer pass runs at most once (k < 1), so a collision sets blnMore but never
                // starts a second pass.
                for(int k=0; k<1&& blnMore; k++) {
                    blnMore = false;
                    // Each particle is clamped to the bounds after its pairs with later particles
                    // have been separated.
                    for(int intI= 0; intI<intCount; intI++) {
                        final Particle curr = mBalls[intI];
                        for(int j= intI+1; j<intCount; j++) {
                            final Particle ball= mBalls[j];
                            float dx = ball.mfltPosX - curr.mfltPosX;
                            float dy = ball.mfltPosY - curr.mfltPosY;
                            float dd = dx*dx + dy*dy;
                            // 相互碰撞
                            if(dd<= mfltBallDiameter2) {
                                // A jitter of under 0.00005 m each way keeps d above zero when two
                                // particles coincide, so the division below stays finite.
                                dx+= ((float) Math.random() - 0.5F)* 0.0001F;
                                dy+= ((float) Math.random() - 0.5F)* 0.0001F;
                                float d= (float) Math.sqrt(dx* dx+ dy* dy);
                                // Each particle of the pair moves half the overlap along the line
                                // between them. At d = 0.006 m, c = 0.5 × 0.002 / 0.006 ≈ 0.167,
                                // which moves each by 0.001 m and leaves them 0.008 m apart.
                                float c= 0.5F* (mfltBallDiameter - d)/ d;
                                curr.mfltPosX -= dx* c;
                                curr.mfltPosY -= dy* c;
                                ball.mfltPosX += dx* c;
                                ball.mfltPosY += dy* c;
                                blnMore = true;
                            }
                        }
                        // for loop后,处理与边界碰撞
                        curr.resolveCollisionWithBounds();
                    }
                }
            }

            public int getParticleCount() {
                return mBalls.length;
            }

            public float getPosX(int intI) {
                return mBalls[intI].mfltPosX;
            }

            public float getPosY(int i) {
                return mBalls[i].mfltPosY;
            }
        }

        /**
         * 小弹珠建立物理性质
         *
         */
        class Particle {
            /**
             * Position in meters relative to the view center, with x to the right and y upward as
             * onDraw places it.
             */
            private float mfltPosX;
            private float mfltPosY;
            private float mfltAccelX;
            private float mfltAccelY;
            /**
             * Previous position; its difference from the current position is the implicit velocity
             * of the Verlet step.
             */
            private float mfltLastPosX;
            private float mfltLastPosY;
            private float mfltOneMinusFriction;

            Particle() {
                // 摩擦系数加上随机偏差
                final float r= ((float) Math.random() - 0.5F)* 0.2F;
                // r lies in [-0.1, 0.1), so the factor that keeps velocity lies in [0.8, 1.0).
                mfltOneMinusFriction= 1.0F - mfltFriction+ r;
            }

            /**
             * Verlet step: the new position is the current one, plus the damped and time-corrected
             * previous displacement, plus the stored acceleration times dT squared. The step uses
             * the acceleration saved by the previous call and saves the new one for the next call.
             * Multiplying by 1000 and then 0.001 leaves the acceleration at minus the sensor
             * value, so sx = 9.8 gives -9.8.
             */
            public void computePhysics(float sx, float sy, float dT, float dTC) {
                // 根据物理计算
                final float fltForward= -sx* 1000.0f;
                final float fltLeftward= -sy* 1000.0f;
                final float fltAX= fltForward* 0.001f;
                final float fltAY= fltLeftward* 0.001f;

                final float fltDt2= dT* dT;
                // Example: pos 0.01, last 0.009, factor 0.9, dTC 1, acceleration -9.8 and dT 0.02
                // give 0.01 + 0.0009 - 0.00392 = 0.00698 m.
                final float fltNewPosX= mfltPosX+ mfltOneMinusFriction* dTC* (mfltPosX- mfltLastPosX)+ mfltAccelX* fltDt2;
                final float fltNewPosY= mfltPosY+ mfltOneMinusFriction* dTC* (mfltPosY- mfltLastPosY)+ mfltAccelY* fltDt2;

                mfltLastPosX= mfltPosX;
                mfltLastPosY= mfltPosY;
                mfltPosX= fltNewPosX;
                mfltPosY= fltNewPosY;
                mfltAccelX= fltAX;
                mfltAccelY= fltAY;
            }

            /**
             * Clamps each axis to the range from minus the bound to plus the bound; only the
             * current position changes, and mfltLastPosX and mfltLastPosY stay as they are.
             */
            public void resolveCollisionWithBounds() {
                final float xmax= mfltHorizontalBound;
                final float ymax= mfltVerticalBound;
                final float mfltX= mfltPosX;
                final float mfltY= mfltPosY;
                if(mfltX > xmax) {
                    mfltPosX= xmax;
                } else if(mfltX < -xmax) {
                    mfltPosX= -xmax;
                }
                if(mfltY > ymax) {
                    mfltPosY= ymax;
                } else if(mfltY < -ymax) {
                    mfltPosY= -ymax;
                }
            }
        }

        public SimulationView(Context context) {
            super(context);
            // Uses the outer activity's moSensorManager, which onCreate must set before this
            // constructor runs; on a device without an accelerometer getDefaultSensor returns null
            // and the next line throws.
            moAccelerometerSensor= moSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            mfltMaxRange= moAccelerometerSensor.getMaximumRange();

            // compute the scale factor from physical coordinates to screen coordinates
            final DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);//获取分辨率
            this.mfltXDpi= metrics.xdpi;//屏幕X轴像素密度
            this.mfltYDpi= metrics.ydpi;//屏幕Y轴像素密度
            this.mfltMetersToPixelsX= mfltXDpi/ 0.0254F;// 像素/m(英寸/0.0254m)
            this.mfltMetersToPixelsY= mfltYDpi/ 0.0254F;

            Bitmap oBitmapIcon;
            float fltRate;
            // The company-specific case uses rate 1 and its own heart image; every other ID uses
            // rate 0.5, which doubles the icon size.
            switch(cVariable.HolderSys.COMPANY_ID) {
                case cConst.COMPANY_ID_ELVAREX:
                    fltRate= 1.0F;
                    oBitmapIcon = BitmapFactory.decodeResource(getResources(), R.drawable.heart_elvarex);
                    break;
                default:
                    fltRate= 0.5f;
                    oBitmapIcon = BitmapFactory.decodeResource(getResources(), R.drawable.heart);
                    break;
            }
            // rescale the icon relative to the ball diameter
            final int rw= (int) (this.mfltMetersToPixelsX * 0.008F/fltRate+ 0.5f);
            int rh;
            switch(cVariable.HolderSys.COMPANY_ID) {
                case cConst.COMPANY_ID_ELVAREX:
                    // Height is a fixed fraction of the width, so a 101 px wide icon is 66 px
                    // high.
                    rh= (int) (rw* 0.6538);
                    break;
                default:
                    rh= (int) (this.mfltMetersToPixelsY * 0.008F/fltRate+ 0.5f);
                    break;

            }

            moBitmapIcon= Bitmap.createScaledBitmap(oBitmapIcon, rw, rh, true);
        }

        public void startSimulation() {
            /*
             * 以UI延迟获取传感器事件
             */
            moSensorManager.registerListener(this, moAccelerometerSensor, SensorManager.SENSOR_DELAY_UI);
        }

        public void stopSimulation() {
            moSensorManager.unregisterListener(this);//注销传感器事件监听器
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            // compute the origin of the screen relative to the origin of the bitmap
            // 左上位置
            mfltXOrigin = (w - moBitmapIcon.getWidth())* 0.5F;
            mfltYOrigin = (h - moBitmapIcon.getHeight())* 0.5F;
            // Half of the view's extent in meters, minus half a ball diameter. For example, 1080
            // px at 12598 px/m is 0.0857 m, which gives a bound of about 0.0389 m on each side of
            // the center.
            mfltHorizontalBound= ((w/ mfltMetersToPixelsX- mfltBallDiameter)* 0.5f);
            mfltVerticalBound= ((h/ mfltMetersToPixelsY- mfltBallDiameter)* 0.5f);
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            try {
                if(event.sensor.getType()== Sensor.TYPE_ACCELEROMETER) {
                    // Maps device axes to screen axes for the current display rotation; at
                    // ROTATION_90, for example, screen x takes minus device y. Any other value
                    // keeps the previous readings.
                    switch(moDisplay.getRotation()) {
                        case Surface.ROTATION_0://The default orientation of the device.
                            this.mfltSensorX= event.values[0];
                            this.mfltSensorY= event.values[1];
                            break;
                        case Surface.ROTATION_90:
                            this.mfltSensorX= -event.values[1];
                            this.mfltSensorY= event.values[0];
                            break;
                        case Surface.ROTATION_180:
                            this.mfltSensorX= -event.values[0];
                            this.mfltSensorY= -event.values[1];
                            break;
                        case Surface.ROTATION_270:
                            this.mfltSensorX= event.values[1];
                            this.mfltSensorY= -event.values[0];
                            break;
                    }
                    // Keeping both the sensor and CPU timestamps lets onDraw extrapolate the
                    // sensor clock to the time of drawing.
                    mlngSensorTimeStamp = event.timestamp;
                    mlngCpuTimeStamp = System.nanoTime();

                    // Motor control uses the raw, unrotated event values.
                    HandleMotorCtrl(event);
                }
            } catch(Exception e) {
                Log.e(TAG + cPblFun.GetCurrentDateTime(true), " onSensorChanged()" + e.getMessage());
                Toast.makeText(getApplicationContext(), " onSensorChanged()" + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * 马达数据处理
         *
         * @param event
         */
        private void HandleMotorCtrl(SensorEvent event) {
            try {
                // Throttle: an event within DELAY_MS_FOR_SHAKE of the last accepted one is dropped
                // entirely, and it does not reach the gravity filter either.
                if((System.currentTimeMillis()- mlngLastTime)> cConst.DELAY_MS_FOR_SHAKE) {
                    // The low-pass filter keeps 80% of the previous gravity estimate. Starting
                    // from zero, a steady 9.8 reading gives gravity 1.96 and then 3.53, so the
                    // early linear values read high: 7.84 on the first sample, then 6.27.
                    final float alpha= 0.8f;
                    marrayGravity[0]= alpha* marrayGravity[0]+ (1- alpha)* event.values[0];
                    marrayGravity[1]= alpha* marrayGravity[1]+ (1- alpha)* event.values[1];
                    marrayGravity[2]= alpha* marrayGravity[2]+ (1- alpha)* event.values[2];
                    // Remove the gravity contribution with the high-pass filter.
                    marrayLinearAcceleration[0]= event.values[0]- marrayGravity[0];
                    marrayLinearAcceleration[1]= event.values[1]- marrayGravity[1];
                    marrayLinearAcceleration[2]= event.values[2]- marrayGravity[2];

                    // Strength follows the largest absolute axis, not the length of the vector.
                    float fltMaxAcceleration = Math.abs(marrayLinearAcceleration[0]);
                    if(fltMaxAcceleration<Math.abs(marrayLinearAcceleration[1])) {
                        fltMaxAcceleration = Math.abs(marrayLinearAcceleration[1]);
                    }
                    if(fltMaxAcceleration<Math.abs(marrayLinearAcceleration[2])) {
                        fltMaxAcceleration = Math.abs(marrayLinearAcceleration[2]);
                    }

                    // GetMotorStrengthNo sorts the peak into levels 0 to 7, and the cSysFun
                    // mapping converts that level before it is cast to byte.
                    final byte byteMotorStengthNo = (byte) cSysFun.GetMotorStrengthForElvarex(GetMotorStrengthNo(fltMaxAcceleration), false);
                    Log.i(TAG, "shake/new motor strength:" + byteMotorStengthNo);
                    // Until the mode is entered, the frequency command goes out first and the
                    // strength follows after DELAY_MS_FOR_BLE_SENDING; the strength is posted on
                    // moHandlerDelayedCmd so onDestroy can drop it.
                    if(!cVariable.HolderShake.EnteredMode) {
                        BluetoothCtrl.FreqCtrl(getApplicationContext(), cVariable.gbyteFreqNoOfLine, false);
                        moHandlerDelayedCmd.postDelayed(new Runnable() {
                            public void run() {
                                BluetoothCtrl.MotorStrengthCtrl(getApplicationContext(), byteMotorStengthNo, false);
                            }
                        }, cConst.DELAY_MS_FOR_BLE_SENDING);
                    } else {
                        BluetoothCtrl.MotorStrengthCtrl(getApplicationContext(), byteMotorStengthNo, false);
                    }

                    String strMsg = "XYZ加速度("+ cPblFun.FormatFloat(marrayLinearAcceleration[0], 1)+ ","+ cPblFun.FormatFloat(marrayLinearAcceleration[1], 1)+ "," +
                            cPblFun.FormatFloat(marrayLinearAcceleration[2], 1)+ "),震动力度:"+ byteMotorStengthNo+ "档";
                    // The hint is shown by moHandlerUpdateUI's handleMessage, which writes it to
                    // mtxtHint.
                    final Message oMsg= new Message();
                    oMsg.what = MSG_WHAT_UPDATE_UI;
                    oMsg.obj = strMsg;
                    moHandlerUpdateUI.sendMessage(oMsg);

                    String strMsg2 = "LinearAcceleration of XYZ("+ cPblFun.FormatFloat(marrayLinearAcceleration[0], 1)+ ","+
                            cPblFun.FormatFloat(marrayLinearAcceleration[1], 1)+ ","+ cPblFun.FormatFloat(marrayLinearAcceleration[2], 1)+ "),Max Range:"+
                            cPblFun.FormatFloat(ShakeActivity.this.mfltMaxRange, 1)+ ",fltMaxAcceleration:"+
                            cPblFun.FormatFloat(fltMaxAcceleration, 1)+ ",Motor Strength No:"+ byteMotorStengthNo;
                    // Set only when the pass completes; an exception above keeps the old time, so
                    // the next event is tried again.
                    mlngLastTime= System.currentTimeMillis();
                }
            } catch(Exception e) {
                Log.e(TAG + cPblFun.GetCurrentDateTime(true), " HandleMotorCtrl()" + e.getMessage());
                Toast.makeText(getApplicationContext(), " HandleMotorCtrl()" + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Returns the first level whose upper threshold the value does not exceed, so the
         * thresholds must ascend. A value equal to ACCELERATION_FOR_STRENGTH_0 gives 0, a value
         * above ACCELERATION_FOR_STRENGTH_6 gives 7, and NaN fails every comparison and also gives
         * 7.
         */
        private byte GetMotorStrengthNo(float fltMaxAcceleration) {
            byte byteMotorStrengthNo;
            if((fltMaxAcceleration<= cConst.ACCELERATION_FOR_STRENGTH_0)) {
                byteMotorStrengthNo= 0;
            } else if(fltMaxAcceleration > cConst.ACCELERATION_FOR_STRENGTH_0 && fltMaxAcceleration<= cConst.ACCELERATION_FOR_STRENGTH_1) {
                byteMotorStrengthNo= 1;
            } else if(fltMaxAcceleration> cConst.ACCELERATION_FOR_STRENGTH_1 && fltMaxAcceleration<= cConst.ACCELERATION_FOR_STRENGTH_2) {
                byteMotorStrengthNo= 2;
            } else if(fltMaxAcceleration> cConst.ACCELERATION_FOR_STRENGTH_2 && fltMaxAcceleration<= cConst.ACCELERATION_FOR_STRENGTH_3) {
                byteMotorStrengthNo= 3;
            } else if(fltMaxAcceleration> cConst.ACCELERATION_FOR_STRENGTH_3 && fltMaxAcceleration<= cConst.ACCELERATION_FOR_STRENGTH_4) {
                byteMotorStrengthNo= 4;
            } else if(fltMaxAcceleration> cConst.ACCELERATION_FOR_STRENGTH_4 && fltMaxAcceleration<= cConst.ACCELERATION_FOR_STRENGTH_5) {
                byteMotorStrengthNo= 5;
            } else if(fltMaxAcceleration> cConst.ACCELERATION_FOR_STRENGTH_5 && fltMaxAcceleration<= cConst.ACCELERATION_FOR_STRENGTH_6) {
                byteMotorStrengthNo= 6;
            } else {
                byteMotorStrengthNo= 7;
            }
            return byteMotorStrengthNo;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            try {
                final ParticleSystem particleSystem= this.moParticleSystem;
                // Adds the CPU time since the last event to that event's sensor timestamp, so the
                // physics stays on the sensor clock between events: 16 ms of CPU time adds 16 000
                // 000 ns.
                final long now = mlngSensorTimeStamp+ (System.nanoTime()- mlngCpuTimeStamp);
                final float fltSensorX = this.mfltSensorX;
                final float fltSensorY = this.mfltSensorY;
                particleSystem.update(fltSensorX, fltSensorY, now);
                final float fltXC = this.mfltXOrigin;
                final float fltYC = this.mfltYOrigin;
                final float fltXS = this.mfltMetersToPixelsX;
                final float fltYS = this.mfltMetersToPixelsY;
                final Bitmap oBitmapIcon= this.moBitmapIcon;
                final int intCount= particleSystem.getParticleCount();
                for(int intI= 0; intI<intCount; intI++) {
                    final float fltX= fltXC + particleSystem.getPosX(intI)* fltXS;
                    // Y is subtracted because screen y grows downward while particle y grows
                    // upward.
                    final float fltY= fltYC - particleSystem.getPosY(intI)* fltYS;
                    canvas.drawBitmap(oBitmapIcon, fltX, fltY, null);
                }
                // Asks for the next frame, so physics and drawing run continuously while the view
                // is shown, not only when sensor events arrive.
                invalidate();
            } catch(Exception e) {
                Log.e(TAG + cPblFun.GetCurrentDateTime(true), " onDraw()" + e.getMessage());
                Toast.makeText(getApplicationContext(), " onDraw()" + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    }
}
