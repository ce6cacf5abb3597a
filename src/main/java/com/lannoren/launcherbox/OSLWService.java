/*
 * Live wallpaper service that publishes itself through a static instance, so activities can reach
 * its WallpaperEngine via getInstance().getSettings(). onCreate builds the settings engine and
 * copies the display size and the "OSLW" preferences into WallpaperEngine's static fields. Each
 * preference read is wrapped in its own try block, so a bad value keeps the current one.
 * onCreateEngine creates a new LwpEngine and keeps the latest one. onDestroy records idle time if
 * the settings are loaded and active, closes them, stops analytics and kills the process.
 */
package com.lannoren.launcherbox;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Process;
import android.service.wallpaper.WallpaperService;
import android.view.Display;
import android.view.WindowManager;

/**
 * Live wallpaper service
 */
public class OSLWService extends WallpaperService
{
	/**
	 * Cleared in every onCreate and set only through markReady.
	 */
	static boolean ready = false;

	/**
	 * Assigned in onCreate and not cleared in onDestroy.
	 */
	private static OSLWService instance;

	/**
	 * Replaced by each onCreateEngine call, so only the most recent engine is shut down by
	 * releaseEngine.
	 */
	LwpEngine lwpEngine;

	WallpaperEngine settings;
	
	/** true while the wallpaper is suspended */
	boolean suspended;

	/**
	 * Bound to the looper of the thread that constructs the service.
	 */
	final Handler handler = new Handler();
	
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public static void markReady()
	{
		ready = true;
	}

	public static OSLWService getInstance()
	{
		return instance;
	}

	/**
	 * Idle time is recorded only when the settings are loaded and the wallpaper is not suspended;
	 * analytics stop even when settings is null.
	 */
	public final void shutdown()
	{
		if (settings != null)
		{
			if (settings.isLoaded() && !suspended)
				AppUtils.recordIdle(settings.getCurrentLwp(), settings.getIdleSeconds());
			settings.close();
		}
		Analytics.stopTracking();
	}

	/**
	 * Does nothing if no engine has been created yet.
	 */
	public final void releaseEngine()
	{
	    if(lwpEngine != null)
        lwpEngine.shutdown();
	}

