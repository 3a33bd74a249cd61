/*
 * Checks that FileStorage.loadData fills MyView's static level and ten best scores from the save
 * file: they are left alone when the file is missing, and are overwritten from an int level
 * followed by ten int scores when it is present.
 */
package hll.luoyi.game.duiduip.storage;

import static org.junit.Assert.*;

import android.app.Activity;

import hll.luoyi.game.duiduip.MyActivity;
import hll.luoyi.game.duiduip.MyActivity.MyView;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileStorageTest {

	@Before
	public void setUp() {
		MyActivity.instance = Robolectric.buildActivity(Activity.class).setup().get();
		MyActivity.instance.deleteFile("duiduip.dat");
		// These known values differ from any that are loaded, so a test can tell whether loadData
		// changed the fields.
		MyView.maxLevel = 3;
		for (int i = 0; i < 10; i++)
			MyView.bestScores[i] = i;
	}

	@Test
	public void noSaveFileKeepsTheValues() throws Exception {
		assertFalse(FileStorage.loadData());
		assertEquals(3, MyView.maxLevel);
		assertArrayEquals(new int[] {0, 1, 2, 3, 4, 5, 6, 7, 8, 9}, MyView.bestScores);
	}

	@Test
	public void loadDataReadsWhatTheGameWrites() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(7);
		for (int i = 0; i < 10; i++)
			out.writeInt(1000 + i * 7);
		assertTrue(FileStorage.writeFile("duiduip.dat", bytes.toByteArray()));
		assertTrue(FileStorage.loadData());
		assertEquals(7, MyView.maxLevel);
		for (int i = 0; i < 10; i++)
			assertEquals(1000 + i * 7, MyView.bestScores[i]);
	}
}
