package com.lannoren.launcherbox;

//The "controller" section: its frames, with the sound, tap and shortcut of every element
public final class ControllerElement extends GenericElement
{
	/**
	 * Adds nothing to GenericElement; the class alone marks the section.
	 */
	public ControllerElement(String name)
	{
		super(name);
	}
}
