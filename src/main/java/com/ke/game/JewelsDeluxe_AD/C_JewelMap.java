/*
 * Keeps the 8x8 board of a match-three jewel game, with one packed int per cell: the low byte
 * indexes a jewel object and the upper bits are state flags such as placed, selected, turning,
 * marked for clearing and special. setJewelMapSelTurn starts a swap of two selected neighbors.
 * JewelMapMain, called repeatedly, waits until that swap ends and exchanges the cells; it keeps
 * the swap when a special-B clear or a run of three is found, and otherwise sends the jewels back.
 * jewelMapClrCHKAll scans rows then columns for runs, marks them with JEWELEFFECT, creates special
 * jewels for longer runs and sets off special-A explosions, while jewelMapCHKIsClr looks for a
 * possible move. State is shared through the board, the public flag fields, the jewel objects and
 * static counters in C_GameData, and InitJewelMapOBJ must be called before the board is used.
 */
package com.ke.game.JewelsDeluxe_AD;

import oms.GameEngine.C_Lib;

public class C_JewelMap {
	/**
	 * Pixel position of every cell, indexed [row][col] and holding {x, y}. x grows by 36 per
	 * column from 35 and y by 36 per row from 162, so cell (2,3) sits at {143, 234}.
	 */
	public static final int[][][] JewelMapPos={{{35,162},{35+36,162},{35+36*2,162},{35+36*3,162},{35+36*4,162},{35+36*5,162},{35+36*6,162},{35+36*7,162}},
		{{35,162+36},{35+36,162+36},{35+36*2,162+36},{35+36*3,162+36},{35+36*4,162+36},{35+36*5,162+36},{35+36*6,162+36},{35+36*7,162+36}},
		{{35,162+36*2},{35+36,162+36*2},{35+36*2,162+36*2},{35+36*3,162+36*2},{35+36*4,162+36*2},{35+36*5,162+36*2},{35+36*6,162+36*2},{35+36*7,162+36*2}},
		{{35,162+36*3},{35+36,162+36*3},{35+36*2,162+36*3},{35+36*3,162+36*3},{35+36*4,162+36*3},{35+36*5,162+36*3},{35+36*6,162+36*3},{35+36*7,162+36*3}},
		{{35,162+36*4},{35+36,162+36*4},{35+36*2,162+36*4},{35+36*3,162+36*4},{35+36*4,162+36*4},{35+36*5,162+36*4},{35+36*6,162+36*4},{35+36*7,162+36*4}},
		{{35,162+36*5},{35+36,162+36*5},{35+36*2,162+36*5},{35+36*3,162+36*5},{35+36*4,162+36*5},{35+36*5,162+36*5},{35+36*6,162+36*5},{35+36*7,162+36*5}},
		{{35,162+36*6},{35+36,162+36*6},{35+36*2,162+36*6},{35+36*3,162+36*6},{35+36*4,162+36*6},{35+36*5,162+36*6},{35+36*6,162+36*6},{35+36*7,162+36*6}},
		{{35,162+36*7},{35+36,162+36*7},{35+36*2,162+36*7},{35+36*3,162+36*7},{35+36*4,162+36*7},{35+36*5,162+36*7},{35+36*6,162+36*7},{35+36*7,162+36*7}}
	};

	/**
	 * Returned by the lookups below for a row or column outside the 8x8 board; it equals TYPENULL,
	 * so an off-board type reads as no type.
	 */
	public static final int Error=-1;
	public static final int JEWEL_C=8;		//階格數
	public static final int JEWEL_R=8;
	public static final int JEWEL_X=35;		//起始座標
	public static final int JEWEL_Y=162;
	public static final int JEWEL_W=36;		//寬高
	public static final int JEWEL_H=36;
	
	/**
	 * The low 8 bits hold the position of the cell's jewel object in the array given to
	 * InitJewelMapOBJ, so at most 256 objects can be addressed; JEWELATTR covers the remaining
	 * flag bits.
	 */
	public static final int JEWELIDX  = 0x000000ff;  //IDX
	public static final int JEWELATTR = 0xffffff00;  //各式AttrFlag
	public static final int JEWELMOVE = 0x00000200;  //移動
	public static final int JEWELPUT  = 0x00000400;  //放置
	public static final int JEWELSEL  = 0x00000800;  //被選擇
	public static final int JEWELTURN_A= 0x00001000; //轉寶石A
	public static final int JEWELTURN_B= 0x00002000; //轉寶石B
	public static final int JEWELEFFECT= 0x00010000; //開始消除
	public static final int JEWELSPECIAL_A= 0x00004000; //即將消除能爆炸
	public static final int JEWELSPECIAL_B= 0x00008000; //即將消除能消除同色
	public static final int JEWELNULL = 0x00000000; //0
	public static final int JEWELQUESTION = 0x00020000; //問號寶石
	
	/**
	 * Left in place by jewelMapCHKIsSpecial_B when neither swapped cell holds a special-B jewel.
	 */
	public static final int TYPENULL = -1;
	
	/**
	 * Selection-box indices for the two chosen boxes, and jewel-array indices for the two jewels
	 * being swapped; setJewelMapSelTurn reads the box pair and derives the jewel pair from the
	 * board.
	 */
	public int m_TurnSelBoxIdx1,m_TurnSelBoxIdx2,m_TurnJewelIdx1,m_TurnJewelIdx2;
	/**
	 * Board cells of the current swap; cell 1 drives the end-of-swap test in jewelCHKturnPos.
	 */
	public int m_turn_r1,m_turn_c1,m_turn_r2,m_turn_c2;
	/**
	 * Swap targets: each jewel's destination is the other cell's pixel position shifted left 16
	 * bits, the same scale the code compares against the jewel's EVT.XVal and EVT.YVal.
	 */
	public int m_Tar_x1,m_Tar_y1,m_Tar_x2,m_Tar_y2;
	/**
	 * Filled by the hint search: cell 1 is the spot a jewel must move into to complete a line, and
	 * cell 2 is the jewel that would move there.
	 */
	public int m_clr_r1,m_clr_c1,m_clr_r2,m_clr_c2;
	/**
	 * Counts cells newly given JEWELEFFECT through setJewelMapAttr. The run handlers reset it, and
	 * set it to 255 when a run holds a SPECIAL_A jewel, which keeps it off the 3, 4 and 5 that
	 * trigger a message.
	 */
	public int m_CountJewelCLRNum;
	/**
	 * Collaborators set by the constructor and InitJewelMapOBJ; until the latter runs, any method
	 * that reaches a jewel or selection box fails on null.
	 */
	private C_Lib c_lib = null;
	private C_Jewel[] c_jewelEVT = null;
	private C_Jewel c_jewel = null;
	private C_JewelSelBox[] c_jewelSelBoxEVT = null;
	private C_JewelSelBox c_jewelSelBox = null;
	private C_JewelEffect c_jewelEffect = null;
	
