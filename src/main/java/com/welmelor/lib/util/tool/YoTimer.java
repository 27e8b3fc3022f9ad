package com.welmelor.lib.util.tool;

import com.welmelor.lib.YoActivity;

import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.engine.handler.IUpdateHandler;

/**
 * 計時器
 */
public class YoTimer implements IUpdateHandler {
	// 引擎
	Engine mEngine = YoActivity.ENGINE;
	// 是否開始
	boolean mIsStarted = false;
	
	// 是否暫停
	public boolean mIsPaused = false;

	/** The total time of running. */
	private float mTotalTime;
	
	/** The interval in second between the trigger of two consecutive events. */
	public float mTimerSeconds;
	/** The time, in second, elapsed from the previous trigger. */
	private float mTimerSecondsElapsed;
	/** Reset the timer after onTimePassed() of Every time. */
	private boolean mAutoReset;
	/** Whether onTimePassed() has already been triggered when not auto-resetting. */
	private boolean mTimerCallbackTriggered;

	// Methods ========================================================

	public YoTimer(final float pTimerSeconds) {
		this(pTimerSeconds, true);
	}

	public YoTimer(final float pTimerSeconds, boolean pAutoReset) {
		mTimerSeconds = pTimerSeconds;
		mAutoReset = pAutoReset;
		
		init();
	}

	public void init() {
	}

	/**
	 * 啟動timer  
	 */
	public final void start() {
		if (!mIsStarted) {
			// Registers only once; calling start() on a running timer just clears the pause flag.
			// A stop whose removal is still queued leaves the handler registered, so it is
			// taken off first.
			mEngine.unregisterUpdateHandler(this);
			mEngine.registerUpdateHandler(this);
			mIsStarted = true;
		}else{
			mIsPaused = false;
		}
	}

	/**
	 * 停止計時動作, 同 stopNow()。
	 */
	public final void stop() {
		stopNow();
	}
	
	/**
	 * 停止計時動作, 會在 update thread 上移去。
	 * 在 stopNow() 呼叫時會跑 onStopEvent() 來做最後動作。
	 */
	public final void stopNow() {
		if (mIsStarted) {
			// onStopEvent() runs immediately on the caller's thread, before the handler is removed
			// on the update thread.
			onStopEvent();
			// Cleared at once, so a start() right after this registers again; the queued
			// removal then leaves the restarted timer alone.
			mIsStarted = false;
			
			YoActivity.getBaseActivity().runOnUpdateThread(new Runnable() {
				public void run() {
					if (!mIsStarted) {
						mEngine.unregisterUpdateHandler(YoTimer.this);
					}
				}
			});
		}
	}
	
	/**
	 * stop 的時候防需跑的動作。
	 */
	public void onStopEvent() {
	}

	// Methods for/inherited from IUpdateHandler
	// ===========================================================

	@Override
	public void onUpdate(final float pSecondsElapsed) {
		if (!mIsPaused) {
			this.mTotalTime += pSecondsElapsed;
			
			if (this.mAutoReset) {
				this.mTimerSecondsElapsed += pSecondsElapsed;
				// Fires once per full interval, so a 2.5 s frame with a 1 s interval fires twice
				// and keeps 0.5 s; an interval of 0 or less never leaves this loop.
				while (this.mTimerSecondsElapsed >= this.mTimerSeconds) {
					this.mTimerSecondsElapsed -= this.mTimerSeconds;
					this.onTimePassed();
				}
			} else {
				if (!this.mTimerCallbackTriggered) {
					this.mTimerSecondsElapsed += pSecondsElapsed;
					if (this.mTimerSecondsElapsed >= this.mTimerSeconds) {
						this.mTimerCallbackTriggered = true;
						this.onTimePassed();
					}
				}
			}
		}	
	}

	@Override
	public void reset() {
		this.mTimerCallbackTriggered = false;
		// Leaves mIsStarted and mIsPaused alone, so a paused timer stays paused.
		this.mTimerSecondsElapsed = 0;

		mTotalTime = 0;
	}

	/**
	 * 根據目前的 "設定秒數" 重新計時。
	 */
	public void restart() {
		reset();
		start();
	}

	/**
	 *  暫停 timer
	 */
	public void pause() {
		mIsPaused = true;
	}

	/**
	 *  恢復 timer運作
	 *  recover pause timer
	 */
	public final void resume() {
		mIsPaused = false;
	}
	
	/**
	 * 若已暫停, 恢復運作並立刻觸發 onTimePassed(), 然後重新計時。
	 */
	public final void resumeNow(){
		if (mIsPaused) {
			mIsPaused = false;
			// onTimePassed() runs before reset(), so the callback still sees the old elapsed
			// state.
			onTimePassed();
			reset();
		}
	}
	
	/**
	 * 計時時間到時所需要做的動作。
	 */
	public void onTimePassed() {
	}
}
