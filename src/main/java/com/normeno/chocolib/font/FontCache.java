/*
 * Loads typefaces from the app's fonts asset folder once per name and keeps them in a shared map,
 * so repeat requests return the same Typeface object. The single eagerly created instance is
 * reached through getInstance. Loading is synchronized on that instance, so concurrent callers
 * never fill the map twice for one name.
 */
package com.normeno.chocolib.font;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

public class FontCache {
	private static FontCache instance = new FontCache();
	private Map<String, Typeface> typefaces;

	private FontCache() {
		typefaces = new TreeMap<>();
	}

	public static FontCache getInstance() {
		return instance;
	}

	public synchronized Typeface loadTypeface(Context context, String typefaceName) {
		if (!typefaces.containsKey(typefaceName)) {
			AssetManager assetManager = context.getAssets();
			String path = "";
			try {
				String[] filenames = assetManager.list("fonts");
				if (filenames != null) {
					for (String filename : filenames) {
						// Compares the name with the filename minus its last extension, so Roboto
						// matches Roboto.ttf and loads fonts/Roboto.ttf; if several files match,
						// the last one listed wins.
						if (typefaceName.equals(filename.substring(0, filename.lastIndexOf('.')))) {
							path = filename;
						}
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			Typeface typeface = path.length() > 0 ? Typeface.createFromAsset(assetManager, "fonts/" + path) : Typeface.DEFAULT;
			// A name with no matching file is cached as the default typeface too, so later calls
			// for it do not rescan the folder.
			typefaces.put(typefaceName, typeface);
		}
		return typefaces.get(typefaceName);
	}
}
