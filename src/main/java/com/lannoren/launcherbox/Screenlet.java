package com.lannoren.launcherbox;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;

//Screenlet is the base class for all components on the wallpaper
//(eg. dial of the clock)
//Screenlet is a rectangular area on the canvas which draws its attached
//AnimationFrame items relative to its own position.
public abstract class Screenlet {
	
	//the host wallpaper service
	protected WallpaperEngine host;
	
	//the name of this component, it depends on the section name in *.xml
	private String name;

	/**
	 * Only stored by the constructor; no shown code reads or changes it.
	 */
	private int phase = 0;
	private int phaseStep = 1;
	//position of this screenlet at the end of init
	private double lastX = 0;
    private double lastY = 0;
    //the time of the last tap in milliseconds
	private long lastTouchTime;
	
	/**
	 * Created lazily by addItem, so null means no items; every reader checks for null first.
	 */
	private Vector items;
	
	// the top left vertex of this screenlet
	protected int posX;
	protected int posY;
	
	protected int width;
	protected int height;
	
	private int initX;
	private int initY;
	
	protected int rotation;

	private int fadeStep;
	private int fadeDirection;
	private int alpha;
	private int maxAlpha;
	
	private float scale;

	private String soundFile;
	private int soundRepeat;
	private float soundVolume;
	
	//bouncing velocity
	private Point velocity;
	
	private boolean wrapAround;
	
	private int initHeight;

	private int initWidth;
	
	private int dirY;
	private int dirX;
	
	private int index;
	
	/**
	 * A coordinate of -1 means unset; only when both are >= 0 is it used instead of posX/posY plus
	 * the wallpaper offset.
	 */
	protected Point fixedPosition;
	
	private boolean clickable;
	
	private String clickComponent;
	
	//rotation parameter
	private int rotationSpeed;
	private int rotationAngle;
	private boolean locked;
	
	private Matrix matrix;
	
	//color to merge the bitmap
	private int tintColor;

	/**
	 * Cleared when a child fails to parse or the section never closes; later children are then
	 * skipped and init returns false.
	 */
	protected boolean visible;
	
	//constructor of any sub class
	public Screenlet(String name)
	{
		this.name = name;
		this.visible = true;
		this.maxAlpha = 255;
		this.fadeStep = 0;
		this.alpha = 255;
		this.fadeDirection = 1;
		this.scale = 1;
		this.fixedPosition = new Point(-1, -1);
		this.velocity = new Point(0,0);
		this.dirY = 1;
		this.dirX = 1;
		this.rotationSpeed = 0;
		this.rotationAngle = 0;
		this.rotation = 0;
		this.soundFile = null;
		this.tintColor = 0;
		this.matrix = new Matrix();
	}
	
