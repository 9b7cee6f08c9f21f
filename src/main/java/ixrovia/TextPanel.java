package ixrovia;

import java.io.File;

import tortadex.ReadOnlyText;

/**
 * Modified version of the {@link ReadOnlyText}. 
 * Provide additionnal attributes for multiple files.
 */
public class TextPanel extends ReadOnlyText {
    
    /** Current file to be displayed. */
    File file = null, reference_file = null;
    String text = "", text_reference = "";
    
    public String get_reference() {
        return text_reference;
    }
    
    public void set(File file, String text) {
        this.file = file;
        this.text = text;
    }
    
    public void set_reference(File file, String text) {
        reference_file = file;
        text_reference = text;
    }
    
    public boolean is_reference() {
        // File objects are compared by identity, so another File with the same path is not the
        // reference.
        return reference_file != null && file == reference_file;
    }
    
    public void set_as_reference() {
        // When the current file is not already the reference, its text becomes the new reference
        // text.
        if (reference_file == file) return;
        reference_file = file;
        text_reference = text;
    }
    
    /**
     * Set the component do show the text or its reference.
     * @param reference if show reference.
     */
    public void toggle(boolean reference) {
        // Nothing is shown until this is called; set and set_reference only store the text.
        this.setText(reference ? text_reference : text);
        this.revalidate();
        this.repaint();
    }
}
