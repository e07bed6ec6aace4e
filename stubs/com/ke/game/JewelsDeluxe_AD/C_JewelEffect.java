// Stand-in for the special-jewel effect drawing: it lists the jewels that carry the effect.
// Nothing is drawn.
package com.ke.game.JewelsDeluxe_AD;

import java.util.ArrayList;
import java.util.List;

import oms.GameEngine.C_Lib;

public class C_JewelEffect {
	public final List<Integer> m_JewelIdx = new ArrayList<>();

	public C_JewelEffect(C_Lib clib) {
	}

	public void CreateJewelEffect(int Idx) {
		m_JewelIdx.add(Idx);
	}
}
