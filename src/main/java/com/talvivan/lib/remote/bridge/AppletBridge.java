/*
 * Builds form parameters for the remote connector and a REST prepare endpoint, sends them through
 * the inherited HttpConnector post and get, and returns the replies as strings, maps or a
 * DocumentHashResponse. The overridden post and get check every body returned by a 200 reply with
 * isErrorResponse. On a hit, checkResponseErrors hands HTML replies to the codError parser and
 * "#error#N" replies to the hash parser, and each of those raises PlatformException. The OpenID
 * begin and end calls parse plain-text replies with parseKeyValues, splitting on "," or on
 * newlines.
 */
package com.talvivan.lib.remote.bridge;

import android.util.Pair;

import com.talvivan.model.DigitalizedParams;
import com.talvivan.model.PageMarks;
import com.talvivan.lib.document.DocumentVO;
import com.talvivan.lib.document.FileVO;
import com.talvivan.lib.metadata.Policy;
import com.talvivan.lib.model.DocumentHashResponse;
import com.talvivan.lib.remote.HttpConnector;
import com.talvivan.lib.signing.operation.OperationType;
import com.talvivan.lib.util.Base64Utils;
import com.talvivan.lib.util.exception.PlatformException;
import com.talvivan.lib.util.exception.TalvivanException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client for the remote connector endpoints. Every post and get response goes through error
 * detection, so callers get PlatformException rather than an HTML or "#error#" body.
 */
public class AppletBridge extends HttpConnector{

	/**
	 * Used only as the parameter key for the signature thumbnail in sendDigitalizedSignature.
	 */
	@Deprecated
	protected final String pdfAnnotationImage =				"PDF_ANNOTATION_IMAGE";
	/**
	 * Sent as the "op" value by queryDocumentStatus; it is not final, so a subclass can change the
	 * operation name.
	 */
	protected String requestHash = 							"requestHash";
	
	protected final String  remoteConnectorPath = 			"/remoteConnector"; 
	protected final String signBridgePath = 				"/firma/viafirmaV1AppletBridgeImp";
	protected final String authBridgePath = 				"/autenticacion/viafirmaV1AppletBridgeImp";
	
	protected AppletBridge(){}
	private static AppletBridge instance;
	
	/**
	 * Creates the shared instance on first call and returns that same object afterwards; the
	 * protected constructor still lets subclasses make their own.
	 */
	public static AppletBridge getInstance(){
		if (instance ==null){
			instance = new AppletBridge();
		}
		return instance;
	}
	
	/**
	 * The reply must be JSON. A malformed reply is rethrown as PlatformException.
	 */
	public DocumentHashResponse queryDocumentStatus(String server, String appKey, String appPass, String sessionID, String idDocuments) throws PlatformException{

		// appKey and appPass go only into the Basic Authorization header here, not into the form
		// parameters.
		String url = server + remoteConnectorPath;
		List<Pair> args = new ArrayList<Pair>();
		args.add(new Pair("idDocuments", idDocuments));
		args.add(new Pair("sessionID", sessionID));
		args.add(new Pair("op", requestHash));
		String response = post(url, appKey, appPass, args);
		DocumentHashResponse docuRespo = new DocumentHashResponse();
		try {
			docuRespo.readJson(new JSONObject(response));
		} catch (JSONException e) {
			// A body that is not valid JSON, such as plain text that passed the error checks,
			// surfaces as PlatformException.
			throw new PlatformException(e);
		}
		
		return docuRespo;
	}
	
	public String sendDigitalizedSignature(String server, String sessionID, String idDocuments, OperationType operationTpe, DigitalizedParams param) throws TalvivanException{


        String url = server + remoteConnectorPath;

        List<Pair> args = new ArrayList<Pair>();
        args.add(new Pair("sessionID", sessionID));
		args.add(new Pair("idDocuments", idDocuments));
        args.add(new Pair("op", operationTpe.name()));
		
        // With a null param, only sessionID, idDocuments and op are sent.
        if (param!=null){
			args.add(new Pair("firma", Base64Utils.encode(param.getImage())));
			args.add(new Pair("biometrica", param.getBiometricData()));        
			if (param.getThumbnail()!=null){
				args.add(new Pair(pdfAnnotationImage, Base64Utils.encode(param.getThumbnail())));
			}
			if (param.getPages()!=null){
				// Pages are sent as one JSON string under "firmas", not as separate parameters.
				String json = PageMarks.toJson(param.getPages());
				args.add(new Pair("firmas", json));
			}
        
			// Location Details
			args.add(new Pair("locationDictionary", param.getLocationDetails()));
			args.add(new Pair("locationData", param.getLatLong()));
			args.add(new Pair("locationInfo", param.getAddress()));
			args.add(new Pair("pressureMaxValue", param.getMaxPressure()));
			args.add(new Pair("pressureMinValue", param.getMinPressure()));			
			args.add(new Pair("pressureStylusInfo", param.getInputTool()));
			args.add(new Pair("deviceInfo", param.getDeviceModel()));
			args.add(new Pair("biometricSignatureTitle", param.getNotes()));
        }
        // No credentials are sent; the session ID in the parameters identifies the operation.
        return post(url, null, null, args);
	}

