/*
 * FileProvider subclass with no added behaviour; everything is inherited.
 */
package com.lorratix.android.Utils;

import androidx.core.content.FileProvider;

public class MyFileProvider extends FileProvider {
}
