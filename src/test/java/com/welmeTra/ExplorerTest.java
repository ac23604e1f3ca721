package com.welmeTra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** ExplorerActivity on folders and files that the test makes. */
@RunWith(RobolectricTestRunner.class)
public class ExplorerTest {

	static File folder(String path) {
		File f = new File(Environment.getExternalStorageDirectory(), path);
		f.mkdirs();
		return f;
	}

	static File file(File dir, String name, int size) throws Exception {
		File f = new File(dir, name);
		try (FileOutputStream o = new FileOutputStream(f)) {
			o.write(new byte[size]);
		}
		return f;
	}

	static void lastPath(String path) {
		RuntimeEnvironment.getApplication().getSharedPreferences("com.welmeTra", Context.MODE_PRIVATE).edit()
				.putString("lastPath", path).commit();
	}

	static List<String> rows(ExplorerActivity e, int list) {
		ShadowLooper.idleMainLooper();
		ListAdapter a = ((ListView) e.findViewById(list)).getAdapter();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < a.getCount(); i++)
			names.add((String) ((Map<?, ?>) a.getItem(i)).get("name"));
		return names;
	}

	@Test
	public void startsInTheLastFolderAndListsItsFoldersAndFiles() throws Exception {
		File ws = folder("welmeTra/Workspace");
		folder("welmeTra/Workspace/Sub");
		folder("welmeTra/QM");
		file(ws, "b.rdo", 10);
		file(ws, "a.txt", 3);
		lastPath(ws.getPath());
		ExplorerActivity e = Robolectric.buildActivity(ExplorerActivity.class).setup().get();
		assertEquals(ws.getPath(), ((TextView) e.findViewById(R.id.path)).getText().toString());
		List<String> dirs = rows(e, R.id.list1);
		assertEquals("../Workspace", dirs.get(0));
		assertTrue(dirs.toString(), dirs.contains("Sub") && dirs.contains("QM") && dirs.contains("Recycled"));
		assertEquals("[a.txt, b.rdo]", rows(e, R.id.list2).toString());
	}
}
