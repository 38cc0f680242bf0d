// Stand-in for the unserved PickImage library: the picker's options; the code uses the defaults only.
package com.vansuita.pickimage.bundle;

public class PickSetup {
}
