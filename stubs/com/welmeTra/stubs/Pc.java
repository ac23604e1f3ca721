package com.welmeTra.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Stand-in for the PC that links to the app's Bluetooth server (menu "Create server socket"), for
 * tests only. It is not the PC program and knows no more than the app's code shows.
 * <p>
 * {@link #connect} comes in on the app's listening socket through Robolectric's server socket
 * shadow (deviceConnected) as the PC's device; {@link #send} then writes what AcceptServerThread
 * reads: 4 bytes length (big-endian), then the buffer image, and closes its side.
 */
public class Pc {

	public final BluetoothDevice device;
	private BluetoothSocket sock;

	public Pc(String name, String address) {
		device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
		shadowOf(device).setName(name);
	}

	/** Connects to the app's server socket; the app's accept returns the other end. */
	public void connect(BluetoothServerSocket server) {
		sock = shadowOf(server).deviceConnected(device);
	}

	/** Sends the buffer image, length first, and closes the PC's side. */
	public void send(byte[] image) throws IOException {
		DataOutputStream out = new DataOutputStream(shadowOf(sock).getInputStreamFeeder());
		out.writeInt(image.length);
		out.write(image);
		out.close();
	}
}
