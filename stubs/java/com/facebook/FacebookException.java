// Stand-in for the Facebook SDK: the error handed to a web dialog's listener.
package com.facebook;

public class FacebookException extends RuntimeException {
}
