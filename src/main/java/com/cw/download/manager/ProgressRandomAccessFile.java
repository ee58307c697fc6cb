/*
 * Random-access file that, after each write, reports the running total of bytes written through it
 * to its DownloadTask, feeding the task's throttled progress updates.
 */
package com.cw.download.manager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

final class ProgressRandomAccessFile extends RandomAccessFile {
	private int bytesWritten = 0;
	final DownloadTask task;

	public ProgressRandomAccessFile(DownloadTask task, File file, String mode) throws FileNotFoundException {
		super(file, mode);
		this.task = task;
	}

	@Override
	public void write(byte[] buffer, int byteOffset, int byteCount) throws IOException {
		super.write(buffer, byteOffset, byteCount);
		bytesWritten += byteCount;
		task.reportProgress(bytesWritten);
	}
}
