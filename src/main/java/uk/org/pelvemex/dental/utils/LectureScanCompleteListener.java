/*
 * Callback interface with one no-argument method that implementers are notified through.
 */
package uk.org.pelvemex.dental.utils;

public interface LectureScanCompleteListener {

    public void isScanComplete();

}