	/**
	 * True while a validated swap of two adjacent jewels is animating. setJewelMapSelTurn sets it
	 * and JewelMapMain clears it when the swap settles; the run handlers read it to choose where a
	 * 4- or 5-run's special jewel goes.
	 */
	public boolean m_isTurnFlag = false;
	/**
	 * True for the JewelMapMain call in which jewel 1 has reached its target; while it holds,
	 * cells still flagged as turning count as matchable.
	 */
	public boolean m_isTurnEnd = false;
	/**
	 * Set when a swap triggered a special-B clear or any run of three or more was found;
	 * JewelMapMain then keeps the swap instead of swapping back.
	 */
	public boolean m_isJewelTurn_A = false;
	/**
	 * Public request flag; JewelMapMain consumes it by running one full match scan.
	 */
	public boolean m_jewelFallFlag = false;
	/**
	 * True when the last full scan marked at least one run; jewelMapCHKIsClr skips its hint search
	 * while it holds.
	 */
	public boolean m_jewelClrFlag = false;
	/**
	 * Result of the hint search: true when a possible move was found and recorded in the m_clr_*
	 * fields.
	 */
	public boolean m_jewelIsClrFlag = false;
	/**
	 * Guards jewelMapClrCHKAll so it runs at most once between the resets at the top of
	 * JewelMapMain.
	 */
	public boolean m_jewelCHKClrFlag = false;
	/**
	 * The board, one packed int per cell; JEWELNULL (all zero) is an empty cell.
	 */
	public int JewelMapBuf[][]=new int[JEWEL_R][JEWEL_C];

	/**
	 * Starts with an empty board and all swap state cleared; InitJewelMapOBJ must still be called
	 * before the board is used.
	 */
	public  C_JewelMap(C_Lib clib){
		c_lib = clib;
		InitJewelMapBuf();
	}
	
	/**
	 * Stores the shared objects: board indices refer into JewelEVT, and the swap pair is read from
	 * JewelSelBoxEVT.
	 */
	public void InitJewelMapOBJ(C_Jewel[] JewelEVT,C_Jewel Jewel,C_JewelSelBox[] JewelSelBoxEVT,C_JewelSelBox JewelSelBox,C_JewelEffect JewelEffect) {
		c_jewelEVT = JewelEVT;
		c_jewel = Jewel;
		c_jewelSelBoxEVT = JewelSelBoxEVT;
		c_jewelEffect = JewelEffect;
		c_jewelSelBox = JewelSelBox;
	}
	
	/**
	 * Empties every cell, dropping the jewel indices too, and zeroes all swap, hint and scan
	 * state.
	 */
	public void InitJewelMapBuf()
	{
		for(int r=0;r<JEWEL_R;r++) 
			for(int c=0;c<JEWEL_C;c++)
				JewelMapBuf[r][c]=JEWELNULL;

		m_isTurnFlag=false;
		m_isTurnEnd=false;
		m_isJewelTurn_A=false;
		m_jewelFallFlag=false;
		m_jewelClrFlag=false;
		m_jewelIsClrFlag=false;
		m_jewelCHKClrFlag=false;
		m_TurnSelBoxIdx1=0;m_TurnSelBoxIdx2=0;m_TurnJewelIdx1=0;m_TurnJewelIdx2=0;
		m_turn_r1=0;m_turn_c1=0;m_turn_r2=0;m_turn_c2=0;m_Tar_x1=0;m_Tar_y1=0;m_Tar_x2=0;m_Tar_y2=0;
		m_clr_r1=0;m_clr_c1=0;m_clr_r2=0;m_clr_c2=0;m_CountJewelCLRNum=0;
	}
	
	/**
	 * Advances the swap state once per call. When jewel 1 reaches its target, the cells are
	 * exchanged and checked for a special-B clear or, failing that, a full run scan. A match, or
	 * the end of a swap-back (cell carries JEWELTURN_B), snaps both jewels into place; a first
	 * swap with no match starts the swap back. A pending fall request then triggers a scan.
	 */
	public void JewelMapMain()
	{
		// Reset on each call so jewelMapClrCHKAll can run again and a match found in this call is
		// not confused with an earlier one.
		m_jewelCHKClrFlag=false;
		m_isJewelTurn_A=false;
		jewelCHKturnPos();
		if(m_isTurnEnd)
		{
			// Restarts the chain counter for a player move; each run, explosion or special-B clear
			// found from here increments it.
			C_GameData.g_CLRCount=0;
			// The cells are exchanged before checking so the scan sees the jewels in their new
			// places. m_isTurnFlag is still true here, which makes the run handlers place 4- and
			// 5-run specials at the swapped cell.
			jewelMapChangeVal(m_turn_r1,m_turn_c1,m_turn_r2,m_turn_c2);
			if(jewelMapCHKIsSpecial_B())
				m_isJewelTurn_A=true;
			else
				jewelMapClrCHKAll();
			
			// Keeps the swap if it matched, or finishes it if this was the swap back: both jewels
			// are fixed at their targets, their movement stops, and the turn and selection marks
			// are dropped.
			if(m_isJewelTurn_A || jewelMapIsFlag(m_turn_r1,m_turn_c1,JEWELTURN_B)) {
				c_jewelEVT[m_TurnJewelIdx1].EVT.YVal=m_Tar_y1;
				c_jewelEVT[m_TurnJewelIdx1].EVT.XVal=m_Tar_x1;
				c_jewelEVT[m_TurnJewelIdx1].EVT.YInc=0;
				c_jewelEVT[m_TurnJewelIdx1].EVT.XInc=0;
				c_jewelEVT[m_TurnJewelIdx1].jewelUpdatePos(m_TurnJewelIdx1);
				clrJewelMapFlag(m_turn_r1,m_turn_c1,JEWELTURN_A+JEWELTURN_B+JEWELSEL);
				c_jewelSelBox.clrJewelSelBox(m_turn_r1,m_turn_c1);
				c_jewelEVT[m_TurnJewelIdx2].EVT.YVal=m_Tar_y2;
				c_jewelEVT[m_TurnJewelIdx2].EVT.XVal=m_Tar_x2;
				c_jewelEVT[m_TurnJewelIdx2].EVT.YInc=0;
				c_jewelEVT[m_TurnJewelIdx2].EVT.XInc=0;
				c_jewelEVT[m_TurnJewelIdx2].jewelUpdatePos(m_TurnJewelIdx2);
				clrJewelMapFlag(m_turn_r2,m_turn_c2,JEWELTURN_A+JEWELTURN_B+JEWELSEL);
				c_jewelSelBox.clrJewelSelBox(m_turn_r2,m_turn_c2);
				
				// A swapped jewel of type 11 is removed once the swap settles: its object is
				// cleared and its cell emptied, using the row and column jewelMapChangeVal just
				// updated.
				if(c_jewelEVT[m_TurnJewelIdx1].m_type==11) {
					c_jewelEVT[m_TurnJewelIdx1].EVTCLR();
					setJewelMapAttr(c_jewelEVT[m_TurnJewelIdx1].m_row,c_jewelEVT[m_TurnJewelIdx1].m_col,JEWELNULL);
				}
				
				if(c_jewelEVT[m_TurnJewelIdx2].m_type==11) {
					c_jewelEVT[m_TurnJewelIdx2].EVTCLR();
					setJewelMapAttr(c_jewelEVT[m_TurnJewelIdx2].m_row,c_jewelEVT[m_TurnJewelIdx2].m_col,JEWELNULL);
				}
				
				m_isTurnFlag=false;
			}
			else if(jewelMapIsFlag(m_turn_r1,m_turn_c1,JEWELTURN_A))
			{
				// No match on the first swap, so swap back. Both cells must still carry
				// JEWELTURN_A and not be empty; they are now flagged JEWELTURN_B, so the next
				// completion takes the branch above.
				setJewelMapSelTurn(JEWELTURN_B,JEWELTURN_A,JEWELNULL);
				C_Media.PlaySound(12);
			}
		}
		
		// Cleared before scanning so one fall request yields one scan; jewelMapClrCHKAll returns
		// at once if the swap path already scanned in this call.
		if(m_jewelFallFlag){
			m_jewelFallFlag=false;
			jewelMapClrCHKAll();
		}
	}
	/**
	 * Sets m_isTurnEnd when jewel 1 has reached or passed its target along the swap axis, with the
	 * comparison following its movement. For example, with r1 = r2 + 1 the jewel moves up, so
	 * arrival is YVal <= m_Tar_y1. Jewel 2 is not checked.
	 */
	private void jewelCHKturnPos()
	{
		m_isTurnEnd=false;
		if(m_isTurnFlag) {
			if(m_turn_c1==m_turn_c2 && m_turn_r1==m_turn_r2+1){
				if(c_jewelEVT[m_TurnJewelIdx1].EVT.YVal<=m_Tar_y1)
					m_isTurnEnd=true;
			}
			if(m_turn_c1==m_turn_c2 && m_turn_r1+1==m_turn_r2) {
				if(c_jewelEVT[m_TurnJewelIdx1].EVT.YVal>=m_Tar_y1)
					m_isTurnEnd=true;
			}
			if(m_turn_c1==m_turn_c2+1 && m_turn_r1==m_turn_r2) {
				if(c_jewelEVT[m_TurnJewelIdx1].EVT.XVal<=m_Tar_x1)
					m_isTurnEnd=true;
			}
			if(m_turn_c1+1==m_turn_c2 && m_turn_r1==m_turn_r2) {
				if(c_jewelEVT[m_TurnJewelIdx1].EVT.XVal>=m_Tar_x1)
					m_isTurnEnd=true;
			}
		}
	}
	
