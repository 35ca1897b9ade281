package com.bririren.framework;

import java.awt.event.KeyEvent;

import javax.swing.JPanel;
import javax.swing.KeyStroke;

/**
 * Base of the views. A view binds its keys in its own WHEN_FOCUSED input map, so it is made
 * focusable here: as the first focusable component of its window it takes the focus when the
 * window opens, and its keys act while it keeps the focus.
 */
public abstract class View extends JPanel {

    /**
     * Neither stroke has a modifier, so Shift+Enter or Ctrl+Escape do not match.
     */
    public static final KeyStroke KEY_STROKE_ENTER = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
    public static final KeyStroke KEY_STROKE_ESCAPE = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);

    protected View() {
        // A panel that cannot own the focus never fires its WHEN_FOCUSED bindings.
        setFocusable(true);
    }

    /** Releases what the view holds once its window is closed. */
    public abstract void cleanup();
}
