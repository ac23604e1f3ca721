package com.welmeTra.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/**
 * Stand-in for the phone's media provider (authority "media"), for tests only. Android hands a
 * file:// EXTRA_OUTPUT of ACTION_IMAGE_CAPTURE / ACTION_VIDEO_CAPTURE from an app with a target
 * below 30 to it (MediaStore.scanFile, call "scan_file" with the path) and passes the content Uri
 * it answers to the camera app instead; the camera app writes through that Uri into the file.
 * Here each scanned path gets the Uri content://media/external/file/&lt;count of scans&gt;, and
 * ContentResolver.openOutputStream on that Uri (Robolectric's resolver) writes the file.
 * Register it with Robolectric.setupContentProvider(MediaProvider.class, "media").
 */
public class MediaProvider extends ContentProvider {
	private int scanned;

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		if (!"scan_file".equals(method)) return null;
		final File file = new File(arg);
		Uri uri = Uri.parse("content://media/external/file/" + scanned++);
		shadowOf(getContext().getContentResolver()).registerOutputStreamSupplier(uri, () -> {
			try {
				return new FileOutputStream(file);
			} catch (FileNotFoundException e) {
				return null;
			}
		});
		Bundle out = new Bundle();
		out.putParcelable(Intent.EXTRA_STREAM, uri);
		return out;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		return null;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
