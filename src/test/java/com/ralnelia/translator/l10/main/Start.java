/*
 * Drives the launcher activity under Robolectric, advancing the main looper in 100 ms steps of
 * simulated time until the activity finishes or 60 s of real time pass. On each step it prints
 * every showing dialog whose text is new or changed. When the latest dialog holds the language
 * spinners, it fills them in and presses the positive button. describe flattens a view tree into
 * that printed text.
 */
package com.ralnelia.translator.l10.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralnelia.rightnow.chi.main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/**
 * The app's start, with Robolectric as the host: starts SettingConfigue as Android would from its
 * launcher and prints what each screen and dialog shows, in order. The language dialog is answered
 * with -Duser and -Dother (language numbers 1 to 10). Not a test: `mvn test` leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		// Gives the external storage directory 1 << 20 (1,048,576) total, free and available
		// blocks, so StatFs reads of it see nonzero space.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 20, 1 << 20);
		SettingConfigue app = Robolectric.buildActivity(SettingConfigue.class).setup().get();
		System.out.println("screen: " + ((TextView) app.findViewById(R.id.intro_txt)).getText());
		Map<Dialog, String> shown = new HashMap<Dialog, String>();
		long end = System.currentTimeMillis() + 60000;
		while (!app.isFinishing() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			for (Dialog dialog : ShadowDialog.getShownDialogs()) {
				// The shown-dialogs list keeps dismissed dialogs, so hidden ones are skipped
				// without touching the map.
				String text = dialog.isShowing() ? describe(dialog.getWindow().getDecorView()) : null;
				// put returns the previous text, so a dialog prints only the first time or when
				// its text changes; a first put returns null, and equals(null) is false.
				if (text != null && !text.equals(shown.put(dialog, text)))
					System.out.println("dialog:" + (text.isEmpty() ? " (no text)" : text));
			}
			Dialog latest = ShadowDialog.getLatestDialog();
			// setSelection is zero-based, so language number n goes to position n - 1; the
			// defaults 2 and 4 pick positions 1 and 3.
			if (latest != null && latest.isShowing() && latest.findViewById(R.id.user_lang) != null) {
				((Spinner) latest.findViewById(R.id.user_lang)).setSelection(Integer.getInteger("user", 2) - 1);
				((Spinner) latest.findViewById(R.id.other_lang)).setSelection(Integer.getInteger("other", 4) - 1);
				// Runs the pending selection callbacks so the printed text shows the new choices.
				shadowOf(Looper.getMainLooper()).idle();
				System.out.println("answered:" + describe(latest.getWindow().getDecorView()));
				((AlertDialog) latest).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			}
			Thread.sleep(20);
		}
		// Null when the activity started no other activity.
		Intent next = shadowOf(app).getNextStartedActivity();
		System.out.println(next != null ? "screen: " + next.getComponent().getClassName()
				: app.isFinishing() ? "app closed" : "waiting for an answer");
	}

	private static String describe(View view) {
		// A hidden view hides its whole subtree.
		if (view.getVisibility() != View.VISIBLE)
			return "";
		// A determinate bar prints nothing.
		if (view instanceof ProgressBar)
			return ((ProgressBar) view).isIndeterminate() ? " (busy)" : "";
		if (view instanceof TextView)
			return ((TextView) view).getText().length() > 0 ? " [" + ((TextView) view).getText() + "]" : "";
		String text = "";
		// Any other view type contributes an empty string.
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				text += describe(((ViewGroup) view).getChildAt(i));
		return text;
	}
}
