package eu.seltatra.MySMS.Helpers;

import eu.seltatra.MySMS.AsyncTasks.ConvertThreadsToStringTask;

import java.text.SimpleDateFormat;

public class Tools {

    /**
     * Date and time to the minute, with no '/', since it also names the export file.
     */
    public static SimpleDateFormat getSimpleDateFormat() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm");
    }

    public static String getFileExtensionFor(ConvertThreadsToStringTask.Format format) {
        switch (format) {
            case JSON:
                return "json";
            case HTML:
                return "html";
            default:
                return "txt";
        }
    }
}
