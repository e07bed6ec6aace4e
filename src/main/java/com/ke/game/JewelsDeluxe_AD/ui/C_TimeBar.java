/*
 * Drives a horizontal timer bar for a game screen, stepped once per frame through TimeBarMain.
 * Each step first lets a state machine move a target time (steady drain, queued rewards or
 * penalties, clamping at full and empty), then slides the displayed time toward that target. It
 * then updates the shared jewel-shake flag in C_GameData and draws the bar, flame, blink and
 * detonation sprites. Times are 16.16 fixed-point values whose integer part is the bar length in
 * pixels. Callers pick the drain speed, starting fill and state through the public setters;
 * emptying the bar switches to STATE_OVER and starts the detonation.
 */
package com.ke.game.JewelsDeluxe_AD.ui;

import com.ke.game.JewelsDeluxe_AD.C_GameData;
import com.ke.game.JewelsDeluxe_AD.R;

import oms.GameEngine.C_Lib;

public class C_TimeBar {

	private C_Lib c_lib = null;

	/**
	 * m_CurTime is only what gets drawn; game rules change m_TarTime, and m_CurTime follows it a
	 * few pixels per frame.
	 */
	private int m_CurTime;// 現在時間
	private int m_TarTime;// 目的時間
	/**
	 * Signed count of running frames still owed; each one moves the target by TIMEBAR_SPEED_PRISE
	 * and steps this count toward zero.
	 */
	private int m_RewardTime;// 加減時間
	private int m_BlazeDelay;// 滴管的火耀光時間
	private int m_BlinkDelay;// 失敗方法閃爍時間
	private static final int[] Blaze_A = { R.drawable.act_blazea00, R.drawable.act_blazea01, R.drawable.act_blazea02, R.drawable.act_blazea03,
			R.drawable.act_blazea04, R.drawable.act_blazea05, R.drawable.act_blazea00, R.drawable.act_blazea01, R.drawable.act_blazea02,
			R.drawable.act_blazea03, R.drawable.act_blazea04, R.drawable.act_blazea05 };
	private static final int[] Blaze_B = { R.drawable.act_blazeb00, R.drawable.act_blazeb01, R.drawable.act_blazeb02, R.drawable.act_blazeb03,
			R.drawable.act_blazeb04, R.drawable.act_blazeb05, R.drawable.act_blazeb00, R.drawable.act_blazeb01, R.drawable.act_blazeb02,
			R.drawable.act_blazeb03, R.drawable.act_blazeb04, R.drawable.act_blazeb05 };
	public static final int[] TimeBarDetonateTBL = { R.drawable.act_timebareff00, R.drawable.act_timebareff01, R.drawable.act_timebareff02, R.drawable.act_timebareff04,
			R.drawable.act_timebareff06, R.drawable.act_timebareff08, R.drawable.act_timebareff0a, R.drawable.act_timebareff0c, R.drawable.act_timebareff0e, R.drawable.act_timebareff0f, R.drawable.act_timebareff0f,
			R.drawable.act_timebareff0f, R.drawable.act_timebareff0f, R.drawable.act_timebareff0f, R.drawable.act_timebareff0f, R.drawable.act_timebareff0f };
	/**
	 * Set when the running bar empties; m_DetonateFRM indexes TimeBarDetonateTBL.
	 */
	private boolean m_isDetonate;
	private int m_DetonateFRM;

	// 設定
	public static final int MAXTIME = 13303808;
	/**
	 * MAXTIME above equals 203 << 16, so a full bar is 203 pixels long.
	 */
	public static final int MINTIME = 0;
	private static final int TIMEBAR_X = 160;
	private static final int TIMEBAR_Y = 128;
	/**
	 * Drain per frame at stage 0 is about 0.018 pixel; a reward frame moves 0.75 pixel and display
	 * catch-up is capped at 4 pixels per frame.
	 */
	private static final int TIMEBAR_SPEED = 0x0480;// 1152
	private static final int TIMEBAR_SPEED_PRISE = 0xC000;
	private static final int TIMEBAR_SPEED_Tar = 0x40000;
	// 設定
	private static final int TIMEBAR_TASK_SPEED_Adc = 0xA8;// 168
	private static final int TIMEBAR_QUES_SPEED_Adc = 0x5C;//92
	private static final int TIMEBAR_SPEC_SPEED_Adc = 0x9E;//158
	private static final int TIMEBAR_CLAS_SPEED_Adc = 0xFC;//252

	// 狀態設定
	public static final int STATE_INIT = 0x0001;// 1
	public static final int STATE_MOVE = 0x0002;// 2
	public static final int STATE_RUN = 0x0003;// 3
	public static final int STATE_PAUSH = 0x0004;// 4
	public static final int STATE_STOP = 0x0005;// 5
	public static final int STATE_PASS = 0x0006;// 6
	public static final int STATE_OVER = 0x0007;// 7

	// 剩餘光波初始化值
	public static final int TIME_INIT = 1;
	public static final int TIME_RESET = 2;
	public static final int TIME_MIN = 3;
	public static final int TIME_MAX = 4;

