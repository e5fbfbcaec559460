/*
 * Turns a picked Uri into a file path. Media document Uris are looked up by id in the external
 * images table, file Uris return their own path, and any other Uri is queried directly for its
 * _data column.
 */
package com.bellero.lcrmlibrary.tool;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * The file path of a picked picture's Uri (MediaStore's _data column).
 */
public class RealPathUtil {

	public static String getRealPathFromURI_API19(Context context, Uri uri) {
		if (DocumentsContract.isDocumentUri(context, uri) && "com.android.providers.media.documents".equals(uri.getAuthority())) {
			String id = DocumentsContract.getDocumentId(uri);
			// Keeps the part after the first colon: "image:42" gives "42"; with no colon, indexOf
			// gives -1 and the whole id is kept.
			id = id.substring(id.indexOf(':') + 1);
			return queryData(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media._ID + "=?", new String[] { id });
		}
		return getRealPathFromURI_API11to18(context, uri);
	}

	public static String getRealPathFromURI_API11to18(Context context, Uri uri) {
		return getRealPathFromURI_BelowAPI11(context, uri);
	}

	public static String getRealPathFromURI_BelowAPI11(Context context, Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		return queryData(context, uri, null, null);
	}

	private static String queryData(Context context, Uri uri, String selection, String[] args) {
		String[] column = { MediaStore.Images.Media.DATA };
		Cursor cursor = context.getContentResolver().query(uri, column, selection, args, null);
		if (cursor == null) {
			return null;
		}
		try {
			// No cursor or no row gives null; the finally block closes the cursor on every path.
			if (cursor.moveToFirst()) {
				return cursor.getString(cursor.getColumnIndexOrThrow(column[0]));
			}
			return null;
		} finally {
			cursor.close();
		}
	}
}
