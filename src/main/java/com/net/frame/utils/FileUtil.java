package com.net.frame.utils;

import java.io.File;

public class FileUtil
{

    /**
     * Deletes a file, or a folder with everything in it.
     */
    public static void deleteFile(File file)
    {
        // A folder is emptied first, since delete only removes an empty one. Results are not
        // reported.
        if (file.isDirectory())
        {
            File[] children = file.listFiles();
            if (children != null)
            {
                for (File child : children)
                {
                    deleteFile(child);
                }
            }
        }
        file.delete();
    }

    /**
     * The folder at path, created with its parents when missing.
     */
    public static File openOrCreatDir(String path)
    {
        File dir = new File(path);
        // The File is returned whether or not mkdirs managed to create it.
        if (!dir.exists())
            dir.mkdirs();
        return dir;
    }

}
