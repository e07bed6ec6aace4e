/*
 * Moves the jewels in 16.16 fixed-point pixels, starts marked ones clearing and, after a delay,
 * drops and refills the board. One manager instance holds the shared array of per-cell jewel
 * instances and the map. JewelMain runs once a frame before the map's own pass. JewelFall leaves
 * m_jewelFallFlag set, so the map scans the new board in the same frame. A map cell holds a jewel
 * index ORed with flag bits, and each jewel keeps its type, cell and pixel motion.
 */
package com.ke.game.JewelsDeluxe_AD;

import oms.GameEngine.C_EVT;
import oms.GameEngine.C_Lib;

/**
 * One jewel (an entry of c_jewelEVT), or the manager of all of them (c_jewel).
 */
public class C_Jewel {
	public static final int JEWEL_TYPE_NUM = 7;		// normal types 0..6
	private static final int TURN_SPEED = 0x40000;	// 4 pixels a frame
	private static final int CLR_DELAY = 16;		// frames from the last clear start to the fall

	/**
	 * XVal and YVal hold the pixel position shifted left 16, and XInc and YInc are added to them
	 * each frame; Ctrl 3 marks a jewel that has started clearing.
	 */
	public C_EVT EVT = new C_EVT();
	public int m_type, m_row, m_col, m_CLRNum;
	public boolean m_isFallFlag;

	private C_Lib c_lib = null;
	private C_Jewel[] c_jewelEVT = null;
	private C_JewelMap c_jewelMap = null;
	/**
	 * Only the manager's copy counts. Each jewel that starts clearing resets it to CLR_DELAY, so
	 * the fall waits for the last one to start.
	 */
	private int m_CLRDelay;

	public C_Jewel(C_Lib clib) {
		c_lib = clib;
	}

	public void InitJewelOBJ(C_Jewel[] JewelEVT, C_JewelMap JewelMap) {
		c_jewelEVT = JewelEVT;
		c_jewelMap = JewelMap;
		// Every jewel gets the map as well, because jewelUpdatePos runs on the jewel itself.
		for (C_Jewel jewel : JewelEVT)
			jewel.c_jewelMap = JewelMap;
	}

	// Dir 1: toward lower rows, 2: higher rows, 4: lower columns, 8: higher columns.
	public void setJewelTurnSpeed(int Idx, int Dir) {
		C_EVT evt = c_jewelEVT[Idx].EVT;
		// Neighbouring cells are 36 pixels apart (column x 107 and 143), so at 4 pixels a frame a
		// swap or its move back takes 9 frames.
		evt.XInc = (Dir == 4) ? -TURN_SPEED : (Dir == 8) ? TURN_SPEED : 0;
		evt.YInc = (Dir == 1) ? -TURN_SPEED : (Dir == 2) ? TURN_SPEED : 0;
	}

	// Row and column from the pixel position; the cell takes this jewel's index.
	public void jewelUpdatePos(int Idx) {
		// The shift by 16 drops the fraction; the map turns the pixel into a row or column, or
		// Error off the board.
		m_row = c_jewelMap.getJewelMapPos_Row(EVT.YVal >> 16);
		m_col = c_jewelMap.getJewelMapPos_Col(EVT.XVal >> 16);
		c_jewelMap.setJewelMapIdx(m_row, m_col, Idx);
	}

	public void EVTCLR() {
		EVT = new C_EVT();
	}

	public void SetJewelType(int Type) {
		m_type = Type;
	}

	// An explosive bursts: its jewel starts clearing, so it bursts only once.
	public void setJewelSpecial_APtr(int row, int col) {
		setJewelCLR(c_jewelMap.getJewelMapIdx(row, col));
	}

	private void setJewelCLR(int Idx) {
		// Ctrl is set on the indexed jewel, but the delay is set on this instance.
		c_jewelEVT[Idx].EVT.Ctrl = 3;
		m_CLRDelay = CLR_DELAY;
	}

