// Stand-in for the CMB bank pay SDK's answer (not served): its code (0 paid) and message.
package cmbapi;

public class f_2 {
    public int a;
    public String b;

    public f_2(int code, String message) {
        a = code;
        b = message;
    }
}