	//init of this screenlet
	//parse the xml file and initiate this screenlet from it
	public final boolean load(WallpaperEngine host, XmlPullParser parser, int index)
	{
		String value;
		this.host = host;
		this.index = index;
		//init the anchor of this screenlet
		try {
			value = parser.getAttributeValue(null, "x");
			// x, y, w and h are required: any parse failure aborts init with false before children
			// are read.
			this.posX = this.initX = AppUtils.parseSize(value, WallpaperEngine.screenWidth);
		}catch(Exception e)
		{
			Log.e("OSLW2.2.6", "Screenlet.init() attribute x missing or format error.");
			return false;
		}
		try {
			value = parser.getAttributeValue(null, "y");
			this.posY = this.initY = AppUtils.parseSize(value, WallpaperEngine.screenHeight);
		}catch(Exception e)
		{
			Log.e("OSLW2.2.6", "Screenlet.init() attribute y missing or format error.");
			return false;
		}
		try {
			value = parser.getAttributeValue(null, "w");
			this.width = this.initWidth = AppUtils.parseSize(value, WallpaperEngine.screenWidth);
		}catch(Exception e)
		{
			Log.e("OSLW2.2.6", "Screenlet.init() attribute w missing or format error.");
			return false;
		}
		try {
			value = parser.getAttributeValue(null, "h");
			this.height = this.initHeight = AppUtils.parseSize(value, WallpaperEngine.screenHeight);
		}catch(Exception e)
		{
			Log.e("OSLW2.2.6", "Screenlet.init() attribute h missing or format error.");
			return false;
		}
		// Velocity, wrap, fixed position, click and rotation attributes are optional; a failure
		// keeps the constructor default.
		try {
			value = parser.getAttributeValue(null, "sx");
			velocity.x = AppUtils.parseSize(value, WallpaperEngine.screenWidth);
		} catch (Exception e) {}
		try {
			value = parser.getAttributeValue(null, "sy");
			velocity.y = AppUtils.parseSize(value, WallpaperEngine.screenHeight);
		} catch (Exception e) {}
		
		//wrap will reset the item means the item will create at the opposite
		//location and continue bouncing
		try {
			value = parser.getAttributeValue(null, "sw");
			this.wrapAround = ("1".equals(value));
		} catch (Exception e) {}
		
		try {
			value = parser.getAttributeValue(null, "px");
			this.fixedPosition.x = AppUtils.parseSize(value, WallpaperEngine.screenWidth);
		} catch (Exception e) {}
		
		try {
			value = parser.getAttributeValue(null, "py");
			this.fixedPosition.y = AppUtils.parseSize(value, WallpaperEngine.screenHeight);
		} catch (Exception e) {}
		
		//package_name:class_name
		try {
			this.clickComponent = parser.getAttributeValue(null, "sc");
		}catch(Exception e) {}
		
		//clickable flag
		try {
			value = parser.getAttributeValue(null, "cf");
			this.clickable = "1".equals(value);
		} catch(Exception e) {}
		
		//fixed rotation angle
		try {
			value = parser.getAttributeValue(null, "rt");
			this.rotation = Integer.parseInt(value);
		} catch (Exception e) {}
		
		try {
			value = parser.getAttributeValue(null, "sr");
			this.rotationSpeed = Integer.parseInt(value);
		} catch(Exception e) {}
		
		//sound file, repeat times and volume of this screenlet
		value = parser.getAttributeValue(null, "snd");
		if(value != null && value.length() > 0)
		{
			String[] params = value.split(",");
			if(params.length == 3)
			{
				try {
					this.soundFile = params[0];
					this.soundRepeat = Integer.parseInt(params[1]);
					this.soundVolume = Float.parseFloat(params[2]);
				} catch(Exception e) {
					this.soundFile = null;
				}
			}
		}
		
		//scale the geometry to the screen
		this.posX = this.initX = (int)(this.posX * WallpaperEngine.scale);
		this.posY = this.initY = (int)(this.posY * WallpaperEngine.scale);
		this.width = this.initWidth = (int)(this.width * WallpaperEngine.scale);
		this.height = this.initHeight = (int)(this.height * WallpaperEngine.scale);
		
		// Only positive values are scaled, so the -1 "unset" marker survives; a 0 also stays 0.
		if(this.fixedPosition.x > 0)
		{
			this.fixedPosition.x = (int)(this.fixedPosition.x * WallpaperEngine.scale);
		}
		if(this.fixedPosition.y > 0)
		{
			this.fixedPosition.y = (int)(this.fixedPosition.y * WallpaperEngine.scale);
		}
		this.lastX = this.posX;
        this.lastY = this.posY;
        
		//Read the child item of this screenlet
		boolean pResult;
		// Reads until the end tag matching this section's name; nested tags with the same name as
		// the section would end it early.
		while (true) {
			pResult = false;
			int eventType;
			try {
				eventType = parser.next();
			} catch (Exception e) {
				//end of the parse, file format error
				break;
			}
			// For END_DOCUMENT getName() returns null, so the eventType test must short-circuit before
			// equalsIgnoreCase.
			String tag = parser.getName();
			if (eventType != XmlPullParser.END_TAG || !tag.equalsIgnoreCase(name)) {
				if (eventType != XmlPullParser.END_DOCUMENT) {
					if (visible && eventType == XmlPullParser.START_TAG) {
						try {
							visible = parseChild(tag, parser);
						} catch (Exception parseException) {
							parseException.printStackTrace();
							visible = false;
						}
						if (!visible) {
							Log.e("OSLW2.2.6", "Screenlet.init() component <"
									+ tag + "> init fail");
						}
					}
					continue;
				}
				//the document ended before this section was closed
				visible = false;
			}
			//once reach the end of this section, means this screenlet is ready
			//call this when init is finished
			onStart();
			pResult = visible;
			break;
		}
		return pResult;

	}
	
