/*
 * Abstract base class with no members beyond a no-argument constructor.
 */
package me.core.app.im.adapter;

public abstract class AbstractAdapterBaseThree {

	public AbstractAdapterBaseThree() {
		super();
	}
}
