/*
 * Contract for loaders that turn a finished media cursor into a folder list.
 */
package com.pririlix.mobike.pickphoto.loader;

import android.database.Cursor;

import com.pririlix.mobike.pickphoto.model.LocalMediaFolder;

import java.util.List;

public interface MediaCursorAdapter {

    List<LocalMediaFolder> getFromCursor(Cursor cursor);
}