	//init the child item of this section
	public abstract boolean parseChild(String tag,XmlPullParser parser);	
	
    // Add a new item to Screenlet
	public final void addItem(AnimationFrame item)
	{
		if(items == null)
		{
			items = new Vector();
		}
        items.add(item);

	}
	
	public final void setTintColor(int color)
	{
		this.tintColor = color;
	}
	
	public final void setRotation(int angle)
	{
		this.rotation = angle;
	}
	
	// Return the first AnimationFrame of the given type
	public final AnimationFrame findItem(int type)
	{
		if(items != null)
		{
			for (int i = 0; i < items.size(); i++)
			{
				if(type == ((AnimationFrame)items.get(i)).getType() )
				{
					return (AnimationFrame)items.get(i);
				}
			}
		}
		return null;
	}
	
	//Return the AnimationFrame at given index
	public final AnimationFrame getItem(int i)
	{
		if(items != null && i < items.size())
		{
			return (AnimationFrame)items.get(i);
		}
		return null;
	}
	
	//return AnimationFrame number in this screenlet
	public final int getItemCount()
	{
		return items != null ? items.size() : 0;
	}
	
	//Set the anchor position of this screenlet
	public final void setAnchor(int tx,int ty)
	{
		this.posX = tx;
		this.posY = ty;
	}
	
	//Return the host wallpaper engine
	public final WallpaperEngine getHost()
	{
		return host;
	}
	
	//Return the section name of this screenlet
	public final String getType()
	{
		return name;
	}
	
	//get the width and height of this screenlet
	public final int getWidth()
	{
		return width;
	}
	
	public final int getHeight()
	{
		return height;
	}
	
	//Return the component launched when this screenlet is tapped
	public final String getClickComponent()
	{
		return this.clickComponent;
	}
	
	//Return the tint color of this screenlet
	public final int getTintColor()
	{
		return this.tintColor;
	}
	
	//Return the max alpha of this screenlet drawing
	public final int getAlpha()
	{
		return maxAlpha;
	}
	
	//Return the current scale
	public final float getScale()
	{
		return scale;
	}
	
	//Return the fixed rotation angle
	public final int getRotation()
	{
		return this.rotation;
	}
	
	//Return a Rect object representing the bounds of this screenlet
	public final Rect getBounds()
	{
		return new Rect(posX, posY, posX+width, posY+height);
	}
	
	//Setup component click target
	public final void setClickComponent(String path)
	{
		this.clickComponent = path;
	}
	
	//Return the current fade step of this screenlet
	public final int getFadeStep()
	{
		return fadeStep;
	}
	
	//Generate a fixed position based on the current anchor position
	public final void stopMotion()
	{
		// Stores screen coordinates, so the anchor stays on screen when the wallpaper offset later
		// changes.
		fixedPosition.x = posX + WallpaperEngine.offsetX;
		fixedPosition.y = posY + WallpaperEngine.offsetY;
	}
	
