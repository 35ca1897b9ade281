/*
 * Shows a modal dialog that loads configuration property files from a package folder into the
 * TMP_SYSCFG table and queues them for transfer. After the user confirms, doOK empties the local
 * SYSCFG table and starts a DistributingThread. That thread packs each app's preferences and
 * collects the property files that match the chosen language. It turns every key into a row that
 * shares one server-issued reference key, inserts the rows and writes transfer queue rows on the
 * same connection before a final commit. While a run is in progress the working flag disables
 * every control and makes OK and Cancel do nothing. The cancelled flag stays true unless the run
 * reaches its success message, and showDistributeDialog returns its negation once the dialog
 * closes.
 */
package com.bririren.syscfg;

import com.bririren.ap.ReturnValueManager;
import com.bririren.framework.ApplicationHome;
import com.bririren.framework.BundleControl;
import com.bririren.framework.ConfigUtility;
import com.bririren.framework.LocaleAdapter;
import com.bririren.framework.View;
import com.bririren.persistence.LocalPersistence;
import com.bririren.persistence.SQLUtility;
import com.bririren.pst.entity.EpLang;
import com.bririren.pst.entity.TmpSyscfg;
import com.ipt.epbbns.bean.ApplicationHomeVariable;
import com.ipt.epbdtm.engine.TransferProcessHelper;
import com.ipt.epbett.util.EpbCommonQueryUtility;
import com.ipt.epbfrw.EpbSharedObjects;
import com.ipt.epbtls.EpbApplicationUtility;
import com.ipt.epbwsc.EpbWebServiceConsumer;
import com.ipt.epbwsc.util.ReturnValueManagerFormatter;

import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.ListCellRenderer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Panel hosted in the modal dialog built by showDistributeDialog; it listens to its own language
 * combo so that each new selection rebuilds the file-name suffix used when collecting files.
 */
class DistributeView extends View implements ItemListener {

    private static final Log LOG = LogFactory.getLog(DistributeView.class);
    private static final String LEFT_P = " (";
    private static final String RIGHT_P = ")";
    private static final String UNDER_SCORE = "_";
    /**
     * Field initializers run in textual order before the constructor body, so the bundle is ready
     * for the message strings below and for initComponents, which both read from it.
     */
    private final ResourceBundle bundle = ResourceBundle.getBundle("syscfg", BundleControl.getAppBundleControl(ConfigUtility.getPackageName()));
    private final String stringUploading = bundle.getString("STRING_UPLOADING");
    private final String stringWaitingForServerResponse = bundle.getString("STRING_WAITING_FOR_SERVER_RESPONSE");
    private final String stringProgress = bundle.getString("STRING_PROGRESS");
    private final String stringPackingProperties = bundle.getString("STRING_PACKING_PROPERTIES");
    private final String stringCollectingFiles = bundle.getString("STRING_COLLECTING_FILES");
    private final ApplicationHome clientApplicationHome;
    private final DefaultComboBoxModel clientLanguageComboBoxModel;
    private final ListCellRenderer clientListCellRenderer;
    private final List<ConfigBean> clientConfigBeans;
    private final String distributingPackageName;
    private final String actionName;
    private final Action okAction;
    private final Action cancelAction;
    /**
     * working starts false; cancelled starts true and is cleared in one place only, after a
     * committed upload, so every early return, error or user cancel leaves the dialog reporting
     * failure.
     */
    private boolean working,  cancelled = true;
    /**
     * Built from the selected language by resetSuffixString; the file filter in DistributingThread
     * compares file names against it while the combo is disabled, so it stays fixed during a run.
     */
    private String suffixString;

    /**
     * Called when the dialog closes and again by cleanupAndDispose before the window is disposed.
     */
    @Override
    public void cleanup() {
    }

    /**
     * A combo selection change delivers a DESELECTED event for the old item and a SELECTED event
     * for the new one; only the SELECTED event rebuilds the suffix, so it is rebuilt once per
     * change.
     */
    public void itemStateChanged(ItemEvent e) {
        if (ItemEvent.DESELECTED == e.getStateChange()) {
            return;
        }
        resetSuffixString();
    }

    /**
     * The call blocks on setVisible because the dialog is modal, until cleanupAndDispose disposes
     * it after a successful run or a cancel. It returns true only when a run committed, since that
     * is the only path that clears cancelled.
     */
    public static boolean showDistributeDialog(ApplicationHome applicationHome, DefaultComboBoxModel languageComboBoxModel, ListCellRenderer listCellRenderer, List<ConfigBean> configBeans, String distributingPackageName, String actionName) {
        final DistributeView distributeView = new DistributeView(applicationHome, languageComboBoxModel, listCellRenderer, configBeans, distributingPackageName, actionName);
        // No owner frame; the dialog is modal and titled with the action name.
        final JDialog dialog = new JDialog((Frame) null, actionName, true);
        // The close box does nothing on its own; the listener routes it to doCancel so that
        // closing is refused while a run is working.
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        dialog.addWindowListener(new WindowAdapter() {

            @Override
            public void windowClosing(WindowEvent e) {
                distributeView.doCancel();
            }
        });
        dialog.getContentPane().add(distributeView);
        dialog.pack();
        dialog.setLocationRelativeTo(null);
        dialog.setVisible(true);
        // Runs after the modal dialog has closed, whichever path closed it.
        distributeView.cleanup();
        return !distributeView.cancelled;
    }

