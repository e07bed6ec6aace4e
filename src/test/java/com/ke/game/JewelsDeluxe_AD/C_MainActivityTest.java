/*
 * Runs the real activity under Robolectric, advancing its main-looper frame loop 16 ms at a time
 * and touching cells through MotionEvent dispatch. settle waits for the dealt board to stop
 * clearing and falling. It then resets types and clears specials so that each test starts from a
 * known board with no line.
 */
package com.ke.game.JewelsDeluxe_AD;

import static com.ke.game.JewelsDeluxe_AD.C_JewelMap.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.ke.game.JewelsDeluxe_AD.ui.C_TimeBar;

@RunWith(RobolectricTestRunner.class)
public class C_MainActivityTest {
	private C_MainActivity a;
	private C_JewelMap map;

	@Before
	public void start() {
		Intent intent = new Intent().putExtra("GameMode", 7).putExtra("Stage", 1);
		a = Robolectric.buildActivity(C_MainActivity.class, intent).setup().get();
		map = a.c_jewelMap;
	}

	private void frames(int Num) {
		for (int i = 0; i < Num; i++)
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
	}

	private void touch(int r, int c) {
		// The event goes through dispatchTouchEvent, so it reaches onTouchEvent as a real press
		// would.
		a.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, JewelMapPos[r][c][0], JewelMapPos[r][c][1], 0));
	}

	// Runs frames until nothing clears or falls, then sets a board with no pair of one type and
	// no explosive or colour bomb left from the deal.
	private void settle() {
		// The cap of 5000 frames stops a board that never settles; the assert below fails instead.
		for (int n = 0; n < 5000 && !isSettled(); n++)
			frames(1);
		assertTrue(isSettled());
		for (int r = 0; r < JEWEL_R; r++)
			for (int c = 0; c < JEWEL_C; c++) {
				map.setJewelMapType(r, c, (r + 2 * c) % 7);
				map.clrJewelMapFlag(r, c, JEWELSPECIAL_A + JEWELSPECIAL_B);
			}
	}

	// Swapping (5,1) into (5,0) makes a line of type 7 in column 0, rows 5 to 7.
	private void arrangeColumnLine() {
		map.setJewelMapType(6, 0, 7);
		map.setJewelMapType(7, 0, 7);
		map.setJewelMapType(5, 1, 7);
	}

	private boolean isSettled() {
		for (int r = 0; r < JEWEL_R; r++)
			for (int c = 0; c < JEWEL_C; c++)
				if (!map.chkJewelMapFlag(r, c, JEWELPUT, JEWELEFFECT))
					return false;
		return !map.m_isTurnFlag;
	}

	private Set<Integer> indices() {
		Set<Integer> Idx = new HashSet<>();
		for (int r = 0; r < JEWEL_R; r++)
			for (int c = 0; c < JEWEL_C; c++)
				if (map.jewelMapIsFlag(r, c, JEWELPUT))
					Idx.add(map.getJewelMapIdx(r, c));
		// 64 distinct indices means every jewel sits in exactly one cell.
		return Idx;
	}

	private boolean hasMessage(int... Msg) {
		return a.c_lib.getMessageMgr().m_Messages.stream().anyMatch(m -> java.util.Arrays.equals(m, Msg));
	}

	@Test
	public void startDealsBoardAndFillsTimeBar() {
		assertTrue(a.c_lib.nVBLCount >= 1);
		// The deal runs on the first frame after setup and fills all 64 cells.
		assertEquals(64, indices().size());
		assertTrue(a.c_lib.getGameCanvas().m_Sprites.stream().anyMatch(s -> s[0] == R.drawable.act_timebar02));
		int x = a.c_timeBar.getTimeBarCurX();
		frames(60);
		// The bar's x grows while it fills toward its starting time.
		assertTrue(a.c_timeBar.getTimeBarCurX() > x);
		assertTrue(a.c_timeBar.getTimeBarCurX() >= 64 + 98 && a.c_timeBar.getTimeBarCurX() <= 64 + (C_TimeBar.MAXTIME / 2 >> 16));
	}

	@Test
	public void swapMovesNineFramesAndMakesLine() {
		settle();
		arrangeColumnLine();
		int Idx1 = map.getJewelMapIdx(5, 1), Idx2 = map.getJewelMapIdx(5, 0);
		touch(5, 1);
		touch(5, 0);
		frames(8);
		assertTrue(map.m_isTurnFlag);
		// After 8 frames the jewels have moved 32 of 36 pixels and the map indices are still
		// unswapped.
		assertEquals(Idx1, map.getJewelMapIdx(5, 1));
		frames(1);
		assertFalse(map.m_isTurnFlag);
		// On the ninth frame the indices swap and the new column-0 line is marked.
		assertEquals(Idx1, map.getJewelMapIdx(5, 0));
		assertEquals(Idx2, map.getJewelMapIdx(5, 1));
		for (int r = 5; r < 8; r++)
			assertTrue(map.jewelMapIsFlag(r, 0, JEWELEFFECT));
		assertTrue(hasMessage(1, 32, 7, 3 + (1 << 16), 0, 6));
	}

	@Test
	public void swapWithoutLineMovesBack() {
		settle();
		int Idx1 = map.getJewelMapIdx(3, 3), Idx2 = map.getJewelMapIdx(4, 3);
		touch(3, 3);
		touch(4, 3);
		frames(9);
		assertTrue(map.m_isTurnFlag);
		assertEquals(12, C_Media.m_Sound);
		// Moving back, the jewel from (3,3) rises 4 pixels a frame from (4,3).
		frames(8);
		assertTrue(map.m_isTurnFlag);
		// Because + binds tighter than <<, this is (y + 4) << 16: after 8 frames of the move back,
		// the jewel is 4 pixels below its home.
		assertEquals(JewelMapPos[3][3][1] + 4 << 16, a.c_jewelEVT[Idx1].EVT.YVal);
		frames(1);
		assertFalse(map.m_isTurnFlag);
		assertEquals(Idx1, map.getJewelMapIdx(3, 3));
		assertEquals(Idx2, map.getJewelMapIdx(4, 3));
		assertEquals(JewelMapPos[3][3][1] << 16, a.c_jewelEVT[Idx1].EVT.YVal);
		// The move back ends by clearing the selection and swap flags and freeing both boxes.
		assertFalse(map.jewelMapIsFlag(3, 3, JEWELSEL + JEWELTURN_A + JEWELTURN_B));
		assertFalse(a.c_jewelSelBoxEVT[0].m_isUse || a.c_jewelSelBoxEVT[1].m_isUse);
	}

	@Test
	public void clearedLineFallsRefillsAndCascades() {
		settle();
		arrangeColumnLine();
		// After column 0 falls by three, row 7 starts with three jewels of type 8.
		map.setJewelMapType(4, 0, 8);
		map.setJewelMapType(7, 1, 8);
		map.setJewelMapType(7, 2, 8);
		int Fallen = map.getJewelMapIdx(4, 0);
		Set<Integer> Cleared = Set.of(map.getJewelMapIdx(5, 1), map.getJewelMapIdx(6, 0), map.getJewelMapIdx(7, 0));
		touch(5, 1);
		touch(5, 0);
		frames(9);
		// The loop waits through the clear delay and the fall, up to 40 frames.
		for (int n = 0; n < 40 && map.getJewelMapIdx(7, 0) != Fallen; n++)
			frames(1);
		assertEquals(Fallen, map.getJewelMapIdx(7, 0));
		// The three cleared jewels refill the top three rows of column 0.
		assertEquals(Cleared, Set.of(map.getJewelMapIdx(0, 0), map.getJewelMapIdx(1, 0), map.getJewelMapIdx(2, 0)));
		assertEquals(64, indices().size());
		assertTrue(map.jewelMapIsFlag(7, 2, JEWELEFFECT));
		assertTrue(a.c_lib.getMessageMgr().m_Messages.stream()
				.anyMatch(m -> m[0] == 1 && m[2] == 8 && m[4] == 1 && m[5] == 7 && m[3] >> 16 >= 2));
	}

	@Test
	public void secondTouchAwayDropsSelection() {
		settle();
		touch(3, 3);
		assertTrue(map.jewelMapIsFlag(3, 3, JEWELSEL));
		// (5,5) is not next to (3,3), so the pair is dropped; touching (2,2) twice drops that pair
		// as well.
		touch(5, 5);
		touch(2, 2);
		touch(2, 2);
		assertFalse(map.m_isTurnFlag);
		assertFalse(a.c_jewelSelBoxEVT[0].m_isUse || a.c_jewelSelBoxEVT[1].m_isUse);
		assertFalse(map.jewelMapIsFlag(3, 3, JEWELSEL) || map.jewelMapIsFlag(2, 2, JEWELSEL));
	}
}
