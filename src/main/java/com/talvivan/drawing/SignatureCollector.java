package com.talvivan.drawing;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.FrameLayout;

import com.talvivan.model.PageSize;
import com.talvivan.model.SignatureParams;

/**
 * Interfaz para las clases que recojen las firmas de un usuario
 * a partir de un gesto. La clase puede dar soporte, o no,
 * un tipo determinado de gesto.
 *
 */
public interface SignatureCollector {
	
	/**
	 * Resetear el  panel de firma, la firma en curso no se utiliza si no
	 * se recupera la fima antes de resetear.
	 */
	public void reset();

	/**
	 * Iniciar el panel de firma, cuando se ha completado el la pantalla, a
	 * partir del contenedor principal de la actividad.
	 * 
	 * @param container contenedor principal
	 * @param context  actividad padre
	 */
	public boolean start(FrameLayout container, Activity context, PageSize pageSize);
	
	/**
	 * Retorna el máximo valor de presión realizado en la firma, si no hay
	 * firma es 0, si no se soporta también es 0.
	 * 
	 * @return máxima presión
	 */
	public float getMaxPressure();
	
	/**
	 * Retorna el mínimo valor de presión realizado en la firma, si no hay
	 * firma es 0, si no se soporta también es 0.
	 * 
	 * @return mínima presión
	 */
	public float getMinPressure();

	/**
	 * Recuperar la imagen generada.
	 * 
	 * @return imagen generada con la firma.
	 */
	public Bitmap getBitmap();
	
	/**
	 * Indica si el Stylus es soportado y se
	 * puede utilizar el sistema de firma.
	 * 
	 * @return Devuelve si la lógica para el uso del Stilo está
	 * disponible en el terminal.
	 */
	public boolean isSupported();
	
	/**
	 * Devuelve los puntos capturados asociados a la firma.
	 * 
	 * @return Los puntos capturados de la firma ejecutada en el control
	 */
	public String getPoints();	
	
	/**
	 * Retorna un objeto con la información de la firma.
	 */
	public SignatureParams getSignature();
}
