/*
 * Drives ExitPage under Robolectric against a separate campaign-service process whose answers are
 * files in a temporary folder. startStandIn launches that process and routes the JVM's HTTP
 * traffic to it through the proxy properties, so the example hostnames in the JSON never need to
 * resolve. The folder and the process are static and shared by all tests, so each test writes the
 * campaign it needs before open builds the page.
 */
package com.Jaltazo.freedom.fighter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ExitPageTest {
	static Path data, campaign;
	static Process standIn;

	/** Starts the campaign service's stand-in on folder and points the JVM's proxy setting at it. */
	static Process startStandIn(String folder) throws Exception {
		int port;
		// Binding port 0 lets the OS pick a free port; the socket closes before the child process
		// binds it.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		// Runs the source file directly with the current JDK's launcher, so the working directory
		// must contain stubs/.
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"stubs/CampaignService.java", "" + port, folder).inheritIO().start();
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", "" + port);
		// Polls up to 200 times at 100 ms, about 20 seconds, until the child process accepts a
		// connection.
		for (int i = 0; i < 200; i++) {
			try (Socket s = new Socket("localhost", port)) {
				return p;
			} catch (IOException e) {
				Thread.sleep(100);
			}
		}
		throw new IOException("the stand-in did not start");
	}

	/** Opens ExitPage as the launcher does and lets its loads finish. */
	static ExitPage open() {
		// Running AsyncTask work on the calling thread makes the page's loads finish
		// synchronously; idling the main looper then delivers what they posted.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		ExitPage page = Robolectric.buildActivity(ExitPage.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return page;
	}

	@BeforeClass
	public static void startStandIn() throws Exception {
		data = Files.createTempDirectory("campaigns");
		// The service maps each request path onto this folder. This file therefore answers the
		// page's campaign request, and ad.png at the root answers an ImageURL ending in /ad.png.
		campaign = data.resolve("ExitPageService.svc/GetExitPageCampaign/8");
		Files.createDirectories(campaign.getParent());
		Files.copy(Path.of("stubs/data/ad.png"), data.resolve("ad.png"));
		standIn = startStandIn(data.toString());
	}

	@AfterClass
	public static void stopStandIn() {
		standIn.destroy();
	}

	private ExitPage load(String image) throws Exception {
		// Keys and strings are unquoted or single-quoted, which org.json's lenient parser accepts.
		// An image name with no file behind it gets a 404.
		Files.writeString(campaign, "{ButonName:'Install',"
				+ "CampaignDesc:'<b>Bold</b> text',CampaignId:'8',CampaignName:'Quiz',"
				+ "CampaignURL:'http://shop.example/quiz',ImageURL:'http://campaigns.example/" + image + "'}");
		return open();
	}

	private ExitPage openOffline() {
		// With no active network, ConnectionDetector reports false.
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class))
				.setActiveNetworkInfo(null);
		return open();
	}

	@Test
	public void showsCampaign() throws Exception {
		ExitPage page = load("ad.png");
		ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals("Loading...", shadowOf(loading).getMessage());
		// The loading dialog must have been dismissed once the loads finished.
		assertFalse(loading.isShowing());
		assertEquals("Quiz", page.lblName.getText().toString());
		assertEquals("Bold text", page.lblDiscription.getText().toString());
		// An empty campaign must give an empty name, not an error.
		Files.writeString(campaign, "{}");
		assertEquals("", open().lblName.getText().toString());
	}

	@Test
	public void showsImageOrToastWhenMissing() throws Exception {
		assertEquals(120, ((BitmapDrawable) load("ad.png").imgView.getDrawable()).getBitmap().getWidth());
		assertNull(ShadowToast.getTextOfLatestToast());
		assertNull(load("none.png").imgView.getDrawable());
		assertEquals("Image Does Not exist or Network Error", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void noConnectionToastsAndRequestsNothing() {
		openOffline();
		assertEquals("Please cheack your internet connection", ShadowToast.getTextOfLatestToast());
		// No dialog means no request was started.
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void installNowOpensCampaignUrl() throws Exception {
		ExitPage page = load("ad.png");
		page.btnInstallNow.performClick();
		Intent intent = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://shop.example/quiz", intent.getDataString());
		page = openOffline();
		page.btnInstallNow.performClick();
		assertNull(shadowOf(page).getNextStartedActivity());
	}

	@Test
	public void exitClosesPage() {
		ExitPage page = openOffline();
		page.btnExit.performClick();
		assertTrue(page.isFinishing());
	}

	@Test
	public void backIsIgnored() {
		ExitPage page = openOffline();
		page.onBackPressed();
		assertFalse(page.isFinishing());
	}
}
