/*
 * Saves and loads the player's progress as a private app file: writeFile stores raw bytes, and
 * loadData reads the file through readFile and decodes maxLevel followed by one int per bestScores
 * entry.
 */
package hll.luoyi.game.duiduip.storage;

import android.content.Context;

import hll.luoyi.game.duiduip.MyActivity;
import hll.luoyi.game.duiduip.MyActivity.MyView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 存档类
 */

public final class FileStorage {

	/**
	 * 读档
	 */
	public static boolean loadData() throws IOException {

		boolean ok = false;
		// 只用存最大关卡和最高分数
		byte[] buff = readFile("duiduip.dat");
		if (buff != null) {
			ByteArrayInputStream bais = new ByteArrayInputStream(buff);
			DataInputStream in = new DataInputStream(bais);
			// A file shorter than 4 bytes per value makes readInt throw EOFException to the caller
			// after some fields are already overwritten.
			MyView.maxLevel = in.readInt();
			// 最佳分数
			for (int i = 0; i < MyView.bestScores.length; i++) {
				MyView.bestScores[i] = in.readInt();
			}
			ok = true;
		}
		return ok;
	}

	/**
	 * 写档
	 */
	public static boolean writeFile(String fileName, byte[] buff) {
		boolean ok = false;
		FileOutputStream fos = null;

		try {
			// MODE_PRIVATE replaces any existing file; every failure returns false and close
			// errors are ignored.
			fos = MyActivity.instance.openFileOutput(fileName,
					Context.MODE_PRIVATE);
			fos.write(buff);
			fos.flush();
			ok = true;
		} catch (Exception e) {
			ok = false;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException ie) {
				}
			}
		}
		return ok;
	}

	/**
	 * 读档
	 */
	private static byte[] readFile(String fileName) {
		byte[] buff = null;
		InputStream is = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		try {
			is = MyActivity.instance.openFileInput(fileName);

			if (is != null) {
				// The buffer is at least 5120 bytes; the loop copies whatever each read returns
				// until end of stream.
				byte[] b = new byte[Math.max(5120, is.available())];
				int i = -1;
				while ((i = is.read(b)) != -1) {
					baos.write(b, 0, i);
				}
				baos.flush();
				buff = baos.toByteArray();
			}
		} catch (Exception e1) {
			// Any failure, including a missing file, yields null, which loadData reports as false.
			buff = null;
		} finally {
			try {
				baos.close();
				if (is != null) {
					is.close();
				}
			} catch (IOException ie) {
			}
		}
		return buff;
	}
}
