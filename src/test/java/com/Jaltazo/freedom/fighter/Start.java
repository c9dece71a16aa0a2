/*
 * Launches the campaign service on the checked-in stubs/data folder and opens ExitPage once. It
 * prints the labels, the image size and the last toast to stdout instead of asserting anything.
 */
package com.Jaltazo.freedom.fighter;

import android.graphics.drawable.BitmapDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The start: opens ExitPage on the stand-in serving stubs/data and prints what the page shows. */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void show() throws Exception {
		Process standIn = ExitPageTest.startStandIn("stubs/data");
		try {
			ExitPage page = ExitPageTest.open();
			BitmapDrawable image = (BitmapDrawable) page.imgView.getDrawable();
			System.out.println("lblName: " + page.lblName.getText());
			System.out.println("lblDiscription: " + page.lblDiscription.getText());
			// A missing drawable prints "no image"; a drawable other than a bitmap would fail the
			// cast.
			System.out.println("imageViewAd: " + (image == null ? "no image"
					: "image " + image.getBitmap().getWidth() + "x" + image.getBitmap().getHeight()));
			String toast = ShadowToast.getTextOfLatestToast();
			System.out.println("toast: " + (toast == null ? "none" : toast));
		} finally {
			// Destroying the process in finally keeps it from outliving a failed run.
			standIn.destroy();
		}
	}
}
