/*
 * StreamProvider that serves files from cacheDir. When a file is missing there and the network is
 * connected, it first downloads the file from the same path under baseUrl. Both public fields must
 * be set before use. Without a network, getFile still returns the missing File, so open2 then
 * fails with a FileNotFoundException.
 */
package com.game.tool;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class RemoteAssetLoader implements StreamProvider
{
	public URL baseUrl;
	public File cacheDir;
	
	private void download(File f, String path) throws IOException
	{
		// Download the requested file and write it to the local file (caching).
		URL url = new URL(baseUrl, path);
		
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			
		// Establish connection.
		connection.connect();
			
		// Ensure response code is OK.
		int responseCode = connection.getResponseCode();
		if (responseCode != HttpURLConnection.HTTP_OK) {
			connection.disconnect();
			throw new IOException("下载文件[" + url.toString() + "]失败:连服服务器出错!");
		}
			
		// Download file.
		InputStream raw = connection.getInputStream();
		// The whole body is buffered in memory before the file is opened, so a failed read throws
		// without creating a cached file.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] data = new byte[8192];
		int bytesRead = 0;
		try {
			while((bytesRead = raw.read(data)) != -1) {
				out.write(data, 0, bytesRead);
			}
		} finally {
			raw.close();
		}
		out.flush();
		out.close();
			
		FileOutputStream fos = new FileOutputStream(f);
		try {
			fos.write(out.toByteArray());
			fos.flush();
		} finally {
			fos.close();
		}
	}
	private static boolean isNetworkAvailable(Context context) {
		boolean result = false;
		do {
			try {
				// Any exception from the connectivity lookup counts as no network.
				ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo ni = cm.getActiveNetworkInfo();
				if(ni != null && ni.isConnected()) {
					result = true;
					break;
				}
				result = false;
			} catch(Exception e) {
				e.printStackTrace();
				result = false;
			}
		} while(false);
		
		return(result);
	}
	
	
	@Override
	public final InputStream open2(String path) throws IOException
	{
		return new FileInputStream(getFile(path));
	}
	
	public final File getFile(String path) throws IOException {
		File localFile = new File(cacheDir, path);
		
		// Existence alone counts as a cache hit, so a file that is already present is never
		// downloaded again.
		if (!localFile.exists()) {
			// No cached file.  Check for a network connection before trying to download a replacement.

			while (true) {
				// Reads Graphics.context, which must be set before the first uncached request.
				if(!isNetworkAvailable(Graphics.context))
					break;
				// Network is available, so download.
				download(localFile, path);
				break;
			}
		}
		
		return localFile;
	}
}
