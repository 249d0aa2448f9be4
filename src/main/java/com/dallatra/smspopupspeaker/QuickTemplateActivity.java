/*
 * Lets the user list, add, edit and delete quick reply templates stored through AppPreferences.
 * loadTemplates copies the saved strings into templates, which backs the list's adapter. A tap on
 * the add button or on a row opens showTemplateDialog, which changes templates in place. The
 * dialog's dismiss listener then refreshes the list and saves it. A banner ad appears only once it
 * has loaded, and a loaded interstitial is shown after back is pressed.
 */
package com.dallatra.smspopupspeaker;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

public class QuickTemplateActivity extends Activity {
	private ListView templateList;
	private Button addTemplateButton;
	private Button deleteButton;

	private ArrayList<String> templates = new ArrayList<String>();
	private InterstitialAd interstitialAd;

	/**
	 * A null template opens an empty dialog that appends a new entry. Otherwise the dialog edits
	 * the row at position, and its second button deletes that row instead of just closing.
	 */
	private void showTemplateDialog(final String template, final int position) {
		final Dialog dialog = new Dialog(QuickTemplateActivity.this,
				android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialog.setContentView(R.layout.add_templates_dialog);

		final EditText editText = (EditText) dialog
				.findViewById(R.id.editFieldAddTemplates);
		Button addButton = (Button) dialog.findViewById(R.id.btnAddTemplates);
		Button closeButton = (Button) dialog
				.findViewById(R.id.btnCloseTemplates);
		if (template != null) {
			editText.setText(template);
			addButton.setText("Update");
			closeButton.setText("Delete");
		}
		addButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Empty text keeps the dialog open and shows a toast, so no empty template is
				// stored.
				if (editText.getText().toString().equals("")) {
					Toast.makeText(QuickTemplateActivity.this,
							"Please Enter Some Text..", Toast.LENGTH_SHORT)
							.show();
					return;
				} else {
					if (template == null) {
						templates.add(editText.getText().toString());
					} else {
						// Removing and then inserting at the same index replaces the row. For
						// position 2 in a list of five, the new text sits again at index 2 and the
						// size stays five.
						templates.remove(position);
						templates.add(position, editText.getText().toString());
					}
				}
				dialog.dismiss();
			}
		});

		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// For a new template this button only closes the dialog, because nothing has been
				// added yet.
				if (template != null) {
					templates.remove(position);
				}
				dialog.dismiss();
			}
		});
		// Every way the dialog closes ends here, including back. The list's adapter, which keeps
		// its black rows, is refreshed and the whole templates list is saved, so templates is the
		// only thing persisted.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				@SuppressWarnings("unchecked")
				ArrayAdapter<String> adapter = (ArrayAdapter<String>) templateList.getAdapter();
				adapter.notifyDataSetChanged();

				// Reads the entries back through the adapter, which wraps templates. The saved
				// array keeps the list's order after the edit.
				String[] tempStrings = new String[adapter.getCount()];
				for (int i = 0; i < tempStrings.length; i++) {
					tempStrings[i] = adapter.getItem(i);
				}
				AppPreferences.saveTemplates(QuickTemplateActivity.this,
						tempStrings);
			}
		});
		dialog.show();
	}

	private void setupInterstitial() {

		interstitialAd = new InterstitialAd(this);
		// Starts loading the interstitial at creation so that showInterstitialIfReady can find it
		// loaded later.
		interstitialAd.setAdUnitId(getString(R.string.ADMOB_INTERSTITIAL_ID));
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").build();
		interstitialAd.loadAd(adRequest);
		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
			}
		});
	}

	private void loadTemplates() {
		String[] tempStrings = AppPreferences.getQuickTemplates(this);
		// Appends to templates, so this must run only once per activity instance or the rows would
		// repeat.
		for (int i = 0; i < tempStrings.length; i++) {
			templates.add(tempStrings[i]);
		}
		// The adapter wraps the templates list itself. Later changes to that list show once
		// notifyDataSetChanged is called.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, android.R.id.text1,
				templates) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				TextView textView = (TextView) view
						.findViewById(android.R.id.text1);
				textView.setTextColor(Color.BLACK);
				return view;
			}
		};
		templateList.setAdapter(adapter);
	}

	private void bindListeners() {
		addTemplateButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				openNewTemplateDialog();
			}
		});
		templateList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String template = (String) parent.getItemAtPosition(position);
				showTemplateDialog(template, position);
			}
		});
	}

	private void openNewTemplateDialog() {
		// The position 0 passed here is unused, because the template is null.
		showTemplateDialog(null, 0);
	}

	/**
	 * Shows the interstitial only if its load has finished; otherwise the call does nothing.
	 */
	public void showInterstitialIfReady() {

		if (interstitialAd.isLoaded()) {
			interstitialAd.show();
		}
	}

	@Override
	public void onBackPressed() {
		// super finishes the activity first, and only then is the interstitial shown, if it has
		// loaded.
		super.onBackPressed();
		showInterstitialIfReady();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quick_template);
		AdView adView = (AdView) findViewById(R.id.adView);
		// The banner stays hidden until an ad loads, so a failed load takes up no space.
		adView.setVisibility(View.GONE);
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				adView.setVisibility(View.VISIBLE);
				adView.requestLayout();
			}
		});
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

		setupInterstitial();
		addTemplateButton = (Button) findViewById(R.id.btnAddTemplates);
		deleteButton = (Button) findViewById(R.id.btnDelete);
		templateList = (ListView) findViewById(R.id.listTemplates);

		// The adapter must be set before any dialog can open, because the dismiss listener casts
		// it and uses it.
		loadTemplates();
		bindListeners();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_quick_template, menu);
		return true;
	}

}
