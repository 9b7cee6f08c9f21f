package ralneno;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import daldanor.CoreRun;
import daldanor.HardInfo;

import teldara.IxeDialog;

import static org.junit.Assert.assertTrue;

/**
 * Test helper: starts the program as CoreRun does, answers its file chooser and dialogs, and
 * finds its components.
 */
public class Gui {
    public Window window;

    /** Starts the program with the given arguments and takes the Manager's window. */
    public Gui(String... args) {
        CoreRun.main(args);
        window = IxeDialog.DialogWindow;
    }

    public void close() {
        HardInfo.FULLSCREEN = false;
        run(() -> window.dispose());
    }

    /**
     * Files of a user's folder: a.txt, b.txt, sub/c.txt, notes, red.png (40x20), dark.bmp (30x30),
     * song.mp3, sub/blue.png (10x10).
     */
    public static File make_files(File dir) throws Exception {
        new File(dir, "sub").mkdirs();
        write(dir, "a.txt", "hello world\nsecond line\n");
        write(dir, "b.txt", "bee\n");
        write(dir, "sub/c.txt", "cee txt\n");
        write(dir, "notes", "notes here\n");
        write(dir, "song.mp3", "ID3");
        image(new File(dir, "red.png"), "png", 40, 20, Color.RED);
        image(new File(dir, "dark.bmp"), "bmp", 30, 30, new Color(16, 16, 16));
        image(new File(dir, "sub/blue.png"), "png", 10, 10, Color.BLUE);
        return dir;
    }

    static void write(File dir, String name, String text) throws Exception {
        Files.writeString(new File(dir, name).toPath(), text);
    }

    static void image(File file, String format, int w, int h, Color color) throws Exception {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, w, h);
        g.dispose();
        ImageIO.write(image, format, file);
    }

    public static void run(Runnable r) {
        if (SwingUtilities.isEventDispatchThread()) {
            r.run();
            return;
        }
        try {
            SwingUtilities.invokeAndWait(r);
        } catch (Exception e) {
            throw new RuntimeException(e.getCause());
        }
    }

    public static <T> T get(Supplier<T> s) {
        ArrayList<T> out = new ArrayList<>();
        run(() -> out.add(s.get()));
        return out.get(0);
    }

    /** Polls the condition on the event thread until it holds, for at most 10 seconds. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!get(() -> condition.getAsBoolean())) {
            assertTrue("condition not met in time", System.currentTimeMillis() < end);
            sleep(50);
        }
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
        }
    }

    /**
     * Runs the action on the event thread and answers the shared file chooser with the files.
     */
    public void choose(Runnable action, File... files) {
        CountDownLatch done = later(action);
        answer_chooser(files);
        await(done);
    }

    /** Waits for the shared file chooser and approves it with the files. */
    public static void answer_chooser(File... files) {
        await(() -> Frame.fc.isShowing());
        run(() -> {
            Frame.fc.setSelectedFiles(files);
            Frame.fc.approveSelection();
        });
    }

    public static CountDownLatch later(Runnable action) {
        CountDownLatch done = new CountDownLatch(1);
        SwingUtilities.invokeLater(() -> {
            action.run();
            done.countDown();
        });
        return done;
    }

    public static void await(CountDownLatch done) {
        try {
            assertTrue("action not done in time", done.await(10, TimeUnit.SECONDS));
        } catch (InterruptedException e) {
        }
    }

    /** Waits for a message dialog, closes it and returns its message. */
    public static String answer_dialog() {
        JOptionPane[] pane = new JOptionPane[1];
        await(() -> {
            for (java.awt.Window w : java.awt.Window.getWindows())
                if (w instanceof JDialog && w.isShowing())
                    pane[0] = find(w, JOptionPane.class, 0);
            return pane[0] != null;
        });
        String message = get(() -> pane[0].getMessage().toString());
        run(() -> pane[0].setValue(JOptionPane.OK_OPTION));
        return message;
    }

    /** Opens the folder or files with File > Open... */
    public void open(File... files) {
        choose(() -> menu("File", "Open...").doClick(), files);
    }

    public JMenuItem menu(String menu, String item) {
        for (int i = 0; i < window.menu.getMenuCount(); i++) {
            JMenu m = window.menu.getMenu(i);
            if (m != null && m.getText().equals(menu))
                for (int j = 0; j < m.getItemCount(); j++)
                    if (m.getItem(j) != null && m.getItem(j).getText().equals(item))
                        return m.getItem(j);
        }
        throw new AssertionError("no menu item " + item);
    }

    public FilterView view() {
        return window.selected_view;
    }

    /** The n-th component of the type under the container, in tree order. */
    @SuppressWarnings("unchecked")
    public static <T> T find(Component c, Class<T> type, int n) {
        ArrayList<Component> all = new ArrayList<>();
        collect(c, all);
        for (Component x : all)
            if (type.isInstance(x) && n-- == 0)
                return (T)x;
        return null;
    }

    static void collect(Component c, ArrayList<Component> all) {
        all.add(c);
        if (c instanceof Container)
            for (Component x : ((Container)c).getComponents())
                collect(x, all);
    }

    /** The item of the table popup with that text. */
    public JMenuItem popup(String text) {
        for (Component c : view().table.getComponentPopupMenu().getComponents())
            if (c instanceof JMenuItem && ((JMenuItem)c).getText().equals(text))
                return (JMenuItem)c;
        throw new AssertionError("no popup item " + text);
    }

    /** The button or check box of the view with that text. */
    public AbstractButton button(String text) {
        for (int i = 0; ; i++) {
            AbstractButton b = find(view(), AbstractButton.class, i);
            if (b == null || text.equals(b.getText()))
                return b;
        }
    }

    /** The row names as the selected pass shows them. */
    public String names() {
        return get(() -> {
            FileTable t = view().table;
            StringBuilder s = new StringBuilder();
            for (int i = 0; i < t.getRowCount(); i++)
                s.append(i == 0 ? "" : " ").append(t.getValueAt(i, 0));
            return s.toString();
        });
    }

    /** Selects the shown row of that name. */
    public void select(String name) {
        run(() -> {
            FileTable t = view().table;
            for (int i = 0; i < t.getRowCount(); i++)
                if (t.getValueAt(i, 0).equals(name))
                    t.setRowSelectionInterval(i, i);
        });
    }

    /** Sorts the shown rows by name, as a click on the "Name" header does. */
    public void sort_names() {
        run(() -> view().table.getRowSorter().toggleSortOrder(0));
    }

    /** Types the name search pattern and turns "Filtered table" on. */
    public void filter_names(String pattern, String shown) {
        run(() -> {
            find(view(), javax.swing.JTextField.class, 0).setText(pattern);
            button("Filtered table").doClick();
        });
        await(() -> names().equals(shown));
    }
}
