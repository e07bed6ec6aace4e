// Stand-in for the game engine's canvas: it records this frame's sprites; nothing is drawn.
package oms.GameEngine;

import java.util.ArrayList;
import java.util.List;

public class C_GameCanvas {
	public final List<int[]> m_Sprites = new ArrayList<>();

	public void WriteSprite(int ResID, int x, int y, int Layer) {
		m_Sprites.add(new int[] { ResID, x, y, Layer });
	}
}
