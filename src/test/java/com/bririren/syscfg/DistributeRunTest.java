/*
 * Tests for the distribute dialog. Each test sets up property files under configFolder and rows
 * through SQL, drives the dialog by confirming prompts and answering message panes, and then
 * checks SYSCFG, TMP_SYSCFG and the SYS_TRANS_QUEUE tables. The test outcomes cover distributing,
 * an empty package folder, the delete-preferences choice, and a failure that leaves nothing
 * written while the dialog stays locked until it is idle.
 */
package com.bririren.syscfg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bririren.persistence.LocalPersistence;

import java.awt.event.WindowEvent;
import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Collections;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class DistributeRunTest extends DialogTestSupport {

    /**
     * This row must survive when there is nothing to distribute, and must be gone after a
     * successful distribution.
     */
    private static final String SYSCFG_ROW = "INSERT INTO SYSCFG (REC_KEY, FILE_NAME) VALUES (1, 'kept.properties')";

    /** No, a missing package folder and a missing or unset config folder change nothing. */
    @Test
    public void nothingToDistributeChangesNothing() throws Exception {
        sql(SYSCFG_ROW);
        JDialog dialog = open(new ConfigBean("syscfg"));
        confirm("No");
        confirm("Yes");
        JOptionPane message = optionPane();
        assertEquals("There is nothing to distribute.", message.getMessage());
        answer(message, "OK");
        // The loop runs twice: first with a config folder path that does not exist, then with the
        // property cleared. Each time, confirming must bring up no message.
        for (String appConfigFolderPath : Arrays.asList(new File(configFolder, "missing").getPath(), null)) {
            if (appConfigFolderPath == null) {
                System.clearProperty("appConfigFolderPath");
            } else {
                System.setProperty("appConfigFolderPath", appConfigFolderPath);
            }
            confirm("Yes");
            // The pause gives the dialog time to show a pane if it would, so the null check cannot
            // pass just because it ran too early.
            Thread.sleep(500);
            assertNull(find(JOptionPane.class));
        }
        assertEquals(Arrays.asList("kept.properties"), query("SELECT FILE_NAME FROM SYSCFG"));
        assertEquals(Collections.emptyList(), query("SELECT REC_KEY FROM TMP_SYSCFG"));
        click(dialog, "Cancel");
        assertFalse(result());
    }

    /**
     * Distributes the en files of two apps and a plain bundle found in the package folder and in
     * its common, lib and app folders at any depth, in any case, with the packed preference.
     */
    @Test
    public void distributeWritesRowsAndQueue() throws Exception {
        // Only the first four files count. The other-language file, the unknown base name and the
        // file in the other folder must leave no row in TMP_SYSCFG.
        write("pkg/syscfg_en.properties", "a=1");
        write("pkg/Common/EPB001_EN.PROPERTIES", "c=3");
        write("pkg/lib/app/epb002_en.properties", "d=4");
        write("user/u1/epb001_en.properties", "p=9");
        write("pkg/syscfg_zh_TW.properties", "z=other language");
        write("pkg/unknown_en.properties", "u=other base name");
        write("pkg/other/syscfg_en.properties", "o=other folder");
        sql(SYSCFG_ROW);
        // Rows older than midnight seven days back go; the ones from that midnight on stay.
        Timestamp cutoff = Timestamp.valueOf(LocalDate.now().minusDays(7).atStartOfDay());
        insertTmpSyscfg(1, new Timestamp(cutoff.getTime() - 1000));
        insertTmpSyscfg(2, cutoff);

        open(new AppConfigBean("EPB001"), new AppConfigBean("EPB002"), new ConfigBean("syscfg"));
        confirm("Yes");
        JOptionPane message = optionPane();
        assertEquals("The configuration was distributed.", message.getMessage());
        answer(message, "OK");
        assertTrue(result());

        assertEquals(Collections.emptyList(), query("SELECT REC_KEY FROM SYSCFG"));
        // Keys above zero pick out only the rows inserted by the test, since the rows written by
        // the distribution have negative keys.
        assertEquals(Arrays.asList("2"), query("SELECT REC_KEY FROM TMP_SYSCFG WHERE REC_KEY > 0"));
        // Six rows are expected: four file rows and one PRESERVE_USER_PREFERENCES row for each of
        // the two apps. The rows are sorted by the joined string, so the order is textual.
        assertEquals(Arrays.asList(
                "/pkg/Common|EPB001_EN.PROPERTIES|c=3", "/pkg/app|epb001_en.properties|p=9",
                "/pkg/lib/app|epb002_en.properties|d=4", "/pkg/user|epb001|PRESERVE_USER_PREFERENCES=Y",
                "/pkg/user|epb002|PRESERVE_USER_PREFERENCES=Y", "/pkg|syscfg_en.properties|a=1"),
                query("SELECT DIRS || '|' || FILE_NAME || '|' || KEY || '=' || VALUE FROM TMP_SYSCFG WHERE REC_KEY < 0 AND CREATE_USER_ID = 'u1' ORDER BY 1"));
        assertEquals(Arrays.asList("SYSCFG|TMP_SYSCFG|A|LOC1|ORG1|u1|en|Y"),
                query("SELECT APP_CODE || '|' || REC_TABLE || '|' || STATUS || '|' || LOC_ID || '|' || ORG_ID || '|' || USER_ID || '|' || CHARSET || '|' || DEL_AFT_TRANS FROM SYS_TRANS_QUEUE_MAS"));
        // Every new TMP_SYSCFG row refers to the single queue master row through REC_KEY_REF.
        assertEquals(query("SELECT REC_KEY_OLD FROM SYS_TRANS_QUEUE_MAS"), query("SELECT DISTINCT REC_KEY_REF FROM TMP_SYSCFG WHERE REC_KEY < 0"));
        String queued = "SELECT REC_KEY_OLD FROM %s WHERE MAS_REC_KEY = (SELECT REC_KEY FROM SYS_TRANS_QUEUE_MAS) ORDER BY 1";
        String tmpKeys = "SELECT REC_KEY FROM TMP_SYSCFG WHERE REC_KEY < 0 ORDER BY 1";
        // Each new TMP_SYSCFG key must appear once under the master in both the detail table and
        // the data table.
        assertEquals(query(tmpKeys), query(String.format(queued, "SYS_TRANS_QUEUE_DTL")));
        assertEquals(query(tmpKeys), query(String.format(queued, "SYS_TRANS_QUEUE_DATA")));
        // The count of 13 is one master row plus six detail rows plus six data rows, and all of
        // their keys are distinct across the three tables.
        assertEquals(Arrays.asList("13"), query("SELECT COUNT(DISTINCT REC_KEY) FROM (SELECT REC_KEY FROM SYS_TRANS_QUEUE_MAS"
                + " UNION ALL SELECT REC_KEY FROM SYS_TRANS_QUEUE_DTL UNION ALL SELECT REC_KEY FROM SYS_TRANS_QUEUE_DATA)"));
    }

    @Test
    public void deleteChoiceGivesPreserveRowN() throws Exception {
        // The package folder exists but is empty, so the only row written is the preference row
        // for the app.
        new File(configFolder, "pkg").mkdir();
        JDialog dialog = open(new AppConfigBean("EPB001"));
        click(dialog, "Delete user preferences");
        confirm("Yes");
        answer(optionPane(), "OK");
        assertTrue(result());
        // Choosing to delete user preferences stores N where the default choice stores Y.
        assertEquals(Arrays.asList("epb001=N"), query("SELECT FILE_NAME || '=' || VALUE FROM TMP_SYSCFG"));
    }

    /**
     * Without the sequence the queue rows fail: nothing stays written, the user is told, and the
     * dialog is idle again.
     * While the purge waits on a row that the test holds locked, no control works and the window
     * stays open.
     */
    @Test
    public void failedQueueRollsBackAndDialogStaysDisabledUntilIdle() throws Exception {
        write("pkg/syscfg_en.properties", "a=1");
        // Without the sequence, writing the queue rows fails.
        sql("DROP SEQUENCE SYS_TRANS_SEQ");
        // A creation date at the epoch puts this row behind the purge cutoff, so the purge has to
        // reach the row locked below.
        insertTmpSyscfg(1, new Timestamp(0));
        final JDialog dialog = open(new ConfigBean("syscfg"));
        final JButton ok = find(dialog, JButton.class, "OK");
        // This separate connection, with auto-commit off, keeps the row lock until the rollback
        // below, which holds the purge in its wait.
        try (Connection lock = LocalPersistence.getNewConnection()) {
            lock.setAutoCommit(false);
            lock.createStatement().execute("UPDATE TMP_SYSCFG SET VALUE = 'locked'");
            confirm("Yes");
            // A disabled OK button shows that the work has started.
            waitFor(() -> !ok.isEnabled());
            Thread.sleep(500);
            // A close request is dispatched on the event thread while the work is busy; the dialog
            // must stay showing.
            SwingUtilities.invokeAndWait(() -> dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING)));
            assertTrue(dialog.isShowing());
            assertFalse(ok.isEnabled() || find(dialog, JButton.class, "Cancel").isEnabled() || find(dialog, JComboBox.class, null).isEnabled()
                    || find(dialog, JRadioButton.class, "Delete user preferences").isEnabled());
            // The rollback releases the lock so the purge can go on and the queue write can fail.
            lock.rollback();
        }
        JOptionPane message = optionPane();
        assertEquals("The configuration was not distributed.", message.getMessage());
        answer(message, "OK");
        waitFor(() -> ok.isEnabled());
        JProgressBar progressBar = find(dialog, JProgressBar.class, null);
        // Once idle again, the progress bar is back to a determinate bar at zero.
        assertTrue(find(dialog, JLabel.class, "Progress") != null && !progressBar.isIndeterminate() && progressBar.getValue() == 0);
        assertNull(find(JOptionPane.class));
        // The table ends empty, so the row inserted at key 1 is gone as well.
        assertEquals(Collections.emptyList(), query("SELECT REC_KEY FROM TMP_SYSCFG"));
        assertEquals(Collections.emptyList(), query("SELECT REC_KEY FROM SYS_TRANS_QUEUE_MAS"));
        click(dialog, "Cancel");
        assertFalse(result());
    }

    /**
     * Only the key and creation date are set; all other columns take their table defaults.
     */
    private static void insertTmpSyscfg(long recKey, Timestamp createDate) throws Exception {
        try (Connection connection = LocalPersistence.getNewConnection();
                PreparedStatement statement = connection.prepareStatement("INSERT INTO TMP_SYSCFG (REC_KEY, CREATE_DATE) VALUES (?, ?)")) {
            statement.setLong(1, recKey);
            statement.setTimestamp(2, createDate);
            statement.execute();
        }
    }
}
