/*
 * Checks that a pass keeps behaving when its filter and sort make view rows differ from model
 * rows. Each test drives the program through Gui against a name-sorted table, usually narrowed to
 * the three txt files: ticking a reference, Skip, Remove and Pass up. Every test opens the same
 * made folder first and closes the window after.
 */
package ralneno;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;

/**
 * A pass whose table is filtered or sorted, where view rows and model rows differ.
 */
public class FilteredViewTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Gui gui;

    @Before
    public void open_txt_files() throws Exception {
        File dir = Gui.make_files(tmp.newFolder("files"));
        gui = new Gui();
        gui.open(dir);
        // Every test starts from a name-sorted view, so the rows it expects are in name order, not
        // the order the rows were added.
        gui.sort_names();
    }

    @After
    public void close() {
        gui.close();
    }

    @Test
    public void unticking_the_text_reference_keeps_filtering() {
        gui.select("a.txt");
        // The reference is ticked, then unticked, with pauses for any work each click starts.
        // Filtering by name must still give exactly the three txt rows afterwards.
        Gui.run(() -> gui.button("Reference").doClick());
        Gui.sleep(300);
        Gui.run(() -> gui.button("Reference").doClick());
        Gui.sleep(300);
        gui.filter_names("txt", "a.txt b.txt c.txt");
    }

    @Test
    public void skip_and_remove_follow_the_shown_rows() {
        gui.filter_names("txt", "a.txt b.txt c.txt");
        gui.select("c.txt");
        // Skip from the last shown row wraps to the first.
        Gui.run(() -> gui.button("Skip").doClick());
        assertEquals(0, selected());
        gui.select("c.txt");
        FileTable table = gui.view().table;
        // The model index is read before Remove, because the row leaves the model once it is
        // removed.
        int model = Gui.get(() -> table.convertRowIndexToModel(table.getSelectedRow()));
        Gui.run(() -> gui.popup("Remove").doClick());
        assertEquals("a.txt b.txt", gui.names());
        // The selection goes to the shown row of the model index before, none if it is hidden.
        assertEquals(Gui.get(() -> table.convertRowIndexToView(Math.max(0, model - 1))), (Integer)selected());

        // With the filter off, the seven remaining rows are all shown, and the name sort is
        // toggled again. Skip from each of view rows 0 to 5 must land on the next view row, not
        // the next model row; none of these six rows is last, so none wraps.
        Gui.run(() -> gui.button("Filtered table").doClick());
        Gui.run(() -> table.getRowSorter().toggleSortOrder(0));
        for (int i = 0; i < 6; i++) {
            int row = i;
            Gui.run(() -> table.setRowSelectionInterval(row, row));
            Gui.run(() -> gui.button("Skip").doClick());
            assertEquals(row + 1, selected());
        }
    }

    /**
     * Returns the view index of the selected row, or -1 when no row is selected.
     */
    private int selected() {
        return Gui.get(() -> gui.view().table.getSelectedRow());
    }

    @Test
    public void rows_keep_their_flags_when_rows_leave_or_come() {
        gui.filter_names("txt", "a.txt b.txt c.txt");
        gui.select("b.txt");
        Gui.run(() -> gui.menu("Action", "Pass up").doClick());
        assertEquals("a.txt c.txt", gui.names());
        gui.select("a.txt");
        Gui.run(() -> gui.popup("Remove").doClick());
        assertEquals("c.txt", gui.names());
        // b.txt went up to pass 1 and a.txt was removed from pass 0, leaving c.txt alone there.
        // After Filtered table is clicked on pass 1's view, b.txt is the one row shown, so the
        // flag it arrived with does not hide it.
        Gui.run(() -> gui.window.pane.setSelectedIndex(1));
        Gui.run(() -> gui.button("Filtered table").doClick());
        assertEquals("b.txt", gui.names());
    }
}
