/*
 * Builds a slider with tick marks every five steps and text labels at each quarter of its range.
 */
package tortadex;

import java.util.Hashtable;

import javax.swing.JLabel;
import javax.swing.JSlider;

/**
 *  Slider for a criteria value ranged from 0 to 100, labelled in hexadecimal fractions.
 * 
 */
public class CriteriaSlider extends JSlider {
    
    public CriteriaSlider() {
        super();
        
        // The no-argument JSlider spans 0 to 100 and starts at 50, so the value is reset to the
        // bottom.
        this.setValue(0);
        this.setMajorTickSpacing(25);
        this.setMinorTickSpacing(5);
        Hashtable<Integer,JLabel> labels = new Hashtable<>();
        
        // Labels are hexadecimal fractions of the full range: 25 of 100 is 0.25, which is 4/16,
        // shown as ".4".
        labels.put(0, new JLabel("0"));
        labels.put(25, new JLabel(".4"));
        labels.put(50, new JLabel(".8"));
        labels.put(75, new JLabel(".C"));
        labels.put(100, new JLabel("1"));
        
        this.setLabelTable(labels);
        this.setPaintLabels(true);
        
        this.setPaintTicks(true);
        this.setSnapToTicks(false);
        
    }
    
}
