/*
 * A Swing panel for one numbered pass of files. Picking a row in the file table on the west opens
 * that file in the center as text or an image, with its size in hex shown in the action bar. The
 * east tabs hold the filter criteria and the selection tools. Action buttons and the table's popup
 * menu hand files to the owning window with an up or down flag and this view's index, then take
 * them out of this table; when it empties, the window is asked to remove the pass. The shared
 * fields type, selection_nb, use_reference and index decide what is enabled after each change.
 */
package ralneno;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Random;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import tortadex.CriteriaSlider;

import ixrovia.Criteria;
import ixrovia.ImagePanel;
import ixrovia.TextPanel;

import teldara.Ixe;
import teldara.IxeFile;

public class FilterView extends JPanel    {

    /**
     * Shared source for the Random and Random step selections.
     */
    private Random random = new Random();
    private ImagePanel image = new ImagePanel();
    private TextPanel text = new TextPanel();
    /**
     * Text previews are shown through this scroll pane; open() adds and removes the pane, never
     * the bare text panel.
     */
    private JScrollPane scroller = new JScrollPane(text);
    private JPanel center_panel = new JPanel(new BorderLayout());
    /**
     * Two rows: the size label, then the action buttons. open() hides it whenever type is
     * negative.
     */
    private JPanel panel_action = new JPanel(new GridLayout(2, 1));
    /**
     * Owner of all passes: it receives moved files, export and pass-removal requests, and its menu
     * is refreshed on every open().
     */
    private Window window;
    /**
     * This view's position among the passes; at 0 every Pass down control is disabled.
     */
    public int index;

    public FileTable table = new FileTable();
    private JPopupMenu table_popup = new JPopupMenu();
    public Criteria criteria = new Criteria(this, table);
    /**
     * -1 means nothing previewable, 0 text, 1 image; a failed text load leaves Integer.MIN_VALUE,
     * which is also stored on the row.
     */
    private int type = -1;

    private JCheckBox  reference_box = new JCheckBox("Reference");
    private JCheckBox filter_box = new JCheckBox("Filtered table");
    private JCheckBox invert_box = new JCheckBox("Inverted results");
    /**
     * Order matters: listeners and update_actions reach these by position, 0 Pass down, 1 Skip, 2
     * Pass up, 3 the reference box.
     */
    private JComponent[] actions = new JComponent[]{new JButton("Pass down"), new JButton("Skip"), new JButton("Pass up"), reference_box};
    public boolean use_reference = false;

    /**
     * Index layout used by update(): 0 to 2 on the File tab, 3 and 4 on the Text tab, 5 to 8 on
     * the Image tab.
     */
    private JTextField[] criterias = new JTextField[9];
    /**
     * Slot 0 is image similarity, slot 1 text similarity.
     */
    private CriteriaSlider[] criteria_sliders = new CriteriaSlider[2];
    private JTextArea text_search = new JTextArea();

    private JLabel selection_label = new JLabel();
    private JLabel info_field = new JLabel("", JLabel.LEFT);
    private JButton btn_select_none =  new JButton("None");
    private JButton btn_select_all =  new JButton("All");
    private JButton btn_select_random =  new JButton("Random");
    private JButton btn_select_step =  new JButton("Step");
    private JButton btn_select_rand_step =  new JButton("Random step");
    private JButton btn_select_pass_down = new JButton("Pass down");
    private JButton btn_select_pass_up = new JButton("Pass up");
    private CriteriaSlider selection_rate_slider = new CriteriaSlider();
    private JTextField selection_field_step = new JTextField();

    private JComboBox box_file_type = new JComboBox<>(new String[]{"Any", "Text", "Image", "Audio", "Video", "App", "Pack"});
    private JComboBox box_img_col = new JComboBox<>(new String[]{"Any", "Red", "Green", "Blue"});
    private JComboBox box_img_lum = new JComboBox<>(new String[]{"Any", "Light", "Dark"});

    /**
     * Row count from the last selection event; -1 until the first one, so the action buttons stay
     * disabled until exactly one row is selected.
     */
    private int selection_nb = -1;

