package com.ralvator.util;

import org.andengine.entity.sprite.AnimatedSprite;

/**
 * The listener that every animate call here takes; the caller writes onAnimationFinished.
 */
public abstract class MyAnimationListener implements AnimatedSprite.IAnimationListener {
}
