/*
 * Declares an empty data class that holds no fields or methods.
 */
package com.yk.cosmo.data;

public class LibraryDetailData {
}
