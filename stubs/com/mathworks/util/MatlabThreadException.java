package com.mathworks.util;

/**
 * Stand-in for the outside library's MatlabThreadException: thrown when a call is made on the
 * wrong thread.
 */
public class MatlabThreadException extends Exception {
    public MatlabThreadException(String message) {
        super(message);
    }
}
