/*
 * One recorded download: the saved file with its title and thumbnail.
 */
package com.code.model;

import java.io.File;

public class DownloadEntry {
    public File file;
    public String title;
    public String thumb;
}
