package com.net.frame.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Keeps an object in a file by Java serialization.
 */
public class ObjectIO
{

    /**
     * Writes obj to path, creating the parent folders; false when it could not be written.
     */
    public static boolean saveObject(Object obj, String path)
    {
        ObjectOutputStream out = null;
        try
        {
            File file = new File(path);
            File parent = file.getParentFile();
            // A bare file name has no parent and is written relative to the working folder.
            if (parent != null && !parent.exists())
                parent.mkdirs();
            // An existing file is replaced. If writing fails midway, the file may be left partial,
            // and readObject then returns null for it.
            out = new ObjectOutputStream(new FileOutputStream(file));
            out.writeObject(obj);
            return true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
        finally
        {
            if (out != null)
            {
                try
                {
                    out.close();
                }
                catch (Exception e)
                {
                }
            }
        }
    }

    /**
     * The object kept at path, or null when there is no file or it cannot be read back.
     */
    public static Object readObject(String path)
    {
        File file = new File(path);
        // No file, or a folder at path, gives null without an exception.
        if (!file.isFile())
            return null;
        ObjectInputStream in = null;
        try
        {
            in = new ObjectInputStream(new FileInputStream(file));
            // The caller casts the result. A class whose serialVersionUID changed since saving
            // fails to read and gives null.
            return in.readObject();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
        finally
        {
            if (in != null)
            {
                try
                {
                    in.close();
                }
                catch (Exception e)
                {
                }
            }
        }
    }

}
