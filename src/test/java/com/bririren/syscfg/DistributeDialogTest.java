/*
 * Drives the real distribute dialog through its buttons, keys and close box, and checks what it
 * shows, what it returns and what it writes to TMP_SYSCFG. Each test first sets its inputs (an
 * APP_SETTING row, bundle files in the package folder or the packageName property) and then opens
 * the dialog.
 */
package com.bririren.syscfg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.bririren.pst.entity.EpLang;

import java.awt.Robot;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class DistributeDialogTest extends DialogTestSupport {

    @Test
    public void openShowsBundleTextsLanguagesAndPreselectsFromPreserveSetting() throws Exception {
        // The PRESERVE setting of app SYSCFG, the app code that open passes, decides which
        // preference option starts selected; N selects delete.
        sql("INSERT INTO APP_SETTING VALUES ('SYSCFG', 'PRESERVE', 'N')");
        JDialog dialog = open();
        assertEquals(ACTION, dialog.getTitle());
        JComboBox<?> languages = find(JComboBox.class);
        // The view takes the renderer it is handed, and the combo box holds all three languages.
        assertSame(renderer, languages.getRenderer());
        assertEquals(3, languages.getItemCount());
        assertTrue(find(dialog, JRadioButton.class, "Delete user preferences").isSelected());
        click(dialog, "Cancel");
        assertFalse(result());

        // With Y, a newly opened dialog starts on the preserve option instead.
        sql("UPDATE APP_SETTING SET SETTING_VALUE = 'Y'");
        assertTrue(find(open(), JRadioButton.class, "Preserve user preferences").isSelected());
        // Closes the dialog that is still open, since the test moves on without answering it.
        disposeWindows();

        // The client's package holds a bundle of its own, which replaces the one on the class path.
        byte[] classPathBundle = Files.readAllBytes(Paths.get(getClass().getResource("/syscfg.properties").toURI()));
        // The copy keeps every class-path key and appends one text, so a label showing that text
        // proves the package bundle was read.
        write("pkg/syscfg.properties", new String(classPathBundle, "ISO-8859-1") + "OPTION_DELETE_USER_PREFERENCES=Remove them");
        System.setProperty("packageName", "pkg");
        try {
            assertTrue(find(open(), JRadioButton.class, "Remove them") != null);
        } finally {
            // Cleared so that the property does not leak into later tests.
            System.clearProperty("packageName");
        }
    }

    /** Each language collects only the files of its own suffix. */
    @Test
    public void languageSetsSuffixOfCollectedFiles() throws Exception {
        // One file per suffix; combo index i matches expected[i] in the order en, zh_TW, then the
        // empty language.
        write("pkg/syscfg.properties", "k=none");
        write("pkg/syscfg_en.properties", "k=en");
        write("pkg/syscfg_zh_TW.properties", "k=zh_TW");
        String[] expected = {"syscfg_en.properties", "syscfg_zh_TW.properties", "syscfg.properties"};
        for (int i = 0; i < expected.length; i++) {
            open(new ConfigBean("syscfg"));
            final int index = i;
            // The selection is made on the event thread, as a user's would be.
            SwingUtilities.invokeAndWait(() -> find(JComboBox.class).setSelectedIndex(index));
            confirm("Yes");
            // After Yes a message follows, and its OK is clicked before the result is read.
            answer(optionPane(), "OK");
            assertTrue(result());
            assertEquals(Arrays.asList(expected[i]), query("SELECT FILE_NAME FROM TMP_SYSCFG"));
            // Emptied so that each round checks only its own rows.
            sql("DELETE FROM TMP_SYSCFG");
        }
    }

    @Test
    public void cancelEscapeAndCloseBoxReturnFalseAndEnterConfirms() throws Exception {
        click(open(), "Cancel");
        assertFalse(result());

        open();
        press(KeyEvent.VK_ESCAPE);
        assertFalse(result());

        final JDialog dialog = open();
        // The close box is simulated by a WINDOW_CLOSING event posted on the event thread.
        SwingUtilities.invokeLater(() -> dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING)));
        assertFalse(result());

        open();
        press(KeyEvent.VK_ENTER);
        // Enter opens the confirmation; the test stops there and disposeWindows closes it.
        assertEquals("The configuration will be distributed to all clients. Continue?", optionPane().getMessage());
    }

    /** Presses a key once the view has the focus. */
    private static void press(int keyCode) throws Exception {
        // Robot sends real key events to the focus owner, so the press waits until the view holds
        // the focus, where its key bindings act.
        waitFor(() -> KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() instanceof DistributeView);
        Robot robot = new Robot();
        robot.keyPress(keyCode);
        robot.keyRelease(keyCode);
    }
}
