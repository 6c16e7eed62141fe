/*
 * An IOException subtype that carries no message or cause.
 */
package com.gq.jsph.mobile.doctor.download;

import java.io.IOException;

/**
 * Download IO exception
 */
public final class DownloadIoException extends IOException{

	
	public DownloadIoException() {
		super();
	}

}
