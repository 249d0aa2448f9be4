/*
 * Checks the quick template screen through its list adapter and its add/edit dialog: adding,
 * editing and deleting templates, and that each change is still there when a fresh screen is
 * opened.
 */
package com.dallatra.smspopupspeaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class QuickTemplateActivityTest {

	/**
	 * Each call sets up a new activity, so a second call shows what was saved rather than what the
	 * first screen holds.
	 */
	private static ListView open() {
		return Robolectric.setupActivity(QuickTemplateActivity.class)
				.findViewById(R.id.listTemplates);
	}

	private static List<String> shown(ListView list) {
		ListAdapter adapter = list.getAdapter();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			rows.add((String) adapter.getItem(i));
		}
		return rows;
	}

	/** Taps a row, or Add when row is -1, and returns the template dialog that opens. */
	private static Dialog openDialog(ListView list, int row) {
		// The screen's Add button and the dialog's save button share the id btnAddTemplates; here
		// the id is looked up from the list's root view, so it finds the screen's button.
		if (row < 0) {
			list.getRootView().findViewById(R.id.btnAddTemplates).performClick();
		} else {
			list.performItemClick(null, row, row);
		}
		return ShadowDialog.getLatestDialog();
	}

	private static void press(Dialog dialog, int button) {
		dialog.findViewById(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void templatesAreAddedAndUpdatedAndReadBackAfterReopening() {
		ListView list = open();
		List<String> expected = new ArrayList<String>(Arrays.asList(SmsTemplates.defaultTemplates));
		assertEquals(expected, shown(list));

		Dialog add = openDialog(list, -1);
		// Saving with empty text must show the toast and leave the dialog open.
		press(add, R.id.btnAddTemplates);
		assertEquals("Please Enter Some Text..", ShadowToast.getTextOfLatestToast());
		assertTrue(add.isShowing());
		((EditText) add.findViewById(R.id.editFieldAddTemplates)).setText("On my way");
		press(add, R.id.btnAddTemplates);

		// Tapping row 1 opens the same dialog for that template, and saving replaces it in place
		// instead of adding a row.
		Dialog edit = openDialog(list, 1);
		((EditText) edit.findViewById(R.id.editFieldAddTemplates)).setText("In a meeting");
		press(edit, R.id.btnAddTemplates);

		expected.add("On my way");
		expected.set(1, "In a meeting");
		assertEquals(expected, shown(list));
		// Rows are plain TextViews whose text color must be black.
		assertEquals(Color.BLACK,
				((TextView) list.getAdapter().getView(0, null, list)).getCurrentTextColor());
		assertEquals(expected, shown(open()));
	}

	@Test
	public void deletedTemplateStaysDeletedAfterReopening() {
		ListView list = open();
		press(openDialog(list, 9), R.id.btnCloseTemplates);

		// Pressing btnCloseTemplates in row 9's dialog deletes that row; as the last of the ten
		// defaults, removing it leaves the first nine.
		List<String> nine = Arrays.asList(SmsTemplates.defaultTemplates).subList(0, 9);
		assertEquals(nine, shown(list));
		assertEquals(nine, shown(open()));
	}
}
