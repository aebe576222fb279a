/*
 * Checked exception that adds no state of its own: each constructor hands its message and cause
 * unchanged to the matching Exception constructor.
 */
package br.gov.sydenia.siesc.exception;

public class SIESCMobileException extends Exception {

	private static final long serialVersionUID = 1L;

	public SIESCMobileException() {
		
	}
	
	public SIESCMobileException(String detailMessage) {
		super(detailMessage);
	}
	
	public SIESCMobileException(Throwable throwable) {
		super(throwable);
	}
	
	public SIESCMobileException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}
}
