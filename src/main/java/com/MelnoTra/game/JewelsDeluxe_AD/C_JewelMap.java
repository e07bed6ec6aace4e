/*
 * Keeps the 8×8 board as one int per cell, whose low byte indexes a jewel object in c_jewelEVT and
 * whose higher bits are state flags, and drives swapping, run detection and clearing on it. A swap
 * starts in setJewelMapSelTurn, which flags both cells and sets target positions; JewelMapMain,
 * run each frame, waits in jewelCHKturnPos for the first jewel to arrive, exchanges the cell
 * words, then fires a SPECIAL_B cell or scans for runs with jewelMapClrCHKAll. If nothing cleared,
 * it launches the swap back with JEWELTURN_B. Runs of three or more are marked JEWELEFFECT by
 * setJewelEffect_Col/Row, which can also create special jewels and post messages carrying
 * g_CLRCount, and SPECIAL_A cells then mark their 3×3 block. InitJewelMapOBJ must supply the
 * shared jewel and selection objects before any type lookup.
 */
package com.MelnoTra.game.JewelsDeluxe_AD;

import com.ke.game.JewelsDeluxe_AD.C_GameData;
import com.ke.game.JewelsDeluxe_AD.C_Jewel;
import com.ke.game.JewelsDeluxe_AD.C_JewelEffect;
import com.ke.game.JewelsDeluxe_AD.C_JewelSelBox;
import com.ke.game.JewelsDeluxe_AD.C_Media;
import com.ke.game.JewelsDeluxe_AD.C_PUB;
import oms.GameEngine.C_Lib;

public class C_JewelMap {
	/**
	 * Board origin and cell size in pixels; cell (row, col) sits at x = 35 + 36*col, y = 162 +
	 * 36*row.
	 */
	public static final int JEWEL_X= 35;
	public static final int JEWEL_Y= 162;
	public static final int JEWEL_W= 36;
	public static final int JEWEL_H= 36;
	/**
	 * 8 rows by 8 columns; every loop and range check in this class uses these two bounds.
	 */
	public static final int JEWEL_R= 8;
	public static final int JEWEL_C= 8;

	/**
	 * Precomputed [row][col] = {x, y} pixel positions, e.g. [2][4] = {179, 234}; the accessors
	 * read only row 0 for x and column 0 for y.
	 */
	public static final int[][][] JewelMapPos = {
		{	{JEWEL_X + (JEWEL_W * 0), JEWEL_Y + (JEWEL_H * 0)},	{JEWEL_X + (JEWEL_W * 1), JEWEL_Y + (JEWEL_H * 0)},
			{JEWEL_X + (JEWEL_W * 2), JEWEL_Y + (JEWEL_H * 0)},	{JEWEL_X + (JEWEL_W * 3), JEWEL_Y + (JEWEL_H * 0)},
			{JEWEL_X + (JEWEL_W * 4), JEWEL_Y + (JEWEL_H * 0)},	{JEWEL_X + (JEWEL_W * 5), JEWEL_Y + (JEWEL_H * 0)},
			{JEWEL_X + (JEWEL_W * 6), JEWEL_Y + (JEWEL_H * 0)},	{JEWEL_X + (JEWEL_W * 7), JEWEL_Y + (JEWEL_H * 0)}},

		{	{JEWEL_X + (JEWEL_W * 0), JEWEL_Y + (JEWEL_H * 1)},	{JEWEL_X + (JEWEL_W * 1), JEWEL_Y + (JEWEL_H * 1)},
			{JEWEL_X + (JEWEL_W * 2), JEWEL_Y + (JEWEL_H * 1)},	{JEWEL_X + (JEWEL_W * 3), JEWEL_Y + (JEWEL_H * 1)},
			{JEWEL_X + (JEWEL_W * 4), JEWEL_Y + (JEWEL_H * 1)},	{JEWEL_X + (JEWEL_W * 5), JEWEL_Y + (JEWEL_H * 1)},
			{JEWEL_X + (JEWEL_W * 6), JEWEL_Y + (JEWEL_H * 1)},	{JEWEL_X + (JEWEL_W * 7), JEWEL_Y + (JEWEL_H * 1)}},

		{	{JEWEL_X + (JEWEL_W * 0), JEWEL_Y + (JEWEL_H * 2)},	{JEWEL_X + (JEWEL_W * 1), JEWEL_Y + (JEWEL_H * 2)},
			{JEWEL_X + (JEWEL_W * 2), JEWEL_Y + (JEWEL_H * 2)},	{JEWEL_X + (JEWEL_W * 3), JEWEL_Y + (JEWEL_H * 2)},
			{JEWEL_X + (JEWEL_W * 4), JEWEL_Y + (JEWEL_H * 2)},	{JEWEL_X + (JEWEL_W * 5), JEWEL_Y + (JEWEL_H * 2)},
			{JEWEL_X + (JEWEL_W * 6), JEWEL_Y + (JEWEL_H * 2)},	{JEWEL_X + (JEWEL_W * 7), JEWEL_Y + (JEWEL_H * 2)}},

		{	{JEWEL_X + (JEWEL_W * 0), JEWEL_Y + (JEWEL_H * 3)},	{JEWEL_X + (JEWEL_W * 1), JEWEL_Y + (JEWEL_H * 3)},
			{JEWEL_X + (JEWEL_W * 2), JEWEL_Y + (JEWEL_H * 3)},	{JEWEL_X + (JEWEL_W * 3), JEWEL_Y + (JEWEL_H * 3)},
			{JEWEL_X + (JEWEL_W * 4), JEWEL_Y + (JEWEL_H * 3)},	{JEWEL_X + (JEWEL_W * 5), JEWEL_Y + (JEWEL_H * 3)},
			{JEWEL_X + (JEWEL_W * 6), JEWEL_Y + (JEWEL_H * 3)},	{JEWEL_X + (JEWEL_W * 7), JEWEL_Y + (JEWEL_H * 3)}},

		{	{JEWEL_X + (JEWEL_W * 0), JEWEL_Y + (JEWEL_H * 4)},	{JEWEL_X + (JEWEL_W * 1), JEWEL_Y + (JEWEL_H * 4)},
			{JEWEL_X + (JEWEL_W * 2), JEWEL_Y + (JEWEL_H * 4)},	{JEWEL_X + (JEWEL_W * 3), JEWEL_Y + (JEWEL_H * 4)},
			{JEWEL_X + (JEWEL_W * 4), JEWEL_Y + (JEWEL_H * 4)},	{JEWEL_X + (JEWEL_W * 5), JEWEL_Y + (JEWEL_H * 4)},
			{JEWEL_X + (JEWEL_W * 6), JEWEL_Y + (JEWEL_H * 4)},	{JEWEL_X + (JEWEL_W * 7), JEWEL_Y + (JEWEL_H * 4)}},

		{	{JEWEL_X + (JEWEL_W * 0), JEWEL_Y + (JEWEL_H * 5)},	{JEWEL_X + (JEWEL_W * 1), JEWEL_Y + (JEWEL_H * 5)},
			{JEWEL_X + (JEWEL_W * 2), JEWEL_Y + (JEWEL_H * 5)},	{JEWEL_X + (JEWEL_W * 3), JEWEL_Y + (JEWEL_H * 5)},
			{JEWEL_X + (JEWEL_W * 4), JEWEL_Y + (JEWEL_H * 5)},	{JEWEL_X + (JEWEL_W * 5), JEWEL_Y + (JEWEL_H * 5)},
			{JEWEL_X + (JEWEL_W * 6), JEWEL_Y + (JEWEL_H * 5)},	{JEWEL_X + (JEWEL_W * 7), JEWEL_Y + (JEWEL_H * 5)}},

		{	{JEWEL_X + (JEWEL_W * 0), JEWEL_Y + (JEWEL_H * 6)},	{JEWEL_X + (JEWEL_W * 1), JEWEL_Y + (JEWEL_H * 6)},
			{JEWEL_X + (JEWEL_W * 2), JEWEL_Y + (JEWEL_H * 6)},	{JEWEL_X + (JEWEL_W * 3), JEWEL_Y + (JEWEL_H * 6)},
			{JEWEL_X + (JEWEL_W * 4), JEWEL_Y + (JEWEL_H * 6)},	{JEWEL_X + (JEWEL_W * 5), JEWEL_Y + (JEWEL_H * 6)},
			{JEWEL_X + (JEWEL_W * 6), JEWEL_Y + (JEWEL_H * 6)},	{JEWEL_X + (JEWEL_W * 7), JEWEL_Y + (JEWEL_H * 6)}},

		{	{JEWEL_X + (JEWEL_W * 0), JEWEL_Y + (JEWEL_H * 7)},	{JEWEL_X + (JEWEL_W * 1), JEWEL_Y + (JEWEL_H * 7)},
			{JEWEL_X + (JEWEL_W * 2), JEWEL_Y + (JEWEL_H * 7)},	{JEWEL_X + (JEWEL_W * 3), JEWEL_Y + (JEWEL_H * 7)},
			{JEWEL_X + (JEWEL_W * 4), JEWEL_Y + (JEWEL_H * 7)},	{JEWEL_X + (JEWEL_W * 5), JEWEL_Y + (JEWEL_H * 7)},
			{JEWEL_X + (JEWEL_W * 6), JEWEL_Y + (JEWEL_H * 7)},	{JEWEL_X + (JEWEL_W * 7), JEWEL_Y + (JEWEL_H * 7)}},
	};

