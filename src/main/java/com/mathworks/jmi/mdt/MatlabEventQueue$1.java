/*
 * Declares an empty package-private class with no members or behavior.
 */
package com.mathworks.jmi.mdt;

class MatlabEventQueue$1 {}
