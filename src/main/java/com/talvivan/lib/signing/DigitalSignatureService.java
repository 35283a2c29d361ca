/*
 * Drives a remote signing flow through the AppletBridge singleton. It validates a
 * SignatureRequest, uploads its documents, opens a sign or auth session, and sends encrypted
 * biometric data or locally produced signatures. It then closes the session to read the signature
 * id or the user info. The SignatureRequest carries the state between steps: its pin field holds
 * the ';'-joined document ids and its certificate field holds the session ID. The usual order is
 * prepareSignature, which fills both, then sendBiometricData or sendSignatureData, then
 * getSignatureStatus; sign and completeSignature run that sequence and skip whichever preparation
 * the request already has.
 */
package com.talvivan.lib.signing;

import android.content.Context;
import android.graphics.Point;
import android.support.v4.util.Pair;
import android.util.Log;

import com.talvivan.lib.model.DocumentHashRequest;
import com.talvivan.lib.model.DocumentHashResponse;
import com.talvivan.lib.model.DocumentInfo;
import com.talvivan.lib.model.SignatureRequest;
import com.talvivan.lib.document.DocumentVO;
import com.talvivan.lib.metadata.ParameterKey;
import com.talvivan.lib.metadata.Policy;
import com.talvivan.lib.metadata.SignatureMode;
import com.talvivan.lib.signing.operation.OperationType;
import com.talvivan.lib.signing.operation.SignatureAlgorithm;
import com.talvivan.lib.remote.bridge.AppletBridge;
import com.talvivan.lib.util.AesCipher;
import com.talvivan.lib.util.DocumentDecrypter;
import com.talvivan.lib.util.RsaEncrypter;
import com.talvivan.lib.util.exception.PlatformException;
import com.talvivan.lib.util.exception.ErrorCode;
import com.talvivan.lib.util.exception.TalvivanException;
import com.talvivan.sdk.SignatureJsonBuilder;
import com.talvivan.sdk.SignatureManager;
import com.talvivan.model.DigitalizedParams;
import com.talvivan.model.PageMarks;

import org.apache.commons.codec.binary.Base64;