	/**
	 * Flag bits sit above the low byte; a cell equal to JEWELNULL holds no flags and jewel index
	 * 0.
	 */
	public static final int JEWELNULL = 0x00000000;					//0000_0000
	public static final int JEWELMOVE = 0x00000200;					//0000_0010_0000_0000
	public static final int JEWELPUT = 0x00000400;					//0000_0100_0000_0000
	public static final int JEWELSEL = 0x00000800;					//0000_1000_0000_0000
	public static final int JEWELTURN_A = 0x00001000;				//0001_0000_0000_0000
	public static final int JEWELTURN_B = 0x00002000;				//0010_0000_0000_0000
	public static final int JEWELSPECIAL_A = 0x00004000;			//0100_0000_0000_0000
	public static final int JEWELSPECIAL_B = 0x00008000;			//1000_0000_0000_0000
	public static final int JEWELEFFECT = 0x00010000;				//0000_0000_0000_0001_0000_0000_0000_0000
	public static final int JEWELQUESTION = 0x00020000;				//0000_0000_0000_0010_0000_0000_0000_0000

	public static final int JEWELIDX = 0x000000FF;					//0000_0000_0000_0000_0000_0000_1111_1111
	public static final int JEWELATTR = 0xFFFFFF00;					//1111_1111_1111_1111_1111_1111_0000_0000

	/**
	 * Both are -1: TYPENULL marks that no special fired in jewelMapCHKIsSpecial_B, while Error is
	 * what the accessors return for off-board coordinates.
	 */
	public static final int Error = -1;	// return error value
	public static final int TYPENULL = -1;

	/**
	 * Source of the message manager through which every message in this class is posted.
	 */
	private C_Lib c_lib = null;
	/**
	 * Jewel objects indexed by the low byte of each cell word; type, Ctrl, position and counters
	 * are read and written through it, so InitJewelMapOBJ must set it before use.
	 */
	private C_Jewel[] c_jewelEVT = null;
	private C_Jewel c_jewel = null;
	private C_JewelSelBox[] c_jewelSelBoxEVT = null;
	private C_JewelSelBox c_jewelSelBox = null;
	private C_JewelEffect c_jewelEffect = null;

	/**
	 * True while a swap animation is in flight; set by setJewelMapSelTurn when the two cells are
	 * adjacent, cleared when JewelMapMain settles the swap.
	 */
	public boolean m_isTurnFlag = false;
	/**
	 * True only in the JewelMapMain call where the first jewel has reached its target; the
	 * Attr_A/Attr_B tests treat cells flagged TURN_A or TURN_B as clearable only then.
	 */
	public boolean m_isTurnEnd = false;
	/**
	 * Set when this frame's swap produced a run or fired a special, so JewelMapMain settles the
	 * swap instead of sending the jewels back.
	 */
	public boolean m_isJewelTurn_A = false;
	/**
	 * Cleared here and answered with a full scan in JewelMapMain; no method of this class sets it
	 * true.
	 */
	public boolean m_jewelFallFlag = false;
	/**
	 * True once the latest jewelMapClrCHKAll marked any run; jewelMapCHKIsClr does no search while
	 * it is set.
	 */
	public boolean m_jewelClrFlag = false;
	/**
	 * Result of jewelMapCHKIsClr's search for a swap that would make a run.
	 */
	public boolean m_jewelIsClrFlag = false;
	/**
	 * Guard so jewelMapClrCHKAll scans at most once per JewelMapMain call; JewelMapMain resets it
	 * at its start.
	 */
	public boolean m_jewelCHKClrFlag = false;

	/**
	 * Indices into c_jewelSelBoxEVT of the two selected boxes; this class only reads them, apart
	 * from resetting them to 0.
	 */
	public int m_TurnSelBoxIdx1 = 0;
	public int m_TurnSelBoxIdx2 = 0;
	/**
	 * Jewel indices of the two swapping cells, re-read from the cells each time setJewelMapSelTurn
	 * runs.
	 */
	public int m_TurnJewelIdx1 = 0;
	public int m_TurnJewelIdx2 = 0;

	/**
	 * Cells of the swap and each jewel's target in 16.16 fixed point: jewel 1 heads to cell 2's
	 * pixel position shifted left 16, jewel 2 to cell 1's.
	 */
	public int m_turn_r1 = 0;
	public int m_turn_c1 = 0;
	public int m_turn_r2 = 0;
	public int m_turn_c2 = 0;
	public int m_Tar_x1 = 0;
	public int m_Tar_y1 = 0;
	public int m_Tar_x2 = 0;
	public int m_Tar_y2 = 0;

	/**
	 * Move hint from jewelMapCHKIsClr: r1/c1 is the cell to fill and r2/c2 the same-type neighbour
	 * that would be swapped into it.
	 */
	public int m_clr_r1 = 0;
	public int m_clr_c1 = 0;
	public int m_clr_r2 = 0;
	public int m_clr_c2 = 0;

	/**
	 * Cells newly marked JEWELEFFECT since the last reset to 0; set to 0xFF when a run contains a
	 * SPECIAL_A cell so it matches no message case.
	 */
	public int m_CountJewelCLRNum = 0;

	/**
	 * One word per cell: low byte is the index into c_jewelEVT, upper bits are the JEWEL* flags.
	 */
	public int JewelMapBuf[][] = new int[JEWEL_R][JEWEL_C];

	/**
	 * Clears the board only; the jewel and selection-box objects arrive later through
	 * InitJewelMapOBJ.
	 */
	public C_JewelMap(C_Lib lib){
		c_lib = lib;
		InitJewelMapBuf();
	}

	/**
	 * Stores the caller's references, not copies, so changes made to these jewels elsewhere are
	 * seen here.
	 */
	public void InitJewelMapOBJ(C_Jewel[] JewelEVT, C_Jewel Jewel, C_JewelSelBox[] JewelSelBoxEVT, C_JewelSelBox c_jewelSelBox, C_JewelEffect JewelEffect){
		c_jewelEVT = JewelEVT;
		c_jewel = Jewel;
		c_jewelSelBoxEVT = JewelSelBoxEVT;
		c_jewelEffect = JewelEffect;
		this.c_jewelSelBox = c_jewelSelBox;
	}

