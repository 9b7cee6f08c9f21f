/*
 * Runs each job of the program end to end. The program is started in this JVM through Gui, its
 * menus, buttons and dialogs are clicked on the event thread, and its tables, previews and copied
 * files are checked against a folder made before each test. Printing metadata and exiting run in a
 * separate JVM started by java(): the first needs a headless JVM, and the second ends its process.
 * The window is closed after a test only when that test opened one.
 */
package ralneno;

import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JLabel;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import daldanor.HardInfo;
import daldanor.Screen;

import ixrovia.ImagePanel;
import ixrovia.TextPanel;

import tortadex.CriteriaSlider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * One test for each job of the program, started as CoreRun starts it.
 */
public class JobsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File dir;
    private Gui gui;

    @Before
    public void files() throws Exception {
        // Each test gets a fresh set of the eight made files, so counts such as 8 rows or 8 copied
        // files hold.
        dir = Gui.make_files(tmp.newFolder("files"));
    }

    @After
    public void close() {
        // gui stays null in tests that only start other processes.
        if (gui != null) gui.close();
    }

    /** Starts the class in a new JVM and returns it. */
    static Process java(String... args) throws Exception {
        // The first three slots hold the launcher of the running Java, -cp and the current
        // classpath, so the child sees the same classes, test classes included. The given
        // arguments follow, so JVM options must come before the main class name.
        String[] cmd = new String[args.length + 3];
        cmd[0] = System.getProperty("java.home") + "/bin/java";
        cmd[1] = "-cp";
        cmd[2] = System.getProperty("java.class.path");
        System.arraycopy(args, 0, cmd, 3, args.length);
        // Standard error is merged into standard output, so reading one stream gives everything
        // the child printed.
        return new ProcessBuilder(cmd).redirectErrorStream(true).start();
    }

    @Test
    public void meta_prints_the_metadata_and_opens_no_window() throws Exception {
        // Headless, a window would throw.
        Process p = java("-Djava.awt.headless=true", "-Dsun.stdout.encoding=UTF-8", "daldanor.CoreRun", "meta");
        // All output is read to the end of the stream before waitFor, so the child cannot block on
        // a full output pipe.
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(0, p.waitFor());
        // Carriage returns are stripped, so the expected text with bare newlines holds whatever
        // line separator the platform uses.
        assertEquals("name: \u2734Filter\ndescription: " + HardInfo.DESCRIPTION + "\ntime: 1634467840\n"
                + "time-modified: 1634467840\nversion-major: 1\nversion-minor: 0\n", out.replace("\r", ""));
    }

    @Test
    public void start_opens_the_main_window() {
        gui = new Gui();
        Window w = gui.window;
        assertTrue(Gui.get(() -> w.isShowing()));
        // The first three menu titles and the first label in the menu bar, the version, identify
        // the main window.
        assertEquals("File Window Action", Gui.get(() -> w.menu.getMenu(0).getText() + " "
                + w.menu.getMenu(1).getText() + " " + w.menu.getMenu(2).getText()));
        assertEquals("Version 1.0", Gui.get(() -> Gui.find(w.menu, JLabel.class, 0).getText()));
        // The main loop takes a fullscreen request on each tick: about 10 in a second.
        int ticks = 0;
        // The test thread sets the flag and sleeps in 2 ms steps until the main loop clears it, so
        // ticks counts loop passes within one second. The bounds of 5 to 12 leave room for
        // scheduling delays.
        long end = System.currentTimeMillis() + 1000;
        while (System.currentTimeMillis() < end) {
            w.request_fullscreen = true;
            while (w.request_fullscreen) Gui.sleep(2);
            ticks++;
        }
        assertTrue("ticks: " + ticks, ticks >= 5 && ticks <= 12);
    }

    @Test
    public void open_lists_a_folder_and_its_subfolders_in_pass_0() {
        gui = new Gui();
        gui.open(dir);
        // Opening a folder makes exactly one pass, titled Pass 0, whose table has Time accessed at
        // column index 5.
        assertEquals(1, (int)Gui.get(() -> gui.window.pane.getTabCount()));
        assertEquals("Pass 0", Gui.get(() -> gui.window.pane.getTitleAt(0)));
        assertEquals("Time accessed", Gui.get(() -> gui.view().table.getColumnName(5)));
        gui.sort_names();
        // " b.txt" is cut out before comparing, so only the other seven names must come in this
        // order. c.txt and blue.png from sub are listed alongside the top-level files.
        assertEquals("a.txt blue.png c.txt dark.bmp notes red.png song.mp3",
                gui.names().replace(" b.txt", ""));
        // Sizes sort as numbers: 3, 4, 8, 11, 24 and then the images.
        Gui.run(() -> gui.view().table.getRowSorter().toggleSortOrder(2));
        // Only the first five names, the non-image files, are checked, in the order their byte
        // sizes give.
        assertTrue(gui.names().startsWith("song.mp3 b.txt c.txt notes a.txt "));
    }

    @Test
    public void append_adds_to_the_selected_pass() {
        gui = new Gui();
        // Two files are opened directly rather than a folder, and b.txt is then passed up, so pass
        // 1 holds it alone.
        gui.open(new File(dir, "a.txt"), new File(dir, "b.txt"));
        gui.select("b.txt");
        Gui.run(() -> gui.menu("Action", "Pass up").doClick());
        Gui.run(() -> gui.window.pane.setSelectedIndex(1));
        // Appending the sub folder while pass 1 is selected adds blue.png and c.txt there, while
        // pass 0 keeps only a.txt.
        gui.choose(() -> gui.menu("File", "Append...").doClick(), new File(dir, "sub"));
        gui.sort_names();
        assertEquals("b.txt blue.png c.txt", gui.names());
        assertEquals(1, gui.window.passes.get(0).table.get_size());
    }

    @Test
    public void preview_shows_text_or_image_of_the_selected_row() throws Exception {
        // The two bytes of the \u00e9 are the last of the first 2048 and the first after them.
        String long_text = "a".repeat(2047) + "\u00e9\n";
        // The file is written after make_files but before the folder is opened, so it is listed.
        Gui.write(dir, "long.txt", long_text);
        gui = new Gui();
        gui.open(dir);
        gui.select("long.txt");
        // The whole text must come back, including the two-byte character that straddles the
        // 2048-byte mark, so the split character is not lost.
        assertEquals(long_text, Gui.get(() -> Gui.find(gui.view(), TextPanel.class, 0).getText()));
        gui.select("a.txt");
        assertTrue(Gui.get(() -> Gui.find(gui.view(), TextPanel.class, 0).isShowing()));
        assertEquals("hello world\nsecond line\n", Gui.get(() -> Gui.find(gui.view(), TextPanel.class, 0).getText()));
        assertEquals("Length: 18", info());
        gui.select("red.png");
        assertTrue(Gui.get(() -> Gui.find(gui.view(), ImagePanel.class, 0).isShowing()));
        assertEquals("Width: 28 Height: 14", info());
        gui.select("song.mp3");
        // An audio row gets neither a text nor an image preview panel.
        assertFalse(Gui.get(() -> Gui.find(gui.view(), ImagePanel.class, 0) != null
                || Gui.find(gui.view(), TextPanel.class, 0) != null));
    }

    /**
     * Walks the view's labels in tree order on the event thread and returns the first text
     * starting with Length or Width, the info line of the shown preview.
     */
    private String info() {
        return Gui.get(() -> {
            for (int i = 0; ; i++) {
                String text = Gui.find(gui.view(), JLabel.class, i).getText();
                if (text.startsWith("Length") || text.startsWith("Width")) return text;
            }
        });
    }

    @Test
    public void pass_up_down_and_skip_move_rows_between_passes() {
        gui = new Gui();
        gui.open(dir);
        gui.sort_names();
        gui.select("a.txt");
        // Skip moves the selection from a.txt, view row 0 after sorting, to row 1.
        Gui.run(() -> gui.menu("Action", "Skip").doClick());
        assertEquals(1, (int)Gui.get(() -> gui.view().table.getSelectedRow()));
        gui.select("a.txt");
        Gui.run(() -> gui.menu("Action", "Pass up").doClick());
        // a.txt has left pass 0, which now holds 7 of the 8 rows.
        assertEquals(7, gui.window.passes.get(0).table.get_size());
        // Pass up from the last pass adds pass 2; pass 1 is left empty and pass 2 becomes pass 1.
        Gui.run(() -> gui.window.pane.setSelectedIndex(1));
        gui.select("a.txt");
        Gui.run(() -> gui.menu("Action", "Pass up").doClick());
        // The tab count stays 2, so the emptied pass is dropped rather than kept as a blank tab.
        // The pass object's own index agrees with its tab title.
        assertEquals(2, (int)Gui.get(() -> gui.window.pane.getTabCount()));
        assertEquals("Pass 1", Gui.get(() -> gui.window.pane.getTitleAt(1)));
        assertEquals(1, gui.window.passes.get(1).index);
        Gui.run(() -> gui.window.pane.setSelectedIndex(1));
        gui.select("a.txt");
        // Pass down from pass 1 returns a.txt to pass 0, which holds all 8 rows again, and the
        // emptied pass 1 disappears.
        Gui.run(() -> gui.menu("Action", "Pass down").doClick());
        assertEquals(1, (int)Gui.get(() -> gui.window.pane.getTabCount()));
        assertEquals(8, gui.window.passes.get(0).table.get_size());
    }

    @Test
    public void remove_takes_the_selected_rows_out_of_the_pass() {
        gui = new Gui();
        gui.open(dir);
        gui.sort_names();
        gui.select("notes");
        Gui.run(() -> gui.popup("Remove").doClick());
        assertEquals("a.txt b.txt blue.png c.txt dark.bmp red.png song.mp3", gui.names());
        Gui.run(() -> gui.view().table.selectAll());
        // Removing every row leaves no pass at all; pass 0 is dropped too once it is empty.
        Gui.run(() -> gui.popup("Remove").doClick());
        assertEquals(0, (int)Gui.get(() -> gui.window.pane.getTabCount()));
    }

    @Test
    public void export_copies_a_pass_into_a_folder() throws Exception {
        gui = new Gui();
        // The click is started with later, so the test thread stays free while the click's dialog
        // is open. Exporting before any folder is open reports an invalid pass.
        Gui.later(() -> gui.menu("File", "Export final pass...").doClick());
        assertEquals("! Invalid pass", Gui.answer_dialog());
        gui.open(dir);
        File out = tmp.newFolder("out");
        CountDownLatch done = Gui.later(() -> gui.menu("File", "Export view pass...").doClick());
        // The chooser is answered first and the result dialog second; the menu action's latch is
        // awaited only after both have been answered.
        Gui.answer_chooser(out);
        assertEquals("Copied 8 files to '" + out.getAbsolutePath() + "'", Gui.answer_dialog());
        Gui.await(done);
        assertEquals(8, out.list().length);
        // out holds 8 entries, with c.txt from sub directly inside and unchanged, so the copy puts
        // every file at the top level with no sub folder.
        assertEquals("cee txt\n", new String(java.nio.file.Files.readAllBytes(new File(out, "c.txt").toPath())));
    }

    @Test
    public void criteria_filter_the_table() throws Exception {
        // An image name whose content no reader decodes fails the checks, and filtering goes on.
        Gui.write(dir, "broken.png", "not an image\n");
        gui = new Gui();
        gui.open(dir);
        gui.sort_names();
        // Results can arrive after a click returns, so each change is followed by polling until
        // the table shows the expected names.
        gui.filter_names("txt", "a.txt b.txt c.txt");
        Gui.run(() -> gui.button("Inverted results").doClick());
        Gui.await(() -> gui.names().equals("blue.png broken.png dark.bmp notes red.png song.mp3"));
        Gui.run(() -> {
            gui.button("Inverted results").doClick();
            Gui.find(gui.view(), JTextField.class, 0).setText("");
            // Min name length, in hexadecimal.
            Gui.find(gui.view(), JTextField.class, 1).setText("8");
        });
        // With only a minimum name length of 8 on, red.png (7 characters), notes and the txt names
        // are too short. broken.png, at 10 characters, drops out on its image checks.
        Gui.await(() -> gui.names().equals("blue.png dark.bmp song.mp3"));
        Gui.run(() -> gui.button("Inverted results").doClick());
        // Inverting shows every other row, broken.png included, since failing a check counts as
        // not passing.
        Gui.await(() -> gui.names().equals("a.txt b.txt broken.png c.txt notes red.png"));
        Gui.run(() -> gui.menu("Action", "Use filter").doClick());
        // After Use filter, the view lists 9 rows: the eight made files plus broken.png.
        assertEquals(9, (int)Gui.get(() -> gui.view().table.getRowCount()));
    }

    @Test
    public void reference_is_shown_and_filters_by_similarity() {
        gui = new Gui();
        gui.open(dir);
        gui.sort_names();
        gui.select("a.txt");
        // Reference takes the selected a.txt as the reference. Show reference then keeps its text
        // in the preview while b.txt is selected, until it is clicked again.
        Gui.run(() -> gui.button("Reference").doClick());
        Gui.run(() -> gui.menu("Action", "Show reference").doClick());
        gui.select("b.txt");
        assertEquals("hello world\nsecond line\n", Gui.get(() -> Gui.find(gui.view(), TextPanel.class, 0).getText()));
        Gui.run(() -> gui.menu("Action", "Show reference").doClick());
        assertEquals("bee\n", Gui.get(() -> Gui.find(gui.view(), TextPanel.class, 0).getText()));
        // The Text tab's slider comes first.
        Gui.run(() -> Gui.find(gui.view(), CriteriaSlider.class, 0).setValue(90));
        Gui.run(() -> gui.button("Filtered table").doClick());
        // At 90, the text rows b.txt, c.txt and notes are hidden, because they are not similar
        // enough to a.txt. a.txt matches itself, and the image and audio rows pass as other types.
        Gui.await(() -> gui.names().equals("a.txt blue.png dark.bmp red.png song.mp3"));
    }

    @Test
    public void selection_buttons_select_rows() {
        gui = new Gui();
        gui.open(dir);
        Gui.run(() -> gui.button("All").doClick());
        // Counts the selected rows out of the 8 listed.
        assertEquals(8, selected());
        Gui.run(() -> gui.button("None").doClick());
        assertEquals(0, selected());
        // Text field 9 holds the step: 3 selects rows 0, 3 and 6 of 8, and with 2 Random step
        // selects 4 of the 8. Slider 2 at 100 makes Random select every row.
        Gui.run(() -> Gui.find(gui.view(), JTextField.class, 9).setText("3"));
        Gui.run(() -> gui.button("Step").doClick());
        assertEquals("[0, 3, 6]", Gui.get(() -> java.util.Arrays.toString(gui.view().table.getSelectedRows())));
        Gui.run(() -> Gui.find(gui.view(), JTextField.class, 9).setText("2"));
        Gui.run(() -> gui.button("Random step").doClick());
        assertEquals(4, selected());
        Gui.run(() -> Gui.find(gui.view(), CriteriaSlider.class, 2).setValue(100));
        Gui.run(() -> gui.button("Random").doClick());
        assertEquals(8, selected());
    }

    private int selected() {
        return Gui.get(() -> gui.view().table.getSelectedRowCount());
    }

    @Test
    public void fullscreen_from_the_argument_and_the_window_menu() {
        gui = new Gui("fullscreen");
        // The fullscreen argument makes the main window fullscreen before the Gui constructor
        // returns.
        assertSame(gui.window, Screen.device.getFullScreenWindow());
        Gui.run(() -> gui.menu("Window", "Fullscreen").doClick());
        // Each Fullscreen click flips the state. The change is polled for, because the main loop
        // applies it on a later tick.
        Gui.await(() -> Screen.device.getFullScreenWindow() == null);
        Gui.run(() -> gui.menu("Window", "Fullscreen").doClick());
        Gui.await(() -> Screen.device.getFullScreenWindow() == gui.window);
        Gui.run(() -> gui.menu("Window", "Fullscreen").doClick());
        Gui.await(() -> Screen.device.getFullScreenWindow() == null);
    }

    @Test
    public void exit_ends_the_process_with_status_0() throws Exception {
        for (String how : new String[]{"menu", "close"}) {
            // Each way of exiting runs in its own JVM, because ending the process here would end
            // the test run.
            Process p = java(Exit.class.getName(), how);
            assertTrue(how, p.waitFor(30, TimeUnit.SECONDS));
            // What the child printed is added to the message, so a failure shows it.
            assertEquals(how + ": " + new String(p.getInputStream().readAllBytes()), 0, p.exitValue());
        }
    }

    /** Starts the program, then exits with File > Exit program or the close button. */
    public static class Exit {
        public static void main(String[] args) {
            Gui gui = new Gui();
            if (args[0].equals("menu"))
                Gui.run(() -> gui.menu("File", "Exit program").doClick());
            else
                Gui.run(() -> gui.window.dispatchEvent(new WindowEvent(gui.window, WindowEvent.WINDOW_CLOSING)));
            // If the program has not ended the JVM within 20 seconds, status 3 makes the test
            // fail. The 20 seconds stay under the parent's 30-second wait.
            Gui.sleep(20000);
            System.exit(3);
        }
    }
}