	/**
	 * When either swapped cell holds SPECIAL_B, that jewel is marked to clear, and every jewel
	 * passing jewelMapCHKClr_Attr_B with the partner's type is marked too. If both cells hold it,
	 * the second test overwrites Type with cell 1's type. Returns true when a special-B cell was
	 * found.
	 */
	public boolean jewelMapCHKIsSpecial_B()
	{
		int Type = TYPENULL;
		if(jewelMapIsFlag(m_turn_r1,m_turn_c1,JEWELSPECIAL_B))
		{	
			clrJewelMapFlag(m_turn_r1,m_turn_c1,JEWELSPECIAL_B);
			setJewelMapAttr(m_turn_r1,m_turn_c1,JEWELEFFECT);
			Type = getJewelMapType(m_turn_r2,m_turn_c2);
		}
		if(jewelMapIsFlag(m_turn_r2,m_turn_c2,JEWELSPECIAL_B))
		{
			clrJewelMapFlag(m_turn_r2,m_turn_c2,JEWELSPECIAL_B);
			setJewelMapAttr(m_turn_r2,m_turn_c2,JEWELEFFECT);
			Type = getJewelMapType(m_turn_r1,m_turn_c1);
		}
		if(Type!=TYPENULL) {
			C_GameData.g_CLRCount++;
			C_Media.PlaySound(11);
			
			// A partner of type 11 still consumes the special and counts a chain step, but no
			// color is cleared.
			if(Type!=11)
			{
				// The fourth argument packs g_CLRCount into the high 16 bits, with a low part of 0
				// for the swapped cells and 1 for each matched jewel; count 2 gives 0x20000 and
				// 0x20001.
				c_lib.getMessageMgr().SendMessage(5, 32, 
						Type, (C_GameData.g_CLRCount<<16) , m_turn_c1, m_turn_r1);
				c_lib.getMessageMgr().SendMessage(5, 32, 
						Type, (C_GameData.g_CLRCount<<16) , m_turn_c2, m_turn_r2);
				for(int r=0;r<JEWEL_R;r++){
					for(int c=0;c<JEWEL_C;c++)
					{
						if(jewelMapCHKClr_Attr_B(r,c)) {
							if(Type==getJewelMapType(r,c))
							{
								setJewelMapAttr(r,c,JEWELEFFECT);
								c_lib.getMessageMgr().SendMessage(5, 32, 
										Type, 1 + (C_GameData.g_CLRCount<<16) , c, r);
							}
						}
					}
				}
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Explodes special-A jewels that are marked for clearing and whose Ctrl is not 3; each one
	 * marks its 3x3 block through setJewelSpecial_A and reports how many cells that newly marked.
	 * The break leaves only the row loop, so at most one explosion per column is handled per call.
	 * Marked SPECIAL_A neighbors in later columns can explode in the same call.
	 */
	public void jewelMapCHKIsSpecial_A()
	{
		for(int c=0;c<JEWEL_C;c++){
			for(int r=0;r<JEWEL_R;r++) {
				if(jewelMapIsFlag(r,c,JEWELSPECIAL_A))
					if(jewelMapIsFlag(r,c,JEWELEFFECT)) {
						if(getJewelCtrl(r,c)!=3) {
							C_GameData.g_CLRCount++;
							// Reset so the count sent below covers only the cells this explosion
							// newly marks; the center already has JEWELEFFECT and is not counted
							// again.
							m_CountJewelCLRNum=0;
							setJewelSpecial_A(r,c);
							int Type = getJewelMapType(r,c);
							c_lib.getMessageMgr().SendMessage(4, 32, 
									Type, m_CountJewelCLRNum + (C_GameData.g_CLRCount<<16), c, r);
							C_Media.SetMediaCrl(32);
							break;
						}
					}
			}
		}
	}
	
	/**
	 * Hint search: finds a move that would complete a line of three and stores it in m_clr_* and
	 * m_jewelIsClrFlag. Rows are checked first for a same-type pair (c, c+1) or a pair with one
	 * gap (c, c+2), then columns likewise; the first hit ends the search. The search is skipped
	 * while the last scan found a match.
	 */
	public void jewelMapCHKIsClr(){
		if(m_jewelClrFlag==true)
			return;

		m_jewelIsClrFlag=false;
		for(int r=0;r<JEWEL_R;r++) {
			for(int c=0;c<JEWEL_C;c++){
				//檢查A
				if(jewelMapCHKClr_Attr_A(r,c) && jewelMapCHKClr_Attr_A(r,c+1))
				{
					int Type1=getJewelMapType(r,c);
					int Type2=getJewelMapType(r,c+1);
					if(Type1==Type2) {
						m_jewelIsClrFlag=JewelIsSameJewel_Col1(r,c,Type1);
					}
				}
				if(jewelMapCHKClr_Attr_A(r,c) && jewelMapCHKClr_Attr_A(r,c+2))
				{
					int Type1=getJewelMapType(r,c);
					int Type2=getJewelMapType(r,c+2);
					if(Type1==Type2) {
						// The gap cell c+1 is passed, so the helper checks directly above and
						// below it for the missing jewel.
						m_jewelIsClrFlag=JewelIsSameJewel_Col2(r,c+1,Type1);
					}
				}
				if(m_jewelIsClrFlag)
					return;
			}
		}
		
		for(int c=0;c<JEWEL_C;c++) {
			for(int r=0;r<JEWEL_R;r++){
				//檢查A
				if(jewelMapCHKClr_Attr_A(r,c) && jewelMapCHKClr_Attr_A(r+1,c))
				{
					int Type1=getJewelMapType(r,c);
					int Type2=getJewelMapType(r+1,c);
					if(Type1==Type2) {
						m_jewelIsClrFlag=JewelIsSameJewel_Row1(r,c,Type1);
					}
				}
				if(jewelMapCHKClr_Attr_A(r,c) && jewelMapCHKClr_Attr_A(r+2,c))
				{
					int Type1=getJewelMapType(r,c);
					int Type2=getJewelMapType(r+2,c);
					if(Type1==Type2) {
						m_jewelIsClrFlag=JewelIsSameJewel_Row2(r+1,c,Type1);
					}
				}
				if(m_jewelIsClrFlag)
					return;
			}
		}
	}
	//檢測  ==
	private boolean JewelIsSameJewel_Col1(int r,int c,int Type) {
		// For a horizontal pair at (r,c) and (r,c+1), looks for a same-type jewel that can step
		// into the cell left of the pair (from above, from two left, or from below) or into c+2
		// (from above, from c+3, or from below). A pair at (4,2),(4,3) with a match at (3,1)
		// yields m_clr_*1 = (4,1) and m_clr_*2 = (3,1). Off-board probes return Error rather than
		// indexing out of range.
		boolean ret=false;
		if(Type==getJewelMapType(r-1,c-1)) {
			m_clr_r1=r;m_clr_c1=c-1;
			m_clr_r2=r-1;m_clr_c2=c-1;
			ret=true;
		}
		else if(Type==getJewelMapType(r,c-1-1)) {
			m_clr_r1=r;m_clr_c1=c-1;
			m_clr_r2=r;m_clr_c2=c-1-1;
			ret=true;
		}
		else if(Type==getJewelMapType(r+1,c-1)) {
			m_clr_r1=r;m_clr_c1=c-1;
			m_clr_r2=r+1;m_clr_c2=c-1;
			ret=true;
		}
		else if(Type==getJewelMapType(r-1,c+2)) {
			m_clr_r1=r;m_clr_c1=c+2;
			m_clr_r2=r-1;m_clr_c2=c+2;
			ret=true;
		}
		else if(Type==getJewelMapType(r,c+2+1)) {
			m_clr_r1=r;m_clr_c1=c+2;
			m_clr_r2=r;m_clr_c2=c+2+1;
			ret=true;
		}
		else if(Type==getJewelMapType(r+1,c+2)) {
			m_clr_r1=r;m_clr_c1=c+2;
			m_clr_r2=r+1;m_clr_c2=c+2;
			ret=true;
		}
		return ret;
	}
	/**
	 * Vertical counterpart: for a pair at (r,c) and (r+1,c), probes around the cell above at r-1
	 * (from the left, from r-2, or from the right) and the cell below at r+2 (from the left, from
	 * r+3, or from the right). The end cell goes to m_clr_*1 and the moving jewel to m_clr_*2.
	 */
	private boolean JewelIsSameJewel_Row1(int r,int c,int Type) {
		boolean ret=false;
		if(Type==getJewelMapType(r-1,c-1)) {
			m_clr_r1=r-1;m_clr_c1=c;
			m_clr_r2=r-1;m_clr_c2=c-1;
			ret=true;
		}
		else if(Type==getJewelMapType(r-1-1,c)) {
			m_clr_r1=r-1;m_clr_c1=c;
			m_clr_r2=r-1-1;m_clr_c2=c;
			ret=true;
		}
		else if(Type==getJewelMapType(r-1,c+1)) {
			m_clr_r1=r-1;m_clr_c1=c;
			m_clr_r2=r-1;m_clr_c2=c+1;
			ret=true;
		}
		else if(Type==getJewelMapType(r+2,c-1)) {
			m_clr_r1=r+2;m_clr_c1=c;
			m_clr_r2=r+2;m_clr_c2=c-1;
			ret=true;
		}
		else if(Type==getJewelMapType(r+2+1,c)) {
			m_clr_r1=r+2;m_clr_c1=c;
			m_clr_r2=r+2+1;m_clr_c2=c;
			ret=true;
		}
		else if(Type==getJewelMapType(r+2,c+1)) {
			m_clr_r1=r+2;m_clr_c1=c;
			m_clr_r2=r+2;m_clr_c2=c+1;
			ret=true;
		}
		return ret;
	}
	/**
	 * Receives the gap cell between two same-type jewels in one row and checks the cells above and
	 * below it; m_clr_*1 is the gap and m_clr_*2 the jewel that would fill it.
	 */
	private boolean JewelIsSameJewel_Col2(int r,int c,int Type) {
		boolean ret=false;
		if(Type==getJewelMapType(r-1,c)) {
			m_clr_r1=r;m_clr_c1=c;
			m_clr_r2=r-1;m_clr_c2=c;
			ret=true;
		}
		else if(Type==getJewelMapType(r+1,c)) {
			m_clr_r1=r;m_clr_c1=c;
			m_clr_r2=r+1;m_clr_c2=c;
			ret=true;
		}
		return ret;
	}
	/**
	 * Receives the gap cell between two same-type jewels in one column and checks to its left,
	 * then its right.
	 */
	private boolean JewelIsSameJewel_Row2(int r,int c,int Type) {
		boolean ret=false;
		if(Type==getJewelMapType(r,c-1)) {
			m_clr_r1=r;m_clr_c1=c;
			m_clr_r2=r;m_clr_c2=c-1;
			ret=true;
		}
		else if(Type==getJewelMapType(r,c+1)) {
			m_clr_r1=r;m_clr_c1=c;
			m_clr_r2=r;m_clr_c2=c+1;
			ret=true;
		}
		return ret;
	}

	/**
	 * Full match scan: run-length walks each row left to right, then each column top to bottom,
	 * and hands every finished run to setJewelEffect_Col or setJewelEffect_Row, which act only on
	 * three or more. Special-A explosions follow. Cells failing jewelMapCHKClr_Attr_A break a run.
	 * Cells marked in the row pass still qualify in the column pass, so a cell in both a row run
	 * and a column run is counted twice.
	 */
	public void jewelMapClrCHKAll()
	{
		if(m_jewelCHKClrFlag==true)
			return;
		
		m_jewelCHKClrFlag=true;
		m_jewelClrFlag=false;
		for(int r=0;r<JEWEL_R;r++) {
			int Type=getJewelMapType(r,0);
			int RepeatCount=0;
			for(int c=0;c<JEWEL_C;){
				// Each ineligible cell flushes the run that ended before it (c is one past its
				// last cell) and restarts at the next cell; RepeatCount 0 makes the next eligible
				// cell count as 1.
				while(!jewelMapCHKClr_Attr_A(r,c))
				{
					setJewelEffect_Col(Type,RepeatCount,r,c);
					if(++c >= JEWEL_C)
						break;
					Type=getJewelMapType(r,c);
					RepeatCount=0;
				}
				if(c>=JEWEL_C)
					break;
				// Types A A A B in columns 0 to 3 give a count of 3 when c = 3 sees B, so columns
				// 0 to 2 are flushed with c = 3 and B starts a new run of 1.
				if(Type==getJewelMapType(r,c))
				{
					RepeatCount++;
					// A run reaching the last column is flushed with c = 8, one past the board,
					// since no later cell will end it.
					if(c==JEWEL_C-1){
						setJewelEffect_Col(Type,RepeatCount,r,c+1);
						break;
					}
				}
				else
				{
					setJewelEffect_Col(Type,RepeatCount,r,c);
					Type=getJewelMapType(r,c);
					RepeatCount=1;
				}
				c++;
			}
		}
		
		for(int c=0;c<JEWEL_C;c++) {
			int Type=getJewelMapType(0,c);
			int RepeatCount=0;
			for(int r=0;r<JEWEL_R;){
				// Same walk down each column, flushing with r one past the run's last row.
				while(!jewelMapCHKClr_Attr_A(r,c))
				{
					setJewelEffect_Row(Type,RepeatCount,r,c);
					if(++r >= JEWEL_R)
						break;
					Type=getJewelMapType(r,c);
					RepeatCount=0;
				}
				if(r>=JEWEL_R)
					break;
				if(Type==getJewelMapType(r,c))
				{
					RepeatCount++;
					if(r==JEWEL_R-1){
						setJewelEffect_Row(Type,RepeatCount,r+1,c);
						break;
					}
				}
				else
				{
					setJewelEffect_Row(Type,RepeatCount,r,c);
					Type=getJewelMapType(r,c);
					RepeatCount=1;
				}
				r++;
			}
		}
		jewelMapCHKIsSpecial_A();
	}
	
	/**
	 * True when the cell can join a run: it is on the board and holds a placed jewel (JEWELPUT)
	 * whose type is neither 9 nor 12. It must not be mid-swap unless the swap has just ended, and
	 * if already marked for clearing, its Ctrl must not be 3. Negative coordinates pass the first
	 * test but fail in jewelMapIsFlag, and Idx is used only after both tests.
	 */
	public boolean jewelMapCHKClr_Attr_A(int r,int c) {
		int Idx = getJewelMapIdx(r, c);
		boolean ret=false;
		if(r < JEWEL_R && c < JEWEL_C) {
			if(jewelMapIsFlag(r, c, JEWELPUT)) {
				if(c_jewelEVT[Idx].m_type != 9) {
					if(c_jewelEVT[Idx].m_type != 12) {
						if(jewelMapIsFlag(r,c,JEWELTURN_A+JEWELTURN_B) && !m_isTurnEnd)
							return false;

						if(jewelMapIsFlag(r,c,JEWELEFFECT))
						{
							if(c_jewelEVT[Idx].EVT.Ctrl!=3)
								ret=true;
						}
						else
							ret=true;
					}
				}
			}
		}
		return ret;
	}

	/**
	 * Same test as jewelMapCHKClr_Attr_A except that type 9 is allowed; used by explosions and
	 * color clears, which can take cells that runs cannot.
	 */
	public boolean jewelMapCHKClr_Attr_B(int r,int c) {
		boolean ret=false;
		int Idx = getJewelMapIdx(r, c);
		if(r < JEWEL_R && c < JEWEL_C) {
			if(jewelMapIsFlag(r, c, JEWELPUT)) {
				if(c_jewelEVT[Idx].m_type != 12) {
					if(jewelMapIsFlag(r,c,JEWELTURN_A+JEWELTURN_B) && !m_isTurnEnd)
						return false;

					if(jewelMapIsFlag(r,c,JEWELEFFECT))
					{
						if(c_jewelEVT[Idx].EVT.Ctrl!=3)
							ret=true;
					}
					else
						ret=true;
				}
			}
		}
		return ret;
	}
	
	/**
	 * Handles one row run ending just before column c; fewer than three cells, or type 9, does
	 * nothing. Otherwise cells c-RepeatCount to c-1 are marked JEWELEFFECT and the chain counter
	 * rises. A 4-run creates a SPECIAL_A jewel, a 5-run a SPECIAL_B of type 12, and a message
	 * reports the count. Sets m_isJewelTurn_A and m_jewelClrFlag.
	 */
	private void setJewelEffect_Col(int Type,int RepeatCount,int r,int c) {
		if(RepeatCount>=3 && Type!=9) {
			m_isJewelTurn_A=true;
			C_Media.SetMediaCrl(1);
			int Idx;
			int loop=RepeatCount;
			C_GameData.g_CLRCount++;
			m_CountJewelCLRNum=0;
			// loop counts down from RepeatCount, so cells are visited left to right: a run of 3
			// with c = 5 visits columns 2, 3 and 4.
			while(loop!=0)
			{
				// A run containing a special-A jewel sets the count to 255 so no 3/4/5 message is
				// sent, and takes back the chain increment unless the counter is already 0.
				if(jewelMapIsFlag(r,c-loop,JEWELSPECIAL_A)){
					m_CountJewelCLRNum=255;
					if(C_GameData.g_CLRCount!=0)
						C_GameData.g_CLRCount--;
				}
				Idx =getJewelMapIdx(r,c-loop);
				c_jewelEVT[Idx].m_CLRNum++;
				// A cell whose m_CLRNum reaches 2 is not cleared but becomes a special: type 13 or
				// 14 picked by C_PUB.Random(2), or a SPECIAL_A jewel in mode 9. The shared cell of
				// a row run and a column run, counted from 0, reaches 2 this way. Mode 15 skips
				// this.
				if(c_jewelEVT[Idx].m_CLRNum>=2 && C_GameData.g_GameMode!=15)
				{
					C_Media.PlaySound(13);
					clrJewelMapFlag(r,c-loop,JEWELEFFECT+JEWELSPECIAL_A);
					if(C_GameData.g_GameMode!=9)
					{
						if(C_PUB.Random(2)==1)
							c_jewelEVT[Idx].SetJewelType(13);
						else
							c_jewelEVT[Idx].SetJewelType(14);
					}
					else
					{
						setJewelMapAttr(r,c-loop,JEWELSPECIAL_A);
						c_jewelEffect.CreateJewelEffect(Idx);
					}
				}
				else {
					// setJewelMapAttr counts the cell in m_CountJewelCLRNum only if it was not
					// already marked.
					setJewelMapAttr(r,c-loop,JEWELEFFECT);
				}
				loop--;
			}

			int jewelType1=getJewelMapType(r,m_turn_c1);
			
			// On a cascade (no swap in progress) the special goes to the first cell from the left
			// whose jewel has m_isFallFlag. After a swap it goes to the cell in column m_turn_c1
			// of this row, unless that cell already holds this special or is type 13 or 14.
			// Clearing JEWELEFFECT keeps the chosen jewel on the board.
			if(RepeatCount==4 && C_GameData.g_GameMode!=15)
			{
				if(!m_isTurnFlag) {
					loop = RepeatCount;
					while(loop!=0) {
						Idx =getJewelMapIdx(r,c-loop);
						if(c_jewelEVT[Idx].m_isFallFlag) {
							clrJewelMapFlag(r,c-loop,JEWELEFFECT);
							setJewelMapAttr(r,c-loop,JEWELSPECIAL_A);
							c_jewelEffect.CreateJewelEffect(Idx);
							C_Media.PlaySound(13);
							break;
						}
						loop--;
					}
				}
				else if(jewelMapIsFlag(r,m_turn_c1,JEWELSPECIAL_A)==false && jewelType1 != 13 && jewelType1 != 14)
				{
					clrJewelMapFlag(r,m_turn_c1,JEWELEFFECT);
					setJewelMapAttr(r,m_turn_c1,JEWELSPECIAL_A);
					Idx =getJewelMapIdx(r,m_turn_c1);
					c_jewelEffect.CreateJewelEffect(Idx);
					C_Media.PlaySound(13);
				}
			}

			// Five in a row: same placement rules, but the chosen jewel becomes SPECIAL_B with
			// type 12, which the match tests then exclude.
			if(RepeatCount==5 && C_GameData.g_GameMode!=15)
			{
				if(!m_isTurnFlag) {
					loop = RepeatCount;
					while(loop!=0) {
						Idx =getJewelMapIdx(r,c-loop);
						if(c_jewelEVT[Idx].m_isFallFlag) {
							clrJewelMapFlag(r,c-loop,JEWELEFFECT);
							setJewelMapAttr(r,c-loop,JEWELSPECIAL_B);
							setJewelMapType(r,c-loop,12);
							C_Media.PlaySound(14);

							break;
						}
						loop--;
					}
				}
				else if(jewelMapIsFlag(r,m_turn_c1,JEWELSPECIAL_B)==false && jewelType1 != 13 && jewelType1 != 14)
				{
					clrJewelMapFlag(r,m_turn_c1,JEWELEFFECT);
					setJewelMapAttr(r,m_turn_c1,JEWELSPECIAL_B);
					setJewelMapType(r,m_turn_c1,12);
					C_Media.PlaySound(14);
				}
			}

			// Only counts of exactly 3, 4 or 5 send a message, each with its own first argument
			// and a column inside the run. A run partly marked already reports the smaller count,
			// and 255 or more reports nothing. With count 3 and g_CLRCount 1 the packed value is 3
			// + 65536 = 65539.
			switch(m_CountJewelCLRNum) {
				case 3: c_lib.getMessageMgr().SendMessage(1, 32, 
						Type, m_CountJewelCLRNum + (C_GameData.g_CLRCount<<16), c-2, r); break;
				case 4: c_lib.getMessageMgr().SendMessage(2, 32, 
						Type, m_CountJewelCLRNum + (C_GameData.g_CLRCount<<16), c-3, r); break;
				case 5: c_lib.getMessageMgr().SendMessage(3, 32, 
						Type, m_CountJewelCLRNum + (C_GameData.g_CLRCount<<16), c-4, r); break;
			}
			m_jewelClrFlag=true;
		}
	}
	
	/**
	 * Column counterpart of setJewelEffect_Col: the run occupies rows r-RepeatCount to r-1 in
	 * column c, specials after a swap go to row m_turn_r1, and messages name rows r-2, r-3 or r-4.
	 */
	private void setJewelEffect_Row(int Type,int RepeatCount,int r,int c) {
		if(RepeatCount>=3 && Type!=9)
		{
			m_isJewelTurn_A=true;
			C_Media.SetMediaCrl(1);
			int Idx;
			int loop=RepeatCount;
			C_GameData.g_CLRCount++;
			m_CountJewelCLRNum=0;
			while(loop!=0) {
				if(jewelMapIsFlag(r-loop,c,JEWELSPECIAL_A)){
					m_CountJewelCLRNum=255;
					if(C_GameData.g_CLRCount!=0)
						C_GameData.g_CLRCount--;
					
				}
				Idx =getJewelMapIdx(r-loop,c);
				c_jewelEVT[Idx].m_CLRNum++;
				if(c_jewelEVT[Idx].m_CLRNum>=2 && C_GameData.g_GameMode!=15)
				{
					C_Media.PlaySound(13);
					clrJewelMapFlag(r-loop,c,JEWELEFFECT+JEWELSPECIAL_A);
					if(C_GameData.g_GameMode!=9)
					{
						if(C_PUB.Random(2)==1)
							c_jewelEVT[Idx].SetJewelType(13);
						else
							c_jewelEVT[Idx].SetJewelType(14);
					}
					else
					{
						setJewelMapAttr(r-loop,c,JEWELSPECIAL_A);
						c_jewelEffect.CreateJewelEffect(Idx);
					}
				}
				else {
					setJewelMapAttr(r-loop,c,JEWELEFFECT);
				}
				loop--;
			}

			int jewelType1=getJewelMapType(m_turn_r1,c);
			
			if(RepeatCount==4 && C_GameData.g_GameMode!=15)
			{
				if(!m_isTurnFlag) {
					loop = RepeatCount;
					while(loop!=0) {
						Idx =getJewelMapIdx(r-loop,c);
						if(c_jewelEVT[Idx].m_isFallFlag) {
							clrJewelMapFlag(r-loop,c,JEWELEFFECT);
							setJewelMapAttr(r-loop,c,JEWELSPECIAL_A);
							c_jewelEffect.CreateJewelEffect(Idx);
							C_Media.PlaySound(13);
							break;
						}
						loop--;
					}
				}
				else if(jewelMapIsFlag(m_turn_r1,c,JEWELSPECIAL_A)==false && jewelType1 != 13 && jewelType1 != 14) {
					clrJewelMapFlag(m_turn_r1,c,JEWELEFFECT);
					setJewelMapAttr(m_turn_r1,c,JEWELSPECIAL_A);
					Idx =getJewelMapIdx(m_turn_r1,c);
					c_jewelEffect.CreateJewelEffect(Idx);
					C_Media.PlaySound(13);
				}
			}

			if(RepeatCount==5 && C_GameData.g_GameMode!=15)
			{
				if(!m_isTurnFlag) {
					loop = RepeatCount;
					while(loop!=0) {
						Idx =getJewelMapIdx(r-loop,c);
						if(c_jewelEVT[Idx].m_isFallFlag) {
							clrJewelMapFlag(r-loop,c,JEWELEFFECT);
							setJewelMapAttr(r-loop,c,JEWELSPECIAL_B);
							setJewelMapType(r-loop,c,12);
							C_Media.PlaySound(14);
							break;
						}
						loop--;
					}
				}
				else if(jewelMapIsFlag(m_turn_r1,c,JEWELSPECIAL_B)==false && jewelType1 != 13 && jewelType1 != 14) {
					clrJewelMapFlag(m_turn_r1,c,JEWELEFFECT);
					setJewelMapAttr(m_turn_r1,c,JEWELSPECIAL_B);
					setJewelMapType(m_turn_r1,c,12);
					C_Media.PlaySound(14);
				}
			}

			switch(m_CountJewelCLRNum) {
				case 3: c_lib.getMessageMgr().SendMessage(1, 32, 
						Type, m_CountJewelCLRNum + (C_GameData.g_CLRCount<<16), c, r-2); break;
				case 4: c_lib.getMessageMgr().SendMessage(2, 32, 
						Type, m_CountJewelCLRNum + (C_GameData.g_CLRCount<<16), c, r-3); break;
				case 5: c_lib.getMessageMgr().SendMessage(3, 32, 
						Type, m_CountJewelCLRNum + (C_GameData.g_CLRCount<<16), c, r-4); break;
			}
			m_jewelClrFlag=true;
		}
	}
	
	//爆炸
	public void setJewelSpecial_A(int row,int col)
	{
		// Explosion: after notifying the jewel object, marks every cell of the 3x3 block around
		// (row,col) that passes jewelMapCHKClr_Attr_B. Off-board neighbors fail that test, so edge
		// and corner jewels mark fewer cells. Each newly marked cell adds to m_CountJewelCLRNum.
		c_jewel.setJewelSpecial_APtr(row,col);
		if(jewelMapCHKClr_Attr_B(row-1,col-1))
			setJewelMapAttr(row-1,col-1,JEWELEFFECT);
		if(jewelMapCHKClr_Attr_B(row-1,col+0))
			setJewelMapAttr(row-1,col+0,JEWELEFFECT);
		if(jewelMapCHKClr_Attr_B(row-1,col+1))
			setJewelMapAttr(row-1,col+1,JEWELEFFECT);
		if(jewelMapCHKClr_Attr_B(row+0,col-1))
			setJewelMapAttr(row+0,col-1,JEWELEFFECT);
		if(jewelMapCHKClr_Attr_B(row+0,col+0))
			setJewelMapAttr(row+0,col+0,JEWELEFFECT);
		if(jewelMapCHKClr_Attr_B(row+0,col+1))
			setJewelMapAttr(row+0,col+1,JEWELEFFECT);
		if(jewelMapCHKClr_Attr_B(row+1,col-1))
			setJewelMapAttr(row+1,col-1,JEWELEFFECT);
		if(jewelMapCHKClr_Attr_B(row+1,col+0))
			setJewelMapAttr(row+1,col+0,JEWELEFFECT);
		if(jewelMapCHKClr_Attr_B(row+1,col+1))
			setJewelMapAttr(row+1,col+1,JEWELEFFECT);
	}
	
	//選兩個寶石Idx,需要的Flag,不要的Flag(全部)
	public boolean setJewelMapSelTurn(int Flag,int needFul,int needLess){
		// Starts a swap animation between the two selected cells. With Flag JEWELTURN_A the
		// selection box first picks the pair, and a failure returns false; with JEWELTURN_B the
		// stored pair is reused. Both cells must carry every needFul bit and not match needLess
		// (JEWELNULL there means not empty). Only orthogonal neighbors start moving.
		m_isTurnFlag=false;
		if((Flag & JEWELTURN_A )==JEWELTURN_A && !c_jewelSelBox.setTurnSelBoxIdx())
		{
			return m_isTurnFlag;
		}
		m_turn_r1=c_jewelSelBoxEVT[m_TurnSelBoxIdx1].m_row;
		m_turn_c1=c_jewelSelBoxEVT[m_TurnSelBoxIdx1].m_col;
		m_TurnJewelIdx1=getJewelMapIdx(m_turn_r1,m_turn_c1);
		m_turn_r2=c_jewelSelBoxEVT[m_TurnSelBoxIdx2].m_row;
		m_turn_c2=c_jewelSelBoxEVT[m_TurnSelBoxIdx2].m_col;
		m_TurnJewelIdx2=getJewelMapIdx(m_turn_r2,m_turn_c2);
		
		if(jewelMapEqualFlag(m_turn_r1,m_turn_c1,needFul) && jewelMapEqualFlag(m_turn_r2,m_turn_c2,needFul) && !jewelMapIsFlag(m_turn_r1,m_turn_c1,needLess) && !jewelMapIsFlag(m_turn_r2,m_turn_c2,needLess))
		{
			// Each jewel aims at the other's cell: swapping (3,2) with (2,2) gives jewel 1 the
			// target y 234 << 16 and jewel 2 the target y 270 << 16.
			m_Tar_x1 = getJewelMapPos_X(m_turn_c2) << 16;
			m_Tar_y1 = getJewelMapPos_Y(m_turn_r2) << 16;
			m_Tar_x2 = getJewelMapPos_X(m_turn_c1) << 16;
			m_Tar_y2 = getJewelMapPos_Y(m_turn_r1) << 16;
			// The speed codes follow the direction of travel: 1 moving up, 2 down, 4 left, 8
			// right.
			if(m_turn_c1==m_turn_c2 && m_turn_r1==m_turn_r2+1){
				setJewelMapAttr(m_turn_r1,m_turn_c1,Flag);
				c_jewel.setJewelTurnSpeed(m_TurnJewelIdx1,1);
				setJewelMapAttr(m_turn_r2,m_turn_c2,Flag);
				c_jewel.setJewelTurnSpeed(m_TurnJewelIdx2,2);
				m_isTurnFlag=true;
			}
			if(m_turn_c1==m_turn_c2 && m_turn_r1+1==m_turn_r2)	{
				setJewelMapAttr(m_turn_r1,m_turn_c1,Flag);
				c_jewel.setJewelTurnSpeed(m_TurnJewelIdx1,2);
				setJewelMapAttr(m_turn_r2,m_turn_c2,Flag);
				c_jewel.setJewelTurnSpeed(m_TurnJewelIdx2,1);
				m_isTurnFlag=true;
			}
			if(m_turn_c1==m_turn_c2+1 && m_turn_r1==m_turn_r2) {
				setJewelMapAttr(m_turn_r1,m_turn_c1,Flag);
				c_jewel.setJewelTurnSpeed(m_TurnJewelIdx1,4);
				setJewelMapAttr(m_turn_r2,m_turn_c2,Flag);
				c_jewel.setJewelTurnSpeed(m_TurnJewelIdx2,8);
				m_isTurnFlag=true;
			}
			if(m_turn_c1+1==m_turn_c2 && m_turn_r1==m_turn_r2) {
				setJewelMapAttr(m_turn_r1,m_turn_c1,Flag);
				c_jewel.setJewelTurnSpeed(m_TurnJewelIdx1,8);
				setJewelMapAttr(m_turn_r2,m_turn_c2,Flag);
				c_jewel.setJewelTurnSpeed(m_TurnJewelIdx2,4);
				m_isTurnFlag=true;
			}
		}
		return m_isTurnFlag;
	}
	
	/**
	 * Sets one flag on a cell, ignoring off-board cells and any Attr not listed, including
	 * combined flags. JEWELNULL wipes the whole cell, index included; JEWELMOVE and JEWELPUT
	 * replace each other, as do the two turn flags.
	 */
	public void setJewelMapAttr(int row,int col,int Attr)
	{
		if(!chkJewelValid_row_Col(row,col))
			return;

		switch(Attr){
			case JEWELNULL: JewelMapBuf[row][col] = JEWELNULL; break;
			case JEWELMOVE: JewelMapBuf[row][col] &= ~JEWELPUT; JewelMapBuf[row][col] |= JEWELMOVE; break;
			case JEWELPUT : JewelMapBuf[row][col] &= ~JEWELMOVE; JewelMapBuf[row][col] |= JEWELPUT; break;
			case JEWELSEL : JewelMapBuf[row][col] |= JEWELSEL; break;
			case JEWELTURN_A : JewelMapBuf[row][col] &= ~JEWELTURN_B; JewelMapBuf[row][col] |= JEWELTURN_A; break;
			case JEWELTURN_B : JewelMapBuf[row][col] &= ~JEWELTURN_A; JewelMapBuf[row][col] |= JEWELTURN_B; break;
			case JEWELSPECIAL_A : JewelMapBuf[row][col] |= JEWELSPECIAL_A; break;
			case JEWELSPECIAL_B : JewelMapBuf[row][col] |= JEWELSPECIAL_B; break;
			case JEWELQUESTION : JewelMapBuf[row][col] |= JEWELQUESTION; break;
			case JEWELEFFECT : 
				// Marking happens once per cell: it drops the turn and selection marks and bumps
				// m_CountJewelCLRNum. In mode 15, or in mode 16 for a type-9 jewel on the bottom
				// row, it also reports the jewel's type and index.
				if((JewelMapBuf[row][col] & JEWELEFFECT)!=JEWELEFFECT) {
					JewelMapBuf[row][col] &= ~(JEWELTURN_B + JEWELTURN_A + JEWELSEL);
					JewelMapBuf[row][col] |= JEWELEFFECT;
					m_CountJewelCLRNum++;
					if(C_GameData.g_GameMode==15) {
						int Type=getJewelMapType(row,col);
			    		int Idx=getJewelMapIdx(row,col);
			    		c_lib.getMessageMgr().SendMessage(0, 31, 
								Type, Idx , col, row);
					}
					
					if(C_GameData.g_GameMode==16 && getJewelMapType(row,col)==9 && row==JEWEL_R-1) {
						int Type=getJewelMapType(row,col);
			    		int Idx=getJewelMapIdx(row,col);
			    		c_lib.getMessageMgr().SendMessage(0, 31, 
								Type, Idx , col, row);
					}
				}
				break;
		}
	}

	/**
	 * Off-board cells always answer false; for a multi-bit Flag one set bit is enough, unlike
	 * jewelMapEqualFlag.
	 */
	public boolean jewelMapIsFlag(int row,int col,int Flag)
	{
		boolean ret=false;
		if(!chkJewelValid_row_Col(row,col))
			return ret;

		// JEWELNULL tests for a fully empty cell; any other value is true if any of its bits is set.
		switch(Flag) {
			case JEWELNULL: if(JewelMapBuf[row][col]==JEWELNULL) ret=true; break;
			default: if((JewelMapBuf[row][col] & Flag)!=0) ret=true; break;
		}
		return ret;
	}

	/**
	 * True only when every bit of Flag is set, so Flag 0 is always true. There is no bounds check,
	 * so an off-board cell throws ArrayIndexOutOfBoundsException.
	 */
	public boolean jewelMapEqualFlag(int row,int col,int Flag) {
		return (JewelMapBuf[row][col] & Flag)==Flag;
	}
	
	/**
	 * Replaces only the low byte, with no bounds check; Idx must be 0 to 255, or it would set flag
	 * bits.
	 */
	public void setJewelMapIdx(int row,int col,int Idx){
		JewelMapBuf[row][col] &= ~(JEWELIDX);
		JewelMapBuf[row][col] |= Idx;
	}

	/**
	 * Changes the type on the jewel object, not in the map; the cell must be on the board, since
	 * an off-board cell gives index -1.
	 */
	public void setJewelMapType(int row,int col,int Type){
		int Idx=getJewelMapIdx(row,col);
		c_jewelEVT[Idx].m_type=Type;
	}

	/**
	 * Clears every bit of Flag, so one call can drop several flags; there is no bounds check.
	 */
	public void clrJewelMapFlag(int row,int col,int Flag){
		JewelMapBuf[row][col] &= ~Flag;
	}
	
	/**
	 * Drops the selection mark from every cell, leaving other flags and indices as they are.
	 */
	public void clrJewelMapSelAll(){
		for(int c=0;c<JEWEL_C;c++)	{
			for(int r=0;r<JEWEL_R;r++) {
				JewelMapBuf[r][c] &= ~JEWELSEL;
			}
		}
	}
	
	//Jewel交換
	private void jewelMapChangeVal(int turn_r1, int turn_c1, int turn_r2, int turn_c2){
		// Swaps the packed values, so each jewel's index and flags move together, then writes the
		// new row and column into both jewel objects; both cells must be on the board.
		int Temp=JewelMapBuf[turn_r1][turn_c1];
		JewelMapBuf[turn_r1][turn_c1]=JewelMapBuf[turn_r2][turn_c2];
		JewelMapBuf[turn_r2][turn_c2]=Temp;
		
		int Idx=getJewelMapIdx(turn_r1,turn_c1);
		c_jewelEVT[Idx].m_row=turn_r1;
		c_jewelEVT[Idx].m_col=turn_c1;
		Idx=getJewelMapIdx(turn_r2,turn_c2);
		c_jewelEVT[Idx].m_row=turn_r2;
		c_jewelEVT[Idx].m_col=turn_c2;
	}
	
	public int getJewelMap(int row,int col) {
		return chkJewelValid_row_Col(row,col)?JewelMapBuf[row][col]:Error;
	}

	/**
	 * Type of the cell's jewel object, or Error (equal to TYPENULL) off the board. An empty
	 * on-board cell has index 0 and so reports the type of jewel 0.
	 */
	public int getJewelMapType(int row,int col) {
		if(!chkJewelValid_row_Col(row,col))
			return Error;

		int Idx=getJewelMapIdx(row,col);
		return c_jewelEVT[Idx].m_type;
	}
	
	public int getJewelMapIdx(int row, int col) {
		return chkJewelValid_row_Col(row,col)?JewelMapBuf[row][col] & JEWELIDX:Error;
	}

	/**
	 * Unshifted pixel x of a column (35 + 36 * col), or Error; setJewelMapSelTurn shifts it left
	 * 16 bits to form targets.
	 */
	public int getJewelMapPos_X(int col) {
		return chkJewelValid_row_Col(0,col)?JewelMapPos[0][col][0]:Error;
	}
	public int getJewelMapPos_Y(int row) {
		return chkJewelValid_row_Col(row,0)?JewelMapPos[row][0][1]:Error;
	}
	
	/**
	 * Maps a pixel y to the row whose center lies within 18 pixels, both ends inclusive. 200 gives
	 * row 1 (198 ± 18); 180, on the border of rows 0 and 1, gives row 0 because rows are tried in
	 * order. Values outside 144 to 432 give Error.
	 */
	public int getJewelMapPos_Row(int YVal)
	{
		int BorderWidth = JEWEL_H/2;
		for(int r=0;r<JEWEL_R;r++) {
			if(YVal >= JewelMapPos[r][0][1]-BorderWidth && YVal <= JewelMapPos[r][0][1]+BorderWidth)
				return r;
		}
		return Error;
	}
	
	/**
	 * Same mapping for pixel x against column centers 35 to 287, accepting 17 to 305.
	 */
	public int getJewelMapPos_Col(int XVal)
	{
		int BorderWidth = JEWEL_W/2;
		for(int c=0;c<JEWEL_C;c++) {
			if(XVal >= JewelMapPos[0][c][0]-BorderWidth && XVal <= JewelMapPos[0][c][0]+BorderWidth)
				return c;
		}
		return Error;
	}
	
	/**
	 * Ctrl value of the cell's jewel object, or Error off the board; the match tests treat Ctrl 3
	 * on a marked jewel as not matchable.
	 */
	public int getJewelCtrl(int row,int col)
	{
		if(!chkJewelValid_row_Col(row,col))
			return Error;

		int Idx=getJewelMapIdx(row,col);
		return c_jewelEVT[Idx].EVT.Ctrl;
	}
	
	/**
	 * Bounds-checked combination: the cell is on the board, has all needFul bits set, and does not
	 * match needLess.
	 */
	public boolean chkJewelMapFlag(int row,int col,int needFul,int needLess) {
		return chkJewelValid_row_Col(row,col) && jewelMapEqualFlag(row,col,needFul) && !jewelMapIsFlag(row,col,needLess);
	}
	
	/**
	 * Valid rows and columns run from 0 to 7.
	 */
	public boolean chkJewelValid_row_Col(int row,int col) {
        return row >= 0 && col >= 0 && row < JEWEL_R && col < JEWEL_C;
    }
}