	/**
	 * Once a frame: moves every jewel, and outside a swap fires waiting explosives, starts the
	 * marked jewels clearing and, once they are done, lets the board fall.
	 */
	public void JewelMain() {
		for (C_Jewel jewel : c_jewelEVT) {
			jewel.EVT.XVal += jewel.EVT.XInc;
			jewel.EVT.YVal += jewel.EVT.YInc;
		}
		// During a swap the jewels only move; no clearing or fall starts until it settles.
		if (c_jewelMap.m_isTurnFlag)
			return;

		c_jewelMap.jewelMapCHKIsSpecial_A();
		// The decrement comes before the scan, so a jewel marked in this frame sets the delay back
		// to 16 after it. Trace: marked in frame 1 (delay 16), frames 2 to 16 count it down to 1,
		// and frame 17 reaches 0 and falls.
		if (m_CLRDelay > 0)
			m_CLRDelay--;
		boolean isWait = false, isFall = false;
		for (int r = 0; r < C_JewelMap.JEWEL_R; r++) {
			for (int c = 0; c < C_JewelMap.JEWEL_C; c++) {
				if (c_jewelMap.jewelMapIsFlag(r, c, C_JewelMap.JEWELEFFECT)) {
					isFall = true;
					// This jewel is already clearing, so it still needs the fall but must not
					// reset the delay again.
					if (c_jewelMap.getJewelCtrl(r, c) == 3)
						continue;
					// An explosive that is marked but has not yet burst holds the fall back;
					// setJewelSpecial_APtr later gives it Ctrl 3.
					if (c_jewelMap.jewelMapIsFlag(r, c, C_JewelMap.JEWELSPECIAL_A))
						isWait = true;
					else
						setJewelCLR(c_jewelMap.getJewelMapIdx(r, c));
				} else if (c_jewelMap.jewelMapIsFlag(r, c, C_JewelMap.JEWELNULL))
					isFall = true;
			}
		}
		if (!isWait && m_CLRDelay == 0 && isFall)
			JewelFall();
	}

	/**
	 * Removes the marked jewels, drops the rest to the bottom of each column and fills the top
	 * with the free jewels, of new random types.
	 */
	public void JewelFall() {
		// Buf is the map's own array and is edited in place.
		int[][] Buf = c_jewelMap.JewelMapBuf;
		boolean[] isHeld = new boolean[c_jewelEVT.length];
		for (int c = 0; c < C_JewelMap.JEWEL_C; c++) {
			// row is the next free slot counting up from the bottom; surviving jewels keep their
			// flag bits as they move down.
			int row = C_JewelMap.JEWEL_R;
			for (int r = C_JewelMap.JEWEL_R - 1; r >= 0; r--) {
				int Word = Buf[r][c];
				// Every cell is emptied first, so the rows above the last survivor stay JEWELNULL
				// for the refill.
				Buf[r][c] = C_JewelMap.JEWELNULL;
				if ((Word & C_JewelMap.JEWELEFFECT) != 0)
					c_jewelEVT[Word & C_JewelMap.JEWELIDX].EVTCLR();
				else if (Word != C_JewelMap.JEWELNULL) {
					Buf[--row][c] = Word;
					// isHeld marks indices still on the board; the rest are free for the refill.
					isHeld[Word & C_JewelMap.JEWELIDX] = true;
				}
			}
		}

		// Cells fill from the top left with the lowest free index. With one jewel per cell there
		// are as many free indices as empty cells, so Idx stays in range. Example: if only (7,0)
		// cleared, its own index is the single free one and it lands at (0,0).
		int Idx = 0;
		for (int r = 0; r < C_JewelMap.JEWEL_R; r++) {
			for (int c = 0; c < C_JewelMap.JEWEL_C; c++) {
				if (Buf[r][c] != C_JewelMap.JEWELNULL)
					continue;
				while (isHeld[Idx])
					Idx++;
				isHeld[Idx] = true;
				Buf[r][c] = Idx | C_JewelMap.JEWELPUT;
				// New jewels get only the plain types 0 to 6.
				c_jewelEVT[Idx].SetJewelType(C_PUB.Random(JEWEL_TYPE_NUM));
			}
		}

		// A removed or unused jewel's EVT is 0, so new jewels count as moved too.
		for (int r = 0; r < C_JewelMap.JEWEL_R; r++) {
			for (int c = 0; c < C_JewelMap.JEWEL_C; c++) {
				Idx = c_jewelMap.getJewelMapIdx(r, c);
				C_Jewel jewel = c_jewelEVT[Idx];
				int XVal = c_jewelMap.getJewelMapPos_X(c) << 16;
				int YVal = c_jewelMap.getJewelMapPos_Y(r) << 16;
				// A jewel that stayed in its cell keeps m_isFallFlag false; this decides which
				// jewel of a run counts as the first that fell.
				jewel.m_isFallFlag = jewel.EVT.XVal != XVal || jewel.EVT.YVal != YVal;
				jewel.EVT.XVal = XVal;
				jewel.EVT.YVal = YVal;
				jewel.EVT.XInc = 0;
				jewel.EVT.YInc = 0;
				jewel.m_row = r;
				jewel.m_col = c;
				// Clear counts from before the fall are dropped for every jewel.
				jewel.m_CLRNum = 0;
			}
		}
		c_jewelMap.m_jewelFallFlag = true;
	}
}
