/*
 * Builds an AndEngine particle effect from a Param bundle and wraps it in an Entity placed at the
 * bundle's position. The constructor picks the emitter shape, creates the ParticleSystem with the
 * given rates, particle cap and texture, adds whichever initializers the Param holds, and chooses
 * how particles expire. With mEmitOnce and a lifetime set, setEmitOnce later stops spawning, then
 * detaches and resets the system and this entity on the update thread. The colour getters and
 * pause/resume forward to the system held in mParticleSystem.
 */
package com.welmelor.lib.util.particle;

import javax.microedition.khronos.opengles.GL10;

import com.welmelor.lib.YoActivity;
import com.welmelor.lib.util.tool.YoTimer;

import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.particle.ParticleSystem;
import org.anddev.andengine.entity.particle.emitter.BaseParticleEmitter;
import org.anddev.andengine.entity.particle.emitter.CircleOutlineParticleEmitter;
import org.anddev.andengine.entity.particle.emitter.CircleParticleEmitter;
import org.anddev.andengine.entity.particle.emitter.PointParticleEmitter;
import org.anddev.andengine.entity.particle.emitter.RectangleOutlineParticleEmitter;
import org.anddev.andengine.entity.particle.emitter.RectangleParticleEmitter;
import org.anddev.andengine.entity.particle.initializer.AccelerationInitializer;
import org.anddev.andengine.entity.particle.initializer.AlphaInitializer;
import org.anddev.andengine.entity.particle.initializer.ColorInitializer;
import org.anddev.andengine.entity.particle.initializer.RotationInitializer;
import org.anddev.andengine.entity.particle.initializer.ScaleInitializer;
import org.anddev.andengine.entity.particle.initializer.VelocityInitializer;
import org.anddev.andengine.entity.particle.modifier.AlphaModifier;
import org.anddev.andengine.entity.particle.modifier.ExpireModifier;
import org.anddev.andengine.entity.particle.modifier.OffCameraExpireModifier;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

public final class YoEmitter extends Entity
{
	public static enum EmitterType
	{
		POINT, CIRCLE, CIRCLE_OUTLINE, RECTANGLE, RECTANGLE_OUTLINE;
	}

	/**
	 * Settings read only by the YoEmitter constructor. A minimum lifetime of -1 selects off-camera
	 * expiry, and the default blend pair of GL_SRC_ALPHA with GL_ONE adds source colour onto the
	 * destination.
	 */
	public static final class Param
	{
		public EmitterType mType = EmitterType.POINT;
		public float mX = 0, mY = 0, mRadius = 0, mWidth = 0, mHeight = 0, mMinLifeTime = -1, mMaxLifeTime = -1;
		public boolean mEmitOnce = false;
		public int mSourceBlendFunction = GL10.GL_SRC_ALPHA, mDestinationBlendFunction = GL10.GL_ONE;
		TextureRegion mTexture;
		int mMinEmitRate, mMaxEmitRate, mMaxParticle;
		AccelerationInitializer mAccelerationInitializer = null;
		AlphaInitializer mAlphaInitializer = null;
		ColorInitializer mColorInitializer = null;
		RotationInitializer mRotationInitializer = null;
		VelocityInitializer mVelocityInitializer = null;
		ScaleInitializer mScaleInitializer = null;
		
		public Param(TextureRegion pTexture, int pMinEmitRate, int pMaxEmitRate, int pMaxParticle)
		{
			mTexture = pTexture;
			mMinEmitRate = pMinEmitRate;
			mMaxEmitRate = pMaxEmitRate;
			mMaxParticle = pMaxParticle;
		}

		/**
		 * Gives each particle a random starting angle across a full turn.
		 */
		public final void rotationInit()
		{
			mRotationInitializer = new RotationInitializer(0.0f, 360.0f);
		}

		/**
		 * Horizontal speed is drawn between pMinVelocityX and 0 and vertical speed between 0 and
		 * 200, so a negative argument sends particles left while they drift toward larger y.
		 */
		public final void velocityInit(float pMinVelocityX)
		{
			mVelocityInitializer = new VelocityInitializer(pMinVelocityX, 0, 0, 200);
		}

		/**
		 * Each particle starts at a random scale between 1 and pMaxScale.
		 */
		public final void scaleInit(float pMaxScale)
		{
			mScaleInitializer = new ScaleInitializer(1.0f, pMaxScale);
		}
	}

	/**
	 * Both refer to the same emitter; mParticleSystem becomes null once setEmitOnce has removed
	 * the effect.
	 */
	BaseParticleEmitter mEmitter;
	ParticleSystem mParticleSystem;
	/**
	 * Lifetime given to the expire modifier, or -1 when particles instead expire on leaving the
	 * camera.
	 */
	float mTTL = -1;