import java.io.ByteArrayInputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DigitalSignatureService {
	
    private final static String logTag = DigitalSignatureService.class.getSimpleName();
	
    /**
     * Created lazily by getInstance; the service keeps no other state, so every caller shares this
     * one object.
     */
    private static DigitalSignatureService instance;
	
    protected DigitalSignatureService() {
    }
	
    public static DigitalSignatureService getInstance(){
    	if(instance == null)
    		instance = new DigitalSignatureService();

    	return instance;
    }

    /**
     * Static entry point for a pen or biometric signature: prepares whatever the request lacks,
     * sends the biometric data, and returns the signature id or null.
     */
    public static String sign(Context context, SignatureRequest signatureRequest, DigitalizedParams digitalizedParams) throws TalvivanException {
        // Only logs; the type is left unchanged, so prepareSignature and sendBiometricData still
        // act on the original value.
        if (signatureRequest.getCertificateType() != OperationType.pen
                && signatureRequest.getCertificateType() != OperationType.biometric) {
            Log.w(logTag, "Operation mode is not correct: \""
                    + signatureRequest.getCertificateType()
                    + "\". Operation mode \"" + OperationType.pen + "\" instead.");
        }

        // Three cases. Document ids but no session opens a session for them; neither uploads the
        // attachments and then opens a session; an existing session skips preparation entirely.
        if (signatureRequest.getPin() != null && signatureRequest.getCertificate() == null) {
            getInstance().prepareSessionId(signatureRequest);
        } else if (signatureRequest.getPin() == null && signatureRequest.getCertificate() == null) {
            // All six keys must map to non-null values in extraData before any upload; the first
            // missing one, in this array's order, is reported by its enum name.
            final ParameterKey[] requiredKeys = new ParameterKey[] {
                    ParameterKey.DIGITALIZED_SIGN_ALIAS,
                    ParameterKey.DIGITALIZED_SIGN_PASS, ParameterKey.DIGITALIZED_SIGN_BIOMETRIC_CRYPTO_PEM,
                    ParameterKey.DIGITALIZED_SIGN_HELP_TEXT,
                    ParameterKey.DIGITALIZED_SIGN_BIOMETRIC_ALIAS, ParameterKey.DIGITALIZED_SIGN_BIOMETRIC_PASS };
            for (ParameterKey requiredKey : requiredKeys) {
                if (signatureRequest.getExtraData() == null
                        || signatureRequest.getExtraData().get(requiredKey.getValue()) == null) {
                    throw new TalvivanException(ErrorCode.ERROR_WRONG_PARAMETERS.getCode(),
                            "Missing parameter \"" + requiredKey.name() + "\" on PolicyParameters inside TalvivanParams.");
                }
            }

            getInstance().prepareSignature(signatureRequest, signatureRequest.getAttachments(), signatureRequest.getExtraData());
        }

        String signId = null;

        // Runs in every case, so by this point the request must already hold a session and
        // document ids.
        getInstance().sendBiometricData(context, signatureRequest, digitalizedParams);
        // The session is closed and its id read only when the signature is invisible or a document
        // hash is set; otherwise getSignatureStatus is not called and null is returned.
        if (!signatureRequest.isSignatureVisible() || signatureRequest.getDocumentHash() != null) {
            Map<String, String> signatureStatus =
                    getInstance().getSignatureStatus(signatureRequest);
            // idSign is read from the map that endOpenIdSign returns; a missing key gives null,
            // which is still stored.
            signId = signatureStatus.get("idSign");
            // Store the signature id as vendor data
            signatureRequest.setVendorData(signId);
        }

        return signId;
    }

    /**
     * Asks the platform for the data to sign for one document; the only caller passes a document
     * id as signId and null as the layout, and decodes the returned text as Base64.
     */
    private String requestSignData(SignatureRequest signatureRequest,
                     final String signHash, String signId, String signatureLayout) throws PlatformException {
        final String signData = AppletBridge.getInstance().requestSignature(signatureRequest.getDocumentId(),
                signHash,
                signatureRequest.getCertificate(),
                signId, signatureLayout);

        return signData;
    }

    /**
     * Builds a DocumentHashRequest from the platform's document hashes plus the Base64 biometric
     * data. It extracts the certificate held in the returned RSA key text, RSA-encrypts the
     * request's JSON with that certificate's public key, and Base64-encodes the result.
     */
    private String encryptWithCertificate(SignatureRequest signatureRequest, byte[] biometricData) throws TalvivanException {
        try {
            DocumentHashResponse documentHashResponse = getSignatureDetails(signatureRequest);
            DocumentDecrypter.getInstance().load(documentHashResponse.getDocumentHashes());

            DocumentHashRequest docHash = new DocumentHashRequest();
            // Keyed by the pin field, which the prepare methods fill with the ';'-joined document
            // id list.
            DocumentInfo documentInfo = DocumentDecrypter.getInstance().getDocumentInfo(signatureRequest.getPin());

            docHash.setTimestamp(documentInfo.getTimestamp());
            docHash.setRsaPublicKey(documentInfo.getRsaPublicKey());
            docHash.setPageHashes(documentInfo.getPageHashes());
            // The biometric data travels inside the JSON as Base64 in the vendor data field.
            docHash.setVendorData(new String(Base64.encodeBase64(biometricData)));

            Certificate certificate;
            String rsaPublicKey = docHash.getRsaPublicKey();
            final String certificateDelimeterHeader = "-----BEGIN CERTIFICATE-----";
            final String certificateDelimeterFooter = "-----END CERTIFICATE-----";
            int certificateStartPosition = rsaPublicKey.indexOf(certificateDelimeterHeader);
            int certificateEndPosition = rsaPublicKey.indexOf(certificateDelimeterFooter);

            String certificateBody = rsaPublicKey;
            // With both markers found, only the text between them is kept: a PEM whose header
            // starts at index 0 gives substring(27, footerIndex), since the header is 27
            // characters. Otherwise the whole string is treated as bare Base64.
            if (certificateStartPosition >= 0 && certificateEndPosition > 0) {
                certificateBody = rsaPublicKey.substring(certificateStartPosition + certificateDelimeterHeader.length(),
                        certificateEndPosition);
            }

            try {
                // Commons-codec skips characters outside the Base64 alphabet, so line breaks
                // inside the body do not stop decoding.
                byte[] certificateBytes = Base64.decodeBase64(certificateBody.getBytes());
                final CertificateFactory cFactory = CertificateFactory.getInstance("X.509");
                ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(certificateBytes);
                certificate = cFactory.generateCertificate(byteArrayInputStream);
            } catch (CertificateException e) {
                // Fall back to parsing the whole PEM text
                final CertificateFactory cFactory = CertificateFactory.getInstance("X.509");
                // If the decoded bytes are not a certificate, the full original text is parsed
                // instead; the X.509 factory also accepts PEM text with its markers.
                ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(rsaPublicKey.getBytes());
                certificate = cFactory.generateCertificate(byteArrayInputStream);
            }

            RsaEncrypter encrypter = RsaEncrypter.getInstance();
            // The cast throws ClassCastException for a non-RSA key, which the outer catch turns
            // into a certificate error.
            String resultString = encrypter.encrypt(docHash.toJson().toString(),
                    (RSAPublicKey) certificate.getPublicKey());

            // The encrypter already returns a string; its bytes are Base64-encoded once more
            // before returning.
            byte[] result = resultString.getBytes();
            resultString = new String(Base64.encodeBase64(result));

            return resultString;
        } catch (Exception ex) {
            // Every failure, including a TalvivanException from getSignatureDetails, is rewrapped
            // with ERROR_WITH_CERTIFICATE.
            throw new TalvivanException(ErrorCode.ERROR_WITH_CERTIFICATE, ex);
        }
    }

    /**
     * Uploads each document with an enveloped policy and returns their ids joined by ';', so ids
     * 12 and 34 give "12;34"; an empty list returns null. The three credential strings are passed
     * straight through to sendDocument.
     */
    private String buildEnvelopedDocuments(final String user, final String password,
                                           final String instance, final List<DocumentVO> docs,
                                           final SignatureAlgorithm signatureAlgorithm,
                                           final Map<? extends String, ? extends String> policyParams)
            throws TalvivanException {
        String idDocuments = null;
        String idDocument;

        for (DocumentVO doc : docs) {
            Policy policy = doc.getPolicy();
            if (policy == null) {
                policy = new Policy();
            }

            // Prevent policy problems. We need both the signature and the policy type
            if (policy.getSignatureFormat() == null) {
                // A missing signature format falls back to the document's legacy type; with
                // neither, the loop stops with an error, although earlier documents have already
                // been sent.
                if (doc.getLegacyType() == null) {
                    throw new TalvivanException(ErrorCode.ERROR_WRONG_PARAMETERS.getCode(),
                            "Wrong parameters. You need to define at least a TypeFormatSign");
                } else {
                    policy.setSignatureFormat(doc.getLegacyType());
                }
            }
            // Prevent policy problems. We need both the signature and the policy type
            if (policy.getType() == null) {
                // Only fills a missing type; a policy that already names a mode keeps it.
                policy.setType(SignatureMode.ENVELOPED);
            }

            if (signatureAlgorithm != null) {
                policy.putParameter("SIGNATURE_ALGORITHM", signatureAlgorithm.name());
            }

            if (policyParams != null) {
                // Copied after SIGNATURE_ALGORITHM is set, so a same-named entry in policyParams
                // replaces the algorithm name.
                policy.getParameters().putAll(policyParams);
            }

            idDocument = AppletBridge.getInstance().sendDocument(user,
                    password,
                    instance,
                    doc,
                    policy);

            // The first id is taken as is, so the joined string never has a leading separator.
            if (idDocuments != null)
                idDocuments = idDocuments + ";" + idDocument;
            else
                idDocuments = idDocument;
        }

        return idDocuments;
    }

    /**
     * Same upload loop as the enveloped variant, but the type defaults to ATTACHED, no algorithm
     * parameter is added, and the six digitalized-signature keys are required in policyParams.
     */
    private String buildAttachedDocuments(final String user, final String password,
                                          final String instance, final List<DocumentVO> docs,
                                          final Map<? extends String, ? extends String> policyParams)
            throws TalvivanException {
        String idDocuments = null;
        String idDocument;

        for (DocumentVO documentVO : docs) {
            Policy policy = documentVO.getPolicy();
            if (policy == null) {
                policy = new Policy();
            }

            // Prevent policy problems. We need both the signature and the policy type
            if (policy.getSignatureFormat() == null) {
                if (documentVO.getLegacyType() == null) {
                    throw new TalvivanException(ErrorCode.ERROR_WRONG_PARAMETERS.getCode(),
                            "Wrong parameters. You need to define at least a TypeFormatSign");
                } else {
                    policy.setSignatureFormat(documentVO.getLegacyType());
                }
            }

            // Prevent policy problems. We need both the signature and the policy type
            if (policy.getType() == null) {
                policy.setType(SignatureMode.ATTACHED);
            }

            final ParameterKey[] requiredKeys = new ParameterKey[] { ParameterKey.DIGITALIZED_SIGN_BIOMETRIC_ALIAS,
                    ParameterKey.DIGITALIZED_SIGN_BIOMETRIC_PASS,
                    ParameterKey.DIGITALIZED_SIGN_BIOMETRIC_CRYPTO_PEM,
                    ParameterKey.DIGITALIZED_SIGN_ALIAS,
                    ParameterKey.DIGITALIZED_SIGN_PASS,
                    ParameterKey.DIGITALIZED_SIGN_HELP_TEXT };
            // Checked inside the loop, so an empty document list never reaches it; a null or empty
            // map reports all six keys at once.
            if (policyParams == null || policyParams.isEmpty()) {
                throw new TalvivanException("Missing parameters for digitalized/biometric signature: "
                        + Arrays.toString(requiredKeys));
            }
            for (ParameterKey requiredKey : requiredKeys) {
                // A key mapped to null counts as missing, and the error names the key's value
                // rather than its enum name.
                if (policyParams.get(requiredKey.getValue()) == null) {
                    throw new TalvivanException("Missing required parameter for digitalized/biometric signature: " + requiredKey.getValue());
                }
            }
            policy.getParameters().putAll(policyParams);

            idDocument = AppletBridge.getInstance().sendDocument(user,
                    password,
                    instance,
                    documentVO,
                    policy);


            if (idDocuments != null)
                idDocuments = idDocuments + ";" + idDocument;
            else
                idDocuments = idDocument;
        }

        return idDocuments;
    }

    /**
     * Each entry adds "&key=value", so a non-empty result starts with '&': {a=1} gives "&a=1", and
     * a null map gives "". Values are inserted as stored, a null value becoming the text "null",
     * in the map's iteration order.
     */
    private String toQueryString(Map<String, String> userInfo) {
        String query = "";
        if (userInfo != null) {
            for (String key : userInfo.keySet()) {
                String value = userInfo.get(key);
                query = query + "&" + key + "=" + value;
            }
        }
        return query;
    }

    /**
     * AES-encrypts the raw biometric bytes through AesCipher with a constant key string and a
     * constant 16-character IV, then Base64-encodes them; any failure becomes a TalvivanException
     * carrying only the cause's message.
     */
    private String encryptBiometricData(byte[] biometricData) throws TalvivanException {
        try {
            final String deviceGuiId = "ENCRYPTION_KEY16";
            // INIT VECTOR 16 bytes
            final String iv = "0101010101010101";
            byte[] dataCiphered = AesCipher.encrypt(deviceGuiId, iv, biometricData);
            final String resultString = new String(Base64.encodeBase64(dataCiphered));
            return resultString;
        } catch (Exception ex) {
            throw new TalvivanException("Error encrypting biometric data." + ex.getMessage());
        }
    }

    /**
     * Enveloped path: checks credentials, uploads the documents, stores their ids in the pin
     * field, then has prepareSessionId open a session on them and record it as the certificate.
     * Returns the pair (session id, document ids).
     */
    private Pair<String, String> prepareEnvelopedSignature(SignatureRequest signatureRequest,
                                                                      List<DocumentVO> attachments, Map<? extends String, ? extends String> extraData) throws TalvivanException {
        // Check if credentials are set
        validateCredentials(signatureRequest);

        // Format the document list to be created
        String idDocumentList = buildEnvelopedDocuments(signatureRequest.getDocumentId(), signatureRequest.getReason(),
                signatureRequest.getLocation(), attachments, signatureRequest.getSignatureLayout(), extraData);
        // Null means no id was produced, as with an empty list; prepareSignature already rejects
        // empty lists before reaching here.
        if (idDocumentList == null) {
            throw new PlatformException(0, "idDocuments == null");
        }
        // Store the document ids for later usage
        signatureRequest.setPin(idDocumentList);
        // At last register the documents and open the session
        String certificate = prepareSessionId(signatureRequest);
        // If everything worked well, then we can return
        // the idDocuments and the certificate
        return new Pair<>(certificate, idDocumentList);
    }

    private Pair<String, String> prepareAttachedSignature(SignatureRequest signatureRequest,
                                                                     List<DocumentVO> attachments, Map<? extends String, ? extends String> extraData) throws TalvivanException {
        // Check if credentials are set
        validateCredentials(signatureRequest);

        // Format the document list to be created
        String idDocumentList = buildAttachedDocuments(signatureRequest.getDocumentId(),
                signatureRequest.getReason(), signatureRequest.getLocation(), attachments, extraData);
        if (idDocumentList == null) {
            throw new PlatformException(0, "idDocuments == null");
        }
        // Store the document ids for later usage
        signatureRequest.setPin(idDocumentList);
        // At last register the documents and open the session
        String certificate = prepareSessionId(signatureRequest);
        // prepareSessionId has already stored this value; it is set again here.
        signatureRequest.setCertificate(certificate);
        // If everything worked well, then we can return
        // the idDocuments and the certificate
        return new Pair<>(certificate, idDocumentList);
    }

    /**
     * Signs each listed document locally. The signer config's certificate goes with every
     * sign-data request, the returned Base64 data is decoded and signed with the given type and
     * layout name, and the Base64 result is sent back with the session. With no pin, nothing is
     * signed.
     */
    private void sendSignatureData(Context context, SignatureRequest signatureRequest, com.talvivan.lib.signing.keystore.SignatureRequest signatureRequest2, final String type) throws TalvivanException {

        String signHash = signatureRequest2.getSignerConfig().getCertificate(context, signatureRequest2, type);
        if (signatureRequest.getPin() != null) {

            // One round per id: "12;34" yields two requests and two uploads, in that order.
            String[] documents = signatureRequest.getPin().split(";");
            for (String documentId : documents) {
                String signData = requestSignData(signatureRequest, signHash, documentId, null);

                byte[] encSignData = signData.getBytes();
                byte[] signDataBytes = Base64.decodeBase64(encSignData);
                String signatureLayout = signatureRequest.getSignatureLayout() == null ?
                        null : signatureRequest.getSignatureLayout().name();

                byte[] fileBytes = signatureRequest2.getSignerConfig().sign(context, signatureRequest2, type, signDataBytes, signatureLayout);
                final String fileBytesBase64 = new String(Base64.encodeBase64(fileBytes));
                AppletBridge appletBridge = AppletBridge.getInstance();
                appletBridge.sendSignature(signatureRequest.getDocumentId(),
                        fileBytesBase64, signatureRequest.getCertificate(), documentId);
            }
        }
    }

    /**
     * Opens an authentication session, which, unlike prepareSessionId, needs no document ids; the
     * returned session ID is stored as the certificate.
     */
    private String requestSessionId(SignatureRequest signatureRequest) throws TalvivanException {
        // Check if credentials are set
        validateCredentials(signatureRequest);
        String certificate = AppletBridge.getInstance().beginOpenIdAuthentication(signatureRequest.getDocumentId(),
                signatureRequest.getReason(), signatureRequest.getLocation()).get("sessionID");
        if (certificate == null) {
            throw new PlatformException(0, "sessionId == null");
        }

        signatureRequest.setCertificate(certificate);
        return certificate;
    }

    // Visible in order to allow a signature by steps
    public String prepareSessionId(SignatureRequest signatureRequest) throws TalvivanException {
        // Check if credentials are set
        validateCredentials(signatureRequest);
        // Check if signature bundle is already created previously.
        if (signatureRequest.getPin() == null || signatureRequest.getPin().isEmpty()) {
            // Document ids must already be in the pin field, set either by the caller or by the
            // prepare methods.
            throw new TalvivanException(ErrorCode.ERROR_WRONG_PARAMETERS.getCode(),
                    "The document list and the idDocuments is empty. You need to define either the idDocuments or the documents itself in order to prepare the signature");
        }
        // Create a new signature and retrieve the session ID
        Map<String, String> userMap = AppletBridge.getInstance().beginOpenIdSign(signatureRequest.getDocumentId(),
                signatureRequest.getReason(), signatureRequest.getLocation(), signatureRequest.getPin());
        // beginOpenIdSign must return a sessionID entry; without it, PlatformException is thrown
        // and the request's certificate is left untouched.
        String certificate = userMap.get("sessionID");
        if (certificate == null) {
            throw new PlatformException(0, "sessionId == null");
        }

        signatureRequest.setCertificate(certificate);
        return certificate;
    }


    /**
     * Requires document id, location and reason to be non-null, checked in that order, so only the
     * first missing one is reported. It never returns false, and callers ignore the result.
     */
    private boolean validateCredentials(SignatureRequest signatureRequest) throws TalvivanException {
        if (signatureRequest.getDocumentId() == null) {
            throw new TalvivanException(ErrorCode.ERROR_WRONG_PARAMETERS.getCode(),
                    "Talvivan url == null. Set the url of talvivan platform.");
        } else if (signatureRequest.getLocation() == null) {
            throw new TalvivanException(ErrorCode.ERROR_WRONG_PARAMETERS.getCode(),
                    "Api pass == null. Credentials needed.");
        } else if (signatureRequest.getReason() == null) {
            throw new TalvivanException(ErrorCode.ERROR_WRONG_PARAMETERS.getCode(),
                    "Api key == null. Credentials needed.");
        }
        // If credentials are set correctly, return true
        return true;
    }

    /**
     * Uploads the documents and opens a session; the returned pair holds the session id first and
     * the joined document ids second.
     */
    public Pair<String, String> prepareSignature(SignatureRequest signatureRequest, List<DocumentVO> attachements,
                                               Map<? extends String, ? extends String> extraData) throws TalvivanException {
        // If the document list is empty, you can't send the signature
        if (attachements == null || attachements.isEmpty()) {
            throw new TalvivanException(ErrorCode.ERROR_WRONG_PARAMETERS.getCode(),
                    "The document list is null or empty. You need to define the documents itself in order to prepare the signature");
        }
        // Pen and biometric signatures use attached documents, the rest enveloped ones
        if (signatureRequest.getCertificateType() != null && (signatureRequest.getCertificateType() == OperationType.pen
                || signatureRequest.getCertificateType() == OperationType.biometric)) {
            // Pen or biometric goes attached; a null type or any other type, such as the sign type
            // that completeSignature sets, goes enveloped.
            return prepareAttachedSignature(signatureRequest, attachements, extraData);
        } else {
            return prepareEnvelopedSignature(signatureRequest, attachements, extraData);
        }
    }

    /**
     * Fills only the fields of digitalizedParams that are still null, logging a warning and
     * keeping any value already set; digitalizedParams itself must not be null, and the same
     * object is returned.
     */
    public DigitalizedParams fillDigitalizedParams(Context context,
                                                   DigitalizedParams digitalizedParams,
                                                   SignatureManager canvasManager,
                                                   Collection<com.artifex.a.b_2> pdfBitmapList) {
        // Obtain location
        if (context != null && digitalizedParams.getLatLong() == null) {
            Log.w(logTag, "LocationData == null. Needed to retrieve the location data.");
            // Only attempted when a context is available.
            digitalizedParams.loadLastKnownLocation(context);
        } else if (context == null && digitalizedParams.getLatLong() == null) {
            Log.w(logTag, "LocationData == null. Context is also null, so it cannot be retrieved.");
        }

        // Obtain sign image
        if (canvasManager != null) {
            if (digitalizedParams.getImage() == null)
                digitalizedParams.setImage(canvasManager.getSignatureImage());
            else
                Log.w(logTag, "SignImage already defined. Skipping method.");
            if (digitalizedParams.getMaxPressure() == null)
                digitalizedParams.setMaxPressure(canvasManager.getMaxPressure() + "");
            else
                Log.w(logTag, "PressureMaxValue already defined. Skipping method.");
            if (digitalizedParams.getMinPressure() == null)
                digitalizedParams.setMinPressure(canvasManager.getMinPressure() + "");
            else
                Log.w(logTag, "PressureMinValue already defined. Skipping method.");
        } else if (canvasManager == null && digitalizedParams.getImage() == null) {
            // Only a warning; the caller still gets the params back, without an image.
            Log.w(logTag,
                    "CanvasManager is null. The sign image is also null. The signature process can't be completed.");
        }

        // Positions could be obtained
        if (pdfBitmapList != null && !pdfBitmapList.isEmpty()) {
            // Pages are built only when none exist; an existing non-empty page list is kept.
            if (digitalizedParams.getPages() == null || digitalizedParams.getPages().isEmpty()) {
                Map<Integer, PageMarks> pagemarkMap = new HashMap<>();
                for (com.artifex.a.b_2 pdfMarker2 : pdfBitmapList) {
                    // Entries are grouped by d(): entries sharing a value add their (e(), f())
                    // point to one PageMarks, so (1,10,20), (1,30,40) and (2,5,5) give two
                    // PageMarks, the first holding two points. Page order follows HashMap
                    // iteration, not page number.
                    PageMarks pagemarks = pagemarkMap.get(pdfMarker2.d());
                    if (pagemarks == null) {
                        pagemarks = new PageMarks(pdfMarker2.d());
                    }
                    pagemarks.getPositions().add(new Point(pdfMarker2.e(), pdfMarker2.f()));
                    pagemarkMap.put(pdfMarker2.d(), pagemarks);
                }
                digitalizedParams.setPages(new ArrayList<>(pagemarkMap.values()));
            } else
                Log.w(logTag, "DigitalizedParams positions already defined. Skipping method.");
        } else
            Log.w(logTag, "PdfBitmapList is empty or null");
        // A default note is set whenever getNotes is null, even if other inputs were missing.
        if (digitalizedParams.getNotes() == null) {
            Log.w(logTag, "Title == null. Added default title.");
            digitalizedParams.setSignerNotes("Biometric signature");
        }

        return digitalizedParams;
    }

    /**
     * @return A complete url query string built from
     * {@link DigitalSignatureService#getUserInfo(com.talvivan.lib.model.SignatureRequest)}
     */
    public String authenticateUser(Context context, SignatureRequest signatureRequest,
                                  com.talvivan.lib.signing.keystore.SignatureRequest signatureRequest2,
                                  final String type) throws TalvivanException {
        // Forces the auth type, whatever the request held before.
        signatureRequest.setCertificateType(OperationType.auth);

        String userInfo = null;
        // The local certificate is obtained before any session exists, so a failure here opens no
        // session.
        String signHash = signatureRequest2.getSignerConfig().getCertificate(context, signatureRequest2, type);

        // Reuses an existing session; otherwise opens an auth session, which also stores it on the
        // request.
        if(signatureRequest.getCertificate() == null)
            signatureRequest.setCertificate(getInstance().requestSessionId(signatureRequest));

        getInstance().updateSignature(signatureRequest, signHash);
        // User info is read, which ends the auth session, only for an invisible signature or when
        // a document hash is set; otherwise null is returned.
        if (!signatureRequest.isSignatureVisible() || signatureRequest.getDocumentHash() != null) {
            // Once the user is fully authenticated, get the authentication user information
            Map<String, String> userMap = getInstance().getUserInfo(signatureRequest);
            // Copies the platform's user fields into the keystore request under the field names
            // shown. Name X and surname Y give the subject "X Y", and a missing key leaves null,
            // which appears as "null" in the subject.
            signatureRequest2.setLocation(userMap.get("surname"));
            signatureRequest2.setZipCode(userMap.get("title"));
            signatureRequest2.setReason(userMap.get("numberUserId"));
            signatureRequest2.setDocument(userMap.get("email"));
            signatureRequest2.setReference(userMap.get("name"));
            signatureRequest2.setSubject(signatureRequest2.getReference() + " " + signatureRequest2.getLocation());
            signatureRequest2.setIssuer(userMap.get("ca"));
            signatureRequest2.setCountry(userMap.get("type"));
            signatureRequest2.setCity(userMap.get("caShort"));

            // Returns "&key=value" pairs for the whole map, including keys not copied above.
            userInfo = getInstance().toQueryString(userMap);
        }
        return userInfo;
    }

    /**
     * Sends the signer certificate to the open session; the request's certificate field must
     * already hold the session ID.
     */
    public void updateSignature(SignatureRequest signatureRequest, final String signHash)
            throws PlatformException {
        AppletBridge.getInstance().sendAuthCertificate(signatureRequest.getDocumentId(),
                signHash,
                signatureRequest.getCertificate());
    }

    /**
     * @return the id of the complete signature used to retrieve the combined user info. Null with simple signature or visible biometric signature.
     * @throws TalvivanException
     */
    public String completeSignature(Context context, SignatureRequest signatureRequest,
                                    com.talvivan.lib.signing.keystore.SignatureRequest signatureRequest2,
                                    final String type) throws TalvivanException {
        // Forces the sign type, so the prepareSignature call below always takes the enveloped
        // path.
        signatureRequest.setCertificateType(OperationType.sign);
        // Same three cases as in sign.
        if (signatureRequest.getPin() != null && signatureRequest.getCertificate() == null) {
            getInstance().prepareSessionId(signatureRequest);
        } else if (signatureRequest.getPin() == null && signatureRequest.getCertificate() == null) {
            getInstance().prepareSignature(signatureRequest, signatureRequest.getAttachments(), signatureRequest.getExtraData());
        }
        // Needs the document ids and the session in place by this point; with no pin, it sends
        // nothing.
        getInstance().sendSignatureData(context, signatureRequest, signatureRequest2, type);
        String signId = null;
        // Same condition as in sign; the id is stored even when null.
        if (!signatureRequest.isSignatureVisible() || signatureRequest.getDocumentHash() != null) {
            Map<String, String> signatureStatus =
                    getInstance().getSignatureStatus(signatureRequest);
            signId = signatureStatus.get("idSign");

            // Store the signature id as vendor data
            signatureRequest.setVendorData(signId);
        }

        return signId;
    }

    /**
     * Ends the authentication session and returns the platform's user map; authenticateUser reads
     * keys such as name, surname and ca from it.
     */
    public Map<String, String> getUserInfo(SignatureRequest signatureRequest) throws TalvivanException {
        // Once the user is fully authenticated, get the authentication user information
        final AppletBridge appletBridge = AppletBridge.getInstance();
        Map<String, String> userMap = appletBridge.endOpenIdAuthentication(signatureRequest.getDocumentId(),
                signatureRequest.getCertificate());
        return userMap;
    }

    /**
     * Takes the raw biometric data from digitalizedParams or, failing that, builds it from the
     * current SignatureManager. It encrypts that data according to the operation type and sends it
     * with the session and document ids.
     */
    public void sendBiometricData(Context context, SignatureRequest signatureRequest, DigitalizedParams digitalizedParams) throws TalvivanException {
        byte[] biometricData;
        if (digitalizedParams.getBiometricData() == null) {
            if(SignatureManager.getInstance() == null
                    || SignatureManager.getInstance().getSignatureJson() == null
                    || SignatureManager.getInstance().getSignatureData() == null) {
                throw new TalvivanException(ErrorCode.ERROR_WRONG_PARAMETERS.getCode(),
                        "The CanvasManager view is no longer available. Unable to finish digitalized signature. "
                        + "Try setting the biometricData of the DigitalizedParams.");
            }
            final String signatureJson = SignatureJsonBuilder.buildSignatureJson(context,
                    SignatureManager.getInstance().getSignatureJson(),
                    SignatureManager.getInstance().getSignatureData());
            // The bytes use the platform default charset, as in the branch below.
            biometricData = signatureJson.getBytes();
        } else {
            biometricData = digitalizedParams.getBiometricData().getBytes();
        }

        // Biometric signatures are encrypted with the platform certificate
        if (signatureRequest.getCertificateType() == OperationType.biometric) {
            // The plain data in digitalizedParams is replaced by its encrypted Base64 form, so a
            // second call on the same object would encrypt the ciphertext again.
            digitalizedParams.setBiometricData(encryptWithCertificate(signatureRequest, biometricData));
        } else {
            digitalizedParams.setBiometricData(encryptBiometricData(biometricData));
        }
        // The filled params are attached to the request before sending.
        signatureRequest.setSignatureStyle(digitalizedParams);
        final AppletBridge appletBridge = AppletBridge.getInstance();
        appletBridge.sendDigitalizedSignature(signatureRequest.getDocumentId(), signatureRequest.getCertificate(),
                signatureRequest.getPin(), signatureRequest.getCertificateType(), digitalizedParams);
    }

    /**
     * Ends the signing session for the listed document ids; callers read idSign from the returned
     * map.
     */
    public Map<String, String> getSignatureStatus(SignatureRequest signatureRequest) throws TalvivanException {
        final AppletBridge appletBridge = AppletBridge.getInstance();
        Map<String, String> signature = appletBridge.endOpenIdSign(signatureRequest.getDocumentId(),
                signatureRequest.getCertificate(), signatureRequest.getPin());
        return signature;
    }

    /**
     * Credentials are checked before querying; encryptWithCertificate takes the document hashes
     * from the result.
     */
    public DocumentHashResponse getSignatureDetails(SignatureRequest signatureRequest) throws TalvivanException {
        validateCredentials(signatureRequest);
        final AppletBridge appletBridge = AppletBridge.getInstance();
        DocumentHashResponse docHashResult = appletBridge.queryDocumentStatus(signatureRequest.getDocumentId(),
                signatureRequest.getReason(), signatureRequest.getLocation(),
                signatureRequest.getCertificate(), signatureRequest.getPin());
        return docHashResult;
    }
}
