package com.ralnelia.translator.l10.main;

import android.app.Activity;

/** The main screen, opened once the setup is done. */
public class SentenceTabMain extends Activity {
}
