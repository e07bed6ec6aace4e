// Stand-in for the game engine's library object, which this project does not include. It keeps
// the frame count and this frame's messages and sprites; nothing is drawn.
package oms.GameEngine;

public class C_Lib {
	public int nVBLCount;
	private final C_MessageMgr c_messageMgr = new C_MessageMgr();
	private final C_GameCanvas c_gameCanvas = new C_GameCanvas();

	public C_MessageMgr getMessageMgr() {
		return c_messageMgr;
	}

	public C_GameCanvas getGameCanvas() {
		return c_gameCanvas;
	}

	// Called at the beginning of each frame.
	public void BeginFrame() {
		nVBLCount++;
		c_messageMgr.m_Messages.clear();
		c_gameCanvas.m_Sprites.clear();
	}
}