	public String sendDocument(String server, String username, String password, DocumentVO document, Policy policy) throws PlatformException{
		String url = server + "/rest/services/ViafirmaAPI3/prepareSignWithPolicy";
		
		List<Pair> args = new ArrayList<Pair>();

		FileVO fileVo = new FileVO(document.getFileName(), document.getData(), document.getFileType());
		
		// The bytes are encoded first and then cleared, so param2 is built from a FileVO with no
		// bytes set, and the content travels only in docFile.
		String docFile = Base64Utils.encode(fileVo.getBytes());
		
		fileVo.setBytes(null);
		
		args.add(new Pair("docFile", docFile));
		args.add(new Pair("param1", policy.toJson()));
		args.add(new Pair("param2", fileVo.toJson()));
		
		return post(url, username, password, args);	
	}	
	
	@Override
	public String post(String requestURL, String user, String password, List<Pair> args) throws PlatformException {
		// HttpConnector.post follows a redirect by calling post again, which dispatches to this
		// override, so a redirected body is checked before it returns here and is checked again
		// afterwards.
		String response = super.post(requestURL, user, password, args);
		// checkResponseErrors throws for every body that matches here, so only bodies that are not
		// errors are returned.
		if (isErrorResponse(response)) checkResponseErrors(response);
		return response;
	}
	
	public Map<String, String> endOpenIdAuthentication(String server, String sessionID) throws TalvivanException {

		String url = server + remoteConnectorPath;

		List<Pair> args = new ArrayList<Pair>();
		args.add(new Pair("result", "OK"));
		args.add(new Pair("sessionID", sessionID));
		args.add(new Pair("op", OperationType.auth.name()));
		args.add(new Pair("operationAction", "END_AUTHENTICATION_OPENID"));

		// This is the one OpenID call sent as GET, with the parameters appended to the URL.
		String res = get(url, null, null, args);

		// The "\\n" string is a regex newline, which matches the "\n" that HttpConnector puts
		// between body lines, so each line becomes one entry.
		return parseKeyValues(res, "\\n");
	}

	public void sendAuthCertificate(String server, String b64cert, String sessionID) throws PlatformException{
		String url = server + remoteConnectorPath;

		List<Pair> args = new ArrayList<Pair>();
		args.add(new Pair("sessionID", sessionID));
		args.add(new Pair("certificado", b64cert));
		args.add(new Pair("op", OperationType.auth.name()));

		// The reply body is discarded; only the exception raised by post reports failure.
		post(url, null, null, args);
	}

	public void sendSignature(String server, String b64sign, String sessionID, String idDocuments) throws PlatformException{
		String url = server + remoteConnectorPath;

		List<Pair> args = new ArrayList<Pair>();
		args.add(new Pair("sessionID", sessionID));
		args.add(new Pair("idDocuments", idDocuments));
		args.add(new Pair("signature", b64sign));

		post(url, null, null, args);
	}

	public String requestSignature(String server, String b64cert, String sessionID, String idDocuments, String algorithm) throws PlatformException{

		String url = server + remoteConnectorPath;

		List<Pair> args = new ArrayList<Pair>();
		args.add(new Pair("sessionID", sessionID));
		args.add(new Pair("certificado", b64cert));
		// Optional parameters are left out when null rather than sent empty.
		if (idDocuments != null) args.add(new Pair("idDocuments", idDocuments));
		if (algorithm != null) args.add(new Pair("algorithm", algorithm));

		return post(url, null, null, args);
	}

    @Override
    public String get(String requestURL, String user, String password, List<Pair> args) throws PlatformException {
        String response = super.get(requestURL, user, password, args);
        if (isErrorResponse(response)) checkResponseErrors(response);
        return response;
    }
	
	/**
	 * Returns an empty map for null or empty input; entries without a colon are dropped, and a
	 * repeated key keeps its last value.
	 */
	public Map<String, String> parseKeyValues(String input, String divider) {
		Map<String, String> keyValues = new HashMap<String, String>();
		if (input == null || input.isEmpty()) {
			return keyValues;
		}
		String[] keyValuePairs = input.split(divider);
		for (String keyValue: keyValuePairs) {
			keyValue = keyValue.replaceAll("\"", "");
			String[] split = keyValue.split(":", 2);
			if (split.length == 2) {
				keyValues.put(split[0], split[1]);
			}
		}
		return keyValues;
	}
	
