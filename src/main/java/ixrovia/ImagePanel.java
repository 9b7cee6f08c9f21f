package ixrovia;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.swing.JComponent;

/**
 * Create a simple drawing panel with the given image.
 * 
 */
public class ImagePanel extends JComponent {
    /**
     * Written on each paint with the scaled image size, or 0 by 0 when nothing is shown.
     */
    private Dimension dimension = new Dimension();
    /** Current file to be displayed. */
    File file = null, reference_file = null;
    BufferedImage image = null, image_default = null, image_reference = null;
    
    /**
     * Set the given image with its file to this render panel.
     * Make sure the parameters are not null.
     * @param file the file. 
     * @param image the image.
     */
    public void set(File file, BufferedImage image) {
        this.file = file;
        this.image_default = image;
    }
    /**
     * Set the reference image with its file.
     * @param file the reference file.
     * @param image the reference image.
     */
    public void set_reference(File file, BufferedImage image) {
        this.reference_file = file;
        this.image_reference = image;
    }
    
    public boolean is_reference() {
        // File objects are compared by identity, so another File with the same path is not the
        // reference.
        return reference_file != null && file == reference_file;
    }
    
    public void set_as_reference() {
        if (reference_file == file) return;
        reference_file = file;
        image_reference = image_default;
    }
    
    /**
     * Set the component do draw the image or its reference.
     * @param reference if show reference.
     */
    public void toggle(boolean reference) {
        // set and set_reference only store images; nothing is drawn until this chooses one.
        image = reference ? image_reference : image_default;
        this.revalidate();
        this.repaint();
    }
    
    public ImagePanel() {
        super();
        this.setPreferredSize(dimension);
    }
    
    public static float similarity(BufferedImage b1, BufferedImage b2) {
        float score =  0.f;
        
        
        
        return score;
    }
    
    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);

        if (image != null) {
            double img_w = image.getWidth();
            double img_h = image.getHeight();
            
            double panel_w = this.getWidth();
            double panel_h = this.getHeight();
            
            // Y over X
            double aspect_1 = img_h/img_w;
            double aspect_2 = panel_h/panel_w;
            
            double scale;
            // Fits the whole image while keeping proportions. A 200x100 image in a 400x400 panel
            // has aspect 0.5 < 1, so the scale is 2 and it is drawn 400x200 at y 100.
            if (aspect_1 < aspect_2) {
                // Fit in X.
                scale = panel_w/img_w;
            } else {
                // Fit in Y.
                scale = panel_h/img_h;
            }
            double scaled_w = scale*img_w;
            double scaled_h = scale*img_h;
            dimension.width = (int)(scaled_w);
            dimension.height = (int)(scaled_h);
            
            double x = panel_w > scaled_w ? (panel_w - scaled_w)/2.0 : 0;
            double y = panel_h > scaled_h ? (panel_h - scaled_h)/2.0 : 0;
                        
            Graphics2D g2d = (Graphics2D)g;
            
            // Translating before scaling keeps the centring offset in panel pixels.
            g2d.translate(x, y);
            
            g2d.scale(scale, scale);
            
            g2d.drawImage(image, 0, 0, null);
        } else {
            dimension.width = 0;
            dimension.height = 0;
        }
    }

    public BufferedImage get_reference() {
        return image_reference;
    }
}
