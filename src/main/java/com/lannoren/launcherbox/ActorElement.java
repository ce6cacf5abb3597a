package com.lannoren.launcherbox;

//The "actor" section: its frames, with the sound, tap and shortcut of every element
public final class ActorElement extends GenericElement
{
	public ActorElement(String name)
	{
		super(name);
	}

	/**
	 * Active exactly while the element is visible.
	 */
	public final boolean isActive()
	{
		return visible;
	}
}