	/**
	 * Empties every cell, flags and index alike, and resets all swap, scan and hint state; the
	 * object references from InitJewelMapOBJ are kept.
	 */
	public void InitJewelMapBuf(){
		for(int row = 0; row < JEWEL_R; row++){
			for(int col = 0; col < JEWEL_C; col++){
				JewelMapBuf[row][col] = JEWELNULL;
			}
		}
		m_isTurnFlag = false;
		m_isTurnEnd = false;
		m_isJewelTurn_A = false;

		m_jewelFallFlag = false;
		m_jewelClrFlag = false;
		m_jewelIsClrFlag = false;
		m_jewelCHKClrFlag = false;

		m_TurnSelBoxIdx1 = 0;
		m_TurnSelBoxIdx2 = 0;
		m_TurnJewelIdx1 = 0;
		m_TurnJewelIdx2 = 0;

		m_turn_r1 = 0;
		m_turn_c1 = 0;
		m_turn_r2 = 0;
		m_turn_c2 = 0;
		m_Tar_x1 = 0;
		m_Tar_y1 = 0;
		m_Tar_x2 = 0;
		m_Tar_y2 = 0;
		m_clr_r1 = 0;
		m_clr_c1 = 0;
		m_clr_r2 = 0;
		m_clr_c2 = 0;

		m_CountJewelCLRNum = 0;
	}

//////////////////////////////////////////////////////////////////////////////////////////////
//	JewelMapMain
//////////////////////////////////////////////////////////////////////////////////////////////
	public void JewelMapMain(){
		// Both are per-frame: the scan guard and the match signal must start clear each call, or a
		// previous frame's match would settle a swap that matched nothing.
		m_jewelCHKClrFlag = false;
		m_isJewelTurn_A = false;

		jewelCHKturnPos();

		// Once the swap has arrived, exchange the cell words so flags and index match where the
		// jewels now are, then resolve.
		if(m_isTurnEnd == true){
			// Each swap starts a new combo count, which the specials and runs below increment.
			C_GameData.g_CLRCount = 0;
			jewelMapChangeVal(m_turn_r1, m_turn_c1, m_turn_r2, m_turn_c2);

			// A SPECIAL_B in either cell fires instead of the normal run scan.
			if(jewelMapCHKIsSpecial_B() == true){
				m_isJewelTurn_A = true;
			}
			else{
				jewelMapClrCHKAll();
			}

			// Settle when something cleared, or when the cell is back after a JEWELTURN_B return;
			// either way both jewels snap to their targets and the selection is dropped.
			if((m_isJewelTurn_A == true) || (jewelMapIsFlag(m_turn_r1, m_turn_c1, JEWELTURN_B) == true)){
				// Snapping to the exact target removes any overshoot, since arrival is detected
				// with <= or >=.
				c_jewelEVT[m_TurnJewelIdx1].EVT.YVal = m_Tar_y1;
				c_jewelEVT[m_TurnJewelIdx1].EVT.XVal = m_Tar_x1;
				c_jewelEVT[m_TurnJewelIdx1].EVT.YInc = 0;
				c_jewelEVT[m_TurnJewelIdx1].EVT.XInc = 0;
				c_jewelEVT[m_TurnJewelIdx1].jewelUpdatePos(m_TurnJewelIdx1);
				clrJewelMapFlag(m_turn_r1, m_turn_c1, JEWELSEL | JEWELTURN_A | JEWELTURN_B);
				c_jewelSelBox.clrJewelSelBox(m_turn_r1, m_turn_c1);

				c_jewelEVT[m_TurnJewelIdx2].EVT.YVal = m_Tar_y2;
				c_jewelEVT[m_TurnJewelIdx2].EVT.XVal = m_Tar_x2;
				c_jewelEVT[m_TurnJewelIdx2].EVT.YInc = 0;
				c_jewelEVT[m_TurnJewelIdx2].EVT.XInc = 0;
				c_jewelEVT[m_TurnJewelIdx2].jewelUpdatePos(m_TurnJewelIdx2);
				clrJewelMapFlag(m_turn_r2, m_turn_c2, JEWELSEL | JEWELTURN_A | JEWELTURN_B);
				c_jewelSelBox.clrJewelSelBox(m_turn_r2, m_turn_c2);

				// Type 11 jewels are removed after a settled swap: the event is cleared and the
				// cell word wiped to JEWELNULL.
				if(c_jewelEVT[m_TurnJewelIdx1].m_type == 11){
					c_jewelEVT[m_TurnJewelIdx1].EVTCLR();
					setJewelMapAttr(c_jewelEVT[m_TurnJewelIdx1].m_row, c_jewelEVT[m_TurnJewelIdx1].m_col, JEWELNULL);
				}
				if(c_jewelEVT[m_TurnJewelIdx2].m_type == 11){
					c_jewelEVT[m_TurnJewelIdx2].EVTCLR();
					setJewelMapAttr(c_jewelEVT[m_TurnJewelIdx2].m_row, c_jewelEVT[m_TurnJewelIdx2].m_col, JEWELNULL);
				}

				m_isTurnFlag = false;
			}
			else if(jewelMapIsFlag(m_turn_r1, m_turn_c1, JEWELTURN_A) == true){
				// First swap made no run, so start the return trip. JEWELTURN_B skips the
				// selection-box step, needs TURN_A still on both cells and rejects a fully zero
				// cell; the jewel indices are re-read after the word exchange, so each jewel heads
				// back to where it came from.
				setJewelMapSelTurn(JEWELTURN_B, JEWELTURN_A, JEWELNULL);
				C_Media.PlaySound(12);
			}
		}

		// A scan requested from elsewhere; it does nothing if the swap already ran
		// jewelMapClrCHKAll in this call.
		if(m_jewelFallFlag == true){
			m_jewelFallFlag = false;
			jewelMapClrCHKAll();
		}
	}

	/**
	 * Only jewel 1's position is tested, in its direction of travel: cell 1 below cell 2 moves up,
	 * so arrival is YVal <= target; above moves down (>=); right of it moves left (XVal <=); left
	 * moves right (>=). Non-adjacent pairs never end.
	 */
	private void jewelCHKturnPos(){
		m_isTurnEnd = false;
		if(m_isTurnFlag == true){
			if((m_turn_c1 == m_turn_c2) && (m_turn_r1 == m_turn_r2 + 1)){
				if(c_jewelEVT[m_TurnJewelIdx1].EVT.YVal <= m_Tar_y1){
					m_isTurnEnd = true;
				}
			}

			if((m_turn_c1 == m_turn_c2) && (m_turn_r1 + 1 == m_turn_r2)){
				if(c_jewelEVT[m_TurnJewelIdx1].EVT.YVal >= m_Tar_y1){
					m_isTurnEnd = true;
				}
			}

			if((m_turn_c1 == m_turn_c2 + 1) && (m_turn_r1 == m_turn_r2)){
				if(c_jewelEVT[m_TurnJewelIdx1].EVT.XVal <= m_Tar_x1){
					m_isTurnEnd = true;
				}
			}

			if((m_turn_c1 + 1 == m_turn_c2) && (m_turn_r1 == m_turn_r2)){
				if(c_jewelEVT[m_TurnJewelIdx1].EVT.XVal >= m_Tar_x1){
					m_isTurnEnd = true;
				}
			}
		}
	}


//Trigger Special B
	public boolean jewelMapCHKIsSpecial_B(){
		// Type ends as the type of the cell opposite the SPECIAL_B one; if both swapped cells are
		// SPECIAL_B, the second test wins and Type is cell 1's type. Each SPECIAL_B is consumed
		// and its cell marked JEWELEFFECT.
		int Type = TYPENULL;

		if(jewelMapIsFlag(m_turn_r1, m_turn_c1, JEWELSPECIAL_B) == true){
			clrJewelMapFlag(m_turn_r1, m_turn_c1, JEWELSPECIAL_B);
			setJewelMapAttr(m_turn_r1, m_turn_c1, JEWELEFFECT);
			Type = getJewelMapType(m_turn_r2, m_turn_c2);
		}

		if(jewelMapIsFlag(m_turn_r2, m_turn_c2, JEWELSPECIAL_B) == true){
			clrJewelMapFlag(m_turn_r2, m_turn_c2, JEWELSPECIAL_B);
			setJewelMapAttr(m_turn_r2, m_turn_c2, JEWELEFFECT);
			Type = getJewelMapType(m_turn_r1, m_turn_c1);
		}

		// -1 means neither cell was special, and JewelMapMain falls back to the run scan.
		if(Type == TYPENULL){
			return (false);
		}
		else{
			C_GameData.g_CLRCount++;
			C_Media.PlaySound(11);

			// Type 11 counts as fired but sends no messages and marks no matching cells.
			if(Type == 11){
				return (true);
			}
			else{
				// Messages carry the combo count in the upper 16 bits; low value 0 tags the two
				// swapped cells and 1 the matching cells below, with column then row as the last
				// two arguments.
				c_lib.getMessageMgr().SendMessage(
					5,
					32,
					Type,
					(C_GameData.g_CLRCount << 16) | 0,
					m_turn_c1,
					m_turn_r1
				);
				c_lib.getMessageMgr().SendMessage(
					5,
					32,
					Type,
					(C_GameData.g_CLRCount << 16) | 0,
					m_turn_c2,
					m_turn_r2
				);

				// Every clearable cell of the same type is marked (type 9 allowed, type 12 not);
				// setJewelMapAttr counts only cells newly marked.
				for(int row = 0; row < JEWEL_R; row++){
					for(int col = 0; col < JEWEL_C; col++){
						if((jewelMapCHKClr_Attr_B(row, col) == true) && (Type == getJewelMapType(row, col))){
							setJewelMapAttr(row, col, JEWELEFFECT);
							c_lib.getMessageMgr().SendMessage(
								5,
								32,
								Type,
								(C_GameData.g_CLRCount << 16) | 1,
								col,
								row
							);
						}
					}
				}

				return (true);
			}
		}
	}

