/*
 * Drives the map, jewels and selection boxes without Android or a time bar. Each test first deals
 * a board with no line, sets a few cell types, then either runs whole frames or calls the map's
 * scan directly. Results are read back from cell flags, jewel indices, and the engine's message
 * list, which holds what the latest frames sent.
 */
package com.ke.game.JewelsDeluxe_AD;

import static com.ke.game.JewelsDeluxe_AD.C_JewelMap.*;
import static org.junit.Assert.*;

import java.util.Arrays;
import org.junit.Before;
import org.junit.Test;

import oms.GameEngine.C_Lib;

/** The map, jewels and selection boxes joined as C_MainActivity joins them; frames run by hand. */
public class C_JewelMapTest {
	private C_Lib c_lib;
	private C_Jewel[] c_jewelEVT;
	private C_Jewel c_jewel;
	private C_JewelSelBox[] c_jewelSelBoxEVT;
	private C_JewelSelBox c_jewelSelBox;
	private C_JewelEffect c_jewelEffect;
	private C_JewelMap map;

	@Before
	public void setUp() {
		start(7);
	}

	// Deals the board, gives it types with no pair of one type, and lets the map scan it.
	private void start(int GameMode) {
		C_GameData.g_GameMode = GameMode;
		C_GameData.g_GameState = 10;
		C_GameData.g_CLRCount = 0;
		c_lib = new C_Lib();
		c_jewelEVT = new C_Jewel[64];
		for (int i = 0; i < 64; i++)
			c_jewelEVT[i] = new C_Jewel(c_lib);
		c_jewel = new C_Jewel(c_lib);
		c_jewelSelBoxEVT = new C_JewelSelBox[] { new C_JewelSelBox(c_lib), new C_JewelSelBox(c_lib) };
		c_jewelSelBox = new C_JewelSelBox(c_lib);
		c_jewelEffect = new C_JewelEffect(c_lib);
		map = new C_JewelMap(c_lib);
		map.InitJewelMapOBJ(c_jewelEVT, c_jewel, c_jewelSelBoxEVT, c_jewelSelBox, c_jewelEffect);
		c_jewel.InitJewelOBJ(c_jewelEVT, map);
		c_jewelSelBox.InitJewelSelBoxOBJ(c_jewelSelBoxEVT, map);
		// This first frame runs JewelFall, which deals every jewel to a cell and leaves all of
		// them flagged as fallen.
		c_jewel.JewelMain();
		for (int r = 0; r < JEWEL_R; r++)
			for (int c = 0; c < JEWEL_C; c++)
				map.setJewelMapType(r, c, (r + 2 * c) % 7);
		map.JewelMapMain();
	}

	private void frames(int Num) {
		for (int i = 0; i < Num; i++) {
			c_lib.BeginFrame();
			c_jewel.JewelMain();
			// The same order as the activity's frame, without the time bar.
			map.JewelMapMain();
		}
	}

	private void touch(int r, int c) {
		// JewelMapPos[r][c] is {x, y}; for example, [2][3] is {143, 234}, which lies inside row 2
		// and column 3.
		c_jewelSelBox.JewelSelBoxTouch(JewelMapPos[r][c][0], JewelMapPos[r][c][1]);
	}

	private void swap(int r1, int c1, int r2, int c2) {
		touch(r1, c1);
		touch(r2, c2);
		// Nine frames cover the 36-pixel move at 4 pixels a frame, so the swap has settled.
		frames(9);
	}

	// What the map does after a fall: scan the board again.
	private void rescan() {
		map.m_jewelFallFlag = true;
		map.JewelMapMain();
	}

	private void setTypes(int Type, int... Cells) {
		for (int i = 0; i < Cells.length; i += 2)
			map.setJewelMapType(Cells[i], Cells[i + 1], Type);
	}

	private boolean hasMessage(int... Msg) {
		return c_lib.getMessageMgr().m_Messages.stream().anyMatch(m -> Arrays.equals(m, Msg));
	}

	private long countMessages(int Msg) {
		return c_lib.getMessageMgr().m_Messages.stream().filter(m -> m[0] == Msg).count();
	}

