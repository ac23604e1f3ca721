package com.welmeTra;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.List;
import java.util.Timer;
import java.util.UUID;

/**
 * Activity that also receives sensor callbacks through SensorEventListener. Nearly all state is
 * kept in instance fields, so it lasts only as long as this Activity instance unless a field is
 * static.
 */
public class welmeTra extends Activity implements SensorEventListener
{
    // Debugging ein/ausschalten
    private static final boolean D = false;
    
    // Dateizugriff
    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;
    /**
     * Request codes for the camera capture activities. onActivityResult gets the code back
     * unchanged, so it is the only way to tell which started activity has returned.
     */
    public static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;
    public static final int CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE = 200;
    public static final int MEDIA_SELF_TEST = 3;

    private static final String TAG = "welmeTra";

    // Typen von Messages, die an den Handler gehen
    public static final int MESSAGE_STATE_CHANGE = 1;
    /**
     * These are the "what" codes of messages passed to mHandler. They must stay unique among
     * themselves, because a receiver can tell message kinds apart only by this number.
     */
    public static final int MESSAGE_READ = 2;
    public static final int MESSAGE_WRITE = 3;
    public static final int MESSAGE_DEVICE_NAME = 4;
    public static final int MESSAGE_TOAST = 5;
    public static final int MESSAGE_UNABLE = 6;
    public static final int MESSAGE_CONNECTION_LOST = 7;
    // Key für received Toast Message
    public static final String DEVICE_NAME = "device_name";
    public static final String TOAST = "toast";
    // Intent request codes
    private static final int REQUEST_CONNECT_DEVICE_SECURE = 1;
    /**
     * Request codes for the device list and Bluetooth enable activities. They come back with the
     * result and tell the returning activities apart.
     */
    private static final int REQUEST_CONNECT_DEVICE_INSECURE = 2;
    private static final int REQUEST_ENABLE_BT = 3;
    // Server UUID und UUID für die Verbindung
    private static final UUID SERVER_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /**
     * Same value as SERVER_UUID. It is the standard Bluetooth Serial Port Profile UUID, so the
     * listening side and the connecting side both expect a plain serial link. Changing only one of
     * the two would stop them from finding each other.
     */
    private static final UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    // Ergebniscodes der aufgerufenen Activities
    public static final int RESULT_DISCOVERABLE = 310;
    /**
     * Custom result codes. They are kept well away from Activity.RESULT_OK (-1) and
     * RESULT_CANCELED (0), so a returning activity can report which screen or action ended it.
     */
    public static final int RESULT_MENU_TRANSFER = 300;
    public static final int RESULT_EXPLORER = 400;
    public static final int RESULT_MENU_HELP = 500;
    public static final int IR_RESULT_DISCOVERABLE=320;
    // Transfer-/ File-/ Sensor-Parameter
    public static SharedPreferences settings;
    public static final int QM=4;
    public static String timeStamp;
    /**
     * These are static, so the values are shared by every instance of this class. They outlive a
     * recreated Activity for as long as the process lives. Each starts as an empty string, not
     * null.
     */
    public static String lastPath="";
    public static String selectedFile="";
    public static String intentFile="";
    //Name des angeschlossenen Gerätes
    private String mConnectedDeviceName;
    public BluetoothAdapter mBluetoothAdapter;
    private BluetoothDevice device;
    private BluetoothServerSocket mServerSocket;
    public BluetoothAdapter mServerAdapter;   
    private BluetoothSocket socket;
    private Intent discoverableIntent;
    public boolean verbu=false;
    private char[] Default;
    public int anzahlX = 10;
    public int anzahlY = 10;
    private byte pad,padmax;
    private int mex,menuTime;
    public int checksum;
	public int irsum;
    public int[] vbat;
    /**
     * Fixed buffers of 20 values each, so valid indices run from 0 to 19.
     */
    public float[] accLX=new float[20],accLY=new float[20];
    private int heightPixels,widthPixels;
    private float densityDpi;
    private float scale;

	// Name des lokalen Geräts
	public String mBlue;
	//Array von Button für die Tastatur
	private ImageButton[] mKey;
	//Array für Drawable für die Tastatur
	private Drawable[] dr;
	private int pressedKey;
	private int oldKey;
	public int mProgress;
	public int wProgress;
	public float fProgress;
	public int iProgress;
	public int zProgress;

