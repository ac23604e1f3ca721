package com.welmeTra;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.SensorEventListener;
import android.net.Uri;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Set;
import java.util.Timer;
import java.util.UUID;

public class welmeTra extends Activity implements SensorEventListener {

	/**
	 * The standard Serial Port Profile UUID for an RFCOMM connection.
	 */
	private static final UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	public static String intentFile = "";
	public ImageView Display;
	public ProgressBar bar;
	public Bitmap bm_cross;
	public Bitmap bm_displayw;
	public Bitmap bm_haken;
	public Bitmap bmp_i;
	public Bitmap bmp_irb;
	public Canvas c_i;
	public Bitmap ir_bmp;
	public Paint irpaint;
	public Paint paint;
	public Bitmap palette256;
	public int xx;
	public int[][] irPin;
	public int[][] irPout;
	private BluetoothSocket irSocket;
	private BluetoothDevice device;
	public BufferedReader irbufferedReader;
	public InputStream irinputStream;
	public OutputStream iroutputStream;
	public boolean ir_server_active;
	public boolean ir_socket_active;
	public int tmax;
	public int tmin;
	public int ttot;
	public int tpos;
	public int tzx;
	public int tzy;
	public int ta;
	public int mposx;
	public int mposy;
	public int tpx;
	public int tpy;
	public int[] tmaxd;
	public int checksum;
	public int irsum;
	public Bitmap ir_bm;
	public String irLin;
	public int ir_offset;
	public int ir_err;
	public int ir_frames;
	public int ir_frames_alt;
	public int ir_timeout;
	public int lenb;
	public int frames_alt;
	public String swf;
	private ImageButton[] mKey;
	private int pressedKey;
	public int[] tx;
	public int[] ty;
	private byte pad;
	public boolean mHand;
	public byte by;
	public boolean showLaser;
	public boolean showWifi;
	public boolean showIR;
	public int DisplayLayout;
	public boolean SaveIR;

	public int n,w1;
	public Timer t;

	public boolean mbar,tbar,zbar;
	public welmeTraService mBuf;

	void handle_Intent() {
		final Intent intent = getIntent();
		final Uri dataUri = intent.getData();
		if (dataUri != null) {
			intentFile = dataUri.toString();
			if (intentFile.startsWith("file://")) {
				intentFile = intentFile.substring(7, intentFile.length());
				if (intentFile != "") {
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
						if (name.matches("IR-Camera_0000")) {//ExterneIR-Cam
							irLin += name + " ";
							String address = device.getAddress();
							irLin += address + " ";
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

	public byte[] ir_buffer;
	public boolean slow;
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
}
