/*
 * Builds the menu bar for a Window: File, Window and Action menus, then a version label at the
 * right edge. The File items call the window's open and export methods or set its request_close
 * flag. The fullscreen item writes the global HardInfo.FULLSCREEN and sets request_fullscreen.
 * Each Action item asks the window for its selected FilterView and does nothing if there is none.
 * adjust_actions enables the Action menu only while a view is given, and sets its two check boxes
 * from that view's state. The window is expected to call adjust_actions when the selection
 * changes.
 */
package ralneno;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.Box;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;

import daldanor.HardInfo;

public class Menubar extends JMenuBar {
    private Window window;
    private JMenu m_action;
    private JCheckBoxMenuItem mi_action_reference,
                            mi_action_filter;
    private JMenuItem mi_down, mi_skip, mi_up;

    /**
     * The Action items are created before the gen_ methods run, because gen_action_menu adds
     * listeners to them and its final adjust_actions call uses m_action.
     */
    public Menubar(Window window){
        super();

        m_action = new JMenu("Action");
        mi_action_reference = new JCheckBoxMenuItem("Show reference");
        mi_action_filter = new JCheckBoxMenuItem("Use filter");
        mi_down = new JMenuItem("Pass down");
        mi_skip = new JMenuItem("Skip");
        mi_up = new JMenuItem("Pass up");

        this.window = window;

        // Menus are added left to right in call order, and build_version_label must come last so
        // its glue pushes the label to the far right.
        gen_file_menu();
        gen_window_menu();
        gen_action_menu();
        build_version_label();
    }

    private void gen_file_menu(){
        JMenu menu = new JMenu("File");

        JMenuItem mi_open = new JMenuItem("Open..."),
                mi_append = new JMenuItem("Append..."),
                mi_export_view = new JMenuItem("Export view pass..."),
                mi_export_final = new JMenuItem("Export final pass..."),
                mi_exit = new JMenuItem("Exit program");

        mi_open.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Open passes false and Append passes true. The two items differ only in this
                // flag.
                window.open_file(false);
            }
        });

        mi_append.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                window.open_file(true);
            }
        });

        mi_export_view.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // View pass passes true and final pass passes false.
                window.export_pass(true);
            }
        });

        mi_export_final.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                window.export_pass(false);
            }
        });

        mi_exit.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Sets the same flag the window's close listener sets, so Ctrl+Escape and closing
                // the window lead to the same request.
                window.request_close = true;
            }
        });

        mi_open.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, InputEvent.CTRL_DOWN_MASK));
        mi_append.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, InputEvent.CTRL_DOWN_MASK));
        mi_export_view.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_E, InputEvent.CTRL_DOWN_MASK));
        mi_export_final.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R, InputEvent.CTRL_DOWN_MASK));
        mi_exit.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, InputEvent.CTRL_DOWN_MASK));

        menu.add(mi_open);
        menu.add(mi_append);
        menu.addSeparator();
        menu.add(mi_export_view);
        menu.add(mi_export_final);
        menu.addSeparator();
        menu.add(mi_exit);

        add(menu);
    }

    private void gen_window_menu(){
        JMenu menu = new JMenu("Window");

        JCheckBoxMenuItem mi_fullscreen = new JCheckBoxMenuItem("Fullscreen");

        // Starts from the global setting, so the check box matches the mode in effect when the bar
        // is built.
        mi_fullscreen.setSelected(HardInfo.FULLSCREEN);

        mi_fullscreen.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // By the time the listener runs, getState already returns the toggled value, and
                // that value is stored before the window is flagged to apply it.
                HardInfo.FULLSCREEN = mi_fullscreen.getState();
                window.request_fullscreen = true;
            }
        });

        mi_fullscreen.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F11, InputEvent.CTRL_DOWN_MASK));

        menu.add(mi_fullscreen);
        add(menu);
    }

    private void gen_action_menu(){

        mi_action_reference.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The view is looked up on each action, so the item acts on whichever view is
                // selected at that moment.
                FilterView view = window.get_selected_view();
                if(view != null) view.toggle_use_reference(mi_action_reference.getState());
            }
        });

        mi_action_filter.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                FilterView view = window.get_selected_view();
                if(view != null) view.toggle_filter(mi_action_filter.getState());
            }
        });

        mi_skip.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                FilterView view = window.get_selected_view();
                if(view != null) view.file_skip();
            }
        });

        mi_down.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                FilterView view = window.get_selected_view();
                // Pass down calls move_file with false as its first argument and Pass up with
                // true. Both pass false as the second argument.
                if(view != null) view.move_file(false, false);
            }
        });

        mi_up.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                FilterView view = window.get_selected_view();
                if(view != null) view.move_file(true, false);
            }
        });

        // Shortcuts are Ctrl+Q reference, Ctrl+Z filter, Ctrl+A down, Ctrl+S skip and Ctrl+D up.
        mi_action_reference.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q, InputEvent.CTRL_DOWN_MASK));
        mi_action_filter.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK));

        mi_skip.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_DOWN_MASK));
        mi_down.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.CTRL_DOWN_MASK));
        mi_up.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_D, InputEvent.CTRL_DOWN_MASK));

        m_action.add(mi_down);
        m_action.add(mi_skip);
        m_action.add(mi_up);
        m_action.addSeparator();
        m_action.add(mi_action_reference);
        m_action.add(mi_action_filter);

        add(m_action);

        // Called with null, so the Action menu starts disabled until a view is passed in.
        adjust_actions(null);
    }

    private void build_version_label(){
        this.add(Box.createHorizontalGlue());

        JLabel version_lbl = new JLabel("Version " + HardInfo.VERSION_STR);
        version_lbl.setBorder(new EmptyBorder(0, 10, 0, 10));
        add(version_lbl);
    }

    public void adjust_actions(FilterView view){
        m_action.setEnabled(view != null);

        if(view != null) {
            // With a null view, the check boxes keep their last states, but they cannot be reached
            // while the menu is disabled.
            mi_action_reference.setState(view.use_reference);
            mi_action_filter.setState(view.table.enabled_filter);
        }
    }
}
