package daldanor;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import teldara.IxeDialog;

import ralneno.Window;

/**
 * Manage the execution flow between the main window and other processes.
 * also manage some components dependencies.
 * 
 */
public class Manager implements Runnable{
    
    /** Service executor. **/
    private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
    /** Service handle : Main thread execution. **/
    private final ScheduledFuture<?> scheduler_handle;
    
    /** Main window : The application display. */
    private final Window window;
    
    public Manager() {
        this.window = new Window(HardInfo.NAME);
        
        // The dialog window is assigned before the update schedule starts, so it is already set on
        // the first tick.
        IxeDialog.DialogWindow = window;
        
        // Main loop : 10 updates per second.
        this.scheduler_handle = this.scheduler.scheduleAtFixedRate(this, 0, 100, TimeUnit.MILLISECONDS);
    }
    
    /**
     * Runs on the single scheduler thread every 100 ms. Fixed-rate runs never overlap, so a slow
     * update delays the next tick instead.
     */
    @Override
    public void run() {
        if (window.request_close) {
            // The scheduler's thread is not a daemon and would keep the JVM alive, so the exit
            // call ends the process after the ticks are cancelled.
            scheduler_handle.cancel(true);
            System.exit(0);
        } else {
            // Main update routine
            window.update();
        }
    }
    
    
}
