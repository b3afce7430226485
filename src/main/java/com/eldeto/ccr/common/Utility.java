/*
 * File helpers for unpacking bundled assets. CopyAssets walks an AssetManager tree and writes its
 * files under a destination folder, unzipping each .zip it copies. deleteDirectory removes a
 * folder tree, and copyFile streams bytes from one stream to another through a buffer the caller
 * supplies.
 */
package com.eldeto.ccr.common;

import android.content.res.AssetManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

public class Utility
{
    /**
     * Deletes children depth-first, then the path itself, and returns only the result of that
     * final delete. A missing path returns false. When listFiles gives null, as for a plain file
     * or an unreadable folder, it returns true and deletes nothing.
     */
    public static boolean deleteDirectory(File path)
    {
        if( path.exists() )
        {
            File[] files = path.listFiles();
            if (files == null)
                return true;
            for(int i=0; i<files.length; i++)
            {
                if(files[i].isDirectory())
                    deleteDirectory(files[i]);
                else
                    files[i].delete();
            }
        }
        return( path.delete() );
    }

    /**
     * Copies the asset tree under path into tempPath/path. A plain file lists no children, so
     * recursing into it does nothing. Opening a directory throws, and the catch skips it, so only
     * files are written. Returns false if any asset could not be listed, copied or unzipped.
     */
    public static boolean CopyAssets(AssetManager assetManager, String path, String tempPath)
    {
        boolean copied = true;
        String assets[] = null;
        try
        {
            assets = assetManager.list(path);
        }
        catch(IOException e)
        {
            Log.e("Debugging", e.getMessage());
            return false;
        }

        if(assets != null && assets.length > 0)
        {
            // Only a path with children gets a folder. A mkdirs failure is logged and the loop
            // still runs, so the file writes below fail and are caught.
            String fullPath = tempPath + "/" + path;
            File dir = new File(fullPath);
            if (!dir.isDirectory())
                if (!dir.mkdirs())
                    Log.e("Debugging", "Error creating folder : " + fullPath);

            // One 100 KiB buffer is shared by all files copied at this level; each recursive call
            // makes its own.
            byte[] buffer = new byte[1024 * 100];

            for (String asset : assets)
            {
                // Entries with these names are never copied, and neither are their subtrees. Empty
                // and dot entries are skipped as well, which keeps the recursion from looping on
                // itself.
                if(asset.equals("sounds") || asset.equals("images") || asset.equals("fonts") || asset.equals("kioskmode") ||
                        asset.equals("webkit") || asset.equals("defaultProfile.pro") || asset.length() == 0 ||
                        asset.equals(".") || asset.equals("..") || asset.equals("./") || asset.equals("../"))
                    continue;

                // For example, path "Resources" and asset "a.zip" give "Resources/a.zip". An empty
                // path gives just the asset name.
                String assetPath = path.length() != 0 ? path + "/" + asset : asset;
                try
                {
                    // Recursively copy each asset.
                    if (!CopyAssets(assetManager, assetPath, tempPath))
                        copied = false;

                    String destFile = tempPath + "/" + assetPath;
                    try (InputStream in = assetManager.open(assetPath); OutputStream out = new FileOutputStream(destFile))
                    {
                        // Copy from input to output
                        copyFile(in, out, buffer);
                    }

                    // Takes the text after the last dot and lower-cases it with a fixed locale, so
                    // "A.ZIP" matches on any device language. A name with no dot gives lastIndexOf
                    // -1, so the whole name is used.
                    String ext = asset.substring(asset.lastIndexOf(".") + 1, asset.length()).toLowerCase(Locale.ENGLISH);
                    if (ext.equals("zip"))
                    {
                        File f = new File(destFile);
                        // Decompress is given the archive and the folder that holds it. The
                        // archive is then deleted, so the copied .zip does not remain.
                        Decompress d = new Decompress(destFile, f.getParent());
                        d.unzip();
                        f.delete();
                    }
                }
                catch(Exception e)
                {
                    // A directory, copied by the recursive call above, is expected to throw here.
                    if (!new File(tempPath + "/" + assetPath).isDirectory())
                        copied = false;
                    Log.e("Debugging", e.getMessage());
                }
            }
        }
        return copied;
    }

    static void copyFile(InputStream in, OutputStream out, byte[] buffer) throws IOException
    {
        int read;
        // read returns -1 at the end of the stream. Only the bytes actually read are written, so a
        // short last read writes no stale buffer bytes. Neither stream is closed here.
        while((read = in.read(buffer)) != -1)
            out.write(buffer, 0, read);
        out.flush();
    }
}