    /**
     * open(null) runs last, after every panel is built, and calls window.menu, so the window's
     * menu must exist before a view is constructed.
     */
    public FilterView(Window window, int index) {
        this.window = window;
        this.index = index;
        this.setLayout(new BorderLayout());

        JPanel panel_action_buttons = new JPanel(new GridLayout(1, actions.length));
        panel_action.add(info_field);
        panel_action.add(panel_action_buttons);

        ((JButton)actions[2]).addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // single is true, so only the lead selected row moves, not the whole selection.
                move_file(true, true);
            }
        });
        ((JButton)actions[1]).addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                file_skip();
            }
        });
        ((JButton)actions[0]).addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                move_file(false, true);
            }
        });
        // Checking the box marks the shown file as the reference. Unchecking clears the reference
        // only if the shown file is the current one, so another file's reference survives.
        reference_box.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                if(reference_box.isSelected())   {
                    if(type == 0)
                        text.set_as_reference();
                    else if(type == 1)
                        image.set_as_reference();
                }
                else    {
                    if(type == 0 && text.is_reference())
                        text.set_reference(null, "");
                    else if(type == 1 && image.is_reference())
                        image.set_reference(null, null);
                }
                if(type == 0)
                    text.toggle(use_reference);
                else if(type == 1)
                    image.toggle(use_reference);
                // Every row whose type matches the shown preview's type is flagged; rows of other
                // types and rows with type -1 are left as they were.
                for(FileRow fr : table.get_data())  {
                    switch (fr.get_type()) {
                        case 0:
                            if (type == 0)
                                fr.set_change_reference(true);
                            break;
                        case 1:
                            if (type == 1)
                                fr.set_change_reference(true);
                            break;
                        default:
                    }
                }
            }
        });
        for(int i = 0; i < actions.length; i++)
            panel_action_buttons.add(actions[i]);
        center_panel.add(panel_action, BorderLayout.SOUTH);
        add(center_panel, BorderLayout.CENTER);

        east_panel();
        west_panel();
        popup();

        open(null);
    }

    private void west_panel()   {
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // Intermediate events during a drag are skipped, so the preview loads once per
                // finished selection.
                if (e.getValueIsAdjusting())
                    return;
                int[] rows = table.getSelectedRows();
                // getSelectedRows is in ascending view order, so with several rows selected the
                // topmost one is previewed.
                int index = rows.length == 0 ? -1 : rows[0];

                FileRow fr = null;
                if (index >= 0 && index < table.get_size())   {
                    // The view index is converted to a model index before table.get, because
                    // sorting or filtering makes the two differ; each is bounds-checked.
                    int filtered_index = table.convertRowIndexToModel(index);
                    if(filtered_index >= 0 && filtered_index < table.get_size())
                        fr = table.get(filtered_index);
                }
                // With nothing selected fr stays null, and open(null) clears the preview.
                open(fr);
                update_selection_label(rows.length);
            }
        });

        JScrollPane scroller = new JScrollPane(table);

        invert_box.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                table.invert_filter = invert_box.isSelected();
                // Resorting reapplies the filter, so the flipped flag takes effect at once.
                table.sorter.sort();
            }
        });


        // Stays disabled until toggle_filter turns filtering on.
        invert_box.setEnabled(false);

        filter_box.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                toggle_filter(filter_box.isSelected());
            }
        });
        JPanel pnl_west_south = new JPanel(new BorderLayout());
        JPanel pnl_west_south_toggles = new JPanel(new GridLayout(2, 1));
        pnl_west_south_toggles.add(filter_box);
        pnl_west_south_toggles.add(invert_box);
        pnl_west_south.add(selection_label, BorderLayout.WEST);
        pnl_west_south.add(pnl_west_south_toggles, BorderLayout.EAST);

        JPanel panel_west = new JPanel(new BorderLayout());
        panel_west.add(scroller, BorderLayout.CENTER);
        panel_west.add(pnl_west_south, BorderLayout.SOUTH);
        add(panel_west, BorderLayout.WEST);
    }

    private void east_panel()   {
        JTabbedPane tabs = new JTabbedPane();
        JPanel file_tab = new JPanel(new BorderLayout());
        JPanel text_tab = new JPanel(new BorderLayout());
        JPanel image_tab = new JPanel(new BorderLayout());
        JPanel selection_tab = new JPanel(new BorderLayout());
        JPanel _file_tab = new JPanel(new BorderLayout());
        JPanel _text_tab = new JPanel(new BorderLayout());
        JPanel _image_tab = new JPanel(new BorderLayout());
        JPanel _selection_tab = new JPanel(new BorderLayout());
        // Each GridLayout row count must equal the number of components added to that grid below:
        // 4, 2, 6, and 8 buttons in 4 rows of 2.
        int file_rows = 4;
        int image_rows = 6;
        int text_rows = 2;
        int selection_rows = 4;
        JPanel file_tab_field = new JPanel(new GridLayout(file_rows, 1));
        JPanel text_tab_field = new JPanel(new GridLayout(text_rows, 1));
        JPanel image_tab_field = new JPanel(new GridLayout(image_rows, 1));
        JPanel selection_tab_buttons = new JPanel(new GridLayout(selection_rows, 2));
        JPanel file_tab_labels = new JPanel(new GridLayout(file_rows, 1));
        JPanel text_tab_labels = new JPanel(new GridLayout(text_rows, 1));
        JPanel image_tab_labels = new JPanel(new GridLayout(image_rows, 1));

        int padding  = 6;
        file_tab_labels.setBorder(BorderFactory.createEmptyBorder(0, padding, 0, padding));
        text_tab_labels.setBorder(BorderFactory.createEmptyBorder(0, padding, 0, padding));
        image_tab_labels.setBorder(BorderFactory.createEmptyBorder(0, padding, 0, padding));
        Dimension dim = new Dimension(100, 20);
        for(int i = 0; i < criterias.length; i++)   {
            criterias[i] = new JTextField();
            criterias[i].setPreferredSize(dim);
        }
        criteria_sliders[0] = new CriteriaSlider();
        criteria_sliders[1] = new CriteriaSlider();

        file_tab_labels.add(new JLabel("Name search", JLabel.CENTER));
        file_tab_labels.add(new JLabel("Min length", JLabel.CENTER));
        file_tab_labels.add(new JLabel("Max length", JLabel.CENTER));
        file_tab_labels.add(new JLabel("Type", JLabel.CENTER));
        file_tab_field.add(criterias[0]);
        file_tab_field.add(criterias[1]);
        file_tab_field.add(criterias[2]);
        file_tab_field.add(box_file_type);
        box_file_type.setSelectedIndex(0);

        text_tab_labels.add(new JLabel("Min length", JLabel.CENTER));
        text_tab_labels.add(new JLabel("Max length", JLabel.CENTER));
        text_tab_field.add(criterias[3]);
        text_tab_field.add(criterias[4]);

        image_tab_labels.add(new JLabel("Min width", JLabel.CENTER));
        image_tab_labels.add(new JLabel("Max width", JLabel.CENTER));
        image_tab_labels.add(new JLabel("Min height", JLabel.CENTER));
        image_tab_labels.add(new JLabel("Max height", JLabel.CENTER));
        image_tab_labels.add(new JLabel("Color", JLabel.CENTER));
        image_tab_labels.add(new JLabel("Luminosity", JLabel.CENTER));
        image_tab_field.add(criterias[5]);
        image_tab_field.add(criterias[6]);
        image_tab_field.add(criterias[7]);
        image_tab_field.add(criterias[8]);
        image_tab_field.add(box_img_col);
        image_tab_field.add(box_img_lum);

        selection_tab_buttons.add(selection_field_step);
        selection_tab_buttons.add(btn_select_step);
        selection_tab_buttons.add(btn_select_none);
        selection_tab_buttons.add(btn_select_all);
        selection_tab_buttons.add(btn_select_random);
        selection_tab_buttons.add(btn_select_rand_step);
        selection_tab_buttons.add(btn_select_pass_down);
        selection_tab_buttons.add(btn_select_pass_up);
        selection_rate_slider.setBorder(BorderFactory.createTitledBorder("Random rate"));
        selection_rate_slider.setValue(50);

        // Walks model rows in model order and counts only those the filter shows (view index not
        // -1). The hex step "3" selects visible rows 0, 3, 6 and so on; "A" selects every tenth
        // row. Text that does not parse, or a step of zero or less, only clears the selection.
        btn_select_step.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                table.clearSelection();
                int step = -1;
                try {
                    step = Integer.parseInt(selection_field_step.getText(), 16);
                }   catch(Exception ex) {}
                if(step > 0)    {
                    table.clearSelection();
                    int size = table.get_size();
                    int count = 0;
                    for (int i = 0; i < size; i++)    {
                        int x = table.convertRowIndexToView(i);
                        if (x >= 0)   {
                            if(count % step == 0)
                                table.getSelectionModel().addSelectionInterval(x, x);
                            count++;
                        }
                    }
                }
            }
        });
        btn_select_none.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                table.clearSelection();
            }
        });
        btn_select_all.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                table.clearSelection();
                int size = table.get_size();
                for(int i = 0; i < size; i++)   {
                    int x = table.convertRowIndexToView(i);
                    if(x >= 0)
                        table.getSelectionModel().addSelectionInterval(x, x);
                }
            }
        });
        // The slider value over 100 is the chance of selecting each visible row; at 50 about half
        // are selected, at 0 none, and at 100 all.
        btn_select_random.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                table.clearSelection();
                float rate = selection_rate_slider.getValue() / 100f;
                int size = table.get_size();
                for(int i = 0; i < size; i++)   {
                    int x = table.convertRowIndexToView(i);
                    if(x >= 0)  {
                        if (random.nextFloat() < rate)
                            table.getSelectionModel().addSelectionInterval(x, x);
                    }
                }
            }
        });
        btn_select_rand_step.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                table.clearSelection();
                int step = -1;
                try {
                    step = Integer.parseInt(selection_field_step.getText(), 16);
                }   catch(Exception ex) {}
                if(step > 0)    {
                    table.clearSelection();
                    int size = table.get_size();
                    int count = 0;
                    // one randomly placed row is picked in every block of "step" visible rows
                    int rstep = step < 2 ? 0 : random.nextInt(step);
                    // With step 4 and a drawn offset of 2, visible rows 2, 6, 10… are picked only
                    // if each block draws 2 again. With step 1 the offset is always 0, so every
                    // visible row is picked.
                    for (int i = 0; i < size; i++)    {
                        int x = table.convertRowIndexToView(i);
                        if (x >= 0)   {
                            if(count % step == rstep)
                                table.getSelectionModel().addSelectionInterval(x, x);
                            count++;
                            // A new offset is drawn as each block of step rows begins, so each
                            // block picks its own position.
                            if(count % step == 0)
                                rstep = step < 2 ? 0 : random.nextInt(step);
                        }
                    }
                }
            }
        });
        // These buttons, like the popup items, pass single false, so every selected row moves.
        btn_select_pass_down.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                move_file(false, false);
            }
        });
        btn_select_pass_up.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                move_file(true, false);
            }
        });

        criteria_sliders[0].setBorder(BorderFactory.createTitledBorder("Similarity to reference"));
        criteria_sliders[1].setBorder(BorderFactory.createTitledBorder("Similarity to reference"));
        // Both similarity sliders start at 0.
        criteria_sliders[0].setValue(0);
        criteria_sliders[1].setValue(0);
        text_search.setBorder(BorderFactory.createTitledBorder("Search lines"));

        _file_tab.add(file_tab_labels, BorderLayout.WEST);
        _file_tab.add(file_tab_field, BorderLayout.CENTER);

        _text_tab.add(criteria_sliders[1], BorderLayout.NORTH);
        _text_tab.add(text_tab_labels, BorderLayout.WEST);
        _text_tab.add(text_tab_field, BorderLayout.CENTER);

        _image_tab.add(criteria_sliders[0], BorderLayout.NORTH);
        _image_tab.add(image_tab_labels, BorderLayout.WEST);
        _image_tab.add(image_tab_field, BorderLayout.CENTER);

        _selection_tab.add(selection_rate_slider, BorderLayout.NORTH);
        _selection_tab.add(selection_tab_buttons, BorderLayout.CENTER);

        file_tab.add(_file_tab, BorderLayout.NORTH);

        JPanel __text_tab = new JPanel(new BorderLayout());
        __text_tab.add(_text_tab, BorderLayout.NORTH);
        text_tab.add(__text_tab, BorderLayout.WEST);
        text_tab.add(text_search, BorderLayout.SOUTH);

        image_tab.add(_image_tab, BorderLayout.NORTH);

        selection_tab.add(_selection_tab, BorderLayout.NORTH);

        JScrollPane file_pane = new JScrollPane(file_tab);
        JScrollPane text_pane = new JScrollPane(text_tab);
        JScrollPane image_pane = new JScrollPane(image_tab);
        JScrollPane selection_pane = new JScrollPane(selection_tab);

        tabs.addTab("File", file_pane);
        tabs.addTab("Text", text_pane);
        tabs.addTab("Image", image_pane);
        tabs.addTab("Selection", selection_pane);
        tabs.setPreferredSize(new Dimension(300, 0));
        add(tabs, BorderLayout.EAST);
    }

    private void update_selection_label(int size)   {
        selection_nb = size;
        // The count is shown in hex; update_actions must follow because the enabled states depend
        // on selection_nb.
        selection_label.setText("Selected lines: " + Ixe.to_hex_int(selection_nb));
        update_actions();
    }

    private void popup()    {
        JMenuItem popup_pass_down = new JMenuItem("Pass down");
        JMenuItem popup_pass_up = new JMenuItem("Pass up");
        JMenuItem popup_export = new JMenuItem("Export pass");
        JMenuItem popup_remove = new JMenuItem("Remove");
        popup_pass_down.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                move_file(false, false);
            }
        });
        popup_pass_up.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                move_file(true, false);
            }
        });
        popup_export.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e){
                window.export_pass(true);
            }
        });
        popup_remove.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Selected rows are turned into model rows and collected before anything is
                // removed, since removal shifts the indices.
                int max_index = -1;
                int[] rows = table.getSelectedRows();
                ArrayList<FileRow> list = new ArrayList<>();
                for (int i = 0; i < rows.length; i++) {
                    if (rows[i] >= 0) {
                        int index = table.convertRowIndexToModel(rows[i]);
                        list.add(table.get(index));
                        if (max_index < index)
                            max_index = index;
                    }
                }
                table.remove_all(list);
                if(table.get_size() != 0)   {
                    // The new selection lands near the removed block: highest removed index minus
                    // the count, clamped to the remaining rows. Removing model rows 5 and 7 gives
                    // 5, selected at its view row; a row hidden by the filter selects nothing.
                    max_index = table.convertRowIndexToView(Ixe.clamp(max_index - rows.length, 0, table.get_size() - 1));
                    if(max_index >= 0)
                        table.setRowSelectionInterval(max_index, max_index);
                }   else
                    window.remove_pass(index);
            }
        });
        table_popup.add(popup_pass_down);
        table_popup.add(popup_pass_up);
        table_popup.addSeparator();
        table_popup.add(popup_export);
        table_popup.addSeparator();
        table_popup.add(popup_remove);
        table.setComponentPopupMenu(table_popup);
        table_popup.addPopupMenuListener(new PopupMenuListener()    {
            @Override
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                // The enabled states are set on a later pass of the event queue, reading the
                // table's selection at that time.
                SwingUtilities.invokeLater(new Runnable()   {
                    @Override
                    public void run()    {
                        boolean valid = table.getSelectedRow() >= 0;
                        // Pass down needs a row and a lower pass; export needs rows and the filter
                        // turned off.
                        popup_pass_down.setEnabled(valid && index > 0);
                        popup_pass_up.setEnabled(valid);
                        popup_remove.setEnabled(valid);
                        popup_export.setEnabled(table.get_size() > 0 && !filter_box.isSelected());
                    }
                });
            }

            @Override
            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {

            }

            @Override
            public void popupMenuCanceled(PopupMenuEvent e) {

            }
        });
    }

    public void file_skip()  {
        int index = table.getSelectedRow();
        if(index >= 0)  {
            // The last shown row wraps around to row 0.
            int next = index == table.getRowCount() - 1 ? 0 : index + 1;
            table.setRowSelectionInterval(next, next);
        }
    }

    /**
     * single uses only the lead row; with no selection it is -1, which is skipped, so nothing
     * moves.
     */
    public void move_file(boolean up, boolean single) {
        int[] rows;
        if(single)
            rows = new int[]{table.getSelectedRow()};
        else
            rows = table.getSelectedRows();

        ArrayList<FileRow> list = new ArrayList<>();
        int max_index = -1;
        for (int i = 0; i < rows.length; i++)   {
            if(rows[i] >= 0)  {
                int index = table.convertRowIndexToModel(rows[i]);

                list.add(table.get(index));
                if (max_index < index)
                    max_index = index;
            }
        }
        // Each file goes to the window with the direction and this view's index, before remove_all
        // drops it here.
        for (int i = 0; i < list.size(); i++)
            window.move_file(up, list.get(i), index);

        table.remove_all(list);

        if(table.get_size() != 0)   {
            // The next selection is the highest moved model row minus the count, floored at 0.
            // Moving model rows 3 and 4 gives 2, shown at its view row. A row hidden by the filter
            // converts to -1 and nothing is selected.
            max_index = table.convertRowIndexToView(Math.max(0, max_index - list.size()));
            if(max_index >= 0)
                table.setRowSelectionInterval(max_index, max_index);
        }   else
            window.remove_pass(index);
    }

    public void open(FileRow fr)    {
        if(fr != null)   {
            type = fr.get_type();
            File file = fr.get_file();
            // Both previews are taken out first, so only the one matching the new type is in the
            // center.
            center_panel.remove(image);
            center_panel.remove(scroller);
            switch (type) {
                case 0:
                    try {
                        String data_text = IxeFile.load_text(file);
                        text.set(fr.get_file(), data_text);
                        center_panel.add(scroller, BorderLayout.CENTER);
                        info_field.setText("Length: " + Ixe.to_hex_int(data_text.length()));
                    } catch (Exception e)  {
                        // The failed type is written back to the row, so it can be told apart from
                        // others later.
                        type = Integer.MIN_VALUE;
                        fr.set_type(type);
                    }
                    break;
                case 1:
                    try {
                        // ImageIO.read returns null for a format it has no reader for; getWidth
                        // then throws and lands in the same catch, so the file is marked -1.
                        BufferedImage data_image = ImageIO.read(file);
                        image.set(file, data_image);
                        center_panel.add(image, BorderLayout.CENTER);
                        info_field.setText("Width: " + Ixe.to_hex_int(data_image.getWidth()) + " Height: " + Ixe.to_hex_int(data_image.getHeight()));
                    } catch (Exception e) {
                        type = -1;
                        fr.set_type(type);
                    }
                    break;
            }
        }   else
            type = -1;
        // Type codes other than 0 and 1 show no preview but keep the action bar if they are not
        // negative.
        text.setVisible(type == 0);
        image.setVisible(type == 1);
        panel_action.setVisible(type >= 0);
        // Reapplied on every open, since the index can change through set_index.
        actions[0].setEnabled(index != 0);
        // Syncing the box fires its item listener, which may re-mark or clear the reference for
        // the shown type.
        reference_box.setSelected(is_reference());

        window.menu.adjust_actions(this);
        image.toggle(use_reference);
        text.toggle(use_reference);

        revalidate();
        repaint();
    }

    public void toggle_filter(boolean state)    {
        // The check stops recursion: filter_box.setSelected fires its listener, which calls back
        // here with the same state and returns at once.
        if(table.enabled_filter != state) {
            table.enabled_filter = state;
            table.sorter.sort();
            filter_box.setSelected(state);
            update_actions();
            invert_box.setEnabled(state);
        }
    }

    public void toggle_use_reference(boolean toggle)    {
        // Returns early when nothing changes, so the panels are not toggled again.
        if(this.use_reference == toggle)
            return;
        this.use_reference = toggle;

        update_actions();
        image.toggle(use_reference);
        text.toggle(use_reference);
    }

    public void update_actions() {
        for(int i = 0; i < actions.length; i++)
            actions[i].setEnabled(!use_reference && selection_nb == 1);
        if(index == 0)
            actions[0].setEnabled(false);
        // The reference box follows the single-row rule alone, so it stays usable in reference
        // mode.
        reference_box.setEnabled(selection_nb == 1);
    }

    public boolean is_reference()   {
        // True only when the shown preview's own panel holds the reference; an image reference
        // does not count while text is shown.
        return (type == 0   && text.is_reference())
            || (type == 1  && image.is_reference());
    }

    public void set_index(int index)   {
        this.index = index;
        if(index == 0)
            actions[0].setEnabled(false);
    }

    /**
     * Reads every criterion, with empty or invalid numbers as -1 and combo boxes by position, so 0
     * is "Any". Criteria are regenerated only when must_update reports a change and criteria.lock
     * is not set; is_filtering is reset even when locked.
     */
    public void update() {
        String     name_str =              criterias[0].getText();
        int        name_length_min =       parse_criteria(criterias[1].getText());
        int        name_length_max =       parse_criteria(criterias[2].getText());
        int        file_type =             box_file_type.getSelectedIndex();
        int        text_length_min =       parse_criteria(criterias[3].getText());
        int        text_length_max =       parse_criteria(criterias[4].getText());
        int        text_similarity =       criteria_sliders[1].getValue();
        int        image_width_min =       parse_criteria(criterias[5].getText());
        int        image_width_max =       parse_criteria(criterias[6].getText());
        int        image_height_min =      parse_criteria(criterias[7].getText());
        int        image_height_max =      parse_criteria(criterias[8].getText());
        int        image_similarity =      criteria_sliders[0].getValue();
        int        image_color =           box_img_col.getSelectedIndex();
        int        image_lum =             box_img_lum.getSelectedIndex();
        String     text_reference =        text.get_reference();
        String     text_str =              text_search.getText();
        BufferedImage reference =          image.get_reference();

        if (criteria != null && criteria.must_update(name_str, name_length_min, name_length_max, file_type, text_str, text_length_min, text_length_max, text_similarity, image_width_min, image_width_max, image_height_min, image_height_max, image_color, image_lum, image_similarity, text_reference, reference))    {
            criteria.is_filtering = false;
            if(!criteria.lock)
                criteria.gen(name_str, name_length_min, name_length_max, file_type, text_str, text_length_min, text_length_max, text_similarity, image_width_min, image_width_max, image_height_min, image_height_max, image_color, image_lum, image_similarity, text_reference, reference);
        }
    }

    // Criteria fields hold hexadecimal numbers; empty or invalid input gives -1
    private int parse_criteria(String str)   {
        // parseInt accepts a leading minus, so typing "-1" is read the same as an empty field;
        // "1F" gives 31.
        if(!str.isEmpty())   {
            try {
                return Integer.parseInt(str, 16);
            }   catch(Exception e) {}
        }
        return -1;
    }

    public void select_any()   {
        // Selects view row 0 only when nothing is selected and the table has rows, so an existing
        // selection is never replaced.
        if(table.getSelectedRow() < 0 && table.get_size() > 0)
            table.setRowSelectionInterval(0, 0);
    }
}
