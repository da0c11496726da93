package com.ralnelia.translator.l10.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.ralnelia.rightnow.chi.main.R;
import com.ralnelia.translator.l10.main.voice.VoiceFile;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.URL;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import voiceserver.VoiceServer;

@RunWith(RobolectricTestRunner.class)
public class SettingConfigueTest {
	static final int CHINESE = 4;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	SettingConfigue app;
	HttpServer server;
	File voiceFile;

	@Before
	public void setUp() {
		DTO.setIS_LITE_VERSION(true);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 20, 1 << 20);
		voiceFile = new File(VoiceFile.getVoiceFilePath(RuntimeEnvironment.getApplication(), SettingConfigue.mLangVoiceFiles[CHINESE]));
	}

	@After
	public void tearDown() {
		BillingClient.setOwnedSkus();
		if (server != null)
			server.stop(0);
	}

	void chooseLanguages(int user, int other) {
		SettingConfigue.setFirstStart(RuntimeEnvironment.getApplication());
		prefs("LANGUAGE").edit().putInt("user_lang", user).putInt("other_lang", other).commit();
	}

	void putVoiceFile() throws Exception {
		voiceFile.getParentFile().mkdirs();
		RandomAccessFile file = new RandomAccessFile(voiceFile, "rw");
		file.setLength(SettingConfigue.mLangVoiceFilesSize[CHINESE]);
		file.close();
	}

	void serve(File folder) throws Exception {
		int port = new URL(RuntimeEnvironment.getApplication().getString(R.string.voice_server_url)).getPort();
		server = VoiceServer.start(port, folder);
	}

	SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, 0);
	}

	void start() {
		app = Robolectric.buildActivity(SettingConfigue.class).setup().get();
	}

	void runUntil(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(10);
		}
		assertTrue(done.getAsBoolean());
	}

	AlertDialog runUntilDialogShows() throws InterruptedException {
		runUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
				&& ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).getVisibility() == View.VISIBLE);
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	void click(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	String message(Dialog dialog) {
		return shadowOf((AlertDialog) dialog).getMessage().toString();
	}

	void assertOnMainScreen() {
		assertTrue(app.isFinishing());
		assertEquals(SentenceTabMain.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void firstStartShowsTitleThenLanguageChoiceWhichIsSavedAndLeadsToMainScreen() throws Exception {
		putVoiceFile();
		start();
		assertEquals("Phrase Translator", ((TextView) app.findViewById(R.id.intro_txt)).getText().toString());
		AlertDialog dialog = runUntilDialogShows();
		((Spinner) dialog.findViewById(R.id.user_lang)).setSelection(0);
		((Spinner) dialog.findViewById(R.id.other_lang)).setSelection(CHINESE - 1);
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		runUntil(app::isFinishing);

		assertOnMainScreen();
		assertEquals(1, prefs("LANGUAGE").getInt("user_lang", 0));
		assertEquals(CHINESE, prefs("LANGUAGE").getInt("other_lang", 0));
		assertFalse(prefs("FIRST").getBoolean("FirstStart", true));
		assertTrue(app.getDatabasePath("translator.db").length() > 0);
	}

	@Test
	public void cancellingTheLanguageChoiceClosesTheApp() throws Exception {
		start();
		click(runUntilDialogShows(), DialogInterface.BUTTON_NEGATIVE);
		assertTrue(app.isFinishing());
		assertNull(shadowOf(app).getNextStartedActivity());
		assertTrue(prefs("FIRST").getBoolean("FirstStart", true));
	}

	@Test
	public void startMovesOldVoiceFilesAndRemovesTheOldFolder() throws Exception {
		File root = Environment.getExternalStorageDirectory();
		File old = new File(root, "tsApp/rightnow/voice/korean_10L.trvoice");
		old.getParentFile().mkdirs();
		old.createNewFile();
		chooseLanguages(2, CHINESE);
		putVoiceFile();
		start();
		assertTrue(new File(root, ".tsApp/.rightnow/.voice/korean_10L.trvoice").exists());
		assertFalse(new File(root, "tsApp").exists());
	}

	@Test
	public void missingVoiceFileIsDownloadedAndUnpackedBeforeTheMainScreen() throws Exception {
		serve(new File("stubs/voiceserver"));
		chooseLanguages(2, CHINESE);
		start();
		runUntil(app::isFinishing);
		assertOnMainScreen();
		assertEquals(SettingConfigue.mLangVoiceFilesSize[CHINESE], voiceFile.length());
		assertFalse(new File(voiceFile.getPath() + ".down").exists());
	}

	@Test
	public void voiceFileThatTheServerLacksEndsOnTheFailDialogWhoseOkCloses() throws Exception {
		serve(tmp.getRoot());
		chooseLanguages(2, CHINESE);
		start();
		AlertDialog dialog = runUntilDialogShows();
		assertEquals("The voice files could not be downloaded.", message(dialog));
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		assertTrue(app.isFinishing());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void voiceFolderWithoutRoomShowsNoSdcardDialogWhoseOkGoesOn() throws Exception {
		ShadowStatFs.reset();
		chooseLanguages(2, CHINESE);
		start();
		AlertDialog dialog = runUntilDialogShows();
		assertEquals("The voice files can't be saved. Check the storage.", message(dialog));
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		assertOnMainScreen();
	}

	@Test
	public void downloadConfirmListsTheFilesAndCancelGoesToMainScreen() throws Exception {
		chooseLanguages(2, CHINESE);
		putVoiceFile();
		start();
		app.showDialog(TSDialogManager.DOWNLOAD_CONFIRM_DIALOG);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(message(dialog).contains("chinese_10L.trvoice (9237 KB)"));
		click(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertOnMainScreen();
	}

	@Test
	public void purchaseCheckKeepsLiteUnlessAnItemWasBought() throws Exception {
		chooseLanguages(2, CHINESE);
		putVoiceFile();
		start();
		assertTrue(DTO.isIS_LITE_VERSION());
		assertTrue(prefs("PURVERSION").getBoolean("Purchased", false));

		BillingClient.setOwnedSkus(InAppBilingService.mSKUID[2]);
		start();
		assertFalse(DTO.isIS_LITE_VERSION());
		assertFalse(prefs("PURVERSION").getBoolean("Purchased", true));
	}
}