	private int m_TimeBarState;
	private int m_TimeSpeed;
	/**
	 * When false, the running target changes only through rewards and penalties.
	 */
	public boolean m_TimeBarMoveFlag = false;

	// 建構子
	public C_TimeBar(C_Lib clib) {

		c_lib = clib;

		m_TimeBarState = STATE_INIT;
		m_TimeBarMoveFlag = true;
		m_TimeSpeed = TIMEBAR_SPEED;

	}

	// 主程式
	public void TimeBarMain() {

		TimeBarMainCtrl();// 時間狀態控制
		TimeBarCurTOTar();
		setJewelShake();// 鬱金震動控制
		TimeBarMainShow();// 時間控制
	}

	private void setJewelShake() {
		if (m_CurTime == m_TarTime) {
			// Shake is updated only after the bar has caught up. It turns on below one fifth of
			// the full bar (about 40 pixels), only while running.
			if (m_CurTime < MAXTIME / 5.0 && m_TimeBarState == STATE_RUN) {
				C_GameData.g_isJewelShake = true;
			} else {
				C_GameData.g_isJewelShake = false;
			}
		}
	}

	// 設定時間板獎勵和處罰
	public void setTimeBar_RewAndPun(int Value) {
		// For example, Value 10 spreads over 10 running frames, adding 10 * 0xC000 = 7.5 pixels;
		// opposite signs cancel before being applied.
		m_RewardTime += Value;
	}

	// 閃爍設定狀態
	public void setTimeBarBlinkDelay() {
		// Requests one frame of the blink sprite, consumed by ShowTimeBarBlink.
		m_BlinkDelay = 1;
	}

	/**
	 * Mode 10 at stage 3 gives 1152 + 3 * 168 = 1656 per frame; any unlisted mode gets 0, so the
	 * bar never drains there.
	 */
	public void setTimebarSpeed(int StageNum) {
		switch (C_GameData.g_GameMode) {
		case 10:
			m_TimeSpeed = TIMEBAR_SPEED + StageNum * TIMEBAR_TASK_SPEED_Adc;
			break;
		case 15:
			m_TimeSpeed = TIMEBAR_SPEED + StageNum * TIMEBAR_QUES_SPEED_Adc;
			break;
		case 16:
			m_TimeSpeed = TIMEBAR_SPEED + StageNum * TIMEBAR_SPEC_SPEED_Adc;
			break;
		case 7:
			m_TimeSpeed = TIMEBAR_SPEED + StageNum * TIMEBAR_CLAS_SPEED_Adc;
			break;
		default:
			m_TimeSpeed = 0;
			break;
		}

	}

	// 設定左上角狀態現在時間
	public void setTimebarCurTime(int timeState) {
		switch (timeState) {
		// 初始化 和 (遊戲開始紀錄)設定時間條
		case TIME_INIT:
		case TIME_RESET:
			C_GameData.g_isJewelShake = false;
			// Shown empty but aimed at half, so the bar visibly fills from the left, reaching
			// 101.5 pixels after 26 frames of 4-pixel steps.
			m_TarTime = MAXTIME / 2;
			m_CurTime = MINTIME;
			m_RewardTime = 0;
			m_BlazeDelay = 0;
			m_isDetonate = false;
			m_DetonateFRM = 0;
			break;
		// 最小狀態
		case TIME_MIN:
			// Unlike the reset cases, this and TIME_MAX keep the flame and detonation state.
			m_TarTime = MINTIME;
			m_CurTime = MINTIME;
			m_RewardTime = 0;
			break;
		// 最大狀態
		case TIME_MAX:
			m_TarTime = MAXTIME;
			m_CurTime = MINTIME;
			m_RewardTime = 0;
			break;
		}
	}

	// 設定儲存狀態
	public void setTimebarState(int timeState) {
		m_TimeBarState = timeState;
	}

	// 時間控制
	private void TimeBarMainCtrl() {
		switch (m_TimeBarState) {
		
		case STATE_INIT:
			// Runs on every frame while the state stays STATE_INIT, holding the bar at its start
			// values until a caller sets another state.
			setTimebarCurTime(TIME_INIT);
			break;
		// 時間等待中
		case STATE_RUN:

			// Outside game state 10 the target is frozen, and TimeBarCurTOTar also stops.
			if (C_GameData.g_GameState == 10) {

				// 時間獎勵
				if (m_RewardTime > 0) {
					// At most one reward and one penalty unit are applied per frame.
					m_TarTime += TIMEBAR_SPEED_PRISE;
					m_RewardTime--;
				}

				// 時間處罰
				if (m_RewardTime < 0) {
					m_TarTime -= TIMEBAR_SPEED_PRISE;
					m_RewardTime++;
				}

				// 時間移動
				if (m_TimeBarMoveFlag)
					m_TarTime -= m_TimeSpeed;

				// 判斷狀態接近最大值
				if (m_TarTime >= MAXTIME) {
					m_TarTime = MAXTIME;
					// Sent on every frame the target stays at full.
					c_lib.getMessageMgr().SendMessage(0, 46, 0);
				}

				// 判斷狀態接近最小值
				if (m_TarTime <= MINTIME) {
					m_TarTime = MINTIME;
					C_GameData.g_isJewelShake = false;
					// Leaving STATE_RUN stops further drain, so the empty message goes out once.
					m_TimeBarState = STATE_OVER;
					m_isDetonate = true;
					c_lib.getMessageMgr().SendMessage(0, 45, 0);
				}

			}
			break;
		// 時間暫停中
		case STATE_PAUSH:
			// 設定震動狀態
			C_GameData.g_isJewelShake = false;
			break;
		case STATE_STOP:
			// Pinning the target at full makes the display fill up at the catch-up rate.
			m_TarTime = MAXTIME;
			break;
		default:
			break;

		}
	}

