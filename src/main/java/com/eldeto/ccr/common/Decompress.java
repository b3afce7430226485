/*
 * Extracts a zip archive file into a destination directory. The constructor records both paths and
 * creates the destination. unzip then streams each entry in turn, writing files under the
 * destination and creating directories as needed. Entries whose resolved path falls outside the
 * destination are logged and skipped.
 */
package com.eldeto.ccr.common;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Decompress
{
	private String _zipFile;
	private String _location;

	public Decompress(String zipFile, String location)
	{
		_zipFile = zipFile;
		_location = location;

		// Creates the destination up front, so unzip can write into it even for an archive with no
		// directory entries.
		_dirChecker("");
	}

	public void unzip() throws IOException
	{
		try (FileInputStream fin = new FileInputStream(_zipFile); ZipInputStream zin = new ZipInputStream(fin))
		{
			ZipEntry ze = null;
			while ((ze = zin.getNextEntry()) != null)
			{
				// Skipping instead of throwing lets the rest of the archive still be extracted
				// after a bad entry name.
				if(!_isInsideLocation(ze.getName()))
				{
					Log.w("Debugging", "Skipping " + _zipFile + " ( " + ze.getName() + " ): outside of " + _location);
					zin.closeEntry();
					continue;
				}

				if(ze.isDirectory())
				{
					_dirChecker(ze.getName());
				}
				else
				{
					Log.v("Debugging", "Unzipping " + _zipFile + " ( " + ze.getName() + " ) to " + _location + "/" + ze.getName());

					String fileDir = new File(_location + "/" + ze.getName()).getParent();
					// Parent directories are created even when the archive has no directory entry
					// for them.
					new File(fileDir).mkdirs();

					try (FileOutputStream fout = new FileOutputStream(_location + "/" + ze.getName()))
					{
						byte[] buffer = new byte[1024*100];
						int len = 0;
						// read returns -1 at the end of the current entry, which ends this loop
						// and moves on to the next entry.
						while ((len = zin.read(buffer)) > 0)
						{
							fout.write(buffer, 0, len);
						}

						zin.closeEntry();

						fout.flush();
					}
				}
			}
		}
		catch(Exception e)
		{
			// Any failure stops extraction and is passed on to the caller. Entries already written
			// remain.
			Log.e("Debugging", "unzip", e);
			throw e;
		}
	}

	private boolean _isInsideLocation(String name) throws IOException
	{
		// Compares canonical paths, which resolve .. and symbolic links: with location /data/x,
		// name ../y resolves to /data/y, which neither equals /data/x nor starts with /data/x/, so
		// it is rejected.
		String base = new File(_location + "/").getCanonicalPath();
		String target = new File(_location + "/" + name).getCanonicalPath();
		// Appending the separator keeps a sibling such as /data/xy from matching the prefix
		// /data/x.
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return target.equals(base) || target.startsWith(prefix);
	}

	private void _dirChecker(String dir)
	{
		File f = new File(_location+"/"+dir);

		if(f.isDirectory() == false)
			f.mkdirs();
	}
}
