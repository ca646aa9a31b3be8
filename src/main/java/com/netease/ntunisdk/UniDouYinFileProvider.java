package com.netease.ntunisdk;

import androidx.core.content.FileProvider;

/**
 * The provider that hands shared files to TikTok as content URIs, under the authority
 * packageName + ".unidouyin.fileprovider" (see AndroidManifest.xml and res/xml/unidouyin_file_paths.xml).
 */
public class UniDouYinFileProvider extends FileProvider {
}
