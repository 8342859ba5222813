/*
 * Robolectric tests get each HamsterDrop from LaunchApp.start and mostly check it by counting log
 * lines with logged. Billing tests run against the OpenIabHelper stub. buy completes a purchase,
 * and the static paid flag decides whether it succeeds; unpaid resets that flag after every test.
 * Calling start again gives a new activity, which shows that preferences and ownership persist.
 * Download tests reach the private downloader stub by reflection and post messages to it.
 */
package com.pelnenix.hamsterdrop;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.os.Message;
import android.os.Messenger;

import com.google.android.vending.expansion.downloader.*;

import java.io.*;
import java.lang.reflect.Field;

import org.junit.*;
import org.junit.runner.RunWith;
import org.onepf.oms.OpenIabHelper;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class HamsterDropTest {
	/**
	 * paid is static on the stub, so without this reset one test that sets it would make purchases
	 * succeed in later tests of the same run.
	 */
	@After
	public void unpaid() {
		OpenIabHelper.paid = false;
	}

	/**
	 * A log counts if its message contains msg anywhere, so a count covers every launch made
	 * earlier in the same test.
	 */
	static int logged(String msg) {
		int n = 0;
		for (ShadowLog.LogItem i : ShadowLog.getLogs())
			if (i.msg.contains(msg))
				n++;
		return n;
	}

	/**
	 * Answers as a store would: it takes the intent PurchaseItem started for a result and returns
	 * RESULT_OK with no data, and the stub's paid flag then decides success.
	 */
	static void buy(HamsterDrop app, String sku) {
		app.PurchaseItem(sku);
		shadowOf(app).receiveResult(shadowOf(app).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
	}

	@Test
	public void start() {
		HamsterDrop app = LaunchApp.start();
		assertEquals(HamsterDrop.class.getName(), app.getIntent().getComponent().getClassName());
		assertTrue(app.isResumed());
	}

	@Test
	public void settings() {
		HamsterDrop app = LaunchApp.start();
		assertTrue(app.GetPreference("sound"));
		app.SetPreference("sound", false);
		assertFalse(app.GetPreference("sound"));
		// A new launch also reads false, so the value outlives the activity that set it.
		assertFalse(LaunchApp.start().GetPreference("sound"));
	}

	@Test
	public void pauseHidesPopUp() {
		HamsterDrop app = LaunchApp.start();
		Instrumentation host = new Instrumentation();
		host.callActivityOnPause(app);
		assertEquals(1, logged("pop-up window hidden"));
		host.callActivityOnResume(app);
		// The count is 2 because the launch had already shown the pop-up once before this resume.
		assertEquals(2, logged("pop-up window shown"));
	}

	@Test
	public void backupRegistersSaves() throws Exception {
		File saves = new File(LaunchApp.start().getFilesDir(), "saves");
		Robolectric.setupBackupAgent(MyBackupHelper.class);
		saves.mkdirs();
		new File(saves, "a").createNewFile();
		new File(saves, "b").createNewFile();
		// The first agent ran before the saves existed, so only this second run logs each file,
		// once.
		Robolectric.setupBackupAgent(MyBackupHelper.class);
		assertEquals(1, logged("saves/a"));
		assertEquals(1, logged("saves/b"));
	}

	@Test
	public void shopCatalogue() {
		HamsterDrop app = LaunchApp.start();
		app.QueryInventory();
		ShadowLooper.idleMainLooper();
		// The "$0.99" shows that Tokens1 matches the stub's first product. Its title loses the
		// part in parentheses but keeps the space before it. An unknown SKU such as Tokens9 gives
		// an empty name.
		assertEquals("100 Tokens ", app.GetItemName("Tokens1"));
		assertEquals("100 tokens", app.GetItemDescription("Tokens1"));
		assertEquals("$0.99", app.GetItemPrice("Tokens1"));
		assertEquals("Full Game ", app.GetItemName("HDUpgrade"));
		assertEquals("", app.GetItemName("Tokens9"));
	}

	@Test
	public void buyingUnpaid() {
		HamsterDrop app = LaunchApp.start();
		buy(app, "Tokens1");
		assertEquals(1, logged("Error purchasing"));
		assertFalse(app.IsItemPurchased("Tokens1"));
	}

	@Test
	public void buyingPaidThenConsuming() {
		OpenIabHelper.paid = true;
		HamsterDrop app = LaunchApp.start();
		buy(app, "Tokens1");
		buy(app, "HDUpgrade");
		// A second launch still sees Tokens1 because the stub records ownership in shared
		// preferences, not in the activity.
		assertTrue(LaunchApp.start().IsItemPurchased("Tokens1"));
		app.ConsumeItem("Tokens1");
		app.ConsumeItem("HDUpgrade");
		assertFalse(app.IsItemPurchased("Tokens1"));
		assertTrue(app.IsItemPurchased("HDUpgrade"));
		assertFalse(LaunchApp.start().IsItemPurchased("Tokens1"));
	}

	@Test
	public void otherResultsPassOn() {
		HamsterDrop app = LaunchApp.start();
		app.PurchaseItem("Tokens1");
		// Only the request code the purchase was launched with reaches the billing helper: 5
		// passes on unhandled, while 10001 is handled.
		app.onActivityResult(5, Activity.RESULT_OK, null);
		assertEquals(0, logged("handled by IABUtil"));
		app.onActivityResult(10001, Activity.RESULT_OK, null);
		assertEquals(1, logged("handled by IABUtil"));
	}

	@Test
	public void expansionCheck() throws Exception {
		HamsterDrop app = LaunchApp.start();
		assertFalse(app.expansionFilesDelivered());
		File obb = new File(app.getExpansionURL());
		obb.getParentFile().mkdirs();
		RandomAccessFile f = new RandomAccessFile(obb, "rw");
		// 282672104 bytes is the exact size expansionFilesDelivered accepts; the file one byte
		// longer below is rejected.
		f.setLength(282672104L);
		assertTrue(app.expansionFilesDelivered());
		LaunchApp.start();
		// The count stays 1: the first launch, made before the file existed, logged and showed the
		// dialog, and this launch adds neither.
		assertEquals(1, logged("Expansion Files Missing"));
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		f.setLength(282672105L);
		assertFalse(app.expansionFilesDelivered());
	}

	@Test
	public void download() throws Exception {
		HamsterDrop app = LaunchApp.start();
		ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		// The stub licence check refuses, so launching reports STATE_FAILED_UNLICENSED and leaves
		// the dialog hidden; show() below reopens it so the test can watch it close.
		assertEquals(1, logged("state " + IDownloaderClient.STATE_FAILED_UNLICENSED));
		assertFalse(dialog.isShowing());
		Field stub = HamsterDrop.class.getDeclaredField("mDownloaderClientStub");
		stub.setAccessible(true);
		Messenger client = ((IStub) stub.get(app)).getMessenger();
		dialog.show();
		DownloadProgressInfo progress = new DownloadProgressInfo();
		// The expected dialog values show a scale of one million with truncation: 282672104 gives
		// a max of 282 and 141336052 a progress of 141.
		progress.mOverallTotal = 282672104L;
		progress.mOverallProgress = 141336052L;
		client.send(Message.obtain(null, DownloaderClientMarshaller.MSG_PROGRESS, progress));
		ShadowLooper.idleMainLooper();
		assertEquals(282, dialog.getMax());
		assertEquals(141, dialog.getProgress());
		client.send(Message.obtain(null, DownloaderClientMarshaller.MSG_STATE, IDownloaderClient.STATE_COMPLETED, 0));
		ShadowLooper.idleMainLooper();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void alarmRestartsDownload() {
		LaunchApp.start();
		Application app = RuntimeEnvironment.getApplication();
		// The stub marshaller always starts the service, so the broadcast produces a
		// MyDownloaderService start.
		app.sendBroadcast(new Intent(app, MyAlarmReceiver.class));
		ShadowLooper.idleMainLooper();
		assertEquals(MyDownloaderService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}
}
