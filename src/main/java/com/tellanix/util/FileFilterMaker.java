package com.tellanix.util;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Makes file chooser filters that accept folders and the files with one
 * extension, given with its leading dot (".tar").
 */
public class FileFilterMaker {

  public static FileFilter getFileFilter(final String ext, final String description) {
    return new FileFilter() {
      public boolean accept(File f) {
        return f.isDirectory() || f.getName().toLowerCase().endsWith(ext.toLowerCase());
      }

      public String getDescription() {
        return description;
      }
    };
  }
}