    @SuppressWarnings("unchecked")
    private void postInit() {
        // Model and renderer are the caller's objects, so the panel shows the caller's language
        // list and current selection.
        languageComboBox.setModel(clientLanguageComboBoxModel);
        languageComboBox.setRenderer(clientListCellRenderer);
        okButton.setAction(okAction);
        cancelButton.setAction(cancelAction);
        languageComboBox.addItemListener(this);
        // Enter and Escape are bound to the same actions as the buttons, so the working guards in
        // doOK and doCancel apply to the keys too.
        getInputMap().put(KEY_STROKE_ENTER, "enter");
        getActionMap().put("enter", okAction);
        getInputMap().put(KEY_STROKE_ESCAPE, "escape");
        getActionMap().put("escape", cancelAction);
        String preserveUserPreferenceSetting = EpbCommonQueryUtility.getAppSetting(new ApplicationHomeVariable(clientApplicationHome), "PRESERVE");
        // Any value other than exactly "N", including no setting at all, selects the preserve
        // option; only "N" selects delete.
        if (!"N".equals(preserveUserPreferenceSetting)) {
            preserveRadioButton.setSelected(true);
        } else {
            deleteRadioButton.setSelected(true);
        }
        // Must come after the model is set, because resetSuffixString casts the selected item to
        // EpLang and reads its charset.
        resetSuffixString();
        resetEnablements();
    }

    /**
     * Example: a charset whose locale has language "zh" and country "TW" gives
     * "_zh_TW.properties"; language "en" with no country gives "_en.properties"; a locale with
     * neither part gives just ".properties".
     */
    private void resetSuffixString() {
        EpLang epLang = (EpLang)clientLanguageComboBoxModel.getSelectedItem();
        String charset = epLang.getCharset();
        Locale locale = LocaleAdapter.toLocale(charset);
        StringBuilder stringBuilder = new StringBuilder();
        if (!locale.getLanguage().isEmpty()) {
            stringBuilder.append(UNDER_SCORE);
            stringBuilder.append(locale.getLanguage());
        }
        if (!locale.getCountry().isEmpty()) {
            stringBuilder.append(UNDER_SCORE);
            stringBuilder.append(locale.getCountry());
        }
        stringBuilder.append(".properties");
        suffixString = stringBuilder.toString();
    }

    /**
     * While working, every input control is disabled; when work ends the label and bar return to
     * the idle text and zero, replacing the last progress shown.
     */
    private void resetEnablements() {
        languageComboBox.setEnabled(!working);
        preserveRadioButton.setEnabled(!working);
        deleteRadioButton.setEnabled(!working);
        okButton.setEnabled(!working);
        cancelButton.setEnabled(!working);
        if (!working) {
            progressLabel.setText(stringProgress);
            progressBar.setIndeterminate(false);
            progressBar.setValue(0);
        }
    }

    /**
     * DistributingThread calls this with true at the start of its run and with false in its
     * finally, so controls re-enable whether the run succeeded, failed or was interrupted.
     */
    private void markWorking(boolean working) {
        this.working = working;
        resetEnablements();
    }

    /**
     * Empties the local SYSCFG table in its own transaction on a new connection. Returns true only
     * after the commit; any error is logged, the connection is rolled back and false is returned,
     * so doOK stops before starting a run.
     */
    private boolean clearRecords() {
        Connection connection = null;
        Statement statement = null;
        try {
            connection = LocalPersistence.getNewConnection();
            connection.setAutoCommit(false);
            statement = connection.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
            statement.execute("DELETE FROM SYSCFG");
            connection.commit();
            return true;
        } catch (Throwable throwable) {
            LOG.error("error clearing records", throwable);
            LocalPersistence.rollbackConnection(connection);
            return false;
        } finally {
            LocalPersistence.closeStatement(statement);
            LocalPersistence.closeConnection(connection);
        }
    }

    /**
     * Walks up the parent chain and disposes the first Window it finds, which is the dialog
     * created in showDistributeDialog; disposing it ends that method's blocking setVisible call.
     */
    private void cleanupAndDispose() {
        cleanup();
        Container parent = this;
        while ((parent = parent.getParent()) != null) {
            if (parent instanceof Window) {
                ((Window)parent).dispose();
                break;
            }
        }
    }

