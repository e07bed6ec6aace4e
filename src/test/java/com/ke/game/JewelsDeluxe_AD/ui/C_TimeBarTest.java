/*
 * Runs C_TimeBar alone with a fresh engine per scenario, one BeginFrame and TimeBarMain per frame.
 * It checks drain speed by mode and stage, the one-time empty report and the detonation sprites,
 * and reward and penalty applied over frames. It also checks the shake below a fifth, pause, stop,
 * frames outside play, and the drawn sprites. The bar's x is its time shifted right 16 plus 0x40.
 */
package com.ke.game.JewelsDeluxe_AD.ui;

import static org.junit.Assert.*;

import java.util.Arrays;
import org.junit.Before;
import org.junit.Test;

import com.ke.game.JewelsDeluxe_AD.C_GameData;
import com.ke.game.JewelsDeluxe_AD.R;

import oms.GameEngine.C_Lib;

public class C_TimeBarTest {
	/**
	 * TIME_INIT starts the bar at half of MAXTIME, so this is the starting x.
	 */
	private static final int HALF_X = (C_TimeBar.MAXTIME / 2 >> 16) + 0x40;
	private static final int FULL_X = (C_TimeBar.MAXTIME >> 16) + 0x40;
	private C_Lib c_lib;
	private C_TimeBar c_timeBar;

	@Before
	public void setUp() {
		start(9, 1, C_TimeBar.TIME_INIT, C_TimeBar.STATE_RUN);
	}

	private void start(int GameMode, int Stage, int Time, int State) {
		C_GameData.g_GameMode = GameMode;
		C_GameData.g_GameState = 10;
		c_lib = new C_Lib();
		c_timeBar = new C_TimeBar(c_lib);
		c_timeBar.setTimebarSpeed(Stage);
		c_timeBar.setTimebarCurTime(Time);
		c_timeBar.setTimebarState(State);
	}

	private void frames(int Num) {
		for (int i = 0; i < Num; i++) {
			c_lib.BeginFrame();
			c_timeBar.TimeBarMain();
		}
	}

	private boolean hasMessage(int... Msg) {
		return c_lib.getMessageMgr().m_Messages.stream().anyMatch(m -> Arrays.equals(m, Msg));
	}

	private boolean hasSprite(int... Sprite) {
		return c_lib.getGameCanvas().m_Sprites.stream().anyMatch(s -> Arrays.equals(s, Sprite));
	}

	// The frame whose drain empties the bar (message 45), or -1.
	private int framesUntilEmpty(int Max) {
		for (int n = 1; n <= Max; n++) {
			frames(1);
			// A message is only present in the frame that sent it, so this finds the exact frame.
			if (hasMessage(0, 45, 0))
				return n;
		}
		return -1;
	}

	@Test
	public void drainGrowsWithModeAndStage() {
		int[][] ModeAdc = { { 10, 168 }, { 15, 92 }, { 16, 158 }, { 7, 252 } };
		for (int[] m : ModeAdc) {
			start(m[0], 3, C_TimeBar.TIME_INIT, C_TimeBar.STATE_RUN);
			// Example for mode 10 at stage 3: the drain is 1152 + 3 × 168 = 1656 per frame.
			int Speed = 1152 + 3 * m[1];
			// Ceiling division: the last partial drain still empties the bar.
			assertEquals((C_TimeBar.MAXTIME / 2 + Speed - 1) / Speed, framesUntilEmpty(6000));
		}
		start(9, 3, C_TimeBar.TIME_INIT, C_TimeBar.STATE_RUN);
		// Mode 9 never drains, so the bar stays at half.
		assertEquals(-1, framesUntilEmpty(6000));
		assertEquals(HALF_X, c_timeBar.getTimeBarCurX());
	}

	@Test
	public void emptyBarEndsOnceAndDetonates() {
		start(10, 1, C_TimeBar.TIME_MIN, C_TimeBar.STATE_RUN);
		frames(1);
		// An empty bar is reported on the first frame, and the shake stays off.
		assertTrue(hasMessage(0, 45, 0));
		assertFalse(C_GameData.g_isJewelShake);
		assertTrue(hasSprite(R.drawable.act_timebareff00, 0x1E, 0x76, 6));
		frames(3);
		// The empty report is sent only once.
		assertFalse(hasMessage(0, 45, 0));
		assertTrue(hasSprite(R.drawable.act_timebareff01, 0x1E, 0x76, 6));
		// Frame 9 is the first eff0f; from frame 11 on a second one is drawn underneath.
		frames(32);
		assertEquals(1, countSprites(R.drawable.act_timebareff0f));
		frames(100);
		assertEquals(2, countSprites(R.drawable.act_timebareff0f));
	}

