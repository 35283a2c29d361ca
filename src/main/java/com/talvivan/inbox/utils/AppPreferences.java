/*
 * Reads and writes the app's settings in the default SharedPreferences. The two Inbox instances,
 * the sign config and the user data are kept as Gson JSON. The login fields, the remember flag and
 * tab and the base URL are kept as plain values, except the login password, which cipherPassword
 * encrypts with an AES key held in the Android Keystore. getSignConfig and getFilterUrl prefer the
 * selected instance and fall back to the default one, and getAppUrl joins the base URL with that
 * filter URL. Every write uses apply except clearSignConfig, which uses commit.
 */
package com.talvivan.inbox.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.talvivan.inbox.network.dto.ConfigDTO;
import com.talvivan.inbox.network.dto.InboxInstanceDTO;
import com.talvivan.inbox.network.dto.InboxUserDTO;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyStore;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.GCMParameterSpec;

public class AppPreferences {

    /**
     * Each of these constants is a SharedPreferences key. The user data key is written as the
     * literal "userData" in saveUserData, clearUserData and getUserData.
     */
    private static final String SELECTED_INBOX_INSTANCE = "selectedInboxInstance";

    private static final String DEFAULT_INBOX_INSTANCE = "defaultInboxInstance";

    private static final String SIGN_CONFIG = "signConfig";

    private static final String REMEMBER_LOGIN_DATA = "rememberLoginData";

    private static final String REMEMBER_LOGIN_TAB = "rememberLoginTab";

    private static final String LOGIN_USER = "loginUser";

    private static final String LOGIN_PASSWORD = "loginPassword";

    private static final String FORTRESS_USER = "fortressUser";

    private static final String DNIE3CAN = "dnie3can";

    private static final String BASE_URL = "baseURL";

    /**
     * The Android Keystore provider name, passed both to KeyStore.getInstance and to
     * KeyGenerator.getInstance.
     */
    private static final String ANDROID_KEY_STORE = "AndroidKeyStore";

    /**
     * The keystore alias of the AES key used for the login password. The key is created on the
     * first call to cipherPassword.
     */
    private static final String LOGIN_PASSWORD_KEY = "loginPasswordKey";

    /**
     * One Gson instance is shared by every JSON read and write in this class.
     */
    private static final Gson gson = new Gson ();
    /**
     * Guarda la configuración default de Inbox.
     */
    public static void saveDefaultInboxInstance(final Context context, final InboxInstanceDTO inboxInstanceDTO) {
        final String instanceJSON = gson.toJson(inboxInstanceDTO, InboxInstanceDTO.class);
        final SharedPreferences.Editor prefs =
                PreferenceManager.getDefaultSharedPreferences(context).edit();
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a following get in this process already sees the value.
        prefs.putString(DEFAULT_INBOX_INSTANCE, instanceJSON).apply();
    }

    /**
     * Guarda la configuración seleccionada por el usuario.
     */
    public static void saveSelectedInboxInstance(final Context context, final InboxInstanceDTO inboxInstanceDTO) {
        final String instanceJSON = gson.toJson(inboxInstanceDTO, InboxInstanceDTO.class);
        final SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(context).edit();
        prefs.putString(SELECTED_INBOX_INSTANCE, instanceJSON).apply();
    }

    /**
     * Consulta la configuración de firma guardada. Si no existe, se construye a partir de la
     * instancia seleccionada o, en su defecto, de la instancia default.
     *
     * En caso de que no exista ninguna instancia guardada, devuelve null.
     */
    public static ConfigDTO getSignConfig(final Context context) {


        ConfigDTO configDTO = null;
        final SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(context);
        // A null default is used here, unlike the other getters, so that a missing key leads to
        // the fallback branch.
        final String signConfigJSON = prefs.getString(SIGN_CONFIG, null);
        if (signConfigJSON == null) {
            final InboxInstanceDTO selectedInboxInstance = getSelectedInboxInstance(context);
            final InboxInstanceDTO defaultInboxInstance = getDefaultInboxInstance(context);
            // The selected instance wins when both exist. The ConfigDTO built here is not saved,
            // so it is built again on every call until saveSignConfig stores one.
            if (selectedInboxInstance != null || defaultInboxInstance != null) {
                configDTO = new ConfigDTO(selectedInboxInstance != null? selectedInboxInstance : defaultInboxInstance);
            } else {
                Log.e(AppPreferences.class.getCanonicalName(), "Unable to obtain the configuration for this instance.");
            }
        } else {
            // Once a sign config is stored, it is returned even if another instance has been
            // selected since. clearSignConfig removes it, and the next call then rebuilds it from
            // the instances.
            configDTO = gson.fromJson(signConfigJSON, ConfigDTO.class);
        }
        return configDTO;
    }


    public static void saveSignConfig(final Context context, final ConfigDTO signConfigDTO) {
        // A null config leaves any stored config in place. Use clearSignConfig to drop it.
        if (signConfigDTO != null) {
            final String signConfigJSON = gson.toJson(signConfigDTO);
            final SharedPreferences.Editor prefs =
                    PreferenceManager.getDefaultSharedPreferences(context).edit();
            prefs.putString(SIGN_CONFIG, signConfigJSON).apply();
        }
    }

