package com.talvivan.drawing;

import com.talvivan.spen.SpenPenInput;
import com.talvivan.drawing.view.DefaultSignatureCollector;

/**
 * Factoría para la creación del control de
 * captura de firmas, genera la clase adecuada
 * al terminal que se estea utilizando.
 *
 */
public class SignatureCollectorFactory {

	/**
	 * Tries the pen collector first. The canvas collector always reports supported, so it is the
	 * fallback.
	 */
	public static SignatureCollector create() {
		SignatureCollector result = new SpenPenInput();
		if (!result.isSupported()){
			result = new DefaultSignatureCollector();
		}
		return result;
	}
	
}