	/**
	 * Fires at most one marked SPECIAL_A cell per column per call, the topmost whose Ctrl is not
	 * 3. Columns run left to right, so a SPECIAL_A marked by a block to its left fires in the same
	 * pass, one marked by a block to its right only in a later call.
	 */
	public void jewelMapCHKIsSpecial_A(){
		for(int col = 0; col < JEWEL_C; col++){
			int row = 0;

			while(row < JEWEL_R){
				if((jewelMapIsFlag(row, col, JEWELSPECIAL_A) == true) && (jewelMapIsFlag(row, col, JEWELEFFECT) == true)
					&& (getJewelCtrl(row, col) != 3)){

					C_GameData.g_CLRCount++;
					// Reset so the message reports how many cells this block newly marked; the
					// centre is already JEWELEFFECT and adds nothing.
					m_CountJewelCLRNum = 0;

					setJewelSpecial_A(row, col);
					int Type = getJewelMapType(row, col);

					c_lib.getMessageMgr().SendMessage(
						4,
						32,
						Type,
						m_CountJewelCLRNum | (C_GameData.g_CLRCount << 16),
						col,
						row
					);

					C_Media.SetMediaCrl(32);
					break;
				}
				row++;
			}
		}
	}

	/**
	 * Searches for a swap that would create a run, only when the last scan found none. Horizontal
	 * patterns first (adjacent pair XX, or gap pair X_X), then vertical; it returns once the flag
	 * is true after both patterns at one position, leaving the hint in m_clr_*.
	 */
	public void jewelMapCHKIsClr(){
		if(m_jewelClrFlag == false){
			m_jewelIsClrFlag = false;

			for(int row = 0; row < JEWEL_R; row++){
				for(int col = 0; col < JEWEL_C; col++){
					// Probes past the right edge return false because Attr_A rejects col >=
					// JEWEL_C, and negative coordinates fail inside jewelMapIsFlag.
					if(jewelMapCHKClr_Attr_A(row, col + 0) == true){
						if(jewelMapCHKClr_Attr_A(row, col + 1) == true){
							int Type1 = getJewelMapType(row, col + 0);
							int Type2 = getJewelMapType(row, col + 1);
							if(Type1 == Type2){
								m_jewelIsClrFlag = JewelIsSameJewel_Col1(row, col, Type1);
							}
						}
					}

					if(jewelMapCHKClr_Attr_A(row, col + 0) == true){
						if(jewelMapCHKClr_Attr_A(row, col + 2) == true){
							int Type1 = getJewelMapType(row, col + 0);
							int Type2 = getJewelMapType(row, col + 2);
							if(Type1 == Type2){
								m_jewelIsClrFlag = JewelIsSameJewel_Col2(row, col + 1, Type1);
							}
						}
					}

					if(m_jewelIsClrFlag == true){
						return;
					}
				}
			}

			for(int col = 0; col < JEWEL_C; col++){
				for(int row = 0; row < JEWEL_R; row++){
					if(jewelMapCHKClr_Attr_A(row + 0, col) == true){
						if(jewelMapCHKClr_Attr_A(row + 1, col) == true){
							int Type1 = getJewelMapType(row + 0, col);
							int Type2 = getJewelMapType(row + 1, col);
							if(Type1 == Type2){
								m_jewelIsClrFlag = JewelIsSameJewel_Row1(row, col, Type1);
							}
						}
					}

					if(jewelMapCHKClr_Attr_A(row + 0, col) == true){
						if(jewelMapCHKClr_Attr_A(row + 2, col) == true){
							int Type1 = getJewelMapType(row + 0, col);
							int Type2 = getJewelMapType(row + 2, col);
							if(Type1 == Type2){
								m_jewelIsClrFlag = JewelIsSameJewel_Row2(row + 1, col, Type1);
							}
						}
					}

					if(m_jewelIsClrFlag == true){
						return;
					}
				}
			}
		}
	}

	/**
	 * Pair at (row,col),(row,col+1): tries the left gap (row,col-1), fed from above, left or
	 * below, then the right gap (row,col+2), fed from above, right or below. E.g. pair (3,4),(3,5)
	 * probes (2,3),(3,2),(4,3), then (2,6),(3,7),(4,6); off-board probes return Error.
	 */
	private boolean JewelIsSameJewel_Col1(int row, int col, int Type){
		boolean IsClrFlag = true;

		// col now names the left gap; adding 3 below moves it to the right gap, col+2 of the pair.
		col--;
		if(Type == getJewelMapType(row - 1, col)){
			m_clr_r1 = row; m_clr_c1 = col;
			m_clr_r2 = row - 1; m_clr_c2 = col;
		}
		else if(Type == getJewelMapType(row, col - 1)){
			m_clr_r1 = row; m_clr_c1 = col;
			m_clr_r2 = row; m_clr_c2 = col - 1;
		}
		else if(Type == getJewelMapType(row + 1, col)){
			m_clr_r1 = row; m_clr_c1 = col;
			m_clr_r2 = row + 1; m_clr_c2 = col;
		}
		else{
			col += 3;
			if(Type == getJewelMapType(row - 1, col)){
				m_clr_r1 = row; m_clr_c1 = col;
				m_clr_r2 = row - 1; m_clr_c2 = col;
			}
			else if(Type == getJewelMapType(row, col + 1)){
				m_clr_r1 = row; m_clr_c1 = col;
				m_clr_r2 = row; m_clr_c2 = col + 1;
			}
			else if(Type == getJewelMapType(row + 1, col)){
				m_clr_r1 = row; m_clr_c1 = col;
				m_clr_r2 = row + 1; m_clr_c2 = col;
			}
			else{
				IsClrFlag = false;
			}
		}

		return (IsClrFlag);
	}

	/**
	 * Vertical pair at (row,col),(row+1,col): tries the gap above, (row-1,col), fed from left,
	 * above or right, then the gap below, (row+2,col), fed from left, below or right.
	 */
	private boolean JewelIsSameJewel_Row1(int row, int col, int Type){
		boolean IsClrFlag = true;

		// row now names the upper gap; adding 3 below moves it to the lower gap.
		row--;
		if(Type == getJewelMapType(row, col - 1)){
			m_clr_r1 = row; m_clr_c1 = col;
			m_clr_r2 = row; m_clr_c2 = col - 1;
		}
		else if(Type == getJewelMapType(row - 1, col)){
			m_clr_r1 = row; m_clr_c1 = col;
			m_clr_r2 = row - 1; m_clr_c2 = col;
		}
		else if(Type == getJewelMapType(row, col + 1)){
			m_clr_r1 = row; m_clr_c1 = col;
			m_clr_r2 = row; m_clr_c2 = col + 1;
		}
		else{
			row += 3;
			if(Type == getJewelMapType(row, col - 1)){
				m_clr_r1 = row; m_clr_c1 = col;
				m_clr_r2 = row; m_clr_c2 = col - 1;
			}
			else if(Type == getJewelMapType(row + 1, col)){
				m_clr_r1 = row; m_clr_c1 = col;
				m_clr_r2 = row + 1; m_clr_c2 = col;
			}
			else if(Type == getJewelMapType(row, col + 1)){
				m_clr_r1 = row; m_clr_c1 = col;
				m_clr_r2 = row; m_clr_c2 = col + 1;
			}
			else{
				IsClrFlag = false;
			}
		}

		return (IsClrFlag);
	}

