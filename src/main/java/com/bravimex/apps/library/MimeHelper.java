package com.bravimex.apps.library;

import android.webkit.MimeTypeMap;

public class MimeHelper {

	/** The MIME type for a file name's extension, or application/octet-stream when none is known. */
	public static String getMime(String fileName) {
		String extension = fileName.contains(".") ? fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase() : "";
		String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
		return mime != null ? mime : "application/octet-stream";
	}
}
