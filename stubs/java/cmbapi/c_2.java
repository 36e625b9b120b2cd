// Stand-in for the CMB bank pay SDK's answer handler (not served).
package cmbapi;

public interface c_2 {

    void a(f_2 response);
}
