/*
 * Serves signatures and certificates from PKCS#12 files on device storage. listCertificates scans
 * a fixed set of directories for .p12 and .pfx files and stores each file's path as the request
 * title. sign and readCertificate later reopen that path with the caller's password, so no key
 * store is kept between calls. Within a loaded store, findAlias picks the key entry by sorting
 * private-key aliases by issuer relation and taking the first. Load failures surface as
 * WrappedException, while signWithKey turns any failure into an unchecked exception.
 */
package com.talvivan.lib.pkcs12;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.talvivan.lib.SignProvider;
import com.talvivan.lib.certificate.SignatureUtils;
import com.talvivan.lib.signing.keystore.KeyStoreType;
import com.talvivan.lib.signing.keystore.SignatureRequest;
import com.talvivan.lib.util.FileNameUtil;
import com.talvivan.lib.util.exception.ErrorCode;
import com.talvivan.lib.util.exception.TalvivanException;
import com.talvivan.lib.util.exception.WrappedException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class P12Provider extends SignProvider {
    private final String tag = P12Provider.class.getSimpleName();


    @Override
    public boolean isAvailable() {
        // Returns true unconditionally; no check is made that any file exists.
        return true;
    }

    @Override
    public byte[] sign(Context context,SignatureRequest signatureRequest,String password, byte[] hash, String digestOid) throws TalvivanException{
        // The title must be a file path, as listCertificates sets it. The same password opens the
        // store and, in signWithKey, the private key.
        File f = new File(signatureRequest.getTitle());
        KeyStore certificate = loadKeyStore(f,password);
        return signWithKey(certificate,password,hash,digestOid);
    }

    @Override
    public String getType() {
        return "p12";
    }

    @Override
    public String getCertificate(Context context, SignatureRequest signatureRequest,String password) throws TalvivanException {
        // Delegates to readCertificate, so it also stores the full PEM in the request's
        // description.
        return readCertificate(context,signatureRequest,password);
    }

    /**
     * Get certificate from the PKCS12 file of the request
     *
     * @param signatureRequest object containing all the information to find the certificate
     *
     * @return a String with the base64 encoded certificate without the PEM header and footer
     */
    @Override
    public String readCertificate(Context context,SignatureRequest signatureRequest,String password) throws TalvivanException{
        File f = new File(signatureRequest.getTitle());
        KeyStore certificate = loadKeyStore(f,password);
        String certPem = getCertificatePem(certificate);

        String result =  certPem.replace("-----BEGIN CERTIFICATE-----", "").replace("-----END CERTIFICATE-----", "");
        // The description keeps the full PEM with its markers, while the caller receives only the
        // body.
        signatureRequest.setDescription(certPem);
        return result;
    }


    @Override
    public List<SignatureRequest> listCertificates(Context activity) {
        List<SignatureRequest> result =  new ArrayList<SignatureRequest>();
        // A HashSet drops duplicate paths, since File equality compares paths. Its iteration
        // order, not the order of the adds below, decides the order of results.
        Set<File> pathsToSearch = new HashSet<File>();
        pathsToSearch.add(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
        pathsToSearch.add(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
        pathsToSearch.add(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS));
        pathsToSearch.add(new File("/"));
        pathsToSearch.add(new File("/mnt/sdcard/external_sd"));
        pathsToSearch.add(Environment.getDataDirectory());
        pathsToSearch.add(Environment.getDownloadCacheDirectory());
        pathsToSearch.add(Environment.getExternalStorageDirectory());
        pathsToSearch.add(Environment.getRootDirectory());

        for(File dir : pathsToSearch){
            Log.i(tag, "Search in path: " + dir.getAbsolutePath());
            // listFiles returns null for a path that is missing, is not a directory or cannot be
            // read, and such paths are skipped. Only direct children are examined; subdirectories
            // are not searched.
            File[] files = dir.listFiles();
            if(files!=null){
                for(File file : files){
                    // The extension test is case-sensitive, so a file named "key.P12" is not
                    // listed.
                    if(file.getName().endsWith(".p12") || file.getName().endsWith(".pfx")){
                        Log.i(tag, "P12 find:" + file.getAbsolutePath());
                        String alias = FileNameUtil.stripExtension(file.getName(), ".");
                        SignatureRequest signatureRequest = new SignatureRequest(alias,this);
                        signatureRequest.setKeyStoreType(KeyStoreType.P12);
                        // The full path stored here is what sign and readCertificate open later.
                        signatureRequest.setTitle(file.getPath());
                        result.add(signatureRequest);
                    }
                }
            }

        }
        return result;
    }

    private KeyStore loadKeyStore(File file, String password) throws TalvivanException {

        // A null password throws NullPointerException here, before any file is opened.
        char[] pkcs12Password = password.toCharArray();
        KeyStore keyStore;
        try {
            keyStore = KeyStore.getInstance("PKCS12");
            // KeyStore.load reports a wrong password as IOException, and a missing file gives
            // FileNotFoundException, which is also an IOException, so both map to the password
            // error code.
            keyStore.load(new FileInputStream(file), pkcs12Password);
            return keyStore;
        } catch (IOException e) {
           throw new WrappedException(ErrorCode.ERROR_WITH_CERTIFICATE_PASSWORD,e);
        } catch (NoSuchAlgorithmException | CertificateException
                | KeyStoreException e) {
            // Missing PKCS12 support, unreadable certificates or store errors map to the generic
            // error code.
            throw new WrappedException(ErrorCode.ERROR_UNKNOWN,e);
        }
    }


    /**
     * Get certificate in PEM format and return a String containing the certificate in base64 format
     */
    private String getCertificatePem(KeyStore keyStore) {
        // Stays null when a KeyStoreException or CertificateEncodingException is caught and only
        // printed.
        String certPem = null;
        try {
            Log.d("SignUtil", "start getCertificatePEM");

            // Takes the certificate of the alias that findAlias ranks first among private-key
            // entries, never one from a certificate-only entry.
            X509Certificate certX509 = (X509Certificate) keyStore.getCertificate(findAlias(keyStore, true));

            Log.d("SignUtil", "found certificate: " + certX509.getSubjectDN());
            certPem = SignatureUtils.toPem(certX509.getEncoded());

            Log.i("SignUtil", certPem);
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (CertificateEncodingException e) {
            e.printStackTrace();
        }

        return certPem;
    }

    /**
     * Sign a hash using the private key stored in the keystore
     */
    public static byte[] signWithKey(KeyStore certificate, String password,byte[] hash, String digestName) {
        PrivateKey pkey;
        try {
            // The key is recovered with the same password that opened the store.
            pkey = (PrivateKey) certificate.getKey(findAlias(certificate, true), password.toCharArray());
            return SignatureUtils.sign(pkey, hash, digestName);
        } catch (Exception e) {
            Log.e(P12Provider.class.getName(), e.getLocalizedMessage(), e);
            // Every failure is rethrown as an unchecked UnsupportedOperationException, not as
            // TalvivanException. This includes a keystore with no private key entry.
            throw new UnsupportedOperationException(e.getMessage());
        }
    }

    /**
     * Find a single alias of the keystore that looks like a signing key chain
     *
     * @param ks          Keystore
     * @param privateKeys only consider aliases of private key entries
     */
    private static String findAlias(KeyStore ks, boolean privateKeys) throws KeyStoreException {
        // Only private-key aliases are listed here, since every call to findAlias in this class
        // passes true.
        List<String> aliases = listAliases(ks, privateKeys);
        Log.d("SignUtil", "alias to sort: " + aliases);
        try {
            // The comparator orders an issued certificate before its issuer. For leaf L signed by
            // CA C, compare(L, C) finds C's subject equal to L's issuer and returns -1, so L sorts
            // first. Unrelated pairs give 0, and Collections.sort is stable, so those keep the
            // keystore's enumeration order.
            Collections.sort(aliases, new Comparator() {

                @Override
                public int compare(Object obj, Object obj1) {

                    return compareAliases((String) obj, (String) obj1);
                }

                /**
                 * Identify the highest certificate of the chain based on aliases. With a given pair of aliases, the alias of the highest certificate compared to the other is lower .
                 *
                 * @param alias1 first alias
                 * @param alias2 second alias
                 * @return -1 if alias1 < alias2 ; 0 if both are equal and 1 if alias1 > alias2
                 */
                protected int compareAliases(String alias1, String alias2) {
                    try {

                        X509Certificate x509certificate1 = (X509Certificate) ks.getCertificate(alias1);
                        X509Certificate x509certificate2 = (X509Certificate) ks.getCertificate(alias2);

                        if (x509certificate1.getSubjectX500Principal() != null && x509certificate2.getSubjectX500Principal() != null) {
                            if (x509certificate2.getSubjectX500Principal().getName().equals(x509certificate1.getIssuerX500Principal().getName())) {
                                return -1;
                            } else if (x509certificate1.getSubjectX500Principal().getName().equals(x509certificate2.getIssuerX500Principal().getName())) {
                                return 1;
                            }
                            return 0;
                        } else if (x509certificate2.getIssuerX500Principal() != null && !x509certificate2.getSubjectX500Principal().getName().equals(x509certificate2.getIssuerX500Principal().getName())) {
                            return x509certificate1.getIssuerX500Principal() == null || x509certificate1.getSubjectX500Principal().getName().equals(x509certificate1.getIssuerX500Principal().getName()) ? 1 : 0;
                        } else {
                            return -1;
                        }
                    } catch (Exception e) {
                        return 0;
                    }

                }
            });
        } catch (Exception e) {
            // A failed sort is only printed, and the list is then used in whatever order it holds.
            e.printStackTrace();
        }
        Log.d("SignUtil", "alias sorted: " + aliases);
        // With no private-key entry the list is empty and get(0) throws IndexOutOfBoundsException.
        // getCertificatePem does not catch it, so readCertificate fails with an unchecked
        // exception.
        return aliases.get(0);
    }

    /**
     * Retorna los alias de la clave
     */

    private static List<String> listAliases(KeyStore keystore, boolean privateKeys) throws KeyStoreException {
        List<String> aliases = new ArrayList<String>();
        for (Enumeration<String> als = keystore.aliases(); als.hasMoreElements(); ) {
            String alias = als.nextElement();
            // With privateKeys set, certificate-only entries, such as CA certificates stored
            // alone, are skipped.
            if (privateKeys) {
                if (keystore.entryInstanceOf(alias, KeyStore.PrivateKeyEntry.class)) {
                    aliases.add(alias);
                }
            } else {
                aliases.add(alias);
            }
        }
        return aliases;
    }



    /**
     * Returns true unconditionally, and SignProvider.listP12Certificates relies on it to decide
     * whether to scan.
     */
    public boolean isSupported() {
        return true;
    }

}
