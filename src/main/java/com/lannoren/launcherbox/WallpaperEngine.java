/*
 * Loads a packaged live wallpaper (an archive holding an XML description plus images, sounds and
 * fonts) into an ordered list of Screenlet elements, fits it to the screen, and then draws,
 * animates and edits it. init must run first: it fills the static directory paths that loading,
 * reloading and saving rely on. load2 and reload check those directories, then call loadLwp, which
 * unpacks the archive, builds the resource stores, parses the XML into elements, applies saved
 * per-element settings, optionally swaps the background image, and starts the worker threads. The
 * static fields hold user preferences and screen geometry that these steps read. The selection
 * methods act on the element at index `selected` and only while edit mode (`enabled`) is on;
 * saveSettings and applySettings exchange element state through a properties file keyed by element
 * index.
 */
package com.lannoren.launcherbox;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public final class WallpaperEngine
{
	
	public static int maxFps = 10;
	
	public static int rotationMode =1;
	public static int soundFlags=0;
	public static int defaultFps = 10;
	public static int scrollMode=0;
	public static int useOwnImage=0;
	public static String ownImagePath ="";
	public static int ownImageFit = 1;
	/**
	 * Set by init to the app-private "ownskin" directory in standalone mode, otherwise to
	 * "ownskin" under external storage; every path built in init except privateLwpDir starts from
	 * it.
	 */
	private static String rootDir;
	static String tmpDir;
	public static String lwpDir;
	public static String modDir;
	static String userFile;
	public static String cacheDir;
	public static String privateLwpDir;
	public static String defaultFile;
	public static String listFile;
	public static String bidFile;
	public static String resHackFile;
	public static String ownBgImageFile;
	public static int shortcutMode = 1;
	public static Properties template = null;
	public static int useSolidColor = 0;
	/**
	 * Packs ARGB with alpha 0xff and zero red, green and blue, so the default is opaque black;
	 * loadLwp paints it into the background when useSolidColor is 1.
	 */
	public static int solidColor=(0xff << 24) +(0 << 16) +(0 << 8) +0;
	public static int photoSource =0;
	public static String photoFolder ="";
	public static int photoNextRandomOrder=1;
	public static int photoWebSource=0;
	public static String photoWebKeyword="";
	public static String photoWebUsername = "";
	public static String photoTransition = "1;2;4;8";
	public static int photoTransitionStep = 50;
	public static int photoNextTimeout = 1;
	public static String photoEffect = "";
	public static int photoNextRandom = 0;
	public static int photoTouchErase = 1;
	public static int photoBorder = 0;
	public static int photoFrame =1;
	public static int photoFrameColor = 0xff000000;
	public static int photoWebWifi = 0;
	public static int photoWebBatteryLevel = 0;
	public static int photoWebBatteryCharging = 0;
	/**
	 * Elements in XML document order. Index 0 is treated as the background: selectAt skips it,
	 * drawWallpaper draws it, and the own-image and solid-colour overrides replace its first
	 * frame. The index is also the key in the "sl.<idx>.*" settings, so the order must stay stable
	 * between saving and loading.
	 */
	Vector elements;
	private boolean loaded = false;
	/**
	 * Set while load2 or reload runs so that a second call returns 1007 at once; both clear it in
	 * their finally blocks.
	 */
	private boolean busy = false;
	/**
	 * Edit mode: when false, every selection getter returns a neutral default, every selection
	 * setter does nothing, and draw paints no frames.
	 */
	private boolean enabled = false;
	private boolean interactive = true;
	private boolean actorActive = false;
	private DrawableStore drawables;
	private TypefaceCache fonts;
	private SoundPlayer sounds;
	ScriptRunner scripts;
	/**
	 * Id of the wallpaper last loaded; it names the settings file under modDir, and a change of id
	 * resets the usage timer.
	 */
	private String currentLwp;
	/**
	 * elapsedRealtime baseline for getIdleSeconds, reset when a different wallpaper loads or
	 * resetIdleTimer is called.
	 */
	private long usageStart;
	/**
	 * Wallpaper design size after loadLwp has scaled it to the screen; AppUtils.parseSize resolves
	 * saved positions against it, and drawWallpaper stretches the background bitmap to it.
	 */
	public static int lwpWidth = 0;
	public static int lwpHeight = 0;
	/**
	 * Top-left offset of the design on the screen: the centring margin when the design fits,
	 * otherwise a non-positive scroll offset taken from offsetRatioX or offsetRatioY.
	 */
	public static int offsetX = 0;
	public static int offsetY = 0;
	public static int marginX;
	public static int marginY;
	public static int screenWidth;
	public static int screenHeight;
	/**
	 * Number of photo elements loaded successfully; startAnimation starts the photo thread only
	 * when it is above zero.
	 */
	private int photoCount;
	private static String xmlFileName;
	private Context context;
	boolean animating;
	/**
	 * Wall-clock time of the last accepted shake, so that onShake ignores shakes that come within
	 * 3000 ms of it.
	 */
	private long lastShake = 0L;
	/**
	 * Index into elements of the element being edited, or -1 for none.
	 */
	private int selected = -1;
	private Paint paint = new Paint();
	
	public static boolean silentLoad = false;
	public static boolean standalone = false;
	public static float scale = 1.0F;
	/**
	 * Scroll fraction applied when the design is larger than the screen. Example: lwpWidth 960,
	 * screenWidth 480 and ratio 0.5 give offsetX = -(480 * 0.5) = -240.
	 */
	public static float offsetRatioX =0;
	public static float offsetRatioY =0;
	/**
	 * Advanced by loadLwp through 0, 30, 50, 60, 70, 90 and 99 as its steps complete.
	 */
	public static int loadProgress =0;
	public static boolean loadAborted =false;
	public static boolean loadInProgress = false;
	
	
	/**
	 * Only stores the context and resets the flags; nothing can be loaded until the static init
	 * has set the directory fields.
	 */
	public WallpaperEngine(Context contextPar)
	{
		context = contextPar;
		
		loaded = false;
		busy = false;
		enabled = false;
		interactive = true;
		actorActive = false;
		selected = -1;
	}
	
	/**
	 * Reads the properties file modDir/currentLwp and copies each "sl.<idx>.<key>" value onto the
	 * element at that index. Every setter has its own try block, so a missing or malformed key
	 * skips only that one field: getProperty returns null, and the parse or equals call throws.
	 * The outer try makes an unreadable file a no-op. currentLwp must already be set, which
	 * loadLwp does just before calling this.
	 */
	private void applySettings()
	{
		//retrieve user settings
		String userSettingsFile = modDir+"/"+currentLwp;
		boolean hasUserSettingsFile = AppUtils.exists(userSettingsFile,false);
		if (hasUserSettingsFile==true)
		{
			
			
			try {
				Properties userSettings = AppUtils.loadProperties(userSettingsFile);
				if (elements != null)
				{
					// Matches the file to elements by position only, so a file saved for a
					// different element order applies values to the wrong elements.
					for (int idx =0; idx < elements.size(); idx++)
					{
						Screenlet screenlet = (Screenlet)elements.get(idx);
						
						try
						{
							screenlet.setAlpha(Integer.parseInt(
									userSettings.getProperty("sl."+idx+".alpha")));
						} catch (Exception e) {};
						
						try
						{
							screenlet.setFadeStep(Integer.parseInt(
									userSettings.getProperty("sl."+idx+".alphad")));
						} catch (Exception e) {};
						
						try 
						{
							screenlet.setScale(Float.parseFloat(
									userSettings.getProperty("sl."+idx+".scale")));
						} catch (Exception e) {};
						
						try 
						{
							
							// x and y go through AppUtils.parseSize with lwpWidth and lwpHeight,
							// so the percent strings saveSettings writes when the design equals
							// the screen, as well as plain pixel values, are both accepted here.
							screenlet.setAnchor(
									AppUtils.parseSize(userSettings.getProperty("sl."+idx+".x"),
											lwpWidth),
								AppUtils.parseSize(userSettings.getProperty("sl."+idx+".y"),lwpHeight));
						} catch (Exception e) { 	};
						
						try
						{
							screenlet.setPosition(
									AppUtils.parseSize(userSettings.getProperty("sl."+idx+".px"),lwpWidth),
									AppUtils.parseSize(userSettings.getProperty("sl."+idx+".py"), lwpHeight));
						} catch (Exception e) {
							
						} ;
						
						try 
						{
							screenlet.setVelocityX(
									Integer.parseInt( userSettings.getProperty("sl."+idx+".sx")));
						} catch (Exception e) {};
						
						try
						{
							screenlet.setVelocityY(
									Integer.parseInt(userSettings.getProperty("sl."+idx+".sy")));
						} catch (Exception e) {};
						
						try
						{
							screenlet.setRotationSpeed(
									Integer.parseInt(userSettings.getProperty("sl."+idx+".r")));
						} catch (Exception e) {};
						
						try
						{
							screenlet.setRotation(Integer.parseInt(
									userSettings.getProperty("sl."+idx+".a")));
						} catch (Exception e){}; 
						
						// A missing "d" key makes equals throw on null, which leaves the locked
						// state unchanged instead of unlocking the element.
						try
						{
							screenlet.setLocked(
									userSettings.getProperty("sl."+idx+".d").equals("1"));
						} catch (Exception e){}; 
						
						try
						{
							screenlet.setTintColor(Integer.parseInt (
									userSettings.getProperty("sl."+idx+".cf")));
						} catch (Exception e){}; 
						
						try
						{
							// Unlike the other keys this one has a "" default, so a missing key
							// clears the click component rather than skipping it.
							screenlet.setClickComponent(
									userSettings.getProperty("sl."+idx+".sc",""));
						} catch (Exception e){}; 
					}
				}
			} catch (Exception e){}; 
		}
		
	}
	
	public static int getTotalCount()
	{
		// Returns 0 when no template is loaded; with a template, Integer.parseInt throws if
		// "total" is absent or not a number.
		return (template==null?0:Integer.parseInt(template.getProperty("total")));
	}
	
	/**
	 * Decides standalone mode by whether the asset "template.ini" opens, builds every static path
	 * from the chosen root, creates the working directories in standalone mode, and loads the
	 * template once per process. Every exception is printed and swallowed, so fields set before a
	 * failure keep their values.
	 */
	public static void init(Context contextPar)
	{
		InputStream inputStream = null;
		FileOutputStream fileOutput = null;
		try
		{
			AssetManager am = contextPar.getAssets();
			try
			{
				// A successful open means standalone; the stream stays open so the template can be
				// read from it further down.
				inputStream = am.open("template.ini");
				standalone =true;
			}
			catch (Exception ex)
			{
				standalone = false;
			}
			
			AppUtils.log("OSLWEngine.initOSLW(): standalone="+standalone);
			
			if (standalone)
			  rootDir = contextPar.getDir("ownskin", Context.MODE_PRIVATE).getAbsolutePath();
			else
			  rootDir = Environment.getExternalStorageDirectory().getAbsoluteFile()+"/ownskin";
			tmpDir=rootDir+"/tmp";
			lwpDir=rootDir+"/lwp";
			modDir=rootDir+"/mod";
			cacheDir=rootDir+"/cac";
			// Always in app-private storage, whatever the mode; non-standalone loading unpacks
			// each archive into a subdirectory here.
			privateLwpDir = contextPar.getDir("ownskin", Context.MODE_PRIVATE).getAbsolutePath()+"/lwp";
			defaultFile=rootDir+"/oslw.default";
			listFile=rootDir+"/oslw.list";
			bidFile=rootDir+"/oslw.bid";
			userFile=rootDir+"/oslw.user";
			xmlFileName="oslw.xml";
			resHackFile=rootDir+"/reshack.ini";
			ownBgImageFile=rootDir+"/ownbgimg";

			// Only standalone mode creates the directories; otherwise load2 and reload return 1000
			// until lwpDir, tmpDir and modDir exist.
			if ( standalone == true) 
			{
				new File(tmpDir).mkdirs();
				new File(lwpDir).mkdirs();
				new File(modDir).mkdirs();
				new File(cacheDir).mkdirs();
			}
			
			
			// template is static, so later init calls skip this block and leave the default file
			// as it is.
			if (standalone&&(template==null))
			{
				 Properties p =  new Properties();
				 p.load(inputStream);
				 
			
					template =  p;
					AppUtils.log("OSLWEngine.initOSLW(): template loaded"); 
					// Writing the default file makes isDefaultMissing false and lets load2 and
					// reload pass their 1001 check.
					AppUtils.writeFile(defaultFile, "NOTDEFINE");
				
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			// Each close has its own try, so a null stream, which throws, does not stop the other
			// stream from closing.
			try {
				fileOutput.close();
			}
			catch (Exception ex)
			{}
			try {
				inputStream.close();
			}
			catch (Exception ex)
			{}
		}
		
		
		
	}
	
	public static Properties getTemplate() {
		return template;
	}
	
	/**
	 * Returns 0 on success, the unpack status when unpacking fails, or 1004 when parsing throws.
	 * It unpacks the archive, preloads sounds and fonts, parses the XML into elements, fits and
	 * positions the design, applies saved settings, overrides the background if asked, and starts
	 * animation unless edit mode is on. On any non-zero return the unpack directory is deleted,
	 * and loaded stays false because the callers clear it before calling.
	 */
	private int loadLwp(String lwpNamePar)
	{
		loadAborted=false;
		loadProgress=0;
		
		
				
		String lwpId = null;
		int status;
		AppUtils.log("OSLWEngine.loadLWP(): start loading lwp");
		// Unless silentLoad is set, posts a refresh runnable to the UI thread of the OSLWPubStore
		// instance, if there is one.
		if (silentLoad == false) {
			OSLWPubStore pubStore = OSLWPubStore.getInstance();
			if (pubStore!=null)
			pubStore.runOnUiThread(new AdapterRefreshRunnable(pubStore));
	}
		
		
		loadProgress=30;
		//step 1. get proper source
		String unpackDir = tmpDir;
		String lwpFile =lwpDir+"/"+lwpNamePar;
		//copy lwp from assets
				if (standalone) 
				{
		// In standalone mode the archive is an asset unpacked into tmpDir, and tmpDir/version
		// holds the marker written after the last successful unpack.
		String versionFile = tmpDir+"/version";
		String currentVersion = AppUtils.readFile(versionFile);
		if (template==null) 
		lwpId = null;
		else
				{
					// Two lookups: "default" gives a template key, and "<key>.id" under that key
					// gives the asset name to unpack.
					lwpId = template.getProperty("default");
							lwpId = template.getProperty(lwpId+".id");
						}					;
		
		AppUtils.log("OSLWEngine.loadLWP(): installed ver: "+currentVersion+", apk ver: 2.2.6, def: "+lwpId+", t: "+template.getProperty("total"));
					
		// Reuses tmpDir only if the version marker reads "2.2.6" and the requested name is the
		// template default. Otherwise tmpDir is wiped and the template default is unpacked,
		// whatever name was requested. Example: asking for "foo" while the default is "bar"
		// unpacks "bar", and on success "bar" becomes lwpId.
		if (("2.2.6".equals(currentVersion)) && lwpNamePar.equals(lwpId)) {
			lwpId = lwpNamePar;
			status = 0;
			
		}
		else {
			AppUtils.deleteDir(new File(unpackDir), false);
							AssetManager assetManager = context.getAssets();
							InputStream inputStream = null;

							try
							{
								// When the asset cannot be opened, the null stream goes on to
								// AppUtils.unzip, and its status decides what follows.
								inputStream = assetManager.open(lwpId);
							}
							catch (Exception ex)
							{}

							status = AppUtils.unzip(inputStream, unpackDir);
							AppUtils.log("OSLWEngine.loadLWP(): unpacking lwp to="+unpackDir+", status="+status);
							
							// A successful unpack records the version marker and makes the
							// unpacked id the stored default.
							if (status == 0)
							{
								AppUtils.writeFile(versionFile,"2.2.6");
								lwpFile =lwpDir+"/"+lwpId;
								AppUtils.writeFile(defaultFile,lwpId);
							}
							else
							{
								// After a failed unpack the id falls back to the requested name;
								// the non-zero status leads to the cleanup at the end of this
								// method.
								lwpId =lwpNamePar;
							}
						}
			
					}
				else
					{
			
			//step 1. get proper source
			String lwpFileName = new File(lwpFile).getName();

			// Outside standalone mode each archive gets its own directory under privateLwpDir,
			// named after the archive file, and a non-empty directory counts as already unpacked,
			// so the archive is not read again.
			unpackDir = privateLwpDir+"/"+lwpFileName;
			
			File file = new File(unpackDir);
			if (file.exists()==true &&
					file.list().length > 0)
			{
				lwpId = lwpNamePar;
				status = 0;
			}
			else
			{
				file.mkdirs();
				//now unpack to cache
				status = AppUtils.unzipFile(lwpFile, unpackDir);
				AppUtils.log("OSLWEngine.loadLWP(): unpacking lwp to="+unpackDir+", status="+status);
				lwpId = lwpNamePar;
			}
		}
		loadProgress=50;
		if (status == 0)
		{
			// Fresh stores bound to unpackDir are created on every successful load; elements
			// constructed while parsing reach them through this engine's getters.
			drawables = new DrawableStore(this.context,unpackDir);
			sounds = new SoundPlayer(this.context,unpackDir);
			fonts = new TypefaceCache(unpackDir);
			scripts = new ScriptRunner(this.context,this.photoFolder,false,photoSource);
			
			loadProgress = 60;
			// preload sounds and fonts
			File[] files = new File(unpackDir).listFiles();
			for (int idx =0; idx < files.length; idx++)
			{
				String fileNameLower = files[idx].getAbsolutePath().toLowerCase();
				if (fileNameLower.endsWith(".gif")||
						fileNameLower.endsWith(".png")||
						fileNameLower.endsWith(".jpg"))
				{
					
				} else if ((context.getString(R.string.supportinteractive).equals("1"))
						&&
						(fileNameLower.endsWith(".mp3")||
								fileNameLower.endsWith(".wav")||
								fileNameLower.endsWith(".ogg")||
								fileNameLower.endsWith(".mid")))
				{
					if (sounds.loadSound(files[idx].getName()) == null)
					{
						AppUtils.log("OSLWEngine.loadLWP(): unable to load sound: " + fileNameLower);
					}
				}
				else
				if(fileNameLower.endsWith(".ttf"))
				{
					if (fonts.load(files[idx].getName()) == null)
					{
						AppUtils.log("OSLWEngine.loadLWP(): unable to load font: "+fileNameLower);
					}
				}
			}	
				
			loadProgress=70;
			//step 2. load lwp - build OSL-tree
			FileReader fileReader = null;
			
			// Reset before parsing because the photo and actor branches below update them as
			// elements load.
			photoCount=0;
			actorActive = false;
			
			
			
			

				try
				{
					XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
					factory.setNamespaceAware(true);
					XmlPullParser xpp = factory.newPullParser();
					
					// Set the Reader for XML to be parsed
					fileReader = new FileReader(new File(unpackDir+"/"+xmlFileName));
					
					xpp.setInput(fileReader);
					
				
					// Handles only START_TAG events. Each loader gets the parser and
					// elements.size() as its index, and an element is added only when load returns
					// true, so that index always equals the element's final position.
					while(xpp.getEventType()!=XmlPullParser.END_DOCUMENT)
					{
						
					    if(xpp.getEventType()==XmlPullParser.START_TAG) 
					    {
					    	String element = xpp.getName();
					    	
					    	if ("screen".equalsIgnoreCase(element)) {
								// Each <screen> tag starts a new list and recomputes the design
								// size, so the elements kept are those that follow the last
								// <screen> tag.
								elements = new Vector();
								
								String sizeAttr =xpp.getAttributeValue(null, "w");
								// The design size is resolved by AppUtils.parseSize against the
								// screen size.
								lwpWidth = AppUtils.parseSize(sizeAttr, screenWidth);
								sizeAttr = xpp.getAttributeValue(null, "h");
								lwpHeight =  AppUtils.parseSize(sizeAttr, screenHeight);
								
								
								scale = 1.0F;

								// fit the lwp's design size to the screen
								if ((lwpWidth != screenWidth) || (lwpHeight != screenHeight)) 
								{
									int longSide = screenHeight;
									float factor = 1.0F;
									// Portrait example: screen 480x800 and design 480x400 give
									// factor=960/480=2 and heightFactor=800/400=2, so scale 2 and size
									// 960x800, and neither side is below 800.
									if (screenWidth < screenHeight) {
										 // In portrait the first factor allows a design up to
										 // twice the screen width, for horizontal scrolling,
										 // capped by the factor that fits the height.
										 factor= screenWidth * 2.0F / lwpWidth;
										 float heightFactor = screenHeight*1.0F / lwpHeight;
										 if (heightFactor < factor) {
											 factor = heightFactor;
										}
										 
										 scale = factor;
										 lwpWidth = ((int)(factor * lwpWidth));
										 lwpHeight = ((int)(factor * lwpHeight));
										 // Second pass: if the width, or failing that the height,
										 // is shorter than longSide, enlarge the design until that
										 // side reaches longSide.
										 if (lwpWidth < longSide)
										 {
											 factor = longSide * 1.0F / lwpWidth;
											 scale *= factor;
											 lwpWidth = ((int)(factor * lwpWidth));
											 lwpHeight = ((int)(factor * lwpHeight));
										}
										  else if (lwpHeight < longSide) 
										  {
											  factor = longSide * 1.0F / lwpHeight;
											  scale *= factor;
											  lwpWidth = ((int)(factor * lwpWidth));
											  lwpHeight = ((int)(factor * lwpHeight));
										  }
											
									}
									else
									{
										 // Landscape example: screen 800x480 and design 480x800
										 // give factor min(800/480, 480/800) = 0.6 and size
										 // 288x480. The width 288 is below 800, so factor 800/288
										 // = 2.78, giving size 800x1333 and scale 1.67.
										 longSide = screenWidth;
										 factor = screenWidth*1.0F / lwpWidth;
										 float heightFactor = screenHeight *1.0F/ lwpHeight;
										 if (heightFactor < factor) {
											factor = heightFactor;
										}
										 
										 scale = factor;
										 lwpWidth = ((int)(factor * lwpWidth));
										 lwpHeight = ((int)(factor * lwpHeight));
										 if (lwpWidth < longSide) 
										 {
											 factor= longSide * 1.0F / lwpWidth;
											 scale *= factor;
											 lwpWidth = ((int)(factor * lwpWidth));
											 lwpHeight = ((int)(factor * lwpHeight));
										}
										 else if (lwpHeight < longSide) 
										 {
											factor = longSide * 1.0F / lwpHeight;
											scale *= factor;
											lwpWidth = ((int)(factor * lwpWidth));
											lwpHeight = ((int)(factor * lwpHeight));
										}
										
										
									}
								}
								AppUtils.log("scale: "+scale+", width: "+lwpWidth+", height: "+lwpHeight);
							}
					    	
					    	else
								if ("background".equalsIgnoreCase(element)) 
								{
									BackgroundElement screenlet = new BackgroundElement(element);
									if (screenlet.load(this,xpp, elements.size()))
										elements.add(screenlet);
								}
					    	else
					    		if ("wallpaper".equalsIgnoreCase(element)) 
					    		{
					    			GenericElement screenlet = new GenericElement(element);
								if (screenlet.load(this,xpp, elements.size()))
									elements.add(screenlet);
					    		}
					    	else
					    		if ("animator".equalsIgnoreCase(element)) 
					    		{
					    			GenericElement screenlet = new GenericElement(element);
								if (screenlet.load(this,xpp, elements.size()))
									elements.add(screenlet);
					    		}
					    	else
					    		if ("text".equalsIgnoreCase(element)) 
					    		{
					    			GenericElement screenlet = new GenericElement(element);
								if (screenlet.load(this,xpp, elements.size()))
									elements.add(screenlet);
					    		}
					    	else	
					    		if ("analogueclock".equalsIgnoreCase(element)) 
								{
									ClockComponent screenlet = new ClockComponent(element);
									if (screenlet.load(this,xpp, elements.size()))
										elements.add(screenlet);
								}
								else
									if ("digitalclock".equalsIgnoreCase(element)) {
										DigitalClock screenlet = new DigitalClock(element);
										if (screenlet.load(this,xpp, elements.size()))
											elements.add(screenlet);
									}
									else
										if ("hourclock".equalsIgnoreCase(element)) {
											ClockScreenlet screenlet = new ClockScreenlet(element);
											if (screenlet.load(this,xpp, elements.size()))
												elements.add(screenlet);
										}
										else
											if ("calendar".equalsIgnoreCase(element)) {
												CalendarElement screenlet = new CalendarElement(element);
												if (screenlet.load(this,xpp, elements.size()))
													elements.add(screenlet);
												
											}
											else
												if ("batterylevel".equalsIgnoreCase(element)) {
													BatteryLevelComponent screenlet = new BatteryLevelComponent(element);
													if (screenlet.load(this,xpp, elements.size()))
														elements.add(screenlet);
													
												}
												else
													
													if ("battery".equalsIgnoreCase(element)) {
														BatteryLevelComponent screenlet = new BatteryLevelComponent(element);
														if (screenlet.load(this,xpp, elements.size()))
															elements.add(screenlet);
														
														}
													
													else
														if ("compass".equalsIgnoreCase(element)) {
															SensorDialScreenlet screenlet = new SensorDialScreenlet(element);
															if (screenlet.load(this,xpp, elements.size()))
																elements.add(screenlet);
							

														}
													
														else
													 if ("smsbox".equalsIgnoreCase(element)) {
															SmsBoxElement screenlet = new SmsBoxElement(element);
															if (screenlet.load(this,xpp, elements.size()))
																elements.add(screenlet);
														

														}
													 
															else		
													
														 if ("actor".equalsIgnoreCase(element)) {
																ActorElement screenlet = new ActorElement(element);
																if (screenlet.load(this,xpp, elements.size())) {
																	elements.add(screenlet);
																	// With several actors, the value comes from the last
																	// one that loaded.
																	actorActive = screenlet.isActive();
																
																}
																
															}
														 else
															 if ("photo".equalsIgnoreCase(element)) {
																	PhotoElement screenlet = new PhotoElement(element);
																	if (screenlet.load(this,xpp, elements.size())) {
																		elements.add(screenlet);
																		photoCount=photoCount+1;
																	}
								

								}
															
										else
										 if ("eventnotifier".equalsIgnoreCase(element)) {
												NotificationIndicator screenlet = new NotificationIndicator(element);
												if (screenlet.load(this,xpp, elements.size()))
													elements.add(screenlet);
												
											}			
										else
											 if ("controller".equalsIgnoreCase(element)) {
													ControllerElement screenlet = new ControllerElement(element);
													if (screenlet.load(this,xpp, elements.size()))
														elements.add(screenlet);
												
												}	
									
					    }
					    // Advances to the next event; the while condition ends the loop at
					    // END_DOCUMENT.
					    xpp.next();
					    
					    
					}
			
				}
				catch (Exception ex)
				{
					// Any exception from the parser or an element loader aborts the load: the
					// unpack directory is deleted and 1004 is returned, the code getErrorMessage
					// maps to the errlwpxml string.
					AppUtils.log("OSLWEngine.loadLWP() <"+lwpFile+"> exception: "+ex.toString());
					//clear cache/lwp directory
					AppUtils.deleteDir(new File(unpackDir),!standalone);
					return 1004;
				}
				finally
				{
					
					// fileReader is still null if opening the XML file failed; the catch absorbs
					// the exception that close then throws.
					try { fileReader.close(); } catch (Exception ex) { }
				}
			 
			// Called once every element has been parsed, after all of them have requested their
			// drawables.
			drawables.finishLoading();
			loadProgress=90;
			//step 5. and done.
			loaded=true;
			// The idle timer restarts only when a different wallpaper loads, so reloading the same
			// id keeps counting.
			if (lwpId.equals(currentLwp)==false)
			{
				this.usageStart=SystemClock.elapsedRealtime();
				AppUtils.log("OSLWEngine.loadLWP(): update usage");
			}
			currentLwp=lwpId;	
			loadProgress=99;
			
			// Must follow the assignment to currentLwp, which names the settings file, and must
			// follow parsing, since settings apply to elements by index.
			applySettings();
			

			// A design that fits is centred: screen 480 and design 400 give offsetX 40. A wider
			// design scrolls by offsetRatioX instead.
			if (screenWidth >=lwpWidth) {
			offsetX = ((screenWidth - lwpWidth) / 2);
			} else {
			offsetX = ((int)((lwpWidth - screenWidth) * offsetRatioX * -1.0));
		}
			if (screenHeight >=lwpHeight) {
			offsetY = ((screenHeight - lwpHeight) / 2);
			} else {
			offsetY = ((int)((lwpHeight - screenHeight) * offsetRatioY * -1.0));
			}
			
			if (elements !=null && elements.size()>0 )
			{
			// scrollMode 1 pins the background at 0,0; otherwise it gets -1,-1, the same value
			// saveSettings writes for px and py when the design equals the screen.
			if (scrollMode == 1)
				((Screenlet)elements.get(0)).setPosition(0,0);
			else
				((Screenlet)elements.get(0)).setPosition(-1,-1);
			// The user image replaces the background's first frame only when the option is on, a
			// path is set, and element 0 is of type "wallpaper".
			if ((useOwnImage == 1) &&
					("".equals(ownImagePath) == false) &&
					"wallpaper".equalsIgnoreCase(((Screenlet)elements.get(0)).getType()))
			{
				try
				{
					// load the user's image
				
					AnimationFrame frame = ((Screenlet)elements.get(0)).findItem(0);
					
					 Bitmap b = ((BitmapDrawable)frame.getDrawable()).getBitmap();
					 
					 
					
					 // The user image is loaded near the design size. fitRects returns eight ints,
					 // the source rectangle's left, top, right and bottom followed by the
					 // destination rectangle's, chosen by ownImageFit.
					 Bitmap myBitmap = AppUtils.loadBitmap(ownImagePath, lwpWidth, lwpHeight, false);
					 // A blank bitmap of the full design size in the old frame's config, into
					 // which the fitted user image is drawn.
					 Bitmap mutableBitmap = Bitmap.createBitmap(lwpWidth, lwpHeight, b.getConfig());
							Canvas c = new Canvas(mutableBitmap);
							
							AppUtils.log("user wp("+ownImagePath+"): "+myBitmap.getWidth()+"x"+myBitmap.getHeight());
							AppUtils.log("original wp: "+lwpWidth+"x"+lwpHeight);
							int[] coord = AppUtils.fitRects(ownImageFit,myBitmap.getWidth(),myBitmap.getHeight(), lwpWidth, lwpHeight);
							int srcL = coord[0];
							int srcT = coord[1];
							int srcR = coord[2];
							int srcB = coord[3];
							int dstL = coord[4];
							int dstT = coord[5];
							int dstR = coord[6];
							int dstB = coord[7];
							
							AppUtils.log("src="+srcL+","+srcT+","+srcR+","+srcB);
							AppUtils.log("dst="+dstL+","+dstT+","+dstR+","+dstB);
							
							Rect srcRect = new Rect(srcL,srcT,srcR,srcB);
							Rect dstRect = new Rect(dstL,dstT,dstR,dstB);
							
							c.drawBitmap(myBitmap,
									srcRect,
									dstRect, null);
							
						
							BitmapDrawable newBD = new BitmapDrawable(context.getResources(),mutableBitmap);
							frame.setDrawable(  newBD               );
							// Registered in the drawable store under a fixed key so that the store
							// holds the replacement.
							drawables.put("ext.own_background_img", newBD);
					 // Both the loaded source and the replaced frame bitmap are recycled once the
					 // new drawable is installed.
					 myBitmap.recycle();
					 b.recycle();
				} catch (OutOfMemoryError oom) { AppUtils.log("use own img out of mem exp: "+oom.toString()); } catch (Exception e) {  AppUtils.log("use own img exp: "+e.toString());  };
			}
			else
			if (useSolidColor==1)
			{
				try
				{
					AnimationFrame frame = ((Screenlet)elements.get(0)).findItem(0);
					
					 Bitmap b = ((BitmapDrawable)frame.getDrawable()).getBitmap();
					 
					 
					
					 // One pixel is enough because drawWallpaper scales the background bitmap to
					 // lwpWidth x lwpHeight; a 1x1 bitmap with a 960x800 design gets scale factors
					 // 960 and 800.
					 Bitmap mutableBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
							Canvas c = new Canvas(mutableBitmap);
							
							
							c.drawColor(solidColor);
							
						
							BitmapDrawable newBD = new BitmapDrawable(context.getResources(),mutableBitmap);
							frame.setDrawable(  newBD               );
							drawables.put("ext.own_background_img", newBD);
					 
					 b.recycle();
					 AppUtils.log("set solid background color: "+solidColor);
				} catch (OutOfMemoryError oom) { AppUtils.log("use own color out of mem exp: "+oom.toString()); } catch (Exception e) {  AppUtils.log("use own color exp: "+e.toString());  };
			}
			
			}
			
			// Every element receives onPause after loading; animation then starts only outside
			// edit mode.
			Iterator itr = elements.iterator();
			while (itr.hasNext() )
				((Screenlet)itr.next()).onPause();
			if (enabled == false) 			
				startAnimation();
			AppUtils.log("OSLWEngine.loadLWP(): load done!");
			return 0; //loading successful.
		}
		
		// Failure path: the unpack directory is deleted and the unpack status is returned
		// unchanged.
		AppUtils.deleteDir(new File(unpackDir),!standalone); //clear cache
		return status;
	}
	
	public static boolean isDefaultMissing() //return true if missing
	{
		return (!AppUtils.exists(defaultFile,false));
	}
	
	public static String readDefaultId()
	{
		// Returns the default file's contents as read, or null when AppUtils.readFile returns
		// null.
		String stringTemp = AppUtils.readFile(defaultFile);
		if (stringTemp == null)
			return null;
		else
		return stringTemp;	
	}
	
	/**
	 * Like the other selection getters, returns a neutral default (false here) when edit mode is
	 * off or nothing is selected.
	 */
	public final boolean isSelectedFixed() {
		if (enabled == false)
			return false;
		if ((selected < 0) || (elements == null))
			return false;
		return ((Screenlet)elements.get(selected)).hasFixedPosition();
	}
	
	public final int getSelectedVelocityX() {
		if (enabled == false)
			return 0;
		if ((selected < 0) || (elements == null))
			return 0;
		return ((Screenlet)elements.get(selected)).getVelocity().x;
	}
	
	public final int getSelectedVelocityY() {
		if (enabled == false)
			return 0;
		if ((selected < 0) || (elements == null))
			return 0;
		return ((Screenlet)elements.get(selected)).getVelocity().y;
	}
	
	public final int getSelectedRotationSpeed() {
		if (enabled == false)
			return 0;
		if ((selected < 0) || (elements == null))
			return 0;
		return ((Screenlet)elements.get(selected)).getRotationSpeed();
	}
	
	/**
	 * Writes one group of "sl.<idx>.*" properties per element to modDir/currentLwp, in the format
	 * applySettings reads. Returns false, and deletes the file, when writing fails.
	 */
	public final boolean saveSettings() {
		boolean savedStatus = true;
		String lockedFlag;
		//save user settings
		String userSettingsFile = modDir+"/"+currentLwp;
		Properties userSettings = new Properties();
		if (elements != null)
		{
			for (int idx = 0; idx < elements.size(); idx++)
			{
				Screenlet scrLet = (Screenlet)elements.get(idx);
				
				// Photo elements are resized by twice photoBorder in each direction before their
				// bounds are read.
				if ("photo".equals(scrLet.getType()))
					scrLet.resize(photoBorder*2,photoBorder*2);
				
				int alpha  = scrLet.getAlpha(); 
				int delta  = scrLet.getFadeStep();
				float rz  =  scrLet.getScale();  
				Rect bnds  =   scrLet.getBounds();
				Point anc  =  scrLet.getPosition();
				Point spd  =  scrLet.getVelocity();
				int angl  =  scrLet.getRotation();
				int rotSpd  =  scrLet.getRotationSpeed() ;
				int colFl  =  scrLet.getTintColor() ;  
				String scrCmp  =  scrLet.getClickComponent() ;      
				lockedFlag =scrLet.isLocked()?"1":"0" ;           
				
			
				
				
				userSettings.setProperty("sl."+idx+".alpha",String.valueOf(alpha));
				userSettings.setProperty("sl."+idx+".scale",String.valueOf(rz));
				// When the design equals the screen, the position is stored as a percentage and px
				// and py as -1. Example: left 120 with lwpWidth 480 is stored as "25.0%".
				// Otherwise raw pixels and the anchor point are stored.
				if ((lwpWidth==screenWidth) && (lwpHeight==screenHeight))
				{
					userSettings.setProperty("sl."+idx+".x",String.valueOf(bnds.left*100.0f / lwpWidth)+"%");
					userSettings.setProperty("sl."+idx+".y",String.valueOf(bnds.top*100.0f / lwpHeight)+"%");
					userSettings.setProperty("sl."+idx+".px",String.valueOf(-1));
					userSettings.setProperty("sl."+idx+".py",String.valueOf(-1));	
				} else 
					{			
						userSettings.setProperty("sl."+idx+".x",String.valueOf(bnds.left));
						userSettings.setProperty("sl."+idx+".y",String.valueOf(bnds.top));
						userSettings.setProperty("sl."+idx+".px",String.valueOf(anc.x));
						userSettings.setProperty("sl."+idx+".py",String.valueOf(anc.y));	
						
					}
				userSettings.setProperty("sl."+idx+".sx",String.valueOf(spd.x));
				userSettings.setProperty("sl."+idx+".sy",String.valueOf(spd.y));
				userSettings.setProperty("sl."+idx+".a",String.valueOf(angl)); 
				
				userSettings.setProperty("sl."+idx+".r",String.valueOf(rotSpd));
				
				userSettings.setProperty("sl."+idx+".alphad",String.valueOf(delta));
				
				userSettings.setProperty("sl."+idx+".d",lockedFlag);
				
				userSettings.setProperty("sl."+idx+".cf",String.valueOf(colFl));
				
				// Properties rejects null values, so a missing click component is stored as an
				// empty string.
				userSettings.setProperty("sl."+idx+".sc",scrCmp==null?"":scrCmp);
				
			}
		}
		
		try
		{
			FileOutputStream fos = new FileOutputStream(userSettingsFile);
			try
			{
				userSettings.store(fos, "");
			} finally
			{
				fos.close();
			}
		} catch (Exception e) {
		// Removes a partly written file so applySettings does not read truncated data.
		new File(userSettingsFile).delete();
		savedStatus = false;
		}
		
		return savedStatus;
	}
	
	public final String getCurrentLwp()
	{
		return currentLwp;
	}
	
	public final long getIdleSeconds()
	{
		// Whole seconds since usageStart, truncated: 125900 ms gives 125.
		return  (SystemClock.elapsedRealtime()-this.usageStart) / 1000l;
	}
	
	public final void resetIdleTimer()
	{
		this.usageStart=SystemClock.elapsedRealtime();
	}
	
	/**
	 * Does nothing until a wallpaper is loaded. A Thread can run only once, so when the previous
	 * thread has ended (state not NEW) a new Thread wraps the same runnable. The photo thread is
	 * started only when the wallpaper has photo elements.
	 */
	public final void startAnimation() {
		if (loaded != true){
		return;
		}
		animating=true;
		
		
			
			if (animationThread == null)
			animationThread = new Thread(animationRunnable);
			if (animationThread.isAlive() == false) {
			if (animationThread.getState() != Thread.State.NEW)
				animationThread = new Thread(animationRunnable);
				animationThread.start();
				
		}
		if (photoCount > 0)
		{
				if (photoThread == null)
				photoThread = new Thread(photoRunnable);
				if (photoThread.isAlive() == false) {
				if (photoThread.getState() != Thread.State.NEW)
					photoThread = new Thread(photoRunnable);
					photoThread.start();
					
			}
		}
		
		AppUtils.log("startAnimation: "+animating); 
		
		}
	
/**
 * Only clears the animating flag and logs; threads are not interrupted or joined here.
 */
public final void stopAnimation() {
		
		if (animating == true)
		{
		animating=false;
		
		AppUtils.log("stopAnimation called: "+animating);
		}
	}
	
	
	public final int getSoundCount()
	{
		return (sounds==null?0:sounds.getCount());
	}
	
	public final int getPhotoCount() 
	{
		return photoCount;
	}
	
	/**
	 * synchronized together with the busy flag. Returns 1007 when busy, 1000 when lwpDir, tmpDir
	 * or modDir is missing, 1001 when the default file is missing, and otherwise the result of
	 * loadLwp. loaded is cleared first, so a failed load leaves the engine unloaded.
	 */
	public final synchronized int load2(String lwpName)
	{
		if (this.busy == true)
			return 1007;
		try
		{
			this.busy = true;
			loadInProgress = true;
			this.loaded=false;
			
			
			
			
			if ((AppUtils.exists(lwpDir,true)==false)||
					(AppUtils.exists(tmpDir,true)==false)||
					(AppUtils.exists(modDir,true)==false))
			{
				return 1000;
			}
			else
			{
				if (AppUtils.exists(defaultFile,false))
				{
				}
				else
				{
					return 1001; //default lwp missing
				}
			}
			
			
			return loadLwp(lwpName);
		} finally
		{
			this.busy = false;
			loadInProgress = false;
		}
	}
	
	public final void setSelectedScale(float newScale) {
		if (enabled == false)
			return;
		if ((selected < 0) || (elements == null))
			return;
		((Screenlet)elements.get(selected)).setScale(newScale);
	}
	
	public final void setSelectedAlpha(int alpha) {
		if (enabled == false)
			return;
		if ((selected < 0) || (elements == null))
			return;
		((Screenlet)elements.get(selected)).setAlpha(alpha);
	}
	
	public final void moveSelected(int deltaX, int deltaY) {
		if (enabled == false)
			return;
		if ((selected < 0) || (elements == null))
			return;
		((Screenlet)elements.get(selected)).move(deltaX, deltaY);
	}
	
	/**
	 * Paints elements in list order, so later elements cover earlier ones. Each hit rectangle is
	 * clipped to the screen by Rect.intersect, and elements outside the screen are skipped.
	 */
	public final void draw(Canvas canvas) 
	{
		if (elements == null)
			return;
		
		for (int idx =0; idx<elements.size(); idx++)
		{
			Screenlet screenlet = (Screenlet)elements.get(idx);
			
			boolean isSelected = (selected==idx);
			
			Rect rect  =  screenlet.getHitRect();                          
			if (rect.intersect(0,0,screenWidth, screenHeight))
			{
				if ((screenlet.isLocked() == false ) && (screenlet.isHidden()==false))
					screenlet.draw(canvas, paint );
					// In edit mode frames are drawn even for locked or hidden elements, which is
					// how the FRAME_LOCKED branch is reached. Fixed beats pinned, which beats
					// locked, and the plain frame never goes on the background at index 0.
					if (enabled)
					{
						if (screenlet.hasFixedPosition())
					      AppUtils.drawFrame(context,canvas,paint,rect,AppUtils.FRAME_FIXED, isSelected);
						else 
							if (screenlet.isPinned())
							 AppUtils.drawFrame(context,canvas,paint,rect,AppUtils.FRAME_PINNED, isSelected);
							else
								if (((Screenlet)elements.get(idx)).isLocked())
								  AppUtils.drawFrame(context,canvas,paint,rect,AppUtils.FRAME_LOCKED, isSelected);
								else
									if (idx>0)
								 	AppUtils.drawFrame(context,canvas,paint,rect,-1, isSelected);
					}
			}//rect instersect
			
		}
	}
	
	/**
	 * Draws only the background's first frame: its bitmap is stretched to the design size, shifted
	 * by the scroll, and rotated by -angle about the canvas centre. In scrollMode 1 the scroll is
	 * taken relative to offsetX and offsetY.
	 */
	public final void drawWallpaper(Canvas canvas, int scrollX, int scrollY, int angle, Paint bitmapPaint, Matrix matrix)
	{
		if (loaded != true)
			return;
		if (elements == null)
			return;
		
		if (scrollMode==1)
		{
			scrollX = offsetX+scrollX;
			scrollY = offsetY+scrollY;
		}
		Bitmap b = ((BitmapDrawable)((Screenlet)elements.get(0)).getItem(0).getDrawable()).getBitmap(); 
			// save and restore keep the transform from leaking into later drawing on the same
			// canvas.
			canvas.save();
			matrix.reset();
			
			matrix.postScale((float) lwpWidth / b.getWidth(), (float) lwpHeight / b.getHeight());
			
			
			
			matrix.postTranslate(-scrollX, -scrollY);
			if (angle != 0) 
				matrix.postRotate(-angle, canvas.getWidth() / 2, canvas.getHeight() / 2);
				canvas.drawBitmap(b,  matrix, bitmapPaint);
			
			
			canvas.restore();
	}
	
	public final void setElementText(String text, int index) 
	{
		// Out-of-range indexes are ignored, and the text is stored as the element's click
		// component.
		if ((elements == null) || (index >= elements.size()) || (index < 0))
			return;
		((Screenlet)elements.get(index)).setClickComponent(text);
	}
	
	public final void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public final int selectAt(int x, int y) {
		if ((enabled == false) || (elements == null))
			return -1;
		// topmost element under the point, the background (index 0) excluded
		for (int k = elements.size() - 1; k > 0; --k) {
			Rect hitRect =  ((Screenlet)elements.get(k)).getHitRect();
			if (hitRect.contains(x, y)) {
				this.selected = k;
				break;
			}
		}
		return this.selected;
	}
	public final void setSelectedVelocityX(int velocityX) {
		if (enabled == false)
			return;
		// Elements with a fixed position keep their velocity; isSelectedFixed also returns false
		// outside edit mode, but that case has already returned.
		if ((selected < 0) || isSelectedFixed() || (elements == null))
			return;
		((Screenlet)this.elements.get(this.selected)).setVelocityX(velocityX);
	}
	public final void setSelectedClickComponent(String clickComponent) {
		if (enabled == false)
			return;
		if ((selected < 0) || (elements == null))
			return;
		((Screenlet)this.elements.get(this.selected)).setClickComponent(clickComponent);
	}
	
	
	public final void setInteractive(boolean interactive) {
		this.interactive = interactive;
	}
	
	/**
	 * Same checks and return codes as load2, but loads the id stored in the default file, and
	 * returns 1000 when that file cannot be read.
	 */
	public final synchronized int reload()
	{
		if (this.busy == true)
			return 1007;
		try
		{
			this.busy = true;
			loadInProgress = true;
			this.loaded=false;
			
			
			
			
			if ((AppUtils.exists(lwpDir,true)==false)||
					(AppUtils.exists(tmpDir,true)==false)||
					(AppUtils.exists(modDir,true)==false))
			{
				return 1000;
			}
	else
				
				if (AppUtils.exists(defaultFile,false))
				{
				}
				else
				{
					return 1001; //default lwp missing
				}
			
			
			String l2p = readDefaultId();
			if (l2p == null)
			{
				return 1000;
			}
			
			return loadLwp(l2p);
		} finally
		{
			this.busy = false;
			loadInProgress = false;
		}
	}
	
	public final void setSelectedVelocityY(int velocityY) {
		if (enabled == false)
			return;
		if ((selected < 0) || isSelectedFixed() || (elements == null))
			return;
		((Screenlet)elements.get(selected)).setVelocityY(velocityY);
	}
	
	public final void setPlaying(boolean playing) 
	{
		if (elements != null)
		{
			for (int idx =0; idx<elements.size(); idx++) 
			{
				Screenlet screenlet = (Screenlet)elements.get(idx);
				// Only unlocked, visible elements hear about the change; animation threads are
				// then started or flagged to stop.
				if ((screenlet.isLocked() == false ) && (screenlet.isHidden()==false))
				screenlet.onEnabledChanged(playing);
			}
		}
		if (playing)
			startAnimation();
		else
			stopAnimation();
		
	}
	
	/**
	 * Works only when the supportinteractive string is "1". Checks elements from topmost to bottom
	 * and stops at the first unlocked, visible one under the point whose onTouchDown returns true.
	 */
	public final boolean handleTouchDown(int x, int y) {
		if (context.getString(R.string.supportinteractive).equals("1")==false)
			return false;
		boolean result = false;
		if (elements != null) {
			for (int j = elements.size() - 1; j >= 0; --j) 
			{
				Screenlet screenlet = (Screenlet)this.elements.get(j);
				if ((screenlet.isLocked() == false ) && (screenlet.isHidden()==false) && screenlet.getHitRect().contains(x, y)
						&& screenlet.onTouchDown(x, y))
				{
					result = true;
					break;
				}
			}
		}
		return result;
	}
	
	/**
	 * Stops animation, releases and drops the drawable, sound and script stores, and sends onStop
	 * to every element. The element list itself is kept, but loaded is false, so drawWallpaper
	 * draws nothing until the next load.
	 */
	public final synchronized void close() {
		AppUtils.log("OSLEEngine.close(): closing engine");
		stopAnimation();
		loaded=false;
	
		if (drawables != null)
		{
			drawables.release();
			drawables=null;
		}
		if (sounds != null)
		{
			sounds.release();
			sounds=null;
		}
		if (scripts != null)
		{
			scripts.release();
			scripts=null;
		}
		if (this.elements != null)
		{
			for (int idx = 0; idx < elements.size(); idx++)
			{
				Screenlet screenlet = (Screenlet)elements.get(idx);
				screenlet.onStop();
			}
		}
	}
	
	public final void setSelectedTintColor(int tintColor) {
		if (enabled == false)
			return;
		if ((selected < 0) || (elements == null))
			return;
		((Screenlet)elements.get(selected)).setTintColor(tintColor);
	}
	
	
	public final void setSelectedFrozen(boolean frozen) {
		if (enabled == false)
			return;
		if ((selected < 0) || (elements == null))
			return;
		// Freezing stops motion and zeroes both velocities; unfreezing resumes motion but does not
		// restore the old velocities.
		if (frozen) {
			((Screenlet)elements.get(selected)).stopMotion();
			((Screenlet)elements.get(selected)).setVelocityX(0);
			((Screenlet)elements.get(selected)).setVelocityY(0);
		} else {
			((Screenlet)elements.get(selected)).resumeMotion();
		}
	}
	
	/**
	 * Same top-down search as handleTouchDown, but it delivers onTap.
	 */
	public final boolean handleTouchUp(int x, int y) {
		if (context.getString(R.string.supportinteractive).equals("1")==false)
			return false;
		boolean result = false;
		if (elements != null) {
			for (int j = elements.size() - 1; j >= 0; --j) 
			{
				Screenlet screenlet = (Screenlet)this.elements.get(j);
				if ((screenlet.isLocked() == false ) && (screenlet.isHidden()==false) && screenlet.getHitRect().contains(x, y)
						&& screenlet.onTap(x, y))
				{
					result = true;
					break;
				}
			}
		}
		return result;
	}
	
	
	
	public final void setSelectedRotation(int angle) {
		if (enabled == false)
			return;
		if ((selected < 0) || (elements == null))
			return;
		((Screenlet)elements.get(selected)).setRotation(angle);
	}
	
	public final void setSelectedLocked(boolean locked) {
		if (enabled == false)
			return;
		if ((selected < 0) || (elements == null))
			return;
		((Screenlet)elements.get(selected)).setLocked(locked);
	}
	
	public final boolean isLoaded() {
		return loaded;
	}
	
	public final void setSelectedFadeStep(int fadeStep) {
		if (enabled == false)
			return;
		if ((selected < 0) || (elements == null))
			return;
		((Screenlet)elements.get(selected)).setFadeStep(fadeStep);
	}
	
	public final boolean isBusy() {
		return busy;
	}
	
	public final void setSelectedRotationSpeed(int rotationSpeed) {
		if (enabled == false)
			return;
		if ((selected < 0) || (elements == null))
			return;
		((Screenlet)elements.get(selected)).setRotationSpeed(rotationSpeed);
	}
	
	public final DrawableStore getDrawableStore() {
		return drawables;
	}
	
	/**
	 * Maps the loader's return codes to string resources, and any unlisted code, 1007 included, to
	 * the generic message.
	 */
	public final String getErrorMessage(int errorCode) {
		String str = null;
		
		switch (errorCode) {
		case 0: {
			
				str = this.context.getString(R.string.errnone);
			break;
		}
		case 1000: {
				str = this.context.getString(R.string.errio);
			break;
		}
		case 1001: {
				str = this.context.getString(R.string.errnodefault);
			break;
		}
		case 1002: {
				str = this.context.getString(R.string.errlwpfile);
			break;
		}
		case 1003: {
				str = this.context.getString(R.string.errbmp);
			break;
		}
		case 1004: {
				str = this.context.getString(R.string.errlwpxml);
			break;
		}
		default: {
				str = this.context.getString(R.string.errgeneric);
			break;
		}
		}

		return str;
	}
	
	public final TypefaceCache getFontStore() {
		return fonts;
	}
	
	public final SoundPlayer getSoundStore() {
		return sounds;
	}
	
	public final ScriptRunner getScripts() {
		return scripts;
	}
	
	public final Context getContext() {
		return context;
	}
	
	public final boolean isEnabled() {
		return enabled;
	}
	
	public final int getSelectedIndex() {
		if (enabled == false)
			return -1;


		return selected;
	}
	
	public final void clearSelection() {
		if (enabled == false) {
			return;
		}
		selected = -1;
	}
	
	/**
	 * Ignored without interactive support or within 3000 ms of the last accepted shake. Each
	 * accepted shake runs the same shakeRunnable instance on a new low-priority thread.
	 */
	public final void onShake() {
		if (this.context.getString(R.string.supportinteractive).equals("1")==false)
			return;
		if (System.currentTimeMillis() - lastShake < 3000L)
			return;
		AppUtils.log("OSLWEngine.onShake(): shake detected");
		Thread t = new Thread(shakeRunnable);
		t.setPriority(Thread.MIN_PRIORITY);
		t.start();
		lastShake = System.currentTimeMillis();
	}
	
	/**
	 * Returns -1 when more than half the selected element lies past the left screen edge, 1 when
	 * more than half lies past the right edge, and 0 otherwise. Example: left -60 and right 40
	 * give half-width 50, and -60 < -50, so -1.
	 */
	public final int getSelectedSide() {
		if (enabled == false)
			return 0;
		if ((selected < 0) || (elements == null))
			return 0;
		Rect hitRect = ((Screenlet)elements.get(selected)).getHitRect();
		int halfWidth = (hitRect.right - hitRect.left) / 2;
		if (hitRect.left < 0 - halfWidth) {
			return -1;
		}
		if (hitRect.right > halfWidth + screenWidth) {
			return 1;
		}
		return 0;
	}
	
	/**
	 * Resumes motion on every element, the background included, and only in edit mode.
	 */
	public final void startAllElements() {
		if (enabled == false)
			return;
		if (elements == null)
			return;
		Iterator localIterator = elements.iterator();
		while (localIterator.hasNext()) {
			Screenlet localScreenlet = (Screenlet)localIterator.next();
			localScreenlet.resumeMotion();
		}
	}
	
	public final float getSelectedScale() {
		if (enabled == false)
			return 1.0f;
		if ((selected < 0) || (elements == null))
			return 1.0f;
		return ((Screenlet)elements.get(selected)).getScale();
	}
	
	public final String getSelectedClickComponent() {
		if (enabled == false)
			return "";
		if ((selected < 0) || (elements == null))
			return "";
		return ((Screenlet)elements.get(selected)).getClickComponent();
	}
	
	public final int getSelectedTintColor() {
		if (enabled == false)
			return 0;
		if ((selected < 0) || (elements == null))
			return 0;
		return ((Screenlet)elements.get(selected)).getTintColor();
	}
	
	public final int getSelectedAlpha() {
		// Returns 255, not 0, as the default when nothing is selected or edit mode is off.
		if (enabled == false)
			return 255;
		if ((selected < 0) || (elements == null))
			return 255;
		return ((Screenlet)elements.get(selected)).getAlpha();
	}
	
public final int getSelectedRotation() {
		if (enabled == false)
			return 0;
		if ((selected < 0) || (elements == null))
			return 0;
		return ((Screenlet)elements.get(selected)).getRotation();
	}

	public final int getSelectedFadeStep() {
		if (enabled == false)
			return 255;
		if ((selected < 0) || (elements == null))
			return 255;
		return ((Screenlet)elements.get(selected)).getFadeStep();
	}

	public final boolean isSelectedLocked() {
		if (enabled == false)
			return false;
		if ((selected < 0) || (elements == null))
			return false;
		return ((Screenlet)elements.get(selected)).isLocked();
	}

	/**
	 * Field initializers run before the constructor body, so each runnable is created once per
	 * engine and holds this engine; startAnimation and onShake wrap them in new threads as needed.
	 */
	private Runnable shakeRunnable = new ElementPreparerThread(this);

	/**
	 * Replaced by startAnimation whenever the previous photo thread has already run.
	 */
	Thread photoThread = null;

	private Runnable photoRunnable =new PhotoThread(this);

	Thread animationThread = null;

	private Runnable animationRunnable = new AnimationThread(this);
	
}
