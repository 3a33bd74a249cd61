package com.game.tool;

import java.io.IOException;
import java.io.InputStream;

/**An interface for asset loading.  This allows both local files to be loaded from an asset directory
 *  and for external resources to be loaded via HTTP requests.
 */
public interface StreamProvider
{
	/**
	 * Throws IOException when the named resource cannot be opened.
	 */
	public InputStream open2(String name) throws IOException;
}
