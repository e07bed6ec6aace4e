// Stand-in for the device's sound and media: it keeps the last sound and media control code
// asked for. No sound is played.
package com.ke.game.JewelsDeluxe_AD;

public class C_Media {
	public static int m_Sound, m_MediaCrl;

	public static void PlaySound(int SoundID) {
		m_Sound = SoundID;
	}

	public static void SetMediaCrl(int Crl) {
		m_MediaCrl = Crl;
	}
}
