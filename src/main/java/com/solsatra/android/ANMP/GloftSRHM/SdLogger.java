/*
 * Appends text lines to a fixed log file on external storage. Loading the class truncates the file
 * once, and ready is set only if that succeeds; out then writes one line per call and silently
 * drops I/O errors.
 */
package com.solsatra.android.ANMP.GloftSRHM;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

public class SdLogger
{
    private static final String logPath = "/sdcard/SD_Log.txt";
    private static boolean ready = false;
    
    static
    {
        init();
    }
    
    private static void init()
    {
        try
        {
            FileWriter writer = new FileWriter(logPath);
            new PrintWriter(writer).close();
            writer.close();
            ready = true;
        }
        catch (IOException e)
        {
            ready = false;
        }
    }
    
    public static void out(String message)
    {
        if (ready) {
            try
            {
                // Append mode keeps earlier lines, and the file is reopened and closed on every
                // call.
                FileWriter writer = new FileWriter(logPath, true);
                PrintWriter printWriter = new PrintWriter(writer);
                printWriter.println(message);
                printWriter.close();
                writer.close();
            }
            catch (IOException e) {}
        }
    }
}