	@Test
	public void fourRunLeavesExplosiveAndFiveRunColourBomb() {
		// Row 3 holds type 7 at columns 0, 1 and 3, and (2,2) swaps down into the gap, making a
		// run of four.
		setTypes(7, 3, 0, 3, 1, 3, 3, 2, 2);
		swap(2, 2, 3, 2);
		assertTrue(map.jewelMapIsFlag(3, 2, JEWELSPECIAL_A));
		assertFalse(map.jewelMapIsFlag(3, 2, JEWELEFFECT));
		assertTrue(map.jewelMapIsFlag(3, 3, JEWELEFFECT));
		assertEquals(Arrays.asList(map.getJewelMapIdx(3, 2)), c_jewelEffect.m_JewelIdx);
		// The fourth field packs the run length in the low 16 bits and the chain count above them.
		assertTrue(hasMessage(2, 32, 7, 4 + (1 << 16), 1, 3));

		start(7);
		// Columns 0, 1, 3 and 4 plus the swapped-in jewel make a run of five.
		setTypes(7, 3, 0, 3, 1, 3, 3, 3, 4, 2, 2);
		swap(2, 2, 3, 2);
		assertTrue(map.jewelMapIsFlag(3, 2, JEWELSPECIAL_B));
		assertEquals(12, map.getJewelMapType(3, 2));
		assertTrue(hasMessage(3, 32, 7, 5 + (1 << 16), 1, 3));

		// After a fall the explosive goes to the first jewel of the run that fell.
		start(7);
		setTypes(8, 5, 0, 5, 1, 5, 2, 5, 3);
		// Every jewel fell in the deal, so clearing this one flag makes (5,1) the first jewel of
		// the run that fell.
		c_jewelEVT[map.getJewelMapIdx(5, 0)].m_isFallFlag = false;
		rescan();
		assertTrue(map.jewelMapIsFlag(5, 1, JEWELSPECIAL_A));
		assertFalse(map.jewelMapIsFlag(5, 0, JEWELSPECIAL_A));
	}

	@Test
	public void crossingJewelChangesTypeOrInMode9BecomesExplosive() {
		for (int GameMode : new int[] { 7, 9 }) {
			start(GameMode);
			// Row 3 columns 0 to 1 and column 2 rows 4 to 5, plus the swapped-in (3,2), make two
			// runs crossing at (3,2).
			setTypes(7, 3, 0, 3, 1, 4, 2, 5, 2, 2, 2);
			swap(2, 2, 3, 2);
			assertTrue(map.jewelMapIsFlag(3, 0, JEWELEFFECT) && map.jewelMapIsFlag(5, 2, JEWELEFFECT));
			assertFalse(map.jewelMapIsFlag(3, 2, JEWELEFFECT));
			int Type = map.getJewelMapType(3, 2);
			if (GameMode == 7)
				assertTrue(Type == 13 || Type == 14);
			else
				assertTrue(Type == 7 && map.jewelMapIsFlag(3, 2, JEWELSPECIAL_A));
		}
	}

	@Test
	public void colourBombSwapClearsEveryJewelOfPartnerType() {
		map.setJewelMapAttr(3, 2, JEWELSPECIAL_B);
		map.setJewelMapType(3, 2, 12);
		int Type = map.getJewelMapType(3, 3);
		// The partner keeps its type, so it is counted in Num once it sits at (3,2).
		swap(3, 2, 3, 3);
		int Num = 0;
		for (int r = 0; r < JEWEL_R; r++)
			for (int c = 0; c < JEWEL_C; c++)
				if (map.getJewelMapType(r, c) == Type) {
					assertTrue(map.jewelMapIsFlag(r, c, JEWELEFFECT));
					Num++;
				}
		assertTrue(map.jewelMapIsFlag(3, 3, JEWELEFFECT));
		// No move back follows, even though no line was made.
		assertFalse(map.m_isTurnFlag);
		assertEquals(2 + Num, countMessages(5));
		assertTrue(hasMessage(5, 32, Type, 1 << 16, 3, 3));
	}

	@Test
	public void clearedExplosiveBurstsItsBlockOnce() {
		// Row 3 columns 2 to 4 form a run whose middle is an explosive; its burst marks the 3 by 3
		// block around it.
		setTypes(7, 3, 2, 3, 3, 3, 4);
		map.setJewelMapAttr(3, 3, JEWELSPECIAL_A);
		rescan();
		for (int r = 2; r <= 4; r++)
			for (int c = 2; c <= 4; c++)
				assertTrue(map.jewelMapIsFlag(r, c, JEWELEFFECT));
		assertFalse(map.jewelMapIsFlag(1, 3, JEWELEFFECT));
		// The run holds the explosive, so only the burst is reported: 6 newly marked cells.
		assertEquals(1, c_lib.getMessageMgr().m_Messages.size());
		assertTrue(hasMessage(4, 32, 7, 6 + (1 << 16), 3, 3));
		frames(1);
		// The explosive's jewel is clearing now, so a later scan does not burst it again.
		assertEquals(0, countMessages(4));
	}