	/**
	 * Called with the gap cell between two equal jewels in a row; succeeds if the cell above or
	 * below the gap has that type and so could be swapped in.
	 */
	private boolean JewelIsSameJewel_Col2(int row, int col, int Type){
		boolean IsClrFlag = true;

		if(Type == getJewelMapType(row - 1, col)){
			m_clr_r1 = row; m_clr_c1 = col;
			m_clr_r2 = row - 1; m_clr_c2 = col;
		}
		else if(Type == getJewelMapType(row + 1, col)){
			m_clr_r1 = row; m_clr_c1 = col;
			m_clr_r2 = row + 1; m_clr_c2 = col;
		}
		else{
			IsClrFlag = false;
		}

		return (IsClrFlag);
	}

	/**
	 * Gap cell between two equal jewels in a column, probing left and then right. m_clr_r1/c1 is
	 * the gap and m_clr_r2/c2 the neighbour.
	 */
	private boolean JewelIsSameJewel_Row2(int row, int col, int Type){
		boolean IsClrFlag = true;

		if(Type == getJewelMapType(row, col - 1)){
			m_clr_r1 = row; m_clr_c1 = col;
			m_clr_r2 = row; m_clr_c2 = col - 1;
		}
		else if(Type == getJewelMapType(row, col + 1)){
			m_clr_r1 = row; m_clr_c1 = col;
			m_clr_r2 = row; m_clr_c2 = col + 1;
		}
		else{
			IsClrFlag = false;
		}

		return (IsClrFlag);
	}

	/**
	 * Row pass, then column pass, then SPECIAL_A firing. Each pass tracks a run type and length
	 * and flushes it at the first cell that breaks it, passing that exclusive end. E.g. row types
	 * A A A B B C C C flush (A,3) at col 3, covering 0..2, and (C,3) at col 8, covering 5..7; the
	 * B run of 2 is ignored.
	 */
	public void jewelMapClrCHKAll(){
		if(m_jewelCHKClrFlag == false){
			m_jewelCHKClrFlag = true;
			m_jewelClrFlag = false;

			for(int row = 0; row < JEWEL_R; row++){
				int Type = getJewelMapType(row, 0);
				int Count = 0;

				for(int col = 0; col < JEWEL_C; col++){
					// A non-clearable cell ends the current run: skip over such cells, flushing
					// the run before each and restarting with Count 0 at the next cell.
					while(jewelMapCHKClr_Attr_A(row, col) == false){
						setJewelEffect_Col(Type, Count, row, col);
						col++;

						if(col >= JEWEL_C){
							break;
						}

						Type = getJewelMapType(row, col);
						Count = 0;
					}

					// Needed because the while may have stepped past the last column.
					if(col < JEWEL_C){
						if(Type == getJewelMapType(row, col)){
							Count++;

							// Flush at the right edge with end = JEWEL_C, since no breaking cell
							// follows.
							if(col == JEWEL_C - 1){
								setJewelEffect_Col(Type, Count, row, col + 1);
							}
						}
						else{
							setJewelEffect_Col(Type, Count, row, col);
							Type = getJewelMapType(row, col);
							Count = 1;
						}
					}
				}
			}

			// Same scan down each column; a cell in both a horizontal and a vertical run is handed
			// to both flush methods.
			for(int col = 0; col < JEWEL_C; col++){
				int Type = getJewelMapType(0, col);
				int Count = 0;

				for(int row = 0; row < JEWEL_R; row++){
					while(jewelMapCHKClr_Attr_A(row, col) == false){
						setJewelEffect_Row(Type, Count, row, col);
						row++;

						if(row >= JEWEL_R){
							break;
						}

						Type = getJewelMapType(row, col);
						Count = 0;
					}

					if(row < JEWEL_R){
						if(Type == getJewelMapType(row, col)){
							Count++;

							if(row == JEWEL_R - 1){
								setJewelEffect_Row(Type, Count, row + 1, col);
							}
						}
						else{
							setJewelEffect_Row(Type, Count, row, col);
							Type = getJewelMapType(row, col);
							Count = 1;
						}
					}
				}
			}
			// Firing now sees every JEWELEFFECT mark made by both passes.
			jewelMapCHKIsSpecial_A();
		}
	}

	/**
	 * A cell can join a normal run if it holds a placed jewel (JEWELPUT), its type is neither 9
	 * nor 12, it is not mid-swap (a TURN flag while m_isTurnEnd is false), and, if already
	 * JEWELEFFECT, its Ctrl is not 3.
	 */
	public boolean jewelMapCHKClr_Attr_A(int row, int col){
		boolean CLRFlag = false;
		// Idx is -1 off the board but is used only after the range tests; negative coordinates
		// pass the upper-bound test and are then rejected by jewelMapIsFlag, whose false
		// short-circuits before the array read.
		int Idx = getJewelMapIdx(row, col);

		if((row < JEWEL_R) && (col < JEWEL_C)){
			if((jewelMapIsFlag(row, col, JEWELPUT)) && ((c_jewelEVT[Idx].m_type != 9) && (c_jewelEVT[Idx].m_type != 12))
				&& (!((jewelMapIsFlag(row, col, JEWELTURN_A | JEWELTURN_B) == true) && (m_isTurnEnd == false)))){

				if(jewelMapIsFlag(row, col, JEWELEFFECT) == true){
					if(c_jewelEVT[Idx].EVT.Ctrl != 3){
						CLRFlag = true;
					}
				}
				else{
					CLRFlag = true;
				}
			}
		}
		return (CLRFlag);
	}

