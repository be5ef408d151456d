// Stand-in for the engine's FillResolutionPolicy, written for this project.
package org.andengine.engine.options.resolutionpolicy;

/**
 * Empty, while AndEngine's sizes the render surface to fill the view.
 */
public class FillResolutionPolicy {
}
