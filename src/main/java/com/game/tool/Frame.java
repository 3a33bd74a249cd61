/*
 * Holds one pre-rendered sprite frame bitmap and the offset at which it is drawn.
 */
package com.game.tool;

import android.graphics.Bitmap;

final class Frame {
	float offsetX;
	float offsetY;
	Bitmap bitmap;
}
