/*
 * Base window for the application. Closing it does not dispose it; instead it sets request_close,
 * and subclasses supply update. Each frame opens centered at half the screen size, and all frames
 * share one file chooser.
 */
package ralneno;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JFrame;

import daldanor.Screen;

public abstract class Frame extends JFrame {
    /**
     * Static, so every Frame shares one chooser. Each new Frame reruns init_dialog, which resets
     * its directory to the working directory.
     */
    protected static final JFileChooser fc = new JFileChooser();

    public boolean request_close = false;
    public boolean request_fullscreen = true;

    public Frame(String title){
        super();

        init_dialog();

        // Doing nothing on close leaves the close to whatever code reads request_close.
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                request_close = true;
            }
        });

        setSize(Screen.w / 2, Screen.h / 2);
        setLocationRelativeTo(null);

        setTitle(title);
    }

    private void init_dialog(){
        fc.setCurrentDirectory(new File("."));
        fc.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
        fc.setMultiSelectionEnabled(true);
    }

    public abstract void update();
}
