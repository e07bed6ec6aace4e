/*
 * Turns touches into selections of up to two cells and hands a selected pair to the map to start a
 * swap. One manager instance owns both box entries and the map. Each accepted touch marks its cell
 * JEWELSEL in the first free box and then asks setJewelMapSelTurn to act. A pair that starts
 * nothing is dropped whole.
 */
package com.ke.game.JewelsDeluxe_AD;

import oms.GameEngine.C_Lib;

/**
 * One selection box (an entry of c_jewelSelBoxEVT), or the manager of both (c_jewelSelBox).
 */
public class C_JewelSelBox {
	public int m_row, m_col;
	public boolean m_isUse;

	private C_Lib c_lib = null;
	private C_JewelSelBox[] c_jewelSelBoxEVT = null;
	private C_JewelMap c_jewelMap = null;

	public C_JewelSelBox(C_Lib clib) {
		c_lib = clib;
	}

	public void InitJewelSelBoxOBJ(C_JewelSelBox[] JewelSelBoxEVT, C_JewelMap JewelMap) {
		c_jewelSelBoxEVT = JewelSelBoxEVT;
		c_jewelMap = JewelMap;
	}

	// Box 0 is always taken first and both are freed together, so box 0 is the first selected.
	public boolean setTurnSelBoxIdx() {
		// Both boxes must be in use; with one selection there is no pair to swap.
		if (!c_jewelSelBoxEVT[0].m_isUse || !c_jewelSelBoxEVT[1].m_isUse)
			return false;
		c_jewelMap.m_TurnSelBoxIdx1 = 0;
		c_jewelMap.m_TurnSelBoxIdx2 = 1;
		return true;
	}

	public void clrJewelSelBox(int row, int col) {
		// Frees every box on that cell, or both boxes if both hold it.
		for (C_JewelSelBox box : c_jewelSelBoxEVT) {
			if (box.m_isUse && box.m_row == row && box.m_col == col)
				box.m_isUse = false;
		}
	}

	// A touch in screen pixels selects a settled cell; a second one swaps or drops the pair.
	public void JewelSelBoxTouch(int XVal, int YVal) {
		int row = c_jewelMap.getJewelMapPos_Row(YVal);
		int col = c_jewelMap.getJewelMapPos_Col(XVal);
		// chkJewelMapFlag is false off the board, so an Error row or column is ignored too.
		if (c_jewelMap.m_isTurnFlag || !c_jewelMap.chkJewelMapFlag(row, col, C_JewelMap.JEWELPUT, C_JewelMap.JEWELEFFECT))
			return;

		// When both boxes are taken, no box is filled, but the map is still asked below.
		for (C_JewelSelBox box : c_jewelSelBoxEVT) {
			if (!box.m_isUse) {
				box.m_isUse = true;
				box.m_row = row;
				box.m_col = col;
				c_jewelMap.setJewelMapAttr(row, col, C_JewelMap.JEWELSEL);
				break;
			}
		}
		// Freeing both boxes and every JEWELSEL mark makes the next touch a new first selection. A
		// far cell, or the same cell touched again, drops the pair this way.
		if (!c_jewelMap.setJewelMapSelTurn(C_JewelMap.JEWELTURN_A, C_JewelMap.JEWELPUT + C_JewelMap.JEWELSEL, C_JewelMap.JEWELEFFECT)
				&& setTurnSelBoxIdx()) {
			for (C_JewelSelBox box : c_jewelSelBoxEVT)
				box.m_isUse = false;
			c_jewelMap.clrJewelMapSelAll();
		}
	}
}
