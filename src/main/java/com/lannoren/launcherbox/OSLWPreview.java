package com.lannoren.launcherbox;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ResolveInfo;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;

/**
 * The element editor: the current wallpaper on its own engine in edit mode. A tap selects the
 * element under it, the tools change it, and the changes are saved when the screen is left.
 */
public class OSLWPreview extends Activity implements View.OnClickListener,
		SeekBar.OnSeekBarChangeListener, DialogInterface.OnClickListener
{
	/** tints of the colour panel, 0 for none */
	private static final int[] TINTS = {0, 0x80ff0000, 0x80ff8000, 0x80ffff00, 0x8000ff00,
			0x8000ffff, 0x800000ff, 0x80ff00ff, 0x80ffffff};
	/** the bars are 0-based; spin and speed run from -SPIN and -SPEED */
	private static final int SPIN = 30;
	private static final int SPEED = 20;

	WallpaperEngine previewView;

	View colorTool;
	View pinTool;
	View shortcutTool;
	View angleButton;
	View animateButton;

	View colorPanel;
	View pinPanel;
	View anglePanel;
	View animatePanel;
	View animateOptions;

	View fixButton;
	View unfixButton;
	View playButton;
	View pauseButton;

	int panelHeight;

	private View toolBar;
	private RadioGroup tints;
	private SeekBar alphaBar, fadeBar, angleBar, spinBar, speedXBar, speedYBar;
	private AppListAdapter apps;
	private View surface;
	/** result of the load, -1 while loading */
	private volatile int loadCode = -1;

	/** loads the current wallpaper off the UI thread */
	final Thread loader = new Thread()
	{
		public void run()
		{
			loadCode = previewView.reload();
			surface.postInvalidate();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The preview covers the whole screen, so a tap is in the wallpaper's coordinates.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.editor);

		WallpaperEngine.init(this);
		Display display = getWindowManager().getDefaultDisplay();
		WallpaperEngine.screenWidth = display.getWidth();
		WallpaperEngine.screenHeight = display.getHeight();
		previewView = new WallpaperEngine(this);

		surface = new PreviewSurface(this);
		((ViewGroup) findViewById(R.id.editor)).addView(surface, 0);
		toolBar = findViewById(R.id.tool_bar);
		colorPanel = findViewById(R.id.color_panel);
		pinPanel = findViewById(R.id.pin_panel);
		anglePanel = findViewById(R.id.angle_panel);
		animatePanel = findViewById(R.id.animate_panel);
		animateOptions = findViewById(R.id.animate_options);

		colorTool = button(R.id.color_tool, new ColorHelpClickListener(this));
		pinTool = button(R.id.pin_tool, new PinHelpClickListener(this));
		shortcutTool = button(R.id.shortcut_tool, new ShortcutHelpClickListener(this));
		angleButton = button(R.id.angle_tool, new AngleHelpClickListener(this));
		animateButton = button(R.id.animate_tool, new AnimateHelpClickListener(this));
		button(R.id.app_button, new ShowDialogClickListener(this));
		button(R.id.leave_edit, new ResetClickListener(this));
		fixButton = button(R.id.fix, this);
		unfixButton = button(R.id.unfix, this);
		playButton = button(R.id.play, this);
		pauseButton = button(R.id.pause, this);

		tints = (RadioGroup) findViewById(R.id.tints);
		View.OnClickListener[] refreshers = {new PreviewRefreshListener(this), new PreviewRefreshListener2(this),
				new PreviewRefreshListener3(this), new PreviewRefreshListener4(this), new PreviewRefreshListener5(this),
				new PreviewRefreshListener6(this), new PreviewRefreshListener7(this), new PreviewRefreshListener8(this),
				new PreviewRefreshListener9(this)};
		for (int i = 0; i < TINTS.length; i++)
		{
			RadioButton tint = new RadioButton(this);
			tint.setBackgroundColor(TINTS[i]);
			tint.setOnClickListener(refreshers[i]);
			tints.addView(tint);
		}
		alphaBar = bar(R.id.alpha_bar);
		fadeBar = bar(R.id.fade_bar);
		angleBar = bar(R.id.angle_bar);
		spinBar = bar(R.id.spin_bar);
		speedXBar = bar(R.id.speed_x_bar);
		speedYBar = bar(R.id.speed_y_bar);

		// Edit mode is on before the load, so the load does not start the animation.
		setEditMode(true);
		loader.start();
	}

	private View button(int id, View.OnClickListener listener)
	{
		View v = findViewById(id);
		v.setOnClickListener(listener);
		return v;
	}

	private SeekBar bar(int id)
	{
		SeekBar b = (SeekBar) findViewById(id);
		b.setOnSeekBarChangeListener(this);
		return b;
	}

	/**
	 * Shows or hides the tools; entering edit mode holds the elements still.
	 */
	void setEditMode(boolean on)
	{
		toolBar.setVisibility(on ? View.VISIBLE : View.GONE);
		hidePanels();
		if (on)
		{
			previewView.setEnabled(true);
			previewView.setPlaying(false);
		}
		surface.invalidate();
	}

	void hidePanels()
	{
		for (View v : new View[] {colorPanel, pinPanel, anglePanel, animatePanel})
			v.setVisibility(View.GONE);
		for (View v : new View[] {colorTool, pinTool, shortcutTool, angleButton, animateButton, animateOptions})
			v.setSelected(false);
	}

	void selectTool(View v)
	{
		v.setSelected(true);
	}

	/**
	 * Sets the panels' controls from the selected element and redraws.
	 */
	void updateTools()
	{
		alphaBar.setProgress(previewView.getSelectedAlpha());
		fadeBar.setProgress(previewView.getSelectedFadeStep());
		angleBar.setProgress(previewView.getSelectedRotation());
		spinBar.setProgress(previewView.getSelectedRotationSpeed() + SPIN);
		speedXBar.setProgress(previewView.getSelectedVelocityX() + SPEED);
		speedYBar.setProgress(previewView.getSelectedVelocityY() + SPEED);
		tints.clearCheck();
		for (int i = 0; i < TINTS.length; i++)
			if (TINTS[i] == previewView.getSelectedTintColor())
				((RadioButton) tints.getChildAt(i)).setChecked(true);
		surface.invalidate();
	}

	void showHelp(int titleRes, int textRes, int iconRes)
	{
		AppUtils.showAlert(this, getString(titleRes), iconRes, getString(textRes));
	}

	/**
	 * Tints the selected element with the checked tint and redraws.
	 */
	void refresh()
	{
		for (int i = 0; i < TINTS.length; i++)
			if (((RadioButton) tints.getChildAt(i)).isChecked())
				previewView.setSelectedTintColor(TINTS[i]);
		surface.invalidate();
	}

	/**
	 * The pin panel: fix pins the element at its place on the screen and unfix releases it; play
	 * and pause set the state isSelectedLocked reports. The panel then offers the other buttons.
	 */
	public void onClick(View v)
	{
		if (v == fixButton || v == unfixButton)
			previewView.setSelectedFrozen(v == fixButton);
		else
			previewView.setSelectedLocked(v == playButton);
		boolean fixed = previewView.isSelectedFixed();
		boolean locked = previewView.isSelectedLocked();
		fixButton.setVisibility(fixed ? View.GONE : View.VISIBLE);
		unfixButton.setVisibility(fixed ? View.VISIBLE : View.GONE);
		playButton.setVisibility(locked ? View.GONE : View.VISIBLE);
		pauseButton.setVisibility(locked ? View.VISIBLE : View.GONE);
		surface.invalidate();
	}

	public void onProgressChanged(SeekBar bar, int value, boolean fromUser)
	{
		// updateTools moves the bars too; only the user's moves change the element.
		if (!fromUser)
			return;
		if (bar == alphaBar)
			previewView.setSelectedAlpha(value);
		else if (bar == fadeBar)
			previewView.setSelectedFadeStep(value);
		else if (bar == angleBar)
			previewView.setSelectedRotation(value);
		else if (bar == spinBar)
			previewView.setSelectedRotationSpeed(value - SPIN);
		else if (bar == speedXBar)
			previewView.setSelectedVelocityX(value - SPEED);
		else
			previewView.setSelectedVelocityY(value - SPEED);
		surface.invalidate();
	}

	public void onStartTrackingTouch(SeekBar bar)
	{
	}

	public void onStopTrackingTouch(SeekBar bar)
	{
	}

	/**
	 * Dialog 0 lists the launcher activities; the one picked starts on a tap on the selected
	 * element.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		apps = new AppListAdapter(this);
		for (ResolveInfo info : AppUtils.loadAppList(this))
			apps.add(new AppEntry(info.loadLabel(getPackageManager()).toString(), info.activityInfo.packageName,
					info.activityInfo.name, info.activityInfo.applicationInfo.loadIcon(getPackageManager())));
		return new AlertDialog.Builder(this).setTitle(R.string.selectactivity).setIcon(R.drawable.shortcut)
				.setAdapter(apps, this).create();
	}

	public void onClick(DialogInterface dialog, int which)
	{
		AppEntry entry = apps.getItem(which);
		previewView.setSelectedClickComponent(entry.getPackageName() + ":" + entry.getClassName());
	}

	/**
	 * Saves the changes to mod/<id> and closes the running wallpaper's engine, so that its next
	 * load applies them.
	 */
	@Override
	protected void onPause()
	{
		super.onPause();
		if (previewView.isLoaded())
		{
			previewView.saveSettings();
			OSLWService service = OSLWService.getInstance();
			if (service != null && service.getSettings() != null)
				service.getSettings().close();
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		previewView.close();
	}

	/**
	 * Draws the preview; in edit mode a tap selects the element under it, otherwise it enters
	 * edit mode again.
	 */
	private final class PreviewSurface extends View
	{
		private final Paint paint = new Paint();
		private final Matrix matrix = new Matrix();

		PreviewSurface(Context context)
		{
			super(context);
		}

		@Override
		protected void onDraw(Canvas canvas)
		{
			if (!previewView.isLoaded())
			{
				if (loadCode > 0)
				{
					paint.setColor(Color.WHITE);
					paint.setTextSize(20);
					canvas.drawText(previewView.getErrorMessage(loadCode), 10, getHeight() / 2, paint);
				}
				return;
			}
			previewView.drawWallpaper(canvas, -WallpaperEngine.offsetX, -WallpaperEngine.offsetY, 0, paint, matrix);
			previewView.draw(canvas);
			// A running animation is followed at the wallpaper's frame rate.
			if (previewView.animating)
				postInvalidateDelayed(1000 / WallpaperEngine.maxFps);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event)
		{
			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{
				if (previewView.isEnabled())
				{
					previewView.clearSelection();
					previewView.selectAt((int) event.getX(), (int) event.getY());
					updateTools();
				}
				else
					setEditMode(true);
			}
			return true;
		}
	}
}