	/**
	 * Same test as jewelMapCHKClr_Attr_A but admits type 9; used for block and SPECIAL_B targets
	 * rather than run building.
	 */
	public boolean jewelMapCHKClr_Attr_B(int row, int col){
		boolean CLRFlag = false;
		int Idx = getJewelMapIdx(row, col);

		if((row < JEWEL_R) && (col < JEWEL_C)){
			if((jewelMapIsFlag(row, col, JEWELPUT)) && (c_jewelEVT[Idx].m_type != 12)
				&& (!((jewelMapIsFlag(row, col, JEWELTURN_A | JEWELTURN_B) == true) && (m_isTurnEnd == false)))){

				if(jewelMapIsFlag(row, col, JEWELEFFECT) == true){
					if(c_jewelEVT[Idx].EVT.Ctrl != 3){
						CLRFlag = true;
					}
				}
				else{
					CLRFlag = true;
				}
			}
		}
		return (CLRFlag);
	}

//setJewelEffect_Col
	private void setJewelEffect_Col(int Type, int Count, int row, int col){
		// Only runs of 3 or more non-9 jewels count; marks cells col-Count..col-1, signals a run
		// to JewelMapMain and bumps the combo count.
		if((Count >= 3) && (Type != 9)){
			m_isJewelTurn_A = true;
			C_Media.SetMediaCrl(1);

			C_GameData.g_CLRCount++;
			m_CountJewelCLRNum = 0;

			// the run covers the Count cells left of col
			for(int i = Count; i != 0; i--){
				// A SPECIAL_A in the run undoes this run's combo increment and sets the 0xFF
				// marker, so the count stays at 0xFF or above and the switch below sends nothing.
				if(jewelMapIsFlag(row, col - i, JEWELSPECIAL_A) == true){
					m_CountJewelCLRNum = 0xFF;

					if(C_GameData.g_CLRCount != 0){
						C_GameData.g_CLRCount--;
					}
				}
				
				int Idx = getJewelMapIdx(row, col - i);
				// Once m_CLRNum is 2 or more, e.g. a cell counted by both the row and the column
				// pass, the cell (outside mode 15) becomes a special instead of being cleared;
				// removing JEWELEFFECT keeps it on the board.
				c_jewelEVT[Idx].m_CLRNum++;

				if((c_jewelEVT[Idx].m_CLRNum >= 2) && (C_GameData.g_GameMode != 15)){
					C_Media.PlaySound(13);
					clrJewelMapFlag(row, col - i, JEWELEFFECT | JEWELSPECIAL_A);

					if(C_GameData.g_GameMode != 9){
						// Outside mode 9 the type becomes 13 when Random(2) returns 1, else 14; in
						// mode 9 the cell becomes a SPECIAL_A with an effect.
						if(C_PUB.Random(2) == 1){
							c_jewelEVT[Idx].SetJewelType(13);
						}
						else{
							c_jewelEVT[Idx].SetJewelType(14);
						}
					}
					else{
						setJewelMapAttr(row, col - i, JEWELSPECIAL_A);
						c_jewelEffect.CreateJewelEffect(Idx);
					}
				}
				else{
					setJewelMapAttr(row, col - i, JEWELEFFECT);
				}
			}

			// Type at the run's row and the first swapped column, checked so a 13 or 14 jewel is
			// not upgraded.
			int jewelType1 = getJewelMapType(row, m_turn_c1);
			// A 4-run leaves one SPECIAL_A: after a fall (no swap in flight) on the leftmost jewel
			// of the run with m_isFallFlag set, during a swap on (row, m_turn_c1) unless it is
			// already SPECIAL_A or of type 13 or 14.
			if((Count == 4) && (C_GameData.g_GameMode != 15)){
				if(m_isTurnFlag == false){
					for(int i = Count; i != 0; i--){
						int Idx = getJewelMapIdx(row, col - i);

						if(c_jewelEVT[Idx].m_isFallFlag == true){
							clrJewelMapFlag(row, col - i, JEWELEFFECT);
							setJewelMapAttr(row, col - i, JEWELSPECIAL_A);
							c_jewelEffect.CreateJewelEffect(Idx);
							C_Media.PlaySound(13);
							break;
						}
					}
				}
				else{
					if((jewelMapIsFlag(row, m_turn_c1, JEWELSPECIAL_A) == false) && (jewelType1 != 13) && (jewelType1 != 14)){
						clrJewelMapFlag(row, m_turn_c1, JEWELEFFECT);
						setJewelMapAttr(row, m_turn_c1, JEWELSPECIAL_A);
						
						int Idx = getJewelMapIdx(row, m_turn_c1);
						c_jewelEffect.CreateJewelEffect(Idx);
						C_Media.PlaySound(13);
					}
				}
			}

			// A 5-run does the same with SPECIAL_B and sets the jewel's type to 12, which Attr_A
			// and Attr_B then exclude from later runs and blocks.
			if((Count == 5) && (C_GameData.g_GameMode != 15)){
				if(m_isTurnFlag == false){
					for(int i = Count; i != 0; i--){
						int Idx = getJewelMapIdx(row, col - i);
						
						if(c_jewelEVT[Idx].m_isFallFlag == true){
							clrJewelMapFlag(row, col - i, JEWELEFFECT);
							setJewelMapAttr(row, col - i, JEWELSPECIAL_B);
							setJewelMapType(row, col - i, 12);
							C_Media.PlaySound(14);
							break;
						}
					}
				}
				else{
					if((jewelMapIsFlag(row, m_turn_c1, JEWELSPECIAL_B) == false) && (jewelType1 != 13) && (jewelType1 != 14)){
						clrJewelMapFlag(row, m_turn_c1, JEWELEFFECT);
						setJewelMapAttr(row, m_turn_c1, JEWELSPECIAL_B);
						setJewelMapType(row, m_turn_c1, 12);
						C_Media.PlaySound(14);
					}
				}
			}

			// Only exactly 3, 4 or 5 newly marked cells post a message, at x = col-2, col-3 or
			// col-4; a run ending at col 8 reports column 6, 5 or 4. Cells marked earlier are not
			// counted, so the count can be lower than Count.
			switch(m_CountJewelCLRNum){
			case 3:
				c_lib.getMessageMgr().SendMessage(
					1,
					32,
					Type,
					m_CountJewelCLRNum | (C_GameData.g_CLRCount << 16),
					col - 2,
					row
				);
				break;

			case 4:
				c_lib.getMessageMgr().SendMessage(
					2,
					32,
					Type,
					m_CountJewelCLRNum | (C_GameData.g_CLRCount << 16),
					col - 3,
					row
				);
				break;
			case 5:
				c_lib.getMessageMgr().SendMessage(
					3,
					32,
					Type,
					m_CountJewelCLRNum | (C_GameData.g_CLRCount << 16),
					col - 4,
					row
				);
				break;

			default:
				break;
			}

			// Suppresses the move search in jewelMapCHKIsClr until the next scan resets it.
			m_jewelClrFlag = true;
		}
	}

	private void setJewelEffect_Row(int Type, int Count, int row, int col){
		// Column twin of setJewelEffect_Col: the run covers rows row-Count..row-1, the special
		// goes to (m_turn_r1, col) during a swap, and the message row is row-2, row-3 or row-4.
		if((Count >= 3) && (Type != 9)){
			m_isJewelTurn_A = true;
			C_Media.SetMediaCrl(1);

			C_GameData.g_CLRCount++;
			m_CountJewelCLRNum = 0;

			// the run covers the Count cells above row
			for(int i = Count; i != 0; i--){
				if(jewelMapIsFlag(row - i, col, JEWELSPECIAL_A) == true){
					m_CountJewelCLRNum = 0xFF;

					if(C_GameData.g_CLRCount != 0){
						C_GameData.g_CLRCount--;
					}
				}
				int Idx = getJewelMapIdx(row - i, col);
				c_jewelEVT[Idx].m_CLRNum++;

				if((c_jewelEVT[Idx].m_CLRNum >= 2) && (C_GameData.g_GameMode != 15)){
					C_Media.PlaySound(13);
					clrJewelMapFlag(row - i, col, JEWELEFFECT | JEWELSPECIAL_A);

					if(C_GameData.g_GameMode != 9){
						if(C_PUB.Random(2) == 1){
							c_jewelEVT[Idx].SetJewelType(13);
						}
						else{
							c_jewelEVT[Idx].SetJewelType(14);
						}
					}
					else{
						setJewelMapAttr(row - i, col, JEWELSPECIAL_A);
						c_jewelEffect.CreateJewelEffect(Idx);
					}
				}
				else{
					setJewelMapAttr(row - i, col, JEWELEFFECT);
				}
			}

			int jewelType1 = getJewelMapType(m_turn_r1, col);
			if((Count == 4) && (C_GameData.g_GameMode != 15)){
				if(m_isTurnFlag == false){
					for(int i = Count; i != 0; i--){
						int Idx = getJewelMapIdx(row - i, col);
						
						if(c_jewelEVT[Idx].m_isFallFlag == true){
							clrJewelMapFlag(row - i, col, JEWELEFFECT);
							setJewelMapAttr(row - i, col, JEWELSPECIAL_A);
							c_jewelEffect.CreateJewelEffect(Idx);
							C_Media.PlaySound(13);
							break;
						}
					}
				}
				else{
					if((jewelMapIsFlag(m_turn_r1, col, JEWELSPECIAL_A) == false) && (jewelType1 != 13) && (jewelType1 != 14)){
						clrJewelMapFlag(m_turn_r1, col, JEWELEFFECT);
						setJewelMapAttr(m_turn_r1, col, JEWELSPECIAL_A);
						int Idx = getJewelMapIdx(m_turn_r1, col);
						c_jewelEffect.CreateJewelEffect(Idx);
						C_Media.PlaySound(13);
					}
				}
			}

			if((Count == 5) && (C_GameData.g_GameMode != 15)){
				if(m_isTurnFlag == false){
					for(int i = Count; i != 0; i--){
						int Idx = getJewelMapIdx(row - i, col);
					
						if(c_jewelEVT[Idx].m_isFallFlag == true){
							clrJewelMapFlag(row - i, col, JEWELEFFECT);
							setJewelMapAttr(row - i, col, JEWELSPECIAL_B);
							setJewelMapType(row - i, col, 12);
							C_Media.PlaySound(14);
							break;
						}
					}
				}
				else{
					if((jewelMapIsFlag(m_turn_r1, col, JEWELSPECIAL_B) == false) && (jewelType1 != 13) && (jewelType1 != 14)){
						clrJewelMapFlag(m_turn_r1, col, JEWELEFFECT);
						setJewelMapAttr(m_turn_r1, col, JEWELSPECIAL_B);
						setJewelMapType(m_turn_r1, col, 12);
						C_Media.PlaySound(14);
					}
				}
			}

			switch(m_CountJewelCLRNum){
			case 3:
				c_lib.getMessageMgr().SendMessage(
					1,
					32,
					Type,
					m_CountJewelCLRNum | (C_GameData.g_CLRCount << 16),
					col,
					row - 2
				);
				break;

			case 4:
				c_lib.getMessageMgr().SendMessage(
					2,
					32,
					Type,
					m_CountJewelCLRNum | (C_GameData.g_CLRCount << 16),
					col,
					row - 3
				);
				break;
			case 5:
				c_lib.getMessageMgr().SendMessage(
					3,
					32,
					Type,
					m_CountJewelCLRNum | (C_GameData.g_CLRCount << 16),
					col,
					row - 4
				);
				break;

			default:
				break;
			}

			m_jewelClrFlag = true;

		}
	}

