/*
 * Stand-in for the Tencent location SDK's listener (TencentLocationListener), named as the app's obfuscated calls
 * name it: a(name, status, desc) is the status update, b(location, error, reason) the location result.
 */
package i.p.a.a;

public interface c_2 {
    void a(String name, int status, String desc);

    void b(a location, int error, String reason);
}