	public welmeTraService mService,mBuf;
	// Key von neuer Buttonbelegung empfangen
	public boolean changed;
	public boolean loadbuff;
	// External Storage
    boolean mExternalStorageAvailable;
    boolean mExternalStorageWriteable;
	//Programm
    public int pp;
    public int xx;
	public int xMitte;
	public int yMitte;
	public int[] tx;
	public int[] ty;
	public int[] tz;
	public int[] tr;
	public int[] pg;
	public int[] weg;
	public int[] pbrr;
	public int[] pbrl;
	public int[] pbr;
	public int[] punktfarbe;
	public String[] Schiene;
	public String Fehler;
    // Experiment mit XPos-, YPos-Zeichnung
    public int dx_modus,dx_hand,Hunderter,Zehner,Einer,m,dx_mu,dx_mod,dx_z,dx_Mode,hell0,hell1,hell2,hell3;
    public int dy_modus,dy_hand,Tausender,dy_mu,dy_mod,dy_z,dy_Mode;
    public int x_o,y_o,x1,x2,x3,w2,w3;
    public int Bstart,Bend,Zstart,Zend,Bwidth,Bheight,Ccolor;
    public int berechneStart,berechneEnd,bgcolor;
    public float factor;
    public int wert;
    public int fa;
    public boolean inProgress;
	public boolean selftest;
    public boolean selftest_running;
	public boolean selftest_zeigen;
	public boolean qm_running;
	public boolean verwerfen;
	public String selftest_Name,newN,newPath;
	public String ErrorString;
	// Kreis
	public float xd,yd;
	public int mid;
	public int[] einblend;
	/**
	 * This field is final, so it must be assigned exactly once while the object is being
	 * constructed. It cannot be replaced later.
	 */
	final Context context;
	
	public int x_small,y_small,xd_small,small,small_wert;
    public float yd_small;
    public Rect r_small,er_small,rs_small;
    public boolean blend_small;
    public long einblendzeit;
    
    // Laserscanner
	public boolean showProgress,cancelProgress;
	public boolean gelb,mHand,mNull;
    public int st_run;
    public int Cpos,cn,cposx,cposy,Cpos_alt;
    public byte by;
    public float cposX[],cposY[];
    public int cpx[],cpy[];
    public Bitmap[] mod,modus,mu;
    public int jpXalt,jpYalt,jpXist,jpYist,jpP,repeat,prepeat,repeat_fast;
	public int holTimer;
	public Timer t;
	public boolean roteTastatur,mCutter,laden;
	public int hol_20_neu;
    public byte mi_mod_alt, mi_prog_alt;
	// Bewegungssensor
	public float accx,accy,accz;
	public float accX=0.0F,accY=0.0F,accZ=0.0F;
	public float vaccX,vaccY,vaccZ;
	private float laccX,laccY,laccZ;
	private float accXMax=0.0F,accYMax=0.0F;
	public int zaccX=0,zaccY=0,zaccXalt=0,zaccYalt=0;
	public float vibrateThreshold=10.0F;
	public boolean waage=false;
    private long shiftTime,longTime;
	public double[] sinus,cosinus;
	    
		public boolean mJoint,showF;
		public boolean mCladding;
	    
		// 3D-Zeichnung
	    public int z_Ri,z_X,z_Y,z_Z,z_R,z_Ri_alt;
	    private AlertDialog aD;
	    public double winkel;
	    public boolean winkel_stellen;
	    public double kreis;
	    public boolean kreis_stellen;
	    // Edit-Dialog für Zahleneingabe
		public EditText userInput;
		// Vibration bei Erkennung eines Touches
	    public Vibrator v;
	    public float f;
	    // Laser / Pattern erkannt
	    boolean Laser_OK[];
	    public boolean showLaser,showLaser_alt,showWifi,saveWifi,showIR,saveIR;
    // Bitmap und Canvas für Bildschirmdarstellung
		public Bitmap bmp,bmp_X,bmp_Y,bmp_J,bmp_x,bmp_i,bmp_ir,bmp_irb,bmp_p,bmp_t,normal,wire,wire1,rotation,big_cross,j_cross,p,r,palette256;
		public Canvas c,c_x,jpC,c_i,c_g,c_z,c_l,c_b,c_p;
		public Canvas c_t,c_s;
		// Parameter für Lasersteuerung	    
	    public boolean toffen;

