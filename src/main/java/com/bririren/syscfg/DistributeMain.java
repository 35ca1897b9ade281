package com.bririren.syscfg;

import com.bririren.framework.ApplicationHome;
import com.bririren.pst.entity.EpLang;
import com.ipt.epbfrw.EpbSharedObjects;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.SwingUtilities;

/**
 * Starts the distribute dialog. Arguments: the package name, the action name, then the config
 * bundles: "app:CODE" for an app, a plain name for any other bundle. The system properties
 * userId, orgId, locId and charset say who runs it; appConfigFolderPath and localDatabaseUrl say
 * where the config folder and the local database are. Prints what the dialog returned.
 */
public class DistributeMain {

    public static void main(final String[] args) throws Exception {
        // One charset feeds both the shared objects and the home, so the two agree.
        String charset = System.getProperty("charset", "en");
        EpbSharedObjects.setCharset(charset);
        // "SYSCFG" is the app code under which the dialog's APP_SETTING rows are read.
        final ApplicationHome applicationHome = new ApplicationHome("SYSCFG", System.getProperty("orgId", "ORG"), System.getProperty("locId", "LOC"), System.getProperty("userId", "admin"), charset);
        // The last entry, the empty charset, selects the files without a language suffix.
        final DefaultComboBoxModel<EpLang> languageComboBoxModel = new DefaultComboBoxModel<EpLang>(new EpLang[]{new EpLang("en"), new EpLang("zh_TW"), new EpLang("zh_CN"), new EpLang("")});
        final DefaultListCellRenderer languageRenderer = new DefaultListCellRenderer() {

            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                // Every model item must be an EpLang, or this cast fails.
                String charset = ((EpLang) value).getCharset();
                // A space keeps the row of the empty charset as high as the others.
                return super.getListCellRendererComponent(list, charset.isEmpty() ? " " : charset, index, isSelected, cellHasFocus);
            }
        };
        final List<ConfigBean> configBeans = new ArrayList<ConfigBean>();
        // Bundles start at index 2. With fewer than two arguments, args[0] fails only inside the
        // lambda, as an InvocationTargetException from invokeAndWait.
        for (int i = 2; i < args.length; i++) {
            // "app:ABC" gives an AppConfigBean of code "ABC", "syscfg" a plain ConfigBean. The
            // prefix must be lowercase.
            configBeans.add(args[i].startsWith("app:") ? new AppConfigBean(args[i].substring(4)) : new ConfigBean(args[i]));
        }
        // The modal dialog runs on the event dispatch thread, so that its confirmations nest in it.
        final boolean[] distributed = new boolean[1];
        SwingUtilities.invokeAndWait(() -> distributed[0] = DistributeView.showDistributeDialog(applicationHome, languageComboBoxModel, languageRenderer, configBeans, args[0], args[1]));
        System.out.println(distributed[0]);
        // Ends the process at once, whatever AWT threads are still running.
        System.exit(0);
    }
}
