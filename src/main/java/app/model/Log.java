package app.model;

import java.util.Vector;

/**
 * Tag-based logger. Tags 4, 8, 16 and 64 go to the console. Tag 128 is kept in memory with the
 * newest entry first.
 */
public final class Log
{

    public static void log(int facilities, String msg)
    {
        String s;
        switch (facilities)
        {
        case 4:
            s = "Error: ";
            break;

        case 8:
            s = "Warning: ";
            break;

        case 16:
            s = "Info: ";
            break;

        case 32:
            s = "Game data: ";
            break;

        case 64:
            s = "BT: ";
            break;

        case 128:
            s = "Screen: ";
            break;

        default:
            s = "";
            break;
        }
        // 0x5c covers 4, 8, 16 and 64, but not 32, so "Game data" is never printed.
        if ((facilities & 0x5c) != 0)
            System.out.println(s + (System.currentTimeMillis() & 0xffffL) + ": " + msg);
        if ((facilities & 0x80) != 0)
            entries.insertElementAt(s + (System.currentTimeMillis() & 0xfffffL) + ": " + msg, 0);
    }

    private static Vector entries;

    static
    {
        entries = new Vector();
    }
}
