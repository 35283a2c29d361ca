package com.talvivan.sdk;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.talvivan.model.SignatureParams;
import com.talvivan.model2.PageRegion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Builds the signature JSON in two layouts: a legacy one for ISO_197947_V1_1 and a default one for
 * every other format.
 */
public class SignatureJsonBuilder {

    /**
     * Only ISO_197947_V1_1 selects the legacy layout; JSON_V1 and the other ISO values share the
     * default layout.
     */
    public enum SignatureFormat {
        ISO_197947_V1_3,
        ISO_197947_V1_2,
        ISO_197947_V1_1,
        JSON_V1
    }

    /**
     * @param angulo Angulo en radianes.
     * @return 90 menos el angulo expresado en grados.
     **/
    public static float convertAngle(float angulo) {
        // For example, PI/2 radians is 90 degrees and gives 0, and 0 radians gives 90.
        return 90f - (float) Math.toDegrees(angulo);
    }

    /**
     * Devolver json de firma en formato ISO_197947_V1_3.
     *
     * @param context         Contexto del que se obtiene la pantalla, puede ser nulo.
     * @param points          Puntos de la firma.
     * @param signatureParams Información de la firma.
     * @return Json de firma.
     */
    public static String buildSignatureJson(Context context, String points, SignatureParams signatureParams) {
        // With a null context the display stays null, and the width, height and ppi written to the
        // JSON are 0.
        Display activityDisplay = null;
        if (context != null) {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            activityDisplay = windowManager.getDefaultDisplay();
        }
        // Always requests ISO_197947_V1_3, which uses the default layout.
        return SignatureJsonBuilder.selectAndBuildJson(activityDisplay, points, signatureParams, SignatureFormat.ISO_197947_V1_3);
    }


    /**
     * Genera el json de firma para los formatos distintos de ISO_197947_V1_1.
     *
     * @param points Puntos de la firma.
     * @return Json de firma.
     */
    private static String buildDefaultJson(Display display, String points, SignatureParams signatureParams) {
        //Generar json.
        Map<Object, Object> json = new HashMap();

        //Texto de ayuda si lo hubiera.
        json.put("helpText", signatureParams.getHelpText() != null ? signatureParams.getHelpText() : "");

        //Información del dispositivo.
        Map<Object, Object> device = new HashMap();
        // signatureParams, getInputTool() and getSignature() must not be null here; only the help
        // text, the device and the samples are checked for null.
        device.put("manufacturer", Build.MANUFACTURER);
        device.put("model", Build.MODEL);
        device.put("penType", signatureParams.getInputTool().name());
        device.put("osVersion", "Android Version: " + Build.VERSION.RELEASE + "." + Build.VERSION.INCREMENTAL + " - FingerPrint: " + Build.FINGERPRINT);

        //Mediciones de firma.
        Map<Object, Object> specs = new HashMap();
        specs.put("minPressure", signatureParams.getMinPressure());
        specs.put("maxPressure", signatureParams.getMaxPressure());

        //Tamaño del canvas.
        Map<Object, Object> sizeMap = new HashMap();
        // Without a display the canvas size is written as 0 x 0.
        sizeMap.put("width", display != null ? display.getWidth() : 0);
        sizeMap.put("height", display != null ? display.getHeight() : 0);
        Map<Object, Object> screen = new HashMap();

        //Densidad de píxeles.
        float ppi = 0;
        if (display != null) {
            DisplayMetrics dm = new DisplayMetrics();
            display.getMetrics(dm);
            // For example, a densityDpi of 320 is written as the text "320.0".
            ppi = dm.densityDpi;
        }
        screen.put("ppi", "" + ppi);

        //Rotación permitida.
        screen.put("rotationAllowed", "" + signatureParams.isRotationAllowed());
        screen.put("size", sizeMap);
        specs.put("screen", screen);

        //Ubicación del canvas.
        Map<Object, Object> signArea = new HashMap();
        Map<Object, Object> positionMap = new HashMap();
        positionMap.put("x", signatureParams.getSignature().left);
        positionMap.put("y", signatureParams.getSignature().top);


        signArea.put("position", positionMap);
        Map<Object, Object> sizeArea = new HashMap();
        // Width and height come from the rectangle edges, for example left 100 and right 400 give
        // 300.
        sizeArea.put("width", signatureParams.getSignature().right - signatureParams.getSignature().left);
        sizeArea.put("height", signatureParams.getSignature().bottom - signatureParams.getSignature().top);
        signArea.put("size", sizeArea);
        json.put("signArea", signArea);

        //Incluir especificaciones.
        device.put("specs", specs);

        //Informacion fabricante.
        json.put("device", device);

        //Geolocalización.
        Map<Object, Object> geolocation = new HashMap();
        // Without a device, geolocation is written as an empty object; a null value inside becomes
        // the text "null".
        if (signatureParams.getDevice() != null) {
            geolocation.put("accuracy", signatureParams.getDevice().getAccuracy());
            geolocation.put("locationData", "" + signatureParams.getDevice().getLocationData());
            geolocation.put("locationInfo", "" + signatureParams.getDevice().getLocationInfo());
            geolocation.put("latitude", "" + signatureParams.getDevice().getLatitude());
            geolocation.put("longitude", "" + signatureParams.getDevice().getLongitude());
        }
        json.put("geolocation", geolocation);

        //Imagen
        json.put("image", "" + signatureParams.getImage());

        //Posiciones
        List samples = new ArrayList();
        // With no samples, position is written as an empty array.
        if (signatureParams.getSamples() != null) {
            for (PageRegion region : signatureParams.getSamples()) {
                Map positionRegion = new HashMap();
                positionRegion.put("height", region.getHeight());
                positionRegion.put("width", region.getWidth());
                positionRegion.put("x", region.getX());
                positionRegion.put("y", region.getY());
                positionRegion.put("page", region.getPage());
                samples.add(positionRegion);
            }
        }
        json.put("position", samples);

        //Convertir a json.
        String jsonSpen = new Gson().toJson(json);

        //Convertir puntos a trazos json.
        String pointsJson = SignatureJsonBuilder.encodeStrokes(points);

        //Incluir puntos.
        String result = jsonSpen.substring(0, jsonSpen.length() - 1);
        // The last character of jsonSpen is expected to be the closing brace of the top-level
        // object. It is removed so that data can be appended as another member, and the final "}}"
        // closes both data and the top level. The timestamp is written without quotes. If stroke
        // conversion failed, pointsJson is empty and "strokes" gets no value.
        result += ",\"data\": { \"startTimeUnix\":" + signatureParams.getTimestamp();
        result += ",\"strokes\":" + pointsJson + "}}";

        //Json firma.
        return result;
    }

