// Stand-in for the host's ReferenceProcessor: handed through the reference checks of an export;
// the stand-in host applies no reference.
package com.ixtevo.usinesite.reference.processor;

public class ReferenceProcessor {
}