	//Clear any fixed position we have set and move the anchor there
	public final void resumeMotion()
	{
		// Either coordinate set is enough to move the anchor; an unset one gives -1 minus the
		// offset.
		if(fixedPosition.x >= 0 || fixedPosition.y >= 0)
		{
			posX = fixedPosition.x - WallpaperEngine.offsetX;
			posY = fixedPosition.y - WallpaperEngine.offsetY;
			fixedPosition.x = fixedPosition.y = -1;
		}
	}
	
	//Return the rotation rate of this screenlet
	public final int getRotationSpeed()
	{
		return this.rotationSpeed;
	}
	
	//Return the status of this screenlet whether exists fixed position or not
	public final boolean hasFixedPosition()
	{
		return (fixedPosition.x >= 0 && fixedPosition.y >= 0);
	}
	
	public final boolean hasVelocity()
	{
		return (velocity.x != 0 || velocity.y != 0);
	}
	
	public final Point getPosition()
	{
		return fixedPosition;
	}
	
	public final boolean isClickable()
	{
		// Returns true once no load is in progress and the cf flag was set.
		return !WallpaperEngine.loadInProgress && this.clickable;
	}
	
	public final boolean isLocked()
	{
		return this.locked;
	}
	
	public final boolean isHidden()
	{
		return !visible;
	}
	
	//pinned on one axis only (px or py set): resumeMotion clears such a pin too, while
	//hasFixedPosition needs both
	public final boolean isPinned()
	{
		return (fixedPosition.x >= 0 || fixedPosition.y >= 0);
	}
	
	//get the draw speed
	public final Point getVelocity()
	{
		return velocity;
	}

	//Scale the screenlet around its center from its initial size
	//this method also check the new scale whether fit into the surface view
	public boolean setScale(float s)
	{
		boolean ret = true;
		// Scales from the init size, not the current size, so repeated calls do not compound.
		int scaleWidth = (int)(this.initWidth * s);
		int scaleHeight = (int)(this.initHeight * s);
		if(scaleWidth > WallpaperEngine.screenWidth || scaleHeight > WallpaperEngine.screenHeight)
		{
			ret = false;
		}
		else
		{
			// The offset is added then removed again, so the center is effectively computed in
			// anchor coordinates.
			int centerX = this.posX + this.width/2 + WallpaperEngine.offsetX;
			int centerY = this.posY + this.height/2 + WallpaperEngine.offsetY;
			int newLeft = centerX - scaleWidth/2 - WallpaperEngine.offsetX;
			int newTop = centerY - scaleHeight/2 - WallpaperEngine.offsetY;
			//reset the position of this screenlet
			//avoid the out of the screen
			if(newLeft < 0)
			{
				newLeft = 0;
			}
			if(newTop < 0)
			{
				newTop = 0;
			}
			// The right and bottom clamps run after the left and top ones and win when the size
			// fills the screen.
			if(newLeft + scaleWidth >= WallpaperEngine.screenWidth)
			{
				newLeft = WallpaperEngine.screenWidth - scaleWidth;
			}
			if(newTop + scaleHeight >= WallpaperEngine.screenHeight)
			{
				newTop = WallpaperEngine.screenHeight - scaleHeight;
			}
			
			//new scale factor to associate the screenlet
			this.width = scaleWidth;
			this.height = scaleHeight;
			
			if (visible &&  items != null)
			{
				for (int i = 0; i < items.size(); i++)
				{
					AnimationFrame frame = (AnimationFrame)items.get(i);
					// the scale will effect the target rect of the bitmap
					Rect drawRect = frame.getOriginalRect();
					drawRect.left = (int)(drawRect.left * s);
					drawRect.top = (int)(drawRect.top * s);
					drawRect.right = (int)(drawRect.right * s);
					drawRect.bottom = (int)(drawRect.bottom * s);
					frame.setRect(drawRect);
				}
			}
			this.posX = newLeft;
			this.posY = newTop;
			scale = s;		
		}
		return ret;
	}
	
