/*
 * Lets a controller mark a target invalid, then valid again according to a preset filter.
 */
package belvaTra.controller;

import belvaTra.PresetFilter;

public interface IControllerInvalider {
	public void invalidate();
	public void validate(PresetFilter presetFilter);
}