    /**
     * Selecciona el tipo de firma digitalizada en función del formato de firma solicitado y genera el JSON correspondiente.
     *
     * @param display Pantalla del dispositivo, puede ser nula.
     * @param format  Formato de firma solicitado.
     * @return Json de firma.
     */
    public static String selectAndBuildJson(final Display display, final String points, final SignatureParams signatureParams, final SignatureFormat format) {
        // Selection depends only on the format; display may be null in either branch.
        if (format == SignatureFormat.ISO_197947_V1_1) {
            return buildLegacyJson(display, points, signatureParams);
        } else {
            return buildDefaultJson(display, points, signatureParams);
        }
    }

    /**
     * Any exception from the conversion, such as null or unbracketed input or a point with fewer
     * than eight values, is logged and gives an empty string.
     */
    public static String encodeStrokes(String strokesStr) {
        String result = "";
        try {
            result = convertStrokes(strokesStr, 0);
        } catch (Exception e) {
            Log.e("DigitalizedUtil", e.getLocalizedMessage(), e);
        }
        return result;
    }

    /**
     * Convierte recursivamente la lista de trazos: nivel 0 lista completa, nivel 1 trazos,
     * nivel 2 puntos de un trazo, nivel 3 valores de un punto.
     */
    private static String convertStrokes(
            String strokesStr, // [[[x,y,p,t,pr,pa,pe,s], [x,y,p,t,pr,pa,pe,s]],[[x,y,p,t,pr,pa,pe,s]]]
            int level) {
        String result = "";
        String x  = null, y  = null, p  = null, s  = null, t  = null,
               pa = null, pe = null, pr = null;
        // Level 0 strips the outermost brackets. For example, "[[[...]],[[...]]]" becomes
        // "[[...]],[[...]]", and the joined strokes are wrapped in brackets again.
        if (level == 0) {
            strokesStr = strokesStr.substring(strokesStr.indexOf("[") + 1, strokesStr.lastIndexOf("]"));
            result = "[" + convertStrokes(strokesStr, level + 1) + "]";
        } else if (level == 1) {
            // Each stroke is matched non-greedily from "[[" to the first "]]". Text with no match
            // gives an empty join, so "[]" comes out at level 0.
            Pattern pattern = Pattern.compile("\\[\\[.*?\\]\\]");
            Matcher matcher = pattern.matcher(strokesStr);
            List<String> tmp = new ArrayList<String>();
            while (matcher.find()) {
                tmp.add(convertStrokes(matcher.group(), level + 1));
            }
            result = TextUtils.join(",", tmp);
        } else if (level == 2) {
            // A point must be a bracketed run of digits, dots, minus signs and commas. A point
            // containing spaces or an exponent such as 1E-5 does not match and is dropped without
            // an error.
            Pattern pattern = Pattern.compile("\\[[0-9\\.\\-,]+\\]");
            Matcher matcher = pattern.matcher(strokesStr);
            List<String> tmp = new ArrayList<String>();
            while (matcher.find()) {
                tmp.add(convertStrokes(matcher.group(), level + 1));
            }
            result = "{\"points\":[" + TextUtils.join(",", tmp) + "]}";
        } else if (level == 3) {
            // Only the first eight numbers are used, in the order x, y, p, t, pr, pa, pe, s; extra
            // numbers are ignored. The text of each number is copied as it is, without being
            // parsed.
            Pattern pattern = Pattern.compile("[0-9\\.\\-]+");
            Matcher matcher = pattern.matcher(strokesStr);
            List<String> tmp = new ArrayList<String>();
            while (matcher.find()) tmp.add(matcher.group());
            x  = tmp.get(0);
            y  = tmp.get(1);
            p  = tmp.get(2);
            t  = tmp.get(3);
            pr = tmp.get(4);
            pa = tmp.get(5);
            pe = tmp.get(6);
            s  = tmp.get(7);
            result = "{";
            result += "\"x\":" + x + ",";
            result += "\"y\":" + y + ",";
            result += "\"p\":" + p + ",";
            result += "\"t\":" + t + ",";
            // r is not read from the input and is always written as 0.0.
            result += "\"r\":0.0,";
            result += "\"pr\":" + pr + ",";
            result += "\"pa\":" + pa + ",";
            result += "\"pe\":" + pe + ",";
            result += "\"s\":" + s;
            result += "}";
        }
        return result;
    }

