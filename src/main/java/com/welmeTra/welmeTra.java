package com.welmeTra;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.YuvImage;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicConvolve3x3;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * Activity that also receives sensor callbacks through SensorEventListener. Nearly all state is
 * kept in instance fields, so it lasts only as long as this Activity instance unless a field is
 * static.
 * <p>
 * Main activity. It owns the wake lock, the sensor and vibrator handles, the shared settings,
 * every key and display bitmap, and one UI timer that drives polling, key repeat, redraws and the
 * progress animation every 16 ms.
 * <p>
 * Draws the recorded points and a cursor onto c_g, and reads and writes point and joint data in
 * the byte array mBuf.buffer.
 * <p>
 * Activity that draws a 12-key on-screen keypad from a key mask, one bit per key with key t at bit
 * 1 << t, and receives sensor events.
 * <p>
 * This activity turns bit-coded key presses into changes of the buffer in mBuf and sends them on
 * through mBuf.
 */
@SuppressWarnings("deprecation")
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
    // Request-Codes der aufgerufenen Activities
    public static final int REQUEST_DISCOVERABLE = 310;
    public static final int REQUEST_MENU_TRANSFER = 300;
    public static final int REQUEST_EXPLORER = 400;
    public static final int REQUEST_MENU_HELP = 500;
    public static final int REQUEST_ENABLE_BT_IR=320;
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
    // Batteriezustand der Roboter
    public int[] vbat;
    /**
     * Each array holds 20 recent samples per axis. The level view sums all of them, so every slot
     * counts even before it has been filled.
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
	/**
	 * Images come in groups of 12, one per key, each followed by its pressed group 12 entries
	 * later. For example, dr[53] and dr[65], or dr[30] and dr[42].
	 */
	private Drawable[] dr;
	private int pressedKey;
	private int oldKey;
	public int mProgress;
	public int wProgress;
	public float fProgress;
	public int iProgress;
	public int zProgress;

	// mBuf: ref. to the shared data
	// mBuf: Service Bufferdaten
	// Member object for the services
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
	// Farben
	public int[] punktfarbe;
	public String[] Schiene;
	public String Fehler;
    // Experiment mit XPos-, YPos-Zeichnung
    public int dx_modus,dx_hand,Hunderter,Zehner,Einer,m,dx_mu,dx_mod,dx_z,dx_Mode,hell0,hell1,hell2,hell3;
    public int dy_modus,dy_hand,Tausender,dy_mu,dy_mod,dy_z,dy_Mode;
    public int x_o,y_o,x1,x2,x3,w2,w3;
    // Ccolor: Cursor-Farbe
    // Zstart: Bereich voller Helligkeit von x...
    // Zend: ... bis
    // Bstart: Brennpunkt horizontal von  x...
    // Bend: ... bis
    public int Bstart,Bend,Zstart,Zend,Bwidth,Bheight,Ccolor;
    // bgcolor: Hintergrundfarbe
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
	// selftest_Name: Programmname
	public String selftest_Name,newN,newPath;
	public String ErrorString;
	// Kreis
	public float xd,yd;
	public int mid;
	// Werte beim Einblenden der Prog-Ext.
	public int[] einblend;
	/**
	 * This field is final, so it must be assigned exactly once while the object is being
	 * constructed. It cannot be replaced later.
	 */
	final Context context;
	
	// small: Blend Groesse
	// small_wert: Index
	public int x_small,y_small,xd_small,small,small_wert;
    public float yd_small;
    // r_small: Ziel Bildschirm
    // rs_small: Ausschnitt
    public Rect r_small,er_small,rs_small;
    // Einblenden Blend Groesse
    public boolean blend_small;
    public long einblendzeit;
    
    // Laserscanner
	public boolean showProgress,cancelProgress;
	public boolean gelb,mHand,mNull;
    public int st_run;
    /**
     * Cpos indexes CAdr and stays within 0..17.
     */
    // Cpos: Cursor-Position
    public int Cpos,cn,cposx,cposy,Cpos_alt;
    public byte by;
    // cposX: x-Positionen Cursor
    // cposY: y-Positionen Cursor
    public float cposX[],cposY[];
    public int cpx[],cpy[];
    public Bitmap[] mod,modus,mu;
    // jpP: alter  Punkt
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
	    //winkel bzw durchmesserposition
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

	/**
	 * The step key only ever sets this to 0 or 1.
	 */
	public byte mStep;
	public Paint paint,irpaint,xpaint,lpaint,gpaint;
	public Path PA;
	// Programm Parameter
	public float mm,y_offset,x_offset,x,y;
    public boolean x_fertig;
    public int sType,sSize,d;
    // sFaktor: counts to mm
    // yFaktor: counts to mm, y axis
    // sFaktor: Faktor für die mm-Anzeige (x, z)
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
	// Palette für Falschfarben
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
	// bm_bat0: Batterie
	// bm_bat1: Batterie-Anzeige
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
	// frameSize: Beginn der U/V-Daten im Frame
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
	// absolute min und max mit pos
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
	// Laufwerte der Roboter
	public int[] lauf;
  
	/**
	 * This only silences the lint warning about a Handler that can hold a reference to its
	 * enclosing Activity. It has no effect at run time. The field is final, so it must be assigned
	 * once during construction.
	 */
	@SuppressLint("HandlerLeak")
	private final Handler mHandler;

	public welmeTra() {
		context = this;
		// Meldungen des welmeTraService (what = MESSAGE_*), arg1 bei MESSAGE_STATE_CHANGE:
		// 0 keine Verbindung, 1 bereit, 2 verbindet, 3 verbunden
		mHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MESSAGE_STATE_CHANGE:
					switch (msg.arg1) {
					case 3:
						setStatus(getString(R.string.title_connected_to) + " " + mConnectedDeviceName);
						Toast.makeText(getApplicationContext(), getString(R.string.title_connected_to) + " " + mConnectedDeviceName, Toast.LENGTH_SHORT).show();
						zbar = false;
						menuRefresh();
						break;
					case 2:
						setStatus(R.string.title_connecting);
						break;
					case 1:
					case 0:
						setStatus(R.string.title_not_connected);
						zbar = false;
						menuRefresh();
						break;
					}
					break;
				case MESSAGE_DEVICE_NAME:
					mConnectedDeviceName = msg.getData().getString(DEVICE_NAME);
					break;
				case MESSAGE_TOAST:
					Toast.makeText(getApplicationContext(), msg.getData().getString(TOAST), Toast.LENGTH_SHORT).show();
					break;
				case MESSAGE_UNABLE:
					Toast.makeText(getApplicationContext(), getString(R.string.title_unable), Toast.LENGTH_SHORT).show();
					zbar = false;
					break;
				case MESSAGE_CONNECTION_LOST:
					Toast.makeText(getApplicationContext(), getString(R.string.title_lost), Toast.LENGTH_SHORT).show();
					zbar = false;
					menuRefresh();
					break;
				}
			}
		};
		scale = 1f;
		// Arrays in der Groesse, die ihr hoechster Index braucht
		mKey = new ImageButton[12];
		dr = new Drawable[96];
		lok = new Bitmap[7];
		rlok = new Bitmap[7];
		z = new Bitmap[20];
		Mode = new Bitmap[4];
		mod = new Bitmap[4];
		modus = new Bitmap[5];
		mu = new Bitmap[5];
		vor = new Bitmap[4];
		sinus = new double[91];
		cosinus = new double[91];
		tx = new int[21];
		ty = new int[21];
		tz = new int[21];
		tr = new int[21];
		pg = new int[21];
		weg = new int[21];
		pbr = new int[21];
		pbrl = new int[21];
		pbrr = new int[21];
		Schiene = new String[30];
		lauf = new int[21];
		vbat = new int[21];
		irPin = new int[96][72];
		irPout = new int[288][216];
		tmaxd = new int[8];
		ir_buffer = new byte[1544];
		wifi_buffer = new byte[65536];	// ein JPEG-Bild < 50000 Bytes + Kopf
		// Programmansicht: Nullpunkt in der Mitte des 660x500-Bildes
		xMitte = 330;
		yMitte = 250;
		// Felder 0..17 der Anzeige 0 (660x500), linke obere Ecke der Ziffern (je 32x34), die
		// Zusatzzeile steht 27 px darueber. Drei Zeilen (y 222, 326, 404) zwischen Fari (264,180),
		// cmslage (33,262), Brenner/Draht (x 436), Drehung (264,407) und Einblendung (436,364).
		// 10 (vier Ziffern), 16 und 17 haben keine Zusatzzeile; 14/15 zeigen das Vorzeichen bei y,
		// den Betrag darunter bei y 440.
		cposX = new float[] {8, 80, 152, 368, 8, 80, 152, 224, 296, 368, 224, 8, 72, 136, 212, 280, 200, 336};
		cposY = new float[] {222, 222, 222, 222, 326, 326, 326, 326, 326, 326, 222, 404, 404, 404, 384, 384, 404, 404};
		// Trefferflaechen (Timer: ab cpx+32/cpy+24, 80x80, Feld 10 180x80) ueber Zusatzzeile und
		// Ziffern, bei 14/15 ueber dem Betrag
		cpx = new int[18];
		cpy = new int[18];
		for (int n = 0; n <= 17; n++) {
			cpx[n] = (int) cposX[n] - 40;
			cpy[n] = (int) cposY[n] - 68;
		}
		cpx[10] = (int) cposX[10] - 58;
		cpx[14] = (int) cposX[14] - 44;
		cpy[14] = 416;
		cpx[15] = (int) cposX[15] - 44;
		cpy[15] = 416;
		// Einblendstufen (je 50 ms) von der Ruhegroesse 144 bis 550
		einblend = new int[] {144, 160, 184, 216, 256, 304, 360, 424, 490, 550};
		small = 144;
		rs_small = new Rect(0, 0, 660, 500);
		// Farben der Programme 0..20
		punktfarbe = new int[] {0xFFFF0000, 0xFF00A000, 0xFF0000FF, 0xFFFF8000, 0xFF8000FF, 0xFF00A0A0, 0xFFC000C0,
				0xFF808000, 0xFF0080FF, 0xFFFF0080, 0xFF008040, 0xFF804000, 0xFF4040C0, 0xFFC04040,
				0xFF40A040, 0xFFA0A000, 0xFF006080, 0xFF800040, 0xFF6000C0, 0xFF00C080, 0xFF808080};
		selftest_Name = "";
		Rotwerte = 8;	// maxrot_maxpos braucht mindestens 4
		// Laser: ein Bild nach dem anderen, die Geometrie setzt getCameraInstance
		previewCallback = new Camera.PreviewCallback() {
			public void onPreviewFrame(byte[] data, Camera camera) {
				if (!showLaser || frame_calc) return;
				frame_calc = true;
				frame++;
				frame_buffer = decodeYUV(data);
				calcFrame();
			}
		};
	}

	/**
	 * Setup order matters. Window features go before setContentView, the drawables go before the
	 * views that use them, and the timer goes before the first setDisplay. mKey backgrounds are
	 * assigned only after dr is fully filled.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		adjustFontScale();
		// Android only accepts requestWindowFeature before setContentView, so this must stay above
		// it.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS); // Show the initialization progress.
		setProgressBarIndeterminateVisibility(false);
		setContentView(R.layout.main);
		text = (TextView) findViewById(R.id.textView1);
		bar = (ProgressBar) findViewById(R.id.progressBar);
		activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		if (sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null) {
			accelerometer = sensorManager
					.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			// The shake threshold is a quarter of the sensor's full range. For example, a 39.2
			// m/s² range gives 9.8. Without an accelerometer the field keeps its default of 10.
			vibrateThreshold = accelerometer.getMaximumRange() / 4;
		}
		v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,"welmeTra");
		// A partial wake lock keeps the CPU running with the screen off. It is acquired only when
		// not already held, so repeated calls never stack holds.
		if (wakeLock.isHeld() == false) {
			wakeLock.acquire();
		}
		// Get a reference to the persistent settings
		settings = getSharedPreferences("com.welmeTra", Activity.MODE_PRIVATE);
		// The cache path is written to the settings first and then read back into CacheDir. The
		// "/" default is used only if that commit left no value.
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("CacheDir", getCacheDir().toString());
		editor.commit();
		CacheDir = settings.getString("CacheDir", "/");
		File filesSR = new File(
				Environment.getExternalStorageDirectory().getPath() + "/welmeTra");
		if (filesSR.isDirectory() == false) {
			filesSR.mkdirs();
		}
		File filesSW = new File(
				Environment.getExternalStorageDirectory().getPath()	+ "/welmeTra/Workspace");
		if (filesSW.isDirectory() == false) {
			filesSW.mkdirs();
		}
		File filesDR = new File(CacheDir + "/Recycled");
		if (filesDR.isDirectory() == false) {
			filesDR.mkdirs();
		}
		// This is checked again after mkdirs, so the toast appears only when the folder still
		// could not be created.
		if (filesDR.isDirectory() == false) {
			Toast.makeText(getBaseContext(), getString(R.string.no_DR_folder),Toast.LENGTH_SHORT).show();
		}
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		/* &&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&& Bluetooth &&&&&&&&&&&&&&&&&&&&&&&&&&&&&& */

		// Get local Bluetooth adapter
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		// If the adapter is null, then Bluetooth is not supported
		if (mBluetoothAdapter == null) {
			Toast.makeText(this, getString(R.string.no_bluetooth), Toast.LENGTH_LONG).show();
		}
		// An existing service object is reused. A new welmeTraService is created only when
		// mService is null.
		if (mService != null) {
			mBuf = mService;
		} else {
			mBuf = new welmeTraService(this, null);
		}
		res = getResources();
		taste_pressed = res.getDrawable(R.drawable.taste_pressed);
		hg = res.getDrawable(R.drawable.hg);
		ho = res.getDrawable(R.drawable.ho);
		hr = res.getDrawable(R.drawable.hr);
		rb = res.getDrawable(R.drawable.rb);
		rr = res.getDrawable(R.drawable.rr);
		rgr = res.getDrawable(R.drawable.rgr);
		taste_empty = t_normal(4, res.getDrawable(R.drawable.taste_empty));
		taste_joint = t_normal(4, res.getDrawable(R.drawable.taste_joint));
		taste_joint_off = t_normal(4,res.getDrawable(R.drawable.taste_joint_off));
		taste_joint_pressed = t_pressed(taste_joint);

		taste_joint_neu = t_normal(1,res.getDrawable(R.drawable.taste_joint_neu));
		taste_joint_neu_pressed = t_pressed(taste_joint_neu);
		taste_joint_center = t_normal(0,res.getDrawable(R.drawable.taste_joint_center));
		taste_joint_center_pressed = t_pressed(taste_joint_center);

		taste_new = t_normal(3, res.getDrawable(R.drawable.taste_new));
		taste_new_pressed = t_pressed(taste_new);

		taste_cutter = t_normal(4, res.getDrawable(R.drawable.taste_cutter));
		taste_cutter_off = t_normal(4,	res.getDrawable(R.drawable.taste_cutter_off));
		taste_cutter_pressed = t_pressed(taste_cutter);

		taste_cladding = t_normal(4, res.getDrawable(R.drawable.taste_cladding));
		taste_cladding_off = t_normal(4,res.getDrawable(R.drawable.taste_cladding_off));
		taste_cladding_pressed = t_pressed(taste_cladding);

		taste_start = t_normal(2, res.getDrawable(R.drawable.taste_start));
		taste_start_pressed = t_pressed(taste_start);
		
		taste_step = t_normal(1, res.getDrawable(R.drawable.taste_step));
		
		taste_mm = t_normal(1,res.getDrawable(R.drawable.taste_mm));
		
		taste_cursor_links = t_normal(4,res.getDrawable(R.drawable.taste_cursor_links));
		taste_cursor_links_pressed = t_pressed(taste_cursor_links);

		taste_cursor_rechts = t_normal(4,res.getDrawable(R.drawable.taste_cursor_rechts));
		taste_cursor_rechts_pressed = t_pressed(taste_cursor_rechts);

		taste_cursor_hoch = t_normal(4,res.getDrawable(R.drawable.taste_cursor_hoch));
		taste_cursor_hoch_pressed = t_pressed(taste_cursor_hoch);

		taste_cursor_tief = t_normal(4,res.getDrawable(R.drawable.taste_cursor_tief));
		taste_cursor_tief_pressed = t_pressed(taste_cursor_tief);

		taste_minus3 = t_normal(4, res.getDrawable(R.drawable.taste_minus3));
		taste_minus3_pressed = t_pressed(taste_minus3);
		taste_plus3 = t_normal(4, res.getDrawable(R.drawable.taste_plus3));
		taste_plus3_pressed = t_pressed(taste_plus3);

		// dr holds four groups of 24 key images. In each group, slots 0–11 are the normal keys and
		// slots 12–23 are the pressed ones, so index n+12 is the pressed form of n.
		dr[0] = t_normal(0, res.getDrawable(R.drawable.taste_minus));
		dr[1] = t_normal(0, res.getDrawable(R.drawable.taste_plus));
		dr[2] = t_normal(1, res.getDrawable(R.drawable.taste_vor));
		dr[3] = t_normal(1, res.getDrawable(R.drawable.taste_hoch));
		dr[4] = t_normal(2, res.getDrawable(R.drawable.taste_eins));
		dr[5] = t_normal(1, res.getDrawable(R.drawable.taste_links));
		dr[6] = t_normal(3, res.getDrawable(R.drawable.taste_hand));
		dr[7] = t_normal(1, res.getDrawable(R.drawable.taste_rechts));
		dr[8] = t_normal(2, res.getDrawable(R.drawable.taste_null));
		dr[9] = t_normal(2, res.getDrawable(R.drawable.taste_brenner));
		dr[10] = t_normal(1, res.getDrawable(R.drawable.taste_rueck));
		dr[11] = t_normal(1, res.getDrawable(R.drawable.taste_tief));
		dr[12] = t_pressed(dr[0]);
		dr[13] = t_pressed(dr[1]);
		dr[14] = t_pressed(dr[2]);
		dr[15] = t_pressed(dr[3]);
		dr[16] = t_pressed(dr[4]);
		dr[17] = t_pressed(dr[5]);
		dr[18] = t_pressed(dr[6]);
		dr[19] = t_pressed(dr[7]);
		// The pressed slot for the zero key (20, 44, 68, 92) is not derived by t_pressed. It is
		// loaded from its own taste_null_pressed resource.
		dr[20] = t_normal(3, res.getDrawable(R.drawable.taste_null_pressed));
		dr[21] = t_pressed(dr[9]);
		dr[22] = t_pressed(dr[10]);
		dr[23] = t_pressed(dr[11]);
		dr[24] = t_normal(3, res.getDrawable(R.drawable.taste_minus2));
		dr[25] = t_normal(3, res.getDrawable(R.drawable.taste_plus2));
		dr[26] = t_normal(0, res.getDrawable(R.drawable.taste_vor2));
		dr[27] = t_normal(3, res.getDrawable(R.drawable.taste_hoch2));
		dr[28] = t_normal(0, res.getDrawable(R.drawable.taste_eins2));
		dr[29] = t_normal(1, res.getDrawable(R.drawable.taste_links2));
		dr[30] = t_normal(1, res.getDrawable(R.drawable.taste_hand2));
		dr[31] = t_normal(1, res.getDrawable(R.drawable.taste_rechts2));
		dr[32] = t_normal(2, res.getDrawable(R.drawable.taste_null));
		dr[33] = t_normal(1, res.getDrawable(R.drawable.taste_brenner22));
		dr[34] = t_normal(0, res.getDrawable(R.drawable.taste_rueck2));
		dr[35] = t_normal(1, res.getDrawable(R.drawable.taste_tief2));
		dr[36] = t_pressed(dr[24]);
		dr[37] = t_pressed(dr[25]);
		dr[38] = t_pressed(dr[26]);
		dr[39] = t_pressed(dr[27]);
		dr[40] = t_pressed(dr[28]);
		dr[41] = t_pressed(dr[29]);
		dr[42] = t_pressed(dr[30]);
		dr[43] = t_pressed(dr[31]);
		dr[44] = t_normal(3, res.getDrawable(R.drawable.taste_null_pressed));
		dr[45] = t_pressed(dr[33]);
		dr[46] = t_pressed(dr[34]);
		dr[47] = t_pressed(dr[35]);
		dr[48] = t_normal(0, res.getDrawable(R.drawable.taste_minus));
		dr[49] = t_normal(0, res.getDrawable(R.drawable.taste_plus));
		dr[50] = t_normal(4, res.getDrawable(R.drawable.taste_vorh));
		dr[51] = t_normal(4, res.getDrawable(R.drawable.taste_hochh));
		dr[52] = t_normal(4, res.getDrawable(R.drawable.taste_einsh));
		dr[53] = t_normal(4, res.getDrawable(R.drawable.taste_cursor_links));
		dr[54] = t_normal(3, res.getDrawable(R.drawable.taste_hand_off));
		dr[55] = t_normal(4, res.getDrawable(R.drawable.taste_cursor_rechts));
		dr[56] = t_normal(2, res.getDrawable(R.drawable.taste_null));
		dr[57] = t_normal(3, res.getDrawable(R.drawable.taste_brenner));
		dr[58] = t_normal(4, res.getDrawable(R.drawable.taste_rueckh));
		dr[59] = t_normal(4, res.getDrawable(R.drawable.taste_tiefh));
		dr[60] = t_pressed(dr[48]);
		dr[61] = t_pressed(dr[49]);
		dr[62] = t_pressed(dr[50]);
		dr[63] = t_pressed(dr[51]);
		dr[64] = t_pressed(dr[52]);
		dr[65] = t_pressed(dr[53]);
		dr[66] = t_pressed(dr[54]);
		dr[67] = t_pressed(dr[55]);
		dr[68] = t_normal(3, res.getDrawable(R.drawable.taste_null_pressed));
		dr[69] = t_pressed(dr[57]);
		dr[70] = t_pressed(dr[58]);
		dr[71] = t_pressed(dr[59]);
		dr[72] = t_normal(0, res.getDrawable(R.drawable.taste_minush2));
		dr[73] = t_normal(4, res.getDrawable(R.drawable.taste_rechtsh2));
		dr[74] = t_normal(4, res.getDrawable(R.drawable.taste_hochh2));
		dr[75] = t_normal(4, res.getDrawable(R.drawable.taste_tiefh2));
		dr[76] = t_normal(0, res.getDrawable(R.drawable.taste_einsh2));
		dr[77] = t_normal(0, res.getDrawable(R.drawable.taste_handh2));
		dr[78] = t_normal(4, res.getDrawable(R.drawable.taste_off));
		dr[79] = t_normal(0, res.getDrawable(R.drawable.taste_plush2));
		dr[80] = t_normal(2, res.getDrawable(R.drawable.taste_null));
		dr[81] = t_normal(0, res.getDrawable(R.drawable.taste_brenner2));
		dr[82] = t_normal(4, res.getDrawable(R.drawable.taste_rueckh2));
		dr[83] = t_normal(4, res.getDrawable(R.drawable.taste_vorh2));
		dr[84] = t_pressed(dr[72]);
		dr[85] = t_pressed(dr[73]);
		dr[86] = t_pressed(dr[74]);
		dr[87] = t_pressed(dr[75]);
		dr[88] = t_pressed(dr[76]);
		dr[89] = t_pressed(dr[77]);
		dr[90] = t_pressed(dr[78]);
		dr[91] = t_pressed(dr[79]);
		dr[92] = t_normal(3, res.getDrawable(R.drawable.taste_null_pressed));
		dr[93] = t_pressed(dr[81]);
		dr[94] = t_pressed(dr[82]);
		dr[95] = t_pressed(dr[83]);

		// lok[0] is used only as the static Progress background. The animation reads lok[1..6] and
		// rlok[1..6], so rlok[0] is never filled.
		lok[0] = ((BitmapDrawable) res.getDrawable(R.drawable.lok0)).getBitmap();
		lok[1] = ((BitmapDrawable) res.getDrawable(R.drawable.lok1)).getBitmap();
		lok[2] = ((BitmapDrawable) res.getDrawable(R.drawable.lok2)).getBitmap();
		lok[3] = ((BitmapDrawable) res.getDrawable(R.drawable.lok3)).getBitmap();
		lok[4] = ((BitmapDrawable) res.getDrawable(R.drawable.lok4)).getBitmap();
		lok[5] = ((BitmapDrawable) res.getDrawable(R.drawable.lok5)).getBitmap();
		lok[6] = ((BitmapDrawable) res.getDrawable(R.drawable.lok6)).getBitmap();
		rlok[1] = ((BitmapDrawable) res.getDrawable(R.drawable.rlok1)).getBitmap();
		rlok[2] = ((BitmapDrawable) res.getDrawable(R.drawable.rlok2)).getBitmap();
		rlok[3] = ((BitmapDrawable) res.getDrawable(R.drawable.rlok3)).getBitmap();
		rlok[4] = ((BitmapDrawable) res.getDrawable(R.drawable.rlok4)).getBitmap();
		rlok[5] = ((BitmapDrawable) res.getDrawable(R.drawable.rlok5)).getBitmap();
		rlok[6] = ((BitmapDrawable) res.getDrawable(R.drawable.rlok6)).getBitmap();

		bm_cross = ((BitmapDrawable) res.getDrawable(R.drawable.cross)).getBitmap();
		bm_cross = resizeBitmap(bm_cross, 32, 32);
		bm_haken = ((BitmapDrawable) res.getDrawable(R.drawable.ic_back_to_main)).getBitmap();
		bm_haken = resizeBitmap(bm_haken, 64, 64);
		big_cross = ((BitmapDrawable) res.getDrawable(R.drawable.big_cross)).getBitmap();
		big_cross = resizeBitmap(big_cross, 32, 32);
		j_cross = ((BitmapDrawable) res.getDrawable(R.drawable.j_cross)).getBitmap();
		j_cross = resizeBitmap(j_cross, 32, 32);
		bm_winkel = ((BitmapDrawable) res.getDrawable(R.drawable.winkel)).getBitmap();
		bm_winkel = resizeBitmap(bm_winkel, 32, 32);
		bm_w0 = ((BitmapDrawable) res.getDrawable(R.drawable.w0)).getBitmap();
		bm_w0 = resizeBitmap(bm_w0, 92, 92);
		bm_w1 = ((BitmapDrawable) res.getDrawable(R.drawable.w1)).getBitmap();
		bm_w1 = resizeBitmap(bm_w1, 92, 92);
		bm_durchmesser = ((BitmapDrawable) res.getDrawable(R.drawable.durchmesser)).getBitmap();
		bm_durchmesser = resizeBitmap(bm_durchmesser, 32, 32);

		bm_bat0 = ((BitmapDrawable) res.getDrawable(R.drawable.bat0)).getBitmap();
		bm_bat0 = resizeBitmap(bm_bat0, 32, 32);
		bm_bat1 = ((BitmapDrawable) res.getDrawable(R.drawable.bat1)).getBitmap();
		bm_bat1 = resizeBitmap(bm_bat1, 32, 32);

		z[0] = ((BitmapDrawable) res.getDrawable(R.drawable.z0)).getBitmap();
		z[0] = resizeBitmap(z[0], 32, 34);
		z[1] = ((BitmapDrawable) res.getDrawable(R.drawable.z1)).getBitmap();
		z[1] = resizeBitmap(z[1], 32, 34);
		z[2] = ((BitmapDrawable) res.getDrawable(R.drawable.z2)).getBitmap();
		z[2] = resizeBitmap(z[2], 32, 34);
		z[3] = ((BitmapDrawable) res.getDrawable(R.drawable.z3)).getBitmap();
		z[3] = resizeBitmap(z[3], 32, 34);
		z[4] = ((BitmapDrawable) res.getDrawable(R.drawable.z4)).getBitmap();
		z[4] = resizeBitmap(z[4], 32, 34);
		z[5] = ((BitmapDrawable) res.getDrawable(R.drawable.z5)).getBitmap();
		z[5] = resizeBitmap(z[5], 32, 34);
		z[6] = ((BitmapDrawable) res.getDrawable(R.drawable.z6)).getBitmap();
		z[6] = resizeBitmap(z[6], 32, 34);
		z[7] = ((BitmapDrawable) res.getDrawable(R.drawable.z7)).getBitmap();
		z[7] = resizeBitmap(z[7], 32, 34);
		z[8] = ((BitmapDrawable) res.getDrawable(R.drawable.z8)).getBitmap();
		z[8] = resizeBitmap(z[8], 32, 34);
		z[9] = ((BitmapDrawable) res.getDrawable(R.drawable.z9)).getBitmap();
		z[9] = resizeBitmap(z[9], 32, 34);
		// The digit cell size is taken from z[0] after scaling, so every digit image must be
		// scaled to the same 32×34.
		dx_z = z[0].getWidth();
		dy_z = z[0].getHeight();

		z[10] = ((BitmapDrawable) res.getDrawable(R.drawable.zg0)).getBitmap();
		z[10] = resizeBitmap(z[10], 32, 34);
		z[11] = ((BitmapDrawable) res.getDrawable(R.drawable.zg1)).getBitmap();
		z[11] = resizeBitmap(z[11], 32, 34);
		z[12] = ((BitmapDrawable) res.getDrawable(R.drawable.zg2)).getBitmap();
		z[12] = resizeBitmap(z[12], 32, 34);
		z[13] = ((BitmapDrawable) res.getDrawable(R.drawable.zg3)).getBitmap();
		z[13] = resizeBitmap(z[13], 32, 34);
		z[14] = ((BitmapDrawable) res.getDrawable(R.drawable.zg4)).getBitmap();
		z[14] = resizeBitmap(z[14], 32, 34);
		z[15] = ((BitmapDrawable) res.getDrawable(R.drawable.zg5)).getBitmap();
		z[15] = resizeBitmap(z[15], 32, 34);
		z[16] = ((BitmapDrawable) res.getDrawable(R.drawable.zg6)).getBitmap();
		z[16] = resizeBitmap(z[16], 32, 34);
		z[17] = ((BitmapDrawable) res.getDrawable(R.drawable.zg7)).getBitmap();
		z[17] = resizeBitmap(z[17], 32, 34);
		z[18] = ((BitmapDrawable) res.getDrawable(R.drawable.zg8)).getBitmap();
		z[18] = resizeBitmap(z[18], 32, 34);
		z[19] = ((BitmapDrawable) res.getDrawable(R.drawable.zg9)).getBitmap();
		z[19] = resizeBitmap(z[19], 32, 34);

		Mode[0] = ((BitmapDrawable) res.getDrawable(R.drawable.normal)).getBitmap();
		Mode[0] = resizeBitmap(Mode[0], 64, 64);
		Mode[1] = ((BitmapDrawable) res.getDrawable(R.drawable.cladding)).getBitmap();
		Mode[1] = resizeBitmap(Mode[1], 64, 64);
		Mode[2] = ((BitmapDrawable) res.getDrawable(R.drawable.joint)).getBitmap();
		Mode[2] = resizeBitmap(Mode[2], 64, 64);
		Mode[3] = ((BitmapDrawable)res.getDrawable(R.drawable.cutter)).getBitmap();
		Mode[3] = resizeBitmap(Mode[3], 64, 64);
		dx_Mode = Mode[0].getWidth();
		dy_Mode = Mode[0].getHeight();

		mod[0] = ((BitmapDrawable) res.getDrawable(R.drawable.mod0)).getBitmap();
		mod[0] = resizeBitmap(mod[0], 32, 32);
		mod[1] = ((BitmapDrawable) res.getDrawable(R.drawable.mod1)).getBitmap();
		mod[1] = resizeBitmap(mod[1], 32, 32);
		mod[2] = ((BitmapDrawable) res.getDrawable(R.drawable.mod2)).getBitmap();
		mod[2] = resizeBitmap(mod[2], 32, 32);
		mod[3] = ((BitmapDrawable) res.getDrawable(R.drawable.mod3)).getBitmap();
		mod[3] = resizeBitmap(mod[3], 32, 32);
		dx_mod = mod[0].getWidth();
		dy_mod = mod[0].getHeight();

		modus[0] = ((BitmapDrawable) res.getDrawable(R.drawable.modus0)).getBitmap();
		modus[0] = resizeBitmap(modus[0], 32, 32);
		modus[1] = ((BitmapDrawable) res.getDrawable(R.drawable.modus1)).getBitmap();
		modus[1] = resizeBitmap(modus[1], 32, 32);
		modus[2] = ((BitmapDrawable) res.getDrawable(R.drawable.modus2)).getBitmap();
		modus[2] = resizeBitmap(modus[2], 32, 32);
		modus[3] = ((BitmapDrawable) res.getDrawable(R.drawable.modus3)).getBitmap();
		modus[3] = resizeBitmap(modus[3], 32, 32);
		modus[4] = ((BitmapDrawable) res.getDrawable(R.drawable.modus4)).getBitmap();
		modus[4] = resizeBitmap(modus[4], 32, 32);
		dx_modus = modus[0].getWidth();
		dy_modus = modus[0].getHeight();

		mu[0] = ((BitmapDrawable) res.getDrawable(R.drawable.mu0)).getBitmap();
		mu[0] = resizeBitmap(mu[0], 32, 32);
		mu[1] = ((BitmapDrawable) res.getDrawable(R.drawable.mu1)).getBitmap();
		mu[1] = resizeBitmap(mu[1], 32, 32);
		mu[2] = ((BitmapDrawable) res.getDrawable(R.drawable.mu2)).getBitmap();
		mu[2] = resizeBitmap(mu[2], 32, 32);
		mu[3] = ((BitmapDrawable) res.getDrawable(R.drawable.mu3)).getBitmap();
		mu[3] = resizeBitmap(mu[3], 32, 32);
		mu[4] = ((BitmapDrawable) res.getDrawable(R.drawable.mu4)).getBitmap();
		mu[4] = resizeBitmap(mu[4], 32, 32);
		dx_mu = mu[0].getWidth();
		dy_mu = mu[0].getHeight();

		vor[0] = ((BitmapDrawable) res.getDrawable(R.drawable.vor1)).getBitmap();
		vor[0] = resizeBitmap(vor[0], 64, 64);
		vor[1] = ((BitmapDrawable) res.getDrawable(R.drawable.vor0)).getBitmap();
		vor[1] = resizeBitmap(vor[1], 64, 64);
		vor[2] = ((BitmapDrawable) res.getDrawable(R.drawable.vor2)).getBitmap();
		vor[2] = resizeBitmap(vor[2], 64, 64);
		vor[3] = ((BitmapDrawable) res.getDrawable(R.drawable.vor3)).getBitmap();
		vor[3] = resizeBitmap(vor[3], 64, 64);

		fari_vor = ((BitmapDrawable) res.getDrawable(R.drawable.fari_vor)).getBitmap();
		fari_vor = resizeBitmap(fari_vor, 64, 26);
		fari_rueck = ((BitmapDrawable) res.getDrawable(R.drawable.fari_rueck)).getBitmap();
		fari_rueck = resizeBitmap(fari_rueck, 64, 26);
		rotation = ((BitmapDrawable) res.getDrawable(R.drawable.rotation)).getBitmap();
		rotation = resizeBitmap(rotation, 64, 32);

		cmslage0 = ((BitmapDrawable) res.getDrawable(R.drawable.cmslage0)).getBitmap();
		cmslage0 = resizeBitmap(cmslage0, 380, 24);
		cmslage1 = ((BitmapDrawable) res.getDrawable(R.drawable.cmslage1)).getBitmap();
		cmslage1 = resizeBitmap(cmslage1, 380, 24);
		cmslage2 = ((BitmapDrawable) res.getDrawable(R.drawable.cmslage2)).getBitmap();
		cmslage2 = resizeBitmap(cmslage2, 380, 24);

		wire = ((BitmapDrawable) res.getDrawable(R.drawable.wire)).getBitmap();
		wire = resizeBitmap(wire, 32, 32);
		wire1 = ((BitmapDrawable) res.getDrawable(R.drawable.wire1)).getBitmap();
		wire1 = resizeBitmap(wire1, 32, 32);
		p = ((BitmapDrawable) res.getDrawable(R.drawable.p)).getBitmap();
		p = resizeBitmap(p, 32, 32);
		r = ((BitmapDrawable) res.getDrawable(R.drawable.r)).getBitmap();
		r = resizeBitmap(r, 32, 32);
		brenner = ((BitmapDrawable) res.getDrawable(R.drawable.brenner)).getBitmap();
		brenner = resizeBitmap(brenner, 32, 64);
		brenner0 = ((BitmapDrawable) res.getDrawable(R.drawable.brenner0)).getBitmap();
		brenner0 = resizeBitmap(brenner0, 32, 64);
		hand = ((BitmapDrawable) res.getDrawable(R.drawable.hand)).getBitmap();
		hand = resizeBitmap(hand, 64, 64);
		handg = ((BitmapDrawable) res.getDrawable(R.drawable.handg)).getBitmap();
		handg = resizeBitmap(handg, 64, 64);

		dx_hand = hand.getWidth();
		dy_hand = hand.getHeight();

		bm_display = ((BitmapDrawable) res.getDrawable(R.drawable.display)).getBitmap();
		bm_display = resizeBitmap(bm_display, 660, 500);
		bm_display0 = ((BitmapDrawable)res.getDrawable(R.drawable.display0)).getBitmap();
		bm_display0 = resizeBitmap(bm_display0, 660, 500);
		bm_display1 = ((BitmapDrawable)res.getDrawable(R.drawable.display1)).getBitmap();
		bm_display1 = resizeBitmap(bm_display1, 660, 500);
		bm_display2 = ((BitmapDrawable)res.getDrawable(R.drawable.display2)).getBitmap();
		bm_display2 = resizeBitmap(bm_display2, 660, 500);
		bm_displayx = ((BitmapDrawable)res.getDrawable(R.drawable.displayx)).getBitmap();
		bm_displayx = resizeBitmap(bm_displayx, 660, 500);
		bm_displayl = ((BitmapDrawable)res.getDrawable(R.drawable.displayl)).getBitmap();
		bm_displayl = resizeBitmap(bm_displayl, 500, 500);
		bm_displayw = ((BitmapDrawable)res.getDrawable(R.drawable.displayw)).getBitmap();
		bm_displayw = resizeBitmap(bm_displayw, 660, 500);

		wifi_bmp = ((BitmapDrawable)res.getDrawable(R.drawable.wifi_bmp)).getBitmap();
		wifi_bmp = resizeBitmap(wifi_bmp, 640, 360);
		ir_bmp = ((BitmapDrawable)res.getDrawable(R.drawable.ir_bmp)).getBitmap();
		ir_bmp = resizeBitmap(ir_bmp, 640, 360);
		bm_wasserwaage = ((BitmapDrawable)res.getDrawable(R.drawable.wasserwaage)).getBitmap();
		bm_wasserwaage = resizeBitmap(bm_wasserwaage, 660, 500);
		bm_blase = ((BitmapDrawable)res.getDrawable(R.drawable.blase)).getBitmap();
		bm_blase = resizeBitmap(bm_blase, 110, 184);
		bm_blase_hor = ((BitmapDrawable)res.getDrawable(R.drawable.blase_hor)).getBitmap();
		bm_blase_hor = resizeBitmap(bm_blase_hor, 184, 110);
		bm_striche = ((BitmapDrawable)res.getDrawable(R.drawable.striche)).getBitmap();
		bm_striche = resizeBitmap(bm_striche, 660, 500);

		// These are the off-screen layers the display is composed from. Each Canvas below is bound
		// to one of them, so replacing a bitmap also needs a new Canvas.
		bmp = Bitmap.createBitmap(660, 500, Bitmap.Config.ARGB_8888);
		bmp_g = Bitmap.createBitmap(660, 500, Bitmap.Config.ARGB_8888);
		bmp_t = Bitmap.createBitmap(660, 500, Bitmap.Config.ARGB_8888);
		bmp_p = Bitmap.createBitmap(660, 500, Bitmap.Config.ARGB_8888);
		bmp_x = Bitmap.createBitmap(660, 500, Bitmap.Config.ARGB_8888);
		bmp_b = Bitmap.createBitmap(660, 500, Bitmap.Config.ARGB_8888);
		bmp_z = Bitmap.createBitmap(660, 500, Bitmap.Config.ARGB_8888);
		// bmp_s is twice the 660 px display width.
		bmp_s = Bitmap.createBitmap(1320, 500, Bitmap.Config.ARGB_8888);
		bmp_l = Bitmap.createBitmap(500, 500, Bitmap.Config.ARGB_8888);
		bmp_J = Bitmap.createBitmap(660, 500, Bitmap.Config.ARGB_8888);
		Bitmap bmpal = ((BitmapDrawable) res.getDrawable(R.drawable.palette256)).getBitmap();
		// The palette is squeezed into one column of 256 pixels. Palette1[n] reads row 255-n, so
		// index 0 is the bottom colour and 255 is the top. Palette1[256] is never written and
		// stays 0.
		bmpal = resizeBitmap(bmpal, 1, 256);
		for (int n = 0; n < 256; n++) {
			Palette1[n] = bmpal.getPixel(0, 255 - n);
		}
		// The same palette resource is loaded again at 48×416 for display, separate from the 1×256
		// lookup column.
		palette256 = ((BitmapDrawable) res.getDrawable(R.drawable.palette256)).getBitmap();
		palette256 = resizeBitmap(palette256, 48, 416);
		bmp_ir = Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888);
		bmp_i = Bitmap.createBitmap(660, 500, Bitmap.Config.ARGB_8888);

		c = new Canvas(bmp);
		c_g = new Canvas(bmp_g);
		c_t = new Canvas(bmp_t);
		c_p = new Canvas(bmp_p);
		c_x = new Canvas(bmp_x);
		c_b = new Canvas(bmp_b);
		c_z = new Canvas(bmp_z);
		c_s = new Canvas(bmp_s);
		c_l = new Canvas(bmp_l);
		jpC = new Canvas(bmp_J);
		c_i = new Canvas(bmp_i);

		bgcolor = 0xffffffff;
		Ccolor = 0xffffee00;

		paint = new Paint();
		paint.setColor(bgcolor);
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);
		paint.setTextSize(18f);
		paint.setTypeface(Typeface.DEFAULT_BOLD);

		gpaint = new Paint();
		gpaint.setColor(bgcolor);
		gpaint.setStyle(Paint.Style.FILL);
		gpaint.setStrokeWidth(5);
		gpaint.setAntiAlias(true);
		gpaint.setTextSize(18f);
		gpaint.setTypeface(Typeface.DEFAULT_BOLD);

		xpaint = new Paint();
		xpaint.setColor(bgcolor);
		xpaint.setAlpha(0);
		xpaint.setStyle(Paint.Style.FILL);
		xpaint.setStrokeWidth(5);
		xpaint.setAntiAlias(true);
		xpaint.setTextSize(18f);
		xpaint.setTypeface(Typeface.DEFAULT_BOLD);
		c_x.drawBitmap(bm_display0, 0, 0, xpaint);
		c_b.drawBitmap(bm_display0, 0, 0, xpaint);

		lpaint = new Paint();
		lpaint.setColor(bgcolor);
		lpaint.setAlpha(0);
		lpaint.setStyle(Paint.Style.FILL);
		lpaint.setStrokeWidth(5);
		lpaint.setAntiAlias(true);
		lpaint.setTextSize(16f);
		lpaint.setTypeface(Typeface.DEFAULT_BOLD);
		c_l.drawBitmap(bm_displayl, 0, 0, lpaint);

		irpaint = new Paint();
		irpaint.setColor(0xffffff00);
		irpaint.setStyle(Paint.Style.FILL);
		irpaint.setStrokeWidth(1);
		irpaint.setAntiAlias(true);
		irpaint.setTextSize(20f);
		irpaint.setTypeface(Typeface.DEFAULT_BOLD);
		c_i.drawBitmap(ir_bmp, 0, 0, irpaint);

		display = res.getDrawable(R.drawable.display);
		Tastatur_normal = res.getDrawable(R.drawable.tastatur_bg);
		Tastatur_rot = res.getDrawable(R.drawable.tastatur_bg1);

		Tastatur = (RelativeLayout) findViewById(R.id.relativeTastatur);
		Tastatur.setBackgroundDrawable(Tastatur_normal);

		Display = (ImageView) findViewById(R.id.Display);
		Display.setBackgroundDrawable(display0);
		DisplayX = (ImageView) findViewById(R.id.DisplayX);
		DisplayX.setBackgroundDrawable(displayx);
		DisplayL = (ImageView) findViewById(R.id.DisplayL);
		progress = res.getDrawable(R.drawable.lok0);
		Progress = (ImageView) findViewById(R.id.progress);
		Progress.setBackgroundDrawable(progress);
		Progress.setAdjustViewBounds(false);

		Preview = (FrameLayout) findViewById(R.id.camera_preview);
		vPreview = (FrameLayout) findViewById(R.id.video_preview);

		addListenerOnImageButton();
		addListenerOnDisplay();
		// sin und cos berechnen
		sinus[0] = 0;
		cosinus[0] = 1;
		// Since 3.14159265 / (180 / n) equals n·π/180, sinus[n] and cosinus[n] hold sin and cos of
		// n whole degrees for 0..90. For example, n = 30 gives w = 6 and sinus[30] = 0.5.
		for (int n = 1; n <= 90; n++) {
			double w = 180. / n;
			sinus[n] = Math.sin(3.14159265 / w);
			cosinus[n] = Math.cos(3.14159265 / w);
		}

		// Any earlier timer is cancelled first, so only one 16 ms loop ever runs.
		if (t != null) {
			t.cancel();
			t = null;
		}

		t = new Timer();
		// TimerTask runs on a background thread, so all of its work is posted to the UI thread
		// because it touches views. A slow tick delays the ticks after it.
		t.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					public void run() { // Repeated UI operations
						// This is a one-shot countdown in ticks. hol_20 runs exactly once when it
						// reaches 0 and not again until it is set above 0.
						if (hol_20_neu > 0) {
							hol_20_neu--;
							if (hol_20_neu == 0)
								hol_20();
						}
						// While connected or streaming, the idle counter stays at 0 and the wake
						// lock is re-acquired if it was released.
						if (roteTastatur || showLaser || showWifi
								|| showIR) {
							// connected or streaming: keep the wake lock held
							TimerCount = 0;
							if (wakeLock.isHeld() == false) {
								wakeLock.acquire();
							}
						} else {
							TimerCount++;
							// At 16 ms per tick, 37500 ticks is 600 000 ms, which is 10 minutes of
							// idle time between save_buffer calls.
							if (TimerCount > 37500) { // alle 10 Minuten
								TimerCount = 0;
								save_buffer();
							}
						}
						if (mBuf.vtime > 0) {
							mBuf.vtime--;
							if (mBuf.openCon && mBuf.snr == "000000") {
								verbunden();
							}
						}
						// Touch hit-testing runs only in layout 0 when buffer[810] is 0x01 and the
						// touch lies at x 1..479 and y above 200. cposx = -1 never passes this
						// test.
						if (mBuf.buffer[810] == 0x01 && DisplayLayout == 0
								&& cposx > 0 && cposx < 480
								&& cposy > 200) {
							// Keys sit 32 px right and 24 px down from their cpx/cpy corner. They
							// are 80×80, except key 10, which is 180 wide. The bounds are strict,
							// so a touch on an edge hits nothing.
							int csx = 32;
							int csy = 24;
							cn = -1;
							for (int ct = 0; ct <= 17; ct++) {
								if (ct != 10) {
									if (cposx > (cpx[ct] + csx)
											&& cposx < (cpx[ct] + csx + 80)
											&& cposy > (cpy[ct] + csy)
											&& cposy < (cpy[ct] + csy + 80)) {
										cn = ct;
										break;
									}
								} else {
									if (cposx > (cpx[ct] + csx)
											&& cposx < (cpx[ct] + csx + 180)
											&& cposy > (cpy[ct] + csy)
											&& cposy < (cpy[ct] + csy + 80)) {
										cn = ct;
										break;
									}
								}
							}
							// The old field is redrawn unmarked before the new one is marked.
							// Cpos_alt then follows Cpos so the next change can unmark it.
							if (cn >= 0) {
								Cpos = cn;
								zeig_Wert(Cpos_alt, false);
								zeig_Wert(Cpos, true);
								Cpos_alt = Cpos;
							}
							// Resetting the touch to -1 makes each touch handled exactly once, not
							// on every tick.
							cn = -1;
							cposx = -1;
							cposy = -1;
						}

						// The bar is shown or hidden only on a change between mBuf.mbar and the
						// local mbar, not on every tick.
						if (mBuf.mbar && !mbar) {
							zeig_mbar(true);
						}
						if (!mBuf.mbar && mbar) {
							// In layout 4 the bar stays up until more than 10 WiFi or IR frames
							// have arrived.
							if (DisplayLayout != 4) {
								zeig_mbar(false);
								setDisplay();
							} else {
								// wenn alle Buffer gefüllt sind
								if (wifi_frames > 10 || ir_frames > 10) {
									zeig_mbar(false);
									setDisplay();
								}
							}
						}
						/* Bluetooth Abtastung und Anzeige */
						if (!mBuf.openCon && roteTastatur) {
							Tastatur.setBackgroundDrawable(Tastatur_normal);
							roteTastatur = false;
							setDisplay();
						}
						if (mBuf.openCon && !roteTastatur) {
							Tastatur.setBackgroundDrawable(Tastatur_rot);
							roteTastatur = true;
							setDisplay();
						}
						/* Tastenmatritze auslesen */
						if (pressedKey == 0 || pressedKey == 256) {
							repeat = 0;
							prepeat = 0;
							toffen = true;
							if (DisplayLayout == 3)
								mBuf.sendT((byte) 0);
						} else {
							if (repeat > 0)
								repeat--;
							if (prepeat > 0)
								prepeat--;
						}
						if (pressedKey != oldKey) {
							// On release, a 0 key code is sent. In layout 0, the release also
							// clears bit 7 of buffer[811] and keeps the low seven bits, so 0x85
							// becomes 0x05.
							if (pressedKey == 0) {
								mBuf.sendT((byte) 0);
								if (DisplayLayout == 0) {
									wert = mBuf.buffer[811] & 127;
									mBuf.buffer[811] = (byte) wert;
									zeig_Draht(true);
								}
								if (DisplayLayout == 3) {
									mBuf.StartDecoderTest();
									zeig_Decoderbild();
								}
							}
							// Key 64 is sent only in layout 1. In every other layout it reaches
							// test_HandNull but is not forwarded.
							if (pressedKey != 64 || DisplayLayout == 1){
								sendKeycode(pressedKey);
							}
							test_HandNull(pressedKey);
							oldKey = pressedKey;
						} else {
							// A key held unchanged is resent every tick, about 62 times a second,
							// except 0 and 64.
							if (pressedKey != 0 && pressedKey != 64) {
							    sendKeycode(pressedKey);// letzten key senden
							}
						}
						if (pressedKey != 0) {
							toffen = false;
						}
						if (showProgress) {
							// For unloading, the bar shows 100 − progress and runs backwards. For
							// loading (laden), it shows progress directly. The value is then
							// scaled by fProgress to the view width.
							mProgress = 100 - mBuf.progress;
							if (laden) {
								mProgress = mBuf.progress;
							}
							mProgress = (int) (mProgress * fProgress);
							Bitmap bmv;
							if (!laden)	{ // jetzt Lokanzeige
								// iProgress runs 0..10 and moves on every 4 ticks (64 ms).
								// (iProgress / 2) + 1 therefore picks frames 1..6, for example
								// iProgress 10 → frame 6.
								bmv = lok[(iProgress / 2) + 1];
							} else {
								bmv = rlok[(iProgress / 2) + 1];
							}
							Progress.scrollTo((int) (mProgress - 50.0f * fProgress), 4);
							zProgress++;
							if (zProgress >= 4) {
								zProgress = 0;
								iProgress++;
								if (iProgress == 11) {
									iProgress = 0;
								}
							}
							Progress.setImageBitmap(bmv);
							// 101 is the idle marker. Reaching it or cancelling stops the
							// animation, and the else branch below starts a new one only when
							// progress drops under 101 again.
							if (mBuf.progress >= 101 || cancelProgress) {
								mBuf.progress = 101;
								showProgress = false;
								cancelProgress = true;
								setDisplay();
							}
						} else {
							if (mBuf.progress < 101) {
								wProgress = Progress.getWidth();
								fProgress = wProgress / 248;
								doProgress();
							}
							if (DisplayLayout == 0) {
								zeig_AKKU(true);
								if (mBuf.zeigen) {
									zeigAlles(true);
									mBuf.zeigen = false;
								} else {
									// A full reading (a_geholt) takes priority and also drops a
									// pending xyz-only reading, because the full redraw below
									// includes zeig_xyz.
									if (mBuf.a_geholt) {
										mBuf.a_zeigen = true;
										mBuf.a_geholt = false;
										mBuf.xyz_geholt = false;
									} else {
										if (mBuf.xyz_geholt) {
											mBuf.xyz_zeigen = true;
											mBuf.xyz_geholt = false;
										}
									}
									if (mBuf.a_zeigen) {
										zeig_AKKU(false);
										zeig_small_bmp(false, false);
										zeig_Uhr(false);
										zeig_Zeit(false);
										zeig_Po(false);
										zeig_Draht(false);
										zeig_Amp1(false);
										zeig_Fari(false);
										// verwerfen skips the MLAG redraw for one refresh only and
										// is then cleared.
										if (!verwerfen){
											zeig_mi_MLAG(false);
										} else {
											verwerfen = false;
										}
										zeig_Berr();
										zeig_xyz(false);
										zeigen();// Display
										// All show flags are cleared after one full redraw, so
										// each reading is drawn exactly once.
										mBuf.Po_zeigen = false;// nur 1x zeigen
										mBuf.zeit_zeigen = false;
										mBuf.a_zeigen = false;
										mBuf.xyz_zeigen = false;
									} else {
										if (mBuf.xyz_zeigen) {
											zeig_small_bmp(false, false);
											zeig_xyz(true);
											mBuf.xyz_zeigen = false;
										}
										if (mBuf.zeit_zeigen) {
											zeig_Uhr(false);
											zeig_Zeit(true);
											mBuf.zeit_zeigen = false;
										}
										if (mBuf.Po_zeigen) {
											zeig_Po(true);
											mBuf.Po_zeigen = false;
										}
									}
								}
							} else {
								if (mBuf.a_geholt) {
									mBuf.a_zeigen = true;
									mBuf.a_geholt = false;
									mBuf.xyz_geholt = false;
								} else {
									if (mBuf.xyz_geholt) {
										mBuf.xyz_zeigen = true;
										mBuf.xyz_geholt = false;
									}
								}
								if (mBuf.xyz_zeigen || mBuf.a_zeigen || qm_running) {
									if (DisplayLayout == 1) {
										// The small bitmap is drawn fully only while a visible
										// selftest or a qm run is active. Otherwise it is redrawn
										// in its plain form.
										if ((selftest_running && selftest_zeigen) || qm_running) {
											zeig_small_bmp(true, true);
										} else {
											zeig_small_bmp(false, false);
										}
										// ein Fehler des Geraets bricht den Selbsttest ab (er haelt Layout 1)
										if (selftest_running) zeig_Berr();
										mBuf.Po_zeigen = false;// nur 1x zeigen
										mBuf.zeit_zeigen = false;
										mBuf.a_zeigen = false;
										mBuf.xyz_zeigen = false;
									}
								}
							}
						}
						// the decoder test's samples are in: draw them (no new fetch while the flag stands)
						if (mBuf.dtest_geholt) {
							if (DisplayLayout == 3) zeig_Decoderbild();
							mBuf.dtest_geholt = false;
						}
						if (showLaser && showF) {
							// A new laser frame is put on screen only while no key is pressed.
							// showF is cleared either way, so a frame that arrives during a key
							// press is not shown later.
							if (pressedKey == 0) {
								DisplayL.setImageBitmap(bmp_l);
							}
							showF = false;
							if (SaveFrame) {
								saveFrameJPG(bmp_l);
								SaveFrame = false;
							}
						}
						if (DisplayLayout == 4 && showIR) {
							// In the IR view, bit 256 of the key state resets repeat and sends
							// 128.
							if((pressedKey & 256)!= 0){
								repeat =0;
								mBuf.sendT((byte)128);
							}
							// Key 1 saves the current IR frame once per press. SaveIR stays true
							// from the save until the key is let go.
							if (pressedKey == 1 && !SaveIR) {
								SaveIR = true;
								saveFrameJPG(bmp_i);
								mBuf.Sleep(500);
							}
							if (pressedKey == 0) SaveIR = false;
						}
						if (holTimer > 0) {
							holTimer--;
						}
						if (menuTime > 0) {
							menuTime--;
							// The key padding is redrawn only once per countdown, at the tick
							// where menuTime passes 90.
							if (menuTime == 90) {
							    setKeyPadding();
							}
						}
						if (mex != 0) {
							// The first step comes after 600 ms. Setting longTime to now − 300
							// makes each later step follow after only 300 ms. pad stays within
							// 0..padmax, and the width test runs last, so a wide screen's 30
							// overrides the low-density 10.
							if (System.currentTimeMillis() - longTime > 600) {
								longTime = System.currentTimeMillis() - 300;
								if (densityDpi < 300) padmax = 10;
								if (widthPixels > 720) padmax = 30;
								if (mex > 0 && pad < padmax) pad++;
								if (mex < 0 && pad > 0) pad--;
								setKeyPadding();
							}
						}
						if (DisplayLayout == 0 || DisplayLayout == 4) {
							if (!mBuf.work) {
								if (!mBuf.P_pressed) {
									// While idle in layouts 0 and 4, holTimer alternates requests:
									// 41 when it runs out (reset to 20), then 10 halfway, so each
									// is asked every 20 ticks (320 ms).
									if (holTimer <= 0) {
										holTimer = 20;
										hol_was(41);
									}
									if (holTimer == 10) {
										hol_was(10);
									}
								} else {
									// With P pressed, stellprog is sent only when no key is held,
									// and polling pauses for 100 ticks (1.6 s).
									if (pressedKey == 0 || pressedKey == 256) {
										mBuf.stellprog();
									}
									holTimer = 100;
								}
								if (mBuf.Pplus_pressed) {
									mBuf.send_Pplus_pressed();
									holTimer = 100;
									jpP = 0;
									// A new bitmap also needs a new Canvas, because the old jpC
									// would still draw into the discarded bitmap.
									bmp_J = Bitmap.createBitmap(660, 500, Bitmap.Config.ARGB_8888);
									jpC = new Canvas(bmp_J);
								}
								if (mBuf.Pl_pressed) {
									mBuf.send_Pl_pressed();
								}
								if (DisplayLayout == 4 && showWifi) {
									wifi_zeig();
								}
								if (DisplayLayout == 4 && showIR) {
									ir_zeig();
								}
							}
						}
						if (DisplayLayout == 1) {
							// Layout 1 polls only request 41, every 10 ticks (160 ms), and skips
							// polling while mBuf.work is set.
							if (holTimer <= 0) {
								if (!mBuf.work) {
									holTimer = 10;
									hol_was(41);
								}
							}
						}
						if (blend_small) {
							zeig_small();
						}
					}
				});
			}
		}, 0, 16);
		// The first 12 entries of dr are the normal key set used at start-up.
		for (int n = 0; n <= 11; n++) {
			mKey[n].setBackgroundDrawable(dr[n]);
		}
		showLaser = false;
		getDisplay_2();
		getStorageInfo();
		setDisplay();
		load_buffer_to_factor();
		handle_Intent();
		zeig_small_bmp(true, true);
		mBuf.mi_hand = 0x01;
		set_mHand(true);
		test_HandNull(0);
		zeigAlles(true);
	}

	void handle_Intent() {
		final Intent intent = getIntent();
		final Uri dataUri = intent.getData();
		if (dataUri != null) {
			intentFile = dataUri.toString();
			if (intentFile.startsWith("file://")) {
				intentFile = intentFile.substring(7, intentFile.length());
				if (!intentFile.isEmpty()) {
					load_selectedFile(intentFile);
					intentFile = "";
					save_buffer();
				}
			}
		}
	}

	/*********************************************************/
	public void setKeyPadding() {
		mBuf.buffer[57351] = pad;
		// Expects at least 12 keys in mKey.
		for (int n = 0; n <= 11; n++) {
			mKey[n].setPadding(pad, pad, pad, pad);
		}
	}

	public void zeig_mbar(boolean zg) {
		if (zg) {
			mbar = true;
			mBuf.tbar = true;
			mBuf.zeig_bar(200);
			setProgressBarIndeterminateVisibility(true);
			if (!tbar) bar.setVisibility(View.VISIBLE);
		} else {
			bar.setVisibility(View.GONE);
			// The indicator is only cleared when neither the service nor zbar still needs it.
			if (!mBuf.tbar && !zbar) {
				setProgressBarIndeterminateVisibility(false);
				mbar = false;
				tbar = false;
			}
		}
	}

	public void Sleep(int millis) {
		try {
			// Any interruption is swallowed, so the sleep may end early without notice.
			Thread.sleep(millis);
		} catch (Exception ex) {
			ex.getLocalizedMessage();
		}
	}

	//Laser_Triangulation
	public void Laser_Triangulation() {
		if (!showLaser) {
			showLaser = true;
			setDisplay();
			menuRefresh();
		} else onBackPressed();
	}

	public void ir_zeig() {
		ir_timeout += 1;
		// Counts calls without a new frame. After 1000 such calls the camera is treated as
		// unreachable and the stream is stopped.
		if (ir_timeout > 1000) {
			Toast.makeText(getApplicationContext(), getString(R.string.title_unable), Toast.LENGTH_SHORT).show();
			IRStop();
			return;
		}
		if (!showIR || DisplayLayout != 4) {
			IRStop();
		} else if (pressedKey == 0 && !SaveIR) {
			// Draws only when the worker has published a new frame. Clearing ir_bm below lets the
			// next frame be recognised.
			if (ir_frames >= 1 && ir_bm != null && ir_frames != ir_frames_alt) {
				ir_timeout = 0;
				c_i.drawBitmap(bm_displayw, 0, 0, irpaint);
				c_i.drawBitmap(ir_bm, 10, 32, irpaint);
				ir_bm = null;
				ir_frames_alt = ir_frames;
				irpaint.setTextSize(20);
				if (slow) irpaint.setColor(Color.YELLOW);
				else irpaint.setColor(Color.GREEN);
				swf = "IR-Cam Frame: ";
				swf = swf + String.valueOf(ir_frames);
				c_i.drawText(swf, 10, 22, irpaint);

				irpaint.setColor(Color.YELLOW);
				swf = "Tpos: " + String.valueOf((double) tpos / 100d);
				c_i.drawText(swf, 250, 22, irpaint);

				swf = "Tsensor: " + String.valueOf((double) ta / 100d);
				c_i.drawText(swf, 420, 22, irpaint);

				irpaint.setStyle(Paint.Style.STROKE);
				// The marker ring is white on the cooler half of the range and black on the hotter
				// half, so it stays visible against the palette.
				if (tpos < (tmax + tmin) / 2) irpaint.setColor(Color.WHITE);
				else irpaint.setColor(Color.BLACK);
				c_i.drawCircle(tzx, tzy, 20, irpaint);

				irpaint.setStyle(Paint.Style.FILL);
				c_i.drawBitmap(palette256, 580, 32, irpaint);
				irpaint.setTextSize(20);
				irpaint.setColor(Color.BLACK);
				String swmax = String.valueOf(tmax / 100);
				// Values of three or more characters start further left to fit the palette strip.
				if (swmax.length() < 3) c_i.drawText(swmax, 594, 52, irpaint);
				else c_i.drawText(swmax, 587, 52, irpaint);
				irpaint.setColor(Color.YELLOW);
				String swmin = String.valueOf(tmin / 100);
				if (swmin.length() < 3) c_i.drawText(swmin, 594, 430, irpaint);
				else c_i.drawText(swmin, 587, 430, irpaint);

				irpaint.setTextSize(32);
				c_i.drawText("\u00B0C ", 10, 490, irpaint);

				irpaint.setColor(Color.LTGRAY);
				swf = "Tmin: " + String.valueOf((double) tmin / 100d);
				c_i.drawText(swf, 60, 490, irpaint);

				irpaint.setColor(Color.YELLOW);
				swf = "Tmax: ";
				c_i.drawText(swf, 260, 490, irpaint);

				irpaint.setTextSize(48);
				c_i.drawText(String.valueOf((double) ttot / 100d), 370, 490, irpaint);

				c_i.drawBitmap(bm_cross, (int)(mposx * 17.5d), (int)(mposy * 17.5d) + 16, irpaint);
				c_i.drawBitmap(bm_haken, 576, 432, irpaint);

				Display.setImageBitmap(bmp_i);
			}
		} else ir_timeout = 0;
	}

	public void IR() {
		tbar = true;
		zeig_mbar(true);
		mBuf.Sleep(10);
		if (!showIR) {
			tbar = true;
			zeig_mbar(true);
			IR_start();
			irConnect();
		} else if (DisplayLayout != 4) IR_start();
	}

	public void IR_start() {
		showWifi = false;
		irLin = "No Bluetooth";
		frames_alt = -1;
		ir_err = 0;
		ir_timeout = 0;
		showIR = true;
		DisplayLayout = 4;
		ir_frames = 0;
		tzx = 286;
		tzy = 238;
		c_i.drawBitmap(bm_displayw, 0, 0, paint);
		ir_bm = ir_bmp;
		c_i.drawBitmap(ir_bm, 0, 0, paint);
		irpaint.setColor(Color.YELLOW);
		irpaint.setTextSize(20);
		swf = "Try to connect IR-Cam ";
		if (device != null) swf += device.getName(); //  Add Name
		c_i.drawText(swf, 20, 20, paint);
		c_i.drawBitmap(bm_haken, 576, 432, irpaint);
		Display.setImageBitmap(bmp_i);
		if (mHand) set_mHand(false);
		test_HandNull(0);
	}

	public void IRStop() {
		showIR = false;
		ir_bm = null;
		ir_frames = -1;
		mBuf.Sleep(100);
		DisplayLayout = 0;
		zeigAlles(true);
		test_HandNull(0);
		ir_server_active = false;
		ir_socket_active = false;
		mBuf.Sleep(100);

		// showIR is cleared first so the read loop stops waiting. Closing the socket also ends any
		// blocking read with an IOException.
		if (irSocket != null) try {
			irSocket.close();
		} catch (IOException ioException) {
			Toast.makeText(getApplicationContext(), "ERROR irSocket.close()...", Toast.LENGTH_SHORT).show();
			return;
		}

		Toast.makeText(getApplicationContext(), getString(R.string.close_camera_connection), Toast.LENGTH_SHORT).show();
		mBuf.Sleep(100);

	}

	public boolean ir_openSocket() {

		ir_socket_active = false;
		irLin = "Create IR-Camera Socket...";
		BluetoothAdapter blueAdapter = BluetoothAdapter.getDefaultAdapter();
		Sleep(100);
		// Asks once more after 100 ms if no adapter was returned. The bonded-device query below is
		// retried the same way.
		if (blueAdapter == null) blueAdapter = BluetoothAdapter.getDefaultAdapter();
		if (blueAdapter != null) {
			if (blueAdapter.isEnabled()) {
				Set<BluetoothDevice> bondedDevices = blueAdapter.getBondedDevices();
				if (bondedDevices.size() == 0) {
					Sleep(100);
					bondedDevices = blueAdapter.getBondedDevices();
				}
				if (bondedDevices.size() > 0) {
					irLin = "bondedDevices: " + bondedDevices.size() + " ";
					Object[] devices = bondedDevices.toArray();
					blueAdapter.cancelDiscovery();
					device = null;
					irSocket = null;
					for (int position = 0; position < bondedDevices.size(); position++) {
						device = (BluetoothDevice) devices[position];
						String name = device.getName();
						// Only the first bonded device whose name is exactly this string is used.
						// A failed connect returns false without trying other devices.
						if ("IR-Camera_0000".equals(name)) {//ExterneIR-Cam
							irLin += name + " ";
							irLin += device.getAddress() + " ";
							try {
								irSocket = device.createRfcommSocketToServiceRecord(MY_UUID);
								irSocket.connect();
								if (irSocket.isConnected()) irLin = "Socket connected... ";
								else {
									Sleep(100);
									irSocket = device.createRfcommSocketToServiceRecord(MY_UUID);
									irSocket.connect();
								}
								break;
							} catch (IOException e) {
								return false;
							}
						}
					}
				}
			}
		}
		if (irSocket != null && irSocket.isConnected()) ir_socket_active = true;
		return ir_socket_active;
	}

	public void irConnect() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				ir_createIRSocket();
			}
		}).start();
	}
	public boolean ir_createIRSocket() {
		int t,w;

		// Runs on the worker thread from irConnect. Every exit returns true, so the result carries
		// no status.
		if (!ir_openSocket()) return true;
		irLin = "Socket connected...";
		try {
			if (!irSocket.isConnected()) return true;
			iroutputStream = irSocket.getOutputStream();
			irinputStream = irSocket.getInputStream();
			irbufferedReader = new BufferedReader(new InputStreamReader(irinputStream), ir_buffer.length);

			int ba,bb;
			int tx,ty,adr,lo,hi;
			int lenb = 1542;
			slow = false;
			while (DisplayLayout == 4 && showIR) {
				ir_offset = 2;
				while (irinputStream.available() < 1 && showIR) {
					Sleep(1);
				}
				// too much data queued: drop old frames and switch to the faster low-resolution path
				if (irinputStream.available() > 6176) {
					if (!slow) slow = true;
					while (irinputStream.available() > 3088 && showIR) {
						irinputStream.read(ir_buffer, 0, 1544);
					}
				}
				if ((ba = irinputStream.read()) == 90) {
					ir_buffer[0] = (byte) ba;
					while (irinputStream.available() < 1 && showIR) {
						Sleep(1);
					}
					bb = irinputStream.read();
					if (bb == 90) {
						ir_buffer[1] = (byte) bb;
						// The frame body is 1542 bytes: a length word, 768 pixel words, an ambient
						// word and a checksum word. With the two sync bytes that makes 1544, so
						// ir_buffer must hold at least that many.
						while (irinputStream.available() < lenb && showIR) {
							Sleep(1);
						}
						irinputStream.read(ir_buffer, ir_offset, lenb);
						//Start thermoParse
						tx = 31;
						ty = 0;
						adr = 2;
						lo = ir_buffer[adr++] & 255;
						hi = ir_buffer[adr++] & 255;
						// The little-endian length word must be 1538 (768 pixels * 2 + 2 ambient
						// bytes). Any other value ends the worker and leaves the connection
						// unread.
						if ((w = lo+(hi << 8)) != 1538) return true;

						// 23130 is the two sync bytes read as one word, so the checksum covers
						// them as well as the length and all data words. It is compared modulo
						// 65536.
						checksum = w + 23130 /*(int) 0x5A5A*/;
						// Values are hundredths of a degree. Starting at absolute zero and 500.00
						// means the first pixel always sets both extremes.
						tmax = -27315; // -273.15 * 100
						tmin = 50000;
						mposx = mposy = 0;
						ta = 0;

						for (t = 0; t < 768; t++) {
							lo = ir_buffer[adr++] & 255;
							hi = ir_buffer[adr++] & 255;
							w = lo+(hi << 8);
							checksum += w;
							// Reinterprets the unsigned 16-bit word as two's complement, e.g.
							// 65436 becomes -100 (-1.00 °C).
							if (w > 32767) w -= 65536;
							irPin[tx][ty] = w;
							if (w > tmax) {
								tmax = w ;
								mposx = tx;
								mposy = ty;
							}
							if (w < tmin) tmin = w;
							// The x index counts down from 31, so each 32-pixel sensor row is
							// stored mirrored.
							tx--;
							if (tx < 0) {
								tx = 31;
								ty++;
							}
						}
						lo = ir_buffer[adr++] & 255;
						hi = ir_buffer[adr++] & 255;
						w = lo+(hi << 8);
						checksum += w;
						if (w > 32767) w -= 65536;
						ta = w;
						checksum &= 0xffff;
						lo = ir_buffer[adr++] & 255;
						hi = ir_buffer[adr++] & 255;
						irsum = (hi << 8) + lo;
						if (checksum == irsum) {
							// running average of the last 8 maximum temperatures
							int td = tmax;
							// Shifts tmaxd left and sums slots 1..7 plus the new maximum, giving
							// the mean of the last 8 maxima. tmaxd needs at least 8 entries.
							for (t = 0; t <= 6; t++) {
								tmaxd[t] = tmaxd[t + 1];
								td += tmaxd[t + 1];
							}
							tmaxd[7] = tmax;
							ttot = td / 8;
							final int bx = 96;//24*4;
							final int by = 72;//18*4;
							calcIR(32,24);
							// The fast path feeds the 32x24 result back in as a 96x72 second pass.
							// The slow path skips that second pass.
							if (!slow) {
								for (int xx = 0; xx < bx; xx++) {
									for (int yy = 0; yy < by; yy++) {
										irPin[xx][yy] = irPout[xx][yy];
									}
								}
								calcIR(bx,by);
								create_bmp_irb(2,bx*3,by*3);
								// Maps the marker's screen position (image drawn at 10,32, size
								// 552x412) to the 288x216 grid. 5217/10000 is about 288/552, e.g.
								// tzx=286 gives 276*5217/10000 = 143.
								tpx = (tzx - 10) * 5217 / 10000;
								tpy = (tzy - 32) * 5242 / 10000;
								tpos = irPout[tpx][tpy];
								ir_bm = resizeIR(bmp_irb, 552, 412);
								ir_frames ++;
							} else {
								create_bmp_irb(1,bx,by);
								// Same mapping onto the 96x72 grid: 1739/10000 is about 96/552,
								// 1747/10000 about 72/412.
								tpx = (tzx - 10) * 1739 / 10000;
								tpy = (tzy - 32) * 1747 / 10000;
								tpos = irPout[tpx][tpy];
								ir_bm = resizeIR(bmp_irb, 552, 412);
								ir_frames ++;
							}
						}
					}
				}
				if (ir_err != 0) ir_offset = 0;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return true;
	}

// Interpolates irPin into irPout, each input pixel becomes a 3x3 block
public void calcIR(int uw, int uh) {
	// xd and yd stay 0. irPout needs at least 3*uw by 3*uh cells. Block (x,y) starts at (3x,3y),
	// and the input value goes in its centre cell.
	int xd = 0;
	int yd = 0;
	int plo = 0;
	int po = 0;
	int pro = 0;
	int pl = 0;
	int pr = 0;
	int plu = 0;
	int pu = 0;
	int pru = 0;
	int pm,li,re,ob,un,ro,ru;

	int lo;
	int lu;
	
	int xw = uw-1;
	int yh = uh-1;

	for (int y = 0; y < uh ; y++){
		for (int x = 0; x < uw; x++){
			int xz = x * 3;
			int yz = y * 3;  
			pm = irPin[x][y];
//*******************Bildrand*****************************			

		if (x != 0 && y != 0 && x != xw && y != yh ){			
			re = irPin[x+1][y];  
			li = irPin[x-1][y];  
			ob = irPin[x][y-1];  
			un = irPin[x][y+1];  
			ro = irPin[x+1][y-1];
			ru = irPin[x+1][y+1];
			lo = irPin[x-1][y-1];
			lu = irPin[x-1][y+1];

		// For inner pixels, a sub-pixel next to a lower neighbour weights the centre 2:1, and next
		// to a higher one it is the plain mean. With pm=100, li=70 gives 90 and li=130 gives 115.
		// Integer division truncates.
		if (pm >= li) {
			pl = (pm+pm+li) / 3;			
			}
		else	pl = (pm+li) / 2;        

		if (pm >= re) {
			
			pr = (pm+pm+re) / 3;			
			}
		else	pr = (pm+re) / 2;        
		

		if (pm >= ob) {
			
			po = (pm+pm+ob) / 3;			
			}
		else	po = (pm+ob) / 2;        
		

		if (pm >= un) {
			
			pu = (pm+pm+un) / 3;			
			}
		else	pu = (pm+un) / 2;        
		



		// Each diagonal mixes the centre, the two adjacent edge sub-pixels and the diagonal
		// neighbour. When the diagonal is higher, the two side neighbours are added as well,
		// giving six terms.
		if (pm >= lo) {
			
			plo = (pm + pl + po + lo)/ 4;			
			}			
		else	plo = (pm + pl + po + lo + li + ob ) / 6;        
	
		
		if (pm >= lu) {
			
			plu = (pm + pl + pu + lu)/ 4;			
			}			
		else	plu = (pm + pl + pu + lu + li + un ) / 6;   
		


		if (pm >= ro) {
			
			pro = (pm + pr + po + ro)/ 4;			
			}			
		else	pro = (pm + pr + po + ro + re + ob ) / 6;   
		

		
		if (pm >= ru) {
			
			pru = (pm + pr + pu + ru)/ 4;			
			}			
		else	pru = (pm + pr + pu + re + ru + un ) / 6;  
  
       
//**************Bildrand***********************
		}
		else
		{
			    
			// At a corner, all nine cells take the centre value.
			if (x == 0 && y == 0 || x == 0 && y == yh || x == xw && y == 0 ||  x == xw && y == yh)
			{  // Bildecken			
				plo=pm;
				po=pm;
				pro=pm;
			
				pl=pm;
				pr=pm;
			
				plu=pm;
				pu=pm;
				pru=pm;				
			}
			else  // Rand ohne Eckpunkte
			{
				if (x == 0)
				{
					// On an edge, the outward sub-pixels extrapolate the slope from the inner
					// neighbour and are clamped to tmin..tmax. With pm=100 and an inner value of
					// 120 this gives 80. The inward sub-pixels are plain means.
					plo = pm + (pm - irPin[x+1][y+1]);	
										
					if (plo < tmin) {
						
						plo = tmin;
					}
					
					if (plo > tmax) {
						
						plo = tmax;
					}					
			  		
					pl = pm + (pm - irPin[x+1][y]);	
					
					if (pl < tmin) {
						
						pl = tmin;
					}
					
					if (pl > tmax) {
						
						pl = tmax;
					}
					 	 		
					plu = pm + (pm - irPin[x+1][y-1]);	
											
					if (plu < tmin) {
						
						plu = tmin;
					}
							
					if (plu > tmax) {
							
						plu = tmax;
					}	

					po = (irPin[x][y-1]+pm) / 2;
					pu = (irPin[x][y+1]+pm) / 2;
					pro = (irPin[x+1][y-1]+pm) / 2;					
					pr = (irPin[x+1][y]+pm) / 2;
					pru = (irPin[x+1][y+1]+pm) / 2;										
//*************Rand links***************					
				}
				
				if (x == xw)
				{
					plo = (irPin[x-1][y-1]+pm) / 2;
					pl = (irPin[x-1][y]+pm) / 2;					
					plu = (irPin[x-1][y+1]+pm) / 2;
					po = (irPin[x][y-1]+pm) / 2;
					pu = (irPin[x][y+1]+pm) / 2;

						pro = pm + (pm - irPin[x-1][y+1]);	
						if (pro < tmin) {
							
							pro = tmin;
						}
						if (pro > tmax) {

							pro = tmax;
						}

					pr = pm + (pm - irPin[x-1][y]);	
					if (pr < tmin) {
						
						pr = tmin;
					}
					if (pr > tmax) {

						pr = tmax;
					}

					 	 		
					pru = pm + (pm - irPin[x-1][y-1]);	
					if (pru < tmin) {
						
						pru = tmin;
					}
					if (pru > tmax) {

						pru = tmax;
					}
				}

//*****************Bildrand oben***********************				
				if (y == 0)
				{				

					plo = pm + (pm - irPin[x+1][y+1]);	
					if (plo < tmin) {
						
						plo = tmin;
					}
					
					if (plo > tmax) {
						
						plo = tmax;
					}		
					pl = (irPin[x-1][y]+pm) / 2;
					plu = (irPin[x-1][y+1]+pm) / 2;
					po = pm + (pm - irPin[x][y+1]);	
					
					if (po < tmin) {
						
						po = tmin;
					}
					
					if (po > tmax) {
						
						po = tmax;
					}		
					pu = (irPin[x][y+1]+pm) / 2;					
					pro = pm + (pm - irPin[x-1][y+1]);	
					
					if (pro < tmin) {
						
						pro = tmin;
					}
					
					if (pro > tmax) {
						
						pro = tmax;
					}		
					pr = (irPin[x+1][y]+pm) / 2;					
					pru = (irPin[x+1][y+1]+pm) / 2;
				}
				
//***************************Bildrand unten********************************				
				if (y == yh)
				{
					plo = (irPin[x-1][y-1]+pm) / 2;
					pl = (irPin[x-1][y]+pm) / 2;
					
					plu = pm + (pm - irPin[x+1][y-1]);	
					if (plu < tmin) {
						
						plu = tmin;
					}
					
					if (plu > tmax) {
						
						plu = tmax;
					}		
					
					po = (irPin[x][y-1]+pm) / 2;
					
					pu = pm + (pm - irPin[x][y-1]);	
					
					if (pu < tmin) {
						
						pu = tmin;
					}
					
					if (pu > tmax) {
						
						pu = tmax;
					}		
					pro = (irPin[x+1][y-1]+pm) / 2;
					pr = (irPin[x+1][y]+pm) / 2;					
					pru = pm + (pm - irPin[x-1][y-1]);	
					
					if (pru < tmin) {
						
						pru = tmin;
					}
				
					if (pru > tmax) {
						
						pru = tmax;
					}		

				}
			}
		}


        // These nine writes fill the block, so an irPout smaller than 3*uw by 3*uh throws here.
        irPout[xd+xz+1][yd+yz+1] = pm;
		irPout[xd+xz][yd+yz] = plo;	
		
        irPout[xd+xz][yd+yz+1] = pl;
		irPout[xd+xz][yd+yz+2] = plu;
		
		irPout[xd+xz+1][yd+yz] = po;		
		irPout[xd+xz+1][yd+yz+2] = pu;
		
		irPout[xd+xz+2][yd+yz] = pro;
		irPout[xd+xz+2][yd+yz+1] = pr;
		irPout[xd+xz+2][yd+yz+2] = pru;
	
		}
	}
}

/**
 * x and y are the irPout size, and border cells are cut from each side, so the bitmap is
 * (x-2*border) by (y-2*border). Values map from tmin..tmax to palette index 0..255, and anything
 * outside that range uses Palette1[0].
 */
public Bitmap create_bmp_irb(int border, int x, int y) {

	bmp_irb = Bitmap.createBitmap(x-border*2, y-border*2, Bitmap.Config.ARGB_8888);	
	
	for(int yp = 0; yp < (y-border*2); yp++){            
		for ( int xp = 0; xp < (x-border*2); xp++){
			int w = map(irPout[xp+border][yp+border], tmin, tmax, 0, 255); 

			if (w >255 || w < 0) {

				bmp_irb.setPixel(xp, yp, Palette1[0]);
			}				
			else	bmp_irb.setPixel(xp, yp, Palette1[w]);			  		  			  		
		}
	}
	
	return bmp_irb;
}

//**************************Bitmapresize***********************

public Bitmap resizeIR(Bitmap bm, int newWidth, int newHeight) {

	resizedBitmap= null;

	// A zero size is raised to 1 so the scale factors stay finite. On IllegalArgumentException the
	// input bitmap is returned unchanged and resizedBitmap stays null.
	int width = bm.getWidth(); 
	if (width <= 0) width = 1;

	int height = bm.getHeight();
   	if (height <= 0) height = 1;

	float scaleWidth = ((float) newWidth) / width;
	float scaleHeight = ((float) newHeight) / height;

	Matrix matrix = new Matrix();

	matrix.postScale(scaleWidth, scaleHeight);
	try{
    resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix,false);
    bm = resizedBitmap;
	}
	catch(IllegalArgumentException iae) {
			iae.printStackTrace();
	} 
	return bm;
}



/**
 * This is an integer linear rescale: map(30, 20, 40, 0, 255) = 10*255/20 = 127. If in_max equals
 * in_min it divides by zero.
 */
public int map(int x, int in_min, int in_max, int out_min, int out_max)
{
  return (x - in_min) * (out_max - out_min) / (in_max - in_min) + out_min;
}



  	

	public void wifi_zeig(){

		
    	if (showWifi && DisplayLayout == 4) { 

    		
    		// Only every second call does any work. The timeout below counts only those calls, so
    		// 301 passes without a new frame take about 602 calls.
    		testcount = testcount +1; 
    		if (testcount >  1) {
    			testcount = 0;           		
        		if (wifi_frames != frames_alt){
        			frames_alt = wifi_frames;


        			// After zoom is switched off, the whole 660x500 area is blackened for
        			// zoom_count more frames to clear the larger zoomed image.
        			if (!wifi_zoom && zoom_count>0){
        				zoom_count=zoom_count-1;
            			paint.setColor(Color.BLACK);          			 		
        				c.drawRect(0, 0, 660, 500, paint);	        				
        			}	

        			if (wifi_bm != null) {

    					paint.setColor(Color.BLACK);
    					paint.setTextSize(20);    			

    					swf ="ActionCam Frames: ";
    					swf = swf + wifi_frames;
    					
    					// Frames up to 360 high are placed below the status line. Taller, zoomed
    					// frames fill the canvas from the origin.
    					if (wifi_bm.getHeight() <= 360){    	    			    		

    						c.drawBitmap(wifi_bm, 10, 80, paint);
 
        					// The text is drawn in black one pixel offset first, then in yellow,
        					// as a shadow.
        					c.drawText(swf,231,101,paint);
        					paint.setColor(Color.YELLOW);
        					c.drawText(swf,230,100,paint);
							
    					}
    					else {
    						c.drawBitmap(wifi_bm,0,0,paint);
        					c.drawText(swf,231,21,paint);
        					paint.setColor(Color.YELLOW);
        					c.drawText(swf,230,20,paint);
    					}	

				
        				// Clearing wifi_bm means each decoded frame is drawn only once.
        				wifi_bm= null;
        				
        				wifi_timeout = 0;
        				
    					paint.setColor(bgcolor);
    					paint.setTextSize(16);	    			
        			}	
        		}
        		else {
        			wifi_timeout = wifi_timeout + 1;
        			if (wifi_timeout > 300){        				
        				WifiStop();
        				return;
        			}	
        		}	

        		if (wifiLin.startsWith("IOE") && showWifi && DisplayLayout == 4){ 

					paint.setColor(Color.YELLOW);
					paint.setTextSize(20);
				
					c.drawText(wifiLin,10,20,paint);

					paint.setColor(bgcolor);
					paint.setTextSize(16); 

					Display.setImageBitmap(bmp);

					mBuf.Sleep(2000);
				
					wifiLin ="";
					
					WifiStop();
			}
			else {
				
				wifi_zeig_xyz();							
		    			 
	    		if (mBuf.xyz_zeigen) {
	    			
	    	
    				mBuf.xyz_zeigen = false;	    				
	    		}

				wifi_zeig_Pplus(false);		    		
	        			
				Display.setImageBitmap(bmp);
				
				// saveWifi is a one-shot request and is cleared after every displayed pass.
				if (saveWifi) {
		    		
					wifi_save();
				
				}   
				
				saveWifi = false;
			}
			
	    }  
    	
    	}	
		
		
	}	  	
  
 
  	public void Wifi() {
  		// A second call while streaming only restores the layout; no new connection is opened.
  		if (! showWifi){    
  			tbar = true;
  			zeig_mbar(true);
  			
  			Wifi_start();  
  			
  			httpConnect();
  		
  		}else if (DisplayLayout != 4) Wifi_start();  
    }

    public void Wifi_start() {
    	
    	
    	showIR = false;
    	
		wifiLin = "Connect WIFI ";
		
   		// -1 differs from any frame count, so the first display pass draws the placeholder frame.
   		frames_alt = -1;
   		
   		wifi_err = 0; 
   		
        wifi_timeout = 0;
  		
  		showWifi= true;
  					
		DisplayLayout = 4;
    	
    	c.drawBitmap(bm_displayw, 0, 0, paint);   	
    	
		wifi_bm = wifi_bmp;
		
		c.drawBitmap(wifi_bm, 10, 80, paint);  
		
		mBuf.a_neu = mBuf.a_neu | 983040;	
				
	
		wifi_zeig_xyz();							
    			
    	wifi_zeig_Pplus(false); 
    			
		Display.setImageBitmap(bmp);
		
	
		if (mHand) set_mHand(false);

		test_HandNull(0);  	  		
    }

	public void WifiStop() {
		

		// showWifi goes false first so the loops on the reader thread, which test it, can finish.
		showWifi = false; 

		mBuf.Sleep(100); 

		DisplayLayout = 0;

		zeigAlles(true);	

		test_HandNull(0);  	
		
  	}		

  
    
  	public void httpConnect() {

		// Socket work runs on its own thread, because Android rejects network I/O on the main
		// thread.
		new Thread(new Runnable() {

			@Override
			public void run() {
		    		wifi_createWifiSocket();
		     		}
		}).start();
	}

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
		private Bitmap createBitmap_convolve(Bitmap src,
                      float[] coefficients) {
             // Create the destination bitmap with the same attributes as src
             final Bitmap result = Bitmap.createBitmap(src.getWidth(), src.getHeight(), src.getConfig());
             
            // Get a RenderScript instance
            final RenderScript renderScript = RenderScript.create(this);
             
            // Set up the allocations:
            // input
            final Allocation inputAllocation = Allocation.createFromBitmap(renderScript, src);
            // output
            final Allocation outputAllocation = Allocation.createFromBitmap(renderScript, result);
           
             // U8_4 expects four 8-bit channels per pixel, so src should be ARGB_8888. The nine
             // coefficients are the 3x3 kernel, row by row.
             final ScriptIntrinsicConvolve3x3 convolution = ScriptIntrinsicConvolve3x3.create(renderScript, Element.U8_4(renderScript));
          
            // Run the convolution on the IO allocation
            convolution.setInput(inputAllocation);
            convolution.setCoefficients(coefficients);
            convolution.forEach(outputAllocation);
           
            // Get the convolution result
            outputAllocation.copyTo(result);
           
            // Each call creates its own RenderScript context and destroys it before returning.
            renderScript.destroy();
            
            return result;
}
  	
  	 public boolean wifi_createWifiSocket() { 
  		
  		 try {	     			
                 SocketAddress sockaddr = new InetSocketAddress(host, port);
                 wifiSocket = new Socket();
                 wifiSocket.connect(sockaddr, 5000); //5 second connection timeout
                 if (wifiSocket.isConnected()) {
                     outputStream = wifiSocket.getOutputStream(); 
                     inputStream = wifiSocket.getInputStream();
                     outputStream.write(wifi_out);
                     bufferedReader = new BufferedReader(new InputStreamReader(inputStream),wifi_buffer.length);
   					
          			 int inLen = 0;
                     wifi_frames = 0;
                     wifiLin = "";
                     
					 int bb;
					
					 while ((DisplayLayout == 4 && showWifi )) {		 
          				
          				wifi_offset = 0;
          				
          				if (inLen > 100){ 
          					
          					wifi_len = inLen; 
             				// This reads the JPEG plus 73 further bytes, so the next part header,
             				// up to its length digits and line ends, sits at the end of the
             				// buffer. bmp_offset adds the header terminator bytes that were still
             				// missing last time, which arrive first.
             				lenb = inLen + 73 + bmp_offset;
             				inLen = lenb;
             				// Error codes: 3 means the length is outside 101..49999 or larger than
             				// the buffer, 1 means no JPEG start marker, and 2 means the decode
             				// returned null.
             				if (wifi_len > 100 && wifi_len < 50000 && lenb <= wifi_buffer.length) {

             					// This waits until the whole remainder is buffered, so the reads
             					// below seldom need a second pass. Clearing showWifi ends the
             					// wait.
             					while (showWifi && inputStream.available() < inLen) {
             					
         							Sleep(1);
             					}
             					
         						for (int wread = 0; wread < 1000; wread++) {
         							
         							 // inLen is the count still missing and wifi_offset is where
         							 // it goes. A -1 at end of stream changes neither.
         							 bb = inputStream.read(wifi_buffer, wifi_offset, inLen);        							    
         							
         							if (bb >= 0) {
         								inLen = inLen - bb;
         								wifi_offset = wifi_offset + bb;
         							} 	

         							if (inLen <= 0) break; 
         							 
         							Sleep(1);
         						}

         						if (inLen <= 0){

                					// JPEG start marker FF D8
                					if (wifi_buffer[bmp_offset+0] == (byte)255 && wifi_buffer[bmp_offset+1] == (byte)216) {
	                                   
	                					wifi_b = BitmapFactory.decodeByteArray(wifi_buffer, bmp_offset, wifi_len);

	                						if (wifi_zoom && wifi_b != null){

	                							// Zoom crops a 330x250 window and scales it to
	                							// 660x500, twice the size, so the frame then covers
	                							// the whole canvas.
	                							wifi_b = Bitmap.createBitmap(wifi_b, 156, 60, 330, 250);
	                							wifi_bm = resizeBitmap(wifi_b, 660, 500);

	                						}	
	                						else wifi_bm = wifi_b; 

		                					if (wifi_bm != null) wifi_err = 0; 

									
		                					else {wifi_err = 2;}	

                					}
                					else {

                						wifi_err = 1; 

                					}
             					}						
             				}                				  
                			else wifi_err = 3;                            
                         }
  						// After any error, offset 0 makes the next length search read header lines
  						// instead of the old buffer tail.
  						if (wifi_err != 0) {
  						
  							wifi_offset = 0;
  							wifi_frames = 0;
  						
  						}   
  						else wifi_frames = wifi_frames +1;
                         inLen = wifi_such_inLen(wifi_offset);       
          			}
   	    				}} catch (UnknownHostException e) {

  	    					// All three messages start with "IOE", which wifi_zeig tests to show
  	    					// the message and stop.
  	    					wifiLin ="IOException Host";

                    } catch (IOException e) {               				

                    	wifiLin ="IOException IOE";                	

                    } catch (Exception e) {

                    	wifiLin = "IOException EXC";

					}
  		 // The stream has ended or failed: its socket is closed with it.
  		 try { if (wifiSocket != null) wifiSocket.close(); } catch (IOException e) { }
  		 return true;
  	 }		

  	  	 /**
  	  	  * Returns the next frame length. With at least 100 bytes read, it parses the length from
  	  	  * the tail of wifi_buffer ending at such; otherwise it reads header lines.
  	  	  */
  	  	 public int wifi_such_inLen(int such) {
         	 bmp_offset = 0; 
             String lineIn;
             int inLen = 0;
			 int r = 0;
             int nc;
             int m = 1;
						   
  			if (such >= 100){
   				
  				// Each printable byte among the last four means the blank line after the header is
  				// one byte short. Those bytes come at the start of the next read, so the next JPEG
  				// begins bmp_offset bytes in and the digits end that much nearer to such.
  				lenb = 4;

            	 while (lenb >= 1) {     
       			   
            		 r = wifi_buffer[such - lenb];            	 
  		    
            	 	 if (r >= 32 ) {
            		 
            			 bmp_offset++;
  		
            	 	 }
            		 	
            		 lenb--;
  		     
            	 } 
  		     	  		       	 
  		    	 // At most five digits are read backwards, least significant first. For example,
  		    	 // "...: 4567\r\n\r\n" gives 7+60+500+4000 = 4567 and stops at the space.
  		    	 for (int n = 1; n <= 5   ; n++) {
            		  	  		    		 
  					nc = wifi_buffer[such - (4 - bmp_offset) - n] - 48;
	          		 	 if (nc < 0 || nc > 9 )  {
	          		 		return inLen;
	          		 	 }	
									
	          			inLen = inLen + (m * nc);
	          			m = m * 10;	      		
  		    	 }     
  		    
  			} 
  			else {             		
  				
  				// Lines keep being read until a Content-Length above 1000 is found; smaller values
  				// do not end the loop.
  				while (showWifi && inLen <= 1000){
	  				
					try {
						// Byte fuer Byte vom Strom (ein BufferedReader liest voraus und nimmt dem
						// Lesen unten den Anfang des Bildes weg)
						lineIn = new DataInputStream(inputStream).readLine();
					} catch (IOException e) {
						wifiLin = "IOException IOE";
						e.printStackTrace();
						inLen = 0;
						break;
					}
						
					if(lineIn.startsWith("Content-Length: ")) {	  
			
						inLen = 0;
						m = 1;		      
			  			// Trailing digits are taken from the line end, so "Content-Length: 23456"
			  			// yields 23456.
			  			for (int n = lineIn.length()-1; n >= 0; n--) { 
			
							nc = lineIn.charAt(n)- 48;	                	 	 	  		 	 

							if (nc < 0 || nc > 9 )  {
				          		 		break;
							}	
												
							inLen = inLen + (m * nc);
				          	m = m * 10;
			  			}
					}			    			 
  				}
  				// CR LF der Leerzeile nach dem Kopf kommen noch vor dem Bild
  				bmp_offset = 2;
			
  			}  
			return inLen;
  		 }  	

  	 
  	public void wifi_zeig_Pplus(boolean zg){
    	
  		if (DisplayLayout == 4) {
  		
  			int pwe = mBuf.CAdr[10];
  			x = 264.0f;
  			y = 448.0f;
      		gelb = true;
      		// Two buffer bytes are read as an unsigned big-endian value: 0x12, 0x34 gives 4660,
      		// which is split into 46 and 60.
      		int pplus = (Math.abs(mBuf.buffer[pwe] & 0xFF))*256 + ((Math.abs(mBuf.buffer[pwe+1]  & 0xFF)));
  			
      		int hi = pplus / 100;
      		zeig_zahl(hi);
  		
      		x = x + 64.0f;
  			
  			int lo = pplus - (hi * 100);
  			zeig_zahl(lo);
  			
  			if (zg) zeigen();            
  		}
  	}   
    
    
    public void wifi_zeig_xyz(){
  		
  		int tf;
  		int hf;
    	    		
  		if (DisplayLayout == 4) {
  			tf = 0xFF00C0FF;
            hf = 0xFF000000;
    		y = 68.0f;
    		
    		paint.setTextSize(28);
    		      
    		Xt = "X: ";
    		Yt = "Y: ";
    		Zt = "Z: ";
    		Rt = "R: ";
    	 
    		if (mStep == 0)
    		   {

    			mm = mBuf.mi_x * sFaktor;
                 
    			String smm=mm + "";

    			// Keeps one digit after the point by cutting, not rounding, so 12.37 becomes
    			// "12.3". Y allows 9 characters, X and Z allow 8.
    			int last = smm.indexOf(".");

    			if (last !=-1) smm = (String) smm.subSequence(0, last + 2);

    			if (smm.length() > 8) smm = (String) smm.subSequence(0, 8);	    			        			
    			
    			Xt = Xt + smm;




    			mm = mBuf.mi_y * yFaktor;	                

    			smm=mm + "";

    			last = smm.indexOf(".");

    			if (last !=-1) smm = (String) smm.subSequence(0, last + 2);

    			if (smm.length() > 9) smm = (String) smm.subSequence(0, 9);	    				

    			Yt = Yt + smm;

    			mm = mBuf.mi_z * sFaktor;
    			
    			smm=mm + "";
    			last = smm.indexOf(".");
    			
        		if (last !=-1) smm = (String) smm.subSequence(0, last + 2);

    			if (smm.length() > 8) smm = (String) smm.subSequence(0, 8);	    			        			
    			
    			Zt = Zt + smm;
    			
    		   } else{

    		    		// In any step mode other than 0, raw values are shown unscaled.
    		    		Xt = Xt + mBuf.mi_x;
    		    				    		    
    					Yt = Yt + mBuf.mi_y;
    		    		
    					Zt = Zt + mBuf.mi_z;

    		  } 	    	    		    	   	
    	
    			Rt = Rt + mBuf.mi_r;

    			// Unzoomed, the strip behind the text is blanked to erase the last values. Zoomed,
    			// each new frame already covers it.
    			if (!wifi_zoom) {
    	           	paint.setColor(Color.BLACK);
    	           	c.drawRect(10, 40, 650, 78, paint);
              	} 	
    	
    			paint.setColor(hf);
				// The shadow is drawn first, 2 pixels right and down, then the coloured text.
				y += 2;
				c.drawText(Xt,22,y,paint);
				c.drawText(Yt,202,y,paint);
				c.drawText(Zt,392,y,paint);
				c.drawText(Rt,532,y,paint);
				y -= 2;
				paint.setColor(tf);
				c.drawText(Xt,20,y,paint);
				c.drawText(Yt,200,y,paint);
				c.drawText(Zt,390,y,paint);
				c.drawText(Rt,530,y,paint);

    			paint.setColor(bgcolor);
    			paint.setTextSize(16); 	    			
  		}  	
  	}    
	
	
	/**
	 * Combines a background (rgr, rr or rb) and an overlay (hg, hr or ho), chosen by tmod 0 to 4,
	 * with draw on top, and flattens them into a single bitmap drawable.
	 */
	public Drawable t_normal( int tmod, Drawable draw){
		Drawable[] layers = new Drawable[3];
		if( tmod==0){ layers[0] = rgr; layers[1] = hg;}
		if( tmod==1){ layers[0] = rgr; layers[1] = hr;}
		if( tmod==2){ layers[0] = rr; layers[1] = hg;}
		if( tmod==3){ layers[0] = rb; layers[1] = hg;}
		if( tmod==4){ layers[0] = rgr; layers[1] = ho;}
		layers[2] = draw;
		
		// Layers are painted in array order, so draw, placed last, ends up on top.
		LayerDrawable layerDrawable = new LayerDrawable(layers);
		// The intrinsic size of a LayerDrawable is the largest of its layers, so the bitmap fits
		// the biggest layer.
		int width = layerDrawable.getIntrinsicWidth();
		int height = layerDrawable.getIntrinsicHeight();
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		layerDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		layerDrawable.draw(canvas);

		return new BitmapDrawable(getResources(), bitmap);
	}
	
	/**
	 * Draws the taste_pressed overlay over draw and flattens the result into one bitmap drawable.
	 */
	public Drawable t_pressed( Drawable draw){
		Drawable[] layers = new Drawable[2];
		
		layers[0] = draw;
		layers[1] = taste_pressed;
		
		LayerDrawable layerDrawable = new LayerDrawable(layers);
		int width = layerDrawable.getIntrinsicWidth();
		int height = layerDrawable.getIntrinsicHeight();
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		layerDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		layerDrawable.draw(canvas);

		return new BitmapDrawable(getResources(), bitmap);
	}
	
	//SdCard
	public void getStorageInfo() {
		// Both flags are cleared first so that every branch leaves them in a known state.
		mExternalStorageAvailable = mExternalStorageWriteable = false;
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
		    // We can read and write the Media
			mExternalStorageWriteable = mExternalStorageAvailable = true;
			Toast.makeText(getApplicationContext(), getString( R.string.media_ok ), Toast.LENGTH_LONG).show();
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
		    // We can only read the Media
		    mExternalStorageAvailable = true;
		    mExternalStorageWriteable = false;
		    Toast.makeText(getApplicationContext(), getString( R.string.media_read_only ), Toast.LENGTH_LONG).show();
		} else {
		    // Something else is wrong. It may be one of many other states, but all we need
		    //  to know is we can neither read nor write
		    mExternalStorageWriteable = mExternalStorageAvailable = false;
		    Toast.makeText(getApplicationContext(), getString( R.string.no_ext_media ),Toast.LENGTH_LONG).show();
		}
	}
	
	public void getDisplay_2() {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		heightPixels = metrics.heightPixels;
		widthPixels = metrics.widthPixels;
		densityDpi = metrics.densityDpi;
		Toast.makeText(getApplicationContext(), "X:"+widthPixels+" Y:"+heightPixels+" Dpi:"+densityDpi,Toast.LENGTH_LONG).show();
	}
	
    /**
     * Runs on a worker thread. It only requests data while no xyz data is pending, and it clears
     * a_geholt before the request so an old reply is not taken for this one.
     */
    public void hol_was(final int a_len){
    	new Thread(new Runnable() {
    		public void run() {
    			if( mBuf.xyz_geholt == false){
    				mBuf.a_geholt = false;
    				mBuf.hol_0A_Befehl( a_len);
    			}
    		}
    	}).start();
    }

	public void zeig_was(){
		new Thread(new Runnable() {
			public void run() {
				// Fetched a-data takes priority. When both flags are set, the a-data is shown and
				// the xyz data is dropped.
				if( mBuf.a_geholt == true){
					mBuf.a_zeigen = true;
					mBuf.a_geholt = false;
					mBuf.xyz_geholt= false;
				} else {
					if( mBuf.xyz_geholt == true){
						mBuf.xyz_zeigen = true;
						mBuf.xyz_geholt = false;
					}
				}
			}
		}).start();
	}
	
	public void zeigAlles(boolean zg) {
		// A running transfer is cancelled and waited for before redrawing, so the buffer is not
		// read while it is being written.
		if( mBuf.aBlue) mBuf.abbruch = true;
		mBuf.wait_work();
		
		// Setting all 32 bits marks every display field as changed.
		mBuf.a_neu = mBuf.a_neu | 0xffffffff;	//alles neu
		paint.setColor(bgcolor);
		
		if( DisplayLayout == 0){
			//gesamtbild anzeigen
			c.drawBitmap(bm_display0, 0, 0, paint);
			//buchstaben antriebsrichtung:
			x=24;	y=66;
			c.drawRect(x, y, x+dx_hand, y+dy_hand, paint);
			// Bits 4 and 5 of status byte 119 give an index from 0 to 3 into vor.
			byte v = (byte) ((mBuf.buffer[119] >> 4) & 3 );
			c.drawBitmap(vor[v], x, y, paint);
			
			zeig_Mode( false);
			zeig_Hand( false);

	        //Bildschirmzeichnen (messen)
			x = 280;	y = 64;
	        c.drawRect(x, y, x+dx_z, y+dy_z, paint);
	        c.drawBitmap(p, x, y, paint);
	        // True only when bit 2 is set and bit 1 is clear.
	        if(( mBuf.buffer[119] & 6) == 4) c.drawBitmap(r, x+8*12, y, paint);

	        
	        zeig_modus( false); zeig_Prog( false); zeig_Muster( false); zeig_mod( false);
			zeig_MODE( false); zeig_Uhr( false); zeig_Zeit( false); zeig_Snr( false);
			zeig_xyz( false);
	        
	        for(int p=0; p <= 17; p++){
	        	zeig_Wert( p, false);
	        }
			
	        zeig_Po( false); zeig_Fari( false); zeig_rotation( false); zeig_cmslage( false);
	        zeig_Brenner( false); zeig_Draht( false); zeig_SEmp( false); zeig_Amp1( false);
	        zeig_AKKU( false);
	        
	        zeig_small_bmp( true, false);
	        
	        if( zg) zeigen();
		}//DisplayLayout=0
		
		if(DisplayLayout == 1){
			zeig_small_bmp( true, true);
		}
		
		if(DisplayLayout == 2){
			c.drawBitmap(bm_display2, 0, 0, paint);
			Display.setImageBitmap(bmp);
		}
		
		// Layout 3 resets the hand control. Any other layout switches waage off.
		if(DisplayLayout == 3){
			set_mHand( false);	//hand regelung zurück
			zeig_Decoderbild();
		}else{
			if(waage) waage = false;
		}
	}

	public void zeigen(){
		//gesamtbild anzeigen
	    c_b.drawBitmap(bmp, 0, 0, gpaint);
	    // When blend_small is set, the bitmap is not pushed to the view here.
	    if( !blend_small) Display.setImageBitmap(bmp);
	}
  
  public void zeig_cladding_bmp(){
	int pnk,xpa,zpa,cPunkt, px, pz, pr, pxx, pzz, prr, cPplus;
	float xs,zs,xb,zb,dd;
	String s,s1;
	int last;
	
  	// Buffer bytes are signed, so adding 256 maps them to 0..255. For example, 0xFE reads as -2
  	// and becomes 254.
  	mBuf.cPplus= mBuf.buffer[0x2000]; if( mBuf.cPplus < 0) mBuf.cPplus += 256;
  	mBuf.cPl = mBuf.buffer[0x2001]; if( mBuf.cPl < 0) mBuf.cPl += 256;
  	mBuf.cPnull = mBuf.buffer[0x2002]; if( mBuf.cPnull < 0) mBuf.cPnull += 256;

  	// With fewer than two points there is no contour to draw, so one is built first.
  	if( mBuf.cPl < 2) neu_cladding();
  	
  	pnk=0;
	
  	gpaint.setColor(0xFF00C0FF);

	c_g.drawBitmap(bm_display1, 0, 0, gpaint);
	  
  	if(DisplayLayout==1) gpaint.setStrokeWidth(3); else gpaint.setStrokeWidth(5);
    //achsenkreuz
	xpa= hol_cPunkt(1,1); zpa= hol_cPunkt(2,1);
	// Screen y grows downward, so z is negated to point up on the display.
	xs=factor*xpa; zs=-(factor*zpa);
	x=xMitte+xs+x_offset; y=yMitte+zs+y_offset;
	c_g.drawLine(x+5, 10, x+5, 490, gpaint);
	c_g.drawLine(10, y+5, 650, y+5, gpaint);
	gpaint.setStrokeWidth(5); gpaint.setTextSize( 22f);
	// A nonzero mStep shows raw step counts. Zero shows values scaled by sFaktor.
	if( mStep != 0){
		s="P: "+mBuf.cPnull;
		c_g.drawText(s, x+10, 35, gpaint);
		
		s="X: "+xpa;
		c_g.drawText(s, x+10, 60, gpaint);
		s="Z: "+zpa;
		c_g.drawText(s, x+10, 85, gpaint);
	}else{
		s1="P: "+mBuf.cPnull;
		c_g.drawText(s1, x+10, 35, gpaint);
		
		mm = xpa*sFaktor;
		s1="X: "+mm;
		last=s1.indexOf(".");
		// Keeps one decimal digit, so "X: 12.3456" becomes "X: 12.3". Text longer than 10
		// characters is then cut.
		if(last!=-1) s1=( String) s1.subSequence(0,last+2);
		if(s1.length()>10) s1=( String) s1.subSequence(0,10);
		c_g.drawText(s1, x+10, 60, gpaint);
		
		mm = zpa*sFaktor;
		s1="Z: "+mm;
		last=s1.indexOf(".");
		if(last!=-1) s1=( String) s1.subSequence(0,last+2);
		if(s1.length()>10) s1=( String) s1.subSequence(0,10);
		c_g.drawText(s1, x+10, 85, gpaint);
	}
	
	c_g.drawBitmap(Mode[1], 520, 12, gpaint);
	gpaint.setColor(0xFF0000FF); gpaint.setTextSize( 32f);
	if(winkel_stellen | kreis_stellen){
		// Up to two points, the angle is shown. With more points, the diameter is shown.
		if(mBuf.cPl <=2){
			//winkel
			c_g.drawBitmap(bm_winkel, 20, 20, gpaint);
			s=" "+winkel;
			c_g.drawText(s, 64, 50, gpaint);
		}else{
			//durchmesser
			c_g.drawBitmap(bm_durchmesser, 20, 20, gpaint);
			if( mStep != 0){
				s1=" "+(int) kreis;
			}else {
				mm = (float) (kreis*sFaktor);
				s1=" "+mm;
				last=s1.indexOf(".");
				if(last!=-1) s1=( String) s1.subSequence(0,last+2);
				if(s1.length()>10) s1=( String) s1.subSequence(0,10);
			}
			c_g.drawText(s1, 64, 50, gpaint);
		}
	}
    //cPunkt anzeigen
	s="P: "+mBuf.cPplus;
	c_g.drawText(s, 520, 120, gpaint);
	
	c_g.drawBitmap(bm_winkel, 520, 200, gpaint);
	s="L: "+mBuf.cPl;
	c_g.drawText(s, 520, 280, gpaint);
	
	gpaint.setTextSize( 22f); gpaint.setColor(0xFF000000);
	  cPplus = mBuf.cPplus;
	  // A cPplus above cPl points past the stored contour, so the live position is shown in red
	  // instead.
	  if( cPplus > mBuf.cPl){
		  	//mi_; aktuelle Position
		  	px=mBuf.pmi_x; pz=mBuf.pmi_z; pr=mBuf.mi_r;
			gpaint.setColor(0xFFFF0000);
	  }else{
		  //cPplus
		  px=hol_cPunkt(cPplus,0);
		  pz=hol_cPunkt(cPplus,2);
		  pr=hol_cPunkt(cPplus,3);
	  }
	  if( mStep != 0){
		  //x,z,r
		  s="X: "+px; c_g.drawText(s, 520, 154, gpaint);
		  s="Z: "+pz; c_g.drawText(s, 520, 184, gpaint);
		  s=": "+pr; c_g.drawText(s, 520+36, 230, gpaint);
	  }else {
		  mm = px*sFaktor;
		  s1="X: "+mm;
		  last=s1.indexOf(".");
		  if(last!=-1) s1=( String) s1.subSequence(0,last+2);
		  if(s1.length()>10) s1=( String) s1.subSequence(0,10);
		  c_g.drawText(s1, 520, 154, gpaint);
		  
		  mm = pz*sFaktor;
		  s1="Z: "+mm;
		  last=s1.indexOf(".");
		  if(last!=-1) s1=( String) s1.subSequence(0,last+2);
		  if(s1.length()>10) s1=( String) s1.subSequence(0,10);
		  c_g.drawText(s1, 520, 184, gpaint);
		  
		  mm = pr*sFaktor;
		  s1=": "+mm;
		  last=s1.indexOf(".");
		  if(last!=-1) s1=( String) s1.subSequence(0,last+2);
		  if(s1.length()>10) s1=( String) s1.subSequence(0,10);
		  c_g.drawText(s1, 520+36, 230, gpaint);
	  }

	c_g.drawBitmap(bm_winkel, 520, 390, gpaint);
	pxx=mBuf.mi_x; pzz=mBuf.mi_z; prr=mBuf.mi_r;
	gpaint.setColor(0xFFFF0000);
	  if( mStep != 0){
		  //x,z,r
		  s="X: "+pxx; c_g.drawText(s, 520, 344, gpaint);
		  s="Z: "+pzz; c_g.drawText(s, 520, 374, gpaint);
		  s=": "+prr; c_g.drawText(s, 520+36, 420, gpaint);
	  }else {
		  mm = pxx*sFaktor;
		  s1="X: "+mm;
		  last=s1.indexOf(".");
		  if(last!=-1) s1=( String) s1.subSequence(0,last+2);
		  if(s1.length()>10) s1=( String) s1.subSequence(0,10);
		  c_g.drawText(s1, 520, 344, gpaint);
		  
		  mm = pzz*sFaktor;
		  s1="Z: "+mm;
		  last=s1.indexOf(".");
		  if(last!=-1) s1=( String) s1.subSequence(0,last+2);
		  if(s1.length()>10) s1=( String) s1.subSequence(0,10);
		  c_g.drawText(s1, 520, 374, gpaint);

		  mm = prr*sFaktor;
		  s1=": "+mm;
		  last=s1.indexOf(".");
		  if(last!=-1) s1=( String) s1.subSequence(0,last+2);
		  if(s1.length()>10) s1=( String) s1.subSequence(0,10);
		  c_g.drawText(s1, 520+36, 420, gpaint);
	  }
	//cPunkte
	gpaint.setTextSize( 16f); pnk=0;
	//anfangspunkt
	xpa=hol_cPunkt(pnk,0); zpa=hol_cPunkt(pnk,2);
	xs=factor*xpa; zs=factor*(-zpa);
	xb=xMitte+xs+x_offset; zb=yMitte+zs+y_offset;
	gpaint.setColor(0x80000000);
    // Draws the contour as a polyline from point 0 through point cPl, each segment joining a point
    // to the one before it.
    for( pnk=1; pnk <= mBuf.cPl; pnk++){
    	xpa=hol_cPunkt(pnk,0); zpa=hol_cPunkt(pnk,2);
    	xs=factor*xpa; zs=factor*(-zpa);
    	x=xMitte+xs+x_offset; y=yMitte+zs+y_offset;
    	c_g.drawLine(x+5, y+5, xb+5, zb+5, gpaint);
    	xb=x; zb=y;
    }//for
    
    cPunkt=cPunkt_suchen();    
	gpaint.setColor(0x80FF0000);
	// Values up to 250 mean pmi_x lies between cPunkt and cPunkt+1, so lines are drawn from the
	// live position to both neighbours.
	if(cPunkt <=250){
		xs=factor*mBuf.pmi_x; zs=factor*(-mBuf.pmi_z);
		x=xMitte+xs+x_offset; y=yMitte+zs+y_offset;
		//
		xs=factor*hol_cPunkt(cPunkt,0); zs=factor*(-hol_cPunkt(cPunkt,2));
		xb=xMitte+xs+x_offset; zb=yMitte+zs+y_offset;
		c_g.drawLine(x+5, y+5, xb+5, zb+5, gpaint);
		//
		xs=factor*hol_cPunkt(cPunkt+1,0); zs=factor*(-hol_cPunkt(cPunkt+1,2));
		xb=xMitte+xs+x_offset; zb=yMitte+zs+y_offset;
		c_g.drawLine(x+5, y+5, xb+5, zb+5, gpaint);
	}else{
		// 254 means the position is on a stored point. 255 draws nothing.
		if(cPunkt ==254){
			//analogie nur cPunkte
			cPunkt=mBuf.cPplus;
			xs=factor*hol_cPunkt(mBuf.cPplus,0); zs=factor*(-mBuf.mi_z);
			x=xMitte+xs+x_offset; y=yMitte+zs+y_offset;
			
			xs=factor*hol_cPunkt(cPunkt-1,0); zs=factor*(-hol_cPunkt(cPunkt-1,2));
			xb=xMitte+xs+x_offset; zb=yMitte+zs+y_offset;
			c_g.drawLine(x+5, y+5, xb+5, zb+5, gpaint);
			
			xs=factor*hol_cPunkt(cPunkt+1,0); zs=factor*(-hol_cPunkt(cPunkt+1,2));
			xb=xMitte+xs+x_offset; zb=yMitte+zs+y_offset;
			c_g.drawLine(x+5, y+5, xb+5, zb+5, gpaint);
		}	    	
	}
	//cPunktposition (cPplus)
	gpaint.setColor(0xFF0000FF);
	xpa=hol_cPunkt(mBuf.cPplus,0); zpa=hol_cPunkt(mBuf.cPplus,2);
	xs=factor*xpa; zs=factor*(-zpa);
	x=xMitte+xs+x_offset; y=yMitte+zs+y_offset;
	RectF Kreis = new RectF(x-1, y-1, x+12, y+12);
	// The marker is drawn only when cPplus names a stored point.
	if(mBuf.cPplus <= mBuf.cPl) c_g.drawArc(Kreis, 0, 360, false, gpaint);

	gpaint.setColor(0xFF000000);
	
	//Drehpfeil
	Matrix matrix = new Matrix();
	if(mBuf.cPplus <= mBuf.cPl){
		xs=factor*px; zs=-(factor*pz);
		// The 41-pixel shift places the arrow's centre on the point.
		x=xMitte+xs+x_offset-41; y=yMitte+zs+y_offset-41;
		matrix.postRotate(pr);
		Bitmap bmR = Bitmap.createBitmap( bm_w0, 0, 0, bm_w0.getWidth(), bm_w0.getHeight(), matrix, true);
		// Rotating enlarges the bitmap, so half the growth is subtracted to keep the centre fixed.
		// For example, a width of 130 gives (130-92)/2 = 19.
		dd = ( bmR.getWidth() -92)/2;
		c_g.drawBitmap( bmR, x-dd, y-dd, gpaint);
	}
	
	if( mBuf.cPplus > mBuf.cPl){
		xs=factor*mBuf.pmi_x;
	}else{
		xs=factor*hol_cPunkt(mBuf.cPplus,0);
	}
	zs=-(factor*mBuf.pmi_z);
	x=xMitte+xs+x_offset-41; y=yMitte+zs+y_offset-41;
	matrix.setRotate(mBuf.mi_r);
	Bitmap bmR = Bitmap.createBitmap( bm_w1, 0, 0, bm_w1.getWidth(), bm_w1.getHeight(), matrix, true);
	dd = ( bmR.getWidth() -92)/2;
	c_g.drawBitmap( bmR, x-dd, y-dd, gpaint);
	
	//nullpunkt
	gpaint.setColor(0xFFFF0000);
	xs=0; zs=0;
	x=xMitte+xs+x_offset; y=yMitte+zs+y_offset;
	RectF Kreis1 = new RectF(x, y, x+10, y+10);
	c_g.drawArc(Kreis1, 0, 360, false, gpaint);
	gpaint.setColor(0xFF000000);
	
    zeig_small();
  }

  /**
   * Returns the point after which pmi_x lies, 254 for an exact match, or 255 for no match. A
   * search happens only when cPplus is above cPl.
   */
  public int cPunkt_suchen(){
	  int xwert,n, p, cPplus;
	  //nur bei cPplus > cPl wird mBuf.pmi_x gesucht:
	  //		cPunkt=254 --> mBuf.pmi_x ist value eines cP (mBuf.cPplus wird darauf gesetzt)
	  //		cPunkt=255 --> mBuf.pmi_x liegt zwischen keinen zwei cP
	  //		cPunkt <=250 --> mBuf.pmi_x liegt zwischen cPunkt und cPunkt+1
	  //sonst immer 254
      cPplus = mBuf.cPplus;
	  if( cPplus > mBuf.cPl){
		  xwert = mBuf.pmi_x; p = 255;
		  for ( n = 0; n < mBuf.cPl; n++){
			  // The comparisons are strict, so a value equal to a point's x fails here and is
			  // caught by the second loop.
			  if( xwert > hol_cPunkt(n,0)){
				  if( xwert < hol_cPunkt(n+1,0)) {
					  p = n;
					  break;
				  }
			  }
		  }
		  if ( p == 255){
			  for ( n = 0; n <= mBuf.cPl; n++){
				  if( xwert == hol_cPunkt(n,0)){
					  // On an exact match, mBuf.cPplus is moved onto that point as a side effect.
					  p = 254; mBuf.cPplus = n;
					  break;
				  }
			  }
		  }
	  }else{
		  p = 254;
	  }
	return p;
  }

	/**
	 * Point records are 12 bytes each, starting at offset 8192; x, z and r are stored as
	 * little-endian 16-bit values in record bytes 3 to 8. For example, i=2 and x=300 write 0x2C at
	 * 8219 and 0x01 at 8220. Only the low 16 bits of each value are kept.
	 */
	public void cPunkt_einfuegen(int i, int x, int z, int r)
	{
		int b = 8192+i*12;
		mBuf.buffer[b+3] = (byte) (x & 0xff);
		mBuf.buffer[b+4] = (byte) ((x>>8) & 0xff);
		mBuf.buffer[b+5] = (byte) (z & 0xff);
		mBuf.buffer[b+6] = (byte) ((z>>8) & 0xff);	
		mBuf.buffer[b+7] = (byte) (r & 0xff);
		mBuf.buffer[b+8] = (byte) ((r>>8) & 0xff);
	}
	
	public void cPunkt_verschieben(int i)
	{
		// ct is the last byte of record cPl. The copy runs from the top down so each byte is moved
		// before it is overwritten. It writes up to the end of record cPl+1, so the buffer must
		// have room for that record.
		int ct = (mBuf.cPl+1)*12+8192-1;
		for (int j=ct;j>=8192+i*12;j--)
		{
			mBuf.buffer[j+12] = mBuf.buffer[j];
		}
		// clear the slot after the shifted point
		int next = i+1;
		// Net effect: record i is unchanged, the old records from i+1 onward sit one slot higher,
		// and slot i+1 is left empty.
		for (int j=0;j<12;j++)
		{
			mBuf.buffer[next*12+8192+j] = 0;
		}
	}
	
	
	public void zeig_cutter_bmp()
	{
		int g;
		int x1_n,y1_n;
		float x1,y1;
		float xa,ya;
		String s;
		int idx;
		
		
//-----------------------------------------------------------------------------------------------------------------	
//		Vorgbergrund einzeichnen
//-----------------------------------------------------------------------------------------------------------------		
		
		gpaint.setColor(Color.BLACK);
		c_g.drawBitmap(bm_display1, 0, 0, gpaint);
		c_g.drawBitmap(Mode[3], 520, 12, gpaint);
			
		gpaint.setColor(Color.BLUE);
		gpaint.setTextSize(32);
		s = "P: " + mBuf.Pplus;
		c_g.drawText(s, 520, 120, gpaint);
		s = "L: " + mBuf.Pl;
		c_g.drawText(s, 520, 400, gpaint);

		
		gpaint.setTextSize(22);
		gpaint.setColor(Color.BLACK);
		
		// A nonzero mStep shows the raw stored values; zero shows them scaled by sFaktor, or by
		// yFaktor for Y.
		if(mStep != 0)
		{	
		
			s = "X: "+hol_Punkt(mBuf.Pplus,0);
			c_g.drawText(s, 520, 200, gpaint);
			s = "Y: "+hol_Punkt(mBuf.Pplus,1);
			c_g.drawText(s, 520, 230, gpaint);
			s = "Z: "+hol_Punkt(mBuf.Pplus,2);
			c_g.drawText(s, 520, 260, gpaint);
			s = "R: "+hol_Punkt(mBuf.Pplus,3);
			c_g.drawText(s, 520, 290, gpaint);
		}
		else
		{	
			mm = hol_Punkt(mBuf.Pplus,0)* sFaktor;
			s = "X: "+mm;
			idx = s.indexOf(".");
			// Float text always has a digit after the point, so idx+2 stays in range and keeps one
			// decimal: "X: 12.345" becomes "X: 12.3".
			if (idx != -1) s = s.subSequence(0, idx+1+1).toString();
			if(s.length() > 10)
				{
					s = s.subSequence(0, 10).toString();
				}
			c_g.drawText(s, 520, 200, gpaint);
			
			mm = hol_Punkt(mBuf.Pplus,1)*yFaktor;
			s = "Y: "+mm;
			idx = s.indexOf(".");
			if (idx != -1) s = s.subSequence(0, idx+1+1).toString();
			if(s.length() > 10)
				{
					s = s.subSequence(0, 10).toString();
				}
			c_g.drawText(s, 520, 230, gpaint);
			
			mm = hol_Punkt(mBuf.Pplus,2)* sFaktor;
			s = "Z: "+mm;
			idx = s.indexOf(".");
			if (idx != -1) s = s.subSequence(0, idx+1+1).toString();
			if(s.length() > 10)
			{
				s = s.subSequence(0, 10).toString();
			}
			c_g.drawText(s, 520, 260, gpaint);
			
			mm = hol_Punkt(mBuf.Pplus,3)* sFaktor;
			s = "R: "+mm;
			idx = s.indexOf(".");
			if (idx != -1) s = s.subSequence(0, idx+1+1).toString();
			if(s.length() > 10)
				{
					s = s.subSequence(0, 10).toString();
				}
			c_g.drawText(s, 520, 290, gpaint);
		}	
//-----------------------------------------------------------------------------------------------------------------
//			alle Punkte und Linien einzeichnen
//-----------------------------------------------------------------------------------------------------------------	
		
		gpaint.setTextSize(16);
		g = 0;
		x1_n = hol_Punkt(g,0);
		y1_n = hol_Punkt(g,1);
		x1 = x1_n * z_X * factor;
		// Y is negated because screen y grows downward; every point below uses the same mapping.
		y1 = (0-y1_n) * z_Y * factor;
		xa = xMitte+x1+x_offset;
		ya = yMitte+y1 + y_offset;
		
		// Point 0 only serves as the start of the first line. Lines up to point Pplus are blue;
		// later ones are half-transparent black (alpha 0x80).
		for(g = 1;g <= mBuf.Pl;g++)
		{
			
			if (g <= mBuf.Pplus) 
			{	
				gpaint.setColor(Color.BLUE);
				
			}
			else  
			{	
				gpaint.setColor(0x80000000);
			}	
//--------------------Linie einzeichnen--------------------------------------
			x1_n = hol_Punkt(g,0);
			y1_n = hol_Punkt(g,1);
			x1 = x1_n * z_X * factor;	
			y1 = (0-y1_n) * z_Y * factor;
			x = xMitte+x1+x_offset;
			y = yMitte+y1 + y_offset;
			// The +5 offsets run the lines through the centre of the 10-pixel circles, whose boxes
			// start at x, y.
			c_g.drawLine(x+5, y+5, xa+5, ya+5, gpaint);//xa=xalte ya=yalte
//---------------------------------------------------------------------------
			xa = x;
			ya = y;
		}	
		
		gpaint.setColor(Color.BLUE);
		// Once Pplus is past the last point, the segment to the cursor is red and the
		// current-point circle is skipped.
		if(mBuf.Pplus > mBuf.Pl)
		{
			
			gpaint.setColor(Color.RED);
			x1 = mBuf.mi_x * z_X * factor;
			y1 = (0-mBuf.mi_y) * z_Y * factor;
			x = xMitte+x1+x_offset;
			y = yMitte+y1 + y_offset;
			c_g.drawLine(x+5, y+5, xa+5, ya+5, gpaint);
			xa = x;
			ya = y;
		}
		
//---------------------------Punkt als Kreis einzeichnen-----------------------
		x1_n = hol_Punkt(mBuf.Pplus,0);
		y1_n = hol_Punkt(mBuf.Pplus,1);
		x1 = x1_n * z_X * factor;	
		y1 = (0-y1_n) * z_Y * factor;
		x = xMitte+x1+x_offset;
		y = yMitte+y1 + y_offset;
		RectF zo = new RectF(x,y,x+10,y+10);
		// When drawn, this circle takes the blue set above.
		if(mBuf.Pplus <= mBuf.Pl)
			c_g.drawArc(zo, 0, 360,false, gpaint);
			
//-----------------------------------------------------------------------------
//----------------------Cursorkreuz einzeichnen--------------------------------
			
			gpaint.setColor(Color.BLACK);
			x1 = mBuf.mi_x * z_X * factor;
			y1 = (0-mBuf.mi_y) * z_Y * factor;
			x = xMitte+x1+x_offset;
			y = yMitte+y1 + y_offset;
//----------------------------------zeichne Kreuz von ablesewerten-------------------------------		
			if(DisplayLayout == 0)
				c_g.drawBitmap(big_cross,x-11, y-11, gpaint);
			else
				c_g.drawBitmap(bm_cross,x-11, y-11, gpaint);
//------------------------------------------------------------------------------------------------			
		
//---------------------Nullpunkt roten Kreis einzeichnen----------------------------------------
			gpaint.setColor(Color.RED);
			x1 = 0;
			y1 = 0;
			x = xMitte+x1+x_offset;
			y = yMitte+y1 + y_offset;
			RectF zo1 = new RectF(x,y,x+10,y+10);
			c_g.drawArc(zo1, 0, 360,false, gpaint);
//-----------------------------------------------------------------------------------------------	
			gpaint.setColor(Color.BLACK);
			
			zeig_small();
	}
		
	public void hol_Joint_ja()
	{
		int bb;
		int si;
		// Buffer bytes are signed, so stored values of 128 or more read as negative and are reset
		// to 0 like other out-of-range values; the reset is written back to the buffer.
		sType = mBuf.buffer[39577];
		if((sType > 29) || (sType < 0))
		{
			sType = 0x00;
			mBuf.buffer[39577] = (byte) sType;
		}			
		sSize = mBuf.buffer[39578];
		if((sSize < 0) || (sSize > 12))
		{
			sSize = 0x00;
			mBuf.buffer[39578] = (byte) sSize;
		}		
		
		for (int z=0;z<=12;z++)
		{
			// Each type has a 32-byte entry starting at 39680, and its 13 little-endian 16-bit
			// values fill bytes 6 to 31. For sType 2 they start at 39750.
			si = mBuf.buffer[39680+sType*0x20 + z*2 + 6] & 0xff;
			si += (mBuf.buffer[39680+sType*0x20 + z*2 + 7] & 0xff) * 256;					
			
			if(z == 0) ja = si;
			if(z == 1) jb = si;
			if(z == 2) jc = si;
			if(z == 3) jd = si;
			if(z == 4) je = si;
			if(z == 5) jf = si;
			if(z == 6) jg = si;
			if(z == 7) jh = si;
			if(z == 8) ji = si;
			if(z == 9) jj = si;
			if(z == 10) jk = si;
			if(z == 11) jl = si;
			if(z == 12) jm = si;
		}
		
//#########################################################################################
// vergleiche werte gg eigener Grenze und ändere diese, falls sie drüber liegen
		boolean korrigiert = false;
				
		// Order matters: ji and jj are capped by jk before jg and jh are capped by them, so a
		// single pass leaves jg <= ji <= jk and jh <= jj <= jk.
		if(jk <= 1)
		{
			// jk equal to 1 also sets korrigiert, so the entry is rewritten even when nothing changed.
			jk = 1;korrigiert = true;
		}
		if(ja <= 1)
		{
			ja = 1;korrigiert = true;
		}
		if(ji > jk)
		{
		    ji = jk;korrigiert = true;
		}
		if(jj > jk)
		{
			jj = jk;korrigiert = true;
		}
		if(jg > ji)
		{
			jg = ji;korrigiert = true;
		}
		if(jh > jj)
		{
		    jh = jj;korrigiert = true;
		}
		if(jb > jd)
		{
			jb = jd;korrigiert = true;
		}
		// Writes all 13 values back in the layout they were read from.
		if(korrigiert == true)
		{
			bb = 39680+sType*0x20 + 6;
			mBuf.buffer[bb]= (byte) (ja & 0xff);bb++; 				
			mBuf.buffer[bb] = (byte) ((ja>>8) & 0xff);bb++; 
						
			mBuf.buffer[bb]= (byte) (jb & 0xff);bb++; 				
			mBuf.buffer[bb]= (byte) ((jb>>8) & 0xff);bb++;
			
			mBuf.buffer[bb]= (byte) (jc & 0xff) ;bb++; 				
			mBuf.buffer[bb]= (byte) ((jc>>8) & 0xff);bb++;
						
			mBuf.buffer[bb]= (byte) (jd & 0xff);bb++; 				
			mBuf.buffer[bb]= (byte) ((jd>>8) & 0xff);bb++;
			
			mBuf.buffer[bb]= (byte) (je & 0xff);bb++; 				
			mBuf.buffer[bb]= (byte) ((je>>8) & 0xff);bb++;
						
			mBuf.buffer[bb]= (byte) (jf & 0xff) ;bb++; 				
			mBuf.buffer[bb]= (byte) ((jf>>8) & 0xff);bb++;
			
			mBuf.buffer[bb]= (byte) (jg & 0xff) ;bb++; 				
			mBuf.buffer[bb]= (byte) ((jg>>8) & 0xff);bb++;
						
			mBuf.buffer[bb]= (byte) (jh & 0xff);bb++; 				
			mBuf.buffer[bb]= (byte) ((jh>>8) & 0xff);bb++;
			
			mBuf.buffer[bb]= (byte) (ji & 0xff) ;bb++; 				
			mBuf.buffer[bb]= (byte) ((ji>>8) & 0xff);bb++;	
						
			mBuf.buffer[bb]= (byte) (jj & 0xff);bb++; 				
			mBuf.buffer[bb]= (byte) ((jj>>8) & 0xff);bb++;
			
			mBuf.buffer[bb]= (byte) (jk & 0xff) ;bb++; 				
			mBuf.buffer[bb]= (byte) ((jk>>8) & 0xff);bb++;
						
			mBuf.buffer[bb]= (byte) (jl & 0xff);bb++; 				
			mBuf.buffer[bb]= (byte) ((jl>>8) & 0xff);bb++;
			
			mBuf.buffer[bb]= (byte) (jm & 0xff) ;bb++; 				
			mBuf.buffer[bb]= (byte) ((jm>>8) & 0xff);bb++;						
		}											
	}
	     
	/**
	 * With alles==0 this redraws both text panels, the outline, the position cross and the track.
	 * With alles==2 only the step table on c_p is redrawn. Every call copies bmp_p onto c_g and
	 * calls zeig_small.
	 */
	public void zeig_joint_bmp(int alles) {
		x= 436; // of canvas for joint
		y= 364;
		xd = 144;
		yd = (float) (xd * 0.750);
		
		PA = new Path();
		// Buffer bytes are signed, so raw values 128..255 read as negative and are caught by the
		// <0 test. An out-of-range selection is also reset to 0 in the buffer itself.
		sType = mBuf.buffer[39577];
       	if (sType>29 || sType<0)
		{ sType = 0;
		mBuf.buffer[39577] = 0;
		}
        
        sSize = mBuf.buffer[39578];
        if (sSize<0 ||sSize>12) 
		{ sSize = 0;
		mBuf.buffer[39578] = 0;
		}
         	
	        hol_Joint_ja(); // change values
	     int yst;
         if (alles==0) {
			hol_Schienen(); 
			gpaint.setColor(Color.BLACK);
			gpaint.setTextSize(16); 				

			c_t.drawBitmap(bm_display1, 0*0, 0*0, gpaint);
			c_t.drawBitmap(Mode[2], 65*8, 12, gpaint);
			
			yst = 18+5;
			gpaint.setColor(Ccolor);
			// Row n has its baseline at yst+16n. For sType=5 the bar runs from 89 to 106 around
			// baseline 103.
			if (sType != 0) c_t.drawRect(10, sType * 16 + yst - 14, 112, yst	+ sType * 16 + 3, gpaint); 
			else c_t.drawRect(10, sType * 16 + yst - 13, 112, sType * 16 + yst + 3, gpaint);
			gpaint.setColor(0x80000000);
			String s;

			// Schiene must hold at least 30 entries.
			for (int n = 0; n < 30; n++) {
				if (n != sType) {
					s = (n + 1) + ":";
					c_t.drawText(s, 12, (yst) + n * 16, gpaint);
					c_t.drawText(Schiene[n], 42, (yst) + n * 16, gpaint);
				} else {
					gpaint.setColor(Color.BLACK); 
					s = (n + 1) + ":";
					c_t.drawText(s, 12, (yst) + n * 16, gpaint);
					c_t.drawText(Schiene[n], 42, (yst) + n * 16, gpaint);
					gpaint.setColor(0x80000000);
				}
			}
			gpaint.setTextSize(24);
		
			gpaint.setColor(Color.WHITE); //white
		    c_t.drawRect(498, 120, 498+152, 160, gpaint); // clear old white	
		    gpaint.setColor(Color.BLACK); //black
			c_t.drawText(Schiene[sType], 500, 130, gpaint);
			gpaint.setTextSize(16);
				yst = 180;
				gpaint.setTextSize(16); 
				gpaint.setColor(Ccolor);
				// For sSize=4 the bar runs from 254 to 271 around baseline 268.
				c_t.drawRect(498, yst + sSize * 22 - 14, 650, yst	+ sSize * 22 + 3, gpaint); 
				gpaint.setColor(0x80000000);
				s = "Step" ;
				c_t.drawText(s, 500, yst-22, gpaint);
				s = "mm" ;
				c_t.drawText(s, 500+80, yst-22, gpaint);
				gpaint.setColor(Color.BLACK); //black
				gpaint.setTextSize(18); 

				for (int z = 0; z <= 12; z++) {
			      int jw;
				      // Each of the 30 types owns a 32-byte record starting at 39680. Bytes 6..31
				      // hold the 13 step values a..m as unsigned little-endian 16-bit words. For
				      // sType=2 and z=3 the low byte is at 39756 and the high byte at 39757; bytes
				      // 0x10 and 0x02 give 528.
				      jw = mBuf.buffer[39680+32*sType+6+z*2]&0xff;
				      jw = jw+(mBuf.buffer[39680+32*sType+7+z*2]&0xff)*256;
				s = ((char) (z + 97)) + ":";		
				c_t.drawText(s, 500, yst+z * 22, gpaint);
				c_t.drawText("" + jw, 500 + 25, yst+z* 22, gpaint);
				mm = jw * sFaktor;
				s = mm + "";
				// The value is cut, not rounded: 12.3456 shows as "12.34".
				if (s.length() > 5) s = (String) s.subSequence(0, 5);
				c_t.drawText(s, 500 + 80, yst+z * 22, gpaint); 
				
			} // for z

        // drawCoords
	        gpaint.setColor(0xFF0080C0);
			gpaint.setTextSize(18);
			String sx,sy,sz;
			int xn,yn,zn;
			berechne_tx(mBuf.mi_prog,3);// data to tx, ty, tz
			int xst = 160;// x-Start
		    yst = 12; // y-Start
				// tx, ty and tz must reach index 3. Entry 0 is never shown.
				for (n=1; n < 4; n++) {// prints XYZ of points 1 - 3 on canvas
				  xn = (tx[n]);
				  yn = (ty[n]);
				  zn = (tz[n]);
				  // mStep == 0: display mm instead of counts
		          if (mStep!=0) {
					s = "X"+n+":";
					c_t.drawText(s, xst, yst+n * 18, gpaint);
					c_t.drawText(xn + "", 190, yst+n * 18, gpaint);
					s = "Y"+n+":";
					c_t.drawText(s, 190+70, yst+n * 18, gpaint);
					c_t.drawText(yn + "", 190+100, yst+n * 18, gpaint);
					s = "Z"+n+":";
					c_t.drawText(s, 190+170, yst+n * 18, gpaint);
					c_t.drawText(zn + "", 190+200, yst+n * 18, gpaint);
		          }		          
                  else {
                    mm = xn*sFaktor;
                    sx = mm+"";
               		// One digit after the point is kept by cutting, so 123.456 becomes "123.4".
               		// The length cap then keeps the column width, with Y allowed 8 characters.
               		int last = sx.indexOf("."); 
                    if (last != -1) sx = (String)sx.subSequence(0,last+2);
                    if (sx.length() > 7) sx = (String)sx.subSequence(0,7);
                    mm = yn*yFaktor;
                    sy = mm+"";
              		last = sy.indexOf("."); 
                    if (last != -1) sy = (String)sy.subSequence(0,last+2);
                    if (sy.length() > 8) sy = (String)sy.subSequence(0,8);
                    mm = zn*sFaktor;
                    sz = mm+"";
               		last = sz.indexOf("."); 
                    if (last != -1) sz = (String)sz.subSequence(0,last+2);
                    if (sz.length() > 7) sz = (String)sz.subSequence(0,7);
					s = "X"+n+":";
					c_t.drawText(s, xst, yst+n * 18, gpaint);
					c_t.drawText(sx, 190, yst+n * 18, gpaint);
					s = "Y"+n+":";
					c_t.drawText(s, 190+70, yst+n * 18, gpaint);
					c_t.drawText(sy, 190+100, yst+n * 18, gpaint);
					s = "Z"+n+":";
					c_t.drawText(s, 190+170, yst+n * 18, gpaint);
					c_t.drawText(sz, 190+200, yst+n * 18, gpaint);
                  }
			  }
				
			gpaint.setColor(Color.BLACK); //black
			gpaint.setTextSize(16);
			// The background is copied first so the outline is drawn over a fresh copy.
			c_p.drawBitmap(bmp_t, 0*0, 0*0, gpaint);
       		if (DisplayLayout==1) gpaint.setStrokeWidth(3);
       		else gpaint.setStrokeWidth(5);
			int PathColor,TriangleColor1,myred;
			PathColor = 0xFF0080FF;
			TriangleColor1 = 0xFF004080;
			myred = 0xFFFF4040;
			gpaint.setColor(PathColor);
			
			int jx[] = new int [10];// joint x positions
			int jy[]= new int [10];// joint y positions
	 		int x0,y0;
			y0 = 450 ;
			// ja must not be 0. id is pixels per 1000 counts, chosen so that side a spans 300 px:
			// ja=1000 gives id=300.
			int id = 300000/ja; // scale in pixels per 1000 counts
			// If the top point k would land at or above y=100, the scale is redone so that jk
			// spans 350 px instead. Reaching this branch implies jk > 0, so the division is
			// defined. With ja=1000 and jk=1500, k would sit at 450-450=0, so id becomes
			// 350000/1500=233 and k lands at y=101.
			if ((y0-jk*id/1000)<=100) id = 350000/jk; 			
			// Side a is centred around x=300. With ja=1000 and id=300, x0=450 and corner a sits at
			// x=150.
			x0 =  300 + (ja*id/2000) ;
			
		  	int wx,wy,lx,ly;
		  	wx = x0; 
		  	wy = y0;
		  	lx = wx; ly = wy; // start left below
		  	PA.moveTo(wx,wy);
		    jx[0] = wx; jy[0] = wy;
		  	wx = x0 - (ja*id/1000);
			PA.lineTo(wx,wy);
			c_p.drawLine(lx, ly, wx, wy, gpaint);
			lx = wx; ly = wy;
			jx[1] = wx; jy[1] = wy;
			wy = y0 - (jb*id/1000);
			PA.lineTo(wx,wy);
			c_p.drawLine(lx, ly, wx, wy, gpaint);
			lx = wx; ly = wy;// 
			wx = x0 - ((ja*id/1000) - (jc*id/1000));
			PA.lineTo(wx,wy);
			c_p.drawLine(lx, ly, wx, wy, gpaint);
			lx = wx; ly = wy;// 
			wy = y0 - (jd*id/1000);
			// jf is halved before scaling, so an odd count loses one. Points d and g sit jf/2 to
			// either side of x0 - je*id/1000.
			wx = x0 - (je*id/1000 + jf/2*id/1000);
			PA.lineTo(wx,wy);
			c_p.drawLine(lx, ly, wx, wy, gpaint);
			lx = wx; ly = wy;// 
			wy = y0 - (jh*id/1000);
			PA.lineTo(wx,wy);
			c_p.drawLine(lx, ly, wx, wy, gpaint);
			lx = wx; ly = wy;// 
			jx[2] = wx; jy[2] = wy;// point h
			wy = y0 - (jj*id/1000) ;
			wx = x0 -  ((je*id/1000)+(jl*id/1000));
			PA.lineTo(wx,wy);
			c_p.drawLine(lx, ly, wx, wy, gpaint);
			lx = wx; ly = wy;// 
			jx[3] = wx; jy[3] = wy;// point j
			wy = y0 - (jk*id/1000);
			PA.lineTo(wx,wy);
			c_p.drawLine(lx, ly, wx, wy, gpaint);
			lx = wx; ly = wy;// 
			wx = x0 - ((je*id/1000) - (jm*id/1000));
			PA.lineTo(wx,wy);
			c_p.drawLine(lx, ly, wx, wy, gpaint);
			lx = wx; ly = wy;// 
			jx[4] = x0 - (je*id/1000);// point k
			jy[4] = wy;
			wy = y0 - (ji*id/1000) ;
			PA.lineTo(wx,wy);
			c_p.drawLine(lx, ly, wx, wy, gpaint);
			lx = wx; ly = wy;// 
			jx[5] = wx; jy[5] = wy;// point i
			wy = y0 - (jg*id/1000) ;
			wx = x0 - ((je*id/1000) - (jf/2*id/1000));
			PA.lineTo(wx,wy);
			c_p.drawLine(lx, ly, wx, wy, gpaint);
			lx = wx; ly = wy;// 
			jx[6] = wx; jy[6] = wy;// point g
			wy = y0 - (jd*id/1000) ;
			PA.lineTo(wx,wy);
			c_p.drawLine(lx, ly, wx, wy, gpaint);
			lx = wx; ly = wy;// 
			jx[7] = x0 - (je*id/1000);// point d
			jy[7] = wy;
		 	wy = y0 - (jb*id/1000);
			wx = x0 - (jc*id/1000);
			PA.lineTo(wx,wy);
			c_p.drawLine(lx, ly, wx, wy, gpaint);
			lx = wx; ly = wy;// 
			jx[8] = wx; jy[8] = wy;// point b
			wx = x0;
			PA.lineTo(wx,wy);
			c_p.drawLine(lx, ly, wx, wy, gpaint);
			lx = wx; ly = wy;// 
			wy = y0;
		    PA.lineTo(x0,y0);
	        // The path closes back at (x0,y0) and is then filled with alpha 0x40 over the drawn
	        // lines.
	        PA.close(); 
	        c_p.drawLine(lx, ly, wx, wy, gpaint);	
	        gpaint.setColor(0x400080C0);
			c_p.drawPath(PA,gpaint);
			
	        gpaint.setColor(TriangleColor1);
			RectF jrec = new RectF(jx[0]-5, jy[0]-5, jx[0]+5, jy[0]+5);
			c_p.drawArc(jrec, 0.0f, 360.0f, false, gpaint); //joint 0
            // A joint circle turns red when the selected step sSize belongs to it: 0 goes with a,
            // 7 with h, 9 with j, 10 with k, 8 with i, 6 with g, 3 or 4 with d, and 1 or 2 with b.
            if (sSize == 0)  gpaint.setColor(myred); 
			else gpaint.setColor(TriangleColor1);   	
			RectF jrec2 = new RectF(jx[1]-5, jy[1]-5, jx[1]+5, jy[1]+5);
			c_p.drawArc(jrec2, 0.0f, 360.0f, false, gpaint); //joint a
            if (sSize == 7)  gpaint.setColor(myred); 
			else gpaint.setColor(TriangleColor1);  			
			RectF jrec3 = new RectF(jx[2]-5, jy[2]-5, jx[2]+5, jy[2]+5);
			c_p.drawArc(jrec3, 0.0f, 360.0f, false, gpaint); //joint h
            if (sSize == 9)  gpaint.setColor(myred); 
			else gpaint.setColor(TriangleColor1); 
			RectF jrec4 = new RectF(jx[3]-5, jy[3]-5, jx[3]+5, jy[3]+5);
			c_p.drawArc(jrec4, 0.0f, 360.0f, false, gpaint); //joint j
            if (sSize == 10)  gpaint.setColor(myred); 
			else gpaint.setColor(TriangleColor1); 
			RectF jrec5 = new RectF(jx[4]-5, jy[4]-5, jx[4]+5, jy[4]+5);
			c_p.drawArc(jrec5, 0.0f, 360.0f, false, gpaint); //joint k
            if (sSize == 8)  gpaint.setColor(myred); 
			else gpaint.setColor(TriangleColor1); 
			RectF jrec6 = new RectF(jx[5]-5, jy[5]-5, jx[5]+5, jy[5]+5);
			c_p.drawArc(jrec6, 0.0f, 360.0f, false, gpaint); //joint i 
            if (sSize == 6)  gpaint.setColor(myred); 
			else gpaint.setColor(TriangleColor1); 
			RectF jrec7 = new RectF(jx[6]-5, jy[6]-5, jx[6]+5, jy[6]+5);
			c_p.drawArc(jrec7, 0.0f, 360.0f, false, gpaint); //joint g 
            if (sSize == 3 ||sSize == 4) gpaint.setColor(myred); 
			else gpaint.setColor(TriangleColor1); 
			RectF jrec8 = new RectF(jx[7]-5, jy[7]-5, jx[7]+5, jy[7]+5);
			c_p.drawArc(jrec8, 0.0f, 360.0f, false, gpaint); //joint d
            if (sSize == 1 ||sSize == 2) gpaint.setColor(myred); 
			else gpaint.setColor(TriangleColor1); 
			RectF jrec9 = new RectF(jx[8]-5, jy[8]-5, jx[8]+5, jy[8]+5);
			c_p.drawArc(jrec9, 0.0f, 360.0f, false, gpaint); //joint b
			gpaint.setTextSize(18); //
			if (sSize == 0)  gpaint.setColor(myred); 
			else gpaint.setColor(Color.BLACK); //
			c_p.drawText("0", jx[0] - 5, jy[0] + 20, gpaint);
         	c_p.drawText("a-", jx[1] - 5, jy[1] + 18, gpaint);
            if (sSize == 1)  gpaint.setColor(myred); 
			else gpaint.setColor(Color.BLACK); //
			c_p.drawText("b", jx[8] - 5, jy[8] + 22, gpaint);
            if (sSize == 2)  gpaint.setColor(myred); 
			else gpaint.setColor(Color.BLACK); //
			c_p.drawText("-c-", (jx[8]+jx[0])/2 - 12, jy[8] - 6, gpaint); 
            if (sSize == 3)  gpaint.setColor(myred); 
			else gpaint.setColor(Color.BLACK); //
			c_p.drawText("d", jx[7] - 5, jy[7] + 22, gpaint); 		
            if (sSize == 4)  gpaint.setColor(myred); 
			else gpaint.setColor(Color.BLACK); //
			c_p.drawText("-e-", (jx[7]+jx[0])/2, jy[7] + 5, gpaint); 			
            if (sSize == 5)  gpaint.setColor(myred); 
			else gpaint.setColor(Color.BLACK); //
			c_p.drawText("f", jx[7] - 4, (jy[6]+jy[7])/2 - 10, gpaint); 
            if (sSize == 6)  gpaint.setColor(myred); 
			else gpaint.setColor(Color.BLACK); //			
			c_p.drawText("g", jx[6]+8, jy[6] + 18, gpaint); 
            if (sSize == 7)  gpaint.setColor(myred); 
			else gpaint.setColor(Color.BLACK); //
			c_p.drawText("h", jx[2]-18, jy[2] + 20, gpaint); 			
            if (sSize == 8)  gpaint.setColor(myred); 
			else gpaint.setColor(Color.BLACK); //
			c_p.drawText("i", jx[5]-3, jy[5] + 22, gpaint); 
            if (sSize == 9)  gpaint.setColor(myred); 
			else gpaint.setColor(Color.BLACK); //			
			c_p.drawText("j", jx[3]-3, jy[3] + 22, gpaint); 
            if (sSize == 10)  gpaint.setColor(myred); 
			else gpaint.setColor(Color.BLACK); //			
			c_p.drawText("k", jx[4]-5, jy[4] -10, gpaint);			
            if (sSize == 11)  gpaint.setColor(myred); 
			else gpaint.setColor(Color.BLACK); //
			c_p.drawText("-l-", jx[3]+10, jy[4]+22, gpaint);
            if (sSize == 12)  gpaint.setColor(myred); 
			else gpaint.setColor(Color.BLACK); //
			c_p.drawText("-m-", jx[5]-40, jy[4]+20, gpaint);
			gpaint.setColor(0x80FF0000); // foreground color of path
			Bitmap bitmap_jp = Bitmap.createBitmap(660, 500, Bitmap.Config.ARGB_8888);
		    Canvas c_jp = new Canvas(bitmap_jp);
		    c_jp.drawPath(PA, gpaint); // joint position
 			// This uses the same scale id and baseline 450 as the outline, so the cross and the
 			// fill band line up with it.
 			int mi_drawz = 450-(mBuf.mi_z*id/1000);
			Rect src = new Rect(100, mi_drawz, 450, 450);
			Rect dst = new Rect(100, mi_drawz, 450,450); 
			// Only the band from mi_drawz down to y=450, x 100..450, is copied, so the red fill
			// covers just the part of the outline below the current height. Both rects are equal,
			// so their order does not matter.
			c_p.drawBitmap(bitmap_jp, dst, src, gpaint);
			int mi_drawy;
			// Bit 4 of buffer[119] selects the on-screen sign of mi_y.
			if (((mBuf.buffer[119] >>4)&0x1) != 0 )
    		  mi_drawy = x0 - ((mBuf.mi_y) * id/1000); 
      		else  mi_drawy = x0 - ((0-(mBuf.mi_y)) * id/1000); 
           
    		if (DisplayLayout==1) c_p.drawBitmap(j_cross, mi_drawy-16, mi_drawz-60, gpaint);  
	        else c_p.drawBitmap(big_cross, mi_drawy-16, mi_drawz-50, gpaint);  
            if (mBuf.mi_gakt != 0)    {
            	if (mBuf.mi_draht != 0)    {
            		if (mBuf.mi_fari == 0) gpaint.setColor(0xc0800000); 
            		else gpaint.setColor(0xc0ff0000); 
            	}
            	else gpaint.setColor(0x00FF0000); 
            	jpXist = mi_drawy;
            	jpYist = mi_drawz;
        		if (jpP == 0) {
        			jpXalt = jpXist; jpYalt = jpYist; // last XY
        			jpP++;
					bmp_J = Bitmap.createBitmap(660, 500, Bitmap.Config.ARGB_8888);
					jpC = new Canvas(bmp_J);
				}
				else {
	        		// A segment is added only after a move of at least 3 px in x or y, so small
	        		// jitter adds no lines. jpXalt and jpYalt keep the end of the last segment
	        		// drawn.
	        		if ((Math.abs(jpXist - jpXalt) >= 3) || (Math.abs(jpYist - jpYalt) >= 3)) {
	        			jpC.drawLine(jpXalt, jpYalt, jpXist, jpYist, gpaint);
	        			jpXalt = jpXist; jpYalt =  jpYist;
	        			jpP++;
	        			// Going back to 0 makes the next call with mi_gakt != 0 allocate a fresh
	        			// bmp_J, which clears the drawn track.
	        			if (jpP > 99999) jpP= 0;// reset
	        		}
				}
				 } //if mi_gakt != 0 
	        	// The stroke width is reset to 5 whatever the layout chose above.
	        	gpaint.setStrokeWidth(5);
	            gpaint.setColor(Color.BLACK); //
	    		gpaint.setTextSize(16);
	            Rect src2 = new Rect(100, mi_drawz-30, 450, 480);
	            Rect dst2 = new Rect(100, mi_drawz-30, 450, 480);
        		// bmp_J is made in onCreate and anew at the start of each track, and drawn here on
        		// every full redraw.
        		c_p.drawBitmap(bmp_J, dst2, src2, gpaint); // drawn track
           }
             
			if (alles==2) { 
		        sType = mBuf.buffer[39577];
		        if (sType>29 || sType<0) {
				sType = 0;
					mBuf.buffer[39577] = 0;
				}
		        
		        sSize = mBuf.buffer[39578];
		        if (sSize<0 ||sSize>12) {
				sSize = 0;
					mBuf.buffer[39578] = 0;
				}
				yst = 180;
				gpaint.setColor(bgcolor);
			    c_p.drawRect(498, 166, 650, 480, gpaint); // clear old values
				gpaint.setColor(Ccolor);
				c_p.drawRect(498, yst + sSize * 22 - 14, 650, yst	+ sSize * 22 + 3, gpaint); 
				gpaint.setColor(Color.BLACK); //black
				gpaint.setTextSize(18); 
				for (int z = 0; z <= 12; z++) {
			      int jw;
				      jw = mBuf.buffer[39680+32*sType+6+z*2]&0xff;
				      jw = jw+(mBuf.buffer[39680+32*sType+7+z*2]&0xff)*256;
					String s = ((char) (z + 97)) + ":";		
					c_p.drawText(s, 500, yst+z*22, gpaint);
					c_p.drawText("" + jw, 500+25, yst+z* 22, gpaint);
					mm = jw * sFaktor;
					s = mm + "";
					if (s.length() > 5) s = (String) s.subSequence(0, 5);
					c_p.drawText(s, 500+80, yst+z * 22, gpaint); 
				}
			 }
        
			gpaint.setColor(Color.BLACK); //black
			gpaint.setTextSize(16);
	   		c_g.drawBitmap(bmp_p, 0*0, 0*0, gpaint);
	   		gpaint.setColor(bgcolor); //bgcolor
	   		zeig_small();
   }
    
    /**
     * Reads one field of stored point p; was selects 0=x, 1=y, 2=z, 3=r, and any other value
     * returns 0. Points are 12 bytes apiece from offset 16384, so point 2 starts at 16408. Indexes
     * above 1200 return 0, and points past mBuf.Pl return the current mi_* value instead of buffer
     * data.
     */
    private int hol_Punkt(int p, int was)
    { // 0=x,1=y,2=z,3=r 
      int w=0;
      if(p >1200) return 0;
      int ptr=16384+(p*12);
      switch(was)
      { case 0:if(p>mBuf.Pl){w=mBuf.mi_x;break;}
               w=mBuf.buffer[ptr+3] & 0xff;
               w+=(mBuf.buffer[ptr+4] & 0xff)<<8;
               if(w >= 32768) w-=65536;
               break;
        // y is a 24-bit little-endian signed value at bytes 0-2 of the record. For example, bytes
        // FF FF FF give 16777215, which becomes -1.
        case 1:if(p>mBuf.Pl){w=mBuf.mi_y;break;}
               w=mBuf.buffer[ptr] & 0xff;
               w+=(mBuf.buffer[ptr+1] & 0xff)<<8;
               w+=(mBuf.buffer[ptr+2] & 0xff)<<16;
               if(w >= 8388608) w-=16777216;
               break;
        case 2:if(p>mBuf.Pl){w=mBuf.mi_z;break;}
               w=mBuf.buffer[ptr+5] & 0xff;
               w+=(mBuf.buffer[ptr+6] & 0xff)<<8;
               if(w >= 32768) w-=65536;
               break;
        case 3:if(p>mBuf.Pl){w=mBuf.mi_r;break;}
               w=mBuf.buffer[ptr+7] & 0xff;
               w+=(mBuf.buffer[ptr+8] & 0xff)<<8;
               if(w >= 32768) w-=65536;
               break;
      } 
      return w;
    }
    
    public void zeig_small(){
      if (DisplayLayout==0){ 
          r_small=new Rect(436,364,580,472);
          c.drawBitmap(bmp_g, rs_small,r_small,gpaint);  
          c_b.drawBitmap(bmp, 0.0f, 0.0f, gpaint);
         }
          
     if(DisplayLayout==1){
         c_x.drawBitmap(bmp_g,0f,0f,gpaint);
     }
      
     if(!blend_small){
        if(DisplayLayout==1) {
           Display.setImageBitmap(bmp_g);
        
        } 
       }else{
        // Einblendschritte im 50-ms-Takt
          long zt=System.currentTimeMillis();
          // A clock gap of more than 100 ms in either direction restarts the 50 ms schedule from
          // now instead of replaying the missed steps.
          if(Math.abs(zt-einblendzeit)>100)   einblendzeit=zt;
           // A step runs only while the schedule is at most 50 ms behind the clock, so each call
           // advances the blend by one step at most.
           if(einblendzeit+51>zt){
              einblendzeit=einblendzeit+50;
              c_z.drawBitmap(bmp_b, 0.0f, 0.0f, gpaint);
              
              if(DisplayLayout==0){
                 // In layout 0 the inset shrinks. The value 550 marks a new blend, so the walk
                 // restarts near the end of einblend and moves toward index 0.
                 if (small==550) small_wert=einblend.length-2;   // reset einblend
                 small=einblend[small_wert];
                 if(small_wert>0)small_wert--;
                 // At 144 the blend ends, and the rectangle equals the fixed inset
                 // (436,364,580,472) drawn when no blend is running.
                 if(small<=144){
                    small=144;
                    blend_small=false; // aus
                 }
              
                 // The bottom-right corner stays at (580,472), and the top edge moves 0.75 px for
                 // each px of width, which keeps a 4:3 shape. small=550 gives left 30, top 59.
                 r_small=new Rect(436-(small-144),(int)(364-(float)((small-144)*0.75)),580,472);
                
                 c_z.drawBitmap(bmp_x,rs_small,r_small,gpaint);
                 Display.setImageBitmap(bmp_z);
              }
              
              if(DisplayLayout==1){
                 // In layout 1 the inset grows. A value of 144 marks a new blend, so the walk
                 // restarts at index 1 and moves toward the end.
                 if (small==144) small_wert=1;              
                 small=einblend[small_wert];
                 if(small_wert<einblend.length-1)small_wert++;
                 // Once full size is reached, the whole bmp_x is drawn unscaled instead of a
                 // rectangle.
                 if(small>=550){
                    small=550;
                    blend_small=false; // aus
                    c_z.drawBitmap(bmp_x, 0f,0f,gpaint);
                    Display.setImageBitmap(bmp_z);
                 }else{
                   r_small=new Rect(436-(small-144),(int)(364-(float)((small-144)*0.75)),580,472);
                   c_z.drawBitmap(bmp_x,rs_small,r_small,gpaint);
                   Display.setImageBitmap(bmp_z);
                 }
              }
            
           }
       
      }
    }

    // Schienennamen aus dem Puffer lesen (6 Zeichen je Eintrag)
    public void hol_Schienen(){
      // 30 entries of 6 characters each, placed 32 bytes apart from offset 39680. Each byte is
      // shifted by 32 into the printable range.
      for(int n=0;n<30;n++){
         String s="";
         for(int z=0;z<6;z++){
            s=s+(char)(mBuf.buffer[39680+n*32+z]+32);
         }
         Schiene[n]=s;
      }
    }

    
    public void zeig_small_bmp(boolean punkte, boolean alles){
      //Display Joint-Koordinaten/Arbeitspunkte
      //aus dem Puffer zeigen 
     
    int yst;
    int tb;
    int xxw,yw;
    RectF oval;
    String s;
    String sx,sy; 
      
    // A running selftest always needs layout 1 and a full redraw of table and points.
    if(selftest_running && DisplayLayout!=1)
    {
      DisplayLayout=1;
      alles=true;
      punkte=true;  
    }

     mBuf.hol_Pplus();
    
     mBuf.move_320zu500(); 
    
      
     z_test(); // maximale Grössen prüfen z.B. bei einlesen
  
     // Abfrage Modus 
      if(mJoint) zeig_joint_bmp(0);
      else{
      jpP=0;
      bmp_J = Bitmap.createBitmap(660,500, Bitmap.Config.ARGB_8888);  
      jpC = new Canvas(bmp_J); 
      if(mCutter) zeig_cutter_bmp();
      else if(mCladding&&DisplayLayout==1) zeig_cladding_bmp();
      else{
       
      if(selftest_zeigen||qm_running){
         alles=true;
         punkte=true;
         selftest_zeigen=false;
      }
      
        gpaint.setStrokeWidth(5);
        gpaint.setColor(Color.BLACK); 
        gpaint.setTextSize(16f);
    
        
        if(alles){ // alte Punkte            
             berechneTin(mBuf.mi_prog);  // Position des aktuellen Punktes

             
             c_t.drawBitmap(bm_display1, 0.0f, 0.0f, gpaint); 
            
             c_t.drawBitmap(Mode[0],520.0f,12.0f, gpaint);
             yst=110;
             int n;
            
             if(selftest||selftest_running){
                gpaint.setColor(0xFFFF7010);
                c_t.drawRect(20f,85f,180f,473f,gpaint);
                gpaint.setColor(0xFF00FF00);
                c_t.drawRect(60f,85f,140f,473f,gpaint); 
                gpaint.setColor(0xFF00C0FF);
                c_t.drawRect(180f,85f,220f,473f,gpaint);
                gpaint.setColor(0xFF000000);
                String st=selftest_Name;
                if(selftest) st=getString(R.string.adjust_pattern);
                if(selftest && !mBuf.openCon) st=getString(R.string.please_first_connect);
                c_t.drawText(st, 20.0f, 30.0f, gpaint);
             
                gpaint.setTextSize(18f);
                st="1.Run: "+lauf[0]+" sec";
                c_t.drawText(st, 20.0f, 80.0f, gpaint);
                c_t.drawText("%", 192.0f, 80.0f, gpaint);
                gpaint.setTextSize(16);
             
                gpaint.setColor(0x80808080);
                
                if(DisplayLayout==1) gpaint.setStrokeWidth(3); // Zeilen
                else gpaint.setStrokeWidth(5); // Zeilen   
                
                // Seven grid lines from x=40 to x=160, 20 px apart, match the -3..+3 labels around
                // the centre at 100.
                for(n=0;n<=6;n++){
                  c_t.drawLine(20*n+40, 85, 20*n+40, 473, gpaint);    
                }
                
                gpaint.setStrokeWidth(5); // Zeilen 
                gpaint.setColor(0xFFFFFFFF);
                c_t.drawText("-3", 30, 103, gpaint);
                c_t.drawText("-2", 50, 103, gpaint);
                c_t.drawText("-1", 70, 103, gpaint);
                c_t.drawText("+1", 110, 103, gpaint);
                c_t.drawText("+2", 130, 103, gpaint);
                c_t.drawText("+3", 150, 103, gpaint); 
                gpaint.setColor(0xFF000000);
                
                oval = new RectF(95f,95f, 105f,105f);
                c_t.drawArc(oval, 0f, 360f, false, gpaint);
                int proz=vbat[0];
          
                String sv=String.valueOf(proz);
          
                // Pads percentages below 10 to two digits.
                if(proz<=9)sv="0"+sv;
                c_t.drawText(sv, 190, 105, gpaint); 
                
                
                // Robots 1-20 sit on rows 18 px apart. Once p reaches st_run the grey colour stays
                // for every later robot.
                for(int p=1;p<=20;p++){
                   if(p>=st_run) gpaint.setColor(0x80808080);
                   // Clamps the run value to ±4 steps of 20 px around the centre column at x=100,
                   // so dots stay between x=20 and x=180.
                   if(lauf[p]>=4) lauf[p]=4;
                   if(lauf[p]<=-4) lauf[p]=-4;
                  float pw=lauf[p]*20;
            
                  oval = new RectF(95f+pw,p*18+95, 105f+pw,p*18+105);
                  c_t.drawArc(oval, 0f, 360f, false, gpaint);
                  proz=vbat[p];
          
                  sv=String.valueOf(proz);
          
                  if(proz<=9)sv="0"+sv;
            
                  c_t.drawText(sv, 190, p*18+105, gpaint);   
                }
            
                gpaint.setColor(0xFF000000);
           
             }
             
           
             
             if(qm_running){
                qm_running=false;
                gpaint.setColor(0xFF000000);
                String st=selftest_Name;
                c_t.drawText(st, 20.0f, 30.0f, gpaint);  
             } 
            
             gpaint.setTextSize(18f);       
             // 21 table rows (points 0-20), spaced 18 px apart from y=110. Once p passes Pl the
             // colour stays translucent grey, and the row at Pl gets a highlight bar.
             for(int p=0;p<21;p++){ 
                if(p>mBuf.Pl)gpaint.setColor(0x80000000);
                if(mBuf.Pl==p){
                   gpaint.setColor(Ccolor); 
                   c_t.drawRect(438, p*18+yst-15, 650, p*18+yst+3, gpaint);
                   gpaint.setColor(0xFF000000);  // Zeilenumrandung
                }
                if(mStep!=0){
                   xxw=tx[p];
                   yw=ty[p];
                   s="X"+p+":";
                   c_t.drawText(s, 440, p*18+yst, gpaint);
                   c_t.drawText(""+xxw, 480, p*18+yst, gpaint);
                   s="Y"+p+":";
                   c_t.drawText(s, 540, p*18+yst, gpaint); 
                   c_t.drawText(""+yw, 580, p*18+yst, gpaint); 
                }
                else
                { // Werte mit Faktor umgerechnet
                xxw=tx[p];
                yw=ty[p];
                mm=xxw*sFaktor;
                sx=""+mm;
            
                // Cuts the scaled value to one decimal, e.g. 12.345 shows as "12.3". X is then
                // capped at 7 characters and Y at 8.
                tb=sx.indexOf(".");
                if(tb!=-1)sx=(String)sx.subSequence(0,tb+2);
            
                if(sx.length()>7){sx=(String)sx.subSequence(0,7);}
            
                mm=yw*yFaktor;
                sy=""+mm; 
            
                tb=sy.indexOf(".");
                if(tb!=-1)sy=(String)sy.subSequence(0,tb+2);
            
                if(sy.length()>8){sy=(String)sy.subSequence(0,8);}
            
                s="X"+p+":";
                c_t.drawText(s, 440, p*18+yst, gpaint);
                c_t.drawText(""+sx, 480, p*18+yst, gpaint);
                s="Y"+p+":";
                c_t.drawText(s, 540, p*18+yst, gpaint);
                c_t.drawText(""+sy, 580, p*18+yst, gpaint); 
                }
             }
                  
             gpaint.setColor(0xFF000000);
             gpaint.setTextSize(16f);
         
             // Programbild mit ausgefuellten Feldern kopieren
             c_p.drawBitmap(bmp_t,0f,0f, gpaint);
        }
    
      if(punkte){  
         if(!alles){
       
            berechneTin(mBuf.mi_prog);
            c_p.drawBitmap(bmp_t,0f,0f, gpaint);  //Programbild mit ausgefuellten Feldern kopieren
         }
       
         mBuf.hol_multi(mBuf.mi_prog);
         if(mBuf.mi_multi==1){

           zeichne_Punkte(mBuf.mi_prog);

                 
           // Neighbouring programs are drawn only while they also have mi_multi==1, walking down
           // from the current program and then up to 20. berechneTin must run before each
           // zeichne_Punkte because the drawing reads tx and ty.
           for(byte pro=(byte)(mBuf.mi_prog-1);pro>=0;pro--){     
              mBuf.hol_multi(pro);
              if(mBuf.mi_multi!=1)break;
              berechneTin(pro);
              zeichne_Punkte(pro);
             }
             for(byte pro=(byte)(mBuf.mi_prog+1);pro<=20;pro++){ 
              mBuf.hol_multi(pro);
              if(mBuf.mi_multi!=1)break;
              berechneTin(pro);
              zeichne_Punkte(pro);
             }
            }
            // The current program is recomputed last so tx and ty hold its points for the code
            // that follows.
            berechneTin(mBuf.mi_prog);

            zeichne_Punkte(mBuf.mi_prog);
      }
         
        gpaint.setColor(Color.BLACK); 
        c_g.drawBitmap(bmp_p,0f,0f,gpaint); //liniengrid
       
        gpaint.setColor(Color.RED); 
    
        xxw=mBuf.mi_x;
        // y is negated because screen y grows downward.
        yw=0-mBuf.mi_y;
 
        x=xMitte+xxw*z_X*factor+x_offset;
        y=yMitte+yw*z_Y*factor+y_offset;
 
        if(DisplayLayout==0) c_g.drawBitmap(big_cross,x-11f,y-11f,gpaint);
         else c_g.drawBitmap(bm_cross,x-11f,y-11f,gpaint);
        gpaint.setColor(Color.RED); // Navigationspunkt
        xxw=0;
        yw=0;
        x=xMitte+xxw+x_offset;
        y=yMitte+yw+y_offset;
        oval = new RectF(x,y, x+10,y+10);
        c_g.drawArc(oval,0f, 360f, false, gpaint);
     
         gpaint.setColor(bgcolor);

         zeig_small();     
     } 
      }
    }

    
 private void zeichne_Punkte(int prog){
       int pf=0;
       float xs=tx[pf]*z_X*factor;
       float ys=(0-ty[pf])*z_Y*factor;
       x=xMitte+xs+(x_offset);
       y=yMitte+ys+(y_offset);
       
       int farbe; 
       // Forces full alpha on the programme colour for the start-point ring.
       farbe=punktfarbe[prog] | 0xFF104010;

       gpaint.setColor(farbe);
        
       RectF oval = new RectF(x-2f, y-2f, x+14f, y+14f);
       c_p.drawArc(oval,0f, 360f, false, gpaint);
      
       float xa=x,ya=y; // xalt
       float pa,pe,paa,pea;
       // Outside mode 2, the left and right border lines (pbrl/pbrr) are joined from each point to
       // the previous one.
       paa=xMitte+(x_offset)+pbrl[0]*z_X*factor;
       pea=xMitte+(x_offset)+pbrr[0]*z_X*factor;
       if(mBuf.mi_mod!=2){
          gpaint.setColor(punktfarbe[prog]);
          c_p.drawLine(5+x, 5+y,  paa+5, ya+5, gpaint);
          c_p.drawLine(5+x, 5+y,  pea+5, ya+5, gpaint);
       }
       
       // Points 1..Pl are joined in order. Point 1 is always drawn, even when Pl is 0.
       for(pf=1;pf<=20;pf++){
          xs=tx[pf]*z_X*factor;
          ys=(0-ty[pf])*z_Y*factor;
          x=xMitte+xs+(x_offset);
          y=yMitte+ys+(y_offset);
       
          RectF oval2 = new RectF(x,y, x+10,y+10); 
          if(prog==mBuf.mi_prog)gpaint.setColor(0xFF000000);
            else gpaint.setColor(punktfarbe[prog]);
          c_p.drawArc(oval2,0f, 360f, false, gpaint);
       
          if(mBuf.mi_mod!=2){
            gpaint.setColor(punktfarbe[prog]);
            pa=xMitte+(x_offset)+pbrl[pf]*z_X*factor;
            pe=xMitte+(x_offset)+pbrr[pf]*z_X*factor;
         
            c_p.drawLine(pa+5, 5+y, paa+5, ya+5, gpaint); 
            c_p.drawLine(pe+5, 5+y, pea+5, ya+5, gpaint);
            paa=pa;
            pea=pe;
         }
      
          gpaint.setColor(farbe);
          c_p.drawLine(5+x, 5+y,  xa+5, ya+5, gpaint);
          xa=x;
          ya=y;
          if(pf>=mBuf.Pl)break;
       } 
       if(mBuf.mi_mod!=2){
          gpaint.setColor(punktfarbe[prog]);
          c_p.drawLine(5+x, 5+y,  paa+5, ya+5, gpaint);
          c_p.drawLine(5+x, 5+y,  pea+5, ya+5, gpaint);
       }
    
       // Mode 2 closes the path back to point 0 and draws no border lines.
       if(mBuf.mi_mod==2){
         xs=tx[0]*z_X*factor;
         ys=(0-ty[0])*z_Y*factor;
         x=xMitte+xs+(x_offset);
         y=yMitte+ys+(y_offset);
         c_p.drawLine(5+x, 5+y,  xa+5, ya+5, gpaint); 
       }
        
        zeichne_Punktwerte(prog);
       
   }
	
    private void zeichne_Punktwerte(int prog){
        int pf=0;
        String s;
        if(mBuf.mi_mod!=2){
           float xs=tx[pf]*z_X*factor;  // wird überschrieben!!!!!!!!
           float ys=(0-ty[pf])*z_Y*factor;
           x=xMitte+xs+(x_offset);
           y=yMitte+ys+(y_offset);
    
           gpaint.setTextSize(16f);
      
           // Labels are drawn only outside mode 2. Each label shows pg and weg, each padded to two
           // digits.
           for(pf=0;pf<=20;pf++){
              xs=tx[pf]*z_X*factor;
              ys=(0-ty[pf])*z_Y*factor;
              x=xMitte+xs+(x_offset);
              y=yMitte+ys+(y_offset);
            
              gpaint.setColor(0xFF007FC0);
     
              if(pg[pf]<=9)s="0"+pg[pf]; else s=""+pg[pf];
     
     
              String tweg;
              if(weg[pf]<=9)tweg="0"+weg[pf]; else tweg=""+weg[pf];
     
              s=s+"    "+tweg; //  Weg und P-Pos
 
              c_p.drawText(s, x-21f, y +10f, gpaint);  
    
              RectF oval2 = new RectF(x,y, x+10,y+10);
            
              gpaint.setColor(Color.BLACK);
              if(prog!=mBuf.mi_prog)gpaint.setColor(punktfarbe[prog]);
              c_p.drawArc(oval2,0f, 360f, false, gpaint);
              if(pf>=mBuf.Pl)break;
           } 
       } 
    } 
    
  // Tastenbilder an Modus, Programm und Richtung anpassen

   public void neueTasten(){
     // Images are reloaded only when mode, programme or direction differ from the cached *_alt
     // values. Each pressed image is stored 12 slots after its normal one.
     if(mi_mod_alt != mBuf.mi_mod){
        if(mBuf.mi_mod==2){
              dr[29]=t_normal(1,res.getDrawable(R.drawable.taste_links22 )); //29
              dr[41]=t_pressed(dr[29]);
              dr[31]=t_normal(1,res.getDrawable(R.drawable.taste_rechts22 ));//31
              dr[43]=t_pressed(dr[31]);
          }
          else{
           dr[29]=t_normal(1,res.getDrawable(R.drawable.taste_links2 )); //29
           dr[41]=t_pressed(dr[29]);
           dr[31]=t_normal(1,res.getDrawable(R.drawable.taste_rechts2 ));//31
           dr[43]=t_pressed(dr[31]);
       }   
        mi_mod_alt=mBuf.mi_mod; 
    }  
      if(mi_prog_alt != mBuf.mi_prog){
         if(mBuf.mi_prog==0){
            dr[28]=t_normal(0,res.getDrawable(R.drawable.taste_eins2 ));//28
            dr[40]=t_pressed(dr[28]);
         }
         else {
         dr[28]=t_normal(0,res.getDrawable(R.drawable.taste_eins3 ));//28
         dr[40]=t_pressed(dr[28]);
         }
         mi_prog_alt=mBuf.mi_prog; 
      } 

      if(z_Ri_alt!=z_Ri){
         z_Ri_alt=z_Ri;
         // z_Ri==1 swaps the forward and back images between keys 26 and 34.
         if(z_Ri==1){
            dr[26]=t_normal(0,res.getDrawable(R.drawable.taste_vor2 )); //26
            dr[34]=t_normal(0,res.getDrawable(R.drawable.taste_rueck2 ));
         }
         else{
           dr[34]=t_normal(0,res.getDrawable(R.drawable.taste_vor2 ));
           dr[26]=t_normal(0,res.getDrawable(R.drawable.taste_rueck2 ));
         }
         dr[38]=t_pressed(dr[26]);
         dr[46]=t_pressed(dr[34]);
      }
  } 

	/**
	 * Lays three points on a line through the origin at angle wi degrees, 5000 units from it on
	 * each side. Example: wi 30 gives 180/30 = 6, sin(pi/6) = 0.5, so points (-4330, -2500), (0,
	 * 0), (4330, 2500); wi 0 gives a horizontal line.
	 */
	private void berechne_Winkel(double wi) {
		double y0, x, tmpx, tmpy;
		y0 = 0.0;
		x = 5000.0;
		tmpy = wi;
		if (tmpy != 0) { // erzeuge den Winkel
			tmpy = 180 / tmpy; // Gradangabe umrechnen
			if (tmpy != 0) {
				y0 = Math.sin(3.14159265 / tmpy);
				x = Math.cos(3.14159265 / tmpy);
			}
		}
		y0 = y0 * 5000.0;
		x = x * 5000.0;
		tmpx = 0 - x;
		tmpy = 0 - y0;
		cPunkt_einfuegen(0, (int) tmpx, (int) tmpy, 0); // fülle alle
		// Kontrollpunkte auf
		tmpx = 0;
		tmpy = 0;
		cPunkt_einfuegen(1, (int) tmpx, (int) tmpy, 0);
		tmpx = x;
		tmpy = y0;
		cPunkt_einfuegen(2, (int) tmpx, (int) tmpy, 0);
		mBuf.buffer[8192] = 3; 		// 3 Kontrollpunkte sollten doch reichen für einen Winkel
		mBuf.buffer[8192 + 1] = 2;
		mBuf.buffer[8192 + 2] = 1;
		// The header counts are mirrored into the service fields so its later reads match the
		// buffer.
		mBuf.cPplus = mBuf.buffer[8192];
		mBuf.cPl = mBuf.buffer[8192 + 1];
		mBuf.cPnull = mBuf.buffer[8192 + 2];
	}
	
	/**
	 * Builds 2*dr+5 points: lead-in at x -5000, the corner (-d/2, -d/2), dr points per quarter
	 * arc, the apex (0, 0) at index dr+2, the corner (d/2, -d/2) and lead-out at x 5000. dr*phi is
	 * 80, 85, 87, 88 or 89, so the table index n*phi never exceeds 89.
	 */
	private void berechne_Kreis(double d) {
		double mx, y0, tt, x;
		int n, nmax, dr, phi;
		dr = 89;
		phi = 1;
		y0 = d / 2.0;
		if (d < 200) {
			dr = 8;
			phi = 10;
		}
		if ((d >= 200) && (d < 400)) {
			dr = 17;
			phi = 5;
		}
		if ((d >= 400) && (d < 1000)) {
			dr = 29;
			phi = 3;
		}
		if ((d >= 1000) && (d < 1500)) {
			dr = 44;
			phi = 2;
		}
		if (d >= 1500) {
			dr = 89;
			phi=1;
		}
		x = 0 - 5000.0;
		tt = 0 - y0;
		cPunkt_einfuegen(0, (int) x, (int) tt, 0); // fülle alle
		tt = 0 - y0;
		x = 0 - y0;
		cPunkt_einfuegen(1, (int) x, (int) tt, 0); // fülle alle
		tt = y0 - y0;
		x = 0;
		cPunkt_einfuegen(dr + 2, (int) x, (int) tt, 0);
		tt = 0 - y0;
		x = y0;
		cPunkt_einfuegen((2 * dr + 3), (int) x, (int) tt, 0);
		tt = 0 - y0;
		x = 5000;
		cPunkt_einfuegen((2 * dr + 4), (int) x, (int) tt, 0);
		// jetzt die restlichen dr Punkte halbkreisförmig anordnen
		n = 1;
		nmax = dr;
		while (n <= nmax) {
			mx = sinus[n * phi];
			y0 = mx * d / 2.0;
			mx = cosinus[n * phi];
			x = mx * d / 2.0;
			tt = 0 - x;
			// Subtracting d/2 puts the arc's top at y 0, level with the apex point.
			cPunkt_einfuegen(n + 1, (int) tt, (int) y0 - (int) d / 2, 0);
			cPunkt_einfuegen((2 * dr + 3 - n), (int) x, (int) y0 - (int) d / 2, 0);
			n = n + 1;
		}
		mBuf.buffer[8192] = (byte) (dr + 2);
		mBuf.buffer[8192 + 1] = (byte) (2 * dr + 4);
		mBuf.buffer[8192 + 2] = (byte) (dr + 2);
		mBuf.cPplus = mBuf.buffer[8192];
		mBuf.cPl = mBuf.buffer[8192 + 1];
		mBuf.cPnull = mBuf.buffer[8192 + 2];
		mBuf.buffer[8204] = 0;
		mBuf.buffer[8204 + 1] = 0;
		mBuf.buffer[8204 + 2] = 0;
		mBuf.buffer[8216] = 0;
		mBuf.buffer[8216 + 1] = 0;
		mBuf.buffer[8216 + 2] = 0;

	}

	/**
	 * A control point is a 12-byte little-endian record at 8192 + p*12: bytes 0-2 hold a signed
	 * 24-bit value, 3-4, 5-6 and 7-8 signed 16-bit values. The word "was" picks one (0: x, bytes
	 * 3-4, 1: y, bytes 0-2, 2: z, 3: r); any other value, or p above 250, gives 0.
	 */
	private int hol_cPunkt(int p, int was) {
		if (p > 250) {
			return 0;
		} else {
			if (p < 0)
				p = 0;
			if (p > mBuf.cPl) {
				p = mBuf.cPl;
			}
													// hole nun das ausgesuchte
													// Positionselement
			int fp = p * 12 + 8192; 	// berechne Position im
								// Arbeitsspeicher, Elementlänge 12 Bytes

			switch (was) {
			case 0:

				int wx;
				wx = (mBuf.buffer[fp + 3] & 255)
						+ ((mBuf.buffer[fp + 4] & 255) << 8);
				if (wx >= (1 << 15))
					wx -= (1 << 16);
				return wx; // 65536
			case 1:
				int wy;
				wy = (mBuf.buffer[fp + 0] & 255)
						+ ((mBuf.buffer[fp + 1] & 255) << 8)
						+ ((mBuf.buffer[fp + 2] & 255) << 16);
				if (wy >= (1 << 23))
					wy -= (1 << 24);
				return wy; // 16777216
			case 2: // z Wert
				int wz;
				wz = (mBuf.buffer[fp + 5] & 255)
						+ ((mBuf.buffer[fp + 6] & 255) << 8);
				if (wz >= (1 << 15))
					wz -= (1 << 16);
				return wz; // 65536
			case 3: // r Wert
				int wr;
				wr = (mBuf.buffer[fp + 7] & 255)
						+ ((mBuf.buffer[fp + 8] & 255) << 8);
				if (wr >= (1 << 15))
					wr -= (1 << 16);
				return wr; // 65536
			}

		} // if p


		return 0;
	}

	/**
	 * Reads the track records of program pro (300-byte block from 1328) into tx/ty/tz/tr for
	 * indices 0..bis inclusive, so the arrays need bis+1 slots. fpr points at offset 4 of each
	 * record, so ty is the 24-bit field at offsets 0-2 and tx the 16-bit field at 3-4.
	 */
	private void berechne_tx(byte pro, int bis) {
		int FahrbahnPunkt;
		int fpr;
		fpr = (pro * 300) + 1328 + 4;
		FahrbahnPunkt = 0;
		while (FahrbahnPunkt <= bis) {
			tx[FahrbahnPunkt] = Math.abs(mBuf.buffer[fpr - 1] & 255);
			tx[FahrbahnPunkt] = tx[FahrbahnPunkt]
					+ Math.abs(mBuf.buffer[fpr] & 255) * 256;
			if (tx[FahrbahnPunkt] >= 32768)
				tx[FahrbahnPunkt] = tx[FahrbahnPunkt] - 65536;

			ty[FahrbahnPunkt] = Math.abs(mBuf.buffer[fpr - 4] & 255);
			ty[FahrbahnPunkt] = ty[FahrbahnPunkt]
					+ Math.abs(mBuf.buffer[fpr - 3] & 255) * 256;
			ty[FahrbahnPunkt] = ty[FahrbahnPunkt]
					+ Math.abs(mBuf.buffer[fpr - 2] & 255) * 65536;
			if (ty[FahrbahnPunkt] >= 8388608) // 2^23
			{
				ty[FahrbahnPunkt] = ty[FahrbahnPunkt] - 16777216; // 2^24
			}
			tz[FahrbahnPunkt] = Math.abs(mBuf.buffer[fpr + 1] & 255);
			tz[FahrbahnPunkt] = tz[FahrbahnPunkt]
					+ Math.abs(mBuf.buffer[fpr + 2] & 255) * 256;
			if (tz[FahrbahnPunkt] >= 32768)
				tz[FahrbahnPunkt] = tz[FahrbahnPunkt] - 65536;

			// und für das Drehverhalten
			tr[FahrbahnPunkt] = Math.abs(mBuf.buffer[fpr + 3] & 255);
			tr[FahrbahnPunkt] = tr[FahrbahnPunkt]
					+ Math.abs(mBuf.buffer[fpr + 4] & 255) * 256;
			if (tr[FahrbahnPunkt] >= 32768)
				tr[FahrbahnPunkt] = tr[FahrbahnPunkt] - 65536;

			fpr = fpr + 12; // immer schön 12 Bytes vor, Datensätze 12Bytes
			FahrbahnPunkt = FahrbahnPunkt + 1;
		} // while
	} // procedure berechne_tx

	/**
	 * The arrays need at least 21 slots; entries above Pl stay 0.
	 */
	private void berechneTin(byte pro) {
		int fbp, cP,pbrz;

		for (int i=0;i<21;i++) {		         
			tx[i] = 0;
			ty[i] = 0;
			pbr[i]=0;
			pbrr[i]=0;
			pbrl[i] = 0;
			weg[i] = 0;
			pg[i] = 0;
		}
		mBuf.hol_mod(pro);
		mBuf.hol_multi(pro);
		fbp = (pro * 300) + 1328;
		cP = fbp + 4;
		// With multi mode 2 the coordinates come from program 0's track, while pg, weg and pbr are
		// still read from program pro's records through fbp.
		if (mBuf.mi_multi == 2) {
			cP = 1328 + 4; 			// Mode 0 fahrbahn
			mBuf.hol_Pl((byte)0);
		} else {
			mBuf.hol_Pl(pro);
		}// if multi
		pbrz = (pro * 300) + 1280;
		for (int i=0;i<21;i++) {	
		 if (i <= mBuf.Pl) { 
			tx[i] = Math.abs(mBuf.buffer[cP - 1] & 255);
			tx[i] = tx[i] + Math.abs(mBuf.buffer[cP] & 255) * 256;
			if (tx[i] >= 32768)
				tx[i] = tx[i] - 65536;
			ty[i] = Math.abs(mBuf.buffer[cP - 4] & 255);
			ty[i] = ty[i] + Math.abs(mBuf.buffer[cP - 3] & 255) * 256;
			ty[i] = ty[i] + Math.abs(mBuf.buffer[cP - 2] & 255) * 65536;
			if (ty[i] >= 8388608) // 2^23
			{
				ty[i] = ty[i] - 16777216; // 2^24
			}

			pg[i] = mBuf.buffer[fbp + 10];
			weg[i] = mBuf.buffer[fbp + 11];
			pbr[i]  = mBuf.buffer[fbp + 9];
			// buffer[816] is an offset added to all three widths; a negative sum is clamped to 0.
			// Example: pbr 3, offset 2 gives widths 32, 8 and 5.
			int pbr5 = pbr[i]*10 + mBuf.buffer[816];
			if (pbr5< 0) pbr5 = 0;
			int pbr2 = pbr[i]*2 + mBuf.buffer[816];
			if (pbr2<0) pbr2 = 0;
			int pbr1 = pbr[i] + mBuf.buffer[816];
			if (pbr1<0) pbr1 = 0;
			// Angle setting 0 widens only the left side, any other value up to 1 (negatives too)
			// only the right, 2 or 3 both sides by pbr2, 4 both by pbr1; higher values leave pbrr
			// and pbrl at 0.
			if ((mBuf.buffer[pbrz+9])<=1) {//Angle einstellen
			  if ((mBuf.buffer[pbrz+9]) != 0) {
			    pbrr[i] = tx[i] + pbr5;
			    pbrl[i] = tx[i];
			  } else {
 		 	    pbrl[i] = tx[i] - pbr5;
 		 	    pbrr[i] = tx[i];
		 	  }
			}
		 	if ((mBuf.buffer[pbrz+9]) == 2 ||
		 	    (mBuf.buffer[pbrz+9]) == 3) {//Angle einstellen
	 		    pbrr[i] = tx[i] + pbr2;
		 		pbrl[i] = tx[i] - pbr2;
			}
		 	if ((mBuf.buffer[pbrz+9] )== 4) { //Angle einstellen
		 		pbrr[i] = tx[i] + pbr1;
		 		pbrl[i] = tx[i] - pbr1;
		 	}    // angle
			cP = cP + 12;
			fbp = fbp + 12;
		}
		}

						
	} // berechneTin

	

	public void zeig_Decoderbild() {
		paint.setColor(Color.BLACK);
		paint.setTextSize(24);
		if (mBuf.openCon) {
			c.drawBitmap(bm_display, 0, 0, paint);
			mBuf.StartDecoderTest();
			c.drawText("Decoder-Test", 50, 60, paint);
			c.drawText("X", 20, 154, paint);
			c.drawText("Y", 20, 236, paint);
			c.drawText("Z", 20, 318, paint);
			c.drawText("R", 20, 400, paint);
			paint.setColor(Color.YELLOW);

			for (int b=0;b<4;b++) {
				c.drawRect(50, 125+b*82, 50+560, 125+40+b*82, paint);
			}
			
			paint.setColor(Color.BLACK);		
			// Each of the 63 sample bytes from 6900 draws eight traces, two per lane X, Y, Z, R; a
			// set bit raises the trace by 10 px.
			for (int i=0;i<63;i++) {
				c.drawLine(75+i*8,140-((mBuf.buffer[6900 +i]&1) * 10), (75+8)+i*8,140-( (mBuf.buffer[6900+i]&1) * 10), paint);
				c.drawLine(75+i*8,160-((mBuf.buffer[6900 +i]>>1 & 1) * 10), 75+i*8+8,160-( ((mBuf.buffer[6900+i]>>1)&1) * 10), paint);
				c.drawLine(75+i*8,222-((mBuf.buffer[6900 +i]>>2 & 1) * 10), 75+i*8+8,222-( (mBuf.buffer[6900+i]>>2&1) * 10), paint);
				c.drawLine(75+i*8,242-((mBuf.buffer[6900 +i]>>3 & 1) * 10), 75+i*8+8,242-( ((mBuf.buffer[6900+i]>>3)&1) * 10), paint);
				c.drawLine(75+i*8,304-((mBuf.buffer[6900 +i]>>4 & 1) * 10), 75+i*8+8,304-( (mBuf.buffer[6900+i]>>4&1) * 10), paint);
				c.drawLine(75+i*8,324-((mBuf.buffer[6900 +i]>>5 & 1) * 10), 75+i*8+8,324-( ((mBuf.buffer[6900+i]>>5)&1) * 10), paint);
				c.drawLine(75+i*8,386-((mBuf.buffer[6900 +i]>>6 & 1) * 10), 75+i*8+8,386-( (mBuf.buffer[6900+i]>>6&1) * 10), paint);
				c.drawLine(75+i*8,406-((mBuf.buffer[6900 +i]>>7 & 1) * 10), 75+i*8+8,406-( ((mBuf.buffer[6900+i]>>7)&1) * 10), paint);
			}
					
		} else {
			// Wasserwaage zeichnen
			paint.setColor(0xff0080c0);		
			// The waage flag keeps the listener from being registered again on every redraw.
			if (!waage) { // Beschleunigungssensor einmalig anmelden
				waage = true;
				sensorManager.registerListener(this, accelerometer,
						SensorManager.SENSOR_DELAY_NORMAL);			
			}
			c.drawBitmap(bm_wasserwaage, 0, 0, paint);
			c.drawText(getString(R.string.protractor), 450, 470, paint);
			// und nun eintragen
			paint.setTextSize(32);
			paint.setColor(0xff000080);
			int iwx = zaccX;
			if (iwx>=9000) iwx = 9000;
			if (iwx<=-9000) iwx = -9000;
			int iwy = zaccY;
			if (iwy>=9000) iwy = 9000;
			if (iwy<=-9000) iwy = -9000;
			// Tilt is held in hundredths, clamped to ±9000 and shown with one truncated decimal:
			// 1234 becomes "+12.3".
			int awx = (iwx>=0?iwx:0-iwx);

			String str = "X: ";
			if (iwx>=0) str+="+"; 
			else str+="-";
			int hi, lo;
			hi = awx/100;
			lo = awx-hi*100;
			String astr = String.valueOf(hi);
			str += astr;
			str += ".";
			astr = String.valueOf(lo/10);	
			str += astr;
			c.drawText(str, 346,164, paint);
			int awy = (iwy>=0?iwy:0-iwy);

			str = "Y: ";
			if (iwy>=0) str+="+"; 
			else str+="-";
			hi = awy/100;
			lo = awy-hi*100;
			astr = String.valueOf(hi);
			str += astr;
			str += ".";
			astr = String.valueOf(lo/10);	
			str += astr;
			c.drawText(str, 180,60, paint);
			int wya,wxa, aby, abx;
			wya = 200;
			wxa = 200;
			abx = 0-(iwy)/wya;
			if (abx>15) abx =15;
			if (abx<-15) abx =-15;
			aby = (iwx/wxa);
			if (aby>15) aby = 15;
			if (aby<-15) aby = -15;
			int by,bx;
			// Bubble offsets are clamped asymmetrically (-125..140) so the bubble stays inside the
			// vial artwork.
			bx =(iwx)/3;	
			if (bx>140) bx = 140;
			if (bx<-125) bx = -125;

			by =0- (iwy)/3;
			if (by>125) by = 125;
			if (by<-140) by = -140;

			paint.setColor(0xd0000000);
			c.drawBitmap(bm_blase_hor, bx+313,abx+199, paint);
			c.drawBitmap(bm_blase, aby+42,by+161, paint);			
			paint.setColor(bgcolor);
			c.drawBitmap(bm_striche, 0, 0, paint); 
		}// if openCon
		paint.setColor(bgcolor);
		paint.setTextSize(16);
		Display.setImageBitmap(bmp);
	}
	
	public void zeig_MODE(boolean zg) { 
        x = 72;
        y = 30;
		c.drawRect(x , y-12, x + 100, y + 2, paint);
       	paint.setTextSize(16);
       	paint.setColor(0xff000000);
		if ((mBuf.buffer[119] & 128)==0) {
   	       	c.drawText("RD200", x, y,paint);   			
   			yFaktor = 0.098F;
   		} else {
   	       	c.drawText("RD500", x, y,paint);   			
   			yFaktor = sFaktor;
   		}
   		paint.setColor(bgcolor);
   		if (zg) zeigen();
	}

	public void zeig_Accelerometer(boolean zg) {
		paint.setColor(0xff000000);
		String str = String.valueOf(vaccX);
		c.drawText(str, 12, 20,paint);
		str = String.valueOf(vaccY);
		c.drawText(str, 12, 40,paint);
		str = String.valueOf(vaccZ);
		c.drawText(str, 12, 60,paint);
   		paint.setColor(bgcolor);	
   		if (zg) zeigen();	
	}

	public void zeig_Amp1(boolean zg) {
		 if (!mBuf.openCon) {
			 mBuf.buffer[112] = 0;
			 mBuf.buffer[113] = 0;
		 }
		// Bit 0x2000 of a_neu flags a new amplitude; clearing it first draws each update once.
		if ((mBuf.a_neu & 0x2000) != 0) {
			mBuf.a_neu = mBuf.a_neu & ~(0x2000);	
			x = 484;
			y = cposY[0];
			// Amplitude is 9 bits (0..511): bit 0 of byte 112 is the high byte. Example: 347 draws
			// digit 3, then 47 via zeig_zahl.
			mBuf.mi_amp1 = Math.abs(mBuf.buffer[112] & 1) * 256
					+  Math.abs(mBuf.buffer[113] & 255);		//Amplitude für die LED-Anzeige
   			wert = (mBuf.mi_amp1 / 100)&15;
			if (wert <= -1 || wert>=10) {
				wert = 0;
			}
			c.drawBitmap(z[wert], x, y, paint);
			x = x +64*0.5F;
   			wert = mBuf.mi_amp1 - wert * 100;
			gelb = false;
   			zeig_zahl(wert);	
   			zeig_SenZ(false);
			if (zg) zeigen();
		}
	} // Amp1

	public void zeig_Amp2(boolean zg) {
		if ((mBuf.a_neu & 0x4000) != 0) {
			mBuf.a_neu = mBuf.a_neu & ~(0x4000);	
			x = 484;
			y = cposY[10];
   			wert = (mBuf.buffer[114]) & 0xf;		    //Amplitude für die LED-Anzeige hunderter-Stelle
			if (wert >= 10 || wert<=-1) {
				wert = 0;
			}
			c.drawBitmap(z[wert], x, y, paint);
			x = x + 64*0.5f;
			gelb = false; 
   			zeig_zahl(mBuf.buffer[115]);	
			if (zg) zeigen();
		}
	} // Amp2


	public void zeig_SEmp(boolean zg) {
		x = 534; 
		y = 290;
		c.drawRect(x,y, x + dx_z, y + dy_z,paint);
		c.drawBitmap(z[mBuf.mi_SEmp], x, y, paint);
		if (zg) zeigen();
	} // zeig_SEmp

	

 	public void zeig_SenZ(boolean zg) { 	 
		x = 600; 
		y = 193;
		paint.setColor(bgcolor);	
		c.drawRect(x,y+1, x+12, y + 261,paint);
		paint.setColor(0xffff0000);	
		int SenZ = mBuf.mi_SenZ;
		// SenZ is read as an unsigned byte 0..255 and shown doubled, zero-padded to three digits:
		// 5 shows "010".
		if (SenZ<0) SenZ +=256;
		int amp = mBuf.mi_amp1;
		// Capping at 500 keeps the red bar (amp/2 px) inside the 255 px scale.
		if (amp>500) amp = 500;
		c.drawRect(x,y+(255-(amp/2))+4, x+12, y + 262,paint);
		paint.setColor(0xff0000ff);	
		c.drawRect(x,y+(255-SenZ)+4, x+12, y +(255-SenZ)+3+4,paint);
		paint.setColor(bgcolor);	
		paint.setTextSize(24);
		x = 510;
		y = 192;		
		c.drawRect(x,y-18, x+(60), y + 14,paint);
		paint.setColor(0xff0000ff);	
		String str = String.valueOf(SenZ*2);
		while (str.length() < 3) str = "0" + str;
		c.drawText(str,x, y,paint);	
		paint.setColor(bgcolor);	
		paint.setTextSize(16);
		if (zg) zeigen();
	} // zeigSenZ
	

	public void zeig_Mode(boolean zg) {
		x = 52+52; 
		y = 64+2;
		c.drawRect(x,y, x+dx_Mode, y+ dy_Mode,paint);
	    // Bits 1-2 of buffer[119] pick the mode image: 1 cladding, 2 joint, 3 cutter, 0 none; the
	    // length check covers a Mode array shorter than four.
	    byte wb = (byte) (mBuf.buffer[119] >> 1);
	    wb = (byte) (wb       & 3);
		if (wb >= (Mode.length) || wb <= -1) {
			wb = 0;
		}
		c.drawBitmap(Mode[wb], x, y, paint);

		mJoint = false;
		mCutter = false;
		mCladding = false;
		if (wb == 1)
			mCladding = true;
		else if (wb == 2)
			mJoint = true;
		else if (wb == 3)
			mCutter = true;
		if (zg) zeigen();
	} // zeig_mode

	public void zeig_modus(boolean zg) {
     	// (buffer[119] & 6) == 4 is mode 2; there the modus image is not drawn and zeig_Prog shows
     	// sType+1 instead.
     	if ((mBuf.buffer[119] & 6) != 4) {
			if ((mBuf.a_neu & 0x80) != 0) {
				mBuf.a_neu = mBuf.a_neu & ~(0x80);
				x = 312;
				y = 64;
				Zehner = (mBuf.buffer[0x0340] & 7);
				// Values from modus.length-1 upward fall back to image 0.
				if (Zehner >= modus.length-1) Zehner = 0;
				c.drawRect(x, y , x+dx_modus,y+dy_modus,paint);
				c.drawBitmap(modus[Zehner], x, y, paint);
				if (zg) zeigen();
			}
		}
     	
	}

	public void zeig_Prog(boolean zg) {
		x = 280; 
		y = 98; 
		if ((mBuf.a_neu & 0x40) != 0) {
			mBuf.a_neu = mBuf.a_neu & ~(0x40);
			gelb = false;
			zeig_zahl(mBuf.buffer[0x5D]);
			if ((mBuf.buffer[119] & 6) == 4) {
				x = x+96;
				zeig_zahl(sType+1); 
			}
			
		if (zg) zeigen();
		}
	} // zeig_Prog
	
	// zeigt Muster
	public void zeig_Muster(boolean zg){
		gpaint.setTextSize(22); 
		gpaint.setColor(0xffc00000);
		
		// Bits 1–2 of buffer[119] select the display. 0x04 shows the rail name from Schiene, with
		// an out-of-range sType falling back to 0. 0x06 and 0x02 show fixed labels and allow the
		// pattern redraw.
		if ((mBuf.buffer[119] & 0x06) == 0x04){
		  if (sType >= Schiene.length){
			  sType = 0;
		  }
		  c.drawText(Schiene[sType],440,356, gpaint);
		} else	  {
		  if ((mBuf.buffer[119] & 0x06) == 0x06){ 
			  c.drawText("Cutter/Welder",440,356,gpaint);
		  }
		  if ((mBuf.buffer[119] & 0x06) == 0x02){
			  c.drawText("3D-Cladding",440,356,gpaint);
		  }
		  // Each a_neu bit marks a pending redraw of one field (0x0200 pattern, 0x0100 mode,
		  // 0x1000 position, 0x0010 direction, 0x0008 wire, 0x8000 MLAG, 0x0400 clock). Clearing
		  // it means later calls draw nothing until it is set again.
		  if ((mBuf.a_neu & 0x0200) != 0){
			  mBuf.a_neu &= ~0x0200;
			  x = 376; 
			  y = 98; 
			  Zehner = (mBuf.buffer[809] & 0x07);
			  if (Zehner >= mu.length){
				  Zehner = 0;
			  }
			  c.drawRect(x, y, x+dx_mu, y+dy_mu,paint); 
			  // When z_test leaves z_X at -1, patterns 0 and 1 are drawn swapped. Only the bitmap
			  // index changes, not buffer[809].
			  if (Zehner <= 1) {
				  z_test();
				  if (z_X == -1){
					  if (Zehner == 0){
						  Zehner = 1;
					  } else {
						  Zehner = 0;
					  }
				  }
			  }
			  c.drawBitmap(mu[Zehner],x,y,paint);
			  zeig_Wert(11,zg);
			  zeig_Wert(9,zg);
			  zeig_Wert( 5,zg);
			  zeig_Wert( 7,zg);
			  zeig_cmslage(false);
			  
			  if (zg) zeigen();
		  }
		}
	  }	
	
	// zeigt Modusauswahl
	public void zeig_mod(boolean zg){
		if ((mBuf.buffer[119] & 0x06) == 0x04) return;
		if ((mBuf.a_neu & 0x0100) != 0){
		  mBuf.a_neu &= ~0x0100;
		  x = 424;
		  y = 98;
		  Zehner = (mBuf.buffer[830] & 0x07);		    
		  if (Zehner >= mod.length) Zehner = 0;
		  c.drawRect(x, y, x+dx_mod, y+dy_mod,paint); 
		  c.drawBitmap(mod[Zehner],x,y,paint);
		  neueTasten();
		  zeig_Wert( 5,zg);
		  zeig_Wert( 7,zg);
		  zeig_cmslage(false);
		  
		  if (zg) zeigen();
		} 
	  }	

	// zeigt MD-Snr
	public void zeig_Snr(boolean zg){
		
		paint.setColor(0xff000000);
		paint.setTextSize(20);
		c.drawText(mBuf.snr,516,107,paint);
		// paint must end in bgcolor and size 16, because the drawRect calls that clear a field
		// before redrawing use the same paint.
		paint.setColor(bgcolor);
		paint.setTextSize(16);
			
		if (zg) zeigen();
	  }	

	// zeigt DW-Position
	public void zeig_Po(boolean zg){
		
		if ((mBuf.a_neu & 0x1000) != 0){
		  mBuf.a_neu &= ~0x1000; 
		  x = 40;
		  y = 470;
		  // The high byte comes first, and the result is padded to four digits.
		  wert  =  (mBuf.buffer[825] & 0xff) * 256;
		  wert +=  mBuf.buffer[826] & 0xff;
		  String str = String.valueOf(wert);
		  while (str.length() < 4) str = "0" + str;
		  c.drawRect(x, y-16,x+50, y+8, paint);
		  paint.setColor(0xff000000);
		  paint.setTextSize(20);
		  c.drawText(str, x, y, paint);
		  paint.setTextSize(16);
		  paint.setColor(bgcolor);
		
		  if (zg) zeigen();
		}
	  }	

	// zeigt Betriebszustand an
	public void zeig_Berr(){
            
		if (mBuf.zeigt_berr && mBuf.mi_berr == 0)
		{  // Fehlerbildschirm loeschen    
       	   mBuf.zeigt_berr = false;
       	   mBuf.zeigen = true;
		}
		
		// The restart-after-reset check comes first, and while it applies the error screen branch
		// below is skipped.
		if (mBuf.openCon && mBuf.mi_status == 0)
		{  // Wiederanlauf nach Reset
		   mBuf.send_nachReset();
		   set_mHand(mHand);
		   zeig_Hand(true);
		   if (mBuf.zeigt_berr){
			   mBuf.zeigt_berr = false;
			   mBuf.zeigen = true;
		   }
		}
		else
		if (mBuf.openCon && mBuf.mi_berr >= 1 && mBuf.mi_berr <= 14 ){
		  // Abbruch Schnitt und Selbsttest
 		  if (mBuf.mi_berr <= 8){
 	       	  cancelProgress = true;
 	       	  mBuf.abbruch     = true;
	       	  selftest_running = false;
 	       	  selftest_zeigen  = false;
 	       	  selftest         = false;
 		  }
  		  DisplayLayout = 0;  
	      zeigAlles(true);
	      // berr is indexed by mi_berr-1, with 13 remapped to entry 14 and code 10 using entry 12
	      // as its second line, so the array needs at least 15 entries.
	      String be = getResources().getStringArray(R.array.berr)[mBuf.mi_berr-1];
		  if (mBuf.mi_berr == 13)  be = getResources().getStringArray(R.array.berr)[14];
		   
		  if (mBuf.mi_berr == 9 || mBuf.mi_berr == 10){
			   paint.setColor(0xffff7010);
			   c.drawRect(100,200,560,350,paint);
			   paint.setTextSize(24);
			   paint.setColor(0xff000000);			   
			   c.drawText(be,150, 250, paint);	
			   
		  	   String st2;
			   if (mBuf.mi_berr == 9){
		          st2 = "Delay:  " + mBuf.mi_Restzeit; 
			   } else   st2 = getResources().getStringArray(R.array.berr)[12];
				  
			   c.drawText(st2,150, 300, paint);	
		  } else	{
		      paint.setColor(0xffff7010);
			  c.drawRect(100,200,560,350,paint);
			  paint.setTextSize(24);
			  paint.setColor(0xff000000);
  		      c.drawText(be,150, 280, paint);	
		  }
		  paint.setTextSize(16);
		  paint.setColor(bgcolor);
	      
		  // Marks the error screen as shown, so zeig_Draht stays idle and the screen is cleared
		  // once mi_berr returns to 0.
		  mBuf.zeigt_berr = true;
		  zeigen();

		}
	}	
	
	// zeigt Rotation-Joint an
	public void zeig_rotation(boolean zg) {
		if (mJoint == true) {
			x = 264; y = 407;
			c.drawRect(x,y,x+64,y+32,paint);
			c.drawBitmap(rotation,x,y,paint);
			if (zg) zeigen();
		}
	}	
	
	// zeigt CMS-Lage an
	public void zeig_cmslage(boolean zg){
		
		int pbmuster = mBuf.buffer[809] & 0x07;
		int pbmode   = mBuf.buffer[830] & 0x07;
		x = 33; y = 262;
		
		if ((mBuf.buffer[119] & 0x06) == 0x04) {
		  c.drawBitmap(cmslage2,x,y,paint);
		} else {
	  	  // Pattern 4 with mode 2 selects cmslage1. This is the same combination that changes the
	  	  // scaling of positions 5 and 7 in zeig_Wert.
	  	  if(pbmuster == 0x04 && pbmode == 0x02){
			  c.drawBitmap(cmslage1,x,y,paint);
		  } else	  {
			  c.drawBitmap(cmslage0,x,y,paint);
		  }
		}
		if (zg) zeigen();
	  }	

	// zeigt Vor/Rueckwaerts-Fahrt
	public void zeig_Fari(boolean zg){
		if (DisplayLayout == 4) return;
		z_test();
		if ((mBuf.a_neu & 0x0010) != 0){
		  mBuf.a_neu &= ~0x0010;
		  x = 264; 
		  y = 180;
		  wert    = mBuf.buffer[831];
		  c.drawRect(x, y, x+64, y+26,paint); 
		  // Forward or backward depends on whether buffer[831] is zero and on z_Ri. A z_Ri other
		  // than 1 or -1 leaves the field blank.
		  if (wert == 0 && z_Ri ==  1) c.drawBitmap(fari_vor ,x,y,paint);
		  if (wert == 0 && z_Ri == -1) c.drawBitmap(fari_rueck ,x,y,paint);
		  if (wert != 0 && z_Ri ==-1) c.drawBitmap(fari_vor  ,x,y,paint);
		  if (wert != 0 && z_Ri == 1) c.drawBitmap(fari_rueck,x,y,paint);
		  if (zg) zeigen();
		}
	  }	

	// zeigt Brenner an
	public void zeig_Brenner(boolean zg){
		  x = 436; y = 174;
		  c.drawRect(x, y, x+32,y+64, paint);
		  wert = (mBuf.buffer[811]) & 0xff;
		  if ((wert & 0x01) == 0)
			  c.drawBitmap(brenner0,x,y,paint);
		  else
			  c.drawBitmap(brenner,x,y,paint);
		  if (zg) zeigen();
	  }	

	// zeigt Draht
	public void zeig_Draht(boolean zg){
		if (mBuf.zeigt_berr || DisplayLayout == 4) return;
		if ((mBuf.a_neu & 0x0008) != 0){
			mBuf.a_neu &= ~0x0008;
	   		int ix = 436,
	   		    iy = 270;
			c.drawRect(ix, iy, ix+32,iy+32, paint);
			if (mBuf.mi_draht == 0)
				c.drawBitmap(wire,ix,iy,paint);
			else
				c.drawBitmap(wire1,ix,iy,paint);
			if (zg) zeigen();
		}
	  }	

	// zeigt MLAG-Wert (Position 17)
	public void zeig_mi_MLAG(boolean zg){
		if ((mBuf.a_neu & 0x8000) != 0){
			if (Cpos == 17){
				gelb = true;
			} else {
				gelb = false;
			}
			int eww = mBuf.CAdr[17];
			mBuf.mi_MLAG = mBuf.buffer[eww];
			mBuf.buffer[7616] = mBuf.mi_MLAG;
			x = cposX[17];
			y = cposY[17];
			// On an out-of-range value, the buffer slot, its copy in buffer[7616] and mi_MLAG are
			// all reset to 0.
			if (zeig_zahl(mBuf.buffer[eww]) == false){
				mBuf.buffer[eww]  = 0;
				mBuf.buffer[7616] = 0;
				mBuf.mi_MLAG      = 0;
			}
			mBuf.a_neu &= ~0x8000;
			paint.setColor(bgcolor);
			if (zg) zeigen();
		}
	  }
	
	// Malt alle Felder, die Zahlen enthalten
	public void zeig_Wert( int pos, boolean zg )
	{ 

	  if (DisplayLayout == 4) return;

	  // zeig_zahl reads gelb to pick the highlighted digit set for the cursor field.
	  if (Cpos == pos){
		  gelb = true;
	   }else{
		  gelb = false;
	  }
		  
	  int pwe = mBuf.CAdr[pos];
	  x = cposX[pos];
	  y = cposY[pos];
			  
	  // Positions 10, 14 and 15 are not in this branch and are handled further down. An invalid
	  // value is reset to 0 in the buffer.
	  if (pos <= 9 || pos >= 16 || 
		  pos == 13 || pos == 11 || pos == 12){	 
	      if (zeig_zahl(mBuf.buffer[pwe]) == false)
	      {
		     mBuf.buffer[pwe] = 0;
		  }	  	
	      else
	      {
	  // Zusatzanzeige nur bei gueltiger Zahl
	  if (pos==0 || pos==1)  
	  {
		 y = y - 27;
		 x = x + 38;
		 paint.setColor(0xffffffff);
		 c.drawRect(x,y-12, x+30,y+2, paint);
		 paint.setTextSize(16);
		 int pwert = mBuf.buffer[pwe];
		 if (pwert > 99) pwert = 99;
		 paint.setColor(0xff086582);
		 String str = String.valueOf(pwert);
			  
		 while (str.length() < 2) 
		 str = "0" + str;
		 str = str.charAt(0)+"."+str.charAt(1);
	     c.drawText(str, x, y, paint);
		 paint.setColor(bgcolor);
	  }

	  if (pos==2 || pos==3 || pos==4 || pos==6 || pos==12 || pos==8)  
	  {
		 y = y - 27;
		 x = x + 14;
		 paint.setColor(0xffffffff);
		 c.drawRect(x,y-12, x+50,y+2, paint);
	     paint.setTextSize(16);
				  
	     int pwert = mBuf.buffer[pwe];

         // Adds the signed right jog deflection from CAdr[15], then clamps to 0..99 before
         // scaling, so the shown value stays within 0..1485.
         if (pos==12){
        	wert = mBuf.buffer[mBuf.CAdr[15]] & 0xff;
        	// Reinterprets the unsigned byte as signed, so 0xF6 becomes -10.
        	if (wert >= 128) wert = wert - 256;
        	pwert = pwert + wert;	// aktuellen Auslenkungswert aus der Rechts-MD dazu 
       	    if (pwert > 99) pwert = 99;
       	    if (pwert < 0 ) pwert = 0;
         }
        
         // pwert*150000 is a multiple of 10000, so for non-negative values the result is just
         // pwert * 15. For example, 40 becomes 600, shown as "0600".
         pwert = ((pwert * 150000) + 5000)/10000; // ueber Aktuatorkalibrierung
			  
		 paint.setColor(0xff086582);
		 String str = String.valueOf(pwert);
		 while (str.length() < 4) 
		 str = "0" + str;
	     c.drawText(str, x, y, paint);
		 paint.setColor(bgcolor);
	  }

	  if (pos==5 || pos==7) {
		 y = y - 27;
		 x = x + 14;
		 paint.setColor(0xffffffff);
		 c.drawRect(x,y-12, x+50,y+2, paint);
		 paint.setColor(0xff086582);
		 paint.setTextSize(16);
			  
		 int pwert = mBuf.buffer[pwe];
		 String str = String.valueOf(pwert * 3);
		  
		 int pbmuster = mBuf.buffer[809] & 0x07;
		 int pbmode   = mBuf.buffer[830] & 0x07;
		  
		 if (pbmuster == 0x04 && pbmode == 0x02){
		    if (pos==5){
		    	 pwert = ((pwert * 150000) + 5000)/10000; // ueber Aktuatorkalibrierung
		    	 str = String.valueOf(pwert);
		    	 while (str.length() < 4) 
		    	 str = "0" + str;
		    }
		    if (pos==7){
		       pwert = pwert * 2;	
		       pwert = (int) (1000 * sFaktor) * pwert / 100;
		       if (pwert > 999) pwert = 999;
		       str = String.valueOf(pwert);
			   while (str.length() < 3) 
			   str = "0" + str;
			   str = str.subSequence(0, 2) + "." + str.charAt(2);
		    }
		 }
		 else {
		   // Outside pattern 4 with mode 2, patterns above 2 show value*3 with two decimals. For
		   // example, 45 gives 135, shown as "1.35".
		   if (pbmuster > 2)
		   {
		      while (str.length() < 3) 
		      str = "0" + str;
		      str = str.charAt(0)+"."+str.charAt(1)+str.charAt(2);
		      x = x + 2;
		   } else {
				 pwert = ((pwert * 150000) + 5000)/10000; // ueber Aktuatorkalibrierung
				 str = String.valueOf(pwert);
				 while (str.length() < 4) 
				 str = "0" + str;
		   }
		 }
		 c.drawText(str, x, y, paint);
		 paint.setColor(bgcolor);
	  }

	  if (pos==9){
		  y = y - 27;
		  x = x + 20;
		  paint.setColor(0xffffffff);
		  c.drawRect(x,y-12,x+40, y+2, paint);
	      paint.setTextSize(16);
				  
	      int pwert = mBuf.buffer[pwe];
		  if ((mBuf.buffer[119] & 0x06) != 0x04)
		  {
			  	int pbmuster = mBuf.buffer[809] & 0x07;	
			  	if (pbmuster <= 1)
			  	   pwert = pwert * 5;	
			  	else
			  	   pwert = pwert * 2;
		  }
		  // Scales by sFaktor with one implied decimal and caps at 999. For example, sFaktor 1.0
		  // and pwert 25 gives 250, shown as "25.0".
		  pwert = (int) (1000 * sFaktor) * pwert / 100;
		  if(pwert > 999) pwert = 999;  
		   
		  paint.setColor(0xff086582);
	      String str = String.valueOf(pwert);
	      while (str.length() < 3) str = "0" + str;
	      // Padding to three digits first keeps charAt(2) valid when the decimal point is put
	      // before the last digit.
	      str = str.subSequence(0,2) + "." + str.charAt(2);
	      c.drawText(str, x, y, paint);
		  paint.setColor(bgcolor);
		} 
		  
		if (pos==11){
			y = y - 27;
			x = x + 16;
			paint.setColor(0xffffffff);
			c.drawRect(x, y-12, x+50, y+2, paint);
			paint.setTextSize(16);
				  
			int pwert1 = mBuf.buffer[pwe];

			int pbmuster = mBuf.buffer[809] & 0x07;	
		    // The multiplier depends on the pattern: 0–1 times 10, 2–3 times 4, 4 times 2, and 5–7
		    // unchanged. For example, pattern 2, value 20, jog -5 and sFaktor 1.0 give 80, then
		    // 75, then 750, shown as "75.0".
		    if (pbmuster <= 1) pwert1 = pwert1*10 ;
		    if (pbmuster == 2 || pbmuster == 3) pwert1 = pwert1*4; 
		    if (pbmuster == 4) pwert1 = pwert1 * 2; 

		    wert = mBuf.buffer[mBuf.CAdr[14]] & 0xff;	// Fahr-Jog-Auslenkung dazu
		    if (wert >= 128) wert = wert - 256;
		    pwert1 = pwert1 + wert;
		    pwert1 = (int) (1000 * sFaktor) * pwert1 / 100;
		    if(pwert1 > 999) pwert1 = 999;
			if (pwert1 < 0 ) pwert1 = 0;
		    paint.setColor(0xff086582);
		    String str = String.valueOf(pwert1);
		    while (str.length() < 3) {
		      str = "0" + str;
		    }  
		    str = str.subSequence(0,2) + "." + str.charAt(2);
		    c.drawText(str, x, y, paint);
			paint.setColor(bgcolor);
		}

		if (pos==13){
			y = y - 27;
			x = x + 16;
			paint.setColor(0xffffffff);
			c.drawRect(x,y-12, x+40,y+2, paint);
			paint.setTextSize(16);
				  
			int pwert = mBuf.buffer[pwe];
			pwert = pwert * 2; 
		    pwert = (int) (1000 * sFaktor) * pwert / 100;
		    if(pwert > 999) pwert = 999;
		    paint.setColor(0xff086582);
		    String str = String.valueOf(pwert);
		    while (str.length() < 3) {
		      str = "0" + str;
		    }  
		    str = str.subSequence(0,2) + "." + str.charAt(2);
		    c.drawText(str, x, y, paint);
			paint.setColor(bgcolor);
	    }
	      }
	  }
		
		if (pos==14 || pos==15)	{    // Fahr-Jog als Vorzeichen und Betrag
			  wert = mBuf.buffer[pwe] & 0xff;
			  if (wert >= 128)  wert = wert - 256;
			    
			  paint.setColor(bgcolor);
			  c.drawRect(x-0,y-16, x+20,y+8, paint); 
			    
			  paint.setTextSize(32);
		      String str;
			  if (wert >= 0){
			      str = "+";
			      paint.setColor(0xffc40000);
			  } else {
			      str = "-";
			      paint.setColor(0xff086582);
			  }
			  c.drawText(str, x, y+6, paint);
 	  
                paint.setTextSize(16);
			  	if (Cpos == pos){
			    	paint.setColor(Ccolor); 
			  	} else		    
			    	paint.setColor(bgcolor);

			  	// The magnitude is drawn below the sign at a fixed y of 440.
			  	x = x - 4;
			  	y = 440;
			  	wert = Math.abs(wert);
			  	if (zeig_zahl(wert) == false)
			     	mBuf.buffer[pwe] = 0;
			  
			  	paint.setColor(bgcolor);
			}

			if (pos==10){
			
			       mBuf.hol_Pl(mBuf.mi_prog);
			       int pplus = Math.abs(mBuf.buffer[pwe] & 0xff) * 256; 
			       pplus +=    Math.abs(mBuf.buffer[pwe+1] & 0xff);
			       // pplus is a big-endian 16-bit value from pwe and pwe+1, shown as two two-digit
			       // groups, so 1234 shows as 12 and 34. From 10000 upwards the first group fails
			       // zeig_zahl and shows 00.
			       int hi = pplus / 100;
			       zeig_zahl(hi);
			       int lo = pplus - (hi * 100); 
			       x = x + 64;
			       zeig_zahl(lo);
		    }
			paint.setColor(bgcolor);
			if (zg) zeigen();
      }
	
	// zeichnet 2 digit
	public boolean zeig_zahl( int we )
	  {
		boolean valide = true;
		
	    Zehner = we / 10;
	    Einer = we - Zehner*10;
	    if (Zehner <= -1 || Zehner >= 10 || 
	        Einer  <= -1 || Einer  >= 10  )
	    { 
		       Zehner = 0;
	           Einer  = 0;
	           valide = false;
	   	}
	    
		if (gelb){
			Zehner += 10; 
			Einer  += 10;
		}

		c.drawBitmap(z[Zehner],x,y,paint);
	    c.drawBitmap(z[Einer], x+32, y,paint);
		
	    return valide;
	  }			
	
	// zeigt Handkreuz
	public void zeig_Hand(boolean zg){
		
		x = 184; 
		y = 66;
		c.drawRect(x,y,x+dx_hand, y+dy_hand, paint); 
		if (mHand){
		   // buffer[810] mirrors mHand each time the hand cross is drawn.
		   mBuf.buffer[810] = 1;
		   c.drawBitmap(hand,x,y,paint);
		} else	{
		   mBuf.buffer[810] = 0;
		   c.drawBitmap(handg,x,y,paint);
		}
		if (zg) zeigen();
	  }	
	
	// zeigt Uhrzeit
	public void zeig_Uhr(boolean zg){

		if ((mBuf.a_neu & 0x0400) != 0){
		  mBuf.a_neu &= ~0x0400;
		  byte wzt = mBuf.buffer[86];
		  String szt = String.valueOf((wzt >> 4) & 0x0f);
		  szt = (szt) + (String.valueOf(wzt & 0x0f));
		  String zeit = szt + " ";
		  wzt = mBuf.buffer[87];
		  szt = String.valueOf((wzt >> 4) & 0x0f);
		  szt = (szt) + (String.valueOf(wzt & 0x0f));
		  zeit = zeit + szt + ":";
		  wzt = mBuf.buffer[88];
		  szt = String.valueOf((wzt >> 4) & 0x0f);
		  szt = (szt) + (String.valueOf(wzt & 0x0f));
		  zeit = zeit + szt + ".";
		  wzt = mBuf.buffer[89];
		  szt = String.valueOf((wzt >> 4) & 0x0f);
		  szt = (szt) + (String.valueOf(wzt & 0x0f));
		  zeit = zeit + szt;
		  // Each of the four bytes holds two BCD digits, so valid data gives exactly 11
		  // characters. For example, 0x12,0x34,0x56,0x78 gives "12 34:56.78". A nibble above 9
		  // prints as two characters, and the whole time is then not drawn.
		  if (zeit.length() < 12){
			x = 230; 
			y = 30;
			paint.setTextSize(18);
			c.drawRect(x,y-13, x+130, y+4, paint);
			paint.setColor(0xff000000);
			c.drawText(zeit, x, y, paint);
			paint.setColor(bgcolor);
			paint.setTextSize(16);
			paint.setColor(bgcolor);	  
			paint.setTextSize(16);
		  
			if (zg) zeigen();
		  }
		}
	  }	

	public void zeig_Zeit(boolean zg){
		if(( mBuf.a_neu & 0x0800 ) != 0 ){ //die Uhr...
			mBuf.a_neu = mBuf.a_neu & ~0x0800;
			// Each of buffer[90..92] holds two decimal digits, high nibble first, giving
			// "dd:dd.dd".
			String zt = String.valueOf((mBuf.buffer[90]>>4)&0xF); 
			zt = zt+String.valueOf(mBuf.buffer[90]&0xF)+":";
			zt = zt+String.valueOf((mBuf.buffer[91]>>4)&0xF); 
			zt = zt+String.valueOf(mBuf.buffer[91]&0xF)+".";
			zt = zt+String.valueOf((mBuf.buffer[92]>>4)&0xF); 
			zt = zt+String.valueOf(mBuf.buffer[92]&0xF); 
			x = 262.0f;
			y =  48.0f;
			// Erases with the current paint color, which every zeig_ method resets to bgcolor on
			// exit.
			c.drawRect(x,y-14.0f, x+100.0f ,y+4.0f,paint); // alte Zeit loeschen
			paint.setColor(Color.BLACK);
			paint.setTextSize(18.0f);
			c.drawText(zt, x, y, paint);// neue Zeit zeichnen
			paint.setColor(bgcolor);
			paint.setTextSize(16.0f);
			if(zg)zeigen();
		}
	}
	public void zeig_AKKU(boolean zg){
		if(( mBuf.a_neu & 0x400000 ) != 0 ){
			// The flag is cleared even when AKKU<=0 and nothing is drawn.
			mBuf.a_neu = mBuf.a_neu & ~0x400000;
			if(mBuf.AKKU>0){
				paint.setColor(Color.BLACK);
				paint.setTextSize(20.0f);
				int proz=mBuf.AKKU;
				String s=String.valueOf(proz);
				if(proz<=9) s="0"+s; // NULL bei einstelliger Zahl voranstellen
				c.drawBitmap(bm_bat0,376,18,paint);
				// yb is the first row of the fill bitmap to show. Example: proz=50 gives yb=16, so
				// rows 16..31 are drawn at 34..50. proz=100 gives yb=1.
				int yb=31-(proz*30/100);
				Rect jr=new Rect(376,yb+18,408,50);
				Rect jrs=new Rect(0,yb,32,32);
				c.drawBitmap(bm_bat1,jrs,jr,paint);
				c.drawText(s, 381, 44, paint);// пишем значение
				paint.setColor(bgcolor);
				paint.setTextSize(18.0f);
				if(zg)zeigen();
			}
		}
	}

	public void zeig_xyz(boolean zg){
		if(DisplayLayout!=4){ // kein Text bei Layout 4
			int tf=Color.BLACK; // FORE-color
			int hf=Color.WHITE; // löschfarbe.
		 	y=157;
			paint.setTextSize(18.0f); // keine Ahnung warum das nötig ist, wird bei BLM nicht überschrieben !?					
			if(( mBuf.a_neu & 0x010000 ) != 0 ){ //x-axis
				mBuf.a_neu = mBuf.a_neu & ~0x010000;					
				x= 60;
				paint.setColor(hf);
				c.drawRect(x,y-14.0f,x+120.0f,y+4.0f,paint); // |****************|
				paint.setColor(tf);
				if(mStep==0){	//Faktor in mm
					mm = mBuf.mi_x*sFaktor;
					String smm=(mm+"");
					int last = smm.indexOf("."); //wo liegt das Komma ?
					if(last!= -1){
						// Cuts off after one decimal without rounding. Example: 12.37 becomes
						// "12.3".
						smm = (String) smm.subSequence(0, last+2); //nur eine Stelle nach dem Komma
					}
					if(smm.length()>8){
						smm = (String) smm.subSequence(0, 8);
					}
					c.drawText(smm, x, y, paint);
				}else c.drawText(String.valueOf(mBuf.mi_x), x, y, paint);									
			}
			if(( mBuf.a_neu & 0x020000 ) != 0 ){ //y-axis
				mBuf.a_neu = mBuf.a_neu & ~0x020000;	
				x= 218;
				paint.setColor(hf);
				c.drawRect(x,y-14.0f,x+120.0f,y+4.0f,paint); // |****************|
				paint.setColor(tf);
				if(mStep==0){	//real
					mm = mBuf.mi_y * yFaktor;
					String smm=(mm+"");
					int last = smm.indexOf("."); //wo liegt das Komma ?
					if(last!= -1){
						smm = (String) smm.subSequence(0, last+2); //nur eine Stelle nach dem Komma
					}
					if(smm.length()>9){
						smm = (String) smm.subSequence(0, 9); //sicher ist sicher
					}
					c.drawText(smm, x, y, paint);
				}else c.drawText(String.valueOf(mBuf.mi_y), x, y, paint);									
			}
			if(( mBuf.a_neu & 0x040000 ) != 0 ){ //z-axis
				mBuf.a_neu = mBuf.a_neu & ~0x040000;	
				x= 368;
				paint.setColor(hf);
				c.drawRect(x,y-14.0f,x+100.0f,y+4.0f,paint); // |**************|
				paint.setColor(tf);
				if(mStep==0){	//real
					mm = mBuf.mi_z*sFaktor;
					String smm=(mm+"");
					int last = smm.indexOf("."); //wo liegt das Komma ?
					if(last!= -1){
						smm = (String) smm.subSequence(0, last+2); //nur eine Stelle nach dem Komma
					}
					if(smm.length()>8){
						smm = (String) smm.subSequence(0, 8); //sicher ist sicher
					} 
					c.drawText(smm, x, y, paint);
				}else c.drawText(String.valueOf(mBuf.mi_z), x, y, paint);									
			}
			if(( mBuf.a_neu & 0x080000 ) != 0 ){	//rotation
				mBuf.a_neu = mBuf.a_neu & ~0x080000;
				x= 500;
				if(DisplayLayout==4){
					c.drawRect(518,40,650,y+10,paint); // keine full-screen Loeschung
				}else{
					paint.setColor(hf);
					c.drawRect(x,y-14.0f,x+100.0f,y+4.0f,paint); // |**************|
				}
				paint.setColor(tf);
				if(DisplayLayout==4){
					x+=20.0f;
					c.drawText("R:", x, y, paint);
					x+=30.0f;
				}
				c.drawText(String.valueOf(mBuf.mi_r), x, y, paint);
			}
			paint.setColor(bgcolor);
			paint.setTextSize(16.0f);
			if(zg)zeigen();
		}
	}

	public int to_dez(int p){	//get value: (Adresse muss saubere Zahl liefern)
	 int m = mBuf.buffer[mBuf.CAdr[p]];
	 // A value of 100 or more counts as an error and is also reset in the buffer.
	 if(m>=100){ m=0; mBuf.buffer[mBuf.CAdr[p]]=0; } //Fehler
	 return(m);
	}

	public void createExitDialog() {
		final View exitView = LayoutInflater.from(this).inflate(R.layout.exit_view, null);
		AlertDialog eD=new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_DARK)
		.setTitle(R.string.exit_app)
		.setView(exitView)
	        .setIcon(R.drawable.ic_exit)
	        .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
	        	public void onClick(DialogInterface dialog, int whichButton){
	        		onDestroy();
	        		}
	        	})
	        .setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
	        	public void onClick(DialogInterface dialog, int whichButton){
	        	//abbrechen
    			}
	        	})
	        .setNeutralButton(R.string.alert_dialog_sleep, new DialogInterface.OnClickListener() {
	        		public void onClick(DialogInterface dialog, int whichButton){
	        		onSleep();
	        		}
	        	})
	        .create();
		eD.show();
		}

	public void createTestDialog() {
		// selftest is reset before the dialog opens. Only OK starts the self-test preparation.
		selftest = false;
		final View selfView = LayoutInflater.from(this).inflate(R.layout.self_view, null);
		AlertDialog tD=new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_DARK)
		.setTitle(R.string.title_test)
		.setView(selfView)
	        .setIcon(R.drawable.ic_self_test)
	        .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
	        	public void onClick(DialogInterface dialog, int whichButton){
	        		Self_Test_prepare();
	        	}
	        	})
			.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
	        	public void onClick(DialogInterface dialog, int whichButton){
//abbruch
    			}
	        	})
			.create();
		tD.show();
		}

    public void saveFrameData(byte[] data) {
		File dF = new File(CacheDir+"/FrameData.dat");
		if (dF != null) {
		    try {
		        FileOutputStream fos = new FileOutputStream(dF);
		        fos.write(data, 0, data.length);
		        fos.close();
		    } catch (FileNotFoundException e) {
		        Log.d(TAG, "File not found: " + e.getMessage());
		    } catch (IOException e) {
		        Log.d(TAG, "Error accessing file: " + e.getMessage());
		    }
		}
	}

    public void saveFrame(byte[] data) {
    	YuvImage img = new YuvImage(data, PreviewFormat, FrameWidth, FrameHeight, null);
    	File file=new File(Environment.getExternalStorageDirectory().getPath()+"/welmeTra/Frame.jpg");
		try{
			OutputStream outStream = new FileOutputStream(file);
			// Only the Frect region is written, at JPEG quality 100, replacing any earlier
			// Frame.jpg.
			img.compressToJpeg(Frect, 100, outStream);
			outStream.flush();
			outStream.close();
		}catch (FileNotFoundException e){
			e.printStackTrace();
		}catch (IOException e){
			e.printStackTrace();
		}
    }
    
    public Bitmap loadFrame(){
    	Bitmap bm=null;
    	File file=new File(Environment.getExternalStorageDirectory().getPath()+"/welmeTra/Frame.jpg");
		try{
			InputStream in = new FileInputStream(file);
			BitmapFactory.Options options=new BitmapFactory.Options();
			float fl=(float)FrameWidth/(float)calcWidth;
			float f2=(float)FrameHeight/(float)calcHeight;
			fl=Math.max(fl, f2);
			// A scale below 1 is raised to 1 so small frames are never enlarged. The cast drops
			// the fraction: 1280/480=2.67 gives a sample size of 2.
			if(fl<=1.0f) fl=1.0f; options.inSampleSize=(int)fl;
			bm=BitmapFactory.decodeStream(in, null, options);
			in.close();
		}catch (FileNotFoundException e){
			e.printStackTrace();
		}catch (IOException e){
			e.printStackTrace();
		}
		// Returns null when the file is missing or cannot be decoded.
		return bm;
    }
    
    // NV21 -> ARGB, nur die Spalten im Bereich Bstart..Bend werden uebernommen
    public int[] decodeYUV(byte [] dat) {
    	// Only columns Bstart..Bend-1 are stored, so rgb_size must be at least
    	// FrameHeight*(Bend-Bstart), with 0<=Bstart<=Bend<=FrameWidth.
    	int rgb[]=new int[rgb_size];
        int y = 0;
        int v = 0;
        int u = 0;
        int uvp = 0;
        int yp=0;
        int rgbp=0;
        for (int j = 0; j <  FrameHeight; j++) {
            // Fixed-point YUV to RGB with a factor of 1024: 1192≈1.164, 1634≈1.596, 833≈0.813,
            // 400≈0.391, 2066≈2.018. Example: y=235 gives 219*1192=261048, which is 254 after
            // >>10.
            uvp = frameSize + (j >> 1) * FrameWidth;
            u = 0;
            v = 0;
            for (int i = 0; i < FrameWidth; i++) {
                y = (0xFF & dat[yp]) - 16;
                if (y < 0) y = 0;
                // One V,U pair (V first) is shared by two neighbouring pixels.
                if ((i & 1) == 0) {
                    v =  (0xFF & dat[uvp++]) - 128;
                    u =  (0xFF & dat[uvp++]) - 128;
                }
                int y1192 = 1192 * y;
                int r =  (y1192 + v*1634);
                int g =  (y1192 - v*833 - u*400);
                int b =  (y1192 + u*2066);
                r = r < 0 ? 0 : (r > 262143 ? 262143 : r);
                g = g < 0 ? 0 : (g > 262143 ? 262143: g);
                b = b < 0 ? 0 : (b > 262143 ? 262143: b);
                // yp must advance before the column filter below, otherwise skipped columns would
                // shift the Y index for the rest of the frame.
                yp++;
                if(i<Bstart || i>=Bend) continue;
                // Columns in the focus band outside Zstart..Zend are shown at half brightness.
                if(i<Zstart || i>=Zend){
                	r=r>>1;g=g>>1;b=b>>1; // halbe Helligkeit
                	}
                // The clamp limit 262143 is 2^18-1, so each channel holds 8 bits shifted left by
                // 10. r<<6, g>>2 and b>>10 move bits 10..17 into bytes 2, 1 and 0 of the ARGB
                // word.
                rgb[rgbp] = 0xff000000  |((r << 6) & 0xff0000) |((g >> 2) & 0xff00) |((b >> 10) & 0xff);
                rgbp++;
            }
        }
        return rgb;
        }

	// Sucht zeilenweise die Laserlinie im Kamerabild und zeichnet die Treffer ein
	public void calcFrame() {
		Thread ct = new Thread(new Runnable(){
			@Override
			public void run() {
				// frame_calc stays true while this worker thread runs and is cleared only after
				// Display_Frame returns.
				frame_calc = true;
				int rt0 = 0, gn0 = 0, rt1 = 0, rt2 = 0, gn1 = 0, gn2 = 0, adr = 0, ma0, ma1, ma2, mi0, mi1, mi2, wert = 0, bl0;
				int x = 0, y = 0, ma01, ma02, ma12, mi01, mi02, mi12, xz, LPos = 0, za = 0;
				// Divides before Math.abs, so Integer.MIN_VALUE cannot overflow. Example: mi_y =
				// -12345 gives 1234, which is capped to 999. LaserPixel needs at least 1000 rows.
				LPos = mBuf.mi_y / 10;
				LPos = Math.abs(LPos);
				if (LPos > 999) LPos = 999; 
				int Zeilenstart = berechneStart;
				for (y = 0; y < Bheight; y++) {
					 adr = Zeilenstart;
					 Zeilenstart += Bwidth;
					 rt1 = 0; rt2 = 0; gn1 = 0; gn2 = 0; ma0 = 0; ma1 = 0; ma2 = 0; mi0 = 0; mi1 = 0; mi2 = 0;
					 max[y][0] = 0; max[y][1] = 0; max[y][2] = 0;
					 min[y][0] = 0; min[y][1] = 0; min[y][2] = 0;
					 for (x = berechneStart; x < berechneEnd; x++) {
							rt0 = rt1; gn0 = gn1; rt1 = rt2; gn1 = gn2; 
							rt2 = (frame_buffer[adr] >> 16) & 0xff; 
							gn2 = (frame_buffer[adr] >> 8) & 0xff;
							adr += 1;
							if (rt0 > gn0) {
							  if (rt1 > gn1) {	
								if (rt2 > gn2) {
									// wert is how much the red-over-green excess grows across the
									// three-pixel window, so a large value marks a rising red
									// edge. Example: excess 10 two pixels back and 120 now gives
									// 110. Only windows where red beats green in all three pixels
									// are scored.
									wert = rt2 - rt0 + gn0 - gn2;
									// Keeps the three strongest rise positions in descending
									// strength. A row with no positive score leaves all positions
									// at 0.
									if (wert > ma0)  {
										ma2 = ma1; ma1 = ma0; ma0 = wert;
										max[y][2] = max[y][1];
										max[y][1] = max[y][0];
										max[y][0] = x;
									}
									else if (wert > ma1) {
										ma2 = ma1; ma1 = wert; 
										max[y][2] = max[y][1];
										max[y][1] = x;
									}
									else if (wert > ma2) {
										ma2 = wert;
										max[y][2] = x;
									}
									// Mirror of the rise score: a large value marks the falling
									// red edge. min keeps the three strongest fall positions,
									// strongest first.
									wert = rt0 - rt2 + gn2 - gn0;
									if (wert > mi0)  {
										mi2 = mi1; mi1 = mi0; mi0 = wert;
										min[y][2] = min[y][1];
										min[y][1] = min[y][0];
										min[y][0] = x;
									}
									else if (wert > mi1) {
										mi2 = mi1; mi1 = wert; 
										min[y][2] = min[y][1];
										min[y][1] = x;
									}
									else if (wert > mi2) {
										mi2 = wert;
										min[y][2] = x;
									}
								  }
								} 
							}	 
					 }	
					 
					 ma01 = Math.abs(max[y][0] - max[y][1]);
					 ma02 = Math.abs(max[y][0] - max[y][2]);
					 ma12 = Math.abs(max[y][1] - max[y][2]);
					 d0 = ma01;
					 // Reorders the three positions so the closest pair sits in slots 0 and 1. d0
					 // gets their distance. Ties keep the order. d0 and d1 are fields, so after
					 // the loop they hold the last row's values.
					 if ((ma01 > ma12) && (ma02 > ma12)) {
						 d0 = ma12;
						 wert = max[y][0];
						 max[y][0] = max[y][1];
						 max[y][1] = max[y][2];
						 max[y][2] = wert; 
					 }
					 else if ((ma01 > ma02) && (ma12 > ma02)) {
						 d0 = ma02;
						 wert = max[y][1];
						 max[y][1] = max[y][2];
						 max[y][2] = wert; 
					 }
					 mi01 = Math.abs(min[y][0] - min[y][1]);
					 mi02 = Math.abs(min[y][0] - min[y][2]);
					 mi12 = Math.abs(min[y][1] - min[y][2]);
					 d1 = mi01;
					 if ((mi01 > mi12) && (mi02 > mi12)) {
						 d1 = mi12;
						 wert = min[y][0];
						 min[y][0] = min[y][1];
						 min[y][1] = min[y][2];
						 min[y][2] = wert; 
					 }
					 else if ((mi01 > mi02) && (mi12 > mi02)) {
						 d1 = mi02;
						 wert = min[y][1];
						 min[y][1] = min[y][2];
						 min[y][2] = wert; 
					 }

					 // Accepts the row when the two closest rises lie within 5 of their midpoint.
					 delta_pos[y] = (max[y][0] + max[y][1]) / 2;
					 gut_pos[y] = 0;
					 LaserPixel[LPos][y] = 0;
					 Laser_OK[y] = false;
					 if (((delta_pos[y] + 5) > max[y][0]) &&
						 ((delta_pos[y] - 5) < max[y][0]) && 
						 ((delta_pos[y] + 5) > max[y][1]) &&
						 ((delta_pos[y] - 5) < max[y][1])) {
						 gut_pos[y] = delta_pos[y]; 
						 LaserPixel[LPos][y] = gut_pos[y];
						 Laser_OK[y] = true;
					 } 
					 
					 // Midpoint of the strongest rise and the strongest fall. Both must lie within
					 // 10 of it. This result replaces gut_pos and LaserPixel from the check above.
					 delta_pos[y] = (max[y][0] + min[y][0]) / 2;
					 int Toleranz = 10;
					 if (((delta_pos[y] + Toleranz) > max[y][0]) &&
						 ((delta_pos[y] - Toleranz) < max[y][0]) && 
						 ((delta_pos[y] + Toleranz) > min[y][0]) &&
						 ((delta_pos[y] - Toleranz) < min[y][0])) {
						 gut_pos[y] = delta_pos[y];
						 LaserPixel[LPos][y] = gut_pos[y];
					 }
					 else {
						 LaserPixel[LPos][y] = 0; 
						 gut_pos[y] = 0; 
					 }
				 }
				 // Starts at 4 and stops 4 before the end, so every neighbour index from y-3 to
				 // y+3 stays inside the arrays.
				 for (y = 4; y < Bheight-4; y++) {
					 za = y * Bwidth; 
					 Laser_OK[y] = false;
					 // A row counts as laser when its rise/fall midpoint stays close to its
					 // neighbours. The narrower limit applies to adjacent rows, the wider one to
					 // rows farther away. The one-sided tests below cover the ends of a line.
					 if (Math.abs(delta_pos[y] - delta_pos[y-1]) < 3 &&
					     Math.abs(delta_pos[y] - delta_pos[y+1]) < 3 &&
					     Math.abs(delta_pos[y] - delta_pos[y-2]) < 7 && 
					     Math.abs(delta_pos[y] - delta_pos[y+2]) < 7) {
					     Laser_OK[y] = true; 
					 }
					 else if (Math.abs(delta_pos[y] - delta_pos[y+1]) < 3 &&
						      Math.abs(delta_pos[y] - delta_pos[y+2]) < 5 &&
						      Math.abs(delta_pos[y] - delta_pos[y+3]) < 7) {
						      Laser_OK[y] = true; 
					 }
					 else if (Math.abs(delta_pos[y] - delta_pos[y-1]) < 3 &&
							  Math.abs(delta_pos[y] - delta_pos[y-2]) < 5 &&
							  Math.abs(delta_pos[y] - delta_pos[y-3]) < 7) {
						      Laser_OK[y] = true; 
					 }
					 
				     if (gut_pos[y] > 0) frame_buffer[gut_pos[y] + za] = 0xff00ff00;
					 if (Laser_OK[y] == true) {
						 frame_buffer[max[y][1] + za] = 0xff00ff00;
						 frame_buffer[max[y][0] + za] = 0xffffff00;
						 frame_buffer[min[y][1] + za] = 0xff0000ff;
						 frame_buffer[min[y][0] + za] = 0xff00ffff;
					 }
				 }				
				 // Farbwerte der Mittelzeile als Kurven einzeichnen
				 adr = (Bheight/2*Bwidth)+(Bwidth/2); 
			     for(x = 0; x < Bheight/2; x++) { 
				 	rt0 = (frame_buffer[adr] >> 16) & 0xff; 
					gn0 = (frame_buffer[adr] >>  8) & 0xff;
					bl0 = (frame_buffer[adr] >>  0) & 0xff; 				            		
					adr += 1;
					// Red excess over green, clamped at 0.
					bl0 = rt0 - gn0;
					if (bl0 < 0) bl0 = 0;
					frame_buffer[(x*Bwidth)+rt0] = 0xffff0000;
					frame_buffer[(x*Bwidth)+gn0] = 0xff00ff00;
					frame_buffer[(x*Bwidth)+bl0] = 0xff0000ff;
				 } 
				 for (y = 4; y < Bheight-4; y++) {
					 za = y * Bwidth; 
				     xz = gut_pos[y] - (Bwidth / 2);
				     if (gut_pos[y] != 0) {
				    	 if (xz > 10 && xz < Bheight/2) {
				    		 frame_buffer[za + xz] = 0xff000000; 
				    		 frame_buffer[za + xz +1] = 0xff000000; 
				    	 }
				     }
				 }
				 Bitmap bm = Bitmap.createBitmap(frame_buffer, Bwidth, Bheight, Bitmap.Config.ARGB_8888);
				 // Called on the worker thread, not the UI thread.
				 Display_Frame(bm);
				 frame_calc = false;
			}});
			ct.start();
	}
	
	
	// Prüft, ob die hellsten Rotwerte einer Zeile dicht beieinander liegen
	public void maxrot_maxpos(int y) {
		 Laser_OK[y] = true;  
		 int abstand = 0;
		 int gpos = 0;
		 int kpos = Bwidth-1;
		 int za = y * Bwidth; 
		 for (int i = 0; i < Rotwerte; i++) {
			 maxrot[y][i] = 0;
			 maxpos[y][i] = 0; 
		 }
		 for (int x = 0; x < Bwidth; x++) {
			 int rot = (frame_buffer[za + x] >> 16) & 0xff; 
			 // Inserts into a descending top list of Rotwerte red values. The shift drops the last
			 // entry. The strict > lets the leftmost pixel win ties.
			 for (int i = 0; i < Rotwerte; i++) {
				 if (rot > maxrot[y][i]) {
					 for (int ii = Rotwerte-2; ii >= i ; ii--) {
						 maxrot[y][ii+1] = maxrot[y][ii];
						 maxpos[y][ii+1] = maxpos[y][ii];
					 }
					 maxrot[y][i] = rot; 
					 maxpos[y][i] = x; 
					 break;
				 }
			 }
		 }
		 // Needs Rotwerte >= 4. Example: positions 100, 102, 103, 101 span 3, so the row stays OK.
		 // Fewer than four lit pixels leave zeros, which widen the span.
		 for (int i = 0; (i < 4); i++) {
			
			 if (maxpos[y][i] > gpos) gpos = maxpos[y][i];
			 if (maxpos[y][i] < kpos) kpos = maxpos[y][i];
		 } 
		 abstand = gpos - kpos;
		 if (abstand > 5) {
			 Laser_OK[y] = false;
		 }
	}
	
	public boolean saveFrameJPG(Bitmap fbmp) {
		boolean ok = false;
		// A null file means nothing is written and false is returned.
		File file = getOutputMediaFile(MEDIA_TYPE_IMAGE);
		if (file != null) {
			FileOutputStream fos = null;
		    try {
		    	fos = new FileOutputStream(file);
		    	BufferedOutputStream bos = new BufferedOutputStream(fos);
		    	// Quality 100 means the least JPEG compression.
		    	fbmp.compress(Bitmap.CompressFormat.JPEG, 100, bos);
		    	bos.flush();
		    	bos.close();
		    } catch (FileNotFoundException e) {
		    	return ok;
		    } catch (IOException e) {
		    	return ok;
		    }
		    Toast.makeText(getApplicationContext(),"File: " + file, Toast.LENGTH_LONG).show();
		    ok = true;
		} 
		return ok;
	}

	public void Display_Frame(Bitmap bm) {
		// calcHeight/2 indexes the per-row arrays, so it must be below Bheight.
		int zeile = calcHeight/2;
		lpaint.setColor(Color.WHITE);
		Bitmap bl = resizeBitmap(bm, outWidth, outHeight);
		// The scaled frame is drawn first and bm_displayl on top of it, so the overlay's opaque
		// parts hide the frame.
		c_l.drawBitmap(bl, 8, 68, lpaint);
		c_l.drawBitmap(bm_displayl, 0, 0, lpaint);
		
		lpaint.setColor(Color.BLACK);
		c_l.drawRect(8, 8, 372, 50, lpaint);
		lpaint.setColor(Color.YELLOW);
		c_l.drawText("Frame: " + frame, 12  , 25, lpaint);
		c_l.drawText("X: " + mBuf.mi_x, 150, 25, lpaint);
		c_l.drawText("Y: " + mBuf.mi_y, 230, 25, lpaint);
		c_l.drawText("Z: " + mBuf.mi_z, 310, 25, lpaint);
		c_l.drawText("R: " + mBuf.mi_r, 390, 25, lpaint);
		c_l.drawText("Size: " + calcWidth, 12, 45, lpaint);
		c_l.drawText("/  " + calcHeight, 100, 45, lpaint);
		
		lpaint.setColor(Color.GREEN);
		int xs = 12;
		c_l.drawText("" + gut_pos[zeile], xs, 468, lpaint);
		xs+=40;
		c_l.drawText("" + max[zeile][0], xs, 468, lpaint);
		xs+=40;
		c_l.drawText("" + max[zeile][1], xs, 468, lpaint);
		xs+=40;
		c_l.drawText("" + max[zeile][2], xs, 468, lpaint);
		xs+=40;
		c_l.drawText("" + min[zeile][0], xs, 468, lpaint);
		xs+=40;
		c_l.drawText("" + min[zeile][1], xs, 468, lpaint);
		xs+=40;
		c_l.drawText("" + min[zeile][2], xs, 468, lpaint);
		xs+=40;
		showF = true;
	}
	
	 public Bitmap resizeBitmap(Bitmap bm, int newWidth, int newHeight) {
	  	 resizedBitmap = null;
		 int width = bm.getWidth(); 
		 // Clamped to 1 so the scale divisions below can never divide by zero.
		 if (width <= 0) width = 1;
		 int height = bm.getHeight();
		 if (height <= 0) height = 1;

		 float scaleWidth = ((float) newWidth) / width;
		 float scaleHeight = ((float) newHeight) / height;
		// CREATE A MATRIX FOR THE MANIPULATION
		 Matrix matrix = new Matrix();
		 // RESIZE THE BIT MAP
		 matrix.postScale(scaleWidth, scaleHeight);
		 try
		 {
		 // "RECREATE" THE NEW BITMAP
			 resizedBitmap = Bitmap.createBitmap(
					 bm, 0, 0, width, height, matrix, false);
			 bm = resizedBitmap;
		 } 
		 catch (IllegalArgumentException iae) {
			 iae.printStackTrace();
		 }
		 return bm;
		 }

	 
	 public Bitmap rotateBitmap(Bitmap bmap, int winkel) {
		 int width = bmap.getWidth(); 
		 if (width <= 0) width = 1;
		 int height = bmap.getHeight();
		 if (height <= 0) height = 1;

		// CREATE A MATRIX FOR THE MANIPULATION
		 Matrix mtx = new Matrix();
		 mtx.postRotate(winkel);
		 try
		 {
		 // "RECREATE" THE NEW BITMAP
			 bmap = Bitmap.createBitmap(
					 bmap, 0, 0, width, height, mtx, false);
		 } catch (IllegalArgumentException iae) {
			 iae.printStackTrace();
		 }

		return bmap;
	}

	private void releaseCamera() {
		// Nulling after release keeps a second call from releasing twice. This also turns laser
		// mode off.
		if (mCamera != null) {
			mCamera.release();
			mCamera = null;
		}
		showLaser = false;
		menuRefresh();
	}
	
	
	public void setDisplay() {
	    mex = 0;
	    if (showWifi == true && DisplayLayout != 4) showWifi = false; 
	    if (showIR == true && DisplayLayout != 4) IRStop();
	    // Views are hidden by scaling them to 0 rather than removing them.
	    if (showLaser == false) {
		    Tastatur.setScaleX(scale);
		    Tastatur.setScaleY(scale);
			if (showProgress == true) {
			    Display.setAlpha(0.5f);
			    DisplayX.setAlpha(0.5f);
			    DisplayL.setAlpha(0.5f);
				Progress.setScaleX(scale);
				Progress.setScaleY(scale);
			} else {
				Progress.setScaleX(0);
				Progress.setScaleY(0);
				Display.setAlpha(1f);
				DisplayX.setAlpha(1f);
			    DisplayL.setAlpha(0f);
			}
		    Display.setScaleX(scale);
		    Display.setScaleY(scale);
		    DisplayX.setScaleX(scale);
		    DisplayX.setScaleY(scale);
		    DisplayL.setScaleX(0);
		    DisplayL.setScaleY(0);
			Preview.setScaleX(0);
			Preview.setScaleY(0);
			Preview.destroyDrawingCache();
			Preview.removeAllViews();
			releaseCamera();
	    } 
	    else
	    if (showLaser == true) {
	    	showProgress = false;
	    	cancelProgress = true;
	    	Tastatur.setScaleX(scale);
	    	Tastatur.setScaleY(scale);
	    	Display.setAlpha(1f);
		    Display.setScaleX(0);
		    Display.setScaleY(0);
	    	DisplayX.setAlpha(1f);
		    DisplayX.setScaleX(0);
		    DisplayX.setScaleY(0);
		    Progress.setScaleX(0);
		    Progress.setScaleY(0);
		    DisplayL.setAlpha(1f);
		    DisplayL.setScaleX(scale);
		    DisplayL.setScaleY(scale);
			// The camera preview stays attached but invisible: alpha 0 and scale 0.
			Preview.setAlpha(0);
			Preview.setScaleX(0);
			Preview.setScaleY(0);
		    mCamera = getCameraInstance();
	    	mCamera.setDisplayOrientation(270);
			mPreview = new CameraPreview(this, mCamera);
			Preview.addView(mPreview);
			Preview.setRotation(0);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	    }
	    if (showLaser == false)
	    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		Display_Rotation= getWindowManager().getDefaultDisplay().getRotation();
	    Tastatur.setRotation(0);
	    Progress.setRotation(0);
	    Display.setRotation(0);
	    DisplayX.setRotation(0);
	    // Only DisplayL is turned 90 degrees, matching the fixed portrait orientation and the 270
	    // display orientation of the camera.
	    DisplayL.setRotation(90);
	    Display.setClickable(true);
	 }
	
	public void set_mHand(boolean mh) {
		mHand = mh;
		// Hand mode restores the saved Cpos. Otherwise Cpos resets to 10.
		if (mHand == true) {
			mBuf.setHand((byte)1);
			Cpos = Cpos_alt;
		}
		else {
			mBuf.setHand((byte)0);
			Cpos = 10;
		}
		if (DisplayLayout == 0) { 
			// Redraws the 18 values 0..17 for layout 0.
			for (int p=0; p<=17; p++) {
				zeig_Wert(p,false);
			}
			zeig_Hand(true);				
		}
	}
	
	// Sets the background drawable of each on-screen key from the pressed-key bits,
	// the current display layout and the active tool mode.
	public void test_HandNull (int pKey) {
		int i,k,bit,nt;
		
		neueTasten();
		
		// Hand mode is cleared before k is derived, so layout 3 never draws the +48 hand set. In
		// layout 1 it is cleared only while cutter or cladding is active.
		if (DisplayLayout==3 && mHand==true) set_mHand(false);
		if (DisplayLayout==1 && (mCutter || mCladding) && mHand==true) {
			set_mHand(false);
			zeig_small_bmp(true,true);
		}
		
		// pKey must be exactly 64, i.e. key 6 alone. With any other key also held, the zoom does
		// not toggle.
		if (DisplayLayout==4 && pKey==64 && toffen) {
			wifi_zoom=!wifi_zoom;
			zoom_count=5;
		}
		
  	  	// As in layout 4, only key 6 alone counts. While mBuf.zeigt_berr is set it sends code 7
  	  	// instead of toggling hand mode.
  	  	if (DisplayLayout==0 && pKey==64 && toffen) {
			if (mBuf.zeigt_berr==false) {
				mHand=!mHand;
				set_mHand(mHand);
			} else {
				mBuf.sendT((byte) (7));
			}
		}
		
  	  	// The background index is the key number plus offsets, with the pressed image 12 slots
  	  	// further on. nt adds 24 while key 8 is held and k adds 48 in hand mode, so key 11 pressed
  	  	// with both gives dr[11+12+24+48] = dr[95], and dr must hold at least 96 entries. k is
  	  	// taken after the mHand changes above, so a toggle already shows in this call.
  	  	bit=1; k=(mHand?48:0);
  	  	nt=0;

  	  	// Actions tied to a set bit run on every call that sees the bit, not only when the key
  	  	// goes down. The cancel path below is the only one gated on oldKey being 0.
  	  	if ((pKey & 256)!=0) {
  	  		nt=24;
  	  		if (oldKey==0) {
  	  			cancelProgress=true;
  	  			mBuf.abbruch=true;
  	  			selftest_zeigen=false;
  	  			selftest=false;
  	  			selftest_running=false;
  	  		}
  	  	}
  	  	
		if (DisplayLayout==1 || DisplayLayout==2) { 
	  	  	// bit is shared by the three mode loops and never reset between them, so only one of
	  	  	// mJoint, mCutter and mCladding may be true at a time. Every branch that sets one of
	  	  	// them clears the other two.
	  	  	if (mJoint || mCutter || mCladding) {
	  	  		// This local t hides the Timer field t for the rest of the mode block.
	  	  		int Pp,Pl,t;
	  	  		if (mJoint) {
	  	  			for (t=0; t<=11; t++) {
	  	  				if (t<2) {
		  					if ((pKey & bit)==0) {
		  						mKey[t].setBackgroundDrawable(dr[t]); 
		  	  				} else {
		  	  					mKey[t].setBackgroundDrawable(dr[t+12]);
		  	  				}
	  	  				} else {
	  	  					if (t==2) {
	  	  						if ((pKey & bit)==0) {
	  	  							mKey[t].setBackgroundDrawable(taste_cursor_hoch);
	  	  						} else {
	  	  							mKey[t].setBackgroundDrawable(taste_cursor_hoch_pressed);
	  	  						}
	  	  					}
	  	  					if (t==3) {
	  	  						if ((pKey & bit)==0) {
	  	  							mKey[t].setBackgroundDrawable(taste_cursor_hoch);
	  	  						} else {
	  	  							mKey[t].setBackgroundDrawable(taste_cursor_hoch_pressed);
	  	  						}
	  	  					}
	  	  					if (t==10) {
	  	  						if ((pKey & bit)==0) {
	  	  							mKey[t].setBackgroundDrawable(taste_cursor_tief);
	  	  						} else {
	  	  							mKey[t].setBackgroundDrawable(taste_cursor_tief_pressed);
	  	  						}
	  	  					}
	  	  					if (t==11) {
	  	  						if ((pKey & bit)==0) {
	  	  							mKey[t].setBackgroundDrawable(taste_cursor_tief);
	  	  						} else {
	  	  							mKey[t].setBackgroundDrawable(taste_cursor_tief_pressed);
	  	  						}
	  	  					}
	  	  					if (t==8) {
	  	  						if ((pKey & bit)==0) {
	  	  							mKey[t].setBackgroundDrawable(taste_joint_off);
	  	  						} else {
	  	  							mKey[t].setBackgroundDrawable(taste_joint_pressed);
	  	  							mJoint=false; mCutter=false; mCladding=false;
	  	  							setMode();
	  	  						}									
	  	  					}
	  	  					if (t==4) {
	  	  						if ((pKey & bit)==0) {
	  	  							mKey[t].setBackgroundDrawable(taste_joint_neu);
	  	  						} else {
	  	  							mKey[t].setBackgroundDrawable(taste_joint_neu_pressed);
	  	  							onRenameJoint();
	  	  						}									
	  	  					}
	  	  					if (t==5) {
	  	  						if ((pKey & bit)==0) {
	  	  							mKey[t].setBackgroundDrawable(t_normal(0,res.getDrawable(R.drawable.taste_fertig)));
	  	  						} else {
	  	  							mKey[t].setBackgroundDrawable(t_pressed(t_normal(0,res.getDrawable(R.drawable.taste_fertig))));
	  	  							onSetJointTin();
	  	  						}									
	  	  					}
	  	  					if (t==6 || t==7 || t==9) {
	  	  						mKey[t].setBackgroundDrawable(taste_empty);	
	  	  					}
	  	  				}
	  	  				bit=bit<<1;
	  	  			}
	  	  		}
	  	  		if (mCutter) {
	  	  			for (t=0; t<=11; t++) { 
	  	  				if (t==0 || t==1 || t==4 || t==6 || t==9 || t==8) {
		  					if (t==0) {
		  	  					if ((pKey & bit)==0) {
		  	  						mKey[t].setBackgroundDrawable(dr[53]); 
		  	  	  				} else {
		  			  				mKey[t].setBackgroundDrawable(dr[65]);	
		  	  	  				}
	  	  					}
	  		  				if (t==1) {
		  	 					if ((pKey & bit)==0) {
		  	 						mKey[t].setBackgroundDrawable(dr[55]); 
		  	 	  				} else {
		  	 	  					mKey[t].setBackgroundDrawable(dr[67]); 		
		  	 	  				}
	  	 	  				}
	  	  					if (t==8) {
		  	  					if ((pKey & bit)==0) {
		  	  						mKey[t].setBackgroundDrawable(taste_cutter_off);
		  	  	  				} else {
		  	  						mKey[t].setBackgroundDrawable(taste_cutter_pressed);	
			  						mJoint=false; mCutter=false; mCladding=false;
		  							setMode();
		  	  	  				}
	  	  					}
	  	  					if (t==6) {
	  	  						if ((pKey & bit)==0) {
	  	  							mKey[t].setBackgroundDrawable(dr[30]);
	  	  	  					} else {
	  	  	  						mKey[t].setBackgroundDrawable(dr[42]);
	  	  	  					}	
	  	  	  				}
	  	  					if (t==9) {
	  	  						if ((pKey & bit)==0) {
	  	  							mKey[t].setBackgroundDrawable(dr[25]);	
	  	  						} else {
	  	  							mKey[t].setBackgroundDrawable(dr[37]);	
	  	  						}
	  	  	  				}
	  	  					if (t==4) {
	  	  						if ((pKey & bit)==0) {
	  	  							mKey[t].setBackgroundDrawable(taste_empty);	
	  	  						} else {
									mKey[t].setBackgroundDrawable(taste_empty);										
	  	  						}
	  	  	  				}
	  	  				} else {
		  					if ((pKey & bit)==0) {
		  						mKey[t].setBackgroundDrawable(dr[t]); 
		  	  				} else {
		  	  					mKey[t].setBackgroundDrawable(dr[t+12]);
		  	  				}
	  	  				}
	  	  				bit=bit<<1;
	  	  			}
	  	  		}
	  	  		if (mCladding) {
	  	  			for (t=0; t<=11; t++) {
	  	  				// While an angle or circle value is being set, keys 6 and 7 are blank and
	  	  				// the other keys switch to the adjust images.
	  	  				if (winkel_stellen || kreis_stellen) {
		  	  				if (t==0 || t==1 || t==2 || t==3 || t==4 || t==8 || t==10 || t==11 || t==5 || t==9) {
		  	  					if (t==0) {
		  	  						if ((pKey & bit)==0) {
		  	  							mKey[t].setBackgroundDrawable(dr[53]); 
		  	  						} else {
		  			  					mKey[t].setBackgroundDrawable(dr[65]);	
		  	  						}
		  	  					}
		  		  				if (t==1) {
				  					if ((pKey & bit)==0) {
				  						mKey[t].setBackgroundDrawable(dr[55]); 
			  	  					} else {
				  			  			mKey[t].setBackgroundDrawable(dr[67]); 		
			  	  					}
			  	  				}
		  	  					if (t==8) {
		  	  						if ((pKey & bit)==0) {
		  	  							mKey[t].setBackgroundDrawable(taste_cladding_off);
		  	  	  				} else {
		  	  							mKey[t].setBackgroundDrawable(t_pressed(res.getDrawable(R.drawable.taste_cladding)));	
			  	  						mJoint=false; mCutter=false; mCladding=false;
			  	  						winkel_stellen=false; kreis_stellen=false;
		  								setMode();
		  	  	  					}
		  	  					}
		  	  					if (t==3) {
		  	  						if ((pKey & bit)==0) {
		  	  							mKey[t].setBackgroundDrawable(t_normal(0,res.getDrawable(R.drawable.taste_kreis_plus)));
		  	  	  					} else {
		  	  	  						mKey[t].setBackgroundDrawable(t_pressed(t_normal(0,res.getDrawable(R.drawable.taste_kreis_plus))));	
		  	  	  					}
		  	  	  				}
		  	  					if (t==4) {
		  	  						if ((pKey & bit)==0) {
		  	  							mKey[t].setBackgroundDrawable(t_normal(0,t_normal(0,res.getDrawable(R.drawable.taste_fertig))));	
		  	  						} else {
		  								mKey[t].setBackgroundDrawable(t_pressed(t_normal(0,res.getDrawable(R.drawable.taste_fertig))));
		  	  						}
		  	  	  				}		  	  	  				
		  	  					if (t==5) {
		  	  						if ((pKey & bit)==0) {
		  	  							mKey[t].setBackgroundDrawable(t_normal(0,res.getDrawable(R.drawable.taste_plus3)));	
		  	  						} else {
		  								mKey[t].setBackgroundDrawable(t_pressed(t_normal(0,res.getDrawable(R.drawable.taste_plus3))));
		  	  						}
		  	  	  				}
		  	  					if (t==9) {
		  	  						if ((pKey & bit)==0) {
		  	  							mKey[t].setBackgroundDrawable(t_normal(0,res.getDrawable(R.drawable.taste_minus3)));	
		  	  						} else {
		  								mKey[t].setBackgroundDrawable(t_pressed(t_normal(0,res.getDrawable(R.drawable.taste_minus3))));
		  	  						}
		  	  	  				}
		  	  					if (t==11) {
		  	  						if ((pKey & bit)==0) {
		  	  							mKey[t].setBackgroundDrawable(t_normal(0,res.getDrawable(R.drawable.taste_kreis_minus)));	
		  	  						} else {
		  								mKey[t].setBackgroundDrawable(t_pressed(t_normal(0,res.getDrawable(R.drawable.taste_kreis_minus))));
		  	  						}
		  	  	  				}
		  	  					if (t==2) {
		  	  						if ((pKey & bit)==0) {
		  	  							mKey[t].setBackgroundDrawable(t_normal(0,res.getDrawable(R.drawable.taste_winkel_links)));	
		  	  						} else {
		  								mKey[t].setBackgroundDrawable(t_pressed(t_normal(0,res.getDrawable(R.drawable.taste_winkel_links))));
		  	  						}
		  	  	  				}
		  	  					if (t==10) {
		  	  						if ((pKey & bit)==0) {
		  	  							mKey[t].setBackgroundDrawable(t_normal(0,res.getDrawable(R.drawable.taste_winkel_rechts)));	
		  	  						} else {
		  								mKey[t].setBackgroundDrawable(t_pressed(t_normal(0,res.getDrawable(R.drawable.taste_winkel_rechts))));
		  	  						}
		  	  	  				}
		  	  				} else {
			  					mKey[t].setBackgroundDrawable(taste_empty);		
		  	  				}
			  	  		} else {
			  	  			// Keys 3, 5, 7 and 11 are not listed here, so they fall through to the
			  	  			// generic dr[t] / dr[t+12] pair.
			  	  			if (t==0 || t==1 || t==4 || t==6 || t==9 || t==2 || t==10 || t==8) {
			  	  				if (t==0) {
		  	  						if ((pKey & bit)==0) {
		  		  						mKey[t].setBackgroundDrawable(dr[53]); 
		  		  	  				} else {
		  		  	  					mKey[t].setBackgroundDrawable(dr[65]); 		
		  		  	  				}
		  	  					}
		  		  				if (t==1) {
	  					  			if ((pKey & bit)==0) {
	  					  				mKey[t].setBackgroundDrawable(dr[55]); 
	  				  	  			} else {
	  				  	  				mKey[t].setBackgroundDrawable(dr[67]); 		
	  				  	  			}
	  					  		}
		  	  					if (t==8) {
		  	  						if ((pKey & bit)==0) {
			  		  						mKey[t].setBackgroundDrawable(taste_cladding_off);	
		  	  	  					} else {
		  	  	  						mKey[t].setBackgroundDrawable(t_pressed(t_normal(0,res.getDrawable(R.drawable.taste_cladding))));
			  		  						mJoint=false; mCutter=false; mCladding=false;
			  		  						winkel_stellen=false; kreis_stellen=false;
			  		  						setMode();
		  	  	  					}
		  	  	  				}
		  	  					if (t==6) {
			  	  						if ((pKey & bit)==0) {
				  		  						mKey[t].setBackgroundDrawable(dr[30]);	
			  		  	  				} else {
				  		  	  					mKey[t].setBackgroundDrawable(dr[42]);
			  		  	  				}
		  	  	  				}
		  	  					if (t==9) {
			  	  						if ((pKey & bit)==0) {
				  		  						mKey[t].setBackgroundDrawable(dr[25]);	
			  		  	  				} else {
				  		  	  					mKey[t].setBackgroundDrawable(dr[37]);	
			  		  	  				}
		  	  	  				}
		  	  					if (t==2) {
			  	  						if ((pKey & bit)==0) {
				  		  						mKey[t].setBackgroundDrawable(t_normal(1,res.getDrawable(R.drawable.taste_links2)));	
			  		  	  				} else {
				  		  	  					mKey[t].setBackgroundDrawable(t_pressed(t_normal(1,res.getDrawable(R.drawable.taste_links2))));	
			  		  	  				}
		  	  	  				}
		  	  					if (t==10) {
			  	  						if ((pKey & bit)==0) {
				  		  						mKey[t].setBackgroundDrawable(t_normal(1,res.getDrawable(R.drawable.taste_rechts2)));	
			  		  	  				} else {
				  		  	  					mKey[t].setBackgroundDrawable(t_pressed(t_normal(1,res.getDrawable(R.drawable.taste_rechts2))));	
			  		  	  				}
		  	  	  				}
			  	  				if (t==4) {
			  	  					// Both bytes are read as unsigned, e.g. -1 becomes 255, so the
			  	  					// comparison runs over 0..255.
			  	  					Pp=mBuf.buffer[8192]; if (Pp<0) Pp=256+Pp;
			  	  					Pl=mBuf.buffer[8193]; if (Pl<0) Pl=256+Pl;
			  	  					if (Pp>=Pl) {
			  	  						if ((pKey & bit)==0) {
			  	  							mKey[t].setBackgroundDrawable(taste_new);	
			  	  						} else {
			  	  							mKey[t].setBackgroundDrawable(taste_new_pressed);	
			  	  						}
			  	  					} else {
			  	  						if ((pKey & bit)==0) {
			  	  							mKey[t].setBackgroundDrawable(dr[33]);	
			  	  						} else {
			  	  							mKey[t].setBackgroundDrawable(dr[45]);	
			  	  						}
			  	  	  				}
			  	  				}
			  	  			} else {
			  					if ((pKey & bit)==0) {
			  						mKey[t].setBackgroundDrawable(dr[t]); 
			  	  				} else {
			  	  					mKey[t].setBackgroundDrawable(dr[t+12]);
			  	  				}
			  	  			}
	  	  				}
	  	  				bit=bit<<1;
	  	  			}
	  	  		}
	  	  	} else { // ... (!mJoint && !mCutter && !mCladding)
	  	  		for (int t=0; t<=11; t++) {
	  	  			if (t==0) {
		  	  			if ((pKey & bit)==0) {
		  	  				mKey[t].setBackgroundDrawable(taste_minus3); 
		  	  			} else {
		  	  				mKey[t].setBackgroundDrawable(taste_minus3_pressed);	
		  	  			}
	  	  			}
	  	  			if (t==1) {
	  	 				if ((pKey & bit)==0) {
	  	 					mKey[t].setBackgroundDrawable(taste_plus3); 
	  	 	  			} else {
	  	 	  				mKey[t].setBackgroundDrawable(taste_plus3_pressed);	
	  	 	  			}
  	  				}
	  	  			if (t==2) {
		  	  			if ((pKey & bit)==0) {
		  	  				mKey[t].setBackgroundDrawable(taste_cursor_hoch);
		  	  			} else {
		  	  				mKey[t].setBackgroundDrawable(taste_cursor_hoch_pressed);
		  	  			}
	  	  			}
	  	  			if (t==5) {
		  	  			if ((pKey & bit)==0) {
		  	  				mKey[t].setBackgroundDrawable(taste_cursor_links);
		  	  			} else {
		  	  				mKey[t].setBackgroundDrawable(taste_cursor_links_pressed);
		  	  			}
	  	  			}
	  	  			if (t==7) {
		  	  			if ((pKey & bit)==0) {
		  	  				mKey[t].setBackgroundDrawable(taste_cursor_rechts);
		  	  			} else {
		  	  				mKey[t].setBackgroundDrawable(taste_cursor_rechts_pressed);
		  	  			}
	  	  			}
	  	  			if (t==10) {
		  	  			if ((pKey & bit)==0) {
		  	  				mKey[t].setBackgroundDrawable(taste_cursor_tief);
		  	  			} else {
		  	  				mKey[t].setBackgroundDrawable(taste_cursor_tief_pressed);
		  	  			}
	  	  			}
	  	  			// Setting a mode flag here does not change the rest of this loop. Keys 5 to 11
	  	  			// are still drawn with the no-mode images, and the mode layout appears on the
	  	  			// next call. The same holds for key 8 leaving a mode in the loops above.
	  	  			if (t==4) {
		  	  			if ((pKey & bit)==0) {
		  	  				mKey[t].setBackgroundDrawable(taste_joint); 
		  	  			} else {
		  	  				mKey[t].setBackgroundDrawable(taste_joint_pressed);
		  	  				mJoint=true;
		  	  				mCutter=false; mCladding=false;
		  	  				onSetJoint();
		  	  			}
	  	  			}
	  	  			// In self-test key 9 gets no background here and keeps whatever it last had.
	  	  			// Key 11 becomes the start key instead of cladding.
	  	  			if (t==9 && !selftest) {
		  	  			if ((pKey & bit)==0) {
		  	  				mKey[t].setBackgroundDrawable(taste_cutter);
		  	  			} else {
		  	  				mKey[t].setBackgroundDrawable(taste_cutter_pressed);
		  	  				mCutter=true; mJoint=false; mCladding=false;
		  	  				mBuf.send_init_Cutter();
		  	  				setMode();
		  	  			}
	  	  			}
	  	  			if (t==11 && !selftest) {
		  	  			if ((pKey & bit)==0) {
		  	  				mKey[t].setBackgroundDrawable(taste_cladding);
		  	  			} else {
		  	  				mKey[t].setBackgroundDrawable(taste_cladding_pressed);
		  	  				mCladding=true;
		  	  				mJoint=false;
		  	  				mCutter=false;
		  	  				// This starts the cladding counter one above buffer[8193], so key 4
		  	  				// first shows taste_new. The sum wraps as a byte: 127 stores -128
		  	  				// (read back as 128), and 255 (-1) stores 0, which then reads as less
		  	  				// than 255.
		  	  				mBuf.buffer[8192]=(byte) (1+mBuf.buffer[8193]);
		  	  				setMode();
		  	  			}
	  	  			}
	  	  			if (t==11 && selftest) {
		  	  			if ((pKey & bit)==0) {
		  	  				mKey[t].setBackgroundDrawable(taste_start);
		  	  			} else {
		  	  				mKey[t].setBackgroundDrawable(taste_start_pressed);
		  	  				start_Self_Test();
		  	  			}
	  	  			}
	  	  			if (t==3) {
		  	  			if ((pKey & bit)==0) {
		  	  				if (mStep==0) {
		  	  					mKey[t].setBackgroundDrawable(taste_step);
		  	  				} else {
		  	  					mKey[t].setBackgroundDrawable(taste_mm);
		  	  				}
		  	  			} else {
		  	  				// The pressed step key always shows dr[18]. Each call with bit 3 set
		  	  				// flips mStep between 0 and 1 and copies it into buffer[57350], so
		  	  				// repeated calls while held keep flipping it.
		  	  				mKey[t].setBackgroundDrawable(dr[18]);
		  	  				if (mStep==0) {
		  	  					mStep=1;
		  	  				} else {
		  	  					mStep=0;
		  	  				}
		  	  				mBuf.buffer[57350]=mStep;
		  	  				mBuf.zeigen=true;
		  	  			}
	  	  			}
	  	  			if (t==6) {
		  	  			if ((pKey & bit)==0) {
		  	  				mKey[t].setBackgroundDrawable(taste_joint_center);
		  	  			} else {
		  	  				mKey[t].setBackgroundDrawable(taste_joint_center_pressed);
		  	  			}
	  	  			}
	  	  			if (t==8) {
		  	  			if ((pKey & bit)==0) {
		  	  				mKey[t].setBackgroundDrawable(dr[t]); 
		  	  			} else {
		  	  				mKey[t].setBackgroundDrawable(dr[t+12]);
		  	  			}
	  	  			}
	  	  			bit=bit<<1;
	  	  		}
			}
		} else {
  	  			// With showIR in layout 4, only keys 0 and 8 get images. All other keys are blank.
  	  			if (DisplayLayout==4 && showIR) {
  	  				for (i=0; i<=11; i++) {
  	  					if (!(i==0 || i==8)) {
  	  						mKey[i].setBackgroundDrawable(taste_empty);
  	  					} else {
  	  						if (i==8) {
  	  							if ((pKey & bit)==0) {
  	  								mKey[i].setBackgroundDrawable(dr[i+nt+k]);
  	  	  						} else {
									mKey[i].setBackgroundDrawable(dr[i+12+nt+k]);	
  	  	  						}
  	  						} if (i==0) {
  	  	  						if ((pKey & bit)==0) {
  	  								mKey[i].setBackgroundDrawable(t_normal(0,t_normal(0,res.getDrawable(R.drawable.taste_save))));
  	  	  						} else {
  	  	  							mKey[i].setBackgroundDrawable(t_pressed(t_normal(0,res.getDrawable(R.drawable.taste_save))));
  	  	  						}
  	  	  						
  	  	  					}
  	  					}
  	  					bit=bit<<1;
  	  				}
  	  			} else {
  	  				if (!waage && (DisplayLayout==0 || DisplayLayout==4)) {
	  	  	  			for (i=0; i<=11; i++) {
	  	  	  				// In layout 4, key 6 shows the zoom state instead of its press state:
	  	  	  				// minus while zoomed, plus otherwise. This applies only while key 8 is
	  	  	  				// not held.
	  	  	  				if (i==6 && DisplayLayout==4 && (nt==0)) {
		  	  	  				if (wifi_zoom) {
		  		  	  				mKey[i].setBackgroundDrawable(taste_minus3);
		  	  	  				} else {
		  		  	  				mKey[i].setBackgroundDrawable(taste_plus3);	
		  	  	  				}
		  	  	  			} else {
		  	  	  				if ((pKey & bit)==0) {
		  	  	  					mKey[i].setBackgroundDrawable(dr[i+nt+k]);
		  	  	  				} else {
		  	  	  					mKey[i].setBackgroundDrawable(dr[i+12+nt+k]);
		  	  	  				}
		  	  	  			}
	  	  	  				bit=bit<<1;
	  	  	  			}
	  	  	  		} else {
		  	  	  		if (waage) {
		  	  	  			float mLX,mLY;
		  	  	  			for (i=0; i<=11; i++) {
		  	  	  				if (i==1 || i==3 || i==4 || i==8 || i==9 || i==11) {
		  	  	  					mKey[i].setBackgroundDrawable(taste_empty);
		  	  	  				} else {
		  	  	  					if (i==2 || i==5 || i==7 || i==8 || i==10) {
			  	  	  					if ((pKey & bit)==0) {
				  	  	  					mKey[i].setBackgroundDrawable(dr[i+nt+k]);
				  	  	  				} else {
				  	  	  					mKey[i].setBackgroundDrawable(dr[i+12+nt+k]);
				  	  	  				}
		  	  	  					}
		  	  	  					if (i==0) {
			  	  	  					if ((pKey & bit)==0) {
			  	  	  						mKey[i].setBackgroundDrawable(dr[33]);
			  	  		  	  			} else {
			  	  		  	  				mKey[i].setBackgroundDrawable(dr[45]);	
			  	  		  	  				// Pressing key 0 resets the stored level offsets to
			  	  		  	  				// zero.
			  	  		  	  				AccelerometerX=0; AccelerometerY=0;
			  	  		  	  			}
		  	  	  					}
		  	  	  					if (i==6) {
			  	  	  					if ((pKey & bit)==0) {
			  	  	  						mKey[i].setBackgroundDrawable(dr[30]);
			  	  		  	  			} else {
			  	  		  	  				mKey[i].setBackgroundDrawable(dr[42]);
			  	  		  	  				mLX=0; mLY=0;
			  	  		  	  				// This loop variable d hides the field d.
			  	  		  	  				for (int d=0; d<=19; d++) {
			  	  		  	  					mLX+=accLX[d]; mLY+=accLY[d];
			  	  		  	  				}
			  	  		  	  				// The 20 samples per axis are summed, scaled by -15
			  	  		  	  				// and averaged with the stored value. For example,
			  	  		  	  				// samples of 0.1 sum to 2.0, giving -30, and a stored
			  	  		  	  				// 10 becomes (10 - 30) / 2 = -10. Both the cast and
			  	  		  	  				// the division truncate toward zero.
			  	  		  	  				mLX*=-15; mLY*=-15;
			  	  		  	  				AccelerometerX=(AccelerometerX+(int) mLX)/2;
			  	  		  	  				AccelerometerY=(AccelerometerY+(int) mLY)/2;
			  	  		  	  			}
		  	  	  					}
		  	  	  				}
			  	  	  			bit=bit<<1;
		  	  	  			}
		  	  	  		} else {
			  	  	  		// In the remaining layouts without level mode, only keys 2, 3, 5, 7,
			  	  	  		// 8, 10 and 11 are drawn. The others stay blank even when pressed.
			  	  	  		for (i=0; i<=11; i++) {
			  	  	  			if ((pKey & bit)==0) {
			  	  	  				if (i==2 || i==3 || i==5 || i==7 || i==8 || i==10 || i==11) {
				  	  	  				mKey[i].setBackgroundDrawable(dr[i+nt+k]);
				  	  	  				} else {
				  	  	  					mKey[i].setBackgroundDrawable(taste_empty);
				  	  	  				}
			  	  	  			} else {
			  	  	  				if (i==2 || i==3 || i==5 || i==7 || i==8 || i==10 || i==11) {
			  	  	  					mKey[i].setBackgroundDrawable(dr[i+12+nt+k]);
			  	  	  				} else {
			  	  	  					mKey[i].setBackgroundDrawable(taste_empty);
			  	  	  				}
			  	  	  			}
			  	  	  			bit=bit<<1;
			  	  	  		}
		  	  	  		}
		  	  	  	}
  	  			}
		}
	}

	private void onDialog_zero_rd3() {
        // A new dialog is only built when none is showing, so repeated taps don't stack dialogs.
        if (aD==null||aD.isShowing()==false) {
		    LayoutInflater factory = LayoutInflater.from(this);
		    final View adView = factory.inflate(R.layout.ad_view, null);
        	aD = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_DARK)
        	.setView(adView)
        	.setTitle(getString(R.string.set_new_zero))
        	.setIcon(R.drawable.cladding)
            .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                	neu_zero();
                	mBuf.zeigen = true;
                	zeig_cladding_bmp();
                	tbar = true;transfer_neu(); // ZeroWerte sind neu, jetzt ans Schneidgerät senden
                }
            })
            .setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            })
            .create();
    	aD.show();
        }
	}

    private void onDialog_new_rd3() {
        if (aD==null||aD.isShowing()==false) {
		    LayoutInflater factory = LayoutInflater.from(this);
		    final View adView = factory.inflate(R.layout.ad_view, null);
        	aD = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_DARK)
        	.setView(adView)
        	.setTitle(getString(R.string.reset_data))
        	.setIcon(R.drawable.ic_cladding)
            .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                	neu_cladding();
                	mBuf.zeigen = true;
                	zeig_cladding_bmp();
                	test_HandNull(0);
                }
            })
            .setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            })
            .setNeutralButton(R.string.alert_winkel, new DialogInterface.OnClickListener() { 
                // This sets the winkel and kreis flags and redraws, without resetting any cladding
                // data.
                public void onClick(DialogInterface dialog, int whichButton) {
                	winkel_stellen = kreis_stellen = true;
                	mBuf.zeigen = true;
                	zeig_cladding_bmp();
                	test_HandNull(0);
                }
            })
            .create();
      aD.show();
        }
	}

    public void neu_zero() { // nur aktuelle kClPunkte Null setzen
    	int j,k,RD;
    	int xw,zw,rw,caW;
    	// When cPplus is above cPl, the live position mi_x/mi_z is used instead of a stored point.
    	if (mBuf.cPplus>mBuf.cPl) {
    		caW = mBuf.mi_x;
    	} else caW = hol_cPunkt(mBuf.cPplus,0); // alter Versatz - rückwärts drehen
		// Stores caW as a 16-bit little-endian value plus a sign byte, 0x00 or 0xFF by bit 15. For
		// example, -5 gives FB FF FF and 300 gives 2C 01 00.
		mBuf.buffer[8204] = (byte)(caW & 0xff);
		mBuf.buffer[8205] = (byte)((caW >> 8) & 0xff);
        if ((mBuf.buffer[8205] & 0x80) == 0) mBuf.buffer[8206] = 0x00;
        else mBuf.buffer[8206] = -1;    
    	if (mBuf.cPplus>mBuf.cPl) {
    		caW = mBuf.mi_z;
    	} else caW = hol_cPunkt(mBuf.cPplus,2);
		mBuf.buffer[8216] = (byte)(caW & 0xff);
		mBuf.buffer[8217] = (byte)((caW >> 8) & 0xff);
        if ((mBuf.buffer[8217] & 0x80) == 0) mBuf.buffer[8218] = 0x00;
        else mBuf.buffer[8218] = -1;    
        if (mBuf.cPplus<=mBuf.cPl) {
        	mBuf.cPnull = mBuf.cPplus;
        	mBuf.buffer[8194] = (byte)mBuf.cPnull; // neuer Nullwert
    		xw = (0xff & mBuf.buffer[8192 + mBuf.cPnull*12 + 3]) + ((0xff & mBuf.buffer[8192 + mBuf.cPnull*12 + 4])<<8);
    		zw = (0xff & mBuf.buffer[8192 + mBuf.cPnull*12 + 5]) + ((0xff & mBuf.buffer[8192 + mBuf.cPnull*12 + 6])<<8);
    		rw = (0xff & mBuf.buffer[8192 + mBuf.cPnull*12 + 7]) + ((0xff & mBuf.buffer[8192 + mBuf.cPnull*12 + 8])<<8);
            // All 250 slots of 12 bytes are shifted, not only the cPl points in use. Each slot
            // keeps x, z and r at offsets 3..8 as little-endian 16-bit values.
            for(int pu = 0; pu < 250; pu++) {
        		j = (0xff & mBuf.buffer[8192 + pu*12 + 3]) + ((0xff & mBuf.buffer[8192 + pu*12 + 4])<<8);
        		k = (0xff & mBuf.buffer[8192 + pu*12 + 5]) + ((0xff & mBuf.buffer[8192 + pu*12 + 6])<<8);
        		RD = (0xff & mBuf.buffer[8192 + pu*12 + 7]) + ((0xff & mBuf.buffer[8192 + pu*12 + 8])<<8);
        		// xw, zw and rw are read unsigned (0..65535), so the else branch only runs when
        		// they are 0, and adding 0 changes nothing. Results wrap modulo 65536 when written
        		// back: j=100 and xw=300 give -200, stored as 38 FF.
        		if (xw>0) j -= xw; else j += xw;
        		if (zw>0) k -= zw; else k += zw;
        		if (rw>0) RD -= rw; else RD += rw;
        		mBuf.buffer[8192 + pu*12 + 3] = (byte)(j & 0xff);
        		mBuf.buffer[8192 + pu*12 + 4] = (byte)((j >> 8) & 0xff);
        		mBuf.buffer[8192 + pu*12 + 5] = (byte)(k & 0xff);
        		mBuf.buffer[8192 + pu*12 + 6] = (byte)((k >> 8) & 0xff);
        		mBuf.buffer[8192 + pu*12 + 7] = (byte)(RD & 0xff);
        		mBuf.buffer[8192 + pu*12 + 8] = (byte)((RD >> 8) & 0xff);
            }
      		// This repeats the writes above with cPplus and cPl unchanged, so the values can
      		// differ only through what hol_cPunkt returns once the points are shifted. The loop
      		// itself never writes 8204..8206 or 8216..8218.
      		if (mBuf.cPplus>mBuf.cPl) {
        		caW = mBuf.mi_x;
        	} else caW = hol_cPunkt(mBuf.cPplus,0); // alter Versatz - rückwärts drehen
    		mBuf.buffer[8204] = (byte)(caW & 0xff);
    		mBuf.buffer[8205] = (byte)((caW >> 8) & 0xff);
            if ((mBuf.buffer[8205] & 0x80) == 0) mBuf.buffer[8206] = 0x00;
            else mBuf.buffer[8206] = -1;    
        	if (mBuf.cPplus>mBuf.cPl) {
        		caW = mBuf.mi_z;
        	} else caW = hol_cPunkt(mBuf.cPplus,2);
    		mBuf.buffer[8216] = (byte)(caW & 0xff);
    		mBuf.buffer[8217] = (byte)((caW >> 8) & 0xff);
            if ((mBuf.buffer[8217] & 0x80) == 0) mBuf.buffer[8218] = 0x00;
            else mBuf.buffer[8218] = -1;    
        } else {
    		int xNeu = mBuf.mi_x;
    		int pNr = cPunkt_suchen();
    		int zNeu = mBuf.mi_z;
    		int rNeu = mBuf.mi_r;
    		// Nothing is inserted when pNr is past slot 250.
    		if (pNr>250) return;
            cPunkt_verschieben(pNr);  
            pNr++;
    		cPunkt_einfuegen(pNr,xNeu,zNeu,rNeu);
    	    mBuf.cPl++;
    	    mBuf.buffer[8193] = (byte)mBuf.cPl; // Anzahl Clipping Punkte
    	    // cPplus must stay cPl + 1, and the header bytes 8192..8194 must mirror cPplus, cPl
    	    // and cPnull.
    	    mBuf.cPplus = mBuf.cPl + 1;
    	    mBuf.buffer[8192] = (byte)mBuf.cPplus;
    	    // An insert at or before the zero point moves it one slot up, so cPnull keeps naming
    	    // the same point.
    	    if (pNr<=mBuf.cPnull) { // eingefügt vor New Zero?
    	        mBuf.cPnull++; // cPunkt-Nummer von NewZero hochschieben
    	        mBuf.buffer[8194] = (byte)mBuf.cPnull;
    	    }
        }
	}
    
	public void neu_cladding() {
        int i;
		// 3012 bytes clear the header slot plus 250 point slots, covering 8192..11203.
		for (i=0;i<3012;i++) mBuf.buffer[8192+i] = 0; // alles auf null
		mBuf.buffer[8195] = 120; // alter Wert für Kreismitte x Durchmesser
        mBuf.buffer[8196] = -20;  
		mBuf.buffer[8219] = -120; // alter Wert für Kreismitte z Durchmesser
        mBuf.buffer[8220] = 19;  
		// The empty state is cPplus 3, cPl 2 and cPnull 1. The fields below are read back from
		// these bytes.
		mBuf.buffer[8192] = 2+1; mBuf.buffer[8193] = 1+1; mBuf.buffer[8194] = 1; // neuer Zustand (leer = 2 + Endpunkt)
	    mBuf.cPplus = mBuf.buffer[8192];
	    mBuf.cPl = mBuf.buffer[8193];
	    mBuf.cPnull = mBuf.buffer[8194];
	    winkel = 0.0;kreis=1000.0; 	
	}

	private void onRenameJoint() {
        String sText = "";
		// Each profile has a 32-byte record at 39680 + sType*32. Its first 6 bytes are the name,
		// each stored as character code minus 32, so 'A' (65) is stored as 33.
		for (int i=0;i<6;i++) sText += (char)(32+mBuf.buffer[39680 + sType*32 + i]); // Profilnamen laden
		Schiene[sType] = sText;
    	String sTitle = getString(R.string.rename);
        LayoutInflater factory = LayoutInflater.from(this);
        final View textEntryView = factory.inflate(R.layout.alert_dialog_text_entry, null);
        userInput = (EditText)textEntryView.findViewById(R.id.newName_edit);
        userInput.append(sText);
        newN = "";
        new AlertDialog.Builder(this)
        .setIcon(R.drawable.ic_ini)
        .setTitle(sTitle)
        .setView(textEntryView)
        .setPositiveButton(R.string.alert_dialog_ok, 
        new DialogInterface.OnClickListener() { 
            public void onClick(DialogInterface dialog, int whichButton) {
            	newN = userInput.getText().toString();
                byte[] byt;
            	// Empty input keeps the old name. Longer input is cut to 6 bytes, and shorter
            	// input is padded with 0, which reads back as a space. getBytes uses the default
            	// charset, so a multi-byte character takes more than one of the 6 bytes.
            	if (!newN.equals("")) {
                	byt = newN.getBytes();
                	for(int i=0;i<6;i++) {
                		if (i<byt.length) mBuf.buffer[sType*32 + 39680 + i] = (byte)(byt[i] - 32);
                		else mBuf.buffer[sType*32 + 39680 + i] = 0;
                	}
                    tbar = true;
                    zeig_mbar(true);transfer_neu();
            	}
            	zeig_joint_bmp(0);
            }
        })
        .setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int whichButton) {
        }
        })
        .show();
	}

	private void onSetJoint() {
		int da;
		jpP=0; // Index BMP-Punkte löschen
        bmp_J = Bitmap.createBitmap(660,500, Bitmap.Config.ARGB_8888);
        jpC = new Canvas(bmp_J);
	  	mBuf.mi_prog = 20; // SetNewJoint - das Programm Nr. beendet Bewegungen
        da = 6000;
	  	// This clears 7303..7308 and must come before the write to 7304, or that 2 would be
	  	// zeroed. It also reuses the field n as its counter, leaving n at 6.
	  	for(n=0;n<6;n++) mBuf.buffer[da+1303+n] = 0; // eigene Winkel für Joints nullen
	  	mBuf.buffer[7304] = 2; // V  0x99 = Eilgang? Anfangsgeschw. Umrechen 0,2 sec. 
	  	mBuf.buffer[7310] = 0;mBuf.buffer[7312] = 0; //a Beschl.       b Dezel.
	  	mBuf.buffer[7289] = 2; //Input Style
        sType = mBuf.buffer[39577];
        // sType is clamped to 0..29 and sSize to 0..12, and the clamped value is written back so
        // the buffer agrees with the field.
        if (sType>29||sType<0) {
        	sType = 0;mBuf.buffer[39577] = 0;
        }
        sSize = mBuf.buffer[39578];
        if (sSize<0||sSize>12) {
        	sSize = 0;mBuf.buffer[39578] = 0;
        }
        mBuf.buffer[7326] = (byte)sType; //Profil aktiv
        mBuf.move_500zu8000();
    	mBuf.move_500zu320(false); // Verfahrbereich min/max bewegen
    	mJoint = true;mCutter = mCladding = false;
    	setMode(); // Menue neu aufbauen und Joint-Bmp zeigen
        send_aktuell();
	}
    
	private void onSetJointTin() {
	    LayoutInflater factory = LayoutInflater.from(this);
	    final View sendView = factory.inflate(R.layout.send_view, null);
        AlertDialog eD = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_DARK)
	        .setTitle(R.string.create_joint_points)
	        .setView(sendView)
	        .setIcon(R.drawable.ic_ini)
	        .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int whichButton) { // Einstellen
		        	jpP=0; // Index BMP-Punkte löschen
	                bmp_J = Bitmap.createBitmap(660,500, Bitmap.Config.ARGB_8888);
	                jpC = new Canvas(bmp_J);
	                int da = 6000;
				  	mBuf.mi_prog = 20; // SetNewJoint - das Programm Nr. beendet Bewegungen
				  	for(n=0;n<6;n++) mBuf.buffer[da+1303+n] = 0; // eigene Winkel für Joints nullen
				  	mBuf.buffer[7304] = 2; //      V  0x99 = Eilgang? Anfangsgeschw. Umrechen 0,2 sec. 
				  	mBuf.buffer[7310] = 0;mBuf.buffer[7312] = 0; //a Beschl.       b Dezel.
				  	mBuf.buffer[7289] = 2; //Input Style
				    sType = mBuf.buffer[39577];
				    if (sType>29||sType<0) {
				    	sType = 0;mBuf.buffer[39577] = 0;
				    }
				    sSize = mBuf.buffer[39578];
				    if (sSize<0||sSize>12) {
				    	sSize = 0;mBuf.buffer[39578] = 0;
				    }
				    mBuf.buffer[7326] = (byte)sType; //Profil aktiv
				    // This zeroes four 9-byte groups at a 12-byte stride, starting at 7328, 7340,
				    // 7352 and 7364.
				    for(int i=0;i<9;i++) { //Koordinatensystem nullen
				    	mBuf.buffer[da+1328+i] = 0;
				    	mBuf.buffer[da+1328+12+i] = 0;
				    	mBuf.buffer[da+1328+24+i] = 0;
				    	mBuf.buffer[da+1328+36+i] = 0;
				    }
    		        // These locals shadow the fields ja, je and jk. They read unsigned 16-bit
    		        // values from profile offsets 6, 14 and 26.
    		        int ja = (0xff & mBuf.buffer[39680 + sType*32 + 6]) + ((0xff & mBuf.buffer[39680 + sType*32 + 7])*256); //U/min 
    		        int jk = (0xff & mBuf.buffer[39680 + sType*32 + 26]) + ((0xff & mBuf.buffer[39680 + sType*32 + 27])*256); //Kerf Breite etc.
    		        int je = (0xff & mBuf.buffer[39680 + sType*32 + 14]) + ((0xff & mBuf.buffer[39680 + sType*32 + 15])*256);   
    		        // Bit 4 of buffer[119] selects the direction. When the bit is clear, ja and je
    		        // are negated: 250 becomes -250, stored as 06 FF FF.
    		        byte direction = (byte)((mBuf.buffer[119] >> 0x04) & 0x01);
    		        if (direction==0) { ja=0-ja;je=0-je; } // Drehrichtung hat Gehrung vorzeichen
    		        mBuf.buffer[7352] = (byte)(ja & 0xff); //Setup Pro x
    		        mBuf.buffer[7353] = (byte)((ja >> 8) & 0xff);    
    		        if ((mBuf.buffer[7353] & 0x80) == 0) mBuf.buffer[7354] = 0x00;
    		        else mBuf.buffer[7354] = -1;    
    		        mBuf.buffer[7340] = (byte)(je & 0xff); //Setup Pro y
    		        mBuf.buffer[7341] = (byte)((je >> 8) & 0xff);    
    		        if ((mBuf.buffer[7341] & 0x80) == 0) mBuf.buffer[7342] = 0x00;
    		        else mBuf.buffer[7342] = -1;    
    		        mBuf.buffer[7364] = (byte)(je & 0xff); //Setup Krz y-xP 
    		        mBuf.buffer[7365] = (byte)((je >> 8) & 0xff);    
    		        if ((mBuf.buffer[7365] & 0x80) == 0) mBuf.buffer[7366] = 0x00;
    		        else mBuf.buffer[7366] = -1;    
    		        // Kerf gets only two bytes and no sign byte.
    		        mBuf.buffer[7369] = (byte)(jk & 0xff); //Setup Pro kerf
    		        mBuf.buffer[7370] = (byte)((jk >> 8) & 0xff);    
    		    	tbar = true;zeig_mbar(true);
        	        mBuf.move_500zu8000();
        	    	mBuf.move_500zu320(false); // Verfahrbereich min/max bewegen
    		    	setMode(); // Menue neu aufbauen und Joint-Bmp zeigen
		            send_aktuell();
		    		transfer_neu();
    		    	zeig_joint_bmp(0);
	        }
	        })
	        .setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int whichButton) {
		        }
	        })
	        .create();
        eD.show();
	}
    
	// Converts the bit-coded key into a key code and handles it according to the current layout
	private void sendKeycode(int pressedKey) {
        // While showIR is set, every key is ignored.
        if (showIR==false) {
    		byte key=0;
			// The 0x100 bit sets the sign bit, which makes these keys negative: 0x104 gives -128 +
			// 3 = -125.
			if((pressedKey & 0x100) != 0) key += (byte)0x80;
        	// The lowest set bit of the low byte gives 1..8, so 0x06 gives 2. Because this byte is
        	// non-zero, the loop always breaks by i=8.
        	if((pressedKey & 0xFF) != 0) {
        		byte testbit=1;
        		for (int i=1;i<=8;i++) {
	        		if((pressedKey & testbit) != 0) {
	        			key += i;
	        			break;
	        		}
        			testbit *=2;
        		}
        	} else if((pressedKey & 0xE00) != 0) {
        		// Bits 0x200, 0x400 and 0x800 give 9, 10 and 11, but only when the low byte is
        		// empty; the lowest of them wins.
        		if((pressedKey & 0x200) != 0) key=(byte)((key & 0x80)+9);
        			else if((pressedKey & 0x400) != 0) key=(byte)((key & 0x80)+10);
        			else if((pressedKey & 0x800) != 0) key=(byte)((key & 0x80)+11);
            }
        	// Layouts other than 0, 3 and 4 act only on the bare 0x100 key (-128). In layout 1
        	// every other key goes to set_viewSize.
        	if((DisplayLayout != 0) && (DisplayLayout != 3) && (DisplayLayout != 4)) {
        		if(key == -128) {
        			repeat=0;
        			mBuf.sendT(key);
        			if(DisplayLayout==2) {
        				onBackPressed();
        			}
        		} else if(DisplayLayout==1) {
        			set_viewSize(key);
        		}
        	} else if(mHand) {
	        		// A held key is handled only while repeat is below 2. A first press (0 or
	        		// less) loads 25 and a press at 1 loads 5, so the first reload is larger than
	        		// the later ones.
	        		if(repeat < 2) {
	        			if (repeat <= 0) {
	        				repeat=25;
	        				repeat_fast=0;
	        			}
	        			if (repeat == 1) repeat = 5; 
	        			switch(key) {
	        			case 1:										// Wert -
	        				// Cpos runs 0..17, so CAdr needs at least 18 entries. These positions
	        				// are read through ptr_to_dez and kept within 0..99.
	        				if (Cpos <= 9 || Cpos >= 16 || Cpos == 13) {
	        					wert=mBuf.ptr_to_dez(mBuf.CAdr[Cpos]);
	        					if (wert>0) wert--;
	        					mBuf.buffer[mBuf.CAdr[Cpos]]=(byte)wert;
	        					if (Cpos==13) {
	        						zeig_small_bmp(true, true);
		        					mBuf.send_wbuf(mBuf.CAdr[Cpos]);
		        				}
	        					if (Cpos==17) {
		        					mBuf.mi_MLAG=mBuf.buffer[mBuf.CAdr[Cpos]];
	        						mBuf.buffer[7616]=mBuf.mi_MLAG;
	        						mBuf.a_neu = mBuf.a_neu & 0xFFFF7FFF;
	        						mBuf.send_wbuf(mBuf.CAdr[Cpos]);
	        					}
	                			zeig_Wert(Cpos, true);
	        				}	
	        				// Positions 11 and 12 are read as raw signed bytes and kept within
	        				// 0..99.
	        				if (Cpos==11 || Cpos==12) {
	        					wert=mBuf.buffer[mBuf.CAdr[Cpos]];
	        					if (wert>0) wert--;
	        					mBuf.buffer[mBuf.CAdr[Cpos]]=(byte)wert;
		        				zeig_small_bmp(true, true);
	        					mBuf.send_wbuf(mBuf.CAdr[Cpos]);
	        					zeig_Wert(Cpos, true);
	        				}	
	        				// Positions 14 and 15 are kept within -99..99. After each change,
	        				// position Cpos-3 (11 or 12) is redrawn as well.
	        				if (Cpos==14 || Cpos==15) {
	        					wert=mBuf.buffer[mBuf.CAdr[Cpos]];
	        					if (wert>-99) wert--;
	        					mBuf.buffer[mBuf.CAdr[Cpos]]=(byte)wert;
		        				mBuf.move_320zu500();
		        				zeig_small_bmp(true, true);
		        				zeig_Wert(Cpos, false);
		        				zeig_Wert(Cpos-3, true);
	        				}	
	        				if (Cpos==10) {
	        					if (repeat_fast<20) repeat_fast++;
	            				// After 20 handled Pplus steps the reload of 5 is replaced by 2,
	            				// which leaves repeat just at the threshold.
	            				if ((repeat_fast >= 20) && (repeat == 5)) repeat=2;
	        					mBuf.hol_Pplus();
	        					mBuf.move_320zu500();
	        					// Every branch that changes Pplus keeps it within 0..1200.
	        					if(mBuf.Pplus>0) mBuf.Pplus--;
		        				mBuf.move_500zu320(true);
		        				if (DisplayLayout != 4) {
			        				zeig_Wert(Cpos, false);
			        				zeig_Wert(Cpos+1, false);
			        				zeig_Wert(Cpos+2, false);
			        				zeig_Wert(Cpos+3, true);
		        				}
	        				}
	        				mBuf.send_wbuf(mBuf.CAdr[Cpos]);
	        				break;
	        			case 2:										// Wert +
	        				if (Cpos <= 9 || Cpos >= 16 || Cpos == 13) {
	        					wert=mBuf.ptr_to_dez(mBuf.CAdr[Cpos]);
	        					if (wert<99) wert++;
	        					mBuf.buffer[mBuf.CAdr[Cpos]]=(byte)wert;
	        					if (Cpos==13) {
		        					mBuf.move_320zu500();
	        						zeig_small_bmp(true, true);
		        					mBuf.send_wbuf(mBuf.CAdr[Cpos]);
		        				}
	        					if (Cpos==17) {
		        					mBuf.mi_MLAG=mBuf.buffer[mBuf.CAdr[Cpos]];
	        						mBuf.buffer[7616]=mBuf.mi_MLAG;
	        						mBuf.a_neu = mBuf.a_neu & 0xFFFF7FFF;
	        						mBuf.send_wbuf(mBuf.CAdr[Cpos]);
	        					}
	                			zeig_Wert(Cpos, true);
	        				}	
	        				if (Cpos==11 || Cpos==12) {
	        					wert=mBuf.buffer[mBuf.CAdr[Cpos]];
	        					if (wert<99) wert++;
	        					mBuf.buffer[mBuf.CAdr[Cpos]]=(byte)wert;
	        					mBuf.move_320zu500();
		        				zeig_small_bmp(true, true);
	        					mBuf.send_wbuf(mBuf.CAdr[Cpos]);
	        					zeig_Wert(Cpos, true);
	        				}	
	        				if (Cpos==14 || Cpos==15) {
	        					wert=mBuf.buffer[mBuf.CAdr[Cpos]];
	        					if (wert<99) wert++;
	        					mBuf.buffer[mBuf.CAdr[Cpos]]=(byte)wert;
		        				mBuf.move_320zu500();
		        				zeig_small_bmp(true, true);
		        				zeig_Wert(Cpos, false);
		        				zeig_Wert(Cpos-3, true);
	        				}	
	        				if (Cpos==10) {
	        					if (repeat_fast<20) repeat_fast++;
	            				if ((repeat_fast >= 20) && (repeat == 5)) repeat=2;
	        					mBuf.hol_Pplus();
	        					mBuf.move_320zu500();
	        					if(mBuf.Pplus<1200) mBuf.Pplus++;
		        				mBuf.move_500zu320(true);
		        				zeig_Wert(Cpos, false);
		        				zeig_Wert(Cpos+1, false);
		        				zeig_Wert(Cpos+2, false);
		        				zeig_Wert(Cpos+3, true);
	        				}
	        				mBuf.send_wbuf(mBuf.CAdr[Cpos]);
	        				break;	
	        			case 8:										// +
	        				// Cpos stays within 0..17 (+ stops at 17, - at 0), and Cpos_alt
	        				// follows it.
	        				if(Cpos<=16) {
			        			Cpos++;
			        			Cpos_alt=Cpos;
			        			zeig_Wert(Cpos-1, false);
			        			zeig_Wert(Cpos, true);
		        			}
	        				break;
	        			case 6:										// -
			        		if(Cpos>0) {
	        					Cpos--;
			        			Cpos_alt=Cpos;
			        			zeig_Wert(Cpos+1, false);
			        			zeig_Wert(Cpos, true);
	        				}
	        				break;
	        			case 10:									// - SEmp
	        				if (mBuf.mi_SEmp > 0) mBuf.mi_SEmp--;
    						else mBuf.mi_SEmp=0;
    						mBuf.buffer[116]=mBuf.mi_SEmp;
    						mBuf.send_wbuf(116);
        					zeig_SEmp(true);
        					break;
	        			case 11:									// - SenZ
	        				// mi_SenZ is counted as an unsigned byte: decrement stops at 0 and
	        				// increment stops at -1, that is 255.
	        				if (mBuf.mi_SenZ != 0) mBuf.mi_SenZ--;
    						mBuf.buffer[117]=mBuf.mi_SenZ;
    						mBuf.send_wbuf(117);
        					zeig_SenZ(true);
        					break;
	        			case 9:										// Brenner 
		    					by = (byte) (mBuf.buffer[811] & 0x03);
			        			by++;
			        			// This cycles the low two bits 0,1,2,3,0. Writing by & 0x03 also
			        			// clears bits 2..7 of byte 811.
			        			mBuf.buffer[811]=(byte)(by & 0x03);
			        			mBuf.send_wbuf(811);
		        				zeig_Brenner(true);
				        		break;
	        			case 3:										// + SEmp
		        				if (mBuf.mi_SEmp < 9) mBuf.mi_SEmp++;
			        			else mBuf.mi_SEmp=9;
	    						mBuf.buffer[116]=mBuf.mi_SEmp;
	    						mBuf.send_wbuf(116);
			        			zeig_SEmp(true);
	        					break;
	        			case 4:										// + SenZ
	        					if (mBuf.mi_SenZ != -1) mBuf.mi_SenZ++;
	    						mBuf.buffer[117]=mBuf.mi_SenZ;
	    						mBuf.send_wbuf(117);
				        		zeig_SenZ(true);
				        		break;
	        			case -128:
	   	        			repeat=0;
	   	        			mBuf.sendT(key);
	                		break;
	        			case -127:									// Tbar
		        			tbar = true;
		                   	zeig_mbar(true);
			                mBuf.sendT(key);
	        				repeat=25;
	        				repeat_fast=0;
	        				break;
				        case -126:									// Modus
				        	// Each of these keys sets its own a_neu bit: 0x80 for Modus, 0x200 for
				        	// Muster, 0x100 for Mod.
				        	mBuf.a_neu = mBuf.a_neu | 0x00000080;
			                Zehner=mBuf.buffer[832] & 0x07;
	        				Zehner++;
	        				// The stored index stays below modus.length-1, so cycling never
	        				// reaches the last bitmap; with 5 entries it runs 0,1,2,3,0. The &
	        				// 0x07 read limits the starting value to 0..7.
	        				if(Zehner>=modus.length-1) Zehner=0;
	        				mBuf.buffer[832]=(byte)Zehner;
	        				mBuf.move_320zu500();
	        				mBuf.move_500zu8000();
	        				mBuf.send_wbuf(832);
	        				zeig_small_bmp(true, true);
        					zeig_modus(true);
    	        			break;
	        			case -125:									// Muster
	        					mBuf.a_neu = mBuf.a_neu | 0x00000200;
				                Zehner=mBuf.buffer[809] & 0x07;
		        				Zehner++;
		        				// Unlike modus, mu and mod cycle through all of their entries.
		        				if(Zehner>=mu.length) Zehner=0;
		        				mBuf.buffer[809]=(byte)Zehner;
		        				mBuf.move_320zu500();
		        				mBuf.move_500zu8000();
		        				mBuf.send_wbuf(809);
		        				zeig_small_bmp(true, true);
	        					zeig_Muster(true);
	        					break;
				        case -124:									// Mod
		        				mBuf.a_neu = mBuf.a_neu | 0x00000100;
				                Zehner=mBuf.buffer[830] & 0x07;
		        				Zehner++;
		        				if(Zehner>=mod.length) Zehner=0;
		        				mBuf.buffer[830]=(byte)Zehner;
		        				mBuf.move_320zu500();
		        				mBuf.move_500zu8000();
		        				mBuf.send_wbuf(830);
		        				zeig_small_bmp(true, true);
					        	zeig_mod(true);		 
					        	break;
				        case -123:
				        	tbar = true;
				        	zeig_mbar(true);
				        	mBuf.sendT(key);
				        	break;
				        case -122:
				        	mBuf.sendT(key);
				        	repeat=25;
				        	repeat_fast=0;
				        	tbar = true;
				        	zeig_mbar(true);
			        		hol_20_neu=100;
		        			break;
				        case -121:
				        	tbar = true;
				        	zeig_mbar(true);
				        	mBuf.sendT(key);
				        	break;

				        case -118:									// Programm -
				        	mBuf.move_320zu500();
				        	mBuf.move_4000zu530();
							mBuf.move_500zu8000();
				        	mBuf.mi_prog_neu=mBuf.mi_prog;
	        				if(mBuf.mi_prog_neu>0) mBuf.mi_prog_neu--;				// mi_prog_neu -> mi_prog_neu-1
	        				mBuf.buffer[39582]=mBuf.mi_prog_neu;
				        	mBuf.move_8000zu500();
	        				mBuf.buffer[93]=mBuf.mi_prog_neu;
	        				// This is written again after move_8000zu500, so the new program
	        				// number replaces whatever that copy placed there.
	        				mBuf.buffer[39582]=mBuf.mi_prog_neu;
	        				holTimer=100;
	        				if(mBuf.openCon) mBuf.P_pressed=true;
	        				mBuf.zeigen=true;
	        				break;
				        case -117:									// Programm +
				        	mBuf.move_320zu500();
				        	mBuf.move_4000zu530();
							mBuf.move_500zu8000();
				        	mBuf.mi_prog_neu=mBuf.mi_prog;
	        				// mi_prog_neu stays within 0..20 and always starts from mi_prog, not
	        				// from the previous mi_prog_neu.
	        				if(mBuf.mi_prog_neu<20) mBuf.mi_prog_neu++;				// mi_prog_neu -> mi_prog_neu+1
	        				mBuf.buffer[39582]=mBuf.mi_prog_neu;
				        	mBuf.move_8000zu500();
	        				mBuf.buffer[93]=mBuf.mi_prog_neu;
	        				mBuf.buffer[39582]=mBuf.mi_prog_neu;
	        				holTimer=100;
	        				if(mBuf.openCon) mBuf.P_pressed=true;
	        				mBuf.zeigen=true;
	        				break;
	        			case -119:									// cycles bits 4..5 of byte 119
	        					wert=mBuf.buffer[119];
	        					// For example, byte 0x1A has field 1, which becomes 2, giving
	        					// 0x2A; field 3 wraps to 0. The mask 0xCF keeps every other bit.
	        					wert=(wert >> 4) & 3;
	        					wert++;
	        					if(wert>=4) wert=0;
	        					wert <<= 4;
	        					mBuf.buffer[119] = (byte) (mBuf.buffer[119] & 0xCF);
	        					mBuf.buffer[119] = (byte) (mBuf.buffer[119] | wert);
	    						mBuf.send_wbuf(119);
	    						mBuf.zeigen=true;
	        				break;
				        case -120:									// toggles bit 7 of byte 119
				        	tbar = true;
				        	zeig_mbar(true);
				        	// The 0xFF mask keeps wert within 0..255. Byte 39576 mirrors the new
				        	// bit 7 and is 1 when it is set.
				        	wert=mBuf.buffer[119] & 0xFF;
							if((wert & 0x80)==0x80) {
								wert -= 0x80;
					            mBuf.buffer[39576]=0;
						        mBuf.buffer[119] = (byte)wert;
			    			} else {
			    				wert += 0x80;
			    	            mBuf.buffer[39576]=1;
			    	            mBuf.buffer[119] = (byte)wert;
			    			}
					        mBuf.send_wbuf(119);
							mBuf.zeigen=true;
					        break;
	        			case 5:
	        			{
	        				Intent e_intent = new Intent(welmeTra.this,HelpActivity.class);
	                        e_intent.putExtra("Mode",0);
	        				// Later flags override earlier ones, so mCladding (3) wins over
	        				// mCutter (2), which wins over mJoint (1). Layouts other than 1 always
	        				// send 0.
	        				if (DisplayLayout == 1) {
	        					if (mJoint) e_intent.putExtra("Mode",1);
	        					if (mCutter) e_intent.putExtra("Mode",2);
	        					if (mCladding) e_intent.putExtra("Mode",3);
	        				}	 
	        				mBuf.activeBlue();
	        				startActivityForResult(e_intent,REQUEST_MENU_HELP);
	        				repeat=25;
        					repeat_fast=0;
	                		break;
	        			}
	        			default:
	        				break;
	        			}
	        		}
	        	} else if(waage) {
	        		// Only when repeat is 0 or less: each accepted press moves the offset by 1,
	        		// both axes are clamped to -1000..1000, and Prefs_set runs even for unhandled
	        		// keys.
	        		if(repeat < 1) {
	        			if (repeat <= 0) {
	        				repeat=25;
	        				repeat_fast=0;
	        			}
	        			switch(key) {
	        			case 3:										// +Y
	        				AccelerometerY++;
	        				break;
	        			case 6:										// X-
	        				AccelerometerX--;
	        				break;
	        			case 8:										// X+
	        				AccelerometerX++;
	        				break;
	        			case 10:									// Y-
	        				AccelerometerY--;
	        				break;
	        			default:
	        				break;
	        			}

	        			if (AccelerometerX > 1000) AccelerometerX=1000;
	    	        	if (AccelerometerX < -1000) AccelerometerX=-1000;
	    	        	if (AccelerometerY > 1000) AccelerometerY=1000;
	    	        	if (AccelerometerY < -1000) AccelerometerY=-1000;
	    	        	Prefs_set();
	        		}
	        	} else {
	        		key=vh_test(key);
	        		// Every key with the 0x100 bit is negative and so passes this test too. Those
	        		// keys, and key 0, are therefore dropped while repeat is 2 or more.
	        		if(key <= 2) {
	        			if(repeat >= 2) return;
	        			if (repeat <= 0) {
	        				repeat = 25;
	        				repeat_fast = 0;
	        			}	
	        			if (repeat == 1) repeat = 5; 
	        		}
	        		switch(key) {
	     			case 1:										// Pplus -
	        				if(repeat_fast<20) repeat_fast++;
	        				if ((repeat_fast >= 20) && (repeat == 5)) repeat=2;
		        			mBuf.hol_Pplus();
		        			mBuf.move_320zu500();
		        			if(mBuf.Pplus>0) mBuf.Pplus--;
		        			mBuf.move_500zu320(true);
		        			zeig_Wert(Cpos, false);
		        			zeig_Wert(Cpos+1, false);
		        			zeig_Wert(Cpos+2, false);
		        			zeig_Wert(Cpos+3, true);
		        			mBuf.send_wbuf(mBuf.CAdr[Cpos]);
		        			break;
	        		case 2:										// Pplus +
			        		if(repeat_fast<20) repeat_fast++;
			        		if ((repeat_fast >= 20) && (repeat == 5)) repeat=2;
		        			mBuf.hol_Pplus();
		        			mBuf.move_320zu500();
		        			if(mBuf.Pplus<1200) mBuf.Pplus++;
		        			mBuf.move_500zu320(true);
		        			zeig_Wert(Cpos, false);
		        			zeig_Wert(Cpos+1, false);
		        			zeig_Wert(Cpos+2, false);
		        			zeig_Wert(Cpos+3, true);
		        			mBuf.send_wbuf(mBuf.CAdr[Cpos]);
		        			break;
	        		case -128:
	        		case -122:
	        		case -121:
	        		case -120:
	        		case -119:
	        		case -117:
	 				case 3:
	        		case 4:
	        		case 6:
	 				case 8:
	        		case 10:
	        		case 11:
	        				// These keys are handled only by forwarding: repeat = 0 lets the final
	        				// sendT send them.
	        				repeat = 0;
	        				break;
			        case 5: 
		        			// A transfer happens only when one of the three modes is active and
		        			// mi_gakt is 0.
		        			if (mCutter || mCladding || mJoint) {
		        				if(mBuf.mi_gakt==0) {
	    		                    transfer_neu();
		        				}	
	                    	}
			                break;
	        		case 9:										// Draht
			        			zeig_Draht(true);
			        			break;
	        		case -126:									// P-Koordinaten, Pplus +
	        				// Without openCon the change is made here, limited by prepeat rather
	        				// than repeat. With openCon only the pressed flag is set and the
	        				// method returns, so the key is not sent.
	        				if (!mBuf.openCon) {
	        					if (prepeat >= 1) return;
		        				prepeat = 25;
		                    	mBuf.hol_Pplus();
	        					mBuf.move_320zu500();
	        					mBuf.set_PCoords();
	        					if(mBuf.Pplus<1200) mBuf.Pplus++;
		        				mBuf.move_500zu320(true);
		        				zeig_small_bmp(true, true);
		        				zeig_Wert(Cpos, false);
		        				zeig_Wert(Cpos+1, false);
		        				zeig_Wert(Cpos+2, false);
		        				zeig_Wert(Cpos+3, true);
		        				mBuf.send_wbuf(mBuf.CAdr[Cpos]);
	        				} else {	
	        					tbar = true;
		                    	zeig_mbar(true);
		                    	if(mBuf.Pplus_pressed == false) mBuf.Pplus_pressed = true;
		                    	return;
	                		}
	                		break;
	        		case -127:									// Pl setzen
	        				if (!mBuf.openCon) {
	        					if (prepeat >= 1) return;
		        				prepeat = 25;
		                    	mBuf.hol_Pplus();
		                    	mBuf.Pl=mBuf.Pplus;		                    	
		                    	mBuf.set_Pl();
	        					mBuf.move_320zu500();
	        					mBuf.move_4000zu530();
							    mBuf.move_500zu8000();
	        				} else {
	        					tbar = true;
		                    	zeig_mbar(true);
		                    	if(mBuf.Pl_pressed == false) mBuf.Pl_pressed = true;
		                    	return;
	                		}
		                	break;	
	        		case -124:									// P = Parameter 
	        				if(repeat_fast<20) repeat_fast++;
	        				if ((repeat_fast >= 20) && (repeat == 5)) repeat=2;
		        			mBuf.hol_Pplus();
	        				mBuf.move_320zu500();
				        	mBuf.set_Paras();
		                	if(mBuf.Pplus<1200) mBuf.Pplus++;
		                	mBuf.move_500zu320(true);
				        	zeig_small_bmp(true, true);
			        		zeig_Wert(Cpos, false);
			        		zeig_Wert(Cpos+1, false);
			        		zeig_Wert(Cpos+2, false);
			        		zeig_Wert(Cpos+3, true);
		        			mBuf.send_wbuf(mBuf.CAdr[Cpos]);
				        	break;
	        		case -125:									// Fari aus
	            			// Fari writes 0 or 1 to byte 831 and to mi_fari, and sets a_neu bit
	            			// 0x10. Setting repeat to 0 also sends the key.
	            			mBuf.buffer[831] = 0;
	        				mBuf.mi_fari=0;
	    	    	        mBuf.send_wbuf(831);
	                		mBuf.a_neu = mBuf.a_neu | 0x00000010;
	            			zeig_Fari(true);
	                		repeat=0;
	                		break;
	        		case -118:									// Fari ein
            				mBuf.buffer[831] = 1;
	        				mBuf.mi_fari=1;
    	    	    	    mBuf.send_wbuf(831);
    	        	        mBuf.a_neu = mBuf.a_neu | 0x00000010;
                    		zeig_Fari(true);
    	            		repeat=0;
	                		break;
		        	case -123:									// copy current program into its slot, shifted by the current position
		   					if (mBuf.mi_prog!=0) {
		   						// Slots are 300 bytes each from 1280 on, so program 2 uses
		   						// 1880..2179. Program 0 is left out, since its slot would be the
		   						// source at 1280 itself.
		   						int z = mBuf.mi_prog*300 + 1280;
		   						int n;
			   					for(n=0;n<300;n++) {
			   						mBuf.buffer[z+n]=mBuf.buffer[n+1280];
			   					}
			   					// The point table starts 48 bytes into the slot, and 48 + 21
			   					// points * 12 bytes = 300, exactly the slot size.
			   					z += 48;
			   					int Xist=mBuf.mi_x;
			   					int Yist=mBuf.mi_y;
			   					int Zist=mBuf.mi_z;
			   					int Rist=mBuf.mi_r;
			   					// 21 points of 12 bytes: Y (24 bit) at +0, X at +3, Z at +5, R at +7 (16 bit each)
			   					for(n=0;n<21;n++) {
			   						int Xsoll=Math.abs(mBuf.buffer[z+3+n*12] & 0xFF);
			   						Xsoll+=Math.abs(mBuf.buffer[z+4+n*12] & 0xFF)*256;
			   						// Values are little-endian two's complement. Bytes 0xFE 0xFF
			   						// read as 65534 and become -2; adding an Xist of 10 gives 8,
			   						// stored as 0x08 0x00. Only the low two bytes are written
			   						// back, so sums outside 16 bits wrap.
			   						if(Xsoll>=32768) Xsoll-=65536;
			   						Xsoll+=Xist;
			   						mBuf.buffer[z+3+n*12]=(byte)(Xsoll & 0xFF);
			   						Xsoll>>=8;
			   						mBuf.buffer[z+4+n*12]=(byte)(Xsoll & 0xFF);

			   						int Ysoll=Math.abs(mBuf.buffer[n*12+z] & 0xFF);
			   						Ysoll+=Math.abs(mBuf.buffer[z+1+n*12] & 0xFF)*256;
			   						Ysoll+=Math.abs(mBuf.buffer[z+2+n*12] & 0xFF)*65536;
			   						// Y works the same way with 24 bits, so 0xFF 0xFF 0xFF reads
			   						// as -1.
			   						if(Ysoll>=8388608) Ysoll-=16777216;
			   						Ysoll+=Yist;
			   						mBuf.buffer[n*12+z]=(byte)(Ysoll & 0xFF);
			   						Ysoll>>=8;
			   						mBuf.buffer[z+1+n*12]=(byte)(Ysoll & 0xFF);
			   						Ysoll>>=8;
			   						mBuf.buffer[z+2+n*12]=(byte)(Ysoll & 0xFF);

			   						int Zsoll=Math.abs(mBuf.buffer[z+5+n*12] & 0xFF);
			   						Zsoll+=Math.abs(mBuf.buffer[z+6+n*12] & 0xFF)*256;
			   						if(Zsoll>=32768) Zsoll-=65536;
			   						Zsoll+=Zist;
			   						mBuf.buffer[z+5+n*12]=(byte)(Zsoll & 0xFF);
			   						Zsoll>>=8;
			   						mBuf.buffer[z+6+n*12]=(byte)(Zsoll & 0xFF);

			   						int Rsoll=Math.abs(mBuf.buffer[z+7+n*12] & 0xFF);
			   						Rsoll+=Math.abs(mBuf.buffer[z+8+n*12] & 0xFF)*256;
			   						if(Rsoll>=32768) Rsoll-=65536;
			   						Rsoll+=Rist;
			   						mBuf.buffer[z+7+n*12]=(byte)(Rsoll & 0xFF);
			   						Rsoll>>=8;
			   						mBuf.buffer[z+8+n*12]=(byte)(Rsoll & 0xFF);
			   					}
			   					mBuf.move_500zu8000();
			   					mBuf.move_500zu320(false);
			   					send_aktuell();
				        		mBuf.zeigen=true;
				   			}
		    				break;
		        	default:
		        			break;
			        	}	        		
	        		// Only keys whose case leaves repeat at 0 are sent here. Keys 5 and 9 skip the
	        		// gate above, so whether they are sent depends on repeat's earlier value. The
	        		// openCon paths of -126 and -127 return before reaching this line.
	        		if(repeat == 0) mBuf.sendT(key);
	        	}	        	
        }
	}

private void z_test() {
	// Every sign starts at +1, and each mode only flips some of them to -1.
	z_X = z_Y = z_Z = z_R = z_Ri = 1;
	// Bits 4 and 5 of buffer[119] give a mode from 0 to 3.
	byte mode = (byte) ((mBuf.buffer[119] >> 4) & 0x03);

    if (mJoint == false) {
    		switch (mode) {
    			case 0:
		    		break;
    			case 1:
    				z_X = -1;
    				z_Y = -1;
    				z_Ri = -1;
		    		break;
		    	case 2:
		    		z_Y = -1;
		    		z_Ri = -1;
			    	break;
		    	case 3:
		    		z_X = -1;
			    	break;
    		}
    }
    else {
		switch (mode) {
			case 0:
				z_Ri = -1;
		    	break;
			case 1:
				z_X = -1;
				z_Y = -1;
				break;
			case 2:
				z_Y = -1;
				z_Ri = -1;
		    	break;
			case 3:
				z_X = -1;
				break;
		}
    }
}

/**
 * Swaps direction codes 3/10 and 6/8 according to the mode. All other codes pass through
 * unchanged.
 */
private byte vh_test(byte code) {
	byte mode = (byte) ((mBuf.buffer[119] >> 4) & 0x03);
	// With showLaser set, only the mode 0 mapping applies.
	if (showLaser) mode = 0;
    if (mJoint == false) {
    		switch (mode) {
			case 0:
				break;
			case 1:
				if (code == 3) code = 10;
				else if (code == 6) code = 8;
				else if (code == 8) code = 6;
				else if (code == 10) code = 3;
				break;
			case 2:
				if (code == 3) code = 10;
				else if (code == 10) code = 3;
				break;
			case 3:
				if (code == 6) code = 8;
				else if (code == 8) code = 6;
				break;
    		}
    }
    else {
		switch (mode) {
			case 0:
			case 2:
				if (code == 3) code = 10;
				else if (code == 10) code = 3;
				break;
			case 1:
			case 3:
				if (code == 6) code = 8;
				else if (code == 8) code = 6;
				break;
		}
    }
	return code;
}

private void addListenerOnDisplay() {
	Display.setOnTouchListener(new View.OnTouchListener()
	{
		@Override
	    public boolean onTouch(View v, MotionEvent event) {
			TimerCount = 0;
			pressedKey = 0;
			toffen = true;
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				longTime = System.currentTimeMillis();
				// Both axes are scaled by the width, which keeps the aspect. A width of 1440 maps
				// x 1000 to 500.
				tposx = event.getX() * 720f / widthPixels;
				tposy = event.getY() * 720f / widthPixels;
				if (DisplayLayout == 0) {
					if (tposx < 360)
						mex = -1;
					else
						mex = 1;
				}
			}
			if (event.getAction() == MotionEvent.ACTION_UP) {
				if (showIR) {
					// The bottom-right corner acts as a button; anywhere else sets the target.
					if (tposx > 570 && tposy > 440)
						Display_pressed();
	                else {
						tzx = (int) tposx;
						tzy = (int) tposy;
						// The target is clamped to x 10..562 and y 32..444.
						if (tzx < 10) tzx = 10;
						if (tzy < 32) tzy = 32;
						if (tzx > 562) tzx = 562;
						if (tzy > 444) tzy = 444;
	                }
				}
				else {
					// Touches shorter than 400 ms count as taps. A longer touch clears cposx to
					// -1.
					if (System.currentTimeMillis() - longTime < 400) {
						if (DisplayLayout == 0 && !(tposx > 500 && tposy > 400)) {
							if (mBuf.buffer[810] == 1) {
								cposx = (int) tposx;
								cposy = (int) tposy;
							}
						}
						else {
							cposx = -1;
							Display_pressed();
						}
					}
					else cposx = -1;
				}	
				mex = 0;
			}
        // Returning false leaves the event to the view's own handling.
        return false;
     }
	});
};

private void Display_pressed() {
	if (showLaser == false) {
		if (mBuf.aBlue) mBuf.abbruch = true;
		if (DisplayLayout != 0) {
			if (DisplayLayout == 4) {
				WifiStop();
				IRStop();
			}
			if (DisplayLayout == 3) mBuf.StopDecoderTest();
			if (waage) {waage = false; test_HandNull(0);}
			DisplayLayout = 0;
			blend_small = true;
			mBuf.zeigen = true;
		}
		else {
			// A press toggles between layout 0 and layout 1.
			DisplayLayout = 1;
			blend_small = true;
			zeigAlles(true);
		}
		test_HandNull(0);
	}
	if (showLaser) {
		setAreas();
		// Autofocus runs after setAreas, so it uses the new areas.
		mCamera.autoFocus(autofocusCallback);
	}
}
	
private void set_viewSize(int key) {

	if (DisplayLayout == 1) {
	if (mJoint == false && mCutter == false && mCladding == false) {
		// A call does nothing while repeat is 2 or more. The first press sets 25, a longer first
		// delay. At 1 it is reset to a shorter gap, so held keys repeat faster.
		if (repeat >= 2) return;
		if (repeat <= 0) {
			repeat = 25;
			repeat_fast = 0;
		}
		if (repeat == 1)
			repeat = 3;		
		
		switch (key) {
			case 0:
				zeig_small_bmp(true, true);
				return;
			case 1:
				if (factor > 0.001) factor -= 0.01; 
				break;
			case 2:
				if (factor < 1) factor += 0.01; 
				break;
			case 3:
				y_offset -= 10;
				break;
			case 6:
				x_offset -= 10;
				break;
			case 7:
				float xPix = mBuf.mi_x * z_X * factor;
				float yPix = -mBuf.mi_y * z_Y * factor;
				// Centers the view on the current position. mi_x 1000, z_X 1 and factor 0.1 give
				// xPix 100 and x_offset -164.
				x_offset = -64 - (int) xPix;
				y_offset = -16 - (int) yPix;
				berechneTin(mBuf.mi_prog);
				float ty_t = (0 - ty[1]) * z_Y * factor;
				// Moves the view 150 toward the side where ty[1] lies.
				if (ty_t > 0) y_offset -= 150;
				if (ty_t < 0) y_offset += 150;
				break;
			case 8:
				x_offset += 10;
				break;
			case 10:
				y_offset += 10;
				break;
		}
		zeig_small_bmp(true, false);
	}
	if (mCladding) {
		// While the angle or circle is being set, keys are offset by 100, so the same buttons
		// reach cases 101 to 111.
		if (winkel_stellen == false && kreis_stellen == false) key = vh_test((byte) key);
		else key += 100;
		if (repeat >= 2) return;
		if (repeat <= 0) {
			repeat = 25;
			repeat_fast = 0;
		}
		if (repeat == 1)
			repeat = 5;		// langsamer und schneller
		switch (key) {
			case 0:
			case 100:
				zeig_cladding_bmp();
				if (changed) {
					tbar = true;
					transfer_neu();
				}
				return;
			case 1:
			case 101:
				// After 20 repeats the gap drops from 5 to 2.
				if (repeat_fast < 20) repeat_fast++;
				if (repeat_fast >= 20 && repeat == 5){
					repeat = 2;
				}
				
				mBuf.cPplus = mBuf.buffer[8192];
				// Bytes are signed, so adding 0x100 reads the entry as 0..255. For example, -56
				// becomes 200.
				if (mBuf.cPplus < 0) mBuf.cPplus += 0x100;
				if (mBuf.cPplus > 0) mBuf.cPplus -= 1;
				mBuf.buffer[8192] = (byte) mBuf.cPplus;
				zeig_cladding_bmp();
				break;
			case 102:
			case 2:
				if (repeat_fast < 20) repeat_fast++;
				if (repeat_fast >= 20 && repeat == 5){
					repeat = 2;
				}
				mBuf.cPplus = mBuf.buffer[8192];
				if (mBuf.cPplus < 0) mBuf.cPplus += 0x100;
				mBuf.cPl = mBuf.buffer[8193];
				if (mBuf.cPl < 0) mBuf.cPl += 0x100;
				// cPplus goes up to at most 200, and to at most cPl + 1, the same slot that case
				// 105 jumps to.
				if (mBuf.cPplus < 200 && mBuf.cPplus <= mBuf.cPl) mBuf.cPplus += 1;
				mBuf.buffer[8192] = (byte) mBuf.cPplus;
				zeig_cladding_bmp();
				break;
			case 3:
				// In this mode, key 3 is sent as 0x86 and key 10 as 0x88.
				key = 0x0086;
				repeat = 0;
				mBuf.sendT((byte) key);
				break;
			case 4:
			case 6:
			case 8:
			case 11:
				repeat = 0;
				mBuf.sendT((byte) key);
				break;
			case 103:
				if (repeat_fast < 20) repeat_fast++;
				if (repeat_fast >= 20 && repeat == 5){
					repeat = 2;
				}
				// The angle moves in steps of 0.5 within -45..45.
				if (winkel < 45) {
					winkel += 0.5;
					berechne_Winkel(winkel);
					zeig_cladding_bmp();
				}
				break;
			case 104:
				if (repeat_fast < 20) repeat_fast++;
				if (repeat_fast >= 20 && repeat == 5){
					repeat = 2;
				}
				// The circle moves in steps of 10 and stays at or below 20000.
				if (kreis < 20000) {
					kreis += 10;
					berechne_Kreis(kreis);
					zeig_cladding_bmp();
				}
				break;
			case 5:
				int Pp = mBuf.buffer[8192];
				if (Pp < 0) Pp += 0x100;
				int Pl = mBuf.buffer[8193];
				if (Pl < 0) Pl += 0x100;
				if (Pp >= Pl)
					onDialog_new_rd3();
				else
					onDialog_zero_rd3();
				break;
			case 111:
				if (repeat_fast < 20) repeat_fast++;
				if (repeat_fast >= 20 && repeat == 5){
					repeat = 2;
				}
				if (kreis > 100) {
					kreis -= 10;
					berechne_Kreis(kreis);
					zeig_cladding_bmp();
				}
				break;
			case 110:
				if (repeat_fast < 20) repeat_fast++;
				if (repeat_fast >= 20 && repeat == 5){
					repeat = 2;
				}
				if (winkel > -45) {
					winkel -= 0.5;
					berechne_Winkel(winkel);
					zeig_cladding_bmp();
				}
				break;
			case 106:
				if (factor < 1) {
					factor += 0.01;
					zeig_cladding_bmp();
				}
				break;
			case 105:
				mBuf.cPplus = mBuf.cPl + 1;
				mBuf.buffer[8192] = (byte) mBuf.cPplus;
				winkel_stellen = false;
				kreis_stellen = false;
				zeig_cladding_bmp();
				tbar = true;
				transfer_neu();
				break;
			case 109:
				if (factor > 0.001) {
					factor -= 0.01;
					zeig_cladding_bmp();
				}
				break;
			case 10:
				key = 0x0088;
				repeat = 0;
				mBuf.sendT((byte) key);
				break;
			case 7:
				mBuf.drive_to_pos(hol_cPunkt(mBuf.cPplus,0), mBuf.mi_y, hol_cPunkt(mBuf.cPplus,2), hol_cPunkt(mBuf.cPplus,3));
				repeat = 20;
				break;
			case 9:
				int xs = mBuf.mi_x;
				int cPunkt = cPunkt_suchen();
				int zs = mBuf.mi_z;
				int rs = mBuf.mi_r;
				// Inserts after the found point and shifts the rest up. The count grows by one,
				// and cPnull moves too if it was at or after the insert slot.
				if (cPunkt <= 250) {
					cPunkt_verschieben(cPunkt);
					cPunkt += 1;
					cPunkt_einfuegen(cPunkt, xs, zs, rs);
					mBuf.cPl++;
					mBuf.buffer[8193] = (byte)mBuf.cPl;
					if (cPunkt <= mBuf.cPnull) {
						mBuf.cPnull++;
						mBuf.buffer[8194] = (byte)mBuf.cPnull;
					}
				}
				else if (cPunkt == 254) {
					cPunkt = mBuf.cPplus;
					xs = hol_cPunkt(mBuf.cPplus, 0);
					cPunkt_einfuegen(cPunkt, xs, zs, rs);
				}
				mBuf.cPplus = mBuf.cPl + 1;
				mBuf.buffer[8192] = (byte)mBuf.cPplus;
				zeig_cladding_bmp();
				repeat = 20;
				break;
		}
	}
	if (mCutter) {
		key = vh_test((byte) key);
		if (repeat >= 2) return;
		if (repeat <= 0) {
			repeat = 25;
			repeat_fast = 0;
		}
		if (repeat == 1)
			repeat = 5;		// langsamer und schneller
		switch (key) {
			case 0:
				zeig_cutter_bmp();
				if (changed) {
					tbar = true;
					transfer_neu();
				}
				return;
			case 1:
				if (repeat_fast < 20) repeat_fast++;
				if (repeat_fast >= 20 && repeat == 5){
					repeat = 2;
				}
				
				mBuf.hol_Pplus();
				mBuf.move_320zu500();
				if (mBuf.Pplus > 0) mBuf.Pplus -= 1;
				mBuf.move_500zu320(true);
				mBuf.send_wbuf(mBuf.CAdr[10]);
				zeig_cutter_bmp();
				break;
			case 2:
				if (repeat_fast < 20) repeat_fast++;
				if (repeat_fast >= 20 && repeat == 5){
					repeat = 2;
				}
				mBuf.hol_Pplus();
				mBuf.move_320zu500();
				if (mBuf.Pplus < 1200 && mBuf.Pplus <= mBuf.Pl) mBuf.Pplus++;
				mBuf.move_500zu320(true);
				mBuf.send_wbuf(mBuf.CAdr[10]);
				zeig_cutter_bmp();
				break;
			case 3:
			case 4:
			case 6:
			case 8:
			case 10:
			case 11:
				repeat = 0;
				break;
			case 7:
				mBuf.drive_to_pos(hol_Punkt(mBuf.Pplus,0), hol_Punkt(mBuf.Pplus,1), hol_Punkt(mBuf.Pplus,2), hol_Punkt(mBuf.Pplus,3));
				repeat = 20;
				break;
			case 9:
				if (repeat_fast < 20) repeat_fast++;
				if (repeat_fast >= 20 && repeat == 5){
					repeat = 2;
				}
				mBuf.hol_Pplus();
				mBuf.move_320zu500();
				mBuf.set_PCoords();
				if (mBuf.Pl < mBuf.Pplus) {
					mBuf.Pl = mBuf.Pplus;
					mBuf.set_Pl();
					mBuf.move_320zu500();
					mBuf.move_4000zu530();
					mBuf.move_500zu8000();
				}
				mBuf.send_init_Cutter();
				zeig_cutter_bmp();
				break;
		}
		// Only the direction keys set repeat to 0, so only they are sent.
		if (repeat == 0) 
			mBuf.sendT((byte) key);
	}
	if (mJoint) {
		if (repeat >= 2) return;
		if (repeat <= 0) {
			repeat = 25;
			repeat_fast = 0;
		}
		if (repeat == 1)
			repeat = 5;		// langsamer und schneller
		switch (key) {
			case 0:
				zeig_joint_bmp(0);
				if (changed) {
					tbar = true;
					transfer_neu();
				}
				break;
			case 1:
				// Two-byte value at adr2 (low byte) and adr2 + 1 (high byte). Example: sType 1,
				// sSize 2 gives 0x9B00 + 32 + 4 + 6 = 0x9B2A.
				int adr2 = 0x9B00 + sType * 32 + sSize * 2 + 6;
				if (mBuf.buffer[adr2] != 0 || mBuf.buffer[adr2 + 1] != 0) {
					// Decrement with borrow. Low 0, high 2 becomes low 0xFF, high 1. The value
					// never goes below 0.
					if (mBuf.buffer[adr2] == 0) {
						mBuf.buffer[adr2 + 1]--;
						mBuf.buffer[adr2] = -1;
					}
					else mBuf.buffer[adr2]--;
				}
				// Keeps the first-press delay of 25; otherwise the key repeats after 3.
				if (repeat !=25) repeat = 3;
				zeig_joint_bmp(0);
				changed = true;
				break;
			case 2:
				adr2 = 0x9B00 + sType * 32 + sSize * 2 + 6;
				if (mBuf.buffer[adr2 + 1] <= 64) {
					// Increment with carry. Low -1 (0xFF) wraps to 0 and the high byte goes up.
					// Nothing changes once the high byte is above 64.
					if (mBuf.buffer[adr2] == -1) {
						mBuf.buffer[adr2 + 1]++;
						mBuf.buffer[adr2] = 0;
					}
					else mBuf.buffer[adr2]++;
				}
				if (repeat !=25) repeat = 3;
				zeig_joint_bmp(0);
				changed = true;
				break;
			case 3: //Mat Typ
				if (sType > 0) mBuf.buffer[39577]--;
				zeig_joint_bmp(0);
				changed = true;
				break;
			case 10: //Mat Typ
				if (sType < 29) mBuf.buffer[39577]++;
				zeig_joint_bmp(0);
				changed = true;
				break;
			case 4: //Mat Size
				if (mBuf.buffer[39578] > 0) mBuf.buffer[39578]--;
				zeig_joint_bmp(0);
				break;
			case 11: //Mat Size
				if (mBuf.buffer[39578] < 12) mBuf.buffer[39578]++;
				zeig_joint_bmp(0);
				break;
		}
	}
	}
}

private void setAreas() {
	 // set Rectangles
    Rect rect = new Rect(-100, -600, 900, -200);

	parameters = mCamera.getParameters();
	
	// Areas are set only when the camera supports both focus and metering areas.
	if (parameters.getMaxNumFocusAreas() > 0 && parameters.getMaxNumMeteringAreas() > 0) {
		
	    // create a new Array with the Rectangle
	    List<Camera.Area> areas = new ArrayList<Camera.Area>();
	    // 1000 is the highest weight an area can have.
	    areas.add(new Camera.Area(rect, 1000));

	    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_MACRO);

	    // set the Areas
	    parameters.setFocusAreas(areas);
	    parameters.setMeteringAreas(areas);
	    try {
        mCamera.setParameters(parameters);
	    }
    	catch(RuntimeException e)
    	{
    		Toast.makeText(getApplicationContext(), "No Camera Focus Areas ", Toast.LENGTH_LONG).show();			    		
    	}
	}
}
//==============================================================================================================================
    
    private void addListenerOnImageButton(){

     	// Each button owns one bit of pressedKey: button i sets bit i on ACTION_DOWN and clears it
     	// on ACTION_UP. Only bits 0..11 are used, and the 16-bit clear masks also drop any higher
     	// bits.
     	mKey[0] = (ImageButton) findViewById(R.id.imageButton1);
        mKey[0].setOnTouchListener(new View.OnTouchListener() {
        	@Override
           public boolean onTouch(View v, MotionEvent event) { 
        		// Only the first button resets TimerCount.
        		TimerCount=0;
        		if(event.getAction()==MotionEvent.ACTION_DOWN) {
        		   pressedKey |= 0x01; 
        		}  else if (event.getAction() == MotionEvent.ACTION_UP) {
        	       pressedKey &= 0xfffe;
        		}
        		// Returning false leaves the event to the button's own handling.
        		return false;
           }  
         });
        
        mKey[1] = (ImageButton) findViewById(R.id.imageButton2);
        mKey[1].setOnTouchListener(new View.OnTouchListener() {
      	   public boolean onTouch(View v, MotionEvent event) { 
      		   if(event.getAction() == MotionEvent.ACTION_DOWN) {
            	pressedKey |= 0x02;
             } else if (event.getAction() == MotionEvent.ACTION_UP) {
            	 pressedKey &= 0xfffd;
             }
              return false;
         }     
       });
        
        mKey[2] = (ImageButton) findViewById(R.id.imageButton3);
        mKey[2].setOnTouchListener(new View.OnTouchListener() {
        	public boolean onTouch(View v, MotionEvent event) { 
        		if(event.getAction() == MotionEvent.ACTION_DOWN) {
        			pressedKey |= 0x04;
        		} else if(event.getAction() == MotionEvent.ACTION_UP) {
        			pressedKey &= 0xfffb;
        		}
               return false;
      }      
    });
           
        mKey[3] = (ImageButton) findViewById(R.id.imageButton4);
        mKey[3].setOnTouchListener(new View.OnTouchListener() {
        	public boolean onTouch(View v, MotionEvent event) { 
        		if(event.getAction() == MotionEvent.ACTION_DOWN) {
        			pressedKey |= 0x08;
        	    } else if(event.getAction() == MotionEvent.ACTION_UP) {
            	    pressedKey &= 0xfff7;
        	    }
                return false;
           }     
        });
           
        mKey[4] = (ImageButton) findViewById(R.id.imageButton5);
        mKey[4].setOnTouchListener(new View.OnTouchListener() {
        	public boolean onTouch(View v, MotionEvent event) { 
        		if(event.getAction() == MotionEvent.ACTION_DOWN) {
        			pressedKey |= 0x10;
        		} else if(event.getAction() == MotionEvent.ACTION_UP) {
        		    pressedKey &= 0xffef;
        		   }
        		return false;
        		}    
        });
           
        mKey[5] = (ImageButton) findViewById(R.id.imageButton6);
        mKey[5].setOnTouchListener(new View.OnTouchListener() {
         	public boolean onTouch(View v, MotionEvent event) { 
         		if(event.getAction() == MotionEvent.ACTION_DOWN) {
         			pressedKey |= 0x20;
         		} else if(event.getAction() == MotionEvent.ACTION_UP) {
         		    pressedKey &= 0xffdf;
         		   }
         		return false;
         	}     
         });
        
        mKey[6] = (ImageButton) findViewById(R.id.imageButton7);
        mKey[6].setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) { 
            	if(event.getAction() == MotionEvent.ACTION_DOWN) {
            	   pressedKey |= 0x40;
            	} else if(event.getAction() == MotionEvent.ACTION_UP) {
            	   pressedKey &= 0xffbf;
            	}
            	return false;
            }     
        });
           
        mKey[7] = (ImageButton) findViewById(R.id.imageButton8);
        mKey[7].setOnTouchListener(new View.OnTouchListener() {
        	 public boolean onTouch(View v, MotionEvent event) { 
        	    if(event.getAction() == MotionEvent.ACTION_DOWN) {
        		   pressedKey |= 0x80;
        	    } else if(event.getAction() == MotionEvent.ACTION_UP) {
        	        pressedKey &= 0xff7f;
        	       }
        		return false;
        	 }     
        });
           
        mKey[8] = (ImageButton) findViewById(R.id.imageButton9); 
        mKey[8].setOnTouchListener(new View.OnTouchListener() {
          	public boolean onTouch(View v, MotionEvent event) { 
          	   if(event.getAction() == MotionEvent.ACTION_DOWN) {
          		  pressedKey |= 0x0100;
          	   } else 	if(event.getAction() == MotionEvent.ACTION_UP) {
          		  // Shift key. In layout 0, a release within 500 ms of the last recorded release
          		  // leaves bit 8 set, which latches shift. Any other release clears it and
          		  // restarts the 500 ms window.
          		  long thisTime=System.currentTimeMillis();
        		  if((thisTime-shiftTime) < 500) {
        			 if(DisplayLayout==0) pressedKey |= 0x0100;
        			 else  {
        				pressedKey &= 0xfeff;
        				shiftTime = thisTime;
        			 }
        		  } else {// Key Abfrage wird mit Flexibler Shift angewendet
        			pressedKey &= 0xfeff;
        			shiftTime = thisTime;
        		  }
          	   }
          	   return false;
          	}     
        });
           
        mKey[9] = (ImageButton) findViewById(R.id.imageButton10);
        mKey[9].setOnTouchListener(new View.OnTouchListener() {
           	public boolean onTouch(View v, MotionEvent event) { 
           		if(event.getAction() == MotionEvent.ACTION_DOWN) {
                   pressedKey |= 0x200;
                } else if(event.getAction() == MotionEvent.ACTION_UP) {
                    pressedKey &= 0xfdff;
               }
           		return false;
           }    
        });
           
        mKey[10] = (ImageButton) findViewById(R.id.imageButton11);
        mKey[10].setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) { 
            	if(event.getAction() == MotionEvent.ACTION_DOWN) {
                   pressedKey |= 0x400;
            	}  else if(event.getAction() == MotionEvent.ACTION_UP) {
            	   pressedKey &= 0xfbff;
            	}
                return false;
            }    
        });
           
        mKey[11] = (ImageButton) findViewById(R.id.imageButton12);
        mKey[11].setOnTouchListener(new View.OnTouchListener() {
           	public boolean onTouch(View v, MotionEvent event) { 
           		if(event.getAction() == MotionEvent.ACTION_DOWN) {
                   pressedKey |= 0x0800;
            	} else 	if(event.getAction() == MotionEvent.ACTION_UP) {
                   pressedKey &= 0xf7ff;
               }
           		return false;
           	}    
        });
     }
	
//==============================================================================================================================

	public void onBackPressed() {
	    // Clear all held keys first and abort a running Bluetooth transfer. Then go back one
	    // level: laser view, then Wifi or IR, then layout 0, and only from layout 0 the exit
	    // dialog.
	    pressedKey=0;
	    toffen = true;
        if(mBuf.aBlue) mBuf.abbruch = true;
		if(showLaser) { showLaser = false; setDisplay(); 
		} else { 
	 	if(DisplayLayout != 0 ) {
			 if(showWifi)  WifiStop(); else if (showIR) IRStop();
	 		 else {
	 			if(waage)  waage= false;
	 			if(DisplayLayout == 3) mBuf.StopDecoderTest();
	 			DisplayLayout = 0; blend_small=true; 
	 			mBuf.zeigen = true;
	 			test_HandNull(0);
	 		 }
	 	} else createExitDialog();
			} 	
	}
	
	public void onStart() {
		super.onStart();
		
		if (mBluetoothAdapter == null || mBluetoothAdapter.isEnabled()) { 
		// The service is only created when an adapter exists and is enabled. Without one, mBuf may
		// stay null, so the buffer is loaded only if it exists.
		if (mBluetoothAdapter != null && mService == null) mService = new welmeTraService(this, mHandler);
		    if (mService != null) mBuf = mService;
		}   
		if(mBuf != null) load_buffer();
			
		 Prefs_get();
		 TimerCount = 0;
		 // The isHeld check keeps the lock from being acquired twice, since onDestroy releases it
		 // only once.
		 if (!wakeLock.isHeld()) wakeLock.acquire(); 
	 }
	
	public void onAccuracyChanged(Sensor sensor, int accuracy) { 
		
	}
	public void onSensorChanged(SensorEvent event) {
		if(waage) {
			int anzx,anzy,dX,dY;
			int neuX,neuY;
			boolean zzeig = false;
		// Each axis is averaged half and half with its previous value, so a step from 0 to 2 shows
		// up as 1, then 1.5, 1.75.
		vaccX =( vaccX + event.values[0])/2;
		vaccY =( vaccY + event.values[1])/2;
		vaccZ =( vaccZ + event.values[2])/2;
		
		// Shift the history one slot towards the end, newest at index 0. It runs from the top down
		// so no value is overwritten before it is copied; d+1 reaches at most 19, the last index
		// of the 20-element arrays.
		for(int d=18;d>=0;d--) {
			accLX[d+1] = accLX[d];
			accLY[d+1] = accLY[d];
		}
		// The history stores the averaged value before the AccelerometerX/Y offset is added below.
		accLX[0] = vaccX;
		accLY[0] = vaccY;
		
		vaccX += AccelerometerX/300.0;// Sensibilitaet
		vaccY += AccelerometerY/300.0;// Sensibilitaet
		
		accX = vaccX - laccX;// UeberschwingX
		accX= Math.abs(accX);
	    laccX=vaccX;
		accY = vaccY - laccY;// UeberschwingY
		accY= Math.abs(accY);
	    laccY=vaccY;
	    accZ = vaccZ - laccZ;// UeberschwingZ
		accZ= Math.abs(accZ);
		laccZ=vaccZ;

		// Scaled target from the newest sample only: accLX[0] = 1.0 with AccelerometerX = 0 gives
		// 900. It only sets the window length; the value shown comes from the window average
		// further down.
		neuX = (int)((accLX[0] + AccelerometerX/300.0) * 900);
		neuY = (int)((accLY[0] + AccelerometerY/300.0) * 900);

		int dddX = Math.abs(neuX-zaccX);
		int dddY = Math.abs(neuY-zaccY);
		// Window length shrinks as the display lags further behind: a gap of 350 gives 10 - 3 = 7
		// samples, a gap of 900 or more gives 1. So large movements react fast and small ones are
		// smoothed.
		anzahlX = dddX / 100;
		anzahlY = dddY / 100;
		anzahlX = 10 - anzahlX;
		anzahlY = 10 - anzahlY;
		
		if(anzahlX>10) anzahlX=10;
		if(anzahlY>10) anzahlY=10;
		// The lower bound keeps the divisor at least 1 and the averaging loops within indices
		// 0..9.
		if(anzahlX<1) anzahlX=1;
		if(anzahlY<1) anzahlY=1;
		
		
		accXMax= 0;
		accYMax= 0;
		for(anzx=0;anzx<anzahlX;anzx++) accXMax +=accLX[anzx];
	    accXMax /=anzahlX;
	    for(anzy=0;anzy<anzahlY;anzy++)	accYMax +=accLY[anzy];
	    accYMax /=anzahlY;

	    neuX = (int)((accXMax + AccelerometerX/300.0) * 900);
		neuY =((int)((accYMax + AccelerometerY/300.0) * 900));
		// zaccX moves a third of the remaining gap per event, at least 1 unit. From 0 towards 300
		// it steps to 100, then 167, and so on.
		dX = Math.abs(neuX-zaccX)/3;
		dY = Math.abs(neuY-zaccY)/3;
		if(dX < 1)dX=1;
		if(dY < 1)dY=1;
		
		
		if(neuX>zaccX) {
			zaccX += dX;
			// Clamp so the step never passes the target; the opposite branch then cannot fire in
			// the same event.
			if(zaccX >neuX) zaccX=neuX;
			zzeig = true;
		}
		
		if(neuX<zaccX) {
			zaccX -= dX;
			if(zaccX <neuX) zaccX=neuX;
			zzeig = true;
		}
		
		if(neuY>zaccY) {
			zaccY += dY;
			if(zaccY >neuY) zaccY=neuY;
			zzeig = true;
		}
		if(neuY<zaccY) {
			zaccY -= dY;
			if(zaccY <neuY) zaccY=neuY;
			zzeig = true;
		}
		  // Redraw only when a displayed value actually moved.
		  if(zzeig) zeigAlles(true);
		} else {
		 // While waage is off, raw readings are kept so averaging starts from the current position
		 // when it is switched on.
		 vaccX = event.values[0];
		 vaccY = event.values[1];
		}
     }
	 		
	public synchronized void onResume() {
		super.onResume();
		
		 TimerCount = 0;
		 if (!wakeLock.isHeld()) wakeLock.acquire();

	     if (mBluetoothAdapter != null) {
		 // Start the Bluetooth services
	     if (mService != null) { if(mService.getState() == 0) mService.start(); }
	     }    
		
		if (showWifi) Wifi();
		
		// showLaser_alt restores the laser view once after a resume and is consumed here.
		showLaser=false;
		if(showLaser_alt) {showLaser_alt = false; showLaser = true;  }
		setDisplay();
		menuRefresh();
	}
	


	public synchronized void onPause() {
        // Clear held keys, because an ACTION_UP can be missed while paused.
        pressedKey = 0; toffen = true;
		super.onPause();
		Preview.destroyDrawingCache();
		Preview.removeAllViews();
		releaseCamera();
		if(waage) waage=false;
	}
	
	public void onStop() {
		super.onStop();
		// onStart loads the buffer again, so what it holds now is kept first
		save_buffer();
	}
	
	@SuppressLint("Wakelock")
	public void onDestroy() {
		super.onDestroy();
		// The buffer is saved before the connection and service are shut down.
		save_buffer();
		Preview.destroyDrawingCache();
		Preview.removeAllViews();
		releaseCamera();
		if (mBuf.openCon) {
          	// send00 goes out while openCon is still true, before the service is stopped.
          	mBuf.send00();
			mBuf.openCon = false;
		}
		if(t != null) { t.cancel(); t=null;}
	    if (mService != null) mService.stop();
			
	    sensorManager.unregisterListener(this);
		
        if (wakeLock.isHeld()) wakeLock.release();
        
        
        activityManager.killBackgroundProcesses("com.welmeTra");

		finish();
	}
	
	public void onSleep() {
		// Sleep is sent only over an open connection; teardown runs either way.
		if (mBuf.openCon) mBuf.SendSleep();
		onDestroy();
	}
	
	private final void setStatus(int resId){
		getActionBar().setDisplayShowTitleEnabled(false); 
	};

	private final void setStatus(CharSequence subTitle){
		getActionBar().setDisplayShowTitleEnabled(false);
	};
	
	// Schriftgroesse des Systems nicht uebernehmen: die Anzeige ist in festen Pixeln gezeichnet
	public void adjustFontScale() {
		Configuration configuration = getResources().getConfiguration();
		if (configuration.fontScale != 1.0f) {
			configuration.fontScale = 1.0f;
			DisplayMetrics metrics = getResources().getDisplayMetrics();
			metrics.scaledDensity = configuration.fontScale * metrics.density;
			getResources().updateConfiguration(configuration, metrics);
		}
	}

	// Puffer laden, dann die Einstellungen der App aus der Seite 0xE000 und die Anzeigefaktoren
	public void load_buffer_to_factor() {
		load_buffer();
		mStep = mBuf.buffer[57350];
		if (mStep != 0) mStep = 1;
		pad = mBuf.buffer[57351];
		if (pad < 0 || pad > 30) pad = 0;
		setKeyPadding();
		// sFaktor: mm je Schritt (vgl. RD200 yFaktor 0.098); factor: Pixel je Schritt der
		// Programmansicht (die Tasten aendern ihn in 0.01-Schritten)
		sFaktor = 0.1f;
		yFaktor = sFaktor;
		factor = 0.1f;
		x_offset = 0;
		y_offset = 0;
		hol_Schienen();
	}

	public void Prefs_get() {
		AccelerometerX = settings.getInt("AccelerometerX", 0);
		AccelerometerY = settings.getInt("AccelerometerY", 0);
		// WiFi-Kamera (MJPEG ueber HTTP): ohne Eintrag kein Host (die Ansicht meldet den Fehler),
		// Port 80, Pfad "/"
		host = settings.getString("wifi_host", null);
		port = settings.getInt("wifi_port", 80);
		wifi_out = ("GET " + settings.getString("wifi_path", "/") + " HTTP/1.1\r\nHost: " + host + "\r\n\r\n").getBytes();
	}

	public void Prefs_set() {
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("AccelerometerX", AccelerometerX);
		editor.putInt("AccelerometerY", AccelerometerY);
		editor.commit();
	}

	// Menue neu aufbauen: camera_menu waehrend showLaser, sonst option_menu
	public void menuRefresh() {
		invalidateOptionsMenu();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (showLaser) getMenuInflater().inflate(R.menu.camera_menu, menu);
		else getMenuInflater().inflate(R.menu.option_menu, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem item = menu.findItem(R.id.secure_connect_scan);
		if (item != null) item.setTitle(mBuf.openCon ? R.string.secure_disconnect : R.string.secure_connect);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent e_intent;
		switch (item.getItemId()) {
		case R.id.ic_file:
			startActivityForResult(new Intent(this, ExplorerActivity.class), REQUEST_EXPLORER);
			return true;
		case R.id.ic_menu:
			e_intent = new Intent(this, DialogTransferActivity.class);
			e_intent.putExtra("Mode", 0);
			if (DisplayLayout == 1) {
				if (mJoint) e_intent.putExtra("Mode", 1);
				if (mCutter) e_intent.putExtra("Mode", 2);
				if (mCladding) e_intent.putExtra("Mode", 3);
			}
			mBuf.activeBlue();
			startActivityForResult(e_intent, REQUEST_MENU_TRANSFER);
			return true;
		case R.id.ic_camera_photo:
		case R.id.ic_camera_video: {
			boolean foto = item.getItemId() == R.id.ic_camera_photo;
			File file = getOutputMediaFile(foto ? MEDIA_TYPE_IMAGE : MEDIA_TYPE_VIDEO);
			if (file == null) return true;
			fileUri = Uri.fromFile(file);
			e_intent = new Intent(foto ? MediaStore.ACTION_IMAGE_CAPTURE : MediaStore.ACTION_VIDEO_CAPTURE);
			e_intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
			startActivityForResult(e_intent, foto ? CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE : CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE);
			return true;
		}
		case R.id.laser_triangulation:
			Laser_Triangulation();
			return true;
		case R.id.wifi:
			Wifi();
			return true;
		case R.id.ir:
			if (mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled())
				startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT_IR);
			else IR();
			return true;
		case R.id.secure_connect_scan:
			if (mBluetoothAdapter == null) {
				Toast.makeText(this, getString(R.string.no_bluetooth), Toast.LENGTH_LONG).show();
			} else if (mService == null || !mBluetoothAdapter.isEnabled()) {
				startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
			} else if (mBuf.openCon) {
				mService.stop();
				mService.start();
			} else {
				startActivityForResult(new Intent(this, DeviceListActivity.class), REQUEST_CONNECT_DEVICE_SECURE);
			}
			return true;
		case R.id.create_server_socket:
			if (mBluetoothAdapter == null) {
				Toast.makeText(this, getString(R.string.no_bluetooth), Toast.LENGTH_LONG).show();
				return true;
			}
			discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
			discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300);
			startActivityForResult(discoverableIntent, REQUEST_DISCOVERABLE);
			return true;
		case R.id.self_test:
			createTestDialog();
			return true;
		case R.id.decoder_test:
			DisplayLayout = 3;
			zeigAlles(true);
			test_HandNull(0);
			return true;
		case R.id.about:
			e_intent = new Intent(this, HelpActivity.class);
			e_intent.putExtra("Mode", 0);
			if (DisplayLayout == 1) {
				if (mJoint) e_intent.putExtra("Mode", 1);
				if (mCutter) e_intent.putExtra("Mode", 2);
				if (mCladding) e_intent.putExtra("Mode", 3);
			}
			mBuf.activeBlue();
			startActivityForResult(e_intent, REQUEST_MENU_HELP);
			return true;
		case R.id.ic_exit:
			createExitDialog();
			return true;
		case R.id.save_frame:
			SaveFrame = true;
			return true;
		case R.id.camera_off:
			onBackPressed();
			return true;
		case R.id.camera_explore: {
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("lastPath", Environment.getExternalStorageDirectory().getPath() + "/welmeTra/Camera");
			editor.commit();
			startActivityForResult(new Intent(this, ExplorerActivity.class), REQUEST_EXPLORER);
			return true;
		}
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	// Start der Lok-Animation, sobald der Service eine Uebertragung beginnt (progress < 101)
	public void doProgress() {
		showProgress = true;
		cancelProgress = false;
		iProgress = 0;
		zProgress = 0;
		setDisplay();
	}

	// einmal je Verbindung: vtime = 0 beendet den Aufruf aus dem Timer; Seriennummer und Zustand
	// holen, Handregelung wieder senden
	public void verbunden() {
		mBuf.vtime = 0;
		mBuf.hol_snr();
		set_mHand(mHand);
		mBuf.zeigen = true;
	}

	public void connectDevice(Intent data, boolean secure) {
		String address = data.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
		BluetoothDevice btDevice = mBluetoothAdapter.getRemoteDevice(address);
		mService.connect(btDevice, secure);
	}

	// Uebertragungen: laden = true holt vom Geraet (Animation rlok), false sendet (lok)
	public void hol_20() {
		if (!mBuf.openCon) return;
		laden = true;
		tbar = true;
		zeig_mbar(true);
		mBuf.hol_20();
	}

	public void send_20() {
		if (!mBuf.openCon) return;
		laden = false;
		tbar = true;
		zeig_mbar(true);
		mBuf.send_20();
	}

	public void send_aktuell() {
		if (!mBuf.openCon) return;
		laden = false;
		mBuf.send_aktuell();
	}

	public void send_ram() {
		if (!mBuf.openCon) return;
		laden = false;
		tbar = true;
		zeig_mbar(true);
		mBuf.send_ram();
	}

	// Kamera fuer die Laser-Triangulation; eine offene wird weiter benutzt, null wenn keine da ist
	public Camera getCameraInstance() {
		if (mCamera != null) return mCamera;
		Camera cam = null;
		try {
			cam = Camera.open();
			parameters = cam.getParameters();
			Camera.Size s = parameters.getPreviewSize();
			PreviewFormat = parameters.getPreviewFormat();	// NV21, so liest decodeYUV
			FrameWidth = s.width;
			FrameHeight = s.height;
			frameSize = FrameWidth * FrameHeight;
			// ganzes Bild, volle Helligkeit
			Bstart = 0;
			Bend = FrameWidth;
			Zstart = 0;
			Zend = FrameWidth;
			Bwidth = Bend - Bstart;
			Bheight = FrameHeight;
			rgb_size = Bwidth * Bheight;
			berechneStart = 0;
			berechneEnd = Bwidth;
			calcWidth = Bwidth;
			calcHeight = Bheight;
			// in bmp_l ab (8,68) unter bm_displayl, hoechstens 484x400
			outWidth = 484;
			outHeight = 484 * Bheight / Bwidth;
			if (outHeight > 400) {
				outHeight = 400;
				outWidth = 400 * Bwidth / Bheight;
			}
			Frect = new Rect(Bstart, 0, Bend, FrameHeight);
			Laser_OK = new boolean[Bheight];
			delta_pos = new int[Bheight];
			gut_pos = new int[Bheight];
			max = new int[Bheight][3];
			min = new int[Bheight][3];
			maxrot = new int[Bheight][Rotwerte];
			maxpos = new int[Bheight][Rotwerte];
			LaserPixel = new int[1000][Bheight];
		} catch (Exception e) {
			Log.d(TAG, "Camera: " + e.getMessage());
		}
		return cam;
	}

	// PC-Verbindung (Bluetooth-Server): eine Verbindung auf SERVER_UUID annehmen. Der PC sendet
	// 4 Bytes Laenge (big-endian), dann so viele Bytes; sie werden der Anfang von mBuf.buffer.
	public void AcceptServerThread() {
		if (server_active) return;
		server_active = true;
		new Thread(new Runnable() {
			public void run() {
				server_toast(R.string.server_start);
				try {
					mServerAdapter = BluetoothAdapter.getDefaultAdapter();
					mServerSocket = mServerAdapter.listenUsingRfcommWithServiceRecord("welmeTra", SERVER_UUID);
					server_toast(R.string.server_created);
					socket = mServerSocket.accept(300000);	// so lange wie die Sichtbarkeit (300 s)
					mServerSocket.close();
					server_toast(R.string.server_connected);
					pcInStream = new DataInputStream(socket.getInputStream());
					pc_binlen = pcInStream.readInt();
					if (pc_binlen < 0 || pc_binlen > mBuf.buffer.length) throw new IOException("length " + pc_binlen);
					pc_bin = new byte[pc_binlen];
					pcInStream.readFully(pc_bin);
					System.arraycopy(pc_bin, 0, mBuf.buffer, 0, pc_binlen);
					mBuf.zeigen = true;
				} catch (Exception e) {
					pc_error = e.getMessage();
				}
				try {
					if (socket != null) socket.close();
					if (mServerSocket != null) mServerSocket.close();
				} catch (IOException e) {
				}
				server_active = false;
				server_toast(R.string.server_shut);
			}
		}).start();
	}

	private void server_toast(final int resId) {
		runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(getApplicationContext(), getString(resId), Toast.LENGTH_SHORT).show();
			}
		});
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any returning activity aborts a running Bluetooth transfer, whatever the request code.
		if(mBuf.aBlue) mBuf.abbruch = true;
		switch (requestCode) {
		case REQUEST_CONNECT_DEVICE_SECURE:
			if (mService != null && resultCode == Activity.RESULT_OK) {
				tbar = true;
				mBuf.mbar = true;
				zbar = true;
				connectDevice(data, true);
			}
			break;
		case REQUEST_ENABLE_BT:
			if (resultCode == Activity.RESULT_OK) {
				// The buffer is saved and reloaded around creating the new service so its contents
				// carry over.
				if(mBuf != null) save_buffer();
				mService = new welmeTraService(this, mHandler);
				if (mService != null) mBuf = mService;
				else mBuf = new welmeTraService(this, null);
				if(mBuf != null) load_buffer();
				break;
			}
			Toast.makeText(this, R.string.bt_not_enabled_leaving, Toast.LENGTH_SHORT).show();
			break;
		case CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE:
			if (resultCode == Activity.RESULT_OK) Toast.makeText(getApplicationContext(), getString(R.string.file_saved), Toast.LENGTH_LONG).show();
			break;
		case CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE:
			if (resultCode == Activity.RESULT_OK) Toast.makeText(getApplicationContext(), getString(R.string.file_saved), Toast.LENGTH_LONG).show();
			break;
		case REQUEST_MENU_TRANSFER:
			// A result code of 1..8 is a menu choice, and anything below 1 counts as no data.
			if (resultCode >= 1) {
				tbar = false;
				switch (resultCode) {
				case 1: {
					Intent e_intent = new Intent(this, ExplorerActivity.class);
					startActivityForResult(e_intent, REQUEST_EXPLORER);
					break;
				}
				case 2:
					tbar = true;
					zeig_mbar(true);
					save();
					break;
				case 3:
					laden = true;
					if (DisplayLayout == 1) {
						if (!mJoint && !mCutter && !mCladding) mBuf.get_aktuell_buf();
						if (mJoint) mBuf.hol_Joint();
						if (mCutter) mBuf.hol_Cutter();
						if (mCladding) mBuf.hol_Cladding();
						break;
					}
					mBuf.get_aktuell_buf();
					break;
				case 4:
					if (DisplayLayout == 1) {
						if (!mJoint && !mCutter && !mCladding) {
							tbar = true;
							zeig_mbar(true);
							send_aktuell();
							break;
						}
						transfer_neu();
						break;
					}
					tbar = true;
					zeig_mbar(true);
					send_aktuell();
					break;
				case 5:
					hol_20();
					break;
				case 6:
					send_20();
					break;
				case 7:
					send_ram();
					break;
				case 8:
					tbar = true;
					zeig_mbar(true);
					if (showWifi) {
						saveWifi = true;
						break;
					}
					saveQM();
					break;
				default:
					break;
				}
				// Choices 3..6 need a connected unit. The choice still ran, and the warning comes
				// afterwards.
				if (!mBuf.openCon && resultCode >= 3 && resultCode <= 6) {
					Toast.makeText(this, getString(R.string.no_unit), Toast.LENGTH_LONG).show();
				}
				break;
			}
			Toast.makeText(this, getString(R.string.no_data), Toast.LENGTH_LONG).show();
			break;
		case REQUEST_DISCOVERABLE:
			if (resultCode != Activity.RESULT_CANCELED) {
				mBuf.Sleep(1000);
				AcceptServerThread();
			}
			break;
		case REQUEST_ENABLE_BT_IR:
			if (resultCode != Activity.RESULT_CANCELED) {
				mBuf.Sleep(10);
				IR();
			}
			break;
		case REQUEST_EXPLORER:
			if (resultCode == 1) load();
			break;
		case REQUEST_MENU_HELP:
			// Help pages are zero-based, so result code 1 opens page 0.
			if (resultCode >= 1) show_Help(resultCode - 1);
			break;
		default:
			break;
		}
		// The small preview is redrawn after every result, whatever the request code.
		zeig_small_bmp(true, true);
	}

public void transfer_neu() {
	// Sends only when mi_gakt is 0. changed is cleared either way.
	if(mBuf.mi_gakt==0) {
	laden = false;
	if(mJoint) { mBuf.send_Joint(); jpP = 0;
		// Joint starts with a fresh 660x500 bitmap and jpP at 0.
		bmp_J = Bitmap.createBitmap(660, 500, Bitmap.Config.ARGB_8888);
		jpC = new Canvas(bmp_J);
		}  
	if(mCutter) mBuf.send_Cutter();
	if(mCladding) mBuf.send_Cladding();
	}
	changed = false;
}

public void load() {
 get_lastPath();
 load_selectedFile(selectedFile);
 }

public void load_selectedFile(String sFile) {
	   // Reset the error first so the checks below reflect this load only.
	   mBuf.error = "ok";
	   File sF = new File(sFile);
	   if(sF != null) Toast.makeText(getApplicationContext(), "File: "+ sFile, Toast.LENGTH_LONG).show(); 
	   if((sF != null) && sFile.endsWith(".rdo")) { 
		   load_rdo(sF);
			if(mBuf.error == "fnf") {
				 Toast.makeText(this, getString(R.string.sc_not_found), Toast.LENGTH_LONG).show(); 
	   			 selftest = false; selftest_running=false; selftest_zeigen=false;
	   			 return;
			} 
			
		  // Only .rdo files refresh program, Pplus and hand state here; the other extensions rely
		  // on their own loaders.
		  mBuf.get_mi_prog();
		  mBuf.Pplus = 0;
		  mBuf.set_Pplus();
		  mBuf.set_aktuell_buf();
		  if(!showWifi && !showIR) {
		    set_mHand(true);
		    test_HandNull(0);
		  }
		 zeig_small_bmp(true, true);
	    }

	   if((sF != null) && sFile.endsWith(".rdj")) load_rdj(sF);
	   if((sF != null) && sFile.endsWith(".rdc")) load_rdc(sF);
	   if((sF != null) && sFile.endsWith(".rd3")) load_rd3(sF);
	   if((sF != null) && sFile.endsWith(".mon")) load_mon(sF);
	   
	   if(mBuf.error != "ok") Toast.makeText(getApplicationContext(), "Load ERROR", Toast.LENGTH_LONG).show();
	   // setMode runs even after a load error or an unknown extension.
	   setMode();
}
	
public void setMode() {
		// Byte 119 carries the mode in bits 1 and 2. Joint sets 4, Cladding 2 and Cutter 6. Flags
		// are ORed, so Joint and Cladding together also give 6.
		byte mw = mBuf.buffer[119];
	    mw &= 0xf9;     //Joint  1111 1001  Bit1 Bit2  Mode am Buffer nutzen
		if(mJoint) mw |= 4;
		if(mCutter) mw |= 6;
		if(mCladding) mw |= 2;
	    mBuf.buffer[119] = mw;
	    
		if(mJoint) {
			mBuf.buffer[39582] = 20;
			mBuf.get_mi_prog();
			mBuf.Pplus = 0;
			mBuf.set_Pplus();
		}
		if(mCutter) {    //Cutter = 6  ( Cladding= 2 )
			 int n,m;
			 n=0;
			 while(n<252){
				 // Cutter copies 252 bytes from buffer[16384..16635] to buffer[32816..33067].
				 m = n+16384;
				 mBuf.buffer[32816+n] = mBuf.buffer[m];  // Source und Destination immer buffer !!!!
				 n++;
			 }
			mBuf.buffer[39582] = 0;
			mBuf.get_mi_prog();
			if(mHand) set_mHand(false);
			mBuf.Pplus = 0;
			mBuf.set_Pplus();
		}
		// The mode byte is sent before send_MODE.
		mBuf.send_wbuf(119);// Mode  bits 1-2
		mBuf.send_MODE();
		test_HandNull(0);
		zeig_small_bmp(true, true);
		mBuf.zeigen = true;
	}

	/* &&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&& Dateien &&&&&&&&&&&&&&&&&&&&&&&&&&&&&& */

	// Dateiformate .rdo .rdj .rdc .rd3: Bytes aus mBuf.buffer ohne Kopf, die Bereiche {von, bis}
	// (bis exklusiv) hintereinander. Geschrieben von save()/save_buffer(), gelesen von den load_*.
	// .rdo  ganzer Puffer 0..65535 (auch CacheDir/Default.rdo und CacheDir/SelfCheck.rdo);
	//       eine kuerzere Datei fuellt den Puffer nur ab 0, der Rest bleibt.
	static final int[] BEREICH_RDO = {0, 65536};
	// .rdj  Joint: Programm 20 (7280..7579), 39576..39582 (RD, sType, sSize, .., Programm-Nr.),
	//       30 Profile zu 32 Bytes 39680..40639
	static final int[] BEREICH_RDJ = {7280, 7580, 39576, 39583, 39680, 40640};
	// .rdc  Cutter: Programm 0 (1280..1579, Kopf mit Pl), Punkte 0..1200 zu 12 Bytes ab 0x4000 (16384..30795)
	static final int[] BEREICH_RDC = {1280, 1580, 16384, 30796};
	// .rd3  Cladding: 8192..11203 (8192 cPplus, 8193 cPl, 8194 cPnull, Kreis, 250 Punkte zu 12 Bytes)
	static final int[] BEREICH_RD3 = {8192, 11204};
	// .mon  Text, Protokoll von Selbsttest (welmeTra/Self-Test) und QM (welmeTra/QM), Zeilen:
	//       selftest_Name / st_run / je Lauf p = 0..st_run-1: "lauf[p] vbat[p]"
	//       lauf[0] = Sekunden des 1. Laufs, lauf[p] = Abweichung von Lauf p zum 1. Lauf in Sekunden,
	//       vbat[p] = Akku in % am Ende des Laufs. Geschrieben von save_mon(), gelesen von load_mon().

	// Bereiche b der Reihe nach aus der Datei in den Puffer. mBuf.error: "ok", "fnf" (fehlt), "ioe"
	private void lies_Datei(File f, int[] b) {
		try {
			InputStream in = new FileInputStream(f);
			int n = 0;
			for (int i = 0; i < b.length; i += 2) {
				int a = b[i];
				while (a < b[i + 1] && (n = in.read(mBuf.buffer, a, b[i + 1] - a)) > 0) a += n;
			}
			in.close();
			mBuf.error = "ok";
		} catch (FileNotFoundException e) {
			mBuf.error = "fnf";
		} catch (IOException e) {
			mBuf.error = "ioe";
		}
	}

	// Bereiche b in die Datei, vorher den Arbeitsbereich ins Programm (wie vor dem Senden)
	private boolean schreib_Datei(File f, int[] b) {
		mBuf.hol_Pplus();
		mBuf.move_320zu500();
		try {
			OutputStream out = new BufferedOutputStream(new FileOutputStream(f));
			for (int i = 0; i < b.length; i += 2) out.write(mBuf.buffer, b[i], b[i + 1] - b[i]);
			out.close();
		} catch (IOException e) {
			return false;
		}
		return true;
	}

	// Puffer beim Start aus CacheDir/Default.rdo (Format .rdo); fehlt die Datei, bleibt er wie er ist
	public void load_buffer() {
		load_rdo(new File(CacheDir + "/Default.rdo"));
		mBuf.get_mi_prog();
		mBuf.hol_Pplus();
		mBuf.zeigen = true;
	}

	// Puffer sichern nach CacheDir/Default.rdo, Fehler werden uebergangen
	public void save_buffer() {
		schreib_Datei(new File(CacheDir + "/Default.rdo"), BEREICH_RDO);
	}

	// Pfad und Datei, die der Explorer in den Einstellungen hinterlassen hat
	public void get_lastPath() {
		lastPath = settings.getString("lastPath", Environment.getExternalStorageDirectory().getPath() + "/welmeTra");
		selectedFile = settings.getString("selectedFile", "");
	}

	public void load_rdo(File sF) {
		lies_Datei(sF, BEREICH_RDO);
		if (mBuf.error != "ok") return;
		// Modus aus Bits 1-2 von buffer[119] wie in zeig_Mode: 1 Cladding, 2 Joint, 3 Cutter
		byte wb = (byte) ((mBuf.buffer[119] >> 1) & 3);
		mCladding = (wb == 1);
		mJoint = (wb == 2);
		mCutter = (wb == 3);
		mBuf.cPplus = mBuf.buffer[8192] & 0xFF;
		mBuf.cPl = mBuf.buffer[8193] & 0xFF;
		mBuf.cPnull = mBuf.buffer[8194] & 0xFF;
		hol_Schienen();
	}

	public void load_rdj(File sF) {
		lies_Datei(sF, BEREICH_RDJ);
		if (mBuf.error != "ok") return;
		mJoint = true; mCutter = false; mCladding = false;
		mBuf.buffer[39582] = 20;
		mBuf.get_mi_prog();
		mBuf.set_aktuell_buf();
		hol_Schienen();
	}

	public void load_rdc(File sF) {
		lies_Datei(sF, BEREICH_RDC);
		if (mBuf.error != "ok") return;
		mCutter = true; mJoint = false; mCladding = false;
		mBuf.buffer[39582] = 0;
		mBuf.get_mi_prog();
		mBuf.set_aktuell_buf();
	}

	public void load_rd3(File sF) {
		lies_Datei(sF, BEREICH_RD3);
		if (mBuf.error != "ok") return;
		mCladding = true; mJoint = false; mCutter = false;
		mBuf.cPplus = mBuf.buffer[8192] & 0xFF;
		mBuf.cPl = mBuf.buffer[8193] & 0xFF;
		mBuf.cPnull = mBuf.buffer[8194] & 0xFF;
		winkel_stellen = false; kreis_stellen = false;
	}

	// Protokoll (.mon) zeigen: Tabelle des Selbsttests in Layout 1, bis Shift sie beendet
	public void load_mon(File sF) {
		lauf = new int[21];
		vbat = new int[21];
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(sF)));
			selftest_Name = in.readLine();
			st_run = Integer.parseInt(in.readLine().trim());
			for (int p = 0; p < st_run; p++) {
				String[] w = in.readLine().trim().split(" ");
				lauf[p] = Integer.parseInt(w[0]);
				vbat[p] = Integer.parseInt(w[1]);
			}
			in.close();
		} catch (FileNotFoundException e) {
			mBuf.error = "fnf";
			return;
		} catch (Exception e) {
			mBuf.error = "ioe";
			return;
		}
		mJoint = false; mCutter = false; mCladding = false;
		selftest = false;
		selftest_running = true;
		selftest_zeigen = true;
		DisplayLayout = 1;
		mBuf.error = "ok";
	}

	private boolean save_mon(File f) {
		String s = selftest_Name + "\n" + st_run + "\n";
		for (int p = 0; p < st_run; p++) s += lauf[p] + " " + vbat[p] + "\n";
		try {
			OutputStream out = new FileOutputStream(f);
			out.write(s.getBytes());
			out.close();
		} catch (IOException e) {
			return false;
		}
		return true;
	}

	// Speichern unter: Name abfragen, Datei nach <extern>/welmeTra/Workspace. In Layout 1 nach Modus
	// wie beim Holen/Senden Joint .rdj, Cutter .rdc, Cladding .rd3, sonst der ganze Puffer .rdo
	public void save() {
		String ext = ".rdo";
		int[] b = BEREICH_RDO;
		if (DisplayLayout == 1) {
			if (mJoint) { ext = ".rdj"; b = BEREICH_RDJ; }
			if (mCutter) { ext = ".rdc"; b = BEREICH_RDC; }
			if (mCladding) { ext = ".rd3"; b = BEREICH_RD3; }
		}
		final String fExt = ext;
		final int[] fB = b;
		LayoutInflater factory = LayoutInflater.from(this);
		final View textEntryView = factory.inflate(R.layout.alert_dialog_text_entry, null);
		userInput = (EditText)textEntryView.findViewById(R.id.newName_edit);
		newN = "";
		new AlertDialog.Builder(this)
		.setIcon(R.drawable.ic_ini)
		.setTitle(getString(R.string.title_save_as) + " *" + fExt)
		.setView(textEntryView)
		.setPositiveButton(R.string.alert_dialog_ok,
		new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				newN = userInput.getText().toString();
				// Ohne Namen wird nichts gespeichert, die Endung wird ergaenzt
				if (!newN.equals("")) {
					if (!newN.endsWith(fExt)) newN += fExt;
					newPath = Environment.getExternalStorageDirectory().getPath() + "/welmeTra/Workspace/" + newN;
					if (schreib_Datei(new File(newPath), fB))
						Toast.makeText(getApplicationContext(), getString(R.string.data_saved) + "\n" + newPath, Toast.LENGTH_LONG).show();
					else Toast.makeText(getApplicationContext(), "Save ERROR", Toast.LENGTH_LONG).show();
				}
			}
		})
		.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
		}
		})
		.show();
	}

	// QM-Protokoll (.mon) nach welmeTra/QM; sein Name wird beim naechsten Bild in Layout 1 eingeblendet
	public void saveQM() {
		File file = getOutputMediaFile(QM);
		if (file == null) {
			Toast.makeText(getApplicationContext(), getString(R.string.no_ext_media), Toast.LENGTH_LONG).show();
			return;
		}
		selftest_Name = file.getName();
		if (save_mon(file)) Toast.makeText(getApplicationContext(), getString(R.string.qm_saving) + "\nFile: " + file, Toast.LENGTH_LONG).show();
		else Toast.makeText(getApplicationContext(), "Save ERROR", Toast.LENGTH_LONG).show();
		qm_running = true;
	}

	// Datei fuer Kamera (1 Bild .jpg, 2 Video .mp4), Selbsttest (3) und QM (4, beide .mon)
	// in <extern>/welmeTra/Camera, Self-Test, QM mit Zeitstempel im Namen; null, wenn es nicht geht
	public File getOutputMediaFile(int type) {
		String dir = "/welmeTra/Camera";
		if (type == MEDIA_SELF_TEST) dir = "/welmeTra/Self-Test";
		if (type == QM) dir = "/welmeTra/QM";
		File mediaStorageDir = new File(Environment.getExternalStorageDirectory().getPath() + dir);
		if (!mediaStorageDir.isDirectory() && !mediaStorageDir.mkdirs()) return null;
		timeStamp = new java.text.SimpleDateFormat("yyyyMMdd_HHmmss", java.util.Locale.US).format(new java.util.Date());
		String name;
		switch (type) {
		case MEDIA_TYPE_IMAGE:
			name = "IMG_" + timeStamp + ".jpg";
			break;
		case MEDIA_TYPE_VIDEO:
			name = "VID_" + timeStamp + ".mp4";
			break;
		case MEDIA_SELF_TEST:
			name = "ST_" + timeStamp + ".mon";
			break;
		case QM:
			name = "QM_" + timeStamp + ".mon";
			break;
		default:
			return null;
		}
		return new File(mediaStorageDir.getPath() + File.separator + name);
	}

	// angezeigtes WiFi-Bild (bmp) wie Laser- und IR-Bild als JPEG nach welmeTra/Camera
	public void wifi_save() {
		if (!saveFrameJPG(bmp)) Toast.makeText(getApplicationContext(), getString(R.string.image_not_saved), Toast.LENGTH_LONG).show();
	}

	/* &&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&& Selbsttest &&&&&&&&&&&&&&&&&&&&&&&&&&&&&& */

	// Pruefprogramm CacheDir/SelfCheck.rdo laden, Layout 1 mit Tabelle, Taste 11 wird Start.
	// Fehlt die Datei, meldet load_selectedFile sc_not_found und setzt die Flags zurueck.
	public void Self_Test_prepare() {
		lauf = new int[21];
		vbat = new int[21];
		st_run = 0;
		selftest_running = false;
		selftest = true;
		selftest_zeigen = true;
		DisplayLayout = 1;
		load_selectedFile(CacheDir + "/SelfCheck.rdo");
	}

	// Selbsttest: Pruefprogramm (mit eingestelltem Muster) ans Geraet, dann jeden Lauf messen, den
	// das Geraet faehrt (mi_gakt != 0 bis wieder 0), 21 Laeufe: lauf[0] Sekunden des 1. Laufs,
	// lauf[1..20] Abweichung davon, vbat Akku. Shift oder ein Fehler (zeig_Berr) loeschen
	// selftest_running und beenden ihn. Am Ende Protokoll nach welmeTra/Self-Test,
	// OK, wenn alle Abweichungen im Raster -3..+3 liegen.
	public void start_Self_Test() {
		if (!mBuf.openCon) return;
		final File datei = getOutputMediaFile(MEDIA_SELF_TEST);
		if (datei == null) {
			Toast.makeText(getApplicationContext(), getString(R.string.no_ext_media), Toast.LENGTH_LONG).show();
			return;
		}
		selftest_Name = datei.getName();
		lauf = new int[21];
		vbat = new int[21];
		st_run = 0;
		selftest = false;
		selftest_running = true;
		selftest_zeigen = true;
		tbar = true;
		zeig_mbar(true);
		send_aktuell();
		Toast.makeText(getApplicationContext(), getString(R.string.self_started), Toast.LENGTH_LONG).show();
		new Thread(new Runnable() {
			public void run() {
				Sleep(200);
				while (mBuf.work) Sleep(50);
				while (selftest_running && mBuf.openCon && st_run <= 20) {
					while (selftest_running && mBuf.openCon && mBuf.mi_gakt == 0) Sleep(50);
					long start = System.currentTimeMillis();
					while (selftest_running && mBuf.openCon && mBuf.mi_gakt != 0) Sleep(50);
					if (!selftest_running || !mBuf.openCon) return;
					int s = (int) ((System.currentTimeMillis() - start + 500) / 1000);
					if (st_run == 0) lauf[0] = s;
					else lauf[st_run] = s - lauf[0];
					vbat[st_run] = mBuf.AKKU;
					st_run++;
					selftest_zeigen = true;
				}
				if (st_run <= 20) return;
				boolean ok = true;
				for (int p = 1; p <= 20; p++) if (Math.abs(lauf[p]) > 3) ok = false;
				final boolean gut = ok;
				final boolean gespeichert = save_mon(datei);
				runOnUiThread(new Runnable() {
					public void run() {
						// letztes Bild mit Tabelle, danach ist die Anzeige wieder frei
						zeig_small_bmp(true, true);
						selftest_running = false;
						String st = getString(gut ? R.string.self_ok : R.string.self_no);
						if (gespeichert) st += "\nFile: " + datei;
						Toast.makeText(getApplicationContext(), st, Toast.LENGTH_LONG).show();
					}
				});
			}
		}).start();
	}

	/* &&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&& Hilfe &&&&&&&&&&&&&&&&&&&&&&&&&&&&&& */

	// Layout 2: Seite 0..5 zeigt das Bild help0..help5, sonst (OK) nur das Bild von Layout 2
	public void show_Help(int page) {
		int[] help = {R.drawable.help0, R.drawable.help1, R.drawable.help2, R.drawable.help3, R.drawable.help4, R.drawable.help5};
		DisplayLayout = 2;
		zeigAlles(true);
		if (page <= 5) {
			Bitmap hb = ((BitmapDrawable)getResources().getDrawable(help[page])).getBitmap();
			c.drawBitmap(resizeBitmap(hb, 660, 500), 0, 0, paint);
			Display.setImageBitmap(bmp);
		}
		test_HandNull(0);
	}
}