	//grow or shrink the screenlet around its center by the given deltas
	public final boolean resize(int deltX, int deltY)
	{
		boolean ret = true;
		int newWidth = this.width + deltX;
		int newHeight = this.height + deltY;
		// Half the delta moves the anchor back so the growth is centered; e.g. deltX 21 moves left
		// by 10.
		int newLeft = this.posX - (int)(deltX/2.0f);
		int newTop = this.posY - (int)(deltY/2.0f);
		
		// Relative factors from the old size; e.g. width 100 with deltX 20 gives 1.2. A zero width
		// or height divides to infinity or NaN.
		float scaleX = ((float)newWidth)/this.width;
		float scaleY = ((float)newHeight)/this.height;
		if(newWidth > WallpaperEngine.screenWidth || newHeight > WallpaperEngine.screenHeight)
		{
			ret = false;
		}
		else
		{	
			this.width = newWidth;
			this.height = newHeight;
			this.posX = newLeft;
			this.posY = newTop;	
			
			if (visible &&  items != null)
			{
				for (int i = 0; i < items.size(); i++)
				{
					AnimationFrame frame = (AnimationFrame)items.get(i);
					// the scale will effect the target rect of the bitmap
					Rect drawRect = frame.getRect();
					drawRect.left = (int)(drawRect.left * scaleX);
					drawRect.top = (int)(drawRect.top * scaleY);
					drawRect.right = (int)(drawRect.right * scaleX);
					drawRect.bottom = (int)(drawRect.bottom * scaleY);
					frame.setRect(drawRect);
				}
			}
		}
		return ret;
	}
	
	public final void setVelocityX(int val)
	{
		velocity.x = val;
	}
	
	public final void setVelocityY(int val)
	{
		velocity.y = val;
	}
	
	public final void setRotationSpeed(int speed)
	{
		this.rotationSpeed = speed;
	}
	
	public final void setFadeStep(int fadeStepNum)
	{
		fadeStep = fadeStepNum;
	}
	
	//sets the max alpha, which is also where the fade starts
	public final void setAlpha(int val)
	{
		// Also resets the current alpha, so a running fade restarts from the new maximum.
		maxAlpha = val;
		alpha = val;
	}
	
	//Set the absolute position of this screenlet on its host wallpaper
	public final void setPosition(int x, int y)
	{
		fixedPosition.x = x;
		fixedPosition.y = y;
	}
	
	//Called when enabled state is changed to enabled/disabled.
	//override it when the state of a sensor and so on should follow
	public void onEnabledChanged(boolean enabled)
	{

	}
	
	//Called when init of this screenlet is finished.
	public void onStart()
	{

	}
	
	//Hook for subclasses to release their resources.
	public void onStop()
	{

	}
	
	//Hook for subclasses; does nothing by default.
	public void onPause()
	{
		
	}
	
	//Set the lock state of this screenlet
	public final void setLocked(boolean val)
	{
		this.locked = val;
	}
	
	void playSound()
	{
		final SoundPlayer store = host.getSoundStore();
		if(store != null)
		{
			if(this.soundFile != null)
			{
				store.play(soundFile, soundRepeat, soundVolume);
			}
		}
	}
	
	public final void move(int deltaX, int deltaY)
	{
		this.posX += deltaX;
		this.posY += deltaY;
		// The fixed position moves only when both coordinates stay non-negative, so it is never
		// pushed off the top or left edge.
		if(fixedPosition.x >= 0 && fixedPosition.y >= 0)
		{
			int newX = this.fixedPosition.x + deltaX;
			int newY = this.fixedPosition.y + deltaY;					
			if(newX >= 0 && newY >= 0)
			{
				this.fixedPosition.x = newX;
				this.fixedPosition.y = newY;
			}
		}
	}
	