	public YoEmitter(final Param pParam)
	{
		// The emitters below are built at the origin, so the effect is positioned by this entity's
		// own coordinates.
		super(pParam.mX, pParam.mY);

		switch (pParam.mType)
		{
		case POINT:
			PointParticleEmitter emitter = new PointParticleEmitter(0.0f, 0.0f);
			mEmitter = emitter;
			mParticleSystem = new ParticleSystem(emitter, pParam.mMinEmitRate, pParam.mMaxEmitRate, pParam.mMaxParticle, pParam.mTexture);
			break;
		case CIRCLE:
			CircleParticleEmitter emitterCircle = new CircleParticleEmitter(0, 0, pParam.mRadius);
			mEmitter = emitterCircle;
			mParticleSystem = new ParticleSystem(emitterCircle, pParam.mMinEmitRate, pParam.mMaxEmitRate, pParam.mMaxParticle, pParam.mTexture);
			break;

		case CIRCLE_OUTLINE:
			CircleOutlineParticleEmitter emitterCircleOutline = new CircleOutlineParticleEmitter(0, 0, pParam.mRadius);
			mEmitter = emitterCircleOutline;
			mParticleSystem = new ParticleSystem(emitterCircleOutline, pParam.mMinEmitRate, pParam.mMaxEmitRate, pParam.mMaxParticle, pParam.mTexture);
			break;

		case RECTANGLE:
			RectangleParticleEmitter emitterRectangle = new RectangleParticleEmitter(0, 0, pParam.mWidth, pParam.mHeight);
			mEmitter = emitterRectangle;
			mParticleSystem = new ParticleSystem(emitterRectangle, pParam.mMinEmitRate, pParam.mMaxEmitRate, pParam.mMaxParticle, pParam.mTexture);
			break;

		case RECTANGLE_OUTLINE:
			RectangleOutlineParticleEmitter emitterRectangleOutline = new RectangleOutlineParticleEmitter(0, 0, pParam.mWidth, pParam.mHeight);
			mEmitter = emitterRectangleOutline;
			mParticleSystem = new ParticleSystem(emitterRectangleOutline, pParam.mMinEmitRate, pParam.mMaxEmitRate, pParam.mMaxParticle, pParam.mTexture);
			break;

		default:
			break;
		}

		mParticleSystem.setBlendFunction(pParam.mSourceBlendFunction, pParam.mDestinationBlendFunction);
		
		if (pParam.mAccelerationInitializer != null)
			mParticleSystem.addParticleInitializer(pParam.mAccelerationInitializer);
		if (pParam.mAlphaInitializer != null)
			mParticleSystem.addParticleInitializer(pParam.mAlphaInitializer);
		if (pParam.mRotationInitializer != null)
			mParticleSystem.addParticleInitializer(pParam.mRotationInitializer);
		if (pParam.mVelocityInitializer != null)
			mParticleSystem.addParticleInitializer(pParam.mVelocityInitializer);
		if (pParam.mColorInitializer != null)
			mParticleSystem.addParticleInitializer(pParam.mColorInitializer);
		if (pParam.mScaleInitializer != null)
				mParticleSystem.addParticleInitializer(pParam.mScaleInitializer);

		// A negative minimum lifetime means off-camera expiry. A minimum above the maximum, as
		// with the default maximum of -1, gives every particle the fixed minimum: min 1.5 with max
		// -1 yields ExpireModifier(1.5). Otherwise each life is random in the range, so min 1 and
		// max 2 gives 1 to 2 seconds.
		if (pParam.mMinLifeTime < 0)
			mParticleSystem.addParticleModifier(new OffCameraExpireModifier(YoActivity.CAMERA));
		else if (pParam.mMinLifeTime > pParam.mMaxLifeTime)
		{
			mParticleSystem.addParticleModifier(new ExpireModifier(pParam.mMinLifeTime));
			if (pParam.mEmitOnce)
				setEmitOnce(pParam.mMinLifeTime);
			mTTL = pParam.mMinLifeTime;
		}
		else
		{
			mParticleSystem.addParticleModifier(new ExpireModifier(pParam.mMinLifeTime, pParam.mMaxLifeTime));
			// Spawning lasts the longest possible life: with min 1 and max 2 it stops after 2 s,
			// and removal waits another 2 s, by which time every particle has expired.
			if (pParam.mEmitOnce)
				setEmitOnce(pParam.mMaxLifeTime);
			mTTL = pParam.mMaxLifeTime;
		}

		this.attachChild(mParticleSystem);
	}

	public final void addAlphaModifier(float pFromAlpha, float pToAlpha, float pFromTime, float pToTime)
	{
		mParticleSystem.addParticleModifier(new AlphaModifier(pFromAlpha, pToAlpha, pFromTime, pToTime));
	}

	/**
	 * Two chained timers of equal duration: the first stops spawning and starts the second, which
	 * posts the teardown through runOnUpdateThread so detaching happens on the engine's update
	 * thread.
	 */
	private void setEmitOnce(final float duration)
	{
		final boolean remove = true;
		new YoTimer(duration)
		{
			@Override
			public void onTimePassed()
			{
				if (mParticleSystem != null)
					mParticleSystem.setParticlesSpawnEnabled(false);

				if (remove)
				{
					new YoTimer(duration, false)
					{

						@Override
						public void onTimePassed()
						{
							YoActivity.getBaseActivity().runOnUpdateThread(new Runnable()
							{
								@Override
								public void run()
								{
									// The field is cleared before detaching, so any later null
									// check on mParticleSystem sees the effect as gone.
									ParticleSystem temp = mParticleSystem;
									mParticleSystem = null;
									if (temp != null)
									{
										temp.detachSelf();
										temp.reset();
									}
									
									YoEmitter.this.reset();
									YoEmitter.this.setVisible(false);
									YoEmitter.this.detachSelf();
								}
							});

							stop();
						}
					}.start();
				}

				stop();
			}
		}.start();
	}
	
	
	
	/**
	 * Colour queries report the particle system's colour rather than this entity's own.
	 */
	@Override
	public final float getAlpha()
	{
		return mParticleSystem.getAlpha();
	}

	@Override
	public final float getRed()
	{
		return mParticleSystem.getRed();
	}

	@Override
	public final float getGreen()
	{
		return mParticleSystem.getGreen();
	}

	@Override
	public final float getBlue()
	{
		return mParticleSystem.getBlue();
	}

	/**
	 * Stops new particles from spawning; resume turns spawning back on.
	 */
	public final void pause()
	{
		mParticleSystem.setParticlesSpawnEnabled(false);
	}

	public final void resume()
	{
		mParticleSystem.setParticlesSpawnEnabled(true);
	}
}