	@Test
	public void explosivesInOneColumnBurstOneAFrameBeforeTheFall() {
		// Rows 1, 3 and 5 each hold a run across columns 2 to 4, with an explosive at column 3 in
		// each.
		setTypes(7, 1, 2, 1, 3, 1, 4, 5, 2, 5, 3, 5, 4);
		setTypes(8, 3, 2, 3, 3, 3, 4);
		int Idx = map.getJewelMapIdx(7, 3);
		for (int r = 1; r <= 5; r += 2)
			map.setJewelMapAttr(r, 3, JEWELSPECIAL_A);
		rescan();
		assertTrue(hasMessage(4, 32, 7, 6 + (1 << 16), 3, 1));
		frames(1);
		assertEquals(1, countMessages(4));
		// Row 6 lies only in the block of the row-5 explosive, which has not burst yet.
		assertFalse(map.jewelMapIsFlag(6, 3, JEWELEFFECT));
		frames(1);
		assertTrue(hasMessage(4, 32, 7, 3 + (3 << 16), 3, 5));
		assertTrue(map.jewelMapIsFlag(6, 3, JEWELEFFECT));
		// The fall is still held back while an explosive waits, so (7,3) has not moved.
		assertEquals(Idx, map.getJewelMapIdx(7, 3));
	}

	@Test
	public void hintFindsSwapThatMakesLineOrReportsNone() {
		// The dealt board has no swap that makes a line.
		map.jewelMapCHKIsClr();
		assertFalse(map.m_jewelIsClrFlag);

		// Swapping (2,2) down into (3,2) completes row 3 columns 0 to 2; the hint reports the pair
		// as r1, c1, r2, c2.
		setTypes(7, 3, 0, 3, 1, 2, 2);
		map.jewelMapCHKIsClr();
		assertTrue(map.m_jewelIsClrFlag);
		assertArrayEquals(new int[] { 3, 2, 2, 2 }, new int[] { map.m_clr_r1, map.m_clr_c1, map.m_clr_r2, map.m_clr_c2 });

		start(7);
		// Moving (3,5) left into (3,4) completes column 4 rows 2 to 4.
		setTypes(8, 2, 4, 4, 4, 3, 5);
		map.jewelMapCHKIsClr();
		assertTrue(map.m_jewelIsClrFlag);
		assertArrayEquals(new int[] { 3, 4, 3, 5 }, new int[] { map.m_clr_r1, map.m_clr_c1, map.m_clr_r2, map.m_clr_c2 });
	}

	@Test
	public void mode15ReportsMarkedCellsAndMode16BottomType9() {
		start(15);
		// Mode 15 reports each marked cell with its jewel index, column and row, and a run of four
		// leaves no explosive.
		setTypes(7, 3, 0, 3, 1, 3, 2, 3, 3);
		rescan();
		for (int c = 0; c < 4; c++) {
			assertTrue(hasMessage(0, 31, 7, map.getJewelMapIdx(3, c), c, 3));
			assertFalse(map.jewelMapIsFlag(3, c, JEWELSPECIAL_A));
		}

		start(16);
		// In mode 16 only the type-9 jewel on the bottom row is reported, so marking (6,3) adds no
		// message.
		setTypes(9, 7, 3, 6, 3);
		map.setJewelMapAttr(7, 3, JEWELEFFECT);
		map.setJewelMapAttr(6, 3, JEWELEFFECT);
		assertEquals(1, c_lib.getMessageMgr().m_Messages.size());
		assertTrue(hasMessage(0, 31, 9, map.getJewelMapIdx(7, 3), 3, 7));
	}

	@Test
	public void type11JewelIsRemovedWhenItsSwapSettles() {
		map.setJewelMapType(3, 3, 11);
		int Idx = map.getJewelMapIdx(3, 3);
		// No line forms, so the swap moves back; the second nine frames finish that move.
		swap(3, 3, 3, 4);
		frames(9);
		assertFalse(map.m_isTurnFlag);
		assertEquals(JEWELNULL, map.getJewelMap(3, 3));
		assertEquals(0, c_jewelEVT[Idx].EVT.XVal);
		frames(1);
		// The removed jewel's index was the only free one, so the refill puts it at the top of
		// column 3.
		assertEquals(Idx, map.getJewelMapIdx(0, 3));
		assertTrue(map.jewelMapIsFlag(3, 3, JEWELPUT));
	}

