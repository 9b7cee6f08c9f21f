/*
 * Tests the checks beneath the jobs directly, with no window. A Criteria over a bare FileTable is
 * generated from a fixed set of fields and asked whether one FileRow passes, and FileTable's flag
 * list and row filter are driven by hand. The fields start with every criterion off, and each test
 * turns single criteria on and back off, so each assertion isolates one rule.
 */
package ralneno;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixrovia.Criteria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rules the jobs rest on: Criteria's checks and similarities, FileRow's types and
 * FileTable's filter.
 */
public class RulesTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File dir;
    /**
     * The two filtering tests replace this with a Criteria over a filled table.
     */
    private Criteria criteria = new Criteria(null, new FileTable());

    // Every criterion off: name, name length min and max, type, search lines, text length min and
    // max, text similarity, width min and max, height min and max, colour, luminosity, image
    // similarity, text reference, image reference.
    private String name = "", lines = "", text_reference = "";
    /**
     * Length, width and height limits use -1 for off; type, similarities, colour and luminosity
     * use 0.
     */
    private int[] n = {-1, -1, 0, -1, -1, 0, -1, -1, -1, -1, 0, 0, 0};
    private BufferedImage image_reference = null;

    @Before
    public void files() throws Exception {
        dir = Gui.make_files(tmp.newFolder("files"));
        Gui.image(new File(dir, "white.png"), "png", 8, 8, Color.WHITE);
    }

    private void gen() {
        criteria.gen(name, n[0], n[1], n[2], lines, n[3], n[4], n[5], n[6], n[7], n[8], n[9], n[10], n[11], n[12],
                text_reference, image_reference);
    }

    /** Generates the criteria and checks the file, with a new reference score asked for. */
    private boolean valid(String file) {
        gen();
        FileRow fr = new FileRow(new File(dir, file));
        fr.set_change_reference(true);
        return criteria.valid(fr);
    }

    @Test
    public void file_criteria_check_name_length_and_type() {
        name = "\\.txt$";
        assertTrue(valid("sub/c.txt"));
        assertFalse(valid("notes"));
        name = "[";
        // A pattern that does not compile makes the file fail rather than throwing.
        assertFalse("an invalid pattern rejects", valid("a.txt"));
        name = "";
        // A minimum and maximum of 5 keep only five-character names: a.txt passes, and song.mp3,
        // with 8, fails.
        n[0] = 5;
        n[1] = 5;
        assertTrue(valid("a.txt"));
        assertFalse(valid("song.mp3"));
        n[0] = n[1] = -1;
        // Audio is the third type: song.mp3 has type -2.
        n[2] = 3;
        assertTrue(valid("song.mp3"));
        assertFalse(valid("a.txt"));
        // Type 2 admits red.png. A file that does not exist fails even with a matching extension.
        n[2] = 2;
        assertTrue(valid("red.png"));
        assertFalse("a missing file", valid("none.png"));
    }

    @Test
    public void text_criteria_check_length_lines_and_similarity() {
        n[4] = 23;
        assertFalse("a.txt holds 24 characters", valid("a.txt"));
        // Equal minimum and maximum of 24 accept exactly a.txt's length.
        n[3] = n[4] = 24;
        assertTrue(valid("a.txt"));
        n[3] = n[4] = -1;
        // Each line of the search text is tried on its own: "second" matches a.txt's second line,
        // while b.txt has no matching line.
        lines = "nothing\n\nsecond";
        assertTrue("any one line is enough", valid("a.txt"));
        assertFalse(valid("b.txt"));
        lines = "";
        text_reference = "hello world\nsecond line\n";
        // With a.txt's own text as the reference at 90, a.txt passes and b.txt falls short.
        n[5] = 90;
        assertTrue(valid("a.txt"));
        assertFalse(valid("b.txt"));
        assertTrue("other types pass", valid("song.mp3"));
    }

    @Test
    public void image_criteria_check_size_colour_luminosity_and_similarity() throws Exception {
        // A minimum width of 40 keeps red.png (40 wide) and rejects blue.png (10 wide).
        n[6] = 40;
        assertTrue(valid("red.png"));
        assertFalse("too narrow", valid("sub/blue.png"));
        n[6] = -1;
        // A maximum height of 20 keeps red.png (20 high) and rejects dark.bmp (30 high).
        n[9] = 20;
        assertTrue(valid("red.png"));
        assertFalse("too high", valid("dark.bmp"));
        n[9] = -1;
        // Colour 1 matches the red image but not the blue one, which colour 3 matches.
        n[10] = 1;
        assertTrue(valid("red.png"));
        assertFalse(valid("sub/blue.png"));
        n[10] = 3;
        assertTrue(valid("sub/blue.png"));
        n[10] = 0;
        // Luminosity 1 matches white.png but not the dark dark.bmp, which luminosity 2 matches.
        n[11] = 1;
        assertTrue(valid("white.png"));
        assertFalse(valid("dark.bmp"));
        n[11] = 2;
        assertTrue(valid("dark.bmp"));
        n[11] = 0;
        // With red.png as the image reference at 90, red.png matches itself and blue.png does not.
        image_reference = ImageIO.read(new File(dir, "red.png"));
        n[12] = 90;
        assertTrue(valid("red.png"));
        assertFalse(valid("sub/blue.png"));
    }

    @Test
    public void a_new_generation_while_filtering_leaves_one_flag_a_row() {
        FileTable table = new FileTable();
        ArrayList<FileRow> rows = new ArrayList<>();
        ArrayList<Boolean> flags = new ArrayList<>();
        // Rows alternate between a.txt and song.mp3, so only even indices should end up flagged
        // true under the txt rule.
        for (int i = 0; i < 2000; i++) {
            rows.add(new FileRow(new File(dir, i % 2 == 0 ? "a.txt" : "song.mp3")));
            flags.add(i % 2 == 0);
        }
        table.set_table(rows, false);
        criteria = new Criteria(null, table);
        gen();
        // As FilterView.update does when a criterion changes.
        name = "txt";
        criteria.is_filtering = false;
        gen();
        // After the second gen, table.filter must hold exactly one flag for each of the 2000 rows,
        // matching the txt rule. The 200 ms pause lets any remaining work of the first gen finish,
        // so stray flags would show.
        Gui.await(() -> !criteria.is_filtering);
        Gui.sleep(200);
        assertEquals(flags, table.filter);
    }

    @Test
    public void a_filtered_table_is_sorted_on_the_event_thread_while_filtering() {
        FileTable table = new FileTable();
        ArrayList<FileRow> rows = new ArrayList<>();
        for (int i = 0; i < 20; i++)
            rows.add(new FileRow(new File(dir, "a.txt")));
        table.set_table(rows, false);
        table.enabled_filter = true;
        Vector<Boolean> on_event_thread = new Vector<>();
        // For each sorter event, the listener records whether it ran on the event thread.
        table.sorter.addRowSorterListener(e -> on_event_thread.add(SwingUtilities.isEventDispatchThread()));
        criteria = new Criteria(null, table);
        gen();
        Gui.await(() -> !criteria.is_filtering);
        // An empty run on the event thread flushes events queued before it, so listeners for sorts
        // posted during filtering have run.
        Gui.run(() -> {});
        assertFalse(on_event_thread.isEmpty());
        assertFalse(on_event_thread.contains(false));
    }

    @Test
    public void text_similarity_counts_characters() {
        // Order is ignored, since "cab" scores 1 against "abc". No shared character gives 0, and
        // two of three shared gives sqrt(2/3), about 0.816.
        assertEquals(Math.sqrt(2 / 3.0), criteria.text_similarity("abc", "abd"), 1e-6);
        assertEquals(1, criteria.text_similarity("abc", "cab"), 1e-6);
        assertEquals(0, criteria.text_similarity("aaa", "bbb"), 1e-6);
    }

    @Test
    public void file_types_follow_the_extension() {
        // Extensions are compared without regard to case (a.JPG gives 1), and zip, tar.gz and gz
        // all give type -5.
        String[] names = {"notes", "a.txt", "a.JPG", "a.tiff", "a.3gp", "a.mp4", "a.jar", "a.zip", "a.tar.gz", "a.gz"};
        int[] types = {0, 0, 1, -1, -2, -3, -4, -5, -5, -5};
        for (int i = 0; i < names.length; i++)
            assertEquals(names[i], types[i], new FileRow(new File(names[i])).get_type());
        // Column 1 shows the name of the row's type.
        assertEquals("pack", new FileRow(new File("a.tar.gz")).get(1));
    }

    @Test
    public void table_filter_shows_flagged_rows_and_keeps_flags_on_changes() {
        FileTable table = new FileTable();
        ArrayList<FileRow> rows = new ArrayList<>();
        for (String s : new String[]{"a.txt", "b.txt", "notes"})
            rows.add(new FileRow(new File(dir, s)));
        table.set_table(rows, false);
        // Flags are set by hand: with b.txt's flag false, the enabled filter shows 2 of 3 rows,
        // and the inverted filter shows only b.txt.
        table.filter.set(1, false);
        table.enabled_filter = true;
        table.refresh();
        assertEquals(2, table.getRowCount());
        table.invert_filter = true;
        table.refresh();
        assertEquals("b.txt", table.getValueAt(0, 0));

        // Removing a.txt drops its flag, and the added song.mp3 gets true, leaving b.txt's false
        // in place.
        table.remove_all(new ArrayList<>(Arrays.asList(rows.get(0))));
        table.add_row(new FileRow(new File(dir, "song.mp3")));
        assertEquals(Arrays.asList(false, true, true), table.filter);
        table.invert_filter = false;
        table.refresh();
        // With inversion off, notes and song.mp3 are shown, and b.txt stays hidden.
        assertEquals("notes song.mp3", table.getValueAt(0, 0) + " " + table.getValueAt(1, 0));
    }
}
