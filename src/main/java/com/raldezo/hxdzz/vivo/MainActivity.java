package com.raldezo.hxdzz.vivo;

import android.app.Activity;

/**
 * Stand-in for the game's main screen, whose engine is not in these files: the splash hands on to it.
 */
public class MainActivity extends Activity {
}
