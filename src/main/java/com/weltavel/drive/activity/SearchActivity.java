/*
 * Search screen that hands its text back to the calling activity. Every way out goes through
 * finishWith, so the result Intent carries the current text whichever result code it returns.
 */
package com.weltavel.drive.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.weltavel.R;
import com.weltavel.drive.plugin.AuchanService;

/**
 * 搜索页面: shows the text given under AuchanService.SEARCH_VALUE. The keyboard's search action
 * returns RESULT_OK with the typed text; the back view and the back key return RESULT_CANCELED
 * with the current text, under the same key.
 */
public class SearchActivity extends Activity {

	private EditText searchText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		searchText = (EditText) findViewById(R.id.search_text);
		searchText.setText(getIntent().getStringExtra(AuchanService.SEARCH_VALUE));
		// Puts the cursor after the prefilled text so typing continues from it.
		searchText.setSelection(searchText.getText().length());
		searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Accepts the keyboard's search action or a hardware Enter key-down; a key-up and
				// any other action return false and leave the text as typed.
				if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null
						&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
					finishWith(RESULT_OK);
					return true;
				}
				return false;
			}
		});
		findViewById(R.id.search_back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishWith(RESULT_CANCELED);
			}
		});
		findViewById(R.id.search_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears the text but keeps the screen open.
				searchText.setText("");
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Replaces the default finish so the canceled result still carries the text instead of no
		// data.
		finishWith(RESULT_CANCELED);
	}

	private void finishWith(int resultCode) {
		Intent data = new Intent();
		data.putExtra(AuchanService.SEARCH_VALUE, searchText.getText().toString());
		setResult(resultCode, data);
		finish();
	}
}
