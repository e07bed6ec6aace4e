// Stand-in for the game engine's message manager: it records this frame's messages.
package oms.GameEngine;

import java.util.ArrayList;
import java.util.List;

public class C_MessageMgr {
	public final List<int[]> m_Messages = new ArrayList<>();

	public void SendMessage(int Msg, int Param1, int Param2) {
		m_Messages.add(new int[] { Msg, Param1, Param2 });
	}

	public void SendMessage(int Msg, int Param1, int Param2, int Param3, int Param4, int Param5) {
		m_Messages.add(new int[] { Msg, Param1, Param2, Param3, Param4, Param5 });
	}
}