    /**
     * Checks run in this order, and each failure returns silently or with a message: already
     * working, user declines the warning, the appConfigFolderPath system property is unset, that
     * folder is missing, the package folder under it is missing, or clearing SYSCFG fails. Only
     * after all of them pass is the worker started; start returns at once and the run continues in
     * the background.
     */
    private void doOK() {
        if (working) {
            return;
        }
        int decision = JOptionPane.showConfirmDialog(this, bundle.getString("MESSAGE_CONFIRM_DISTRIBUTE_WARNING"), actionName, JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
        if (decision != JOptionPane.YES_OPTION) {
            return;
        }
        String appConfigFolderPath = System.getProperty("appConfigFolderPath");
        if (appConfigFolderPath == null) {
            LOG.debug("appConfigFolderPath not set");
            return;
        }
        File appConfigFolder = new File(appConfigFolderPath);
        if (!appConfigFolder.exists()) {
            LOG.debug("appConfigFolderPath not exit");
            return;
        }
        File distributingPackageFolder = new File(appConfigFolder, distributingPackageName);
        if (!distributingPackageFolder.exists()) {
            JOptionPane.showMessageDialog(this, bundle.getString("MESSAGE_NOTHING_TO_DISTRIBUTE"), actionName, JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        if (!clearRecords()) {
            return;
        }
        // The preserve choice is read here, before the thread starts, and stays fixed for the
        // whole run.
        Thread thread = new DistributingThread(distributingPackageFolder, appConfigFolder, preserveRadioButton.isSelected());
        thread.start();
    }

    /**
     * Ignored while working, so a run cannot be abandoned midway; otherwise the dialog closes with
     * cancelled still true.
     */
    private void doCancel() {
        if (working) {
            return;
        }
        cleanupAndDispose();
    }

    /** Creates new form DistributeView */
    private DistributeView(ApplicationHome clientApplicationHome, DefaultComboBoxModel clientLanguageComboBoxModel, ListCellRenderer clientListCellRenderer, List<ConfigBean> clientConfigBeans, String distributingPackageName, String actionName) {
        this.clientApplicationHome = clientApplicationHome;
        this.clientLanguageComboBoxModel = clientLanguageComboBoxModel;
        this.clientListCellRenderer = clientListCellRenderer;
        this.clientConfigBeans = clientConfigBeans;
        this.distributingPackageName = distributingPackageName;
        this.actionName = actionName;
        // Action names come from the bundle and, through setAction in postInit, replace the button
        // texts set in initComponents.
        this.okAction = new AbstractAction(bundle.getString("ACTION_OK")) {

            public void actionPerformed(ActionEvent e) {
                doOK();
            }
        };
        this.cancelAction = new AbstractAction(bundle.getString("ACTION_CANCEL")) {

            public void actionPerformed(ActionEvent e) {
                doCancel();
            }
        };
        // initComponents must run before postInit, which configures the components it creates.
        initComponents();
        postInit();
    }

    /**
     * Runs one distribution and also serves as the FileFilter for collecting files. Only the
     * folders common, lib and app are entered, and only files that match the current language
     * suffix and a known base name are kept.
     */
    private final class DistributingThread extends Thread implements FileFilter {

        private final File distributingPackageFolder;
        private final File appConfigFolder;
        private final boolean preserveUserPreferences;

        @Override
        public void run() {
            // Disables the controls before any work starts.
            DistributeView.this.markWorking(true);
            try {
            
                // Filled by the inner thread with every row to insert: one per property key, then
                // one per app for the preference flag.
                final List <TmpSyscfg> tmpSyscfgList= new ArrayList<TmpSyscfg>();
                // All packing, file collection and uploading runs on this inner thread. The outer
                // run() waits for it before its finally clears the working flag, so the controls
                // stay disabled until the upload has ended.
                Thread clientWritingThread = new Thread(new Runnable() {
                    public void run() {
                        try {
                               
                              //至少保留7天以上的資料                   
                            LOG.debug("clear TmpSyscfg Data 7 days ago");
                            // Midnight today, then seven days back. Setting AM_PM to AM with HOUR
                            // 0 gives midnight rather than noon. Example: a run at 15:30 on day D
                            // gives 00:00 on day D-7, and TMP_SYSCFG rows created before that
                            // moment are deleted.
                            Calendar cal = Calendar.getInstance();
                            cal.setTime(new Date());  
                            cal.set(Calendar.AM_PM, Calendar.AM);
                            cal.set(Calendar.HOUR, 0);
                            cal.set(Calendar.MINUTE, 0);
                            cal.set(Calendar.SECOND, 0);
                            cal.set(Calendar.MILLISECOND, 0);
                            cal.add(Calendar.DATE, -7);
                            Date createDate = cal.getTime();
                            EpbApplicationUtility.execute("DELETE FROM TMP_SYSCFG WHERE CREATE_DATE < ?", Arrays.asList(createDate));
                          
                                
                            // Only AppConfigBean entries get preference packing and a
                            // preserve-flag row; other ConfigBean kinds still contribute base
                            // names to the file filter.
                            List<AppConfigBean> appConfigBeans = new ArrayList<AppConfigBean>();
                            for (ConfigBean configBean : clientConfigBeans) {
                                if (configBean instanceof AppConfigBean) {
                                    appConfigBeans.add((AppConfigBean) configBean);
                                }
                            }
                            progressBar.setIndeterminate(false);
                            progressBar.setValue(0);
                            for(int i = 0; i < appConfigBeans.size(); i++) {
                                AppConfigBean appConfigBean = appConfigBeans.get(i);
                                String appCode = appConfigBean.getAppCode();
                                progressLabel.setText(stringPackingProperties + LEFT_P + appCode + RIGHT_P);
                                // Example: with 4 apps the bar shows 25, 50, 75 and 100 as each
                                // one is packed; the last item always yields 100.
                                progressBar.setValue((i + 1) * 100 / appConfigBeans.size());
                                // The packing result is only logged; a false result does not stop
                                // the run.
                                boolean packed = ConfigUtility.packAppPreference(appCode, clientApplicationHome.getUserId(), distributingPackageName, LocaleAdapter.toLocale(clientApplicationHome.getCharset()));
                                LOG.debug("app preference packed: (" + appCode + ")" + packed);
                            }
                           
                            progressLabel.setText(stringCollectingFiles);
                            progressBar.setIndeterminate(true);
                            List<File> propertyFiles = new ArrayList<File>();
                            // The package folder itself is not passed through the filter; its
                            // children and every deeper level are.
                            collectFiles(distributingPackageFolder, propertyFiles);
                            LOG.debug("collected properties files: " + propertyFiles);
                            // Rec keys are negative and step down by one per row across both loops
                            // below, so they are distinct within a run. Example: if the clock
                            // reads 1000 ms, rows get -1000, -1001, -1002 and so on.
                            long counter = -1 * System.currentTimeMillis();
                            progressBar.setIndeterminate(false);
                            progressBar.setValue(0);
                            
                            for (int i = 0; i < propertyFiles.size(); i++) {
                                File propertyFile = propertyFiles.get(i);
                                progressLabel.setText(stringUploading + LEFT_P + propertyFile.getName() + RIGHT_P);
                                progressBar.setValue((i + 1) * 100 / propertyFiles.size());
                                Properties properties = loadProperties(propertyFile);
                                // Each key in a file becomes one row; a file that failed to load
                                // yields an empty or partial Properties and so fewer or no rows.
                                for(String key: properties.stringPropertyNames()) {
                                    
                                    TmpSyscfg syscfg = new TmpSyscfg();
                                    syscfg.setRecKey(new BigDecimal(counter--));
                                    // Stores the folder path relative to appConfigFolder. Example:
                                    // with appConfigFolder /cfg and a file
                                    // /cfg/pkg/common/main_en.properties, DIRS becomes
                                    // /pkg/common.
                                    syscfg.setDirs(propertyFile.getParentFile().getPath().substring(appConfigFolder.getPath().length()));
                                    syscfg.setFileName(propertyFile.getName());
                                    syscfg.setKey(key);
                                    syscfg.setValue(properties.getProperty(key));
                                    syscfg.setCreateUserId(clientApplicationHome.getUserId());
                                    syscfg.setCreateDate(new Date());
                                    tmpSyscfgList.add(syscfg);
                                   
                                }
                            }
                            propertyFiles.clear();
                           
                            // The filter does not admit a user folder, so nothing under it is
                            // collected from disk; instead one flag row per app is written under
                            // this folder's relative path.
                            File userConfigFolder = new File(distributingPackageFolder, "user");
                            progressBar.setIndeterminate(false);
                            progressBar.setValue(0);
                            for (int i = 0; i < appConfigBeans.size(); i++) {
                                AppConfigBean appConfigBean = appConfigBeans.get(i);
                                String appCode = appConfigBean.getAppCode();
                                progressLabel.setText(stringUploading + LEFT_P + appCode + RIGHT_P);
                                progressBar.setValue((i + 1) * 100 / appConfigBeans.size());
                                
                                TmpSyscfg syscfg = new TmpSyscfg();
                                syscfg.setRecKey(new BigDecimal(counter--));
                                syscfg.setDirs(userConfigFolder.getPath().substring(appConfigFolder.getPath().length()));
                                // The app code in lower case stands as the file name of the flag
                                // row, with no extension.
                                syscfg.setFileName(appCode.toLowerCase());
                                syscfg.setKey("PRESERVE_USER_PREFERENCES");
                                syscfg.setValue(preserveUserPreferences ? "Y" : "N");
                                syscfg.setCreateUserId(clientApplicationHome.getUserId());
                                syscfg.setCreateDate(new Date());
                                tmpSyscfgList.add(syscfg);
                            }
                            appConfigBeans.clear();
                            //向server拿recKey
                            int numberOfRecKeys= 1;                           
                            // Exactly one key is asked of the server, and it becomes the shared
                            // REC_KEY_REF of every row in this run. If the server gives no key or
                            // the wrong count, the run ends: no rows are inserted, and the failure
                            // message is shown.
                            List<String> recKeyList= getRecKeys(numberOfRecKeys);
                            if(recKeyList==null||recKeyList.size()!=numberOfRecKeys){
                                return;
                            }
                               
                            // This single key becomes the REC_KEY_REF of every row and is passed
                            // on as REC_KEY_OLD of the queue master row.
                            BigDecimal recKeyRef= new BigDecimal(recKeyList.remove(0));
                            // Keeps the rows' rec keys in insertion order;
                            // uploadPosSingleTableRecord writes one detail and one data queue row
                            // per entry.
                            List<BigDecimal>prepareUploadRecKeyList= new ArrayList<BigDecimal>();
                            for(TmpSyscfg t: tmpSyscfgList){
                                t.setRecKeyRef(recKeyRef.toBigInteger());
                                prepareUploadRecKeyList.add(t.getRecKey());
                            }
                            
                            Connection conn = null;
                            PreparedStatement insertStatement = null;
                            try {
                              
                                conn = LocalPersistence.getNewConnection();
                                // With autocommit off, the queue rows written later join the same
                                // transaction as the inserts made after the last intermediate
                                // commit.
                                conn.setAutoCommit(false); 
                                       
                                String sql = "INSERT INTO TMP_SYSCFG (REC_KEY, REC_KEY_REF, DIRS, FILE_NAME, KEY, VALUE, CREATE_DATE, CREATE_USER_ID) VALUES (?, ?, ?, ?, ?, ?, ?, ?)";  
                                insertStatement = conn.prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE);
                                LOG.info("entitiesToMerge size:" + tmpSyscfgList.size());
                                // insertBatched records whether rows have been added since the
                                // last executeBatch, so the final batch runs only when it has
                                // content.
                                boolean insertBatched= true;
                                int index= 0;
                                for (TmpSyscfg entity: tmpSyscfgList) {                       
                                    insertStatement.setObject(1, SQLUtility.toProperParameter(entity.getRecKey()));
                                    insertStatement.setObject(2, SQLUtility.toProperParameter(entity.getRecKeyRef()));
                                    insertStatement.setObject(3, SQLUtility.toProperParameter(entity.getDirs()));
                                    insertStatement.setObject(4, SQLUtility.toProperParameter(entity.getFileName()));
                                    insertStatement.setObject(5, SQLUtility.toProperParameter(entity.getKey()));
                                    insertStatement.setObject(6, SQLUtility.toProperParameter(entity.getValue()));                                     
                                    insertStatement.setObject(7, SQLUtility.toProperParameter(entity.getCreateDate()));
                                    insertStatement.setObject(8, SQLUtility.toProperParameter(entity.getCreateUserId()));                               
                                    insertStatement.addBatch();
                                    index++;
                                    // Example: 20000 rows execute and commit at 10000 and at
                                    // 20000, leaving insertBatched false, so no final batch runs;
                                    // 20001 rows leave one row for the final batch. Each
                                    // intermediate commit makes its rows permanent, so a later
                                    // rollback reaches only rows added after it.
                                    insertBatched= true;
                                    //以1萬筆為單位insert
                                     if (index % 10000 == 0) {
                                         System.out.println("index:"+ index);
                                         insertStatement.executeBatch();
                                         // The statement is closed and a fresh one prepared after
                                         // each commit, so the next rows start an empty batch.
                                         LocalPersistence.closeStatement(insertStatement);
                                         conn.commit();
                                         insertStatement = conn.prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE);
                                         insertBatched= false;
                                     }
                                   
                                }
                               
                                if (insertBatched) {
                                     insertStatement.executeBatch();                                   
                                }                              
                                LOG.info("start uploadPosSingleTableRecord");                                  
                                // Queue rows go through the same connection, so the single commit
                                // below covers them together with every insert not yet committed.
                                boolean done = uploadPosSingleTableRecord(conn,"TMP_SYSCFG",recKeyRef, prepareUploadRecKeyList);
                             
                                // On failure the uncommitted work is rolled back, and the return
                                // skips the success message, so the inner finally reports failure.
                                if (!done) {
                                    conn.rollback();
                                    return;
                                }
                             
                                conn.commit();
                              
                               LOG.info("end uploadPosSingleTableRecord");
  
                               
                            tmpSyscfgList.clear();
                            // This is the only success path. cancelled is cleared before
                            // disposing, so it is already false when showDistributeDialog reads it
                            // after setVisible returns.
                            JOptionPane.showMessageDialog(DistributeView.this, bundle.getString("MESSAGE_DISTRIBUTE_SUCCEEDED"), actionName, JOptionPane.INFORMATION_MESSAGE);
                            cancelled = false;
                            cleanupAndDispose();
                               
                            
                            }catch(Throwable ex) {
                                // Any error in the insert or queue block rolls back and is logged
                                // here; cancelled stays true, so the failure message follows.
                                if (conn != null) {
                                    conn.rollback();
                                }
                                 LOG.error("Failed to run", ex);
                            }finally {
                                // The connection is closed before the statement here.
                                if (conn != null) {
                                    LocalPersistence.closeConnection(conn);
                                }
                                if (insertStatement != null) {
                                    LocalPersistence.closeStatement(insertStatement);
                                }
                            
                            
                            }
                       
                            
                        } catch (Throwable throwable) {
                            // Catches errors from the steps before the insert block, such as the
                            // purge of old rows or preference packing.
                            LOG.error("error distributing", throwable);
                        } finally {
                            // This runs whether the work succeeded or failed. A run that did not
                            // succeed is reported to the user, and the outer finally then resets
                            // the progress display.
                            if (cancelled) {
                                JOptionPane.showMessageDialog(DistributeView.this, bundle.getString("MESSAGE_DISTRIBUTE_FAILED"), actionName, JOptionPane.ERROR_MESSAGE);
                            }
                            progressLabel.setText(stringWaitingForServerResponse);
                            progressBar.setIndeterminate(true);
                        }
                    }
                });
               
                clientWritingThread.start();
                // join keeps this thread, and so the working flag, busy until the inner thread
                // ends; an interrupt while waiting jumps to the finally and re-enables the
                // controls even if the inner thread is still running.
                clientWritingThread.join();
            } catch (InterruptedException ex) {
                LOG.error("interrupted distributing", ex);
            } finally {
                DistributeView.this.markWorking(false);
            }
        }

        @Override
        public boolean accept(File file) {
            String fileName = file.getName();
            if (file.isDirectory()) {
                return "common".equalsIgnoreCase(fileName) || "lib".equalsIgnoreCase(fileName) || "app".equalsIgnoreCase(fileName);
            }
            if (!fileName.toLowerCase().endsWith(suffixString.toLowerCase())) {
                return false;
            }
            // replace removes every occurrence of the suffix text in the name, not just the
            // trailing one.
            String lowerCasedBaseName = fileName.toLowerCase().replace(suffixString.toLowerCase(), "");
            return lowerCasedBaseNames.contains(lowerCasedBaseName);
        }

        /**
         * Depth-first: a file passed in directly is added unfiltered, and a directory's entries
         * are filtered by accept before recursion, so order follows listFiles within each folder.
         */
        private void collectFiles(File file, List<File> fileList) {
            if (file.isFile()) {
                fileList.add(file);
            } else if (file.isDirectory()) {
                File[] fileArray = file.listFiles(this);
                for (File aFile : fileArray) {
                    collectFiles(aFile, fileList);
                }
            }
        }

        /**
         * Returns the loaded properties; on any error it logs and returns whatever was read before
         * the error, possibly nothing, so one bad file does not stop the run. The stream is closed
         * in finally on both paths.
         */
        private Properties loadProperties(File propertyFile) {
            Properties properties = new Properties();
            BufferedInputStream bufferedInputStream = null;
            try {
                bufferedInputStream = new BufferedInputStream(new FileInputStream(propertyFile));
                properties.load(bufferedInputStream);
                return properties;
            } catch (Exception ex) {
                LOG.error("error loading properties", ex);
            } finally {
                closeResource(bufferedInputStream);
            }
            return properties;
        }

        /**
         * Accepts null; a close failure is logged and not rethrown.
         */
        private void closeResource(Closeable closeable) {
            try {
                if (closeable != null) {
                    closeable.close();
                }
            } catch (IOException ex) {
                LOG.error("error closing resource", ex);
            }
        }
        /**
         * Though declared after the methods, this initializer runs before the constructor body
         * that fills the set.
         */
        private final Set<String> lowerCasedBaseNames = new HashSet<String>();

        /**
         * Base names are taken from every ConfigBean, lowercased, so matching in accept ignores
         * case.
         */
        private DistributingThread(File distributingPackageFolder, File appConfigFolder, boolean preserveUserPreferences) {
            this.distributingPackageFolder = distributingPackageFolder;
            this.appConfigFolder = appConfigFolder;
            this.preserveUserPreferences = preserveUserPreferences;
            for (ConfigBean configBean : clientConfigBeans) {
                lowerCasedBaseNames.add(configBean.getBaseName().toLowerCase());
            }
        }
    }

    /**
     * Writes one SYS_TRANS_QUEUE_MAS row keyed by a fresh sequence key, then one DTL and one DATA
     * row per rec key, each with its own sequence key, all on the caller's connection and without
     * committing. Example: 3 rows need 7 sequence keys and 7 inserts. Returns false on a null
     * connection or list, a null sequence key or a failed insert; on a thrown error it rolls back
     * and returns false.
     */
    private boolean uploadPosSingleTableRecord( Connection connection, String recTable,  BigDecimal recKeyRef, List<BigDecimal> prepareUploadRecKeyList)  {
        try {    	
        	
        	LOG.debug("upload Pos Single Table Record......" + recTable);
        	
        	if(connection == null) 
        		return false;
        	
        	if(prepareUploadRecKeyList == null)
        		return false;
           	BigInteger masRecKey = TransferProcessHelper.getNextSeqTrnKey(connection);
        	if(masRecKey == null){
        		return false;
        	}    	
        	List args;
        	Date now = new Date();
        	String insertMasSql = "INSERT INTO SYS_TRANS_QUEUE_MAS("
					+ "REC_KEY, CHARSET, APP_CODE, CREATE_TIME, LOC_ID, ORG_ID, REC_KEY_OLD, REC_TABLE, STATUS, USER_ID, DEL_AFT_TRANS"
					+ ") VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
        	
        	 // The master row has status 'A' and DEL_AFT_TRANS "Y", the fixed APP_CODE "SYSCFG",
        	 // and the shared reference key as REC_KEY_OLD.
        	 args = Arrays.asList(masRecKey, EpbSharedObjects.getCharset(), "SYSCFG",
        			                 now, clientApplicationHome.getLocId(), clientApplicationHome.getOrgId(), recKeyRef,
        			                 recTable,  'A', clientApplicationHome.getUserId(), "Y");
        	
        	if(!EpbApplicationUtility.execute(insertMasSql, args, connection)){
        		return false;
           	} 
           	
        	String insertDtlSql = "INSERT INTO SYS_TRANS_QUEUE_DTL("
					+ "MAS_REC_KEY, REC_KEY, REC_KEY_OLD, REC_TABLE"
					+ ") VALUES(?, ?, ?, ?)";
        	
        	String insertDataSql = "INSERT INTO SYS_TRANS_QUEUE_DATA("
					+ "MAS_REC_KEY, REC_KEY, REC_KEY_OLD, REC_TABLE, MAIN_FLG, CREATE_TIME" + ") VALUES(?, ?, ?, ?, ?, ?)";
		// An empty list still yields a master row with no details and a true result.
		Iterator<BigDecimal> iterator = prepareUploadRecKeyList.iterator();
		while (iterator.hasNext()) {
			BigDecimal currRecKey = iterator.next();
			BigInteger dtlRecKey = TransferProcessHelper.getNextSeqTrnKey(connection);
			if (dtlRecKey == null) {
				return false;
			}
			// Each detail row links the master key to one TMP_SYSCFG rec key through REC_KEY_OLD.
			args = Arrays.asList(masRecKey, dtlRecKey, currRecKey, recTable);
			if (!EpbApplicationUtility.execute(insertDtlSql, args, connection)) {
				return false;
			}
			BigInteger dataRecKey = TransferProcessHelper.getNextSeqTrnKey(connection);
			if (dataRecKey == null) {
				return false;
			}
			// Data rows carry MAIN_FLG 'N' and share the master's CREATE_TIME.
			args = Arrays.asList(masRecKey, dataRecKey, currRecKey, recTable, 'N', now);
			if (!EpbApplicationUtility.execute(insertDataSql, args, connection)) {
				return false;
			}
		}
		return true;
        	
        } catch (Throwable th) {
            try {
            	connection.rollback();
          
            } catch (Throwable th2) {
            	 LOG.debug("error to execute uploadSingleTableRecord rollback......" + recTable+"\b\n" + th2);
            }
            LOG.debug("error to execute uploadSingleTableRecord......" + recTable+"\b\n" + th);
            return false;
        } 
        
    }
	 
    /**
     * Asks the web service for the given number of rec keys under the shared charset. Returns null
     * when the service gives no result, when its message ID is not "OK" (the formatted details are
     * logged), or when a call throws; otherwise returns the service's key list, whose size the
     * caller checks.
     */
    private List <String> getRecKeys(int numberOfRecKeys){
              try{
                   EpbWebServiceConsumer consumer = new EpbWebServiceConsumer();
                    ReturnValueManager result = consumer.consumeGetManyRecKey(EpbSharedObjects.getCharset(), Integer.toString(numberOfRecKeys));
                    if (result==null) {
                        LOG.info("Error talking to web service");
                        return null;
                    }
                    if (!"OK".equals(result.getMsgID())) {
                        LOG.info(ReturnValueManagerFormatter.getFormattedReturnValueManagerInformation(result));
                        return null;
                    }
                    return result.getManyRecKey();
                 
                } catch (Throwable ex) {
                     LOG.error("Failed to getRecKeys", ex);
                } 
                return null;
       
    }
   
    /** This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {
        buttonGroup= new javax.swing.ButtonGroup();
        dummyLabel1= new javax.swing.JLabel();
        languageLabel= new javax.swing.JLabel();
        languageComboBox= new javax.swing.JComboBox();
        separator1= new javax.swing.JSeparator();
        preferenceOptionLabel= new javax.swing.JLabel();
        preserveRadioButton= new javax.swing.JRadioButton();
        deleteRadioButton= new javax.swing.JRadioButton();
        separator2= new javax.swing.JSeparator();
        progressLabel= new javax.swing.JLabel();
        progressBar= new javax.swing.JProgressBar();
        filler1= new javax.swing.Box.Filler(new java.awt.Dimension(0, 0), new java.awt.Dimension(0, 0), new java.awt.Dimension(32767, 0));
        okButton= new javax.swing.JButton();
        cancelButton= new javax.swing.JButton();
        filler2= new javax.swing.Box.Filler(new java.awt.Dimension(0, 0), new java.awt.Dimension(0, 0), new java.awt.Dimension(32767, 0));
        dummyLabel2= new javax.swing.JLabel();

        // Sets the panel's background colour.
        setBackground(new java.awt.Color(255, 204, 204));

        languageLabel.setText(bundle.getString("LABEL_CHOOSE_LANGUAGE"));

        languageComboBox.setBorder(null);
        languageComboBox.setFocusable(false);
        languageComboBox.setOpaque(false);

        preferenceOptionLabel.setText(bundle.getString("LABEL_PREFERENCE_OPTIONS"));

        buttonGroup.add(preserveRadioButton);
        // Generated default selection; postInit replaces it according to the PRESERVE setting.
        preserveRadioButton.setSelected(true);
        preserveRadioButton.setText(bundle.getString("OPTION_PRESERVE_USER_PREFERENCES"));
        preserveRadioButton.setFocusPainted(false);
        preserveRadioButton.setOpaque(false);

        buttonGroup.add(deleteRadioButton);
        deleteRadioButton.setText(bundle.getString("OPTION_DELETE_USER_PREFERENCES"));
        deleteRadioButton.setFocusPainted(false);
        deleteRadioButton.setOpaque(false);

        // Placeholder text; resetEnablements sets the bundle text when the panel is idle.
        progressLabel.setText("Progress");

        // Replaced by the action's name once postInit calls setAction.
        okButton.setText("OK");
        okButton.setFocusPainted(false);
        okButton.setOpaque(false);

        cancelButton.setText("Cancel");
        cancelButton.setFocusPainted(false);
        cancelButton.setOpaque(false);

        javax.swing.GroupLayout layout= new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        // dummyLabel1 and dummyLabel2 span the full width; the two fillers absorb extra width on
        // either side of the button row.
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(dummyLabel1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(dummyLabel2, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addComponent(separator1)
                    .addComponent(separator2, javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(progressBar, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(javax.swing.GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(preserveRadioButton)
                            .addComponent(preferenceOptionLabel)
                            .addComponent(progressLabel)
                            .addComponent(deleteRadioButton)
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(filler1, javax.swing.GroupLayout.DEFAULT_SIZE, 42, Short.MAX_VALUE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(okButton)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(cancelButton)))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(filler2, javax.swing.GroupLayout.DEFAULT_SIZE, 42, Short.MAX_VALUE))
                    .addComponent(languageComboBox, javax.swing.GroupLayout.Alignment.LEADING, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(javax.swing.GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
                        .addComponent(languageLabel)
                        .addGap(0, 0, Short.MAX_VALUE)))
                .addContainerGap())
        );

        // OK and Cancel are kept at one shared width.
        layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {cancelButton, okButton});

        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(dummyLabel1, javax.swing.GroupLayout.PREFERRED_SIZE, 0, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(languageLabel)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(languageComboBox, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(separator1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(preferenceOptionLabel)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(preserveRadioButton)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(deleteRadioButton)
                .addGap(18, 18, 18)
                .addComponent(separator2, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(progressLabel)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(progressBar, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.CENTER)
                    .addComponent(filler2, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(filler1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(cancelButton)
                    .addComponent(okButton))
                .addGap(18, 18, 18)
                .addComponent(dummyLabel2))
        );

        // These four components are kept at one shared height.
        layout.linkSize(javax.swing.SwingConstants.VERTICAL, new java.awt.Component[] {cancelButton, languageComboBox, okButton, progressBar});

    }// </editor-fold>//GEN-END:initComponents
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton cancelButton;
    /**
     * Groups the two radio buttons so that selecting one clears the other.
     */
    private javax.swing.ButtonGroup buttonGroup;
    private javax.swing.JRadioButton deleteRadioButton;
    private javax.swing.JLabel dummyLabel1;
    private javax.swing.JLabel dummyLabel2;
    private javax.swing.Box.Filler filler1;
    private javax.swing.Box.Filler filler2;
    private javax.swing.JComboBox languageComboBox;
    private javax.swing.JLabel languageLabel;
    private javax.swing.JButton okButton;
    private javax.swing.JLabel preferenceOptionLabel;
    private javax.swing.JRadioButton preserveRadioButton;
    private javax.swing.JProgressBar progressBar;
    private javax.swing.JLabel progressLabel;
    private javax.swing.JSeparator separator1;
    private javax.swing.JSeparator separator2;
    // End of variables declaration//GEN-END:variables
}
