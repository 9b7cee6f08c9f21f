package tortadex;

import javax.swing.JTextArea;

/**
 *  Text area that shows text the user cannot edit.
 * 
 */
public class ReadOnlyText extends JTextArea {
    
    public ReadOnlyText() {
        super();
        
        this.setEditable(false);
    }
    
}
