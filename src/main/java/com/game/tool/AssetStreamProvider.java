package com.game.tool;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

/**A <code>StreamProvider</code> implementation for loading assets from the local asset directory.
 */
public final class AssetStreamProvider implements StreamProvider
{
	public final Context context;
	
	public AssetStreamProvider(Context context)
	{
		this.context = context;
	}
	
	@Override
	public final InputStream open2(String path) throws IOException
	{
		return context.getResources().getAssets().open(path);
	}
}
