package com.mathworks.jmi;

// Empty synthetic helper class
class AWTUtilities$1 {}
