/*
 * Subclasses FileProvider without adding any behaviour, so the app has a provider class of its
 * own.
 */
package com.rallevex.portalmobile;

import androidx.core.content.FileProvider;

public class PortalFileProvider extends FileProvider {
}
