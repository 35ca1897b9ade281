/*
 * Gives each dialog test a fresh in-memory H2 database and a temporary config folder, both handed
 * to the code through system properties, and disposes every window afterwards. open starts
 * showDistributeDialog on the event dispatch thread through a FutureTask, so the test thread can
 * drive the modal dialog and later read its boolean through result. The find, click, answer and
 * waitFor helpers poll from the test thread and push clicks onto the event thread. write, sql and
 * query set up and check files and tables.
 */
package com.bririren.syscfg;

import com.bririren.framework.ApplicationHome;
import com.bririren.persistence.LocalPersistence;
import com.bririren.pst.entity.EpLang;
import com.ipt.epbfrw.EpbSharedObjects;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/** Opens the real dialog as the start does, on a config folder and an in-memory database of its own. */
abstract class DialogTestSupport {

    static final String ACTION = "Distribute";
    @Rule
    public TemporaryFolder temporaryFolder = new TemporaryFolder();
    File configFolder;
    final DefaultListCellRenderer renderer = new DefaultListCellRenderer();
    /**
     * Set by each open and read by result, so result always reads the most recently opened dialog.
     */
    private FutureTask<Boolean> result;

    @Before
    public void prepare() throws Exception {
        // nanoTime gives each test a database of its own; DB_CLOSE_DELAY=-1 keeps the in-memory
        // database alive between the separate connections the code opens and closes, and
        // LOCK_TIMEOUT lets concurrent connections wait for each other's locks.
        System.setProperty("localDatabaseUrl", "jdbc:h2:mem:" + System.nanoTime() + ";DB_CLOSE_DELAY=-1;LOCK_TIMEOUT=10000");
        configFolder = temporaryFolder.newFolder("cfg");
        System.setProperty("appConfigFolderPath", configFolder.getPath());
        // Sets the shared charset the way the start does.
        EpbSharedObjects.setCharset("en");
    }

    @After
    public void disposeWindows() throws Exception {
        // Disposing on the event thread closes any dialog a test left open, which also ends its
        // modal loop so the pending call can return.
        SwingUtilities.invokeAndWait(() -> {
            for (Window window : Window.getWindows()) {
                window.dispose();
            }
        });
    }

    /** Opens the dialog on package "pkg" with the languages en, zh_TW and the empty one. */
    JDialog open(final ConfigBean... configBeans) {
        final DefaultComboBoxModel<EpLang> languages = new DefaultComboBoxModel<EpLang>(new EpLang[]{new EpLang("en"), new EpLang("zh_TW"), new EpLang("")});
        final ApplicationHome home = new ApplicationHome("SYSCFG", "ORG1", "LOC1", "u1", "en");
        // The call is wrapped so it runs on the event thread, like the start, while its return
        // value stays readable from the test thread.
        result = new FutureTask<Boolean>(() -> DistributeView.showDistributeDialog(home, languages, renderer, Arrays.asList(configBeans), "pkg", ACTION));
        // invokeLater rather than invokeAndWait, because the modal call blocks until the dialog
        // closes and waiting on it here would hang the test.
        SwingUtilities.invokeLater(result);
        // Polls until the view sits in a showing window and is itself showing; only then is its
        // window ancestor the dialog.
        waitFor(() -> find(DistributeView.class) != null && find(DistributeView.class).isShowing());
        return (JDialog) SwingUtilities.getWindowAncestor(find(DistributeView.class));
    }

    boolean result() throws Exception {
        // Throws a TimeoutException after 20 seconds instead of hanging when the dialog never
        // closes.
        return result.get(20, TimeUnit.SECONDS);
    }

    /** Clicks OK and answers the confirmation with the given button. */
    static void confirm(String answer) {
        click(find(DistributeView.class), "OK");
        answer(optionPane(), answer);
    }

    /** Clicks a button of a message or confirmation and waits until it is gone. */
    static void answer(final JOptionPane optionPane, String button) {
        click(optionPane, button);
        // Waiting until the pane is gone keeps the next optionPane call from finding the same pane
        // again.
        waitFor(() -> !optionPane.isShowing());
    }

    /** Waits for a message or confirmation, and returns its pane. */
    static JOptionPane optionPane() {
        // Polls because the pane appears only after the event thread has handled the click that
        // opens it.
        waitFor(() -> find(JOptionPane.class) != null);
        return find(JOptionPane.class);
    }

    /** Returns the first showing component of that type in any window. */
    static <T extends Component> T find(Class<T> type) {
        for (Window window : Window.getWindows()) {
            // Hidden and disposed windows are skipped, so panes that were already answered are not
            // found again.
            if (window.isShowing()) {
                T found = find(window, type, null);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Returns the first component of that type, with that text when the text is not null. */
    static <T extends Component> T find(Container container, Class<T> type, String text) {
        for (Component component : container.getComponents()) {
            // When a text is given, the type may only be a label or button type, or the cast
            // fails; type is matched before descending, so the first match in depth-first order
            // wins.
            if (type.isInstance(component) && (text == null || text.equals(component instanceof JLabel ? ((JLabel) component).getText() : ((AbstractButton) component).getText()))) {
                return type.cast(component);
            }
            if (component instanceof Container) {
                T found = find((Container) component, type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void click(Container container, String text) {
        final AbstractButton button = find(container, AbstractButton.class, text);
        // The button must exist, or the method reference throws; the click runs later on the event
        // thread so that a modal pane it opens does not block the test thread.
        SwingUtilities.invokeLater(button::doClick);
    }

    static void waitFor(BooleanSupplier condition) {
        // Gives up after 20 seconds, checking every 50 ms.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException ex) {
                throw new AssertionError(ex);
            }
        }
    }

    void write(String path, String text) throws Exception {
        File file = new File(configFolder, path);
        file.getParentFile().mkdirs();
        // Written as ISO-8859-1, the same charset the test uses to turn the class-path bundle into
        // a string, so its bytes come back unchanged.
        Files.write(file.toPath(), text.getBytes("ISO-8859-1"));
    }

    static void sql(String sql) throws Exception {
        // Each call opens its own connection, which creates the schema on first use; auto-commit,
        // the JDBC default, makes the change visible to the dialog's connections.
        try (Connection connection = LocalPersistence.getNewConnection(); Statement statement = connection.createStatement()) {
            statement.execute(sql);
        }
    }

    /** Returns the first column of each row. */
    static List<String> query(String sql) throws Exception {
        List<String> values = new ArrayList<String>();
        // Every column is read as a string, so numbers come back as text.
        try (Connection connection = LocalPersistence.getNewConnection(); Statement statement = connection.createStatement(); ResultSet resultSet = statement.executeQuery(sql)) {
            while (resultSet.next()) {
                values.add(resultSet.getString(1));
            }
        }
        return values;
    }
}
