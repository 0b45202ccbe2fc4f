package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for the Unity engine's activity, which draws the game's screens. The engine is not
 * rebuilt here: this is a plain Activity that MainActivity can extend.
 */
public class UnityPlayerActivity extends Activity {
}
