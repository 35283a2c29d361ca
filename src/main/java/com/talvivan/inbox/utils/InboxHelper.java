/*
 * Static helpers for the inbox screens. They turn error codes and exceptions into localized
 * messages, and fill a missing Talvivan URL from the instance whose filter URL is "default". They
 * also download a file over HTTP into a folder, filter signature requests by whether their key
 * store signs or authenticates, and open view and share choosers for files exposed through
 * FileContentProvider. Finally, they compare dotted version strings against the configured signing
 * version. The class has no fields, so each method works only on its arguments and on values read
 * through the Context.
 */
package com.talvivan.inbox.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.talvivan.inbox.adapter.InstanceItem;
import com.talvivan.inbox.network.dto.AttachedFileDTO;
import com.talvivan.inbox.network.dto.InboxInstanceDTO;
import com.talvivan.inbox.network.dto.InboxUserDTO;
import com.talvivan.inbox.sura.R;
import com.talvivan.lib.api.facade.SignFacade;
import com.talvivan.lib.signing.keystore.KeyStoreType;
import com.talvivan.lib.signing.keystore.SignatureRequest;
import com.talvivan.lib.util.FileNameUtil;
import com.talvivan.lib.util.exception.ErrorCode;
import com.talvivan.lib.util.exception.TalvivanException;
import com.talvivan.lib.util.exception.WrongPinException;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class InboxHelper {
    /**
     * Metodo que copia la URL de otro modulo al modulo sin ella.
     */
    public static InboxInstanceDTO applyDefaultTalvivanUrl(List<InstanceItem> instances, InboxInstanceDTO instance) {
        // Only an instance with a security config whose Talvivan URL is empty is changed;
        // otherwise it is returned untouched. The URL comes from the first listed instance whose
        // filter URL is "default", and the loop stops there.
        if (instance.getInboxInstanceSecurityConfig() != null && FileNameUtil.isEmpty(instance.getInboxInstanceSecurityConfig().getTalvivanURL())) {
            for (InstanceItem instanceItem : instances) {
                InboxInstanceDTO i = instanceItem.getInstance();

                if ("default".equals(i.getFilterUrl())) {
                    String talvivanUrl = "";
                    // If that default instance has no security config, the target gets an empty
                    // string and stays empty.
                    if (i.getInboxInstanceSecurityConfig() != null) {
                        talvivanUrl = i.getInboxInstanceSecurityConfig().getTalvivanURL();
                    }

                    // The passed instance itself is modified and then returned, so the caller's
                    // reference already sees the new URL.
                    instance.getInboxInstanceSecurityConfig().setTalvivanURL(talvivanUrl);
                    break;
                }
            }
        }
        return instance;
    }


    public static String getErrorMessage(Context context, ErrorCode code) {
        // A null code, or any code other than the eight handled below, yields this generic default
        // message.
        String msg = context.getString(R.string.inbox_error_default);
        if (code != null) {
            switch (code) {
                case ERROR_WITH_CERTIFICATE:
                    msg = context.getString(R.string.inbox_error_certificate_unkown_status);
                    break;
                case ERROR_EXPIRED_CERTIFICATE:
                    msg = context.getString(R.string.inbox_error_certificate_expired);
                    break;
                case ERROR_EXPIRED_INVALID_CERTIFICATE:
                    msg = context.getString(R.string.inbox_error_certificate_not_valid);
                    break;
                case ERROR_REVOKED_CERTIFICATE:
                    msg = context.getString(R.string.inbox_error_certificate_revoked);
                    break;
                case ERROR_CA_NOT_SUPPORTED:
                    msg = context.getString(R.string.inbox_error_certificate_ca_not_supported);
                    break;
                case ERROR_WITH_CERTIFICATE_PASSWORD:
                    msg = context.getString(R.string.inbox_error_certificate_password);
                    break;
                case ERROR_KEYCHAIN_CANCELED:
                    msg = context.getString(R.string.inbox_error_user_closed_keychain);
                    break;
                case ERROR_TALVIVAN_CONNECTION:
                    msg = context.getString(R.string.inbox_error_talvivan_connection);
                    break;

            }
        }

        return msg;
    }

    public static String getExceptionMessage(Context context, TalvivanException e) {
        String msg = context.getString(R.string.inbox_error_default);
        // The numeric code is turned into its decimal string before lookup, e.g. code 12 becomes
        // "12". A code with no matching ErrorCode falls back to the exception's own message.
        ErrorCode errorCode = ErrorCode.fromCode(e.getCode() + "");
        if (errorCode != null) {
            // A wrong PIN is only recognised when its code also maps to an ErrorCode. The
            // remaining retry count is appended straight after the text, with no separator added
            // here.
            if (e instanceof WrongPinException) {
                msg = context.getString(R.string.inbox_pin_wrong_attempts) + ((WrongPinException) e).getRetriesLeft();
            } else {
                switch (errorCode) {
                    case ERROR_WITH_CERTIFICATE:
                        msg = context.getString(R.string.inbox_error_certificate_unkown_status);
                        break;
                    case ERROR_EXPIRED_CERTIFICATE:
                        msg = context.getString(R.string.inbox_error_certificate_expired);
                        break;
                    case ERROR_EXPIRED_INVALID_CERTIFICATE:
                        msg = context.getString(R.string.inbox_error_certificate_not_valid);
                        break;
                    case ERROR_REVOKED_CERTIFICATE:
                        msg = context.getString(R.string.inbox_error_certificate_revoked);
                        break;
                    case ERROR_CA_NOT_SUPPORTED:
                        msg = context.getString(R.string.inbox_error_certificate_ca_not_supported);
                        break;
                    case ERROR_WITH_CERTIFICATE_PASSWORD:
                        msg = context.getString(R.string.inbox_error_certificate_password);
                        break;
                    case ERROR_KEYCHAIN_CANCELED:
                        msg = context.getString(R.string.inbox_error_user_closed_keychain);
                        break;
                    case ERROR_TALVIVAN_CONNECTION:
                        msg = context.getString(R.string.inbox_error_talvivan_connection);
                        break;

                    case ERROR_SMARTCARD_CONNECT:
                        msg = context.getString(R.string.inbox_error_smartcard_connection);
                        break;
                    case ERROR_SMARTCARD_READER_CONNECT:
                        msg = context.getString(R.string.inbox_error_smartcard_reader_connection);
                        break;
                    case ERROR_SMARTCARD_WRONG_PIN:
                        msg = context.getString(R.string.inbox_error_smartcard_wrong_pin);
                        break;
                    default:
                        // Codes not listed above prefer the exception's localized message and use
                        // the default string only when that is null or empty.
                        msg = e.getLocalizedMessage();
                        if (msg == null || TextUtils.isEmpty(msg)) {
                            msg = context.getString(R.string.inbox_error_default);
                        }
                        break;
                }
            }
        } else {
            msg = e.getLocalizedMessage();
            if (msg == null || TextUtils.isEmpty(msg)) {
                msg = context.getString(R.string.inbox_error_default);
            }
        }
        return msg;
    }

    /**
     * Download a file in path from url to destinationPath.
     * @param url
     * @param destinationPath
     * @return path of the downloaded file or "fail" if not success.
     * @throws IOException
     */
    public static String downloadFile(String url, String destinationPath) throws IOException{
        // "fail" is returned for any status other than 200; connection and stream errors are
        // thrown as IOException instead.
        String path="fail";
        URL urlFile = new URL(url);
        HttpURLConnection httpConn = (HttpURLConnection) urlFile.openConnection();

        int responseCode = httpConn.getResponseCode();

        // always check HTTP response code first
        if (responseCode == HttpURLConnection.HTTP_OK) {
            String fileName = "";
            String disposition = httpConn.getHeaderField("Content-Disposition");
            String contentType = httpConn.getContentType();
            int contentLength = httpConn.getContentLength();

            if (disposition != null) {
                // extracts file name from header field
                int index = disposition.indexOf("filename=");
                if (index > 0) {
                    fileName = disposition.substring(index + 10,
                            disposition.length() - 2);
                }
            } else {
                // extracts file name from URL
                fileName = url.substring(url.lastIndexOf("/") + 1,
                        url.length());
            }

            System.out.println("Content-Type = " + contentType);
            System.out.println("Content-Disposition = " + disposition);
            System.out.println("Content-Length = " + contentLength);
            System.out.println("fileName = " + fileName);

            // The body is written under the fixed name digitalized_aux.pdf inside destinationPath,
            // whatever name the headers or URL give.
            File file = FileUtils.copyStreamToFile(httpConn.getInputStream(), destinationPath, "digitalized_aux.pdf");

            path = file.getPath();

            System.out.println("File downloaded");
        } else {
            System.out.println("No file to download. Server replied HTTP code: " + responseCode);
        }
        // The connection is released on both the success and non-200 paths before the path is
        // returned.
        httpConn.disconnect();
        return path;
    }


    public static List<SignatureRequest> filterByOperationType(List<SignatureRequest> signatureRequestList, OperationType operationType) {
        // Removal happens on this copy while the loop walks the original, so the iterated list is
        // never modified and the caller's list stays unchanged.
        List<SignatureRequest> filteredSignatureRequestList = new ArrayList<>(signatureRequestList);

        for (SignatureRequest signatureRequest : signatureRequestList) {
            // Only DNIE_SIGN and CARTAO_SIGN count as signing; every other key store type is
            // treated as authentication. For SIGNATURE the non-signing requests are dropped, and
            // for AUTHENTICATION the signing ones.
            boolean isSignature = signatureRequest.getKeyStoreType() == KeyStoreType.DNIE_SIGN || signatureRequest.getKeyStoreType() == KeyStoreType.CARTAO_SIGN;

            if ((isSignature && operationType == OperationType.AUTHENTICATION)
                    || (!isSignature && operationType == OperationType.SIGNATURE)) {
                filteredSignatureRequestList.remove(signatureRequest);
            }
        }

        return filteredSignatureRequestList;
    }

    /**
     * Selects which half of the requests filterByOperationType keeps.
     */
    public enum OperationType {
        SIGNATURE, AUTHENTICATION
    }


    public static void openFile(Activity activity, File file, String mime) throws IOException {
        // A null file, or one whose length is zero (File.length also returns 0 for a missing
        // file), is rejected before any intent is built.
        if (file == null || file.length() <= 0) {
            throw new IOException("File is empty, expired, or an error occurred downloading the document.");
        }

        Intent intentPdf = new Intent();
        intentPdf.setAction(Intent.ACTION_VIEW);

        // Only the file's name, not its path, is appended to the content URI from
        // FileContentProvider.
        Uri uri = Uri.parse(FileContentProvider.getContentUri(activity) + "/" + file.getName());
        intentPdf.setDataAndType(uri, mime);

        // NO_HISTORY keeps the viewer activity out of the back stack once the user leaves it.
        intentPdf.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        activity.startActivity(Intent.createChooser(intentPdf, activity.getString(R.string.inbox_menu_open_in)));
    }

    /**
     * Offers the file to other apps through FileContentProvider, like openFile: the file must lie
     * in the files directory, and mime is its type.
     */
    public static void shareFile(Activity activity, File file, String mime) throws IOException {
        if (file == null || file.length() <= 0) {
            throw new IOException("File is empty, expired, or an error occurred downloading the document.");
        }

        Uri uri = Uri.parse(FileContentProvider.getContentUri(activity) + "/" + file.getName());
        Intent intentShare = new Intent(Intent.ACTION_SEND);
        intentShare.setType(mime);
        intentShare.putExtra(Intent.EXTRA_STREAM, uri);
        // Grants the receiving app read access to the content URI for this share.
        intentShare.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intentShare, activity.getString(R.string.action_share)));
    }

    public static boolean isVersionAtLeast26(Context context) {
        // A missing configured version returns false, unlike isVersionAtLeast, which returns true
        // when a version cannot be parsed.
        String version = AppPreferences.getSignConfig(context).getVersion();
        if (version != null) {
            return isVersionAtLeast(version, "2.6.0");
        }
        return false;
    }

    /**
     * This performs a real signing with the PIN just to read the certificate name from
     * getReason(), so a wrong PIN surfaces here as a TalvivanException. A non-empty allowed list
     * takes precedence over the NIF/CIF. An empty name, or no list and no NIF/CIF, allows the
     * certificate.
     */
    public static boolean isCertificateAllowed(Context context, SignatureRequest signatureRequest, String pin, InboxUserDTO inboxUser) throws TalvivanException {
        String signatureDTOCertCn = SignFacade.signDocument(context, signatureRequest, pin).getReason();
        String nifCif = inboxUser.getNifCif();
        List<String> allowedCertificates = inboxUser.getAllowedCerts();

        // Starts as allowed so that an empty name, or no list and no NIF/CIF, passes. The list
        // match is an exact, case-sensitive contains.
        boolean isAllowed = true;

        if (signatureDTOCertCn != null && FileNameUtil.isNotEmpty(signatureDTOCertCn)) {
            if (allowedCertificates != null && allowedCertificates.size() > 0) {
                isAllowed = allowedCertificates.contains(signatureDTOCertCn);
            } else if (nifCif != null && FileNameUtil.isNotEmpty(nifCif)) {
                isAllowed = nifCif.equals(signatureDTOCertCn);
            }
        }

        return isAllowed;
    }

    public static boolean isSinglePdf(List<AttachedFileDTO> attachedFileDTOList) {
        boolean singlePdf = false;

        // Exactly one attachment is required, and the text after its last dot must equal "pdf". So
        // "scan.pdf" passes, but "scan.PDF" or two files do not. A name with no dot is compared
        // whole.
        if (attachedFileDTOList.size() == 1) {
            String[] fileNameArray = attachedFileDTOList.get(0).getFileName().split("\\.");
            if (fileNameArray[fileNameArray.length - 1].equals("pdf")) {
                singlePdf = true;
            }
        }

        return singlePdf;
    }

    public static boolean isVersionAtLeast213(Context context) {
        // Same rule as isVersionAtLeast26, with 2.13.0 as the threshold.
        String version = AppPreferences.getSignConfig(context).getVersion();
        if (version != null) {
            return isVersionAtLeast(version, "2.13.0");
        }
        return false;
    }

    public static boolean isVersionAtLeast(String checkVersion, String requiredVersion) {
        boolean returnValue = false;
        try {
            String[] versionParts = checkVersion.split("\\.");
            String[] requiredParts = requiredVersion.split("\\.");
            // The checked version needs at least major.minor and the required one all three parts;
            // anything shorter is logged and treated as passing.
            if (versionParts.length > 1 && requiredParts.length > 2) {
                int vMajor = Integer.parseInt(versionParts[0]);
                int vMinor = Integer.parseInt(versionParts[1]);
                // A missing build counts as 0. Parts are compared major, then minor, then build.
                // "2.13" against "2.6.0" is true because 13 > 6, "2.6" is true since 0 >= 0, and
                // "2.5.9" is false.
                int vBuild = 0;

                if (versionParts.length > 2) {
                    vBuild = Integer.parseInt(versionParts[2]);
                }

                int rMajor = Integer.parseInt(requiredParts[0]);
                int rMinor = Integer.parseInt(requiredParts[1]);
                int rBuild = Integer.parseInt(requiredParts[2]);
                if (vMajor > rMajor || (vMajor == rMajor && vMinor > rMinor)
                        || (vMajor == rMajor && vMinor == rMinor && vBuild >= rBuild)) {
                    returnValue = true;
                }
            } else {
                Log.e(InboxHelper.class.getCanonicalName(), "Current version " + checkVersion +
                        " or min version " + requiredVersion + " incorrect on configuration. Unable to validate min version.");
                returnValue = true;
            }

        } catch (NumberFormatException e) {
            Log.e(InboxHelper.class.getCanonicalName(), "Unable to obtain the app version.");
            // A non-numeric part also passes the check rather than blocking the caller.
            returnValue = true;
        }
        return returnValue;
    }


}
