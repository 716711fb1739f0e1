/*
 * Accepts files whose lower-cased name ends with any of the given extensions. Only the name is
 * lower-cased, so an extension containing capital letters never matches.
 */
package com.app.LiveGPSTracker.app;

import java.io.File;
import java.io.FileFilter;

public class FileFilterImpl implements FileFilter
{
	private final String[] extensions;

	public FileFilterImpl(final String extension)
	{
		this(new String[] { extension }, null);
	}

	/**
	 * The second argument is ignored. The array is copied, and an empty array rejects every file.
	 */
	public FileFilterImpl(final String[] arr, Object unused)
	{
		extensions = new String[arr.length];
		for (int i = arr.length - 1; i >= 0; i--)
			extensions[i] = arr[i];
	}

	@Override
	public boolean accept(File file)
	{
		for (String extension : extensions)
		{
			if (file.getName().toLowerCase().endsWith(extension))
				return true;
		}
		return false;
	}
}
