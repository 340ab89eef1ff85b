/*
 * Applies a controller value to a parameter identified by its id parts.
 */
package belvaTra.controller;

public interface IControllerPerformer {
	public void perform(int[] parameterIdParts, float value);
}
