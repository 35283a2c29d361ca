/*
 * Persists per-key card data in the app's private SharedPreferences file "persistence", each value
 * encrypted with AesCipher and then Base64-encoded. Every entry name is built from the caller's
 * key bytes, Base64-encoded and passed through FileNameUtil.toFileName, plus a suffix: "info" for
 * the certificate and info records, and "comp", "auth" or "sign" for raw data. The same name also
 * selects the cipher pass, so each load method must rebuild the name exactly as its save method
 * did. saveCertificate and loadCertificate use the string form of SmartCardData, saveInfo and
 * loadInfo use Java serialization of SmartcardData, and saveData and loadData store raw bytes.
 */
package com.talvivan.lib.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.talvivan.lib.dnie.SmartCardData;
import com.talvivan.lib.smartcard.dnie.SmartcardData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class CertificateStore {

    /**
     * Selects the entry-name suffix in saveData and loadData: COMPONENT adds "comp", AUTH adds
     * "auth" and SIGN adds "sign".
     */
    public enum KeyKind {

        COMPONENT,
        SIGN,
        AUTH
    }

    /**
     * Writes the serialize() string of the data under the "info" entry. It returns true once the
     * entry is committed and false if encryption or encoding throws. It shares that entry with
     * saveInfo, so whichever of the two runs last decides what loadCertificate and loadInfo find.
     */
    public static boolean saveCertificate(Context context, byte[] key, SmartCardData smartcardData) {

        SharedPreferences datastore = context.getSharedPreferences("persistence", Context.MODE_PRIVATE);

        // Create the name adapted to android
        String keyfileName = FileNameUtil.toFileName(Base64Utils.encode(key)) + "info";
        SharedPreferences.Editor editor = datastore.edit();
        boolean result = false;
        // This call sits outside the try, so a null smartcardData or a failing serialize() throws
        // to the caller instead of returning false.
        String pincode = smartcardData.serialize();

        try {
            // The entry name doubles as the cipher key only when it is 16 bytes long
            String pass = keyfileName;
            // For example, a 12-character file name plus "info" is 16 bytes and is used as-is.
            // Every load method repeats this exact test so that it derives the same pass the save
            // used.
            if (pass.getBytes().length != 16) {
                pass = "PLACEHOLDER_KEY";
            }
            // The second argument is the same fixed string in every encrypt and decrypt call in
            // this class, so entries written by one method stay readable by its matching load.
            String encodedPinCode = Base64Utils.encode(AesCipher.encrypt(pass, "0111011000000111", pincode.getBytes()));
            editor.putString(keyfileName, encodedPinCode);
            editor.commit();
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Stores the data by Java serialization under the same "info" entry that saveCertificate uses.
     * It returns false and writes nothing if serialization fails, and returns true once the
     * encrypted bytes are committed.
     */
    public static boolean saveInfo(Context context, byte[] key, SmartcardData smartcardData) {

        SharedPreferences datastore = context.getSharedPreferences("persistence", Context.MODE_PRIVATE);

        // Create the name adapted to android
        String keyfileName = FileNameUtil.toFileName(Base64Utils.encode(key)) + "info";
        SharedPreferences.Editor editor = datastore.edit();
        boolean result = false;

        byte[] serializedComponent = null;
        try {
            String pass = keyfileName;
            if (pass.getBytes().length != 16) {
                pass = "PLACEHOLDER_KEY";
            }

            // Serialize the data to an array of bytes
            ByteArrayOutputStream baos = null;
            ObjectOutputStream oos = null;
            try {
                baos = new ByteArrayOutputStream();
                oos = new ObjectOutputStream(baos);
                oos.writeObject(smartcardData);
                // The object stream is closed before toByteArray so that its buffered block data
                // reaches baos; reading the buffer first could leave the serialized form
                // truncated.
                oos.close();
                serializedComponent = baos.toByteArray();
                baos.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (baos != null)
                        baos.close();
                    if (oos != null)
                        oos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // A null here means serialization threw an IOException, so the entry is left unchanged
            // and result stays false.
            if (serializedComponent != null) {
                String encodedComp = Base64Utils.encode(AesCipher.encrypt(pass, "0111011000000111", serializedComponent));
                editor.putString(keyfileName, encodedComp);
                editor.commit();
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Stores raw bytes under the key name plus the kind's suffix, for example the file name
     * followed by "auth", so one key can hold separate comp, auth and sign entries. A null keyType
     * throws NullPointerException from equals before the try, so it reaches the caller.
     */
    public static boolean saveData(Context context, byte[] key, byte[] content, KeyKind keyType) {

        SharedPreferences datastore = context.getSharedPreferences("persistence", Context.MODE_PRIVATE);
        // Create the name adapted to android
        String keyfileName = FileNameUtil.toFileName(Base64Utils.encode(key));
        String end = "";
        if (keyType.equals(KeyKind.COMPONENT)) {
            end = "comp";
        } else if (keyType.equals(KeyKind.AUTH)) {
            end = "auth";
        } else if (keyType.equals(KeyKind.SIGN)) {
            end = "sign";
        }
        keyfileName = keyfileName + end;
        SharedPreferences.Editor editor = datastore.edit();
        boolean result = false;

        try {
            String pass = keyfileName;
            if (pass.getBytes().length != 16) {
                pass = "PLACEHOLDER_KEY";
            }
            String encodedComp = Base64Utils.encode(AesCipher.encrypt(pass, "0111011000000111", content));

            editor.putString(keyfileName, encodedComp);
            editor.commit();
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Reverses saveData for the same key and kind. It returns null when no entry exists or when
     * decryption throws.
     */
    public static byte[] loadData(Context context, byte[] key, KeyKind keyType) {

        SharedPreferences datastore = context.getSharedPreferences("persistence", Context.MODE_PRIVATE);

        // Create the name adapted to android
        String keyfileName = FileNameUtil.toFileName(Base64Utils.encode(key));
        String end = "";
        if (keyType.equals(KeyKind.COMPONENT)) {
            end = "comp";
        } else if (keyType.equals(KeyKind.AUTH)) {
            end = "auth";
        } else if (keyType.equals(KeyKind.SIGN)) {
            end = "sign";
        }
        keyfileName = keyfileName + end;
        byte[] content = null;
        if (datastore.contains(keyfileName)) {
            // getString cannot return its null default here, because contains was checked first.
            byte[] pincoded = org.apache.commons.codec.binary.Base64.decodeBase64(datastore.getString(keyfileName, null).getBytes());
            try {
                String pass = keyfileName;
                if (pass.getBytes().length != 16) {
                    pass = "PLACEHOLDER_KEY";
                }
                content = AesCipher.decrypt(pass, "0111011000000111", pincoded);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return content;
    }

    /**
     * Reads the "info" entry back into a SmartCardData via deserialize. It returns null for a null
     * context or key, a missing entry, or any failure while decrypting or parsing.
     */
    public static SmartCardData loadCertificate(Context context, byte[] key) {
        SmartCardData ret = null;
        if (context != null) {
            if (key != null) {
                SharedPreferences datastore = context.getSharedPreferences("persistence", Context.MODE_PRIVATE);
                // Create the name adapted to android
                String keyfileName = FileNameUtil.toFileName(Base64Utils.encode(key)) + "info";
                if (datastore.contains(keyfileName)) {
                    byte[] pincoded = org.apache.commons.codec.binary.Base64.decodeBase64(datastore.getString(keyfileName, null).getBytes());

                    try {
                        String pass = keyfileName;
                        if (pass.getBytes().length != 16) {
                            pass = "PLACEHOLDER_KEY";
                        }
                        byte[] pdata = AesCipher.decrypt(pass, "0111011000000111", pincoded);

                        // Decodes with the platform default charset, which matches the
                        // pincode.getBytes() call in saveCertificate.
                        String pincode = new String(pdata);
                        ret = SmartCardData.deserialize(pincode);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return ret;
    }

    /**
     * Reads the "info" entry back by Java deserialization and expects bytes written by saveInfo.
     * It returns null for a null context or key, a missing entry, or a failure to decrypt,
     * deserialize or cast.
     */
    public static SmartcardData loadInfo(Context context, byte[] key) {
        SmartcardData ret = null;
        if (context != null) {
            if (key != null) {
                SharedPreferences datastore = context.getSharedPreferences("persistence", Context.MODE_PRIVATE);
                // Create the name adapted to android
                String keyfileName = FileNameUtil.toFileName(Base64Utils.encode(key)) + "info";
                if (datastore.contains(keyfileName)) {
                    byte[] pincoded = org.apache.commons.codec.binary.Base64.decodeBase64(datastore.getString(keyfileName, null).getBytes());

                    ByteArrayInputStream bais = null;
                    ObjectInputStream ois = null;
                    try {
                        String pass = keyfileName;
                        if (pass.getBytes().length != 16) {
                            pass = "PLACEHOLDER_KEY";
                        }
                        byte[] pdata = AesCipher.decrypt(pass, "0111011000000111", pincoded);

                        bais = new ByteArrayInputStream(pdata);
                        ois = new ObjectInputStream(bais);
                        ret = (SmartcardData) ois.readObject();
                        ois.close();
                        bais.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Clears any result already read, so an exception even from the close
                        // calls after the cast yields null.
                        ret = null;
                    } finally {
                        try {
                            ois.close();
                            bais.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        return ret;
    }
}
