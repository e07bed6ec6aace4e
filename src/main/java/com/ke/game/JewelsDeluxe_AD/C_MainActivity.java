/*
 * Builds the jewels, the two selection boxes, the effects, the map and the time bar, wires them
 * together, and drives the game with a main-thread loop. Each frame runs the engine, then jewel
 * moves and clears, then the map, then the time bar. Touches arrive on the same thread between
 * frames, so game state is never touched from two threads at once.
 */
package com.ke.game.JewelsDeluxe_AD;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import com.ke.game.JewelsDeluxe_AD.ui.C_TimeBar;

import oms.GameEngine.C_Lib;

/**
 * The start: creates the game's objects, joins them and runs a frame every 16 ms.
 */
public class C_MainActivity extends Activity {
	private static final int FRAME_MS = 16;

	public C_Lib c_lib = null;
	/**
	 * One jewel per cell; the refill in JewelFall needs exactly this many.
	 */
	public C_Jewel[] c_jewelEVT = new C_Jewel[C_JewelMap.JEWEL_R * C_JewelMap.JEWEL_C];
	/**
	 * A separate instance that manages the array rather than filling a cell.
	 */
	public C_Jewel c_jewel = null;
	public C_JewelSelBox[] c_jewelSelBoxEVT = new C_JewelSelBox[2];
	public C_JewelSelBox c_jewelSelBox = null;
	public C_JewelEffect c_jewelEffect = null;
	public C_JewelMap c_jewelMap = null;
	public C_TimeBar c_timeBar = null;

	private final Handler m_Handler = new Handler(Looper.getMainLooper());
	private final Runnable m_Frame = new Runnable() {
		@Override
		public void run() {
			c_lib.BeginFrame();
			c_jewel.JewelMain();
			// This runs after JewelMain so that a fall's m_jewelFallFlag is seen in the same
			// frame.
			c_jewelMap.JewelMapMain();
			c_timeBar.TimeBarMain();
			// Reposting after the work makes each frame start 16 ms after the last one ended;
			// removeCallbacks in onDestroy ends the chain.
			m_Handler.postDelayed(this, FRAME_MS);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		c_lib = new C_Lib();
		for (int i = 0; i < c_jewelEVT.length; i++)
			c_jewelEVT[i] = new C_Jewel(c_lib);
		c_jewel = new C_Jewel(c_lib);
		for (int i = 0; i < c_jewelSelBoxEVT.length; i++)
			c_jewelSelBoxEVT[i] = new C_JewelSelBox(c_lib);
		c_jewelSelBox = new C_JewelSelBox(c_lib);
		c_jewelEffect = new C_JewelEffect(c_lib);
		c_jewelMap = new C_JewelMap(c_lib);
		// The map is wired first; then the jewel and box managers get the map.
		c_jewelMap.InitJewelMapOBJ(c_jewelEVT, c_jewel, c_jewelSelBoxEVT, c_jewelSelBox, c_jewelEffect);
		c_jewel.InitJewelOBJ(c_jewelEVT, c_jewelMap);
		c_jewelSelBox.InitJewelSelBoxOBJ(c_jewelSelBoxEVT, c_jewelMap);

		// Intent extras choose the mode and the stage; without them the game uses mode 7 and stage
		// 1.
		C_GameData.g_GameMode = getIntent().getIntExtra("GameMode", 7);
		C_GameData.g_GameState = 10;
		c_timeBar = new C_TimeBar(c_lib);
		c_timeBar.setTimebarSpeed(getIntent().getIntExtra("Stage", 1));
		c_timeBar.setTimebarCurTime(C_TimeBar.TIME_INIT);
		c_timeBar.setTimebarState(C_TimeBar.STATE_RUN);
		m_Handler.postDelayed(m_Frame, FRAME_MS);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only the press counts; moves and releases are consumed but ignored.
		if (event.getAction() == MotionEvent.ACTION_DOWN)
			c_jewelSelBox.JewelSelBoxTouch((int) event.getX(), (int) event.getY());
		return true;
	}

	@Override
	protected void onDestroy() {
		m_Handler.removeCallbacks(m_Frame);
		super.onDestroy();
	}
}