	private long countSprites(int ResID) {
		return c_lib.getGameCanvas().m_Sprites.stream().filter(s -> s[0] == ResID).count();
	}

	@Test
	public void fullBarStaysAtMaxAndReportsEveryFrame() {
		start(9, 1, C_TimeBar.TIME_MAX, C_TimeBar.STATE_RUN);
		// A reward at full time is lost, and the full report repeats every frame.
		c_timeBar.setTimeBar_RewAndPun(10);
		for (int n = 0; n < 60; n++) {
			frames(1);
			assertTrue(hasMessage(0, 46, 0));
		}
		assertEquals(FULL_X, c_timeBar.getTimeBarCurX());
	}

	@Test
	public void rewardPenaltyAndShakeBelowAFifth() {
		frames(30);
		assertEquals(HALF_X, c_timeBar.getTimeBarCurX());
		assertFalse(C_GameData.g_isJewelShake);
		c_timeBar.setTimeBar_RewAndPun(10);
		frames(10);
		// The reward arrives over 10 frames at 0xC000 per unit.
		assertEquals(((C_TimeBar.MAXTIME / 2 + 10 * 0xC000) >> 16) + 0x40, c_timeBar.getTimeBarCurX());
		c_timeBar.setTimeBar_RewAndPun(-100);
		frames(100);
		// 10 units up and then 100 down leave 90 units below half, which is under a fifth of
		// MAXTIME and starts the shake.
		assertEquals(((C_TimeBar.MAXTIME / 2 - 90 * 0xC000) >> 16) + 0x40, c_timeBar.getTimeBarCurX());
		assertTrue(C_GameData.g_isJewelShake);
	}

	@Test
	public void pauseStopMinAndOutOfPlay() {
		start(10, 1, C_TimeBar.TIME_MAX, C_TimeBar.STATE_PAUSH);
		C_GameData.g_isJewelShake = true;
		// A paused bar neither drains nor reports, and its shake is turned off.
		frames(60);
		assertEquals(FULL_X, c_timeBar.getTimeBarCurX());
		assertFalse(C_GameData.g_isJewelShake);
		assertTrue(c_lib.getMessageMgr().m_Messages.isEmpty());

		c_timeBar.setTimebarCurTime(C_TimeBar.TIME_MIN);
		// Setting the time moves x at once, without a frame.
		assertEquals(0x40, c_timeBar.getTimeBarCurX());
		frames(1);
		assertFalse(C_GameData.g_isJewelShake);
		c_timeBar.setTimebarState(C_TimeBar.STATE_STOP);
		frames(1);
		assertEquals(0x40 + 4, c_timeBar.getTimeBarCurX());

		C_GameData.g_GameState = 0;
		// Outside play (state not 10) frames leave the bar untouched.
		frames(10);
		assertEquals(0x40 + 4, c_timeBar.getTimeBarCurX());
	}

	@Test
	public void drawsBarBlazeAndBlink() {
		frames(1);
		assertTrue(hasSprite(R.drawable.act_timebar02, 160, 128, 4));
		assertTrue(hasSprite(R.drawable.act_timebar01, 160 + 4, 128, 5));
		assertTrue(hasSprite(R.drawable.act_timebar00, 160, 128, 5));
		assertTrue(hasSprite(R.drawable.act_blazea00, 4 + 0x40, 128, 5));
		assertEquals(0x80, c_timeBar.getTimeBarCurY());
		assertFalse(hasSprite(R.drawable.act_timebar04, 160, 128, 4));
		c_timeBar.setTimeBarBlinkDelay();
		frames(1);
		// The blink sprite is drawn for one frame after setTimeBarBlinkDelay.
		assertTrue(hasSprite(R.drawable.act_timebar04, 160, 128, 4));
		frames(1);
		assertFalse(hasSprite(R.drawable.act_timebar04, 160, 128, 4));
		// 26 frames to fill, then the lit blaze lasts 30 more.
		frames(60);
		// Once the bar has filled back to half, the lit blaze is drawn at the bar's end.
		assertTrue(c_lib.getGameCanvas().m_Sprites.stream().anyMatch(s -> s[1] == HALF_X && isBlazeB(s[0])));
	}

	private boolean isBlazeB(int ResID) {
		return Arrays.asList(R.drawable.act_blazeb00, R.drawable.act_blazeb01, R.drawable.act_blazeb02, R.drawable.act_blazeb03,
				R.drawable.act_blazeb04, R.drawable.act_blazeb05).contains(ResID);
	}
}