	@Test
	public void cellFlagsIndexAndType() {
		int Idx = map.getJewelMapIdx(3, 3);
		// A cell word is the jewel index ORed with its flag bits.
		assertEquals(Idx | JEWELPUT, map.getJewelMap(3, 3));
		map.setJewelMapAttr(3, 3, JEWELMOVE);
		assertFalse(map.jewelMapIsFlag(3, 3, JEWELPUT));
		map.setJewelMapAttr(3, 3, JEWELPUT + JEWELSEL);
		assertEquals(Idx | JEWELMOVE, map.getJewelMap(3, 3));
		map.setJewelMapAttr(3, 3, JEWELTURN_A);
		map.setJewelMapAttr(3, 3, JEWELTURN_B);
		map.setJewelMapAttr(3, 3, JEWELSEL);
		// Setting TURN_B after TURN_A leaves only TURN_B set.
		assertTrue(map.jewelMapEqualFlag(3, 3, JEWELTURN_B + JEWELSEL));
		assertFalse(map.jewelMapEqualFlag(3, 3, JEWELTURN_A + JEWELSEL));
		assertFalse(map.chkJewelMapFlag(3, 3, JEWELMOVE, JEWELSEL));

		map.m_CountJewelCLRNum = 0;
		map.setJewelMapAttr(3, 3, JEWELEFFECT);
		map.setJewelMapAttr(3, 3, JEWELEFFECT);
		// Marking an already marked cell does not count it again.
		assertEquals(1, map.m_CountJewelCLRNum);
		assertEquals(Idx | JEWELMOVE | JEWELEFFECT, map.getJewelMap(3, 3));

		map.setJewelMapType(3, 3, 5);
		assertEquals(5, c_jewelEVT[Idx].m_type);
		map.setJewelMapAttr(3, 3, JEWELNULL);
		assertTrue(map.jewelMapIsFlag(3, 3, JEWELNULL));
		assertFalse(map.jewelMapIsFlag(3, 4, JEWELNULL));

		map.setJewelMapAttr(3, 4, JEWELSEL);
		map.clrJewelMapSelAll();
		assertFalse(map.jewelMapIsFlag(3, 4, JEWELSEL));

		map.setJewelMapAttr(8, 0, JEWELNULL);
		assertFalse(map.jewelMapIsFlag(-1, 0, JEWELNULL));
		// Off-board reads return Error, and off-board writes change nothing.
		assertEquals(Error, map.getJewelMap(8, 0));
		assertEquals(Error, map.getJewelMapIdx(0, -1));
		assertEquals(Error, map.getJewelMapType(0, 8));
		assertEquals(Error, map.getJewelCtrl(0, 8));
	}

	@Test
	public void pixelToCellAndBack() {
		assertArrayEquals(new int[] { 143, 234 }, JewelMapPos[2][3]);
		// Columns are 36 pixels apart, as the x values 107 and 143 for columns 2 and 3 show.
		assertEquals(107, map.getJewelMapPos_X(2));
		assertEquals(234, map.getJewelMapPos_Y(2));
		assertEquals(Error, map.getJewelMapPos_X(8));
		assertEquals(Error, map.getJewelMapPos_Row(143));
		// Rows start at y 144 and column 0 starts at x 17; row 7 ends at 432 and column 7 ends at
		// 305.
		assertEquals(0, map.getJewelMapPos_Row(144));
		assertEquals(0, map.getJewelMapPos_Row(180));
		assertEquals(1, map.getJewelMapPos_Row(181));
		assertEquals(7, map.getJewelMapPos_Row(432));
		assertEquals(Error, map.getJewelMapPos_Row(433));
		assertEquals(Error, map.getJewelMapPos_Col(16));
		assertEquals(0, map.getJewelMapPos_Col(17));
		assertEquals(7, map.getJewelMapPos_Col(305));
		assertEquals(Error, map.getJewelMapPos_Col(306));
	}

	@Test
	public void linesAreMarkedWithMessagesAndChainCount() {
		setTypes(7, 0, 5, 0, 6, 0, 7, 4, 0, 4, 1, 4, 2);
		setTypes(8, 5, 0, 6, 0, 7, 0);
		setTypes(9, 2, 0, 2, 1, 2, 2);
		// Row 4 holds type 7 at columns 0 to 2, but (4,1) is moved rather than put, so it makes no
		// line.
		map.setJewelMapAttr(4, 1, JEWELMOVE);
		rescan();
		assertTrue(hasMessage(1, 32, 7, 3 + (1 << 16), 6, 0));
		assertTrue(hasMessage(1, 32, 8, 3 + (2 << 16), 0, 6));
		// The two lines are reported with chain counts 1 and 2 in the order they are found.
		assertEquals(2, C_GameData.g_CLRCount);
		assertTrue(map.jewelMapIsFlag(0, 7, JEWELEFFECT) && map.jewelMapIsFlag(7, 0, JEWELEFFECT));
		// A cell that is not put, and type 9, make no line.
		assertFalse(map.jewelMapIsFlag(4, 0, JEWELEFFECT) || map.jewelMapIsFlag(4, 2, JEWELEFFECT));
		assertFalse(map.jewelMapIsFlag(2, 1, JEWELEFFECT));
	}

