// Stand-in for the game engine's event object. Positions and speeds are 16.16 fixed point;
// Ctrl 3 means the jewel is clearing.
package oms.GameEngine;

public class C_EVT {
	public int XVal, YVal, XInc, YInc, Ctrl;
}
