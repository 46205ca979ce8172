/*
 * Finds a name not yet taken in a directory by putting a counter before the extension, trying
 * "a.txt" as "a(1).txt", then "a(2).txt" and so on.
 */
package com.uc.browser.download.util;

import java.io.File;

public class FileNameUtils {
  public static String generateUniqueName(String dir, String file) {
    int extIndex = file.lastIndexOf(".");
    int length = file.length();
    String ext = "";
    if (extIndex != -1) {
      ext = file.substring(extIndex, length);
    } else {
      extIndex = length;
    }
    String stem = file.substring(0, extIndex);
    int index = 1;

    while (true) {
      // Shortens the stem so the full name stays within 255 characters.
      int maxStemLength = 253 - ext.length() - String.valueOf(index).length();
      if (stem.length() > maxStemLength) {
        stem = stem.substring(0, maxStemLength - 1);
      }

      String newName = stem + "(" + index + ")" + ext;
      if (!new File(dir, newName).exists()) {
        return newName;
      }

      ++index;
    }
  }
}
