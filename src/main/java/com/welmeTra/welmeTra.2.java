package com.welmeTra;
import android.app.Activity;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.os.Vibrator;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Main activity. It owns the wake lock, the sensor and vibrator handles, the shared settings,
 * every key and display bitmap, and one UI timer that drives polling, key repeat, redraws and the
 * progress animation every 16 ms.
 */
public class welmeTra extends Activity implements SensorEventListener {
	/**_________________ Startparameter ________________*/

	public static SharedPreferences settings;
	private PowerManager powerManager;
	private PowerManager.WakeLock wakeLock;
	public Vibrator v;
	private SensorManager sensorManager;
	private ActivityManager activityManager;

	private Sensor accelerometer;

	public int wert;
	public RelativeLayout Tastatur;
	public ImageView Display, DisplayX, DisplayL, Progress;
	public FrameLayout Preview, vPreview;

	public Bitmap bmp, bmp_g, bmp_t, bmp_p, bmp_x, bmp_b, bmp_z, bmp_s,
			bmp_l, bmp_J, bmp_ir, bmp_i, wifi_bmp, ir_bmp, bm_wasserwaage,
			bm_display, bm_display0, bm_display1, bm_display2, bm_displayx,
			bm_displayl, bm_displayw, normal,
			fari_vor, fari_rueck, rotation, cmslage0,
			cmslage1, cmslage2, wire, wire1, p, r,
			brenner, brenner0, hand, handg,
			palette256, bm_durchmesser, bm_bat0, bm_bat1, bm_w0, bm_w1,
			bm_winkel, bm_cross, j_cross, big_cross,
			bm_striche, bm_blase, bm_blase_hor, bm_haken;
	public Canvas c, c_g, c_t, c_p, c_x, c_b, c_z, c_s, c_l, jpC,
			c_i;
	public Drawable display, Tastatur_normal, Tastatur_rot;
	public Drawable display0, display1, display2, displayx, progress;
	private Drawable taste_pressed, taste_empty;
	private Drawable taste_cladding, taste_cladding_off, taste_cladding_pressed;
	private Drawable taste_joint, taste_joint_off, taste_joint_pressed;
	private Drawable taste_joint_neu, taste_joint_neu_pressed;
	private Drawable taste_joint_center, taste_joint_center_pressed;
	private Drawable taste_new, taste_new_pressed;
	private Drawable taste_cutter, taste_cutter_off, taste_cutter_pressed;
	private Drawable taste_start, taste_start_pressed;
	private Drawable taste_cursor_links, taste_cursor_links_pressed;
	private Drawable taste_cursor_rechts, taste_cursor_rechts_pressed;
	private Drawable taste_cursor_hoch, taste_cursor_hoch_pressed;
	private Drawable taste_cursor_tief, taste_cursor_tief_pressed;
	private Drawable taste_plus3, taste_plus3_pressed;
	private Drawable taste_minus3, taste_minus3_pressed;
	private Drawable taste_step, taste_mm;
	private Drawable hg, ho, hr, rb, rr, rgr;
	public Paint paint, gpaint, xpaint, irpaint, lpaint;
	public int bgcolor, Ccolor, dx_Mode, dy_Mode,
			dx_z, dy_z, dx_mu, dy_mu, dx_hand,
			dy_hand, dx_mod, dy_mod, dx_modus, dy_modus;
	public int[] Palette1 = new int[256 + 1];
	
	public Resources res;

	TextView text;
	public ProgressBar bar;

	public int wifi_frames, ir_frames;
	private int pressedKey;

	public float vibrateThreshold = 10;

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
			Toast toast = Toast.makeText(this, getString(R.string.no_bluetooth), Toast.LENGTH_LONG);
			toast.show();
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
										mBuf.Po_zeigen = false;// nur 1x zeigen
										mBuf.zeit_zeigen = false;
										mBuf.a_zeigen = false;
										mBuf.xyz_zeigen = false;
									}
								}
							}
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
							// Key 1 saves the current IR frame. SaveIR is true only while the JPEG
							// is written and during the 500 ms sleep after it.
							if (pressedKey == 1) {
								SaveIR = true;
								saveFrameJPG(bmp_i);
								mBuf.Sleep(500);
								SaveIR = false;
							}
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

}