    public Bitmap[] vor;
	public Bitmap[] z;

	public byte mStep;
	public Paint paint,irpaint,xpaint,lpaint,gpaint;
	public Path PA;
	// Programm Parameter
	public float mm,y_offset,x_offset,x,y;
    public boolean x_fertig;
    public int sType,sSize,d;
    public float sFaktor,yFaktor;
    public Bitmap fari_vor,fari_rueck,hand,handg,ir_b,ir_bmp,wifi_b,wifi_bmp;
    public SurfaceHolder mHolder;
	public Bitmap[] Mode;
	public Bitmap[] lok;
	public Bitmap[] rlok;
	public Bitmap wifi_bm,ir_bm;
	public Drawable displayx;
	public Drawable progress;
	public Resources res;
	public ProgressDialog mProgressDialog;
	TextView text;
	
    public long wifi_time;
    public long wifi_time_alt;
	public boolean server_active,pc_ready,socket_active,socket_created;
	public int pc_count,pc_binlen,pc_b_count;
	public byte pc_bin[];
	public String pc_error;
	public boolean ir_server_active,ir_socket_active,ir_socket_created;
	public byte ir_buffer[];
	public int[] t_buffer;
	public int tmax,tmin,ttot,tpos,tzx,tzy,ta,mposx,mposy,tpx,tpy;
	public int[] tmaxd;
	public float tposx,tposy;
	public boolean slow;
	public String irLin;
	public int ir_offset,ir_len,ir_err,ir_frames,ir_frames_alt,ir_testcount;
	public int[][] irPin,irPout;
	/**
	 * Sized 257, one more than 256. Valid indices run from 0 to 256, and every entry starts at 0.
	 */
	public int[] Palette1=new int[257];
	public OutputStream iroutputStream;
	public InputStream irinputStream;
	private BluetoothSocket irSocket;
	public int ir_timeout;
	public boolean wifi_zoom;
	public int bmp_offset;
	public byte wifi_buffer[];
	public int zoom_count;
	public int wifi_frames,frames_alt,lenb;
	public int wifi_len,wifi_err;
	public String wifiLin;
	public String Xt,Yt,Zt,Rt;
	public int testcount,wifi_offset,wifi_timeout;
	public long[] wifi_time_buf;
	public InputStream inputStream;
	public Socket wifiSocket;
	public BufferedReader bufferedReader;
	public OutputStream outputStream;
	public String host,swf;
	public int port;
	byte wifi_out[];
	public byte[] content;
	public BufferedReader irbufferedReader;
	private DataOutputStream pcOutStream;
	private DataInputStream pcInStream;
	public Class<ExplorerActivity> mExplorer;
	public Class<DialogTransferActivity> mTransfer;
	private ActivityManager activityManager;
	private Drawable taste_joint,taste_joint_off,taste_cutter,taste_cutter_off,taste_cladding,taste_cladding_off,taste_cursor_hoch,taste_cursor_tief,taste_cursor_links,taste_cursor_rechts,taste_cursor_hoch_pressed,taste_cursor_tief_pressed,taste_cursor_links_pressed,taste_cursor_rechts_pressed,taste_empty,taste_mm,taste_new,taste_pressed;
	private Drawable taste_joint_center,taste_plus3,taste_minus3,taste_minus3_pressed,taste_plus3_pressed,taste_joint_neu,taste_joint_neu_pressed,taste_joint_pressed,taste_cutter_pressed,taste_new_pressed,taste_cladding_pressed,taste_joint_center_pressed;
	private Drawable taste_start_pressed,taste_step,taste_start;
	private Drawable hg,ho,hr,rb,rgr,rr;
	public Bitmap bm_wasserwaage,bm_blase_hor,bm_winkel,bm_durchmesser,bm_cross,bm_striche,bm_blase,bm_rille,bm_rille_f,bm_vignol,bm_vignol_f,bm_bat1,bm_bat0,bm_haken,bm_display,bm_displayx,bm_displayl,bm_display0,bm_display1,bm_w0,bm_w1,bm_displayw;
	public Bitmap bm_display2,bm_displayi;
	// Displays
	public Bitmap cmslage0,cmslage1,cmslage2,brenner,brenner0;
	// Fotokamera
	public Camera mCamera;
	public Camera.Parameters parameters;
	public Uri 		fileUri;
	public int currentVideoSize,currentPictureSize,TimerCount,minExposure,maxExposure,Exposure;
	public float ExposureStep;
	public String[] supportedColorEffects,supportedWhiteBalances,supportedPictureSizes,supportedVideoSizes,supportedPreviewSizes,supportedFlashModes, supportedFocusModes,supportedIsoModes;
	public String[] isoModes;
	public Integer[] supportedPreviewFormats;
	public List<String>	colorEffects,whiteBalances,FlashModes,FocusModes;
	public List<Integer> previewFormats;
	public List<Camera.Size> PreviewSizes,PictureSizes,VideoSizes;
	public List<Camera.Area> cAreas;
	public boolean SaveFrame,SaveIR;
	public int AccelerometerX,AccelerometerY;
	public int currentColorEffect,currentWhiteBalance,currentPreviewFormat,currentZoom,currentFlashMode,currentIsoMode,currentPreviewSize,currentFocusMode;
	public int PreviewFormat;
	public boolean isZoomIn;
	public String FocusMode, FlashMode,iso;
	public int FocusDistance;

