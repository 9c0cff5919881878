/*
 * Receives the folder list from a media scan, along with the scan type.
 */
package com.pririlix.mobike.pickphoto.loader;

import com.pririlix.mobike.pickphoto.model.LocalMediaFolder;

import java.util.List;

public interface MediaResultCallback {
    void onMediaResult(List<LocalMediaFolder> folders, int type);
}