    public static void clearSignConfig(final Context context) {
        final SharedPreferences.Editor prefs =
                PreferenceManager.getDefaultSharedPreferences(context).edit();
        // commit writes synchronously, so the key is gone from disk when this method returns.
        prefs.remove(SIGN_CONFIG).commit();
    }

    public static void saveLoginUser(final Context context, final String loginUser) {

        final SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // Storing null removes the key, and getLoginUser then returns "".
        prefs.putString(LOGIN_USER, loginUser).apply();
    }

    public static void saveFortressUser(final Context context, final String fortressUser) {

        final SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(context).edit();
        prefs.putString(FORTRESS_USER, fortressUser).apply();
    }

    public static void saveDnieCredential(final Context context, final String dnieCredential) {

        final SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(context).edit();
        prefs.putString(DNIE3CAN, dnieCredential).apply();
    }

    public static void saveLoginPassword(final Context context, final String loginPassword) {

        // A null password removes the key, and getLoginPassword then returns "".
        final SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // Kept encrypted with a key of the Android Keystore; nothing is kept where that fails.
        prefs.putString(LOGIN_PASSWORD, loginPassword == null? null : cipherPassword(Cipher.ENCRYPT_MODE, loginPassword)).apply();
    }

    /**
     * Encrypts the password (AES-GCM, the IV ahead of the text, in Base64) or decrypts what that
     * gave, with the app's key in the Android Keystore (made on first use). null where there is no
     * such key store (below API 23) or the text can't be encrypted or read.
     */
    private static String cipherPassword(final int mode, final String text) {
        // On these devices nothing is ever saved, so getLoginPassword always returns "".
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return null;
        }
        try {
            final KeyStore keyStore = KeyStore.getInstance(ANDROID_KEY_STORE);
            // The Android Keystore has to be loaded, with a null parameter, before its aliases can
            // be queried.
            keyStore.load(null);
            // The key is created only once and then reused. Text encrypted under an earlier key
            // fails the GCM tag check and reads back as null.
            if (!keyStore.containsAlias(LOGIN_PASSWORD_KEY)) {
                final KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, ANDROID_KEY_STORE);
                // Randomized encryption is left at its default, so the keystore picks the IV
                // itself. That is why encryption calls init without an IV and reads it back with
                // getIV.
                generator.init(new KeyGenParameterSpec.Builder(LOGIN_PASSWORD_KEY, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                        .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE).build());
                generator.generateKey();
            }
            final Key key = keyStore.getKey(LOGIN_PASSWORD_KEY, null);
            final Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            if (mode == Cipher.ENCRYPT_MODE) {
                // The decrypt branch below expects this IV to be 12 bytes long and the tag to be
                // 128 bits.
                cipher.init(mode, key);
                final byte[] iv = cipher.getIV();
                final byte[] sealed = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
                // The IV is copied into an array of the full length, and the encrypted bytes fill
                // its tail. For example, a 12-byte IV plus a 5-byte password sealed to 21 bytes (5
                // bytes of text and a 16-byte tag) gives a 33-byte array.
                final byte[] stored = Arrays.copyOf(iv, iv.length + sealed.length);
                System.arraycopy(sealed, 0, stored, iv.length, sealed.length);
                return Base64.encodeToString(stored, Base64.NO_WRAP);
            }
            // A malformed Base64 string throws IllegalArgumentException, which the catch below
            // turns into null.
            final byte[] stored = Base64.decode(text, Base64.NO_WRAP);
            // The IV is read from bytes 0 to 11 of the stored array, with a 128-bit tag length.
            cipher.init(mode, key, new GCMParameterSpec(128, stored, 0, 12));
            // The rest of the array, from offset 12, is decrypted and checked against the tag. In
            // the 33-byte example, 21 bytes go in and the 5-byte password comes out.
            return new String(cipher.doFinal(stored, 12, stored.length - 12), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IOException | IllegalArgumentException e) {
            Log.e(AppPreferences.class.getCanonicalName(), "Unable to keep the login password.", e);
            return null;
        }
    }

    public static void saveUserData(final Context context, final InboxUserDTO userData) {
        final SharedPreferences.Editor prefs =
                PreferenceManager.getDefaultSharedPreferences(context).edit();
        // A null userData is written as the JSON null, which Gson reads back as a null object.
        prefs.putString("userData", gson.toJson(userData, InboxUserDTO.class)).apply();
    }

    public static void clearUserData(final Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove("userData").apply();
    }

    public static void saveRememberLoginTab(final Context context, final int lastLoginTabSelected) {

        final SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(context).edit();
        prefs.putInt(REMEMBER_LOGIN_TAB, lastLoginTabSelected).apply();
    }

    public static void saveRememberLoginData(final Context context, final boolean isRemember) {

        final SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(context).edit();
        prefs.putBoolean(REMEMBER_LOGIN_DATA, isRemember).apply();
    }

    public static String getLoginUser(final Context context) {
        final SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(context);
        // Returns "" when no login user was saved or it was removed.
        return prefs.getString(LOGIN_USER, "");
    }

    public static String getFortressUser(final Context context) {
        final SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString(FORTRESS_USER, "");
    }

    public static String getDnieCredential(final Context context) {
        final SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString(DNIE3CAN, "");
    }

    public static String getLoginPassword(final Context context) {
        final SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(context);
        final String stored = prefs.getString(LOGIN_PASSWORD, "");
        // An empty stored value is not sent to the keystore at all.
        final String loginPassword = TextUtils.isEmpty(stored)? null : cipherPassword(Cipher.DECRYPT_MODE, stored);
        // Callers never get null: no password, or one that could not be decrypted, comes back as
        // "".
        return loginPassword != null? loginPassword : "";
    }

    public static InboxUserDTO getUserData(final Context context) {

        final SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(context);
        final String userJSON = prefs.getString("userData", "");
        // Returns null when no user data is stored.
        return TextUtils.isEmpty(userJSON)? null : gson.fromJson(userJSON, InboxUserDTO.class);
    }

    public static Long getUserId(final Context context) {
        final InboxUserDTO userData = getUserData(context);
        // Returns null when no user data is stored.
        return userData != null? Long.valueOf(userData.getUserId()) : null;
    }

    public static String getUserFullName(final Context context) {
        final InboxUserDTO userData = getUserData(context);
        // The name and the two surnames are joined with single spaces. Returns null when no user
        // data is stored.
        return userData != null? userData.getName() + " " + userData.getFirstSurname() + " " + userData.getSecondSurname() : null;
    }

    public static int getRememberLoginTab(final Context context) {

        final SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(context);
        // Returns 0 when no tab was saved.
        return prefs.getInt(REMEMBER_LOGIN_TAB, 0);
    }

    public static void setRememberLoginData(final Context context, final boolean isRemember) {

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Writes the same key as saveRememberLoginData.
        prefs.edit().putBoolean(REMEMBER_LOGIN_DATA, isRemember).apply();
    }

    public static boolean wasRememberLoginData(final Context context) {

        final SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(context);
        // Reads the same flag as isRememberLoginData, and returns false when it was never set.
        return prefs.getBoolean(REMEMBER_LOGIN_DATA, false);
    }

    public static boolean isRememberLoginData(final Context context) {

        final SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean(REMEMBER_LOGIN_DATA, false);
    }

    public static void saveBaseUrl(final Context context, final String baseURL) {

        final SharedPreferences.Editor prefs =
                PreferenceManager.getDefaultSharedPreferences(context).edit();
        prefs.putString(BASE_URL, baseURL).apply();
    }

    public static String getBaseUrl(final Context context) {

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns "" when no URL was saved. getAppUrl then starts with "/app/".
        return prefs.getString(BASE_URL, "");
    }

    public static InboxInstanceDTO getDefaultInboxInstance(final Context context) {
        InboxInstanceDTO inboxInstanceDTO = null;
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final String fromJSON = prefs.getString(DEFAULT_INBOX_INSTANCE, "");
        // An empty or missing value gives null, without calling Gson.
        if (!TextUtils.isEmpty(fromJSON)) {
            inboxInstanceDTO = gson.fromJson(fromJSON, InboxInstanceDTO.class);
        }
        return inboxInstanceDTO;
    }
    
    public static InboxInstanceDTO getSelectedInboxInstance(final Context context) {
        InboxInstanceDTO inboxInstanceDTO = null;
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final String fromJSON = prefs.getString(SELECTED_INBOX_INSTANCE, "");
        // An empty or missing value gives null. This method reads only the selected instance and
        // never the default one.
        if (!TextUtils.isEmpty(fromJSON)) {
            inboxInstanceDTO = gson.fromJson(fromJSON, InboxInstanceDTO.class);
        }
        return inboxInstanceDTO;
    }

    /**
     * The selected instance's filter URL or, when none is selected or it has none, the default
     * instance's; "" when neither has one.
     */
    public static String getFilterUrl(final Context context) {
        String filterUrl = "";
        final InboxInstanceDTO inboxInstanceDTO = getSelectedInboxInstance(context);
        if (inboxInstanceDTO != null) {
            filterUrl = inboxInstanceDTO.getFilterUrl();
        }
        // Both null and "" fall through to the default instance. For example, a selected instance
        // with no filter URL takes the one from the default instance.
        if (TextUtils.isEmpty(filterUrl)) {
            final InboxInstanceDTO defaultInboxInstance = getDefaultInboxInstance(context);
            if (defaultInboxInstance != null) {
                filterUrl = defaultInboxInstance.getFilterUrl();
            }
        }
        // The default instance may lack a filter URL too, so null is turned into "".
        return filterUrl != null? filterUrl : "";
    }

    public static String getAppUrl(final Context context) {

        // With base URL B and filter URL f the result is "B/app/f". With neither saved it is
        // "/app/".
        return getBaseUrl(context) + "/app/" +
                        getFilterUrl(context);
    }
}
