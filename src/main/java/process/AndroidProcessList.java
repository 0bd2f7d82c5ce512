package process;

import com.jaredrummler.android.processes.models.AndroidAppProcess;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds the list of running {@link AndroidAppProcess} entries from the /proc virtual filesystem.
 */
public abstract class AndroidProcessList {

    /** Whether log messages are formatted. */
    public static boolean debug = false;

    /**
     * Constructs a list of processes running on Android.
     * 
     * @return List of processes running on Android.
     */
    public static List listProcesses() {
        // Entries come in directory-listing order, and each one is an AndroidAppProcess.
        List processList = new ArrayList();

        // Every directory under /proc whose name is a number belongs to a process
        File[] files = new File("/proc").listFiles();

        for (File file : files) {
            if (file.isDirectory()) {

                int pid;
                try {
                    // Directory names that aren't integers, such as "self", are not processes and
                    // are skipped.
                    pid = Integer.parseInt(file.getName());
                } catch (NumberFormatException e) {
                    continue;
                }

                try {
                    // Only pids the constructor accepts as app processes are kept. A read failure
                    // goes to logError, and that pid is left out.
                    AndroidAppProcess process = new AndroidAppProcess(pid);
                    processList.add(process);

                } catch (AndroidAppProcess.NotAndroidAppProcessException e) {
                    // Not an app process; skip it.
                } catch (IOException e) {
                    logError(e, "Error reading from /proc/%d.", pid);
                }
            }
        }
        return processList;
    }
    /**
     * Formats a message when debugging is enabled; the result is not written anywhere.
     * 
     * @param message Format-string message.
     * @param args Arguments for the format-string message.
     */
    public static void logMessage(String message, Object... args) {
        // Formatting is skipped when no arguments are given, so a message containing % is never
        // parsed.
        if (debug && args.length != 0) {
            message = String.format(message, args);
        }
    }

    /**
     * Formats an error message when debugging is enabled; the result is not written anywhere.
     * 
     * @param error Exception that was thrown.
     * @param message Format-string message.
     * @param args Arguments for the format-string message.
     */
    public static void logError(Throwable error, String message, Object... args) {
        if (debug && args.length != 0) {
            message = String.format(message, args);
        }
    }
}