	/**
	 * Marks the 3×3 block centred on the cell; neighbours failing jewelMapCHKClr_Attr_B
	 * (off-board, type 12, mid-swap, or marked with Ctrl 3) are left alone, and each newly marked
	 * cell adds to m_CountJewelCLRNum.
	 */
	public void setJewelSpecial_A(int row, int col){
			c_jewel.setJewelSpecial_APtr(row, col);

			if(jewelMapCHKClr_Attr_B(row - 1, col - 1) == true){setJewelMapAttr(row - 1, col - 1, JEWELEFFECT);}
			if(jewelMapCHKClr_Attr_B(row - 1, col + 0) == true){setJewelMapAttr(row - 1, col + 0, JEWELEFFECT);}
			if(jewelMapCHKClr_Attr_B(row - 1, col + 1) == true){setJewelMapAttr(row - 1, col + 1, JEWELEFFECT);}
			if(jewelMapCHKClr_Attr_B(row + 0, col - 1) == true){setJewelMapAttr(row + 0, col - 1, JEWELEFFECT);}
			if(jewelMapCHKClr_Attr_B(row + 0, col + 0) == true){setJewelMapAttr(row + 0, col + 0, JEWELEFFECT);}
			if(jewelMapCHKClr_Attr_B(row + 0, col + 1) == true){setJewelMapAttr(row + 0, col + 1, JEWELEFFECT);}
			if(jewelMapCHKClr_Attr_B(row + 1, col - 1) == true){setJewelMapAttr(row + 1, col - 1, JEWELEFFECT);}
			if(jewelMapCHKClr_Attr_B(row + 1, col + 0) == true){setJewelMapAttr(row + 1, col + 0, JEWELEFFECT);}
			if(jewelMapCHKClr_Attr_B(row + 1, col + 1) == true){setJewelMapAttr(row + 1, col + 1, JEWELEFFECT);}
	}

//jewelMapSelTurn
	public boolean setJewelMapSelTurn(int Flag, int needFul, int needLess){
		// Starts a swap of the two selected boxes' cells. With JEWELTURN_A the selection-box step
		// must succeed; other Flags skip it. Both cells need all needFul bits and none of needLess
		// (JEWELNULL here means the word is non-zero); non-adjacent cells return false with
		// nothing flagged.
		m_isTurnFlag = false;

		if(((Flag & JEWELTURN_A) != JEWELTURN_A) || (c_jewelSelBox.setTurnSelBoxIdx() == true)){
			m_turn_r1 = c_jewelSelBoxEVT[m_TurnSelBoxIdx1].m_row;
			m_turn_c1 = c_jewelSelBoxEVT[m_TurnSelBoxIdx1].m_col;
			m_TurnJewelIdx1 = getJewelMapIdx(m_turn_r1, m_turn_c1);

			m_turn_r2 = c_jewelSelBoxEVT[m_TurnSelBoxIdx2].m_row;
			m_turn_c2 = c_jewelSelBoxEVT[m_TurnSelBoxIdx2].m_col;
			m_TurnJewelIdx2 = getJewelMapIdx(m_turn_r2, m_turn_c2);

			if((jewelMapEqualFlag(m_turn_r1, m_turn_c1, needFul) == true)
				&& (jewelMapEqualFlag(m_turn_r2, m_turn_c2, needFul) == true)
				&& (jewelMapIsFlag(m_turn_r1, m_turn_c1, needLess) == false)
				&& (jewelMapIsFlag(m_turn_r2, m_turn_c2, needLess) == false)){

				// Targets in 16.16 fixed point, each jewel aiming at the other cell: swapping
				// (2,3) with (2,4) gives jewel 1 x = 179 << 16 and jewel 2 x = 143 << 16.
				m_Tar_x1 = getJewelMapPos_X(m_turn_c2) << 16;
				m_Tar_y1 = getJewelMapPos_Y(m_turn_r2) << 16;
				m_Tar_x2 = getJewelMapPos_X(m_turn_c1) << 16;
				m_Tar_y2 = getJewelMapPos_Y(m_turn_r1) << 16;

				// Direction codes 1/2 for vertical and 4/8 for horizontal go to setJewelTurnSpeed,
				// opposite for the two jewels.
				if((m_turn_c1 == m_turn_c2) && (m_turn_r1 == m_turn_r2 + 1)){
					setJewelMapAttr(m_turn_r1, m_turn_c1, Flag);
					c_jewel.setJewelTurnSpeed(m_TurnJewelIdx1, 1);

					setJewelMapAttr(m_turn_r2, m_turn_c2, Flag);
					c_jewel.setJewelTurnSpeed(m_TurnJewelIdx2, 2);
					m_isTurnFlag = true;
				}

				if((m_turn_c1 == m_turn_c2) && (m_turn_r1 + 1 == m_turn_r2)){
					setJewelMapAttr(m_turn_r1, m_turn_c1, Flag);
					c_jewel.setJewelTurnSpeed(m_TurnJewelIdx1, 2);

					setJewelMapAttr(m_turn_r2, m_turn_c2, Flag);
					c_jewel.setJewelTurnSpeed(m_TurnJewelIdx2, 1);
					m_isTurnFlag = true;
				}

				if((m_turn_c1 == m_turn_c2 + 1) && (m_turn_r1 == m_turn_r2)){
					setJewelMapAttr(m_turn_r1, m_turn_c1, Flag);
					c_jewel.setJewelTurnSpeed(m_TurnJewelIdx1, 4);

					setJewelMapAttr(m_turn_r2, m_turn_c2, Flag);
					c_jewel.setJewelTurnSpeed(m_TurnJewelIdx2, 8);
					m_isTurnFlag = true;
				}

				if((m_turn_c1 + 1 == m_turn_c2) && (m_turn_r1 == m_turn_r2)){
					setJewelMapAttr(m_turn_r1, m_turn_c1, Flag);
					c_jewel.setJewelTurnSpeed(m_TurnJewelIdx1, 8);

					setJewelMapAttr(m_turn_r2, m_turn_c2, Flag);
					c_jewel.setJewelTurnSpeed(m_TurnJewelIdx2, 4);
					m_isTurnFlag = true;
				}
			}
		}
		return (m_isTurnFlag);
	}