	@Test
	public void clearedJewelIsRemovedColumnFallsAndRefills() {
		int Removed = map.getJewelMapIdx(7, 0), Above = map.getJewelMapIdx(6, 0), Still = map.getJewelMapIdx(0, 1);
		// The flag bits of the jewel above travel with it as it falls.
		map.setJewelMapAttr(6, 0, JEWELQUESTION);
		map.setJewelMapAttr(7, 0, JEWELEFFECT);
		c_jewelEVT[Still].m_CLRNum = 2;	// as a crossing jewel keeps it
		frames(1);
		assertEquals(3, c_jewelEVT[Removed].EVT.Ctrl);
		// Sixteen frames after marking, the fall has not happened yet; the seventeenth frame
		// brings it.
		frames(15);
		assertEquals(Removed, map.getJewelMapIdx(7, 0));
		frames(1);
		assertEquals(Above | JEWELPUT | JEWELQUESTION, map.getJewelMap(7, 0));
		assertEquals(Removed | JEWELPUT, map.getJewelMap(0, 0));
		// Jewels are snapped to their new cell's pixel in one step rather than animated.
		assertEquals(JewelMapPos[7][0][1] << 16, c_jewelEVT[Above].EVT.YVal);
		assertEquals(7, c_jewelEVT[Above].m_row);
		assertEquals(0, c_jewelEVT[Removed].EVT.Ctrl);
		assertTrue(c_jewelEVT[Removed].m_type >= 0 && c_jewelEVT[Removed].m_type < 7);
		assertTrue(c_jewelEVT[Removed].m_isFallFlag && c_jewelEVT[Above].m_isFallFlag);
		// Still never left (0,1), so it is not counted as fallen, but its clear count is reset
		// anyway.
		assertFalse(c_jewelEVT[Still].m_isFallFlag);
		assertEquals(0, c_jewelEVT[Still].m_CLRNum);
	}

	@Test
	public void touchIsIgnoredOffBoardOnClearingCellAndDuringSwap() {
		c_jewelSelBox.JewelSelBoxTouch(10, 10);
		map.setJewelMapAttr(5, 5, JEWELEFFECT);
		// A cell marked for clearing cannot be selected.
		touch(5, 5);
		assertFalse(c_jewelSelBoxEVT[0].m_isUse);
		touch(3, 3);
		touch(3, 4);
		assertTrue(map.m_isTurnFlag);
		// While a swap runs, touches are dropped before any box is used.
		touch(0, 0);
		assertFalse(map.jewelMapIsFlag(0, 0, JEWELSEL));
	}

	@Test
	public void repeatMapScansLines() {
		// A second C_JewelMap type, wired to the same jewels, boxes and effects, must find the
		// same line.
		com.MelnoTra.game.JewelsDeluxe_AD.C_JewelMap repeat = new com.MelnoTra.game.JewelsDeluxe_AD.C_JewelMap(c_lib);
		repeat.InitJewelMapOBJ(c_jewelEVT, c_jewel, c_jewelSelBoxEVT, c_jewelSelBox, c_jewelEffect);
		for (int r = 0; r < JEWEL_R; r++)
			for (int c = 0; c < JEWEL_C; c++) {
				// Only the indices and JEWELPUT are copied; types live on the shared jewels.
				repeat.setJewelMapIdx(r, c, map.getJewelMapIdx(r, c));
				repeat.setJewelMapAttr(r, c, JEWELPUT);
			}
		setTypes(7, 2, 1, 2, 2, 2, 3);
		repeat.jewelMapClrCHKAll();
		for (int c = 1; c <= 3; c++)
			assertTrue(repeat.jewelMapIsFlag(2, c, JEWELEFFECT));
		assertFalse(repeat.jewelMapIsFlag(2, 0, JEWELEFFECT));
		assertTrue(hasMessage(1, 32, 7, 3 + (1 << 16), 2, 2));
	}
}
