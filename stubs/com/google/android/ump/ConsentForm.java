// Stand-in for Google UMP's consent form: a type only.
package com.google.android.ump;

public interface ConsentForm {
}
