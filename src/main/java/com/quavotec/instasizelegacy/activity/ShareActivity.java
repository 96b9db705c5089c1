package com.quavotec.instasizelegacy.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.localytics.LocalyticsModel;
import com.nordefen.SharedConstants;
import com.nordefen.activity.BaseActivity;
import com.nordefen.util.Util;
import com.quavotec.instasizelegacy.R;

import java.io.File;
import java.util.HashMap;

/**
 * The share screen that export opens. It shows the exported picture (extra "file") and shares it
 * through the system chooser with the hashtag; sharing sends the Export event built from the
 * export map extra. Back returns to the editor.
 */
public class ShareActivity extends BaseActivity {
	private String filePath;
	private HashMap<String, String> exportMap;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);

		filePath = getIntent().getStringExtra("file");
		exportMap = (HashMap<String, String>) getIntent().getSerializableExtra(LocalyticsModel.Events.Export.name());

		ImageView ivPicture = (ImageView) findViewById(R.id.ivSharePicture);
		ivPicture.setImageBitmap(Util.getBitmapFromPath(this, filePath, SharedConstants.SCREEN_WIDTH));

		findViewById(R.id.tvShareAction).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				share();
			}
		});

		findViewById(R.id.tvShareBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				addTransitionAnimation(AnimationType.PushDown);
			}
		});
	}

	/**
	 * The chooser does not tell which app was picked, so the share method is "other".
	 */
	private void share() {
		LocalyticsModel locModel = new LocalyticsModel(exportMap);
		locModel.setShareMethod(LocalyticsModel.ShareTargets.other);
		locModel.sendEvent(LocalyticsModel.Events.Export);

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/jpeg");
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filePath)));
		intent.putExtra(Intent.EXTRA_TEXT, MainActivity.HASH_TAG);
		startActivity(Intent.createChooser(intent, getString(R.string.share_via)));
	}
}