	/**
	 * Sets one attribute; off-board coordinates and values not listed, including OR-ed
	 * combinations, are ignored. JEWELNULL wipes the index too, and MOVE/PUT and TURN_A/TURN_B
	 * each replace their partner.
	 */
	public void setJewelMapAttr(int row, int col, int Attr){
		if(chkJewelValid_row_Col(row, col) == true){
			switch(Attr){
			case JEWELNULL:
				JewelMapBuf[row][col] = JEWELNULL;
				break;

			case JEWELMOVE:
				JewelMapBuf[row][col] &= ~JEWELPUT;
				JewelMapBuf[row][col] |= JEWELMOVE;
				break;

			case JEWELPUT:
				JewelMapBuf[row][col] &= ~JEWELMOVE;
				JewelMapBuf[row][col] |= JEWELPUT;
				break;

			case JEWELSEL:
				JewelMapBuf[row][col] |= JEWELSEL;
				break;

			case JEWELTURN_A:
				JewelMapBuf[row][col] &= ~JEWELTURN_B;
				JewelMapBuf[row][col] |= JEWELTURN_A;
				break;

			case JEWELTURN_B:
				JewelMapBuf[row][col] &= ~JEWELTURN_A;
				JewelMapBuf[row][col] |= JEWELTURN_B;
				break;

			case JEWELSPECIAL_A:
				JewelMapBuf[row][col] |= JEWELSPECIAL_A;
				break;

			case JEWELSPECIAL_B:
				JewelMapBuf[row][col] |= JEWELSPECIAL_B;
				break;

			case JEWELEFFECT:
				// Only the first marking counts: it drops selection and swap flags, increments
				// m_CountJewelCLRNum, and in mode 15 (any cell) or mode 16 (type 9 on the bottom
				// row) posts a per-cell message with the jewel index.
				if((JewelMapBuf[row][col] & JEWELEFFECT) != JEWELEFFECT){
					JewelMapBuf[row][col] &= ~(JEWELSEL | JEWELTURN_A | JEWELTURN_B);
					JewelMapBuf[row][col] |= JEWELEFFECT;
					m_CountJewelCLRNum++;

					if(C_GameData.g_GameMode == 15){
						int Type = getJewelMapType(row, col);
						int Idx = getJewelMapIdx(row, col);
						c_lib.getMessageMgr().SendMessage(
							0,
							31,
							Type,
							Idx,
							col,
							row
						);
					}

					if((C_GameData.g_GameMode == 16) && (getJewelMapType(row, col) == 9)){
						if(row == JEWEL_R - 1){
							int Type = getJewelMapType(row, col);
							int Idx = getJewelMapIdx(row, col);
							c_lib.getMessageMgr().SendMessage(
								0,
								31,
								Type,
								Idx,
								col,
								row
							);
						}
					}
				}
				break;

			case JEWELQUESTION:
				JewelMapBuf[row][col] |= JEWELQUESTION;
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Off-board gives false. JEWELNULL asks whether the whole word, index included, is zero; any
	 * other mask is true if any of its bits is set.
	 */
	public boolean jewelMapIsFlag(int row, int col, int Flag){
		boolean IsFlag = false;
		
		if(chkJewelValid_row_Col(row, col) == true){
			switch(Flag){
			case JEWELNULL:
				if(JewelMapBuf[row][col] == JEWELNULL){
					IsFlag = true;
				}
				break;

			default:
				if((JewelMapBuf[row][col] & Flag) != JEWELNULL){
					IsFlag = true;
				}
				break;
			}
		}

		return (IsFlag);
	}

	/**
	 * True only if all bits of Flag are set, so a zero Flag is always true; no range check, so
	 * off-board coordinates throw ArrayIndexOutOfBoundsException.
	 */
	public boolean jewelMapEqualFlag(int row, int col, int Flag){
		boolean IsFlag = false;
		
		if((JewelMapBuf[row][col] & Flag) == Flag){
			IsFlag = true;
		}

		return (IsFlag);
	}

	/**
	 * Replaces the low byte and keeps the flags; Idx must fit in 0–255 since it is OR-ed in
	 * unmasked.
	 */
	public void setJewelMapIdx(int row, int col, int Idx){
		JewelMapBuf[row][col] &= ~JEWELIDX;
		JewelMapBuf[row][col] |= Idx;
	}

	/**
	 * Changes the type on the jewel object the cell points to; the cell word is untouched.
	 */
	public void setJewelMapType(int row, int col, int type){
		int Idx = getJewelMapIdx(row, col);
		c_jewelEVT[Idx].m_type = type;
	}

	/**
	 * Clears every bit of the mask, with no range check and none of setJewelMapAttr's side
	 * effects.
	 */
	public void clrJewelMapFlag(int row, int col, int Flag){
		JewelMapBuf[row][col] &= ~Flag;
	}

	public void clrJewelMapSelAll(){
		for(int row = 0; row < JEWEL_R; row++){
			for(int col = 0; col < JEWEL_C; col++){
				JewelMapBuf[row][col] &= ~JEWELSEL;
			}
		}
	}

	/**
	 * Exchanges whole words so index and flags move together, then writes each jewel's new row and
	 * column back so lookups from either side agree.
	 */
	private void jewelMapChangeVal(int r1, int c1, int r2, int c2){
		int Temp = JewelMapBuf[r1][c1];
		JewelMapBuf[r1][c1] = JewelMapBuf[r2][c2];
		JewelMapBuf[r2][c2] = Temp;

		int Idx = getJewelMapIdx(r1, c1);
		c_jewelEVT[Idx].m_row = r1;
		c_jewelEVT[Idx].m_col = c1;

		Idx = getJewelMapIdx(r2, c2);
		c_jewelEVT[Idx].m_row = r2;
		c_jewelEVT[Idx].m_col = c2;
	}

//GetJewelMap
	public int getJewelMap(int row, int col){
		if(chkJewelValid_row_Col(row, col) == false){
			return (Error);
		}
		else{
			return (JewelMapBuf[row][col]);
		}
	}

	public int getJewelMapType(int row, int col){
		if(chkJewelValid_row_Col(row, col) == false){
			return (Error);
		}
		else{
			int Idx = getJewelMapIdx(row, col);
			return (c_jewelEVT[Idx].m_type);
		}
	}

	/**
	 * An empty cell (word 0) yields index 0, so type and Ctrl lookups on it read jewel 0.
	 */
	public int getJewelMapIdx(int row, int col){
		if(chkJewelValid_row_Col(row, col) == false){
			return (Error);
		}
		else{
			return (JewelMapBuf[row][col] & JEWELIDX);
		}
	}

	/**
	 * Pixel x of a column, e.g. col 7 gives 35 + 36*7 = 287; Error outside 0..7.
	 */
	public int getJewelMapPos_X(int col){
		if(chkJewelValid_row_Col(0, col) == false){
			return (Error);
		}
		else{
			return (JewelMapPos[0][col][0]);
		}
	}

	/**
	 * Pixel y of a row, e.g. row 7 gives 162 + 36*7 = 414.
	 */
	public int getJewelMapPos_Y(int row){
		if(chkJewelValid_row_Col(row, 0) == false){
			return (Error);
		}
		else{
			return (JewelMapPos[row][0][1]);
		}
	}

	public int getJewelMapPos_Row(int YVal){
		// Half a cell either side of each row's y, so the bands cover 144..432 in pixels, not the
		// 16.16 units of the targets; at a shared edge the lower row wins, so y = 216 returns row
		// 1.
		int BorderWidth = 18;

		for(int row = 0; row < JEWEL_R; row++){
			if((YVal >= JewelMapPos[row][0][1] - BorderWidth) && (YVal <= JewelMapPos[row][0][1] + BorderWidth)){
				return (row);
			}
		}
		return (Error);
	}

	public int getJewelMapPos_Col(int XVal){
		// Same in x: bands cover 17..305, and x = 53 returns column 0.
		int BorderWidth = 18;

		for(int col = 0; col < JEWEL_C; col++){
			if((XVal >= JewelMapPos[0][col][0] - BorderWidth) && (XVal <= JewelMapPos[0][col][0] + BorderWidth)){
				return (col);
			}
		}
		return (Error);
	}

	public int getJewelCtrl(int row, int col){
		if(chkJewelValid_row_Col(row, col) == false){
			return (Error);
		}
		else{
			int Idx = getJewelMapIdx(row, col);
			return (c_jewelEVT[Idx].EVT.Ctrl);
		}
	}

	/**
	 * The range check runs first, so the unchecked jewelMapEqualFlag is never reached off the
	 * board.
	 */
	public boolean chkJewelMapFlag(int row, int col, int needFul, int needLess){
		return ((chkJewelValid_row_Col(row, col) == true)
			&& (jewelMapEqualFlag(row, col, needFul) == true)
			&& (jewelMapIsFlag(row, col, needLess) == false));
	}

	public boolean chkJewelValid_row_Col(int row, int col){
		return((row >= 0) && (col >= 0) && (row < JEWEL_R) && (col < JEWEL_C));
	}
}