	private void launchComponent()
	{
		try
		{
			if(clickComponent != null && clickComponent.length() > 0)
			{
				// Expects "package:class"; any other shape does nothing, while a thrown exception
				// opens the selection activity instead.
				String[] nameGroup = clickComponent.split(":");
				if(nameGroup != null && nameGroup.length == 2)
				{
					ComponentName cName = new ComponentName(nameGroup[0], nameGroup[1]);
	                Intent intent = new Intent(Intent.ACTION_MAIN);
	                intent.addCategory(Intent.CATEGORY_LAUNCHER);
	                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
	                                    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
	                intent.setComponent(cName);
	                host.getContext().startActivity(intent);
				}
			}
		}
		catch(Exception e)
		{
			//component name error then launch the wizard
			Intent intent = new Intent(host.getContext(), OSLWSelectActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Passes this screenlet's section index so the wizard knows which one to reassign.
			intent.putExtra("z", this.index);
			host.getContext().startActivity(intent);
		}
	}
	
	public boolean onTouchDown(int x, int y)
	{
		return false;
	}

	public boolean onTap(int x,int y)
	{
		boolean processed = false;
		// Sound plays only when the flag bit 1 is set in soundFlags and a sound file exists.
		if (!allowsFlag(1))
		{
			playSound();
			processed = true;
		}
		
		//auto execute the assigned component on the screenlet
		//1: on a single tap, 2: on a double tap
		if(WallpaperEngine.shortcutMode == 1)
		{
			launchComponent();				
			processed = true;
		}
		// Two taps within 500 ms count as a double tap; lastTouchTime is updated on every tap.
		long doubleTapTimeout = 500;
		long now = System.currentTimeMillis();
		if(now - lastTouchTime < doubleTapTimeout)
		{
			boolean launch = false;
			if(WallpaperEngine.shortcutMode == 2)
			{
				launchComponent();	
				launch = true;
			}
			if(launch)
			{
				processed = true;
			}
		}
	    lastTouchTime = System.currentTimeMillis();
		return processed;
	}
	
	//Called when the screenlet is clicked; plays the sound when allowed.
	//Returns whether the event was consumed.
	public boolean onClick()
	{
		boolean processed = false; 
		if(!allowsFlag(4))
		{
			playSound();
			processed = true;
		}
		return processed;
	}
	
	//check whether this screenlet allows the given flag
	//when no sound file assigned, allows all
	public boolean allowsFlag(int flag)
	{
		// Returns true, meaning no sound, when no file is set or the flag bit is clear in soundFlags.
		return (this.soundFile == null) || (WallpaperEngine.soundFlags & flag) == 0; 
	}
	
	//Update the fade, rotation and position of this screenlet
	//called routinely by the host wallpaper
	public void update()
	{
		if(this.fadeStep != 0)
		{
			// Alpha bounces between 0 and maxAlpha; e.g. step 20 from 250 gives 270, clamped to
			// 255, then counts down.
			this.alpha += this.fadeStep * this.fadeDirection;
			if(this.alpha > this.maxAlpha)
			{
				this.alpha = this.maxAlpha;
				this.fadeDirection = - 1;
			}
			else if(this.alpha < 0)
			{
				this.alpha = 0;
				this.fadeDirection = 1;
			}
		}
		//reset the angle after a full turn
		if(this.rotationSpeed != 0)
		{
			this.rotationAngle += this.rotationSpeed;
			// Resets to 0 instead of wrapping, so speeds that do not divide 360 jump slightly each
			// turn.
			if(this.rotationAngle >= 360 || this.rotationAngle <= -360)
			{
				this.rotationAngle = 0;
			}
		}
		
		//Check our velocity and update our position logic
		if(!this.wrapAround)
		{
			// Bounce mode uses only the speed magnitude; dirX and dirY carry the sign and flip at
			// the screen edges.
			this.posX += this.dirX * Math.abs(velocity.x);
			this.posY += this.dirY * Math.abs(velocity.y);

			if(this.posX <= 0)
			{
				this.dirX = 1;
			}
			else if(this.posX + this.width >= WallpaperEngine.screenWidth)
			{
				this.dirX = - 1;
			}
			if(this.posY <= 0)
			{
				this.dirY = 1;
			}	
			else if(this.posY + this.height >= WallpaperEngine.screenHeight)
			{
				this.dirY = - 1;
			}
		}
		else
		{
			this.posX += velocity.x;
			this.posY += velocity.y;
			
			// Wrap mode keeps the signed velocity and re-enters from the opposite edge once fully
			// off screen.
			if(this.posX + this.width < 0)
			{
				this.posX = WallpaperEngine.screenWidth;
			}
			else if(this.posX > WallpaperEngine.screenWidth)
			{
				this.posX = 0 - this.width;
			}
			if(this.posY + this.height < 0)
			{
				this.posY = WallpaperEngine.screenHeight;
			}
			else if(this.posY > WallpaperEngine.screenHeight)
			{
				this.posY = 0 - this.height;
			}
		}
	}
	
	//draw in the canvas in the specific location
	public void draw(Canvas canvas, Paint paint)
	{
		if(visible && items != null)
		{
			for(int i = 0;i < items.size();i ++)
			{
				drawItem((AnimationFrame)items.get(i),canvas);
			}
		}
	}
	
	//draw an AnimationFrame in sub Screenlet's position with sub Screenlet's other parameter
	public final void drawItem(AnimationFrame frame, Canvas canvas)
	{
		// Locks the frame so its drawable and rect are not swapped mid-draw by another thread.
		synchronized(frame)
		{
			Drawable drawable = frame.getDrawable();
			if(drawable == null)
			{
				return;
			}	
			Rect rect = frame.getRect();
			int destX = this.posX + WallpaperEngine.offsetX;
			int destY = this.posY + WallpaperEngine.offsetY;
			
			if(hasFixedPosition())
			{
				destX = this.fixedPosition.x;
				destY = this.fixedPosition.y;
			}
			
			int left, top, right, bottom;
			left = destX + rect.left;
		    top = destY + rect.top;
		    right = destX + rect.right;
		    bottom = destY + rect.bottom;
			
			//tint the drawable when a tint color is set
		    if(this.tintColor != 0)
		    {
		    	drawable.setColorFilter(new PorterDuffColorFilter(this.tintColor, PorterDuff.Mode.SRC_ATOP));
		    }
		    else
		    {
		    	drawable.clearColorFilter();
		    }

			// With fadeStep 0 the alpha is pinned to maxAlpha, ignoring any value left from an
			// earlier fade.
			if(this.fadeStep == 0)
			{
				drawable.setAlpha(this.maxAlpha);
			}
			else
			{
				drawable.setAlpha(this.alpha);
			}
			drawable.setBounds(left,top,right,bottom);
			canvas.save();

			//rotate around the center of this screenlet when spinning or rotated
			if(this.rotationSpeed != 0)
			{
				int centerX = destX + this.width/2;
				int centerY = destY + this.height/2;				
				canvas.rotate(this.rotationAngle, centerX, centerY);
				drawable.draw(canvas);
			}
			else if(this.rotation != 0)
			{
				int centerX = destX + this.width/2;
				int centerY = destY + this.height/2;
				canvas.rotate(this.rotation, centerX, centerY);
				drawable.draw(canvas);
			}
			else
			{
				drawable.draw(canvas);
			}
			canvas.restore();
		}
	}
	
	//Return the position and size of this screenlet
	//on the wallpaper surface
	public final Rect getHitRect()
	{
		int left = this.posX + WallpaperEngine.offsetX;
		int top = this.posY + WallpaperEngine.offsetY;
		int right = this.posX + width + WallpaperEngine.offsetX;
		int bottom = this.posY + height + WallpaperEngine.offsetY;
		if(hasFixedPosition())
		{
			left = fixedPosition.x;
			top = fixedPosition.y;
			right = fixedPosition.x + width;
			bottom = fixedPosition.y + height;
		}
		return new Rect(left, top, right, bottom);	
	}
}
