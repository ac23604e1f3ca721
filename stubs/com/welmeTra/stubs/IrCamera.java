package com.welmeTra.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for the Bluetooth IR camera that the app looks for by name ("IR-Camera_0000"), for
 * tests only: a 32x24 thermopile sensor looking at a plate with one hot spot (the weld pool). It
 * is not the camera's firmware and knows no more than the app's code shows.
 * <p>
 * Each frame is computed from the heat model when it is sent: plate temperature {@link #platte}
 * plus a Gaussian spot of peak {@link #spitze} and width {@link #breite} pixels at column
 * {@link #x}, row {@link #y}; the spot moves {@link #tempo} columns per frame and turns back at
 * the edges. Temperatures are hundredths of a degree Celsius.
 * <p>
 * Frame format, as ir_createIRSocket reads it (words little-endian): sync 0x5A 0x5A, length 1538,
 * 768 pixel words row by row (two's complement), the sensor's own temperature {@link #sensor},
 * checksum = sum of all words from the sync word on, modulo 65536 ({@link #gestoert}: one off, as
 * after a disturbance on the link).
 * <p>
 * {@link #attach} bonds the camera to Robolectric's default adapter. Once the app has connected
 * the socket (Robolectric hands out one socket for all devices), a thread sends a frame every
 * {@link #takt} ms until the app closes the socket. Robolectric's socket pipe holds 1024 bytes,
 * less than the one frame the app waits for in full (a real RFCOMM socket buffers it), so attach
 * gives the socket a pipe of 8 KiB.
 */
public class IrCamera {

	public static final int W = 32, H = 24;

	public volatile int platte = 2200, spitze = 25000, sensor = 3000;
	public volatile double x = 8, y = 12, breite = 1.5, tempo = 0.25;
	public volatile int takt = 125;
	public volatile boolean gestoert;		// Funkstoerung: die Pruefsumme stimmt nicht
	public volatile int bilder;				// gesendete Bilder

	private BluetoothSocket sock;
	private PipedOutputStream aus;
	private Thread faden;

	/** Temperature of the model at pixel (column, row), as the next frame sends it. */
	private int temperatur(int sx, int sy) {
		double dx = sx - x, dy = sy - y;
		return platte + (int) Math.round((spitze - platte) * Math.exp(-(dx * dx + dy * dy) / (2 * breite * breite)));
	}

	/** One frame of the model in the camera's format. */
	private byte[] bild() {
		byte[] f = new byte[1544];
		int sum = 0x5A5A + 1538, a = 4;
		f[0] = f[1] = 0x5A;
		f[2] = (byte) 1538;
		f[3] = (byte) (1538 >> 8);
		for (int sy = 0; sy < H; sy++)
			for (int sx = 0; sx < W; sx++) {
				int w = temperatur(sx, sy);
				sum += w & 0xFFFF;
				f[a++] = (byte) w;
				f[a++] = (byte) (w >> 8);
			}
		sum += sensor & 0xFFFF;
		f[a++] = (byte) sensor;
		f[a++] = (byte) (sensor >> 8);
		if (gestoert) sum++;
		f[a++] = (byte) sum;
		f[a] = (byte) (sum >> 8);
		return f;
	}

	/** Bonds the camera to the enabled default adapter and serves the app's RFCOMM socket. */
	public BluetoothDevice attach(String name, String address) throws IOException {
		BluetoothDevice device = Unit.bond(name, address);
		sock = device.createRfcommSocketToServiceRecord(Unit.SPP);
		PipedInputStream ein = new PipedInputStream(8192);
		aus = new PipedOutputStream(ein);
		ReflectionHelpers.setField(shadowOf(sock), "inputStream", ein);
		ReflectionHelpers.setField(shadowOf(sock), "inputStreamFeeder", aus);
		faden = new Thread(new Runnable() {
			public void run() { senden(); }
		}, "IrCamera " + name);
		faden.setDaemon(true);
		faden.start();
		return device;
	}

	/** True while the app holds the link open. */
	public boolean verbunden() {
		return sock != null && sock.isConnected();
	}

	/** Waits for the thread to end (the app closed the link); false if it still runs after ms. */
	public boolean ende(long ms) throws InterruptedException {
		faden.join(ms);
		return !faden.isAlive();
	}

	private void senden() {
		try {
			while (!sock.isConnected()) Thread.sleep(10);
			while (sock.isConnected()) {
				aus.write(bild());
				aus.flush();
				bilder++;
				x += tempo;
				if (x < 0 || x > W - 1) tempo = -tempo;
				Thread.sleep(takt);
			}
		} catch (IOException e) {
			// die App liest nicht mehr
		} catch (InterruptedException e) {
		}
	}
}
