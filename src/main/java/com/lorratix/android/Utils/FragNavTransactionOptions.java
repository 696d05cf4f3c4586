package com.lorratix.android.Utils;

/**
 * Options for a single FragNavController push or replace. The app only passes it through; it
 * carries no settings, and null is accepted wherever it is taken.
 */
public class FragNavTransactionOptions {
}
