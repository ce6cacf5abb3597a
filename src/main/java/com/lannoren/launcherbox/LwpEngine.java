package com.lannoren.launcherbox;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

//The engine the system runs for the live wallpaper: it loads the current package into the
//service's settings and draws it on the wallpaper surface at the fps setting while visible
public final class LwpEngine extends WallpaperService.Engine implements SensorEventListener
{
	private OSLWService service;
	private WallpaperEngine settings;
	private Runnable updater = new UpdateRunnable(this);
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Matrix matrix = new Matrix();
	private SensorManager sensorManager;
	private boolean visible = false;
	//the code of the last load: 0, or the error whose text is shown
	int code = 0;

	public LwpEngine(OSLWService s)
	{
		s.super();
		service = s;
		settings = s.settings;
	}

	@Override
	public void onCreate(SurfaceHolder holder)
	{
		super.onCreate(holder);
		setTouchEventsEnabled(true);
		sensorManager = (SensorManager)service.getSystemService(Context.SENSOR_SERVICE);
	}

	private void load()
	{
		code = settings.reload();
		AppUtils.log("LwpEngine.load(): " + settings.getErrorMessage(code));
		if (code == 0)
		{
			OSLWService.markReady();
			settings.setPlaying(visible);
		}
	}

	@Override
	public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
		super.onSurfaceChanged(holder, format, width, height);
		WallpaperEngine.screenWidth = width;
		WallpaperEngine.screenHeight = height;
		//loading replaces the elements without releasing them
		settings.close();
		load();
		drawFrame();
	}

	@Override
	public void onVisibilityChanged(boolean visible)
	{
		this.visible = visible;
		service.suspended = !visible;
		if (visible && !settings.isLoaded())
		{
			load();
		}
		else if (settings.isLoaded())
		{
			settings.setPlaying(visible);
		}
		if (visible)
		{
			sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
			drawFrame();
		}
		else
		{
			shutdown();
		}
	}

	@Override
	public void onOffsetsChanged(float xOffset, float yOffset, float xStep, float yStep, int xPixels, int yPixels)
	{
		WallpaperEngine.offsetRatioX = xOffset;
		WallpaperEngine.offsetRatioY = yOffset;
		//only a design larger than the screen scrolls
		if (WallpaperEngine.screenWidth < WallpaperEngine.lwpWidth)
		{
			WallpaperEngine.offsetX = (int)((WallpaperEngine.lwpWidth - WallpaperEngine.screenWidth) * xOffset * -1.0);
		}
		if (WallpaperEngine.screenHeight < WallpaperEngine.lwpHeight)
		{
			WallpaperEngine.offsetY = (int)((WallpaperEngine.lwpHeight - WallpaperEngine.screenHeight) * yOffset * -1.0);
		}
	}

	@Override
	public void onTouchEvent(MotionEvent event)
	{
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			settings.handleTouchDown((int)event.getX(), (int)event.getY());
		}
		else if (event.getAction() == MotionEvent.ACTION_UP)
		{
			settings.handleTouchUp((int)event.getX(), (int)event.getY());
		}
	}

	//a shake is an acceleration above twice the gravity
	public void onSensorChanged(SensorEvent event)
	{
		float[] v = event.values;
		if (v[0] * v[0] + v[1] * v[1] + v[2] * v[2] > 4 * SensorManager.GRAVITY_EARTH * SensorManager.GRAVITY_EARTH)
		{
			settings.onShake();
		}
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy)
	{
	}

	//one frame; the settings are loaded again when someone closed them (a new shortcut saved)
	void drawFrame()
	{
		service.handler.removeCallbacks(updater);
		if (code == 0 && !settings.isLoaded() && !settings.isBusy())
		{
			load();
		}
		SurfaceHolder holder = getSurfaceHolder();
		Canvas c = holder.lockCanvas();
		if (c != null)
		{
			draw(c);
			holder.unlockCanvasAndPost(c);
		}
		if (visible)
		{
			service.handler.postDelayed(updater, 1000 / WallpaperEngine.maxFps);
		}
	}

	//the wallpaper, or the text of the load error; a rotation mode other than 1 turns the
	//background a quarter in landscape
	void draw(Canvas c)
	{
		if (settings.isLoaded())
		{
			int angle = (WallpaperEngine.rotationMode != 1 && c.getWidth() > c.getHeight()) ? 90 : 0;
			c.drawColor(Color.BLACK);
			settings.drawWallpaper(c, -WallpaperEngine.offsetX, -WallpaperEngine.offsetY, angle, paint, matrix);
			settings.draw(c);
		}
		else if (code != 0)
		{
			c.drawColor(Color.BLACK);
			paint.setColor(Color.WHITE);
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setTextSize(c.getWidth() / 20f);
			c.drawText(settings.getErrorMessage(code), c.getWidth() / 2f, c.getHeight() / 2f, paint);
		}
	}

	@Override
	public void onDestroy()
	{
		shutdown();
		super.onDestroy();
	}

	void shutdown()
	{
		service.handler.removeCallbacks(updater);
		if (sensorManager != null)
		{
			sensorManager.unregisterListener(this);
		}
	}
}
