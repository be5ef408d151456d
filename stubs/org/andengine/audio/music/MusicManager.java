// Stand-in for the engine's MusicManager, written for this project.
package org.andengine.audio.music;

/**
 * Empty, unlike AndEngine's MusicManager, which tracks music and a master volume.
 */
public class MusicManager {
}
