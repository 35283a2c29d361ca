/*
 * Drives the login screen: it lets the user choose an Inbox instance, shows one of three login
 * tabs, and turns each login result into a session, a registration screen or an error message.
 * loadDefaultInstance must run first, because it builds the instance selector and the help dialog
 * and then calls loadInstance through initLoginState. loadInstance saves the instance, loads its
 * config, picks an enabled tab and shows that tab's fragment. The login fragments report back
 * through the LoginCallback methods. Certificate logins sign through SignFacade before calling
 * InboxApiClient, and every path ends in handleRegisterResult, handleLoginResponse or
 * handleCertResponse.
 */
package com.talvivan.inbox.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.security.KeyChain;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.talvivan.inbox.activity.login.BaseFortressLoginFragment;
import com.talvivan.inbox.activity.login.FortressLoginFragment;
import com.talvivan.inbox.activity.login.LoginCallback;
import com.talvivan.inbox.activity.login.UserPassLoginFragment;
import com.talvivan.inbox.activity.login.UserPassLoginFragmentBase;
import com.talvivan.inbox.dialogs.AboutDialog;
import com.talvivan.inbox.dialogs.AboutDialogFragment;
import com.talvivan.inbox.dialogs.CertificateSelectionDialog;
import com.talvivan.inbox.dialogs.CertificateSelectionDialogFragment;
import com.talvivan.inbox.dialogs.InboxSettingsDialog;
import com.talvivan.inbox.dialogs.MessageDialog;
import com.talvivan.inbox.dialogs.SettingsDialogFragment;
import com.talvivan.inbox.network.InboxApiClient;
import com.talvivan.inbox.network.dto.ConfigDTO;
import com.talvivan.inbox.network.dto.InboxInstanceDTO;
import com.talvivan.inbox.network.dto.PrepareFortressInfoDTO;
import com.talvivan.inbox.network.model.UserInfo;
import com.talvivan.inbox.sura.R;
import com.talvivan.inbox.utils.AppPreferences;
import com.talvivan.inbox.utils.InboxHelper;
import com.talvivan.lib.api.facade.SignFacade;
import com.talvivan.lib.signing.keystore.SignatureRequest;
import com.talvivan.lib.util.FileNameUtil;
import com.talvivan.lib.util.exception.ErrorCode;
import com.talvivan.lib.util.exception.TalvivanException;
import com.talvivan.lib.util.listener.OperationListener;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BaseActivity extends BaseSignActivity implements LoginCallback {

    /**
     * Assigned only by initInstanceSelector, which runs from loadDefaultInstance, so the settings
     * menu, the no-instance alert and showInstances need that call to have happened first.
     */
    private InboxSettingsDialog instanceSelector;

    Button userPassButton;

    Button fortressButton;

    Button certificateButton;

    LinearLayout tabsLayout;

    UserPassLoginFragmentBase userPassFragment;
    BaseFortressLoginFragment fortressFragment;
    CertificateSelectionDialog certificateFragment;
    private AboutDialog helpDialog;

    /**
     * Index of the visible tab: 0 is user/password, 1 is fortress and 2 is certificate, matching
     * both selectTab and getTabFragment.
     */
    private int currentTab;


    /**
     * Builds the settings dialog and wires its three outcomes: cancelling offers certificate
     * installation, picking a listed instance applies it, and submitting a URL either resolves one
     * named instance or loads the full list.
     */
    private void initInstanceSelector(){
        instanceSelector = SettingsDialogFragment.builder()
                .build();
        instanceSelector.setListener(new InboxSettingsDialog.InboxSettingsListener() {
            @Override
            public void onCancel() {
                // Where hasKeyChain() is false, the system KeyChain install screen is not launched
                // and an error snackbar is shown instead.
                if (hasKeyChain()) {
                    startActivity(KeyChain.createInstallIntent());
                } else {
                    showErrorSnackbar(getString(R.string.inbox_settings_install_certificate_not_allowed));
                }
            }

            @Override
            public void onInstanceSelected(InboxInstanceDTO instanceDTO) {
                applyInstance(instanceDTO);
            }

            @Override
            public void onUrlSubmitted(String instanceUrl) {
                // An empty URL is ignored and the dialog is not switched to its validating state.
                if (instanceUrl.length()>0) {
                    // mostrar estado de carga
                    instanceSelector.showValidating();

                    // A URL containing "/app/" is split there into a base URL and an instance
                    // name, which is then looked up in that server's list; any other URL is
                    // treated as the server root and its whole instance list is shown.
                    if (FileNameUtil.contains(instanceUrl,"/app/")) {
                        // Instance specific URL
                        String baseUrl = FileNameUtil.substringBefore(instanceUrl, "/app/");
                        String instanceName = FileNameUtil.substringAfter(instanceUrl, "/app/");
                        selectInstanceByName(baseUrl, instanceName);
                    } else {
                        // Inbox instance
                        loadInstanceList(instanceUrl);
                    }

                }
            }
        });
        instanceSelector.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                hideKeyboardDelayed();
            }
        });

    }


    /**
     * A null instance is ignored. Otherwise the stored sign config is cleared before loadInstance
     * saves the new instance and calls loadConfig.
     */
    private void applyInstance(InboxInstanceDTO instance){
        if (instance!=null){
            // remove global config
            AppPreferences.clearSignConfig(getApplicationContext());
            loadInstance(instance);
        }
    }



    /**
     * Persists the tab as the remembered login tab and tints the chosen button with the selected
     * colour and the other two with the unselected colour. A value outside 0..2 is still saved and
     * assigned, but no button is tinted.
     */
    private void selectTab(int currentTab){
        AppPreferences.saveRememberLoginTab(getApplicationContext(), currentTab);
        switch (currentTab) {
            case 0:
                tintButton(certificateButton, android.support.v4.content.ContextCompat.getColor(getApplicationContext(),R.color.unselected_tab));
                tintButton(fortressButton, android.support.v4.content.ContextCompat.getColor(getApplicationContext(),R.color.unselected_tab));
                tintButton(userPassButton, android.support.v4.content.ContextCompat.getColor(getApplicationContext(),R.color.selected_tab));
                break;
            case 1:
                tintButton(certificateButton, android.support.v4.content.ContextCompat.getColor(getApplicationContext(),R.color.unselected_tab));
                tintButton(fortressButton, android.support.v4.content.ContextCompat.getColor(getApplicationContext(),R.color.selected_tab));
                tintButton(userPassButton, android.support.v4.content.ContextCompat.getColor(getApplicationContext(),R.color.unselected_tab));
                break;
            case 2:
                tintButton(certificateButton, android.support.v4.content.ContextCompat.getColor(getApplicationContext(),R.color.selected_tab));
                tintButton(fortressButton, android.support.v4.content.ContextCompat.getColor(getApplicationContext(),R.color.unselected_tab));
                tintButton(userPassButton, android.support.v4.content.ContextCompat.getColor(getApplicationContext(),R.color.unselected_tab));
                break;
        }
        this.currentTab=currentTab;
    }


    /**
     * Creates each tab's fragment on first use and caches it in its field, so switching tabs
     * reuses the same instance. The two login fragments get this activity as their LoginCallback,
     * and the certificate picker gets the same listener as the signing dialogs. An unknown index
     * returns null.
     */
    private Fragment getTabFragment(int tab){
        Fragment fragment = null;
        switch (tab) {
            case 0:
                if (userPassFragment==null) {
                    userPassFragment = UserPassLoginFragment.builder().build();
                    userPassFragment.setListener(this);
                }
                fragment=userPassFragment;
                break;
            case 1:
                if (fortressFragment==null) {
                    fortressFragment = FortressLoginFragment.builder().build();
                    fortressFragment.setListener(this);
                }
                fragment=fortressFragment;
                break;
            case 2:
                if (certificateFragment==null) {
                    // setShowAsFragment(true) separates this login picker from the signing dialog that
                    // BaseSignActivity builds.
                    certificateFragment= CertificateSelectionDialogFragment.newInstance()
                            .setDialogTitle(getString(R.string.inbox_sign_certificate_title))
                            .setShowAsFragment(true)
                            .build();
                    certificateFragment.setListener(createCertificateListener());
                }
                fragment=certificateFragment;
                break;
        }
        return fragment;
    }


    /**
     * Saves the URL as the base URL, then fetches the instance list from it. A null list means the
     * fetch failed; callers handle that case.
     */
    private List<InboxInstanceDTO> loadInstances(String instanceUrl) {
        AppPreferences.saveBaseUrl(this, instanceUrl);
        List<InboxInstanceDTO> items = InboxApiClient.getInstances(instanceUrl);
        if (items!=null) {
            AppPreferences.saveBaseUrl(this, instanceUrl);
            for (InboxInstanceDTO dto: items) {
                // The entry whose name equals "default", ignoring case, is stored as the default
                // instance. If several entries match, the last one is the one kept.
                if (dto.getName().equalsIgnoreCase("default")) {
                    AppPreferences.saveDefaultInboxInstance(this, dto);
                }
            }
        }
        return items;
    }


    /**
     * Nothing is shown when createInfoDialog returns null. The accept button closes the alert and
     * opens the instance selector in its place, so the user can pick an instance right away.
     */
    protected void showNoInstanceAlert() {
        MessageDialog dialog = createInfoDialog(getString(R.string.inbox_global_alert_title),
                getString(R.string.inbox_login_no_instance_selected));
        if (dialog!=null) {
            dialog.setSecondaryButton(getString(R.string.common_accept), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismissLoadingDialog();
                    showLoadingDialog(instanceSelector);
                }
            });
            showLoadingDialog(dialog);
        }
    }

    @Override
    public void onCredentialsMissing() {
        showNoInstanceAlert();
    }


    @Override
    public void onFortressPrepared(String title, PrepareFortressInfoDTO dto) {
        openFortressWebView(title, dto);
    }

    @Override
    public void onLoginResponse(UserInfo userInfo, ConfigDTO config) {
        handleLoginResponse(userInfo, config);
    }

    /**
     * One listener serves both the login certificate tab and the signing dialogs built in
     * BaseSignActivity. Keychain and file certificates both end in loginWithCertificate, while a
     * smartcard first goes through the CAN dialog and the NFC tag flow.
     */
    @Override
    public CertificateSelectionDialog.CertificateListener createCertificateListener() {
        return new CertificateSelectionDialog.CertificateListener() {
            @Override
            public void onKeychainSelected() {
                SignFacade.pickKeychainCertificate(BaseActivity.this, new OperationListener() {
                    @Override
                    public void onError(int i, String s) {
                        // The numeric error is turned into text so ErrorCode can look it up. When
                        // no message is found, nothing is shown.
                        String errorMsg = InboxHelper.getErrorMessage(BaseActivity.this, ErrorCode.fromCode(""+i));
                        if (!TextUtils.isEmpty(errorMsg)) {
                            showErrorSnackbar(errorMsg);
                        }
                    }

                    @Override
                    public void onResult(SignatureRequest signatureRequest) {
                        loginWithCertificate(signatureRequest);
                    }
                });
            }

            @Override
            public void onCertificateSelected(SignatureRequest certificate, String password) {
                // show loading and login
                showInfoDialog(getString(R.string.inbox_global_loading), getString(R.string.inbox_progress_login));
                // do login with certificate
                loginWithCertificate(certificate, password);
            }

            @Override
            public void onSmartcardSelected() {
                showPinDialog();
            }
        };
    }

    /**
     * Reads the bundled default instance as JSON with Gson. It stores that instance, together with
     * DEFAULT_INBOX_URL, only when CHANGE_INSTANCE_ENABLED is false, so the local variable enabled
     * holds the negation of that resource.
     */
    public void loadDefaultInstance(){
        helpDialog=AboutDialogFragment.newInstance().build();
        initInstanceSelector();
        InputStream raw= null;
        // Any failure while reading or parsing, such as a missing resource or bad JSON, is only
        // logged at debug level. Startup then continues with whatever instance was stored before.
        try {
            raw = getResources().openRawResource(R.raw.default_instance);
            BufferedReader reader = new BufferedReader(new InputStreamReader(raw));
            InboxInstanceDTO instanceDTO = new com.google.gson.Gson().fromJson(reader, InboxInstanceDTO.class);
            boolean enabled = !getResources().getBoolean(R.bool.CHANGE_INSTANCE_ENABLED);
            if (enabled && instanceDTO!=null) {
                // save selected instance
                AppPreferences.saveBaseUrl(BaseActivity.this, getString(R.string.DEFAULT_INBOX_URL));
                AppPreferences.saveSelectedInboxInstance(BaseActivity.this, instanceDTO);
            }

        } catch (Exception ex) {
            Log.d(getClass().getCanonicalName(),"No default instance defined", ex);
        }finally {
            org.apache.commons.io.IOUtils.closeQuietly(raw);
        }

        // Runs whether or not a default instance was stored, so the tabs always get set up.
        initLoginState();
    }

    @Override
    protected InboxHelper.OperationType getLoginType() {
        return InboxHelper.OperationType.AUTHENTICATION;
    }

    /**
     * Passing null reloads the stored instance's config without saving a new instance or showing
     * the success message.
     */
    void initLoginState(){
        loadInstance(null);
    }

    void selectUserPassTab(){
        currentTab=0;
        selectTab(currentTab);
        showTabFragment(currentTab);
    }


    void selectCertificateTab(){
        currentTab=2;
        selectTab(currentTab);
        showTabFragment(currentTab);
    }

    /**
     * Does nothing until the certificate tab fragment exists. File certificates are sorted by
     * request id, ignoring case, before they are handed to it.
     */
    public void loadCertificates() {
        // load certificates
        if (certificateFragment !=null){
            List<SignatureRequest> certificates = SignFacade.listP12Certificates(this);
            Collections.sort(certificates, new Comparator<SignatureRequest>() {
                @Override
                public int compare(SignatureRequest lhs, SignatureRequest rhs) {
                    return lhs.getRequestId().compareToIgnoreCase(rhs.getRequestId());
                }
            });
            certificateFragment.showCertificates(certificates);
        }
    }


    void selectFortressTab(){
        currentTab=1;
        selectTab(currentTab);
        showTabFragment(currentTab);
    }

    /**
     * Shows only the buttons whose login type the config enables. With one button or none, the
     * whole tab bar is made INVISIBLE, which keeps its space in the layout; for example, a config
     * with only fortress enabled counts 1 and hides the bar.
     */
    void updateTabVisibility(ConfigDTO config) {
        if (config!=null) {
            int buttonCounter=0;
            if (config.isUserPassEnabled()){
                userPassButton.setVisibility(View.VISIBLE);
                buttonCounter++;
            }else{
                userPassButton.setVisibility(View.GONE);
            }

            if (config.isPlatformLoginEnabled()){
                certificateButton.setVisibility(View.VISIBLE);
                buttonCounter++;
            }else{
                certificateButton.setVisibility(View.GONE);
            }

            if (config.isFortressLoginEnabled()){
                fortressButton.setVisibility(View.VISIBLE);
                buttonCounter++;
            }else{
                fortressButton.setVisibility(View.GONE);
            }
            if (buttonCounter<=1){
                tabsLayout.setVisibility(View.INVISIBLE);
            }else{
                tabsLayout.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * The loading dialog is dismissed before the success message. The instance is stored before
     * its config is loaded, so the config and the tabs are the picked instance's.
     */
    void loadInstance(InboxInstanceDTO instanceDTO){
        // Show loading dialog
        showInfoDialog(getString(R.string.inbox_global_loading), getString(R.string.inbox_global_loading));
        if (instanceDTO!=null) {
            AppPreferences.saveSelectedInboxInstance(BaseActivity.this, instanceDTO);
        }

        ConfigDTO config = loadConfig();

        // Remembered tab
        int currentTab = AppPreferences.getRememberLoginTab(getApplicationContext());
        // Check tab is enabled
        if (config!=null) {
            // Moves away from a disabled remembered tab in the fixed order 0, then 2, then 1, then
            // 0. For example, a remembered 0 with user/password and platform login both off and
            // fortress on goes 0 → 2 → 1 and settles on fortress.
            if (currentTab == 0 && !config.isUserPassEnabled())
                currentTab = 2;
            if (currentTab == 2 && !config.isPlatformLoginEnabled())
                currentTab = 1;
            if (currentTab == 1 && !config.isFortressLoginEnabled())
                currentTab = 0;
            updateTabVisibility(config);
        }

        // Runs even when config is null; the remembered tab is then shown unchanged and button
        // visibility is left as it was.
        selectTab(currentTab);
        showTabFragment(currentTab);
        this.currentTab=currentTab;
        dismissInfoDialog();
        if (instanceDTO!=null) {
            showSuccessMessage(getString(R.string.inbox_settings_instance_selected, instanceDTO.getName()));
        }
    }

    /**
     * Skipped while the activity is finishing. commitAllowingStateLoss lets the swap go through
     * even after the activity's state has been saved.
     */
    protected void showTabFragment(int tab){
        if (!isFinishing()) {
            Fragment fragment=getTabFragment(tab);
            if (fragment!=null) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.login_frame_container, fragment);
                transaction.commitAllowingStateLoss();
            }
            // Certificates are loaded here only when checkStoragePermission() returns true.
            // Otherwise onRequestPermissionsResult loads them once request 100 is granted.
            if (tab==2 && checkStoragePermission()) {
                loadCertificates();
            }
        }

    }

    // Completes the login with the user and result returned in the intent
    void handleAuthResult(Intent data){
        // An intent without a "result" extra is ignored, and no loading dialog is shown.
        if (data!=null && data.hasExtra("result")) {
            String userId = data.getExtras().getString("user");
            String result = data.getExtras().getString("result");
            showInfoDialog(getString(R.string.inbox_global_loading), getString(R.string.inbox_progress_login));
            processAuthResult(userId, result);
        }
    }

    /**
     * The loading dialog is shown here because the two-argument overload does not show one itself;
     * the keychain path has no password, so null is passed.
     */
    public void loginWithCertificate(SignatureRequest certificate) {
        showInfoDialog(getString(R.string.inbox_global_loading), getString(R.string.inbox_progress_login));
        loginWithCertificate(certificate, null);
    }

    /**
     * Realiza el login con el certificado y la contraseña del mismo.
     * @param certificate certificado.
     * @param password password del certificado.
     */
    public void loginWithCertificate(SignatureRequest certificate, String password) {

        // The config is read before signing so the same config reaches handleRegisterResult.
        ConfigDTO config=loadConfig();

        com.talvivan.lib.model.SignatureRequest credentials = createCredentials();
        SignatureRequest signatureRequest;
        try {
            // Both calls must succeed before the server is contacted. A TalvivanException shows
            // its message, closes the loading dialog through showSnackbar and stops the login.
            SignFacade.signAndRelease(getApplicationContext(), credentials, certificate, password);
            signatureRequest = SignFacade.signDocument(getApplicationContext(), certificate, password);
        } catch (TalvivanException v) {
            v.printStackTrace();
            showSnackbar(v);
            return;
        }
        // The reason of the signed request is the value sent to the server for certificate login.
        UserInfo user = InboxApiClient.loginWithCertificate(this, signatureRequest.getReason());
        handleRegisterResult(signatureRequest, user,config);
    }


    /**
     * A null count means the server accepted the user, who is logged in. Counts of -3 and 51 both
     * open certificate registration prefilled from the signed request, 50 shows the
     * no-registration message, and any other count shows the text in nextCursor. The loading
     * dialog is dismissed on every path.
     */
    public void handleRegisterResult(SignatureRequest request, UserInfo userInfo, ConfigDTO config) {
        if (userInfo!=null) {
            if (userInfo.getCount()!=null) {
                if (userInfo.getCount().equals(-3)) {
                    // NO HAY REGISTRO
                    // Ir a una nueva actividad de registro
                    String name = request.getLocation();
                    // The location is split into two surnames only when it has exactly one space.
                    // "Ruiz Gil" gives "Ruiz" and "Gil", but "Ruiz Gil Soto" stays whole as the
                    // first surname and leaves the second empty.
                    String[] items = name.split(" ");
                    String surname1 = "";
                    if (items.length == 2) {
                        name = items[0];
                        surname1 = items[1];
                    }
                    RegisterActivity_.builder(this)
                            .withCertificateUserId(request.getReason())
                            .withCertificateUserName(request.getReference())
                            .withCertificateUserFirstLastName(name)
                            .withCertificateUserSecondLastName(surname1)
                            .withCertificateUserEmail(request.getDocument())
                            .withCertificateRegistration(true)
                            .start();
                    // Finishing this activity removes the login screen from the back stack once
                    // registration has started.
                    finish();

                } else if (userInfo.getCount().equals(51)) {
                    String name = request.getLocation();
                    String[] items = name.split(" ");
                    String surname1 = "";
                    if (items.length == 2) {
                        name = items[0];
                        surname1 = items[1];
                    }
                    RegisterActivity_.builder(this)
                            .withCertificateUserId(request.getReason())
                            .withCertificateUserName(request.getReference())
                            .withCertificateUserFirstLastName(name)
                            .withCertificateUserSecondLastName(surname1)
                            .withCertificateUserEmail(request.getDocument())
                            .withCertificateRegistration(true)
                            .start();
                    finish();

                } else if (userInfo.getCount().equals(50)) {

                    showErrorSnackbar(getString(R.string.inbox_register_no_register));

                } else {
                    // otros errores devueltos
                    showErrorSnackbar(userInfo.getNextCursor());
                }

            }else {
                // Si todo es correcto, esta registrado
                onUserLoggedIn(userInfo, config);
            }

        }else{
            showErrorSnackbar(getString(R.string.inbox_error_default));
        }
        dismissInfoDialog();
    }


    public void showSnackbar(TalvivanException v) {
        String error = InboxHelper.getExceptionMessage(this, v);
        showErrorSnackbar(error);
        dismissInfoDialog();
    }

    /**
     * showValidateState is called first so the dialog leaves its validating state in both
     * outcomes. A null list means the fetch failed; otherwise the list is shown sorted by name,
     * ignoring case.
     */
    public void showInstances(List<InboxInstanceDTO> instances) {
        instanceSelector.showValidateState();
        if (instances!=null){
            Collections.sort(instances, new Comparator<InboxInstanceDTO>() {
                @Override
                public int compare(InboxInstanceDTO lhs, InboxInstanceDTO rhs) {
                    return lhs.getName().compareToIgnoreCase(rhs.getName());
                }
            });
            instanceSelector.setInstances(instances);
        }else{
            instanceSelector.showInstancesError();
        }

    }

    /**
     * A null prepare result means the fortress login could not start. Otherwise cookies are
     * cleared first and the web view is started for result with request code 10.
     */
    public void openFortressWebView(String title, PrepareFortressInfoDTO prepareFortressInfo) {
        dismissInfoDialog();
        if (prepareFortressInfo!=null){
            clearCookies(getApplicationContext());
            WebViewActivity_.builder(this)
                    .withUrl(prepareFortressInfo.getUrl())
                    .withUser(title)
            .startForResult(10);
        }else{
            showErrorSnackbar(getString(R.string.inbox_error_manager_login_error_fortress));
        }
    }

    public void handleCertResponse(UserInfo result, ConfigDTO config) {
        if (result!=null){
            // Si todo es correcto, esta registrado
            onUserLoggedIn(result, config);
        }else{
            showErrorSnackbar(getString(R.string.inbox_error_manager_login_error_cert));
        }
        dismissInfoDialog();
    }

    /**
     * The server API is chosen by the stored sign config version. For example, "3.1.0" passes the
     * "3.0.0" check and uses authenticateFortress with the result alone, while "2.9.0" uses
     * loginFortress, which also sends the user id.
     */
    public void processAuthResult(String userId, String data) {
        UserInfo result;
        if (InboxHelper.isVersionAtLeast(AppPreferences.getSignConfig(getApplicationContext()).getVersion(),"3.0.0")) {
            result = InboxApiClient.authenticateFortress(this, data);
        } else {
            result = InboxApiClient.loginFortress(this,userId, data);
        }
        handleCertResponse(result,loadConfig());
    }

    /**
     * Handles user/password style responses. A count of -3 opens non-certificate registration
     * using lastCursor as the user id, 51 and 50 show the same no-registration message, and any
     * other count shows nextCursor. A null count logs the user in.
     */
    public void handleLoginResponse(UserInfo userInfo, ConfigDTO config) {
        if (userInfo!=null) {
            if (userInfo.getCount()!=null) {
                if (userInfo.getCount().equals(-3)) {
                    // NO HAY REGISTRO
                    // Ir a una nueva actividad de registro
                    RegisterActivity_.builder(this)
                            .withCertificateUserId(userInfo.getLastCursor())
                            .withCertificateRegistration(false)
                            .start();
                    finish();

                } else if (userInfo.getCount().equals(51)) {

                    // NO PERMITE REGISTRO EN PLATAFORMA
                    showErrorSnackbar(getString(R.string.inbox_register_no_register));

                } else if (userInfo.getCount().equals(50)) {

                    showErrorSnackbar(getString(R.string.inbox_register_no_register));

                } else {
                    // otros errores devueltos
                    showErrorSnackbar(userInfo.getNextCursor());
                }

            }else {
                // Si todo es correcto, esta registrado
                onUserLoggedIn(userInfo, config);
            }

        }else{
            showErrorSnackbar(getString(R.string.inbox_error_default));
        }
        dismissInfoDialog();
    }



    public void loadInstanceList(String instanceUrl) {
        showInstances(loadInstances(instanceUrl));
    }

    /**
     * Picks the first instance whose name matches, ignoring case. The selector is closed whether
     * or not a match is found, and a failed fetch ends with the same error as a missing name.
     */
    public void selectInstanceByName(String baseUrl, String instanceName) {
        InboxInstanceDTO selectedInstance=null;
        List<InboxInstanceDTO> instances = loadInstances(baseUrl);
        if (instances!=null) {
            for(InboxInstanceDTO instance:instances){
                if (instance.getName().equalsIgnoreCase(instanceName)) {
                    selectedInstance=instance;
                    break;
                }
            }
        }
        instanceSelector.dismiss();
        if (selectedInstance!=null){
            applyInstance(selectedInstance);
        }else {
            showErrorSnackbar(getString(R.string.inbox_error_selected_instance_configuration));
        }
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_login, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_settings:
                showLoadingDialog(instanceSelector);
                break;

            case R.id.action_help:
                showLoadingDialog(helpDialog);
                break;

        }
        // Returns true for every item, including ones matched by neither case.
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch(requestCode){
            case 100:{

                // An empty grantResults, as for a cancelled request, counts as a denial. The
                // rationale check then decides between explaining the permission again and
                // reporting a permanent denial.
                if (grantResults.length>0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    // permiso aceptado
                    loadCertificates();
                }else{
                    // permiso denegado
                    // Should we show an explanation?
                    if (android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        showStoragePermissionRationale();
                     } else {
                        // Permanently denied (do not show again)
                        showStoragePermissionDenied();
                     }
                }

            }

        }
    }

}
