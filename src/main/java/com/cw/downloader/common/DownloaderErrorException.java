/*
 * Checked exception that carries only a message, handed straight to Exception.
 */
package com.cw.downloader.common;

public class DownloaderErrorException extends Exception
{
  private static final long serialVersionUID = 1L;

  public DownloaderErrorException(String pMsg)
  {
    super(pMsg);
  }
}
