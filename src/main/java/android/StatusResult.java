/*
 * Immutable status record that adds a code, title, url and size to the status and name held by
 * BaseStatus.
 */
package android;

public final class StatusResult extends BaseStatus {
    public final int code;

    public final String title;

    public final String url;
    public final long size;

    public StatusResult(int status, String name, int code, long size, String title, String url, long extra) {
        super(status, name);
        this.code = code;
        this.size = size;
        this.title = title;
        this.url = url;
    }
}
