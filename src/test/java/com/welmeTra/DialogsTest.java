/*
 * Starts each dialog activity from an intent that carries the one extra it reads, clicks one of
 * its views and checks the result code and the "dialogResult" extra it finishes with. The folder
 * dialog answers with its chosen action plus a flag value for each checked box. The transfer and
 * help menus answer with the pressed button's index in both places, and the transfer menu's mode
 * picks the images on three of its buttons.
 */
package com.welmeTra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The three dialog activities, each started with the intent its caller sends. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

	/**
	 * Any value that is not a String is cast to Integer, so only these two extra types work;
	 * setup() takes the activity through create, start and resume, so its views exist before the
	 * test touches them.
	 */
	private static <T extends Activity> T start(Class<T> c, String key, Object value) {
		Intent i = new Intent(Intent.ACTION_MAIN);
		if (value instanceof String) i.putExtra(key, (String) value);
		else i.putExtra(key, (Integer) value);
		return Robolectric.buildActivity(c, i).setup().get();
	}

	/**
	 * Each clicked button must finish the activity and set a result intent; the pair returned is
	 * {result code, dialogResult}, where -1 means the extra is missing.
	 */
	private static int[] clickAndResult(Activity a, int id) {
		a.findViewById(id).performClick();
		ShadowActivity s = shadowOf(a);
		assertTrue(a.isFinishing());
		return new int[] { s.getResultCode(), s.getResultIntent().getIntExtra("dialogResult", -1) };
	}

	@Test
	public void folderDialogPresetsBoxesAndPacksTheChoice() {
		// The first two characters of completePath preset the show-all and recycle-bin boxes ('0'
		// off, '1' on), and the label shows the path after the first three: "010/sdcard/welmeTra"
		// gives show-all off, bin on and "/sdcard/welmeTra".
		DialogActivity d = start(DialogActivity.class, "completePath", "010/sdcard/welmeTra");
		assertEquals("/sdcard/welmeTra", ((TextView) d.findViewById(R.id.complete_path)).getText().toString());
		assertTrue(!((CheckBox) d.findViewById(R.id.checkbox_showAll)).isChecked());
		assertTrue(((CheckBox) d.findViewById(R.id.checkbox_useRecycled)).isChecked());
		((RadioButton) d.findViewById(R.id.radioButton3)).setChecked(true);
		((RadioButton) d.findViewById(R.id.radioButton5)).setChecked(true);
		((CheckBox) d.findViewById(R.id.checkbox_showAll)).setChecked(true);
		int[] r = clickAndResult(d, R.id.ok);
		// one group: checking 5 unchecks 3, so the action is 5
		assertEquals(Activity.RESULT_OK, r[0]);
		// Worked number: action 5 + show-all 256 (just checked) + bin 512 (preset on) = 773.
		assertEquals(5 + 256 + 512, r[1]);

		d = start(DialogActivity.class, "completePath", "100/x");
		assertTrue(((CheckBox) d.findViewById(R.id.checkbox_showAll)).isChecked());
		r = clickAndResult(d, R.id.cancel);
		assertEquals(Activity.RESULT_CANCELED, r[0]);
		assertEquals(0, r[1]);
	}

	@Test
	public void transferMenuEndsWithEachButtonsCodeAndSwapsImagesByMode() {
		int[] ids = { R.id.cancel, R.id.load, R.id.save, R.id.hol_aktuell, R.id.send_aktuell, R.id.hol_20,
				R.id.send_20, R.id.send_ram, R.id.default_t };
		for (int code = 0; code < ids.length; code++) {
			// The loop index is also the expected answer, so Cancel gives 0 and default_t gives 8.
			int[] r = clickAndResult(start(DialogTransferActivity.class, "Mode", 0), ids[code]);
			assertEquals(code, r[0]);
			assertEquals(code, r[1]);
		}
		int[][] images = { { R.drawable.save, R.drawable.hol_aktuell, R.drawable.send_aktuell },
				{ R.drawable.save_joint, R.drawable.hol_joint, R.drawable.send_joint },
				{ R.drawable.save_cutter, R.drawable.hol_cutter, R.drawable.send_cutter },
				{ R.drawable.save_cladding, R.drawable.hol_cladding, R.drawable.send_cladding } };
		int[] buttons = { R.id.save, R.id.hol_aktuell, R.id.send_aktuell };
		for (int mode = 0; mode < 4; mode++) {
			DialogTransferActivity t = start(DialogTransferActivity.class, "Mode", mode);
			for (int b = 0; b < 3; b++)
				assertEquals(images[mode][b], shadowOf(((ImageButton) t.findViewById(buttons[b])).getDrawable())
						.getCreatedFromResId());
		}
	}

	@Test
	public void helpMenuGivesPageCodes() {
		// The help pages lie between Cancel (0) and OK (7), so help0 answers 1 and help5 answers
		// 6.
		int[] ids = { R.id.cancel, R.id.help0, R.id.help1, R.id.help2, R.id.help3, R.id.help4, R.id.help5, R.id.ok };
		for (int code = 0; code < ids.length; code++) {
			int[] r = clickAndResult(start(HelpActivity.class, "Mode", 0), ids[code]);
			assertEquals(code, r[0]);
			assertEquals(code, r[1]);
		}
	}
}
