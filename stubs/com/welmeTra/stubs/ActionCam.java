package com.welmeTra.stubs;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import javax.imageio.ImageIO;

/**
 * Stand-in for the WiFi action camera, for tests only: a small MJPEG-over-HTTP server on
 * 127.0.0.1 (a free port, {@link #port}). It is not the camera's firmware and knows no more than
 * the app's code shows.
 * <p>
 * A GET of {@link #pfad} is answered with "200 OK" and a multipart/x-mixed-replace stream, every
 * {@link #takt} ms one part; any other request gets "404 Not Found". Each part is a 640x360 JPEG
 * (javax.imageio) of the picture of the moment: a dark blue ground ({@link #GRUND}), a strip of
 * grain whose width changes from frame to frame (so the JPEG's length does, 5 to 15 KB), a white
 * ball that moves {@link #tempo} pixels per frame, and the frame number. A part goes out without
 * a pause, header and JPEG together, in segments of 1448 bytes as over WLAN, from a small send
 * buffer (8 KB): when the app reads more slowly than frames come, the camera waits instead of
 * queueing them. (On the loopback link big writes or a deep queue travel as 64 KB segments; one
 * read in part keeps its whole size charged to the app's receive buffer, which can close the
 * window with less in it than the frame the app waits for.)
 * <p>
 * Parts: "--" boundary CRLF, Content-Type CRLF, Content-Length CRLF CRLF, JPEG, CRLF. The app
 * reads a JPEG together with the next 73 bytes and finds the length digits at their end, so the
 * boundary has 17 characters: between two JPEGs come 73 bytes plus one per length digit beyond
 * four.
 */
public class ActionCam {

	public static final int GRUND = 0x102060;
	static final String GRENZE = "welmeTraActionCam";	// 17 Zeichen

	public final String pfad;
	public volatile int takt = 100, tempo = 8;
	public volatile int bilder;				// gesendete Bilder
	public volatile boolean kaputt;			// JPEGs ab dem Startmarker unlesbar
	public volatile String anfrage;			// letzte Anfragezeile
	public final int port;

	private final ServerSocket server;
	private final List<Socket> kunden = new ArrayList<Socket>();

	public ActionCam(String pfad) throws IOException {
		this.pfad = pfad;
		server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		port = server.getLocalPort();
		Thread t = new Thread(new Runnable() {
			public void run() { annehmen(); }
		}, "ActionCam");
		t.setDaemon(true);
		t.start();
	}

	/** Switches the camera off: no more connections, open streams end. */
	public void stop() {
		try {
			server.close();
		} catch (IOException e) {
		}
		synchronized (kunden) {
			for (Socket s : kunden) try {
				s.close();
			} catch (IOException e) {
			}
		}
	}

	/** Frame n as the camera sees it. */
	private BufferedImage bild(int n) {
		BufferedImage b = new BufferedImage(640, 360, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = b.createGraphics();
		g.setColor(new Color(GRUND));
		g.fillRect(0, 0, 640, 360);
		Random r = new Random(n);
		for (int y = 300; y < 360; y++)
			for (int x = 0; x < 80 * (n % 4); x++) b.setRGB(x, y, r.nextInt(0x1000000));
		g.setColor(Color.WHITE);
		g.fillOval((n * tempo) % 600, 120, 40, 40);
		g.drawString("Frame " + n, 20, 30);
		g.dispose();
		return b;
	}

	private void annehmen() {
		try {
			while (true) {
				final Socket s = server.accept();
				synchronized (kunden) {
					kunden.add(s);
				}
				Thread t = new Thread(new Runnable() {
					public void run() { bedienen(s); }
				}, "ActionCam client");
				t.setDaemon(true);
				t.start();
			}
		} catch (IOException e) {
			// stop
		}
	}

	private void bedienen(Socket s) {
		try {
			s.setSendBufferSize(8192);
			s.setTcpNoDelay(true);
			InputStream in = s.getInputStream();
			OutputStream out = s.getOutputStream();
			String kopf = zeile(in);
			anfrage = kopf;
			while (zeile(in).length() > 0) {
			}
			if (!kopf.startsWith("GET " + pfad + " ")) {
				out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
				s.close();
				return;
			}
			out.write(("HTTP/1.1 200 OK\r\nContent-Type: multipart/x-mixed-replace; boundary=" + GRENZE + "\r\n\r\n")
					.getBytes(StandardCharsets.US_ASCII));
			for (int n = 0; ; n++) {
				ByteArrayOutputStream jpg = new ByteArrayOutputStream();
				ImageIO.write(bild(n), "jpg", jpg);
				if (kaputt) {
					byte[] j = jpg.toByteArray();
					Arrays.fill(j, 2, j.length, (byte) 0x55);
					jpg.reset();
					jpg.write(j);
				}
				ByteArrayOutputStream teil = new ByteArrayOutputStream();
				teil.write(("--" + GRENZE + "\r\nContent-Type: image/jpeg\r\nContent-Length: " + jpg.size() + "\r\n\r\n")
						.getBytes(StandardCharsets.US_ASCII));
				jpg.writeTo(teil);
				teil.write("\r\n".getBytes(StandardCharsets.US_ASCII));
				byte[] b = teil.toByteArray();
				for (int i = 0; i < b.length; i += 1448)		// in Segmenten wie ueber WLAN
					out.write(b, i, Math.min(1448, b.length - i));
				bilder = n + 1;
				Thread.sleep(takt);
			}
		} catch (IOException e) {
			// Verbindung zu Ende
		} catch (InterruptedException e) {
		}
	}

	private static String zeile(InputStream in) throws IOException {
		StringBuilder z = new StringBuilder();
		int c;
		while ((c = in.read()) >= 0 && c != '\n')
			if (c != '\r') z.append((char) c);
		if (c < 0 && z.length() == 0) throw new IOException("end");
		return z.toString();
	}
}
