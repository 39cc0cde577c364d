/*
 * Adds nothing to the androidx FileProvider; all its behaviour is inherited.
 */
package com.dev.tripexpensemanager.utils;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
