// Stand-in for the consent form error (Google User Messaging Platform), which Maven Central does not serve.
package com.google.android.ump;

public class FormError {
}
