package daldanor;

import teldara.IxeMeta;

/**
 * Entry point of the program.
 * Prints the program metadata with the "meta" tag, otherwise starts the application.
 */
public class CoreRun {

    /**
     * With the meta tag, only the metadata is printed and no window is opened; otherwise the
     * fullscreen tag is stored before the Manager is built.
     */
    public static void main(String args[]) {
        boolean fullscreen = IxeMeta.tag(args, "fullscreen");
        boolean meta = IxeMeta.tag(args, "meta");
        

        if (meta) {
            System.out.println(IxeMeta.meta("name", HardInfo.NAME, "description", HardInfo.DESCRIPTION, "time", HardInfo.TIME+"", "time-modified", HardInfo.TIME_MODIFIED+"", "version-major", HardInfo.VERSION_MAJOR+"", "version-minor", HardInfo.VERSION_MINOR+""));
        } else {
            HardInfo.FULLSCREEN = fullscreen;
            
            new Manager();

            
        }
    }
}