    /**
     * Converts to degrees in the range (0, 360] for inputs between -2*PI and 2*PI. For example,
     * -PI/2 gives -90 and returns 270, and 0 returns 360. Larger values are not wrapped, so 3*PI
     * returns 540.
     */
    public static float normalizeAngle(final float angulo) {
        float normalizado = (float) Math.toDegrees(angulo);
        if (normalizado > 0) {
            return normalizado;
        } else {
            return  180 - Math.abs(normalizado) + 180;
        }
    }
    /**
     * Genera el json de firma con formato ISO_197947_V1_1.
     *
     * @param display         the display
     * @param points          the points
     * @param signatureParams the signature params
     * @return the string
     */
    private static String buildLegacyJson(final Display display, final String points, final SignatureParams signatureParams) {

        //Generar json.
        Map<Object, Object> json = new HashMap();

        //Información del dispositivo.
        Map<Object, Object> device = new HashMap();
        // The legacy layout uses snake_case keys and leaves out helpText, geolocation, image,
        // position, ppi and rotationAllowed.
        device.put("manufacturer", Build.MANUFACTURER);
        device.put("model", Build.MODEL);
        device.put("pen_type", signatureParams.getInputTool().name());
        device.put("os_version", "Android Version: " + Build.VERSION.RELEASE + "." + Build.VERSION.INCREMENTAL + " - FingerPrint: " + Build.FINGERPRINT);

        //Mediciones de firma.
        Map<Object, Object> specs = new HashMap();
        specs.put("minPressure", signatureParams.getMinPressure());
        specs.put("maxPressure", signatureParams.getMaxPressure());

        //Tamaño del canvas.
        Map<Object, Object> sizeMap = new HashMap();
        sizeMap.put("width", display != null ? display.getWidth() : 0);
        sizeMap.put("height", display != null ? display.getHeight() : 0);
        Map<Object, Object> screen = new HashMap();
        screen.put("size", sizeMap);
        specs.put("screen", screen);

        //Ubicación del canvas.
        Map<Object, Object> signArea = new HashMap();
        Map<Object, Object> positionMap = new HashMap();
        positionMap.put("x", signatureParams.getSignature().left);
        positionMap.put("y", signatureParams.getSignature().top);

        signArea.put("position", positionMap);
        Map<Object, Object> sizeArea = new HashMap();
        sizeArea.put("width", signatureParams.getSignature().right - signatureParams.getSignature().left);
        sizeArea.put("height", signatureParams.getSignature().bottom - signatureParams.getSignature().top);
        signArea.put("size", sizeArea);
        // In this layout the sign area is nested under specs, not under the top level.
        specs.put("sign_area", signArea);

        //Incluir especificaciones.
        device.put("specs", specs);

        //Informacion fabricante.
        json.put("device", device);

        //Información firma.
        Map<Object, Object> signatureMap = new HashMap();
        // The timestamp goes under signature here, not under data.
        signatureMap.put("start_time_unix", signatureParams.getTimestamp());
        json.put("signature", signatureMap);

        //Convertir a json.
        String jsonSpen = new Gson().toJson(json);

        //Incluir puntos.
        String result = jsonSpen.substring(0, jsonSpen.length() - 2);
        // The two characters removed before this line close the last object written by the
        // serializer and the top level; points are then placed inside that object. points is
        // inserted verbatim, without encodeStrokes, and a null value becomes the text null.
        result += ",\"points\":" + points + "}}";

        //Json firma.
        return result;
    }

}
