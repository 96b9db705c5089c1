/*
 * Edits the hashtag attached to shared images and opens this app's store page. Each text change is
 * written both to MainActivity.HASH_TAG and to the "hash" key of the "version" preferences.
 * AdActivity.loadData reads that key back on the next resume.
 */
package com.quavotec.instasizelegacy;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.quavotec.instasizelegacy.activity.MainActivity;

public class SettingsActivity extends Activity {
	
	private EditText hashEdit;
	
	private Button reviewButton;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		
		reviewButton = (Button) findViewById(R.id.settingsReviewButton);
		hashEdit = (EditText) findViewById(R.id.settingsAutoEdit);
		
		// Starts from the value loadData last copied from preferences.
		hashEdit.setText(MainActivity.HASH_TAG);
		
		hashEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable edit) {
				// Runs and commits on every keystroke. Empty text is stored as an empty string, so
				// the "#InstaSize" fallback in loadData no longer applies.
				String nHashTag = edit.toString();
				MainActivity.HASH_TAG = nHashTag;
				
				SharedPreferences pref = getSharedPreferences("version", MODE_PRIVATE);
				SharedPreferences.Editor editor = pref.edit();
				editor.putString("hash", nHashTag);
				editor.commit();
			}
		});
		
		reviewButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the store details page for this package; when no app handles the intent,
				// the exception is caught and nothing happens.
				Uri uri = Uri.parse("market://details?id=" + getPackageName());
				Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
				try {
					startActivity(goToMarket);
				} catch (ActivityNotFoundException e) {
					// no app store on the device
				}
			}
		});
	}
}
