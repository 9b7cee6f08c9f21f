package daldanor;

/**
 * General informations about the program.
 * 
 */
public class HardInfo {
    //Time strings : 
    // date +"%s"
    // date +"%d/%m/%Y"
    // date +"%m/%d/%Y"
    
    /** Files creations times. */
    public static final long TIMES[] = new long[]{
        1634467840l,
        
    };
    /** First creation date (usually the major creation). */
    public static final long TIME = TIMES[0];
    /** Last time modified. */
    public static final long TIME_MODIFIED = TIMES[TIMES.length-1];
    
    /** Version number major. */
    public static final int VERSION_MAJOR = 1;
    /** Version number secondary. */
    public static final int VERSION_MINOR = TIMES.length-1;
    /** Version as string. @see VERSION_MAJOR, @see VERSION_MINOR */
    public static final String VERSION_STR = VERSION_MAJOR+"."+VERSION_MINOR;
    /** Name of the program. */
    public static final String NAME = "\u2734Filter";
    /** Description of the program. */
    public static final String DESCRIPTION = 
             "Compare files, filter them by criteria and manual selection."
              ;
    
    /** For developers. */
    public static final boolean DEBUG_MODE = false;
    /** Automatically loaded configuration if exists. */
    public static final String AUTO = "auto.list";
    
    /**
     * This is the only mutable field. CoreRun sets it from the fullscreen tag before the Manager
     * is created, and it stays false when the program only prints metadata.
     */
    public static boolean FULLSCREEN = false;
}
