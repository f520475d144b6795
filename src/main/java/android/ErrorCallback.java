/*
 * One callback that is handed an exception to report.
 */
package android;

public interface ErrorCallback {
    void onError(Exception e);
}
