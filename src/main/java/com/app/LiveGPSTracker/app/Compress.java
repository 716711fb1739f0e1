/*
 * Writes each non-null path in files into zipFile as a flat entry named by its last path part;
 * SetFileNames must be called before zip. Any IOException stops the whole archive, deletes the
 * partial zip and returns false. A missing input causes one, and so do two inputs with the same
 * file name, through ZipOutputStream's duplicate entry error.
 */
package com.app.LiveGPSTracker.app;

import com.lib.logger.Logger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Packs a list of files (empty places in the list are skipped) into one zip, each file under its own name
 */
public class Compress {
	private static final String Tag = "LGTA_Compress";
	private static final int BUFFER = 2048;

	private String[] files;
	private String zipFile;

	public void SetFileNames(String[] files, String zipFile) {
		this.files = files;
		this.zipFile = zipFile;
	}

	public boolean zip() {
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile))) {
			byte[] data = new byte[BUFFER];
			for (String name : files) {
				if (name == null) continue;
				Logger.v(Tag, "Adding " + name, false);
				File file = new File(name);
				try (BufferedInputStream origin = new BufferedInputStream(new FileInputStream(file), BUFFER)) {
					out.putNextEntry(new ZipEntry(file.getName()));
					int count;
					while ((count = origin.read(data, 0, BUFFER)) != -1) {
						out.write(data, 0, count);
					}
					out.closeEntry();
				}
			}
			return true;
		} catch (IOException e) {
			Logger.e(Tag, "Zip " + zipFile + " failed", e, true);
			new File(zipFile).delete();
			return false;
		}
	}
}
