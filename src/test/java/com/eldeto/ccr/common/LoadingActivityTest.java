/*
 * Checks the paid edition's loading screen. It creates the engine binding, unpacks the bundled
 * resources into a Resources folder under the app's files directory, writes the version to a
 * marker file and starts MainActivity. A later start copies again only when the marker holds
 * another version, and a failed copy leaves the marker as it was.
 */
package com.eldeto.ccr.common;

import static com.eldeto.ccr.RunApp.waitForStartedActivity;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest
{
	/**
	 * Reads a whole file as UTF-8; MainActivityTest reuses it.
	 */
	static String read(File file) throws Exception
	{
		return new String(Files.readAllBytes(file.toPath()), UTF_8);
	}

	@Test
	public void paidEditionStartCopiesAssetsThenStartsMainActivity() throws Exception
	{
		// Cleared first, so the not-null check below proves that the loading screen made the
		// binding itself.
		CCRBinding.ccrBinding = null;
		Activity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();

		Intent started = waitForStartedActivity(loading);

		assertNotNull(CCRBinding.ccrBinding);
		assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("Initializing...", ((TextView) loading.findViewById(R.id.TXT_MSG)).getText().toString());
		File resources = new File(loading.getFilesDir(), "Resources");
		assertEquals("alpha", read(new File(resources, "a.txt")));
		assertEquals("beta", read(new File(resources, "b.txt")));
		// Only the archive's contents land in Resources; the archive itself is not left there.
		assertFalse(new File(resources, "pack.zip").exists());
		// pack.zip also holds ../outside.txt and ../Resources2/c.txt, which lead outside its folder.
		assertFalse(new File(loading.getFilesDir(), "outside.txt").exists());
		assertFalse(new File(loading.getFilesDir(), "Resources2").exists());
		// The marker sits beside the Resources folder and holds the version just unpacked.
		assertEquals("2175", read(new File(loading.getFilesDir(), ".res_ver.resources")));
	}

	@Test
	public void resourcesAreCopiedAgainOnlyWhenTheMarkerHoldsAnotherVersion() throws Exception
	{
		File filesDir = RuntimeEnvironment.getApplication().getFilesDir();
		File marker = new File(filesDir, ".res_ver.resources");
		File copied = new File(filesDir, "Resources/a.txt");
		File stale = new File(filesDir, "Resources/stale.txt");
		// Resources must exist before the first start, so the stale file has somewhere to go.
		stale.getParentFile().mkdirs();
		stale.createNewFile();

		Files.write(marker.toPath(), "2175".getBytes(UTF_8));
		// With the same version as the app, nothing is copied and the folder's old contents are
		// kept.
		waitForStartedActivity(Robolectric.buildActivity(LoadingActivity.class).setup().get());
		assertFalse(copied.exists());
		assertTrue(stale.exists());

		Files.write(marker.toPath(), "2174".getBytes(UTF_8));
		// With another version, the folder is emptied, which removes the stale file. It is then
		// refilled and the marker is rewritten.
		waitForStartedActivity(Robolectric.buildActivity(LoadingActivity.class).setup().get());
		assertTrue(copied.exists());
		assertFalse(stale.exists());
		assertEquals("2175", read(marker));

		// A file in place of Resources fails the copy; the marker stays.
		Utility.deleteDirectory(stale.getParentFile());
		stale.getParentFile().createNewFile();
		Files.write(marker.toPath(), "2174".getBytes(UTF_8));
		waitForStartedActivity(Robolectric.buildActivity(LoadingActivity.class).setup().get());
		// Because the marker still differs, the next start tries the copy again.
		assertEquals("2174", read(marker));
	}
}
