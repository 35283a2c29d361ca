package com.talvivan.sdk;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.FrameLayout;

import com.talvivan.drawing.SignatureCollector;
import com.talvivan.drawing.SignatureCollectorFactory;
import com.talvivan.spen.SpenPenInput;
import com.talvivan.drawing.view.DefaultSignatureCollector;
import com.talvivan.model.PageSize;
import com.talvivan.model.SignatureParams;

/**
 * Clase para gestionar la firma a dibujar.
 */
public class SignatureManager {

    //Instancia.
    private static SignatureManager instance;

    //Proveedor de la tarea de firma.
    private SignatureCollector provider;

    /**
     * Instanciar clase.
     *
     * @return Instancia.
     */
    public static SignatureManager getInstance() {
        // Created on the first call and then reused, so every caller shares one provider.
        if (instance == null) {
            instance = new SignatureManager();
        }
        return instance;
    }

    /**
     * Constructor.
     */
    private SignatureManager() {
    }

    /**
     * Mostrar dialogo de firma.
     *
     * @param spenSurfaceView Control de dibujo de la firma.
     * @param activity        Actividad añadida.
     * @param size            Tamaño del canvas.
     */
    public void show(FrameLayout spenSurfaceView, Activity activity, PageSize size) {

        //La tarea de firma; si no arranca se usa la implementación por defecto.
        this.provider = SignatureCollectorFactory.create();
        // If the factory's collector fails to start, the default collector is started instead; its
        // own start result is not checked.
        if (!provider.start(spenSurfaceView, activity, size)) {
            this.provider = new DefaultSignatureCollector();
            this.provider.start(spenSurfaceView, activity, size);
        }
    }

    /**
     * Ocultar dialogo de firma
     */
    public void dismiss() {
        // Before any call to show there is no provider and this does nothing.
        if (provider != null) {
            this.provider.reset();
        }
    }

    /**
     * Presión máxima de la firma; los llamadores la envían como pressureMaxValue.
     *
     * @return Presión máxima de la firma.
     */
    public float getMaxPressure() {
        // Like the other getters, this returns a neutral value (0, null or an empty string)
        // instead of failing before show.
        return provider != null ? provider.getMaxPressure() : 0;
    }

    /**
     * Presión mínima de la firma; los llamadores la envían como pressureMinValue.
     *
     * @return Presión mínima de la firma.
     */
    public float getMinPressure() {
        return provider != null ? provider.getMinPressure() : 0;
    }

    /**
     * Devolver imagen firma.
     *
     * @return Imagen con la firma dibujada.
     */
    public Bitmap getSignatureImage() {
        return provider != null ? provider.getBitmap() : null;
    }

    /**
     * Generar json con firma.
     *
     * @return Json requerido por el API.
     */
    public String getSignatureJson() {
        // An empty string passed on to SignatureJsonBuilder.encodeStrokes also comes back as an
        // empty string.
        return provider != null ? provider.getPoints() : "";
    }

    /**
     * Información de la firma.
     *
     * @return Información complementaria a la firma.
     */
    public SignatureParams getSignatureData() {
        return provider != null ? provider.getSignature() : null;
    }

    /**
     * Funcionalidad de firma soportada.
     */
    public boolean isSupported() {
        // A new SpenPenInput is created on every call, so this does not depend on show having run.
        SpenPenInput spenPenInput = new SpenPenInput();
        return spenPenInput.isSupported();
    }

}