	public final WallpaperEngine getSettings()
	{
		return settings;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		
		instance = this;

		WallpaperEngine.init(this);
		if (settings == null)
		{
			settings = new WallpaperEngine(this);

			// update parameters from user preference
			Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).
		      		                                     getDefaultDisplay();
			// The screen size is stored before the preferences, in the static fields every engine
			// shares.
			WallpaperEngine.screenWidth = display.getWidth();
			WallpaperEngine.screenHeight = display.getHeight();
			
			SharedPreferences prefs = getSharedPreferences("OSLW", MODE_PRIVATE);

			try 
			{
				// Numeric options are stored as strings; on a parse failure such as "abc", the
				// empty catch keeps the current value, which is also the default when the key is
				// missing.
				WallpaperEngine.maxFps = Integer.parseInt(prefs.getString("fps", String.valueOf(WallpaperEngine.maxFps)));
			} 
			catch (Exception e) 
			{
			}

			try 
			{
				WallpaperEngine.defaultFps = Integer.parseInt(prefs.getString("step", String.valueOf(WallpaperEngine.defaultFps)));
			} 
			catch (Exception e) 
			{
			}

			// click sound can be true or false
			try
			{
				// Bit 0x01 of soundFlags carries the touch sound and bit 0x04 the shake sound; the
				// masks 0xFE and 0xFB clear one bit each and also drop everything above the low
				// byte.
				if (prefs.getBoolean("sound_touch", true))
					WallpaperEngine.soundFlags |= 0x01;
				else
					WallpaperEngine.soundFlags &= 0xFE;
			} 
			catch (Exception e) 
			{
			}

			// shake sound can be true or false
			try 
			{
				// Shake sound defaults to off, while touch sound defaults to on.
				if (prefs.getBoolean("sound_shake", false))
					WallpaperEngine.soundFlags |= 0x04;
				else
					WallpaperEngine.soundFlags &= 0xFB;
			} 
			catch (Exception e) 
			{
			}

			try 
			{
				WallpaperEngine.rotationMode = Integer.parseInt(prefs.getString("landscape_mode", String.valueOf(WallpaperEngine.rotationMode)));
			} 
			catch (Exception e) 
			{
			}
			
			try 
			{
				// Booleans are stored as 1 or 0, and the current value is passed as the default;
				// for example scrollMode 1 becomes a default of true.
				WallpaperEngine.scrollMode = prefs.getBoolean("lock_background", WallpaperEngine.scrollMode == 1 ? true : false) ? 1 : 0;
			} 
			catch (Exception e) 
			{
			}

			try 
			{
				WallpaperEngine.useOwnImage = prefs.getBoolean("own_background", WallpaperEngine.useOwnImage == 1 ? true : false) ? 1 : 0;
			} 
			catch (Exception e) 
			{
			}

			try 
			{
				// The default here is an empty string rather than the current value, so a missing
				// key replaces any path set earlier.
				WallpaperEngine.ownImagePath = prefs.getString("own_background_img", "");
			} 
			catch (Exception e) 
			{
			}

			try 
			{
				WallpaperEngine.ownImageFit = Integer.parseInt(prefs.getString("own_background_fitmode", String.valueOf(WallpaperEngine.ownImageFit)));
			} 
			catch (Exception e) 
			{
			}

			try 
			{
				WallpaperEngine.shortcutMode = Integer.parseInt(prefs.getString("shortcut_mode", String.valueOf(WallpaperEngine.shortcutMode)));
			} 
			catch (Exception e) 
			{
			}

			try 
			{
				WallpaperEngine.photoSource = Integer.parseInt(prefs.getString("photo_source", String.valueOf(WallpaperEngine.photoSource)));
			} 
			catch (Exception e) 
			{
			}

			try 
			{
				WallpaperEngine.photoFolder = prefs.getString("photo_folder", WallpaperEngine.photoFolder);
			} 
			catch (Exception e) 
			{
			}
			
			try 
			{
				WallpaperEngine.photoWebSource = Integer.parseInt(prefs.getString("photo_websource", String.valueOf(WallpaperEngine.photoWebSource)));
			} 
			catch (Exception e) 
			{
			}

			try 
			{
				WallpaperEngine.photoWebKeyword = prefs.getString("photo_web_keyword", WallpaperEngine.photoWebKeyword);
			} 
			catch (Exception e) 
			{
			}
			
			try 
			{
				WallpaperEngine.photoWebUsername = prefs.getString("photo_web_username", WallpaperEngine.photoWebUsername);
			} 
			catch (Exception e) 
			{
			}

			try 
			{
				WallpaperEngine.photoTransition = prefs.getString("photo_transition", WallpaperEngine.photoTransition);
			} 
			catch (Exception e) 
			{
			}

			try 
			{
				WallpaperEngine.photoTransitionStep = Integer.parseInt(prefs.getString("photo_transition_step", String.valueOf(WallpaperEngine.photoTransitionStep)));
			} 
			catch (Exception e) 
			{
			}

			try 
			{
				WallpaperEngine.photoNextTimeout = Integer.parseInt(prefs.getString("photo_next_timeout", String.valueOf(WallpaperEngine.photoNextTimeout)));
			} 
			catch (Exception e) 
			{
			}

			try 
			{
				WallpaperEngine.photoEffect = prefs.getString("photo_effect", WallpaperEngine.photoEffect);
			} 
			catch (Exception e) 
			{
			}

			try 
			{
				WallpaperEngine.photoNextRandomOrder = prefs.getBoolean("photo_next_random_order", WallpaperEngine.photoNextRandomOrder == 1 ? true : false) ? 1 : 0;
			} 
			catch (Exception e) 
			{
			}

			try 
			{
				WallpaperEngine.photoNextRandom = prefs.getBoolean("photo_next_random", WallpaperEngine.photoNextRandom == 1 ? true : false) ? 1 : 0;
			} 
			catch (Exception e) 
			{
			}

			try 
			{
				WallpaperEngine.photoTouchErase = prefs.getBoolean("photo_touch_erase", WallpaperEngine.photoTouchErase == 1 ? true : false) ? 1 : 0;
			} 
			catch (Exception e) 
			{
			}
			
			try 
			{
				String template = prefs.getString("template", "");
				AppUtils.log("service template def: " + template);
				// The template property "default" is changed only when a non-empty name is stored.
				if (template.length() > 0)
					WallpaperEngine.template.setProperty("default", template);
			} 
			catch (Exception e) 
			{
			}
			
			try 
			{
				WallpaperEngine.useSolidColor = prefs.getBoolean("own_background_color", WallpaperEngine.useSolidColor == 1 ? true : false) ? 1 : 0;
			} 
			catch (Exception e) 
			{
			}

			try 
			{
				// The color is stored as the decimal string of its int value and parsed back.
				WallpaperEngine.solidColor = Integer.parseInt(prefs.getString("own_background_color_val", String.valueOf(WallpaperEngine.solidColor)));
			} 
			catch (Exception e) 
			{
			}

			// Read as an int rather than a string, and outside any try block.
			WallpaperEngine.photoBorder = prefs.getInt("photo_border", WallpaperEngine.photoBorder);
			
			try 
			{
				WallpaperEngine.photoFrame = prefs.getBoolean("photo_frame", WallpaperEngine.photoFrame == 1 ? true : false) ? 1 : 0;
			} 
			catch (Exception e) 
			{
			}
			
			try 
			{
				WallpaperEngine.photoFrameColor = Integer.parseInt(prefs.getString("photo_frame_color", String.valueOf(WallpaperEngine.photoFrameColor)));
			} 
			catch (Exception e) 
			{
			}

			try 
			{
				WallpaperEngine.photoWebWifi = prefs.getBoolean("photo_web_wifi", WallpaperEngine.photoWebWifi == 1 ? true : false) ? 1 : 0;
			} 
			catch (Exception e) 
			{
			}
			
			try 
			{
				WallpaperEngine.photoWebBatteryLevel = prefs.getBoolean("photo_web_battery_level", WallpaperEngine.photoWebBatteryLevel == 1 ? true : false) ? 1 : 0;
			} 
			catch (Exception e) 
			{
			}
			
			try 
			{
				WallpaperEngine.photoWebBatteryCharging = prefs.getBoolean("photo_web_battery_charging", WallpaperEngine.photoWebBatteryCharging == 1 ? true : false) ? 1 : 0;
			} 
			catch (Exception e) 
			{
			}
			
			
			AppUtils.log("photo_folder: " + WallpaperEngine.photoFolder);
			AppUtils.log("photo_transition: " + WallpaperEngine.photoTransition);
			AppUtils.log("photo_transition_step: " + WallpaperEngine.photoTransitionStep);
			AppUtils.log("photo_next_timeout: " + WallpaperEngine.photoNextTimeout);
			AppUtils.log("photo_next_random: " + WallpaperEngine.photoNextRandom);
			AppUtils.log("photo_touch_erase: " + WallpaperEngine.photoTouchErase);
		}

		// ready is reset on every create, whether or not the settings were loaded again.
		OSLWService.ready = false;
		
		// Started on every create and stopped in shutdown.
		Analytics.startTracking(this);

		AppUtils.log("OSLWService.onCreate(): created.");
	}

		/**
		 * Each call creates a new LwpEngine and keeps only the latest one in lwpEngine.
		 */
		@Override
		public Engine onCreateEngine()
		{
			AppUtils.log("OSLWService.onCreateEngine(): create lwp engine.");
	        
			lwpEngine = new LwpEngine(this);
			
			return lwpEngine;
		}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		// Runs after super.onDestroy, so settings are closed and idle time is recorded before the
		// process is ended.
		shutdown();

		// Killing the process also discards every static WallpaperEngine field, so the next start
		// reloads them from preferences.
		Process.killProcess(Process.myPid());

		AppUtils.log("OSLWService.onDestory(): destroyed and launcher process exit.");
	}
}
