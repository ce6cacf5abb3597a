package com.lannoren.launcherbox;

//The "background" section: element 0, whose first frame drawWallpaper paints across the design
public final class BackgroundElement extends GenericElement
{
	/**
	 * Adds nothing to GenericElement; the class alone marks the background.
	 */
	public BackgroundElement(String name)
	{
		super(name);
	}
}