	public Map<String, String> beginOpenIdAuthentication(String server, String appKey, String appPass) throws PlatformException {

		String url = server + remoteConnectorPath;

		List<Pair> args = new ArrayList<Pair>();
		// appKey and appPass are sent both as form parameters and in the Basic header.
		args.add(new Pair("start", Boolean.TRUE.toString()));
        args.add(new Pair("appKey", appKey));
        args.add(new Pair("appPass", appPass));
		args.add(new Pair("op", OperationType.auth.name()));
		args.add(new Pair("operationAction", "BEGIN_AUTHENTICATION_OPENID"));
		
		String res = post(url, appKey, appPass, args);

		// The reply is split on commas, so a value that contains a comma would be cut into
		// separate entries.
		return parseKeyValues(res, ",");
	}
	
	public Map<String, String> beginOpenIdSign(String server, String appKey, String appPass, String idDocuments) throws PlatformException {

		String url = server + remoteConnectorPath;

		List<Pair> args = new ArrayList<Pair>();
		args.add(new Pair("start", Boolean.TRUE.toString()));
		args.add(new Pair("appKey", appKey));
		args.add(new Pair("appPass", appPass));
		args.add(new Pair("idDocument", idDocuments));
		args.add(new Pair("operationAction", "BEGIN_SIGN_OPENID"));

		String res = post(url, appKey, appPass, args);

		return parseKeyValues(res, ",");
	}
	
	/**
	 * HTML takes priority: a reply that is HTML and also carries "#error#N" is parsed for codError
	 * and message.
	 */
	protected boolean checkResponseErrors(String response) throws PlatformException {
		boolean exception = false;
		if (isHtmlResponse(response))
			exception = checkCodErrorResponse(response);
		else if (hasErrorMarker(response))
			exception = checkHashErrorResponse(response);

		return exception;
	}

	public Map<String, String> endOpenIdSign(String server, String sessionID, String idDocuments) throws PlatformException {

		String url = server + remoteConnectorPath;

		List<Pair> args = new ArrayList<Pair>();
		args.add(new Pair("result", "OK"));
		args.add(new Pair("sessionID", sessionID));
		args.add(new Pair("idDocuments", idDocuments));
		args.add(new Pair("op", OperationType.sign.name()));
		args.add(new Pair("operationAction", "END_SIGN_OPENID"));

		String res = post(url, null, null, args);

		return parseKeyValues(res, "\\n");
	}
	
	protected boolean checkCodErrorResponse(String response) throws PlatformException {
		String codError = null;
		// The loop keeps the last match, so with "codError=3 ... codError=7" the code is 7; a
		// digit run too large for an int makes parseInt throw NumberFormatException.
		Pattern p = Pattern.compile("codError=([0-9]+)");
		Matcher m = p.matcher(response);

		while(m.find()) {
			codError = m.group(1);
		}

		String errorMessage = null;
		// Captures letters, whitespace, periods, commas and the Latin-1 accented range after
		// "message="; the last match becomes the exception text, or null when there is none.
		Pattern p2 = Pattern.compile("message=([\\s\\.,A-z\u00C0-\u00FF]+)");
		Matcher m2 = p2.matcher(response);

		while(m2.find()) {
			errorMessage = m2.group(1);
		}

		if (codError != null) {
			throw new PlatformException(Integer.parseInt(codError), errorMessage);
		} else if (isHtmlResponse(response)) {
			// HTML without a codError is still an error, reported with code 0 and the whole body.
			throw new PlatformException(0, response);
		}

		return false;
	}
	
	protected boolean checkHashErrorResponse(String response) throws PlatformException {
		String codError = null;
		// Searches the whole body, while hasErrorMarker looks only at the first 1000 characters;
		// the last marker wins, so "#error#12" gives PlatformException(12, "#error#12").
		Pattern p = Pattern.compile("#error#([0-9]+)");
		Matcher m = p.matcher(response);

		while(m.find()) {
			codError = m.group(1);
		}

		if (codError != null) {
			throw new PlatformException(Integer.parseInt(codError), "#error#" + codError);
		} else if (hasErrorMarker(response)) {
			throw new PlatformException(0, response);
		}

		return false;
	}
	
	protected boolean isErrorResponse(String response) {
		return isHtmlResponse(response) || hasErrorMarker(response);
	}
	
	protected boolean isHtmlResponse(String response) {
		// find() succeeds on any "<html" followed later by ">"; checking only the first 1000
		// characters keeps the cost bounded on large bodies.
		Pattern p = Pattern.compile("[\\S\\s]*\\<html[\\S\\s]*\\>[\\S\\s]*");
		Matcher m = p.matcher(response != null && response.length() > 1000 ? response.substring(0, 1000) : response);

		return m.find();
	}
	
	protected boolean hasErrorMarker(String response) {
		Pattern p = Pattern.compile("#error#([0-9]+)");
		Matcher m = p.matcher(response != null && response.length() > 1000 ? response.substring(0, 1000) : response);

		return m.find();
	}
	
}
