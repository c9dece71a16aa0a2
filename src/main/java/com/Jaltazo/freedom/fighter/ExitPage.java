/*
 * Shows a single promotional campaign on an exit screen that only its exit button can close.
 * onCreate checks connectivity and starts LoadDetails, which fetches a JSON object in the
 * background and copies its keys into the str* fields. On the UI thread it then fills the two
 * labels and starts LoadImage to fetch and show the campaign picture. The install button opens the
 * campaign link once one has been loaded.
 */
package com.Jaltazo.freedom.fighter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExitPage extends Activity {
	String url;
	JSONParser jsonParser = new JSONParser();
	JSONArray campaigns = null;
	private static final String TAG_ImageUrl = "ImageURL";
	private static final String TAG_BUTTON_NAME = "ButonName";
	private static final String TAG_CampaignDesc = "CampaignDesc";
	private static final String TAG_CampaignID = "CampaignId";
	private static final String TAG_CampaignName = "CampaignName";
	private static final String TAG_CampaignURL = "CampaignURL";
	Button btnExit, btnInstallNow;
	TextView lblDiscription, lblName;
	private ProgressDialog pDialogExit;
	ImageView imgView;
	Bitmap bitmap;
	ConnectionDetector cd;
	/**
	 * Written by LoadDetails on a background thread and read later on the UI thread; each stays
	 * null until its key has been read.
	 */
	String strButtonName, strCampaignDesc, strCampaignId, strCampaignName,
			strCampaignURL, strImageURL;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exit);

		btnExit = findViewById(R.id.btnExit);
		btnInstallNow = findViewById(R.id.btnInstall);
		lblDiscription = findViewById(R.id.lblDiscription);
		lblName = findViewById(R.id.lblName);
		imgView = findViewById(R.id.imageViewAd);
		url = "http://campaigns.example/ExitPageService.svc/GetExitPageCampaign/8";
		cd = new ConnectionDetector(getApplicationContext());
		// With no connection nothing is loaded, so the labels keep their layout text and the
		// install button does nothing, because strCampaignURL stays null.
		if (!cd.isConnectingToInternet()) {
			Toast.makeText(getApplicationContext(),
					"Please cheack your internet connection", Toast.LENGTH_SHORT)
					.show();
		} else {
			new LoadDetails().execute();
		}

		btnExit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		btnInstallNow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Guards the case where loading failed or has not finished yet.
				if (strCampaignURL != null) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri
							.parse(strCampaignURL)));
				}
			}
		});
	}

	/**
	 * Leaving the method empty means only btnExit can finish this activity.
	 */
	@Override
	public void onBackPressed() {
		// Back button is ignored on this page.
		return;
	}

	class LoadDetails extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialogExit = new ProgressDialog(ExitPage.this);
			pDialogExit.setMessage("Loading...");
			pDialogExit.setIndeterminate(false);
			pDialogExit.setCancelable(true);
			pDialogExit.show();
		}

		@Override
		protected String doInBackground(String... arg0) {
			// A null result skips parsing and leaves every campaign field null.
			JSONObject json = jsonParser.makeHttpRequest(url, "GET", new ArrayList<NameValuePair>());

			if (json != null) {
				try {
					// getString throws on the first missing key, so order matters: if CampaignURL
					// is absent, the button name, description, id and name are set while the URL
					// and image fields stay null.
					strButtonName = json.getString(TAG_BUTTON_NAME);
					strCampaignDesc = json.getString(TAG_CampaignDesc);
					strCampaignId = json.getString(TAG_CampaignID);
					strCampaignName = json.getString(TAG_CampaignName);
					strCampaignURL = json.getString(TAG_CampaignURL);
					strImageURL = json.getString(TAG_ImageUrl);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The dialog is closed before the labels are filled, whether or not the fetch
			// succeeded.
			pDialogExit.dismiss();
			runOnUiThread(new Runnable() {
				public void run() {

					lblDiscription.setText(Html.fromHtml(strCampaignDesc == null ? "" : strCampaignDesc));
					lblName.setText(Html.fromHtml(strCampaignName == null ? "" : strCampaignName));
					// Started only here, so the image fetch runs after strImageURL has been read.
					new LoadImage().execute(strImageURL);

				}
			});
		}

		private class LoadImage extends AsyncTask<String, String, Bitmap> {

			protected void onPreExecute() {
				super.onPreExecute();

			}

			@Override
			protected Bitmap doInBackground(String... args) {
				try {

					// try-with-resources closes the stream even if decoding throws.
					try (InputStream in = (InputStream) new URL(args[0]).getContent()) {
						bitmap = BitmapFactory.decodeStream(in);
					}

				} catch (Exception ex) {
					ex.printStackTrace();
				}
				// After an exception this returns whatever the bitmap field already held, which is
				// null if nothing was decoded before.
				return bitmap;
			}

			@Override
			protected void onPostExecute(Bitmap image) {

				// A null bitmap means the download or decoding failed, and the user gets a toast
				// instead.
				if (image != null) {
					imgView.setImageBitmap(image);

				} else {

					Toast.makeText(ExitPage.this,
							"Image Does Not exist or Network Error",
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
}