	// Controller
	public int DisplayLayout;
	public Bitmap bmp_g;
	public Bitmap bmp_z,bmp_b,bmp_l,bmp_s;
	public int PictureWidth;
	public int PictureHeight,VideoWidth,VideoHeight,frameSize,FrameWidth,FrameHeight;
			  
	public int PicturePreviewWidth,PicturePreviewHeight,VideoPreviewWidth,VideoPreviewHeight,calcWidth,calcHeight,rgb_size;
	public int outWidth,outHeight,PreviewWidth,PreviewHeight;
	public Rect Frect;
	public Bitmap frame_bmp;
	public Bitmap resizedBitmap;
	public int[] frame_buffer;
    public int [] mem_frame_buffer;
	public int[] focusInfo;
	public int[] fps;
	public int[][] diff;
	int LaserPixel[][];
	public int [][]rgx;
	public float[] focusDistances;
	public int i,n,maxr,minr,maxb,maxg,ralt,w1,rt,gn,bl,rg,hellr,hellb,hellg,wr,wb,wd,wg,d0,d1,d2;
	//xstart/xend:Bereich in dem gesucht werden soll
	public int xstart,xend,dots;
	int [][]max;
	int [][]min;
	int [][]maxR;
	int [][]minR;
	/**
	 * This identifier contains a non-ASCII letter. Java accepts it, but the source file must be
	 * read with the same encoding it was saved in, or the name no longer matches its uses.
	 */
	int [][]grünwert;
	int [][]blauwert;
	int Rotwerte;
	int [][]maxrot;
	int [][]maxpos;
	public int pixel,ralt2;
	int [] delta_pos;
	int [] gut_pos;
	public int ja,jb,jc,jd,je,jf,jg,jh,ji,jj,jk,jl,jm;
	//Button program, display
	public Drawable display;
	public Drawable display0;
	public Drawable display1;
	public Drawable display2;
	public ImageView Display,DisplayX,DisplayL,Progress;
	public ProgressBar bar;
	public Rect SurfaceRect;
	public FrameLayout Preview;
	public int frame,lostFrame;
	public boolean frame_calc;
	public Drawable Tastatur_normal,Tastatur_rot;
	public RelativeLayout Tastatur;

	public CameraPreview mPreview;
	public FrameLayout vPreview;
    public int Display_Rotation;
	public boolean mbar,tbar,zbar;
		public String CacheDir;
    public Camera.PreviewCallback previewCallback;
    public Camera.AutoFocusCallback autofocusCallback;
	private SensorManager sensorManager;
	private Sensor accelerometer;
	private PowerManager.WakeLock wakeLock;
	private PowerManager powerManager;

	//Maximum range of the video for preview in the UI
	public Camera.Size preview_size;
	float[] matrix_blur;
	float[] matrix_sharpen;
	
	// QM Schiene
	public int[] lauf;
  
	/**
	 * This only silences the lint warning about a Handler that can hold a reference to its
	 * enclosing Activity. It has no effect at run time. The field is final, so it must be assigned
	 * once during construction.
	 */
	@SuppressLint("HandlerLeak")
	private final Handler mHandler;
}
