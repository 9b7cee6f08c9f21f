/*
 * Static wrappers around JOptionPane that place message and input dialogs over one shared window.
 * input returns null when the dialog is cancelled.
 */
package teldara;

import javax.swing.JOptionPane;

import ralneno.Window;

public class IxeDialog {
    /**
     * Dialog parent for every helper here. It must be set before the dialogs are wanted over the
     * window; while it is null, JOptionPane uses its default frame.
     */
    public static Window DialogWindow;

    public static void error(String msg){
        JOptionPane.showMessageDialog(DialogWindow, msg, "Error Alarm", JOptionPane.ERROR_MESSAGE);
    }

    public static void msg(String msg){
        JOptionPane.showMessageDialog(DialogWindow, msg, "Information", JOptionPane.PLAIN_MESSAGE);
    }

    public static String input(String title, String msg){
        return input(title, msg, "");
    }

    public static String input(String title, String msg, String initial_value){
        return (String)JOptionPane.showInputDialog(DialogWindow, msg,
                title, JOptionPane.PLAIN_MESSAGE, null,
                null, initial_value);
    }

}
