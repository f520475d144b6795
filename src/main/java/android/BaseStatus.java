/*
 * Pairs a numeric status with a name, both fixed once built.
 */
package android;

public class BaseStatus {
    public final int status;
    public final String name;

    public BaseStatus(int status, String name) {
        this.status = status;
        this.name = name;
    }
}
