package com.quanotra.uniplugin.dyusersdk.util;

import android.app.Activity;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.quanotra.uniplugin.dyusersdk.DyHelper;
import com.quanotra.uniplugin.dyusersdk.VniDouyinModule;

import java.io.File;
import java.util.ArrayList;

/**
 * Turns local files into content URIs that the Douyin app may read.
 */
public class Files {
    /**
     * The content:// URI of the file through the plug-in's FileProvider, readable by Douyin; null
     * for no path.
     */
    public static String contentURL(String path) {
        // Without a path, convertAsContent's list gets a null at that position.
        if (path == null) {
            return null;
        }
        Activity activity = (Activity) VniDouyinModule.getContext();
        // The file must lie under one of the provider's roots, else FileProvider throws
        // IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(activity, VniDouyinModule.getAuthority(), new File(path));
        DyHelper.addAuthForOther(activity, uri);
        return uri.toString();
    }

    public static ArrayList<String> convertAsContent(ArrayList<String> paths) {
        ArrayList<String> urls = new ArrayList<>();
        // Same size and order as paths.
        for (String path : paths) {
            urls.add(contentURL(path));
        }
        return urls;
    }
}
