package com.game.tool;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * singleton
 */
public final class ScreenMetrics {
  /**
   * The singleton.
   */
  private static ScreenMetrics instance;

  /**
   * Application context.
   */
  private Context context;

  /**
   * Accesses the screen display metrics.
   */
  private DisplayMetrics metrics;

  /**
   * Gettor.
   * 
   * @return The singleton.
   */
  public static ScreenMetrics getInstance() {
    // Created lazily on first call. The instance has no metrics until init runs.
    if (instance == null) {
      instance = new ScreenMetrics();
    }
    
    return instance;
  }
  
  /**
   * Initializer.
   * 
   * @param context Application context.
   */
  public final void init(final Context context) {
    this.context = context;
    // getWidth and getHeight read this field, so init must run before either is called.
    this.metrics = this.context.getResources().getDisplayMetrics();
  }
  
  /**
   * Gets the screen's height in pixels.
   * 
   * @return The screen's height in pixels.
   */
  public final int getHeight() {
    return this.metrics.heightPixels;
  }
  
  /**
   * Gets the screen's width in pixels.
   * 
   * @return The screen's width in pixels.
   */
  public final int getWidth() {
    return this.metrics.widthPixels;
  }
}