	// 追蹤目前狀態是否可趴戲的速度
	private void TimeBarCurTOTar() {
		if (C_GameData.g_GameState == 10) {
			if (m_CurTime != m_TarTime) {
				if (m_CurTime > m_TarTime) {
					// The last step snaps to the target instead of overshooting it.
					if (m_CurTime - TIMEBAR_SPEED_Tar > m_TarTime)
						m_CurTime -= TIMEBAR_SPEED_Tar;
					else
						m_CurTime = m_TarTime;
				} else {
					if (m_CurTime + TIMEBAR_SPEED_Tar < m_TarTime)
						m_CurTime += TIMEBAR_SPEED_Tar;
					else
						m_CurTime = m_TarTime;
				}
			}
		}

	}

	// 取得目前時間X
	public int getTimeBarCurX() {
		int CurTime = m_CurTime >> 16;
		// For example, a full bar gives 203 + 72 - 8 = 267.
		return CurTime + 0x48 - 0x0008;
	}

	// 取得目前時間Y
	public int getTimeBarCurY() {
		return TIMEBAR_Y;
	}

	// 畫面顯示
	private void TimeBarMainShow() {
		ShowTimeBar();
		ShowTimeBarBlaze();
		ShowTimeBarBlink();
		ShowTimeBarDetonate();
	}

	// 顯示時間板
	private void ShowTimeBar() {
		int CurTime = m_CurTime >> 16;
		// The plain bar is drawn on layer 4, then on layer 5 a copy shifted right by the current
		// length, then a fixed overlay.
		c_lib.getGameCanvas().WriteSprite(R.drawable.act_timebar02, TIMEBAR_X, TIMEBAR_Y, 4);
		c_lib.getGameCanvas().WriteSprite(R.drawable.act_timebar01, TIMEBAR_X + CurTime, TIMEBAR_Y, 5);
		c_lib.getGameCanvas().WriteSprite(R.drawable.act_timebar00, TIMEBAR_X, TIMEBAR_Y, 5);
	}

	// 顯示左上角滴管的液體和火耀光
	private void ShowTimeBarBlaze() {
		if (C_GameData.g_GameState == 10) {
			int CurTime = m_CurTime >> 16;
			// Advances one frame every 4 ticks and cycles through the 12 entries.
			int FRM = (c_lib.nVBLCount / 4) % 12;

			// Blaze_A shows for 30 draws after the bar last grew or while a reward is pending;
			// otherwise Blaze_B.
			if (m_CurTime < m_TarTime || m_RewardTime > 0)
				m_BlazeDelay = 30;

			if (m_BlazeDelay == 0)
				c_lib.getGameCanvas().WriteSprite(Blaze_B[FRM], CurTime + 0x40, TIMEBAR_Y, 5);
			else {
				m_BlazeDelay--;
				c_lib.getGameCanvas().WriteSprite(Blaze_A[FRM], CurTime + 0x40, TIMEBAR_Y, 5);
			}
		}

	}

	// 顯示左上角滴管閃爍狀態
	private void ShowTimeBarBlink() {
		if (m_BlinkDelay != 0) {
			m_BlinkDelay--;
			c_lib.getGameCanvas().WriteSprite(R.drawable.act_timebar04, TIMEBAR_X, TIMEBAR_Y, 4);
		}
	}

	// 顯示左上角滴管爆炸動畫
	private void ShowTimeBarDetonate() {
		if (m_isDetonate) {
			if (c_lib.nVBLCount % 4 == 0) {
				// The frame index stops at 14, so the animation holds there rather than looping.
				if (m_DetonateFRM < TimeBarDetonateTBL.length - 2) {
					m_DetonateFRM++;
				}
			}
			// From index 11 onward an extra final frame is drawn beneath the current one.
			if (m_DetonateFRM >= TimeBarDetonateTBL.length - 5) {
				c_lib.getGameCanvas().WriteSprite(R.drawable.act_timebareff0f, 0x1E, 0x76, 6);
			}
			c_lib.getGameCanvas().WriteSprite(TimeBarDetonateTBL[m_DetonateFRM], 0x1E, 0x76, 6);
		}

	}
}
