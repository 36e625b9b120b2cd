// Stand-in for the CMB bank pay SDK's pay request (not served): the order data, the bank app's link, the pay page's
// address and the method.
package cmbapi;

public class e_2 {
    public String a;
    public String b;
    public String c;
    public String d;
}
